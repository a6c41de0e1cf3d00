/*
 * Exit handler on the wheel screen. stopService ends TimerService directly, without setting any
 * flag in the shared state, and the wheel activity finishes. If clients are still bound, Android
 * keeps the service alive until they unbind.
 */
package mobi.evnevik.android.timer.control;

import android.content.Intent;
import android.view.View;

import mobi.evnevik.android.timer.model.TimerService;

final class WheelExitListener implements android.view.View.OnClickListener
{
    WheelExitListener(WheelViewActivity wheelviewactivity)
    {
        activity = wheelviewactivity;
    }

    /**
     * Confirmed exit from the wheel: the service stops and the screen closes.
     */
    public final void onClick(View view)
    {
        activity.stopService(new Intent(activity, TimerService.class));
        activity.finish();
    }

    final WheelViewActivity activity;
}
