package mobi.evnevik.android.timer.control;

import android.view.MotionEvent;
import android.view.View;

final class HelpSettingTouchListener implements android.view.View.OnTouchListener
{
    HelpSettingTouchListener(HelpSetting helpsetting)
    {
        setting = helpsetting;
    }

    /**
     * Action 0 is ACTION_DOWN and action 1 is ACTION_UP, so the background changes while the
     * button is held. Returning false passes the touch on to other handlers.
     */
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        if (motionevent.getAction() == 1)
            setting.button.setBackgroundResource(0x7f02005b);
        if (motionevent.getAction() == 0)
            setting.button.setBackgroundResource(0x7f02005a);
        return false;
    }

    final HelpSetting setting;
}
