/*
 * Button handler on the Vertical screen that lengthens the timer by adding the activity's
 * extraTime to the service's total.
 */
package mobi.evnevik.android.timer.control;

import android.view.View;

final class ExtraTimeClickListener implements android.view.View.OnClickListener
{
    ExtraTimeClickListener(Vertical vertical)
    {
        activity = vertical;
    }

    public final void onClick(View view)
    {
        activity.timerService.setTotalTime(activity.timerService.getTotalTime()
                + activity.extraTime);
    }

    final Vertical activity;
}
