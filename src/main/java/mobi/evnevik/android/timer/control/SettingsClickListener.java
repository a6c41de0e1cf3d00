/*
 * Vertical screen's handler that opens Setting. It sets finishing first, so the pause that follows
 * does not background the service, and calls stopTimerMessages last.
 */
package mobi.evnevik.android.timer.control;

import android.content.Intent;
import android.view.View;

final class SettingsClickListener implements android.view.View.OnClickListener
{
    SettingsClickListener(Vertical vertical)
    {
        activity = vertical;
    }

    /**
     * Opens Setting, as a tap in the top-right area does.
     */
    public final void onClick(View view)
    {
        activity.finishing = true;
        activity.startActivity(new Intent(activity, Setting.class));
        activity.stopTimerMessages();
    }

    final Vertical activity;
}
