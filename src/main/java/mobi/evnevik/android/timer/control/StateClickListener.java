/*
 * Vertical screen's pause and resume toggle, keyed on the activity's timer state; every state
 * other than 1 and 2 ignores the tap.
 */
package mobi.evnevik.android.timer.control;

import android.view.View;

final class StateClickListener implements android.view.View.OnClickListener
{
    StateClickListener(Vertical vertical)
    {
        activity = vertical;
    }

    /**
     * State 1 pauses the timer, state 2 resumes it; the state icon shows what a tap does next.
     */
    public final void onClick(View view)
    {
        switch (activity.getTimerState())
        {
        case 1:
            // To pause, the service stops first, then the shared state changes and the paused
            // display is drawn.
            activity.timerService.pauseTimer();
            activity.appState.markPaused();
            activity.stateIcon.setImageBitmap(activity.appState.getStartBitmap());
            activity.startPaused();
            break;

        case 2:
            // Resume runs in the reverse order: the state changes first, then the service resumes,
            // then startCountdown runs.
            activity.appState.markStarted();
            activity.timerService.resumeTimer();
            activity.startCountdown();
            activity.stateIcon.setImageBitmap(activity.appState.getRunningBitmap());
            break;

        default:
            break;
        }
    }

    final Vertical activity;
}
