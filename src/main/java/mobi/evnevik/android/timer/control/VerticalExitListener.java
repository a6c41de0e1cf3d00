/*
 * Vertical screen's confirmed-exit handler. It sends the exit stats, raises the shared exit flag
 * and sets finishing so onPause leaves the service alone, then it closes.
 */
package mobi.evnevik.android.timer.control;

import android.view.View;

final class VerticalExitListener implements android.view.View.OnClickListener
{
    VerticalExitListener(Vertical vertical)
    {
        activity = vertical;
    }

    /**
     * Confirmed exit: every screen closes on its next resume and the wheel stops the service.
     */
    public final void onClick(View view)
    {
        activity.sendExitStats();
        activity.appState.setExitRequested(true);
        activity.finishing = true;
        activity.finish();
    }

    final Vertical activity;
}
