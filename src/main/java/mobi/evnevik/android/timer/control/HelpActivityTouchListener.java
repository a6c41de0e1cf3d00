package mobi.evnevik.android.timer.control;

import android.view.MotionEvent;
import android.view.View;

final class HelpActivityTouchListener implements android.view.View.OnTouchListener
{
    HelpActivityTouchListener(HelpActivity helpactivity)
    {
        activity = helpactivity;
    }

    /**
     * Action 0 is ACTION_DOWN and action 1 is ACTION_UP, so the background changes while the
     * button is held. Returning false lets the touch continue to other handlers.
     */
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        if (motionevent.getAction() == 1)
            activity.button.setBackgroundResource(0x7f02005b);
        if (motionevent.getAction() == 0)
            activity.button.setBackgroundResource(0x7f02005a);
        return false;
    }

    final HelpActivity activity;
}
