package mobi.evnevik.android.timer.control;

import android.view.MotionEvent;
import android.view.View;

import mobi.evnevik.android.timer.R;

final class HelpActivityTouchListener implements android.view.View.OnTouchListener
{
    HelpActivityTouchListener(HelpActivity helpactivity)
    {
        activity = helpactivity;
    }

    /**
     * The background changes while the button is held. Returning false lets the touch
     * continue to other handlers.
     */
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        if (motionevent.getAction() == MotionEvent.ACTION_UP)
            activity.button.setBackgroundResource(R.drawable.help_button);
        if (motionevent.getAction() == MotionEvent.ACTION_DOWN)
            activity.button.setBackgroundResource(R.drawable.help_button_pressed);
        return false;
    }

    final HelpActivity activity;
}
