/*
 * Vertical screen's stop button. It picks one of the activity's two prompt dialogs by the
 * service's remaining time, so exactly 0 remaining opens soundDialog.
 */
package mobi.evnevik.android.timer.control;

import android.view.View;

final class StopClickListener implements android.view.View.OnClickListener
{
    StopClickListener(Vertical vertical)
    {
        activity = vertical;
    }

    /**
     * While time remains the tap asks to end the timer, once time is up it asks to restart it.
     */
    public final void onClick(View view)
    {
        if (activity.timerService.getRemainingTime() > 0L)
            activity.timeDialog.show();
        else
            activity.soundDialog.show();
    }

    final Vertical activity;
}
