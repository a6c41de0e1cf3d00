/*
 * When the timer service binds, WheelViewActivity stores it, syncs and restores its state, and
 * clears startClicked. It then takes one of three paths. A short countdown request in the intent
 * is forwarded to the Vertical screen. Otherwise a pending time-over flag resets the timer and
 * shows the exit dialog, and in every other case the timer is only reset.
 */
package mobi.evnevik.android.timer.control;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import mobi.evnevik.android.timer.model.TimerBinder;

final class WheelViewServiceConnection implements ServiceConnection
{
    WheelViewServiceConnection(WheelViewActivity wheelviewactivity)
    {
        activity = wheelviewactivity;
    }

    public final void onServiceConnected(ComponentName componentname,
            IBinder ibinder)
    {
        activity.timerService = ((TimerBinder) ibinder).getService();
        activity.serviceBound = true;
        activity.timerService.syncState();
        activity.timerService.restoreState();
        activity.startClicked = false;
        Log.e("-WheelViewActivity   conn--", "ready.isShowTimeIsOver()"
                + activity.readyModel.isShowTimeIsOver());
        if (activity.getIntent().getIntExtra("short_countdown_time", 0) != 0)
        {
            // a short countdown was requested: hand it over to the vertical screen
            activity.readyModel.setPaused(false);
            // Paused, time-up and other flags are cleared so the forwarded countdown starts from a
            // clean model; startClicked records that a start was handed on.
            activity.readyModel.setTimeUp(false);
            activity.readyModel.resetFlags();
            activity.startClicked = true;
            Intent intent = new Intent(activity, Vertical.class);
            // Copying every extra passes short_countdown_time to Vertical, whose own connection
            // acts on it.
            intent.putExtras(activity.getIntent());
            activity.startActivity(intent);
            // The extra is removed only after it has been copied, so a later reconnect here does
            // not forward the request again.
            activity.getIntent().removeExtra("short_countdown_time");
        } else if (activity.readyModel.isShowTimeIsOver())
        {
            // Both this path and the default path call resetTimer; only this one also shows
            // exitDialog and overrides the screen timeout.
            activity.resetTimer();
            Log.e("-WheelViewActivity   conn--", "ready.isHorizontalClickDone()"
                    + (activity.timerService.getRemainingTime() == 0L));
            activity.exitDialog.show();
            activity.overrideScreenTimeout();
        } else
        {
            activity.resetTimer();
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
    }

    final WheelViewActivity activity;
}
