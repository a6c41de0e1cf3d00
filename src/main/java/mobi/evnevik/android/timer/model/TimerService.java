/*
 * Runs the countdown as a bound service: screens reach it through TimerBinder, set a total, then
 * call start(), pauseTimer(), resumeTimer() or stop(). A main-looper Handler repeats message 1
 * every 100 ms, and each tick hands ServiceTickListener a check and the elapsed time. The time-up,
 * alarm and notification-view methods are package-visible and are not called from inside this
 * class. The total and the stop time go to the default SharedPreferences, so restoreState() can
 * read them back in a new instance. The timer state itself lives in the Ready application, which
 * this class reads and writes.
 */
package mobi.evnevik.android.timer.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Locale;

import mobi.evnevik.android.timer.R;
import mobi.evnevik.android.timer.TickListener;
import mobi.evnevik.android.timer.control.Horizontal;
import mobi.evnevik.android.timer.control.Vertical;

/**
 * Counts the timer down in the background. The run is kept on elapsedRealtime: startTime is set
 * at the first check and moved on by the length of every pause, so a pause keeps the remaining
 * time. When time is up the service rings and vibrates; while no screen shows, an ongoing
 * notification shows the time and a pause/resume button.
 */
public class TimerService extends Service {
	/**
	 * Explicit broadcast sent by both notification buttons; onCreate registers the receiver for
	 * it, unexported.
	 */
	static final String CLICK_ACTION = "mobi.evnevik.android.timer.click_button";
	static final String CHANNEL = "timer";
	Ready settings;
	private SharedPreferences prefs;
	/**
	 * Planned length of the run in ms. It is 0 until set, and restoreState() then fills it from
	 * prefs.
	 */
	private long totalTime = 0;
	/** Start of the run on elapsedRealtime; 0 until the first check */
	long startTime = 0;
	/** elapsedRealtime of the pause, 0 while not paused */
	private long pausedAt = 0;
	/** elapsedRealtime when time was up, 0 before */
	private long stopTime = 0;
	/** Delay of the first tick after start */
	private long holdMillis = 0;
	long overTime = 0;
	/** Remaining whole seconds shown by timeText */
	long timeMark = 0;
	int tickTimes = 0;
	long timeTick = 0;
	/**
	 * Reused and rewritten in place by updateTimeText().
	 */
	final StringBuilder timeText = new StringBuilder("00:00:00");
	/** True while the notification stands in for the screens */
	boolean displayEnabled = false;
	boolean screenOn = true;
	/**
	 * Read once in onCreate; startAlarm() plays no sound while it is true.
	 */
	boolean ringerSilent = false;
	/** The screen the notification reopens: 1 Vertical, 2 Horizontal */
	private int displayMode = 1;
	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;
	final String wakeLockTag = "timer:countdown";
	AudioManager audioManager;
	NotificationManager notificationManager;
	Notification notification;
	RemoteViews notificationViews;
	/** The broadcast of the notification's buttons */
	private PendingIntent click;
	private Vibrator vibrator;
	Ringtone ringtone;
	private TelephonyManager telephonyManager;
	private TimerReceiver receiver;
	private final TickListener tickListener = new ServiceTickListener(this);
	/**
	 * One binder per service, so every bind returns the same object and the same service.
	 */
	private final IBinder binder = new TimerBinder(this);

