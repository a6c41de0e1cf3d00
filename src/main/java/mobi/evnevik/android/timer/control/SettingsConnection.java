/*
 * Service connection for Setting. Once the service is bound, it stores the TimerService taken from
 * the TimerBinder, marks the activity bound and calls enterForeground on the service. A disconnect
 * leaves the stored reference and the bound flag as they are.
 */
package mobi.evnevik.android.timer.control;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import mobi.evnevik.android.timer.model.TimerBinder;

final class SettingsConnection implements ServiceConnection
{
    SettingsConnection(Setting setting)
    {
        activity = setting;
    }

    public final void onServiceConnected(ComponentName componentname,
            IBinder ibinder)
    {
        activity.timerService = ((TimerBinder) ibinder).getService();
        activity.bound = true;
        activity.timerService.enterForeground();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
    }

    final Setting activity;
}
