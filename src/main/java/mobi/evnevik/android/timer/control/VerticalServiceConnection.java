/*
 * Connects the Vertical screen to the timer service and chooses what it shows first. After
 * storing, syncing and foregrounding the service, it checks the intent for a short countdown
 * request. If a timer already has time, it restores that timer's display and shows stopDialog. If
 * no timer exists, it starts the short countdown at once. Without a request, refreshFromService
 * draws the current state.
 */
package mobi.evnevik.android.timer.control;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import mobi.evnevik.android.timer.model.TimerBinder;

final class VerticalServiceConnection implements ServiceConnection
{
    VerticalServiceConnection(Vertical vertical)
    {
        activity = vertical;
    }

    public final void onServiceConnected(ComponentName componentname,
            IBinder ibinder)
    {
        Log.e("---------conn", "onServiceConnected");
        activity.timerService = ((TimerBinder) ibinder).getService();
        activity.timerService.syncState();
        activity.serviceBound = true;
        activity.timerService.enterForeground();
        // A non-zero short_countdown_time extra is a short countdown request. A zero or missing
        // extra goes to refreshFromService.
        if (activity.getIntent().getIntExtra("short_countdown_time", 0) != 0)
        {
            // A non-zero total time means a timer already exists, so the request is confirmed
            // through a dialog instead of overwriting it.
            if (activity.timerService.getTotalTime() != 0L)
            {
                // Integer division by 1000 turns the extra into the reported value; for example,
                // 90500 is sent as "90".
                activity.sendActionStats("1", String.valueOf(
                        activity.getIntent().getIntExtra("short_countdown_time", 0) / 1000));
                activity.paintView.setProgress(activity.timerService.getTotalTime(),
                        activity.timerService.getRemainingTime());
                activity.timeText.setText(activity.timerService.getRemainingText());
                // Only state 1 resumes the countdown display; state 2 just shows the start icon.
                switch (activity.getTimerState())
                {
                    default:
                        break;

                    case 1:
                        activity.stateIcon.setImageBitmap(activity.appState
                                .getRunningBitmap());
                        activity.startCountdown();
                        break;

                    case 2:
                        activity.stateIcon.setImageBitmap(activity.appState
                                .getStartBitmap());
                        break;
                }
                // A timer with no time left gets the disabled icon and stops taking clicks.
                if (activity.timerService.getRemainingTime() <= 0L)
                {
                    activity.stateIcon.setImageBitmap(activity.appState.getStateDisabledBitmap());
                    activity.stateIcon.setClickable(false);
                }
                // The short_countdown_time extra is left in the intent on this path.
                activity.stopDialog.show();
            } else
            {
                // Paused and finished flags are cleared first so the fresh timer does not start
                // with them set.
                activity.appState.clearPaused();
                activity.appState.clearFinished();
                activity.sendActionStats("1", String.valueOf(
                        activity.getIntent().getIntExtra("short_countdown_time", 0) / 1000));
                activity.timerService.stop();
                activity.timerService.setTotalTime(activity.getIntent().getIntExtra(
                        "short_countdown_time", 0));
                activity.timerService.start();
                activity.appState.markStarted();
                // The extra is removed once the countdown has started, so a later reconnect does
                // not start it again.
                activity.getIntent().removeExtra("short_countdown_time");
                activity.startCountdown();
                activity.stateIcon.setClickable(true);
                activity.stateIcon.setImageBitmap(activity.appState.getRunningBitmap());
            }
        } else
        {
            activity.refreshFromService();
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
    }

    final Vertical activity;
}
