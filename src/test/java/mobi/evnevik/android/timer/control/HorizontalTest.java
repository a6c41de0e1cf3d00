/*
 * Drives Horizontal under Robolectric against a real TimerService bound in-process. The main
 * looper's clock is moved by idle(), so the service's 100 ms ticks and the screen's timeouts run.
 * Each test seeds preferences and starts a run through start(), then checks the timer state, the
 * shown text, the dial's sweep angle and whether the activity finishes.
 */
package mobi.evnevik.android.timer.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import mobi.evnevik.android.fw3.control.ExitConfirmDialog;
import mobi.evnevik.android.timer.AdFreeChecker;
import mobi.evnevik.android.timer.R;
import mobi.evnevik.android.timer.model.Ready;
import mobi.evnevik.android.timer.model.TimerService;

/** The landscape countdown screen, run as Vertical hands it a counting timer. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalTest {
	final Ready app = (Ready) RuntimeEnvironment.getApplication();
	TimerService service;

	/** A run as Splash, the wheel and Vertical leave it. */
	Horizontal start(long total, boolean locked, String plus) {
		// Each call starts over from initialize() with a new service, so a test may call it twice.
		app.initialize();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("horizontal_lock", locked)
				.putBoolean("time_plus", plus != null).putString("time_plus_more", plus != null ? plus : "0").commit();
		// Bound before the activity is built, so the screen's bind finds a binder.
		service = LaunchTest.bindableService();
		service.setTotalTime(total);
		service.start();
		app.markStarted();
		Horizontal h = Robolectric.buildActivity(Horizontal.class).setup().get();
		// Runs the messages already due, including the first tick, which start() queues with no
		// hold.
		idle(0);
		return h;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void tap(Horizontal h) {
		h.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle(0);
	}

	static float sweep(Horizontal h) {
		// Reads PaintView's private field by name, so the string must match that field.
		return ReflectionHelpers.<Float>getField(h.paintView, "sweepAngle");
	}

	@Test
	public void doubleTapOrLockedTapPausesAndResumes() {
		Horizontal h = start(60000, false, null);
		idle(2500);
		tap(h);
		// Two taps 2500 ms apart leave the run going, while the third, 1500 ms after the second,
		// pauses it; the double-tap window lies between those.
		assertEquals(1, app.getTimerState());
		idle(2500);
		tap(h);
		assertEquals(1, app.getTimerState());
		idle(1500);
		tap(h);
		assertEquals(2, app.getTimerState());
		assertEquals(View.VISIBLE, h.stopIcon.getVisibility());
		String shown = h.timeText.getText().toString();
		// The shown time stays still for three seconds while paused.
		idle(3000);
		assertEquals(shown, h.timeText.getText().toString());
		h = start(60000, true, null);
		tap(h);
		assertEquals(2, app.getTimerState());
		tap(h);
		assertEquals(1, app.getTimerState());
		assertEquals(View.INVISIBLE, h.stopIcon.getVisibility());
		// Resumed at 60000 ms left, 2200 ms later 57800 remain, which rounds up to 58 s.
		idle(2200);
		assertEquals("00:00:58", h.timeText.getText().toString());
	}

	@Test
	public void atZeroItWaitsTheTimeoutThenClosesToTheWheel() {
		Horizontal h = start(2000, false, null);
		idle(600);
		// At 600 ms, 1400 remain and round up to 2 s; the dial is neither full nor empty.
		assertEquals("00:00:02", h.timeText.getText().toString());
		assertTrue(sweep(h) > 0 && sweep(h) < 360);
		idle(1600);
		assertEquals("00:00:00", h.timeText.getText().toString());
		assertEquals(0f, sweep(h), 0f);
		// Time was up at about 2000 ms. The screen stays open through the next 59 s and has closed
		// 2 s later.
		idle(59000);
		assertFalse(h.isFinishing());
		idle(2000);
		assertTrue(h.isFinishing());
		assertTrue(app.isShowTimeIsOver());
		assertTrue(app.isTimerStopped());
	}

	@Test
	public void aTapAtZeroDismissesTheTimer() {
		Horizontal h = start(1000, true, null);
		// 1500 ms lets time run out before the tap, so the tap dismisses rather than pauses.
		idle(1500);
		tap(h);
		assertTrue(h.isFinishing());
		assertTrue(app.isTimerStopped());
		assertFalse(app.isShowTimeIsOver());
	}

	@Test
	public void pauseIconSendsStatsAndReturnsUnlessLocked() {
		Horizontal h = start(60000, true, null);
		// With the lock on, the icon does not close the screen.
		h.pauseIcon.performClick();
		assertFalse(h.isFinishing());
		h = start(60000, false, null);
		h.pauseIcon.performClick();
		assertTrue(h.isFinishing());
		assertEquals(1, ShadowLog.getLogsForTag("AnalyticsClient").size());
		// The single log carries the total as v1, in the HH:MM:SS form of toText.
		assertTrue(ShadowLog.getLogsForTag("AnalyticsClient").get(0).msg.contains("v1=00:01:00"));
		AdFreeChecker.setAdFree(true); // paid: the screen still returns, no stats go out
		try {
			h = start(60000, false, null);
			h.pauseIcon.performClick();
			assertTrue(h.isFinishing());
			// Logs accumulate over the test, so a count still at 1 means no second message went
			// out.
			assertEquals(1, ShadowLog.getLogsForTag("AnalyticsClient").size());
		} finally {
			AdFreeChecker.setAdFree(false);
		}
	}

	@Test
	public void plusAddsTheChosenAmount() {
		Horizontal h = start(60000, false, "2");
		TextView plus = h.findViewById(R.id.plusText);
		assertEquals(View.VISIBLE, plus.getVisibility());
		// A time_plus_more of "2" labels the button +1 min, and one click adds 60000 ms to the
		// total.
		assertEquals("+1 min", plus.getText().toString());
		plus.performClick();
		assertEquals(120000, service.getTotalTime());
	}

	@Test
	public void backAsksThenExits() {
		Horizontal h = start(60000, false, null);
		// true means the key was consumed; the dialog only asks, and the screen finishes after OK.
		assertTrue(h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		ExitConfirmDialog dialog = (ExitConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(h.isFinishing());
		dialog.okButton.performClick();
		assertTrue(h.isFinishing());
		assertTrue(app.isExitRequested());
	}
}
