/*
 * Click handler that only dismisses its WheelViewDialog, whichever view inside the dialog was
 * tapped.
 */
package mobi.evnevik.android.timer.control;

import android.view.View;

final class WheelViewDialogClickListener implements android.view.View.OnClickListener
{
    WheelViewDialogClickListener(WheelViewDialog wheelviewdialog)
    {
        dialog = wheelviewdialog;
    }

    public final void onClick(View view)
    {
        dialog.dismiss();
    }

    final WheelViewDialog dialog;
}
