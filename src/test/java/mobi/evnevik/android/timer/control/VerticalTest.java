/*
 * Tests the portrait countdown screen under Robolectric against a real TimerService bound
 * in-process, moving the main looper's clock with idle(). open() sets up a run and builds the
 * screen. Helpers read the icon bitmaps, the arc the dial draws, the latest dialog's OK button and
 * the next started activity. The static currentAd is cleared after each test, so a banner set in
 * one test does not reach the next.
 */
package mobi.evnevik.android.timer.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import mobi.evnevik.android.fw3.AdInfo;
import mobi.evnevik.android.fw3.control.ColorSetDialog;
import mobi.evnevik.android.fw3.control.ExitConfirmDialog;
import mobi.evnevik.android.fw3.control.TimeSetDialog;
import mobi.evnevik.android.timer.R;
import mobi.evnevik.android.timer.model.Ready;
import mobi.evnevik.android.timer.model.TimerService;

/** The portrait countdown screen. */
@RunWith(RobolectricTestRunner.class)
public class VerticalTest {
	final Application app = RuntimeEnvironment.getApplication();
	final Ready ready = (Ready) app;
	TimerService service;

	@After
	public void clearAd() {
		WheelViewActivity.currentAd = null;
	}

	/** A run of total ms started as the wheel starts it (none for 0), then the screen, opened with a short countdown if given. */
	Vertical open(long total, int shortCountdown) {
		// One service per test: a later open() reuses it, so a second run replaces the first in
		// the same service.
		if (service == null) {
			service = LaunchTest.bindableService();
		}
		// A run is set only for a positive total, so open(0, ...) leaves no run set.
		if (total > 0) {
			service.setTotalTime(total);
			service.start();
			ready.markStarted();
		}
		Intent intent = new Intent(app, Vertical.class);
		if (shortCountdown > 0) {
			// Only added when positive, so otherwise the screen sees no short countdown.
			intent.putExtra("short_countdown_time", shortCountdown);
		}
		Vertical vertical = Robolectric.buildActivity(Vertical.class, intent).setup().get();
		idle(0);
		return vertical;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Bitmap icon(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static float sweep(PaintView dial) {
		// Draws into a shadow canvas and reads the sweep of the first arc drawn; with half the
		// time left it reads about 180.
		Canvas canvas = new Canvas();
		dial.draw(canvas);
		return ((ShadowCanvas) Shadow.extract(canvas)).getDrawnArc(0).sweepAngle;
	}

	static Dialog clickOk() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Every prompt here has its OK as promptOk; idle(0) runs what the click posts.
		dialog.findViewById(R.id.promptOk).performClick();
		idle(0);
		return dialog;
	}

	static void tap(Vertical vertical, float x, float y) {
		// A down event only, at screen coordinates, dispatched through the activity so its touch
		// handling sees it.
		vertical.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	String next() {
		// Pops the next started intent, so each call checks one start.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void countdownRedrawsThenAlarmsAndClosesAfterTimeout() {
		Vertical vertical = open(4000, 0);
		idle(2000);
		// 2000 ms into a 4000 ms run, 2000 remain: the text reads 00:00:02 and the dial is half
		// full, 180 within 5 degrees.
		assertEquals("00:00:02", vertical.timeText.getText().toString());
		assertEquals(180f, sweep(vertical.paintView), 5f);
		idle(2100);
		// At 4100 ms time is up: the text reads zero, in the over color, with the disabled icon
		// and an empty dial.
		assertEquals("00:00:00", vertical.timeText.getText().toString());
		assertEquals(ready.getTimeOverColor(), vertical.timeText.getCurrentTextColor());
		assertSame(ready.getStateDisabledBitmap(), icon(vertical.stateIcon));
		assertEquals(0f, sweep(vertical.paintView), 0f);
		// The screen closes only after getTimeout() from time up: it is still open just under a
		// second short of that and closed shortly past it.
		idle(ready.getTimeout() - 1000);
		assertFalse(vertical.isFinishing());
		idle(1500);
		assertTrue(vertical.isFinishing());
		assertTrue(ready.isTimerStopped());
		assertTrue(ready.isShowTimeIsOver());
	}

	@Test
	public void stateIconPausesAndResumes() {
		Vertical vertical = open(5000, 0);
		idle(1000);
		// Paused at 1000 ms with 4000 left, the text stays at 00:00:04 for 3 s.
		vertical.stateIcon.performClick();
		assertEquals(2, ready.getTimerState());
		assertSame(ready.getStartBitmap(), icon(vertical.stateIcon));
		idle(3000);
		assertEquals("00:00:04", vertical.timeText.getText().toString());
		vertical.stateIcon.performClick();
		assertEquals(1, ready.getTimerState());
		assertSame(ready.getRunningBitmap(), icon(vertical.stateIcon));
		idle(1000);
		// Resumed with 4000 left, 1000 ms later 3000 remain, which shows 00:00:03.
		assertEquals("00:00:03", vertical.timeText.getText().toString());
	}

	@Test
	public void stopIconEndsRunWhileTimeRemains() {
		Vertical vertical = open(5000, 0);
		vertical.stopIcon.performClick();
		// With time left, the stop icon asks through VerticalCancelTimer; OK ends the run and
		// closes the screen.
		assertTrue(clickOk() instanceof VerticalCancelTimer);
		assertTrue(vertical.isFinishing());
		assertEquals(0, ready.getTimerState());
		assertTrue(ready.isTimerReset());
	}

	@Test
	public void stopIconAfterTimeUpRestartsFromFullTotal() {
		Vertical vertical = open(2000, 0);
		idle(2500);
		vertical.stopIcon.performClick();
		// After time is up it asks through VerticalCountdownTimer instead, and OK starts the 2000
		// ms run again.
		assertTrue(clickOk() instanceof VerticalCountdownTimer);
		assertEquals(1, ready.getTimerState());
		idle(500);
		// 500 ms into the new run 1500 remain, which rounds up to 00:00:02, in the normal color.
		assertEquals("00:00:02", vertical.timeText.getText().toString());
		assertEquals(ready.getTextColor(), vertical.timeText.getCurrentTextColor());
		assertFalse(vertical.isFinishing());
	}

	@Test
	public void tapOnDialAtZeroStopsAlarmAndCloses() throws InterruptedException {
		Vertical vertical = open(1000, 0);
		for (Thread t : Thread.getAllStackTraces().keySet()) { // the service prepares the vibrator on its worker thread
			if (t.getClass().getSimpleName().equals("TimerWorkerThread")) t.join();
		}
		// The 1000 ms run is over by 1500 ms and vibrating; a tap on the centre of the dial
		// silences it and closes the screen.
		idle(1500);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		tap(vertical, ready.getScreenWidth() / 2f, ready.getScreenHeight() / 2f);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertTrue(vertical.isFinishing());
	}

	@Test
	public void iconsAndTopRightTapOpenHorizontalAndSetting() {
		Vertical vertical = open(5000, 0);
		// Each click pops one started intent, checked by next().
		vertical.pauseIcon.performClick();
		assertEquals(Horizontal.class.getName(), next());
		vertical.settingsIcon.performClick();
		assertEquals(Setting.class.getName(), next());
		// A tap 5 px from the top right corner opens Setting, as the icon does.
		tap(vertical, ready.getScreenWidth() - 5, 5);
		assertEquals(Setting.class.getName(), next());
	}

	@Test
	public void comingBackTakesTheNotificationDown() {
		service = LaunchTest.bindableService();
		service.setTotalTime(60000);
		service.start();
		ready.markStarted();
		ActivityController<Vertical> c = Robolectric.buildActivity(Vertical.class).setup();
		idle(0);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// Stopping the screen leaves the run set, so one notification is posted.
		c.pause().stop();
		assertEquals(1, shadowOf(manager).size());
		// Coming back removes it.
		c.restart().resume();
		idle(0);
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void soundAndVibrateIconsToggleTheirSetting() {
		Vertical vertical = open(5000, 0);
		assertEquals(View.VISIBLE, vertical.soundIcon.getVisibility());
		// Each icon toggles only its own setting and swaps to the matching bitmap; a second click
		// on sound turns it back on.
		vertical.soundIcon.performClick();
		assertFalse(ready.isSoundEnabled());
		assertSame(ready.getSoundOffBitmap(), icon(vertical.soundIcon));
		vertical.vibrateIcon.performClick();
		assertFalse(ready.isVibrateEnabled());
		assertSame(ready.getVibrateOffBitmap(), icon(vertical.vibrateIcon));
		vertical.soundIcon.performClick();
		assertTrue(ready.isSoundEnabled());
		assertSame(ready.getSoundOnBitmap(), icon(vertical.soundIcon));
	}

	@Test
	public void plusTextAddsTheChosenAmount() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("time_plus", true)
				.putString("time_plus_more", "2").commit();
		Vertical vertical = open(5000, 0);
		assertEquals("+1 min", vertical.plusText.getText().toString());
		vertical.plusText.performClick();
		// Plus adds 60000 ms, so 5000 becomes 65000.
		assertEquals(65000, service.getTotalTime());
	}

	@Test
	public void shortCountdownStartsRunOrAsksToReplaceIt() {
		// No run is set, so the extra starts a 90 s run at once, in state 1.
		open(0, 90000);
		assertEquals(90000, service.getTotalTime());
		assertEquals(1, ready.getTimerState());
		// With a run set, the same extra asks first; OK replaces the total with 30 s.
		open(0, 30000);
		assertTrue(clickOk() instanceof VerticalPromptDialog);
		assertEquals(30000, service.getTotalTime());
	}

	@Test
	public void backConfirmedSendsExitStatsAndCloses() {
		Vertical vertical = open(5000, 0);
		vertical.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((ExitConfirmDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		// Looks for the stat line among all AnalyticsClient logs of the test.
		assertTrue(ShadowLog.getLogsForTag("AnalyticsClient").stream().anyMatch(l -> l.msg.contains("v19=4")));
		assertTrue(ready.isExitRequested());
		assertTrue(vertical.isFinishing());
	}

	@Test
	public void adBannersShowAsAllowedAndClickOpensTheirDialog() {
		// A Banner made with true is shown and one made with false is gone: first color shown and
		// time hidden, then the reverse.
		WheelViewActivity.currentAd = new AdInfo("id", "src", "exit", new AdInfo.Banner("color", true),
				new AdInfo.Banner("time", false));
		Vertical vertical = open(5000, 0);
		assertEquals(View.GONE, vertical.findViewById(R.id.bottomBarTime).getVisibility());
		ViewGroup bar = (ViewGroup) vertical.findViewById(R.id.bottomBarColor);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ColorSetDialog);
		// The click opens the banner's dialog and leaves the bar with one child.
		assertEquals(1, bar.getChildCount());
		WheelViewActivity.currentAd = new AdInfo("id", "src", "exit", new AdInfo.Banner("color", false),
				new AdInfo.Banner("time", true));
		vertical = open(5000, 0);
		assertEquals(View.GONE, vertical.findViewById(R.id.bottomBarColor).getVisibility());
		bar = (ViewGroup) vertical.findViewById(R.id.bottomBarTime);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof TimeSetDialog);
		assertEquals(1, bar.getChildCount());
	}
}
