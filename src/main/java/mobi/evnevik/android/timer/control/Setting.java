/*
 * Shows the advanced settings in portrait, built from R.xml.settings and restyled through custom
 * layouts on API 14 and later. Changes to "time_plus_more", "typeface" and "time_over_color" are
 * handled here: the summary is updated and, for the last two, the value is stored in the shared
 * Ready object. Text colour, brightness and vibration use their own listeners. Like Horizontal,
 * the activity binds to TimerService on resume and unbinds on pause or stop.
 */
package mobi.evnevik.android.timer.control;

import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import mobi.evnevik.android.timer.R;
import mobi.evnevik.android.timer.model.Ready;
import mobi.evnevik.android.timer.model.TimerService;

/**
 * This activity displays advance settings for the timer, such as :
 * Notification style
 * typeface
 * theme color and background color
 * 
 *
 */
public class Setting extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	/**
	 * Global application state object
	 */
	Ready app;

	ListPreference textColorPref;

	ListPreference brightnessPref;

	ListPreference vibratorPref;

	PreferenceScreen helpScreen;

	PreferenceScreen aboutScreen;

	/**
	 * Set when back is pressed with no running or paused timer, so onPause leaves the service
	 * alone; onResume clears it again.
	 */
	boolean finishing = false;

	TimerService timerService;

	boolean bound = false;

	private ServiceConnection connection = new SettingsConnection(this);

	/**
	 * Walks the tree depth-first. Categories and screens get their own layout and recurse into
	 * every child, while checkbox and dialog preferences get their own leaf layout. A screen is
	 * handled by the second test because it is not a category.
	 */
	private void applyLayoutRecursive(Preference p) {
		Log.e("-----","SDK_INT >= 14"+p+" "+p.toString());
		if (p instanceof PreferenceCategory) {
			Log.e("-----","PreferenceCategory");
			PreferenceCategory pc = (PreferenceCategory) p;
			pc.setLayoutResource(R.layout.preference_layout);
			int n = pc.getPreferenceCount();
			for (int i = 0; i < n; i++) {
				applyLayoutRecursive(pc.getPreference(i));
			}
		} else if (p instanceof CheckBoxPreference) {
			CheckBoxPreference dp = (CheckBoxPreference) p;
			dp.setLayoutResource(R.layout.preference_checkbox_layout);
			Log.e("-----","boxPreference");
		}else if(p instanceof DialogPreference){
			Log.e("-----","dialogPreference");
			DialogPreference dp = (DialogPreference) p;
			dp.setLayoutResource(R.layout.dialog_preference_preference_layout);
		}
		if (p instanceof PreferenceScreen) {
			PreferenceScreen ps = (PreferenceScreen) p;
			ps.setLayoutResource(R.layout.preference_screen_layout);
			int n = ps.getPreferenceCount();
			for (int i = 0; i < n; i++) {
				applyLayoutRecursive(ps.getPreference(i));
			}
		}

	}

	@Override
	public void addPreferencesFromResource(int preferencesResId) {
		super.addPreferencesFromResource(preferencesResId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			applyLayoutRecursive(getPreferenceScreen());
			Log.e("-----","SDK_INT >= 14");
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		app = (Ready) getApplication();
		// Same one-time setup as in Horizontal, with the shorter display side passed first.
		if (!app.isInitialized()) {
			app.initialize();
			app.initResources(this);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int w = metrics.widthPixels;
			int h = metrics.heightPixels;
			if (w < h) {
				app.setScreenSize(w, h);
			} else {
				app.setScreenSize(h, w);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(R.style.setting);
		}else{
			setTheme(R.style.setting_less);
		}
		setContentView(R.layout.setting);

		addPreferencesFromResource(R.xml.settings);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		ListPreference timeOverColorPref = (ListPreference) findPreference("time_over_color");
		// The stored string is an index into the summary array, with "0" used when nothing is
		// saved yet; it must be numeric and in range.
		int value = Integer.parseInt(sp.getString("time_over_color", "0"));
		timeOverColorPref.setSummary(getResources().getStringArray(R.array.timer_over_textcolor_text)[value]);
		timeOverColorPref.setOnPreferenceChangeListener(this);
		findPreference("typeface").setOnPreferenceChangeListener(this);
		findPreference("time_plus_more").setOnPreferenceChangeListener(this);

		helpScreen = (PreferenceScreen) findPreference("Help");
		helpScreen.setOnPreferenceClickListener(new HelpClickListener(this));

		aboutScreen = (PreferenceScreen) findPreference("About");
		aboutScreen.setOnPreferenceClickListener(new AboutClickListener(this));
		
		this.textColorPref = (ListPreference) findPreference("textColor");
		textColorPref.setOnPreferenceChangeListener(new TextColorChangeListener(this));

		brightnessPref = (ListPreference) findPreference("screenbrightness");
		brightnessPref.setOnPreferenceChangeListener(new BrightnessChangeListener(this));

		vibratorPref = (ListPreference) findPreference("timeRing_Vibrator");
		vibratorPref.setOnPreferenceChangeListener(new VibratorChangeListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bound) {
			unbindService(connection);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// A repeated key event does not count; only the first press can set finishing.
			if (!app.isTimerRunning() && !app.isTimerPaused()) {
				finishing = true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (bound) {
			// A finishing screen does not mark itself hidden or send the service to the background
			// before unbinding.
			if (!finishing) {
				app.setSettingShown(false);
				timerService.enterBackground();
			}
			bound = false;
			unbindService(connection);
		}

	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object value) {
		// Returning true accepts and saves the new value for the three handled keys; any other key
		// gets false, which rejects the change. The value arrives as a string index, for example
		// "2" sets the summary to entries[2].
		boolean result = false;
		String key = pref.getKey();
		if ("time_plus_more".equals(key)) {
			if (pref instanceof ListPreference) {
				pref.setSummary(((ListPreference) pref).getEntries()[Integer
					.parseInt((String) value)]);
			}
			result = true;
		} else if ("typeface".equals(key)) {
			if (pref instanceof ListPreference) {
				pref.setSummary(((ListPreference) pref).getEntries()[Integer
					.parseInt((String) value)]);
			}
			app.setTypefaceIndex(Integer.parseInt((String) value));
			result = true;
		} else if ("time_over_color".equals(key)) {
			if (pref instanceof ListPreference) {
				pref.setSummary(((ListPreference) pref).getEntries()[Integer
					.parseInt((String) value)]);
			}
			app.setTimeOverColor(Integer.parseInt((String) value));
			result = true;
		}
		return result;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Nested display and notification screens open as dialogs, and this gives each dialog
		// window a light background.
		if (preference.getKey().equals("screen_display_title")) {

			Dialog dia = ((PreferenceScreen) preference).getDialog();

			dia.getWindow().setBackgroundDrawableResource(
				android.R.drawable.screen_background_light);
		}
		if (preference.getKey().equals("screen_notification_title")) {

			Dialog dia = ((PreferenceScreen) preference).getDialog();

			dia.getWindow().setBackgroundDrawableResource(
				android.R.drawable.screen_background_light);
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		finishing = false;
		app.setSettingShown(true);
		// enterForeground is called only if a connection still exists; bindService is requested on
		// every resume.
		if (bound && (timerService != null)) {
			timerService.enterForeground();
		}
		bindService(new Intent(this, TimerService.class), connection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Marks the settings screen hidden whether or not a binding was open.
		super.onStop();
		if (bound) {
			bound = false;
			unbindService(connection);
		}
		app.setSettingShown(false);
	}
}
