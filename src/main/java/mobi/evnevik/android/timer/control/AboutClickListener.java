/*
 * Preference click handler in Setting that opens the About screen; returning true tells the
 * preference framework the click was handled.
 */
package mobi.evnevik.android.timer.control;

import android.content.Intent;
import android.preference.Preference;

final class AboutClickListener implements Preference.OnPreferenceClickListener
{
    AboutClickListener(Setting setting)
    {
        activity = setting;
    }

    public final boolean onPreferenceClick(Preference preference)
    {
        activity.startActivity(new Intent(activity, About.class));
        return true;
    }

    final Setting activity;
}
