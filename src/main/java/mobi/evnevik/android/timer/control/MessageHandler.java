/*
 * Handler that drives the Vertical screen's display from the timer service with three message
 * types. Message 1 is a redraw loop every 25 ms while counting, message 2 a single redraw for the
 * paused state, and message 3 a check every 500 ms while the alarm shows. Each loop continues only
 * because each message posts the next one. The handler writes straight into the activity's views
 * and the shared app state.
 */
package mobi.evnevik.android.timer.control;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

final class MessageHandler extends Handler
{
    MessageHandler(Vertical vertical)
    {
        activity = vertical;
    }

    /**
     * Message 1 redraws the countdown and reschedules itself, message 2 draws the paused display
     * once, message 3 shows the alarm until the timeout has passed and then closes the screen.
     */
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 1:
            // The next frame is queued before this one is drawn, so the loop runs on until its
            // messages leave the queue.
            sendMessageDelayed(obtainMessage(1), 25L);
            activity.paintView.setProgress(activity.timerService.getTotalTime(),
                    activity.timerService.getRemainingTime());
            activity.timeText.setText(activity.timerService.getRemainingText());
            // A restart after time is up counts again in the normal text colour.
            activity.timeText.setTextColor(activity.appState.getTextColor());
            // At zero or below, the activity takes over with the alarm.
            if (activity.timerService.getRemainingTime() <= 0L)
                activity.startAlarm();
            break;

        case 2:
            activity.paintView.setProgress(activity.timerService.getTotalTime(),
                    activity.timerService.getRemainingTime());
            activity.timeText.setText(activity.timerService.getRemainingText());
            break;

        case 3:
            // Time since the service recorded its stop time; once it exceeds appState's timeout of
            // 60000 ms, the alarm is abandoned.
            if (SystemClock.elapsedRealtime() - activity.timerService.getStopTime() > activity.appState
                    .getTimeout())
            {
                // These flags tell the other screens that time ran out: timeUp closes the
                // countdown screens, and needsRefresh sets the reset flag.
                activity.appState.setShowTimeIsOver(true);
                activity.timerService.stop();
                activity.timerService.cancelAlarm();
                activity.timerService.cancelNotification();
                activity.timerService.setStopTime(0L);
                activity.appState.setTimeUp(true);
                activity.appState.setNeedsRefresh(true);
                // finishing is set first so that onPause, which runs during finish, does not send
                // the service to background.
                activity.finishing = true;
                activity.finish();
            } else
            {
                // Time is up: the text turns to the time-over colour, the state icon is disabled,
                // the dial is emptied, and the check repeats in 500 ms.
                activity.timeText.setTextColor(activity.appState.getTimeOverColor());
                activity.stateIcon.setImageBitmap(activity.appState.getStateDisabledBitmap());
                activity.stateIcon.setClickable(false);
                activity.paintView.drawAngles(0.0F, 0.0F);
                sendMessageDelayed(obtainMessage(3), 500L);
            }
            break;

        default:
            break;
        }
    }

    final Vertical activity;
}