	/** Message 1 drives tick() every 100 ms while counting */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// A queued message means a chain is already running, and scheduling only when none
				// is queued merges two chains into one. Example: resumeTimer() sends 1 while a
				// delayed 1 waits. The first one handled sees the other still queued and schedules
				// nothing; the second schedules the next, leaving one message per 100 ms.
				if (!hasMessages(1)) {
					sendEmptyMessageDelayed(1, 100);
				}
				// The next message is scheduled before tick(), so a stopTicking() or start() made
				// during tick() removes it rather than being undone by it.
				tick();
			}
		}
	};

	/** HH:MM:SS of a time in ms, whole seconds rounded up */
	static String toText(long millis) {
		// Adding 999 before dividing rounds up: 1 ms gives 00:00:01, 60000 gives 00:01:00 and
		// 3723000 gives 01:02:03. Hours are not wrapped at 24.
		long seconds = (millis + 999) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before newViews(), which reads the paused state from it.
		settings = (Ready) getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		ringerSilent = audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL,
				getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
		// Made before newViews(), which attaches it to both buttons; setPackage keeps the
		// broadcast inside this app.
		click = PendingIntent.getBroadcast(this, 0,
				new Intent(CLICK_ACTION).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		newViews();
		receiver = new TimerReceiver(this);
		IntentFilter filter = new IntentFilter(CLICK_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		// RECEIVER_NOT_EXPORTED keeps broadcasts of CLICK_ACTION from other apps out.
		registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The tracker is a shared singleton; onDestroy removes it with LISTEN_NONE.
		telephonyManager.listen(CallStateTracker.getInstance(), PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		// Undoes the registrations of onCreate first, then stops ticks and alarm, removes the
		// notification and frees the wake lock.
		unregisterReceiver(receiver);
		telephonyManager.listen(CallStateTracker.getInstance(), PhoneStateListener.LISTEN_NONE);
		// Removes every message and callback, not only the tick chain.
		cancelMessages();
		cancelAlarm();
		cancelNotification();
		resetTimer();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public long getTotalTime() {
		return totalTime;
	}

	/** Sets the total of the run; while counting it lengthens or shortens the run */
	public void setTotalTime(long millis) {
		// Remaining is total minus elapsed, so raising a running 5000 ms run to 65000 adds a
		// minute.
		totalTime = millis;
	}

	private long elapsed() {
		// While paused the end point is frozen at pausedAt, so elapsed time stops growing.
		return (pausedAt != 0 ? pausedAt : SystemClock.elapsedRealtime()) - startTime;
	}

	/** Remaining time in ms: 0 only once the service has ended the run */
	public long getRemainingTime() {
		// Once stopTime is set the run reads 0, even if the total is raised afterward.
		if (stopTime != 0) {
			return 0;
		}
		if (startTime == 0) {
			return totalTime;
		}
		// Clamped to at least 1 ms, so past the end the text shows 00:00:01 until stopTime is set.
		// Example: total 2000 and elapsed 2050 give 1.
		return Math.max(1, totalTime - elapsed());
	}

	public String getRemainingText() {
		return toText(getRemainingTime());
	}

	public int getTimerState() {
		return settings.getTimerState();
	}

	public long getStopTime() {
		return stopTime;
	}

	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
	}

	public void setHoldMillis(long millis) {
		holdMillis = millis;
	}

	public void setDisplayMode(int mode) {
		displayMode = mode;
	}

	/** Starts a run of the total time; the first check takes its start time */
	public void start() {
		// Removes a pending tick first, so an earlier chain does not run beside the new one.
		stopTicking();
		startTime = 0;
		pausedAt = 0;
		stopTime = 0;
		overTime = 0;
		tickTimes = 0;
		// commit() writes synchronously; clearing the saved stop time keeps restoreState() from
		// reading the end of a finished run.
		prefs.edit().putLong("allTime", totalTime).putLong("stopTime", 0).commit();
		// With a holdMillis of 0 the first tick is the next message handled.
		handler.sendEmptyMessageDelayed(1, holdMillis);
	}

	/** Restarts the run from the full total */
	public void resetTime() {
		start();
	}

	/** Ends the run and silences its alarm */
	public void stop() {
		stopTicking();
		// Releases the wake lock and silences before the settings reset. With startTime 0 and no
		// stop time, getRemainingTime() reports the total again.
		resetTimer();
		cancelAlarm();
		startTime = 0;
		pausedAt = 0;
		settings.resetCountdown();
	}

	public void pauseTimer() {
		// Only the first call records the pause, so repeated pauses count from the first.
		if (pausedAt == 0) {
			pausedAt = SystemClock.elapsedRealtime();
		}
		stopTicking();
	}

	public void resumeTimer() {
		if (pausedAt != 0) {
			// Shifting the start by the pause length keeps elapsed where it stopped. Example:
			// start 1000, paused at 3000, resumed at 8000 gives start 6000, with elapsed 2000 both
			// before and after.
			startTime += SystemClock.elapsedRealtime() - pausedAt;
			pausedAt = 0;
		}
		tickTimes = 0;
		// Ticks resume at once even if no pause was recorded, and a TickerThread is started beside
		// the Handler.
		handler.sendEmptyMessage(1);
		new TickerThread(this).start();
	}

	/** One step of the count: the listener checks the run, then takes the elapsed time */
	void tick() {
		tickListener.onCheck();
		// Before the start time is set, the listener gets 0 elapsed.
		tickListener.onTick(startTime == 0 ? 0 : elapsed());
	}

	void stopTicking() {
		handler.removeMessages(1);
	}

	public void cancelMessages() {
		handler.removeCallbacksAndMessages(null);
	}

	/** Releases the wake lock and clears the tick count */
	public void resetTimer() {
		// The lock may never have been made; it is released only when held.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		overTime = 0;
		tickTimes = 0;
	}

	/** Copies the run into Ready: planned total and elapsed time */
	public void syncState() {
		// Elapsed is total minus remaining: a total of 60000 with 45000 left gives 15000. After
		// time is up remaining is 0, so elapsed equals total.
		settings.setRunStats(totalTime, totalTime - getRemainingTime());
	}

	/** Reads the run's total and stop time that start() and startAlarm() saved */
	public void restoreState() {
		// Only fields still 0 are filled, so a value already in memory wins over the saved one.
		if (totalTime == 0) {
			totalTime = prefs.getLong("allTime", 0);
		}
		if (stopTime == 0) {
			stopTime = prefs.getLong("stopTime", 0);
		}
	}

	void onFirstStart() {
		syncState();
	}

	/** The TickerThread's one-tick-a-second count starts here */
	void onTimerStarted() {
		timeTick = SystemClock.elapsedRealtime();
	}

	void prepareResources() {
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	/** The default alarm sound */
	void prepareAlarm() {
		// May be null when no default alarm sound resolves; startAlarm() and cancelAlarm() check
		// for that.
		ringtone = RingtoneManager.getRingtone(this,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		if (ringtone != null) {
			// Plays on the alarm stream, so the alarm volume applies.
			ringtone.setStreamType(AudioManager.STREAM_ALARM);
		}
	}

	/** Time is up: alarm state, stop time, sound and vibration as set */
	void startAlarm() {
		settings.setTimerState(3);
		// Setting stopTime makes getRemainingTime() return 0 from now on.
		stopTime = SystemClock.elapsedRealtime();
		prefs.edit().putLong("stopTime", stopTime).commit();
		if (settings.isSoundEnabled() && !ringerSilent && ringtone != null) {
			ringtone.play();
		}
		if (settings.isVibrateEnabled() && vibrator != null) {
			// Pattern: no delay, 800 ms on, 400 ms off, repeating from index 0 until
			// cancelAlarm().
			vibrator.vibrate(new long[] { 0, 800, 400 }, 0);
		}
		syncState();
	}

	public void cancelAlarm() {
		if (ringtone != null) {
			ringtone.stop();
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	void updateTimeText() {
		// Same rounding as toText: 1400 ms left gives a mark of 2 and the text 00:00:02.
		timeMark = (getRemainingTime() + 999) / 1000;
		timeText.setLength(0);
		timeText.append(toText(getRemainingTime()));
	}

	/**
	 * Fresh notification views, their buttons as the state (resume while paused, else pause):
	 * every edit of one RemoteViews is kept and sent again, so the edits of a long run pile up.
	 */
	private void newViews() {
		notificationViews = new RemoteViews(getPackageName(), R.layout.notification);
		notificationViews.setOnClickPendingIntent(R.id.imageButton, click);
		notificationViews.setOnClickPendingIntent(R.id.imageButton2, click);
		boolean paused = settings.isTimerPaused();
		notificationViews.setViewVisibility(R.id.imageButton, paused ? View.VISIBLE : View.INVISIBLE);
		notificationViews.setViewVisibility(R.id.imageButton2, paused ? View.INVISIBLE : View.VISIBLE);
	}

	/** Shows the time in the notification */
	void refreshTimeView() {
		// Rebuilt each time, so the buttons match the current paused state.
		newViews();
		notificationViews.setTextViewText(R.id.textView, timeText.toString());
		updateNotification();
	}

	/** Puts the notification back to the buttons of the state */
	void resetTimeView() {
		refreshTimeView();
	}

	void updateStartView() {
		refreshTimeView();
	}

	/** Posts the notification that reopens the screen of setDisplayMode */
	void updateNotification() {
		// While a screen shows, every view update stops here and nothing is posted.
		if (!displayEnabled) {
			return;
		}
		// The extra marks the screen as opened from the notification; NEW_TASK is needed to start
		// an activity from a service context.
		Intent intent = new Intent(this, displayMode == 2 ? Horizontal.class : Vertical.class)
				.putExtra("mobi.evnevik.isnotification", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notification = new Notification.Builder(this, CHANNEL).setSmallIcon(R.drawable.icon)
				.setCustomContentView(notificationViews).setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		// Id 1 replaces the earlier notification; cancelNotification() removes the same id.
		notificationManager.notify(1, notification);
	}

	/** No screen shows: the notification takes over while a run is set */
	public void enterBackground() {
		// State 0 posts nothing. The text is updated before the views, so they show the current
		// time.
		if (settings.getTimerState() != 0) {
			displayEnabled = true;
			updateTimeText();
			refreshTimeView();
		}
	}

	/** A screen shows again: the notification goes */
	public void enterForeground() {
		displayEnabled = false;
		cancelNotification();
	}

	public void cancelNotification() {
		notificationManager.cancel(1);
	}
}
