/*
 * Dialog asking whether to replace the current timer with the short countdown named by the
 * intent's short_countdown_time extra. Confirming stops and clears the running timer and starts a
 * new one of that length. Declining keeps the current timer and resumes its display. Both paths
 * bring the service to the foreground, and dismiss strips the extra.
 */
package mobi.evnevik.android.timer.control;

import android.content.Context;

import mobi.evnevik.android.timer.PromptDialog;
import mobi.evnevik.android.timer.R;

final class VerticalPromptDialog extends PromptDialog
{

    public VerticalPromptDialog(Vertical vertical, Context context)
    {
        super(context);
        activity = vertical;
    }

    @Override
    public final void onConfirm()
    {
        activity.timerService.stop();
        activity.timerService.cancelAlarm();
        activity.timerService.cancelNotification();
        // A missing extra reads as 0, so the new total time would be zero.
        activity.timerService.setTotalTime(activity.getIntent().getIntExtra(
                "short_countdown_time", 0));
        activity.timerService.start();
        activity.appState.markStarted();
        activity.startCountdown();
        activity.timerService.enterForeground();
        activity.stateIcon.setImageBitmap(activity.appState.getRunningBitmap());
        activity.stateIcon.setClickable(true);
    }

    @Override
    public final void onCancel()
    {
        // State 1 shows the running icon and state 2 the start icon; any other state leaves the
        // icon unchanged.
        switch (activity.getTimerState())
        {
        default:
            break;

        case 1:
            activity.stateIcon.setImageBitmap(activity.appState.getRunningBitmap());
            break;

        case 2:
            activity.stateIcon.setImageBitmap(activity.appState.getStartBitmap());
            break;
        }
        activity.startCountdown();
        activity.timerService.enterForeground();
    }

    @Override
    public final void loadTexts()
    {
        title = activity.getResources().getString(R.string.prompt_title);
        message = activity.getResources().getString(R.string.prompt_message);
    }

    public final void dismiss()
    {
        // Removing the extra before closing stops a later service connection from treating the
        // same intent as a new short countdown request.
        activity.getIntent().removeExtra("short_countdown_time");
        super.dismiss();
    }

    final Vertical activity;
}
