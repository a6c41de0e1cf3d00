/*
 * Vertical screen's vibration toggle, the twin of the sound toggle. It flips bit 2 of the stored
 * ring and vibrate setting through Ready and redraws the icon from the value it reads back.
 */
package mobi.evnevik.android.timer.control;

import android.view.View;

final class VibrateClickListener implements android.view.View.OnClickListener
{
    VibrateClickListener(Vertical vertical)
    {
        activity = vertical;
    }

    public final void onClick(View view)
    {
        activity.appState.setVibrateEnabled(!activity.appState.isVibrateEnabled());
        if (activity.appState.isVibrateEnabled())
            activity.vibrateIcon.setImageBitmap(activity.appState.getVibrateOnBitmap());
        else
            activity.vibrateIcon.setImageBitmap(activity.appState.getVibrateOffBitmap());
    }

    final Vertical activity;
}
