/*
 * Confirmation dialog for ending the timer on the Vertical screen. Confirming stops the service
 * and closes the dialog, marks the app state cancelled and needing refresh, and clears the
 * time-over flag. It also cancels the alarm and notification and finishes the activity; declining
 * does nothing.
 */
package mobi.evnevik.android.timer.control;

import android.content.Context;

import mobi.evnevik.android.timer.PromptDialog;
import mobi.evnevik.android.timer.R;

final class VerticalCancelTimer extends PromptDialog
{

    public VerticalCancelTimer(Vertical vertical, Context context)
    {
        super(context);
        activity = vertical;
    }

    @Override
    public final void onConfirm()
    {
        activity.timerService.stop();
        activity.finishing = true;
        cancel();
        activity.appState.setCancelled(true);
        activity.appState.setNeedsRefresh(true);
        activity.timerService.stop();
        activity.appState.setShowTimeIsOver(false);
        activity.timerService.cancelAlarm();
        activity.timerService.cancelNotification();
        activity.finish();
    }

    @Override
    public final void onCancel()
    {
    }

    @Override
    public final void loadTexts()
    {
        title = activity.getResources().getString(R.string.end_timer_title);
        message = activity.getResources().getString(R.string.end_timer_message);
    }

    final Vertical activity;
}
