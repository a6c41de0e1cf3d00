/*
 * Dialog over WheelViewActivity whose dismiss stops the timer service, cancels its alarm and
 * notification, and clears the time-over flag. Any close that reaches dismiss therefore ends the
 * timer. onCreate sizes the panel and button in proportion to screen height and wires the button
 * to a WheelViewDialogClickListener.
 */
package mobi.evnevik.android.timer.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import mobi.evnevik.android.timer.R;

final class WheelViewDialog extends Dialog
{

    public WheelViewDialog(WheelViewActivity wheelviewactivity, Context context)
    {
        super(context, R.style.DialogTheme);
        owner = wheelviewactivity;
        this.context = context;
    }

    public final void dismiss()
    {
        owner.timerService.stop();
        owner.timerService.cancelAlarm();
        owner.timerService.cancelNotification();
        owner.readyModel.setShowTimeIsOver(false);
        super.dismiss();
    }

    protected final void onCreate(Bundle bundle)
    {
        // Base sizes are pixels for a 1280 px high screen and are scaled below by heightPixels /
        // 1280.
        int width = 621;
        super.onCreate(bundle);
        setContentView(R.layout.wheel_view_dialog);
        DisplayMetrics displaymetrics = getContext().getResources()
                .getDisplayMetrics();
        int panelHeight = 313;
        int buttonHeight = 112;

        // sizes are designed for a 1280 px high screen; small screens get larger factors
        if (displaymetrics.heightPixels < 350)
        {
            width = 800;
            panelHeight = 404;
            buttonHeight = 145;
        } else if (displaymetrics.heightPixels < 500)
        {
            width = 720;
            panelHeight = 363;
            buttonHeight = 130;
        }
        // Multiplying before dividing keeps integer precision. For example, a height of 720 gives
        // a panel of 313*720/1280 = 176 high and 621*720/1280 = 349 wide, and a height of 480
        // takes the second branch, giving 363*480/1280 = 136.
        findViewById(R.id.dialogPanel).getLayoutParams().height = panelHeight
                * displaymetrics.heightPixels / 1280;
        findViewById(R.id.dialogPanel).getLayoutParams().width = width
                * displaymetrics.heightPixels / 1280;

        View view = findViewById(R.id.dialogButton);

        view.getLayoutParams().height = buttonHeight * displaymetrics.heightPixels / 1280;
        // The button uses the same scaled width as the panel, so the two line up.
        view.getLayoutParams().width = width * displaymetrics.heightPixels / 1280;
        view.setOnClickListener(new WheelViewDialogClickListener(this));
    }

    final WheelViewActivity owner;
    Context context;
}
