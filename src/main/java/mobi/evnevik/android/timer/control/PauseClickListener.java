/*
 * Vertical screen's handler for the button that opens Horizontal; this handler only sets the
 * finishing flag and does not call finish, so Vertical stays on the back stack.
 */
package mobi.evnevik.android.timer.control;

import android.content.Intent;
import android.view.View;

final class PauseClickListener implements android.view.View.OnClickListener
{
    PauseClickListener(Vertical vertical)
    {
        activity = vertical;
    }

    /**
     * Opens the landscape screen. finishing keeps onPause from sending the service to background.
     */
    public final void onClick(View view)
    {
        activity.finishing = true;
        activity.startActivity(new Intent(activity, Horizontal.class));
    }

    final Vertical activity;
}
