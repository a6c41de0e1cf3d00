/*
 * Vertical screen's sound toggle: it flips the stored sound setting, then reads the setting back
 * to choose the icon, so the icon follows what was saved.
 */
package mobi.evnevik.android.timer.control;

import android.view.View;

final class SoundClickListener implements android.view.View.OnClickListener
{
    SoundClickListener(Vertical vertical)
    {
        activity = vertical;
    }

    public final void onClick(View view)
    {
        activity.appState.setSoundEnabled(!activity.appState.isSoundEnabled());
        if (activity.appState.isSoundEnabled())
            activity.soundIcon.setImageBitmap(activity.appState.getSoundOnBitmap());
        else
            activity.soundIcon.setImageBitmap(activity.appState.getSoundOffBitmap());
    }

    final Vertical activity;
}
