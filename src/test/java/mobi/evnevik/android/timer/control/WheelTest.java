/*
 * Drives WheelViewActivity under Robolectric with real touch, key and click events, then checks
 * Ready's flags, the bound TimerService and the activities or services it starts or stops. Every
 * test goes through start, which prepares resources and a bindable service before the activity is
 * built, then drains the main looper. drag feeds one gesture to a wheel. image reads the start
 * button's bitmap, which is compared by identity with Ready's bitmaps to tell enabled from
 * disabled. next takes launches one at a time from the shadow application.
 */
package mobi.evnevik.android.timer.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import mobi.evnevik.android.fw3.control.ExitConfirmDialog;
import mobi.evnevik.android.timer.R;
import mobi.evnevik.android.timer.WheelView;
import mobi.evnevik.android.timer.model.Ready;
import mobi.evnevik.android.timer.model.TimerService;

/** The wheel job: set a time, start it, time-is-over dialog, short countdown, exit, settings. */
@RunWith(RobolectricTestRunner.class)
public class WheelTest {
	/**
	 * The cast throws ClassCastException unless the test application is a Ready; JUnit makes a new
	 * instance per test, so each test gets its own field values.
	 */
	private final Ready ready = (Ready) RuntimeEnvironment.getApplication();
	/**
	 * Set by start; a test that never calls start leaves it null.
	 */
	private TimerService service;

	private ActivityController<WheelViewActivity> start(Intent intent) {
		// Resources and the service are prepared before buildActivity, so they are in place when
		// setup() takes the activity through create, start and resume.
		ready.initResources(ready);
		service = LaunchTest.bindableService();
		ActivityController<WheelViewActivity> wheel = Robolectric.buildActivity(WheelViewActivity.class, intent).setup();
		// Runs work posted to the main looper during setup, so dialogs and launches exist before
		// the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return wheel;
	}

	/** Drags the wheel up by items + 1/3 of an item (down when negative); it snaps to the nearest item. */
	private static WheelView drag(WheelViewActivity activity, int id, int items) {
		WheelView wheel = activity.findViewById(id);
		// Item height is the width divided by 6.2, truncated, then times 3/2; for a width of 320
		// that is 51 * 3 / 2 = 76 pixels.
		int h = (int) (activity.getResources().getDisplayMetrics().widthPixels / 6.2) * 3 / 2;
		// The third is always taken upward: with h 76, items 1 gives y 899 (1 1/3 items up), and
		// items -1 gives y 1051 (2/3 of an item down); both snap to one item.
		int y = 1000 - items * h - h / 3;
		// All three events share x 10 and time 0, so the gesture is one straight vertical drag
		// starting at y 1000.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1000, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		return wheel;
	}

	private static Bitmap image(WheelViewActivity activity) {
		// Throws ClassCastException unless the start button is an ImageView holding a
		// BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.startButton)).getDrawable()).getBitmap();
	}

	private Intent next() {
		// The shadow removes each intent it returns, so repeated calls walk the launch queue and
		// give null once it is empty.
		return shadowOf(ready).getNextStartedActivity();
	}

	@Test
	public void draggedTimeStartsInVertical() {
		WheelViewActivity wheel = start(null).get();
		// All wheels start at zero, so the button shows the disabled bitmap before any drag.
		assertSame(ready.getStateDisabledBitmap(), image(wheel));
		drag(wheel, R.id.hourWheel, 1);
		drag(wheel, R.id.minuteWheel, 2);
		drag(wheel, R.id.secondWheel, 3);
		assertSame(ready.getStartBitmap(), image(wheel));
		// Set beforehand so the check below proves that starting clears the cancelled flag.
		ready.setCancelled(true);
		wheel.findViewById(R.id.startButton).performClick();
		assertEquals(Vertical.class.getName(), next().getComponent().getClassName());
		// 1 h + 2 min + 3 s = 3,600,000 + 120,000 + 3,000 = 3,723,000 ms.
		assertEquals(3723000, service.getTotalTime());
		assertTrue(ready.isTimerRunning());
		assertFalse(ready.isCancelled());
		// The AnalyticsClient stub logs each report as its event name followed by its parameters,
		// so a line starting with sendStats shows that a stats report was made.
		assertTrue(ShadowLog.getLogsForTag("AnalyticsClient").stream().anyMatch(l -> l.msg.startsWith("sendStats")));
	}

	/** Both ways round the cyclic wheel back to 00: zero time, the start button starts nothing. */
	@Test
	public void zeroTimeStartsNothing() {
		WheelViewActivity wheel = start(null).get();
		// One item down from 00 wraps to 59 on the cyclic second wheel.
		assertEquals(59, drag(wheel, R.id.secondWheel, -1).getCurrentItem());
		assertSame(ready.getStartBitmap(), image(wheel));
		// One item up from 59 wraps back to 0, so the total time is zero again.
		assertEquals(0, drag(wheel, R.id.secondWheel, 1).getCurrentItem());
		assertSame(ready.getStateDisabledBitmap(), image(wheel));
		wheel.findViewById(R.id.startButton).performClick();
		assertNull(next());
		assertEquals(0, service.getTotalTime());
		assertFalse(ready.isTimerRunning());
	}

	@Test
	public void timeIsOverDialogShowsAndItsButtonDismissesIt() {
		// Set before start so the dialog comes up with the activity.
		ready.setShowTimeIsOver(true);
		start(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// instanceof is false for null, so a missing dialog fails this assert and does not throw a
		// NullPointerException.
		assertTrue(dialog instanceof WheelViewDialog && dialog.isShowing());
		dialog.findViewById(R.id.dialogButton).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(ready.isShowTimeIsOver());
	}

	@Test
	public void shortCountdownIsForwardedOnce() {
		// 90,000 ms, one and a half minutes, passed as an int extra.
		ActivityController<WheelViewActivity> wheel = start(new Intent(ready, WheelViewActivity.class)
				.putExtra("short_countdown_time", 90000));
		Intent forwarded = next();
		assertEquals(Vertical.class.getName(), forwarded.getComponent().getClassName());
		// A missing extra would read as the default 0, so 90000 shows that the value was forwarded
		// unchanged.
		assertEquals(90000, forwarded.getIntExtra("short_countdown_time", 0));
		// Another pause and resume, followed by idling, with no new launch shows that the forward
		// happens once and not on every resume.
		wheel.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(next());
	}

	@Test
	public void backThenOkStopsTheServiceAndCloses() {
		WheelViewActivity wheel = start(null).get();
		// A key-down alone is enough here to open the exit dialog; okButton is the stub's public
		// field, whose click dismisses the dialog and then calls the exit listener.
		wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((ExitConfirmDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		assertEquals(TimerService.class.getName(),
				shadowOf(ready).getNextStoppedService().getComponent().getClassName());
		assertTrue(wheel.isFinishing());
	}

	@Test
	public void topRightTapOpensSetting() {
		WheelViewActivity wheel = start(null).get();
		int width = wheel.getResources().getDisplayMetrics().widthPixels;
		// A down event 2 pixels in from the right and top edges; no up event follows, so the
		// launch comes from the down alone.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width - 2, 2, 0));
		assertEquals(Setting.class.getName(), next().getComponent().getClassName());
	}
}
