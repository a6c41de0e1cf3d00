package mobi.evnevik.android.timer.control;

import android.view.MotionEvent;
import android.view.View;

import mobi.evnevik.android.timer.R;

final class HelpSettingTouchListener implements android.view.View.OnTouchListener
{
    HelpSettingTouchListener(HelpSetting helpsetting)
    {
        setting = helpsetting;
    }

    /**
     * The background changes while the button is held. Returning false passes the touch
     * on to other handlers.
     */
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        if (motionevent.getAction() == MotionEvent.ACTION_UP)
            setting.button.setBackgroundResource(R.drawable.help_button);
        if (motionevent.getAction() == MotionEvent.ACTION_DOWN)
            setting.button.setBackgroundResource(R.drawable.help_button_pressed);
        return false;
    }

    final HelpSetting setting;
}
