/*
 * Start button on the wheel screen. It clears the flags left by the last run, sets the service
 * total before starting the service, marks the shared state as counting and then opens Vertical.
 * startClicked records that this screen launched the run.
 */
package mobi.evnevik.android.timer.control;

import android.content.Intent;
import android.view.View;

final class StartClickListener implements android.view.View.OnClickListener
{
    StartClickListener(WheelViewActivity wheelviewactivity)
    {
        activity = wheelviewactivity;
    }

    /**
     * A zero time or an unbound service starts nothing.
     */
    public final void onClick(View view)
    {
        if (activity.countdownMillis != 0L && activity.serviceBound)
        {
            activity.reportWheelStats();
            activity.readyModel.resetFlags();
            activity.timerService.setTotalTime(activity.countdownMillis);
            activity.timerService.start();
            activity.readyModel.markStarted();
            activity.startClicked = true;
            activity.startActivity(new Intent(activity, Vertical.class));
        }
    }

    final WheelViewActivity activity;
}
