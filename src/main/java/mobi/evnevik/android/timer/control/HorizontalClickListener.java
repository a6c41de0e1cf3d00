/*
 * Closes the Horizontal screen on click, but only once the timer service is bound and the app is
 * unlocked; it then marks it stopping, sends statistics and finishes it.
 */
package mobi.evnevik.android.timer.control;

import android.view.View;

final class HorizontalClickListener implements android.view.View.OnClickListener
{
    HorizontalClickListener(Horizontal horizontal)
    {
        activity = horizontal;
    }

    public final void onClick(View view)
    {
        if (activity.bound)
        {
            if (activity.app.isLocked())
                return;
            activity.stopping = true;
            activity.sendStatistics();
            activity.finish();
        }
    }

    final Horizontal activity;
}
