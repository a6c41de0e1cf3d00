/*
 * Drives the Horizontal screen from a message loop. Message 1 redraws progress and remaining time
 * from the timer service and always re-posts itself. Message 3 polls after the service's stop time
 * and re-posts until the app timeout is exceeded, then ends the timer and finishes the screen.
 */
package mobi.evnevik.android.timer.control;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

final class HorizontalHandler extends Handler
{
    HorizontalHandler(Horizontal horizontal)
    {
        activity = horizontal;
    }

    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 1:
            // When locked, the next tick is queued for 122 ms, otherwise for 25 ms (about 40
            // redraws a second), before this tick draws.
            if (activity.app.isLocked())
                sendMessageDelayed(obtainMessage(1), 122L);
            else
                sendMessageDelayed(obtainMessage(1), 25L);
            activity.paintView.setProgress(activity.timerService.getTotalTime(),
                    activity.timerService.getRemainingTime());
            activity.timeText.setText(activity.timerService.getRemainingText());
            // Zero or negative remaining time schedules a reset, while message 1 keeps re-posting.
            if (activity.timerService.getRemainingTime() <= 0L)
                activity.scheduleReset();
            break;

        case 3:
            // For example, stop time 10000, now 15500 and timeout 5000 give 5500 > 5000, so the
            // timer is torn down.
            if (SystemClock.elapsedRealtime() - activity.timerService.getStopTime() > activity.app
                    .getTimeout())
            {
                activity.app.setShowTimeIsOver(true);
                activity.timerService.stop();
                activity.timerService.cancelAlarm();
                activity.timerService.cancelNotification();
                activity.timerService.setStopTime(0L);
                activity.app.setTimeUp(true);
                activity.app.setNeedsRefresh(true);
                activity.stopping = true;
                activity.finish();
            } else
            {
                // Until then, the stop icon is hidden, the angles are zeroed, and the check repeats
                // in 500 ms.
                activity.stopIcon.setVisibility(View.INVISIBLE);
                sendMessageDelayed(obtainMessage(3), 500L);
                activity.paintView.drawAngles(0.0F, 0.0F);
            }
            break;

        default:
            break;
        }
    }

    final Horizontal activity;
}
