/*
 * Horizontal screen's confirmed-exit handler: it sends statistics, raises the shared exit flag in
 * app, sets stopping and then finishes the activity.
 */
package mobi.evnevik.android.timer.control;

import android.view.View;

final class WheelDismissListener implements android.view.View.OnClickListener
{
    WheelDismissListener(Horizontal horizontal)
    {
        activity = horizontal;
    }

    /**
     * Confirmed exit: every screen closes on its next resume and the wheel stops the service.
     */
    public final void onClick(View view)
    {
        activity.sendStatistics();
        activity.app.setExitRequested(true);
        activity.stopping = true;
        activity.finish();
    }

    final Horizontal activity;
}
