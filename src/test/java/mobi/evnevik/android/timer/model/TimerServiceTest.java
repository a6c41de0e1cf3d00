/*
 * Creates TimerService directly and drives it through start, pause, resume, reset, stop and the
 * background and foreground calls. Each test then checks remaining time and text, Ready's timer
 * state, the wake lock, the alarm sound, vibration and notification 1. Time moves only through
 * pass, which advances the paused main looper's clock and then joins the service's worker and
 * ticker threads, so their effects are complete before each assert. The state values seen are 0
 * after stop, 1 while running, 2 while paused and 3 once the time runs out.
 */
package mobi.evnevik.android.timer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import mobi.evnevik.android.timer.R;
import mobi.evnevik.android.timer.control.Horizontal;

/** The timer core: counting, pause, alarm, wake lock and the background notification. */
@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {
	/**
	 * The cast throws unless the test application is a Ready.
	 */
	private final Ready app = (Ready) RuntimeEnvironment.getApplication();
	private final AudioManager audio = app.getSystemService(AudioManager.class);
	/**
	 * A field initializer, so JUnit's per-test instance gives every test a freshly created
	 * service.
	 */
	private final TimerService service = Robolectric.buildService(TimerService.class).create().get();

	@After
	public void endCall() {
		// The tracker is a getInstance singleton that outlives a single test; resetting callState
		// to idle keeps one test's call from leaking into the next.
		CallStateTracker.getInstance().callState = TelephonyManager.CALL_STATE_IDLE;
	}

	/** Lets ms pass on the main looper, then waits for the threads the service started. */
	private static void pass(long ms) throws InterruptedException {
		// Advances the looper clock by ms and runs the tasks that fall due; with 0 it runs only
		// tasks that are already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// Only live threads are listed, and join blocks until each ends, so a worker or ticker
		// that never finished would hang the test here.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof TimerWorkerThread || t instanceof TickerThread) {
				t.join();
			}
		}
	}

	/** Starts a run of total ms with a playable default alarm sound and takes its first check. */
	private void run(long total) throws InterruptedException {
		// Registers a 1000 ms clip with no preparation delay for the default alarm URI, so
		// ShadowMediaPlayer can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Gives the alarm stream a non-zero volume before the run.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		service.setTotalTime(total);
		service.start();
		pass(0);
	}

	private boolean vibrating() {
		return shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
	}

	/** The notification's views as the status bar shows them. */
	private View shown() {
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		// Inflates the RemoteViews into real views with no parent, so tests can read text and
		// click buttons; every call builds views from the notification as it is now.
		return n.contentView.apply(app, null);
	}

	private String text() {
		return ((TextView) shown().findViewById(R.id.textView)).getText().toString();
	}

	@Test
	public void runCountsDownAndRings() throws Exception {
		run(3000);
		assertEquals(1, app.getTimerState());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		pass(1500);
		assertEquals(1500, service.getRemainingTime());
		// 1500 ms left shows as 2 seconds, so partial seconds round up and are not truncated.
		assertEquals("00:00:02", service.getRemainingText());
		// 1500 + 1600 = 3100 ms is 100 ms past the 3000 ms total, which ends the run.
		pass(1600);
		assertEquals(3, app.getTimerState());
		assertEquals(0, service.getRemainingTime());
		assertTrue(service.getStopTime() > 0);
		// The stop time is also saved in the default shared preferences under "stopTime".
		assertEquals(service.getStopTime(),
				PreferenceManager.getDefaultSharedPreferences(app).getLong("stopTime", 0));
		assertTrue(service.ringtone.isPlaying());
		assertTrue(vibrating());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		service.stop();
		assertFalse(service.ringtone.isPlaying());
		assertFalse(vibrating());
		assertEquals(0, app.getTimerState());
	}

	@Test
	public void pauseKeepsTheRemainingTime() throws Exception {
		run(10000);
		pass(2000);
		service.pauseTimer();
		pass(5000);
		// 10,000 - 2,000 = 8,000; the 5 s spent paused are not counted.
		assertEquals(8000, service.getRemainingTime());
		service.resumeTimer();
		pass(1000);
		assertEquals(7000, service.getRemainingTime());
		// 7,100 ms covers the 7,000 ms left plus a 100 ms margin, so the run ends.
		pass(7100);
		assertEquals(3, app.getTimerState());
		service.resetTime();
		pass(0);
		// Reset restores the full 10,000 ms total.
		assertEquals(10000, service.getRemainingTime());
	}

	@Test
	public void notificationButtonTogglesPause() throws Exception {
		run(60000);
		service.setDisplayMode(2);
		service.enterBackground();
		Intent open = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1)
				.contentIntent).getSavedIntent();
		assertEquals(Horizontal.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("mobi.evnevik.isnotification", false));
		shown().findViewById(R.id.imageButton2).performClick();
		pass(5000);
		assertEquals(2, app.getTimerState());
		// Still 60,000 after 5 s, so the pause took effect before any time was counted.
		assertEquals(60000, service.getRemainingTime());
		View views = shown();
		assertEquals(View.INVISIBLE, views.findViewById(R.id.imageButton2).getVisibility());
		// While paused, the notification text shows the call_status_on string and not a time.
		assertEquals(app.getString(R.string.call_status_on), text());
		views.findViewById(R.id.imageButton).performClick();
		pass(1000);
		assertEquals(1, app.getTimerState());
		// Resumed, one second counted: 60,000 - 1,000 = 59,000, shown as 00:00:59.
		assertEquals(59000, service.getRemainingTime());
		assertEquals("00:00:59", text());
		service.enterForeground();
		// Going to the foreground removes the notification.
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
		// Both the service and Ready are marked paused before going to the background, and the
		// rebuilt notification then shows imageButton.
		service.pauseTimer();
		app.markPaused();
		service.enterBackground();
		assertEquals(View.VISIBLE, shown().findViewById(R.id.imageButton).getVisibility());
	}

	@Test
	public void screenOffHoldsTheNotificationTime() throws Exception {
		run(60000);
		service.enterBackground();
		pass(1000);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		pass(2000);
		// Screen off at about 1 s in holds the text at 00:00:59, although 3 s have passed.
		assertEquals("00:00:59", text());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		pass(100);
		// 60,000 - 3,100 = 56,900 ms rounds up to 57 s, so counting went on while the screen was
		// off; only the text was held.
		assertEquals("00:00:57", text());
	}

	@Test
	public void callInProgressKeepsTheWakeLockOff() throws Exception {
		// Set on the shadow TelephonyManager before the run starts.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		run(60000);
		assertEquals(1, app.getTimerState());
		// Null means no wake lock was created at all during this run.
		assertNull(ShadowPowerManager.getLatestWakeLock());
	}

	@Test
	public void silentRingerShowsTheToastAndKeepsTheAlarmQuiet() throws Exception {
		run(2000);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// Changing the ringer mode does not send this broadcast by itself, so the test sends it
		// explicitly.
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		pass(2100);
		assertEquals(app.getString(R.string.TIMER_OFF_MSG), ShadowToast.getTextOfLatestToast());
		assertEquals(3, app.getTimerState());
		assertFalse(service.ringtone.isPlaying());
		// With the ringer silent, the run still ends with the toast and vibration, but the
		// ringtone stays quiet.
		assertTrue(vibrating());
	}
}
