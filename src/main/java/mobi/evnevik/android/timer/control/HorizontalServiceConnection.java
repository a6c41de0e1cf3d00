/*
 * Once the timer service binds, stores it on the Horizontal screen and marks it bound. It brings
 * the service to the foreground and refreshes time and colours, then schedules a pause for state 2
 * or a start for any other state before syncing the service state.
 */
package mobi.evnevik.android.timer.control;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import mobi.evnevik.android.timer.model.TimerBinder;

final class HorizontalServiceConnection implements ServiceConnection
{
    HorizontalServiceConnection(Horizontal horizontal)
    {
        activity = horizontal;
    }

    public final void onServiceConnected(ComponentName componentname,
            IBinder ibinder)
    {
        activity.timerService = ((TimerBinder) ibinder).getService();
        activity.bound = true;
        activity.timerService.enterForeground();
        activity.refreshTime();
        activity.refreshColors();
        switch (activity.getState())
        {
        case 2:
            activity.schedulePause();
            break;

        default:
            activity.scheduleStart();
            break;
        }
        activity.timerService.syncState();
    }

    /**
     * A disconnect leaves timerService and bound unchanged.
     */
    public final void onServiceDisconnected(ComponentName componentname)
    {
    }

    final Horizontal activity;
}
