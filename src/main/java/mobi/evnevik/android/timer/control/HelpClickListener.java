/*
 * Preference click handler in Setting that opens HelpSetting, the help page that just closes from
 * its button; it returns true to mark the click handled.
 */
package mobi.evnevik.android.timer.control;

import android.content.Intent;
import android.preference.Preference;

final class HelpClickListener implements Preference.OnPreferenceClickListener
{
    HelpClickListener(Setting setting)
    {
        activity = setting;
    }

    public final boolean onPreferenceClick(Preference preference)
    {
        activity.startActivity(new Intent(activity, HelpSetting.class));
        return true;
    }

    final Setting activity;
}
