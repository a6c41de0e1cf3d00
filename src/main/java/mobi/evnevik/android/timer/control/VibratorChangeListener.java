/*
 * Keeps the vibrator list preference's summary showing the label of the entry the user picked in
 * Setting.
 */
package mobi.evnevik.android.timer.control;

import android.preference.ListPreference;
import android.preference.Preference;

final class VibratorChangeListener implements Preference.OnPreferenceChangeListener
{
    VibratorChangeListener(Setting setting)
    {
        activity = setting;
    }

    /**
     * The new value is an index into the entries, shown as the summary.
     */
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Valid only while the entry values are the strings 0, 1, 2 and so on in entry order;
        // returning true lets the preference store the value.
        preference.setSummary(((ListPreference) preference).getEntries()[Integer
                .parseInt((String) newValue)]);
        return true;
    }

    final Setting activity;
}
