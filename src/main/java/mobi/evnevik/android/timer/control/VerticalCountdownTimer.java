/*
 * Confirmation dialog for restarting the countdown on the Vertical screen. Confirming clears the
 * alarm and notification, resets the service time and closes the dialog. It then restarts the
 * countdown with a clickable running icon and the app state marked started. Declining changes
 * nothing.
 */
package mobi.evnevik.android.timer.control;

import android.content.Context;

import mobi.evnevik.android.timer.PromptDialog;
import mobi.evnevik.android.timer.R;

final class VerticalCountdownTimer extends PromptDialog
{

    public VerticalCountdownTimer(Vertical vertical, Context context)
    {
        super(context);
        activity = vertical;
    }

    @Override
    public final void onConfirm()
    {
        activity.timerService.cancelAlarm();
        activity.timerService.cancelNotification();
        activity.timerService.resetTime();
        // Passing the total time as both total and remaining draws the progress as full before the
        // countdown restarts.
        activity.paintView.setProgress(activity.timerService.getTotalTime(),
                activity.timerService.getTotalTime());
        cancel();
        activity.startCountdown();
        activity.stateIcon.setClickable(true);
        activity.stateIcon.setImageBitmap(activity.appState.getRunningBitmap());
        activity.appState.markStarted();
    }

    @Override
    public final void onCancel()
    {
    }

    @Override
    public final void loadTexts()
    {
        title = activity.getResources().getString(R.string.restart_title);
        message = activity.getResources().getString(R.string.restart_message);
    }

    final Vertical activity;
}
