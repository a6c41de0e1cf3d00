/*
 * Exercises the Setting activity under Robolectric: each list preference's change listener, the
 * nested screen, the Help and About links, and whether leaving posts the notification. Every test
 * starts from initialize() and a bound TimerService. The typeface index is put back to 0
 * afterwards, so the change the list test makes to the static font name does not carry on.
 */
package mobi.evnevik.android.timer.control;

import static mobi.evnevik.android.timer.control.HorizontalTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mobi.evnevik.android.timer.R;
import mobi.evnevik.android.timer.model.Ready;
import mobi.evnevik.android.timer.model.TimerService;

/** The settings screen with its Help and About pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	final Ready app = (Ready) RuntimeEnvironment.getApplication();
	TimerService service;

	@Before
	public void launched() {
		app.initialize();
		service = LaunchTest.bindableService();
	}

	@After
	public void resetTypeface() {
		app.setTypefaceIndex(0);
	}

	/** Clicks the preference as its list row does. */
	static void click(Setting s, String key) {
		// performClick needs the screen that holds the preference; idle(0) lets the started intent
		// or dialog appear.
		s.findPreference(key).performClick(s.getPreferenceScreen());
		idle(0);
	}

	int notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size();
	}

	@Test
	public void eachListChangeShowsItsEntryAndTakesEffect() {
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		for (String key : new String[] { "textColor", "time_over_color", "screenbrightness", "timeRing_Vibrator",
				"typeface", "time_plus_more" }) {
			ListPreference pref = (ListPreference) s.findPreference(key);
			// Calls the listener directly with value 1. Returning true accepts it, and the summary
			// must become the second entry.
			assertTrue(key, pref.getOnPreferenceChangeListener().onPreferenceChange(pref, "1"));
			assertEquals(key, pref.getEntries()[1], pref.getSummary());
			// setValue stores the chosen value for the getters checked below, as a user's accepted
			// choice would.
			pref.setValue("1");
		}
		Resources res = app.getResources();
		assertEquals(res.getIntArray(R.array.text_colors)[1], app.getTextColor());
		assertEquals(res.getIntArray(R.array.time_over_colors)[1], app.getTimeOverColor());
		assertEquals(res.getIntArray(R.array.screen_timeout_values)[1], app.getScreenTimeout());
		// Value 1 of timeRing_Vibrator turns sound off and vibration on.
		assertFalse(app.isSoundEnabled());
		assertTrue(app.isVibrateEnabled());
		assertEquals("DejaVuSans.ttf", Ready.getFontAssetName());
	}

	@Test
	public void screensHelpAndAboutOpen() {
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		click(s, "screen_display_title");
		assertTrue(((PreferenceScreen) s.findPreference("screen_display_title")).getDialog().isShowing());
		click(s, "Help");
		HelpSetting help = LaunchTest.follow(s, HelpSetting.class);
		help.findViewById(R.id.button).performClick();
		assertTrue(help.isFinishing());
		click(s, "About");
		About about = LaunchTest.follow(s, About.class);
		assertEquals("Version 1.0.1", ((TextView) about.findViewById(R.id.aboutHeaderVersionView)).getText()
				.toString());
	}

	@Test
	public void leavingPostsTheNotificationOnlyWhileARunIsSet() {
		// A 500 ms run is over by 700 ms, so the alarm is on when the screen opens.
		service.setTotalTime(500);
		service.start();
		idle(700);
		assertTrue(app.isAlerting());
		ActivityController<Setting> c = Robolectric.buildActivity(Setting.class).setup();
		idle(0);
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(c.get().isFinishing());
		c.pause();
		// Without markStarted no run is set, so pausing posts nothing.
		assertEquals(0, notifications());
		// markStarted sets a run, so the next pause posts the notification.
		app.markStarted();
		c = Robolectric.buildActivity(Setting.class).setup();
		idle(0);
		c.pause();
		assertEquals(1, notifications());
	}
}
