/*
 * Horizontal screen's handler that adds plusMillis to the timer's total; taps made while the
 * service is not bound are ignored.
 */
package mobi.evnevik.android.timer.control;

import android.view.View;

final class PlusClickListener implements android.view.View.OnClickListener
{
    PlusClickListener(Horizontal horizontal)
    {
        activity = horizontal;
    }

    public final void onClick(View view)
    {
        if (activity.bound)
            activity.timerService.setTotalTime(activity.timerService.getTotalTime()
                    + activity.plusMillis);
    }

    final Horizontal activity;
}
