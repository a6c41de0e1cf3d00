/*
 * Startup step. It attaches and registers analytics, initializes the Ready object, forwards the
 * launching intent's extras to HelpActivity and finishes itself. It also resets the stored
 * "stopTime" and "allTime" to 0 and clears WheelViewActivity.currentAd.
 */
package mobi.evnevik.android.timer.control;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Random;

import mobi.evnevik.android.fw3.AnalyticsClient;
import mobi.evnevik.android.timer.R;
import mobi.evnevik.android.timer.model.Ready;

@SuppressWarnings("deprecation")
public class SplashActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsClient.getInstance().attach(this);
		AnalyticsClient.register(this);

		addPreferencesFromResource(R.xml.settings);

		Ready app = (Ready) getApplication();
		app.initResources(this);
		app.initialize();

		Random random = new Random();
		int i = random.nextInt(10) + 1;
		Log.e("MyUtils", i + "");

		Intent intent = new Intent();
		intent.setClass(this, HelpActivity.class);
		// Copies the launching extras so HelpActivity receives the same data, including any
		// "tName".
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
		// Each value is committed in its own edit, so each write is done before the next line
		// runs.
		pref.edit().putLong("stopTime", 0).commit();
		pref.edit().putLong("allTime", 0).commit();
		Log.e("--SplashActivity--","SplashActivity");
		String tName = this.getIntent().getStringExtra("tName");
		if (tName == null) {
			Log.e("---heihei----", "null");
		} else {
			Log.e("---heihei----", tName);
		}
		WheelViewActivity.currentAd=null;
	}
}
