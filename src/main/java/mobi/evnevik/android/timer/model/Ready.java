/*
 * Application subclass that all screens share. It holds the timer state as an int from 0 to 3,
 * plus one-shot flags that screens raise and clear as they hand a run between them. It also keeps
 * the last run's timing, the decoded icons and the screen size. Index-style settings are stored as
 * numeric strings and looked up in resource arrays. initialize clears the state and flags.
 * initResources must run before the bitmap getters return anything but null.
 */
package mobi.evnevik.android.timer.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import mobi.evnevik.android.timer.R;

/**
 * Global application state: the timer state shared by every screen, its flags, and the settings
 * and icons the screens read. Settings are read from the default SharedPreferences, so a change
 * made in Setting takes effect at the next read.
 */
public class Ready extends Application {
	/** Timer state: 0 idle, 1 counting, 2 paused, 3 alarm */
	private int state = 0;
	/**
	 * Set only by initialize; nothing here clears it.
	 */
	private boolean initialized = false;
	/**
	 * The exit listeners raise this on a confirmed exit; it stays set until
	 * setExitRequested(false) is called.
	 */
	private boolean exitRequested = false;
	/** Time is up and the countdown screens close, back to the wheel */
	private boolean timerStopped = false;
	/**
	 * Set when the alarm times out; clearFinished and resetFlags clear it.
	 */
	private boolean showTimeIsOver = false;
	private boolean cancelled = false;
	/**
	 * Both setNeedsRefresh and setReturnHome write this field, and isTimerReset reads it.
	 */
	private boolean timerReset = false;
	private boolean skipLaunchReport = false;
	/**
	 * Package-private flags, one per screen, written through their setters.
	 */
	boolean horizontalShown;
	boolean verticalActive;
	boolean wheelActive;
	boolean settingShown;
	public boolean skipLaunch = false;
	public boolean wheelStarted = false;
	/** Planned total and actual elapsed time of the last run, copied from TimerService */
	private long plannedMillis;
	private long elapsedMillis;
	private int screenWidth;
	private int screenHeight;
	private int timeOverColor;
	/**
	 * Filled once in onCreate; keeps its starting value if the package lookup fails.
	 */
	private static String clientInfo = "";
	/**
	 * Static, so the typeface chosen by setTypefaceIndex applies to the whole process.
	 */
	private static String fontAssetName = "HelvLight-Regular.ttf";
	private Bitmap runningBitmap;
	private Bitmap startBitmap;
	private Bitmap stateDisabledBitmap;
	private Bitmap soundOnBitmap;
	private Bitmap soundOffBitmap;
	private Bitmap vibrateOnBitmap;
	private Bitmap vibrateOffBitmap;
	private SharedPreferences prefs;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			// If the lookup throws, the stack trace is printed and clientInfo is left as it was.
			clientInfo = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Index preferences are stored as numeric strings */
	private int index(String key) {
		// A missing key reads as "0". A stored value that is not an integer throws
		// NumberFormatException, and a non-string value under the key throws ClassCastException.
		return Integer.parseInt(prefs.getString(key, "0"));
	}

	/** Clears the timer state and flags; run once at start-up */
	public void initialize() {
		state = 0;
		resetFlags();
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** Decodes the icon bitmaps once and reads the typeface and time-over colour settings */
	public void initResources(Context context) {
		// Only runningBitmap is checked, because all seven bitmaps are decoded together.
		if (runningBitmap == null) {
			runningBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.state_pause);
			startBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.state_start);
			stateDisabledBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.state_disabled);
			soundOnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sound_on);
			soundOffBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sound_off);
			vibrateOnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vibrate_on);
			vibrateOffBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vibrate_off);
		}
		// These two settings are re-read on every call, even when the bitmaps are cached, so
		// calling initResources again picks up changes made in Setting.
		setTypefaceIndex(index("typeface"));
		setTimeOverColor(index("time_over_color"));
	}

	public int getTimerState() {
		return state;
	}

	/**
	 * Accepts any int, but the state queries below recognise only 1, 2 and 3.
	 */
	public void setTimerState(int state) {
		this.state = state;
	}

	public boolean isTimerRunning() {
		return state == 1;
	}

	public boolean isTimerPaused() {
		return state == 2;
	}

	public boolean isAlerting() {
		return state == 3;
	}

	public void markStarted() {
		state = 1;
	}

	public void markPaused() {
		state = 2;
	}

	/**
	 * Unpausing only moves state 2 to 0; a running or alerting timer keeps its state.
	 */
	public void setPaused(boolean paused) {
		if (paused) {
			markPaused();
		} else {
			clearPaused();
		}
	}

	public void clearPaused() {
		if (state == 2) {
			state = 0;
		}
	}

	/**
	 * The state changes only when it is 3, but the time-up and time-over flags are always cleared.
	 */
	public void clearFinished() {
		if (state == 3) {
			state = 0;
		}
		timerStopped = false;
		showTimeIsOver = false;
	}

	/**
	 * Sets idle unconditionally, unlike clearPaused and clearFinished.
	 */
	public void resetCountdown() {
		state = 0;
	}

	/** Clears the flags left by the last run */
	public void resetFlags() {
		// exitRequested and skipLaunchReport are not touched here.
		timerStopped = false;
		showTimeIsOver = false;
		cancelled = false;
		timerReset = false;
	}

	public boolean isExitRequested() {
		return exitRequested;
	}

	public void setExitRequested(boolean exitRequested) {
		this.exitRequested = exitRequested;
	}

	public boolean isTimerStopped() {
		return timerStopped;
	}

	/**
	 * setTimeUp and setTimerDismissed write the same field, so isTimerStopped cannot tell the two
	 * apart.
	 */
	public void setTimeUp(boolean timeUp) {
		timerStopped = timeUp;
	}

	public void setTimerDismissed(boolean dismissed) {
		timerStopped = dismissed;
	}

	public boolean isShowTimeIsOver() {
		return showTimeIsOver;
	}

	public void setShowTimeIsOver(boolean showTimeIsOver) {
		this.showTimeIsOver = showTimeIsOver;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isTimerReset() {
		return timerReset;
	}

	public void setNeedsRefresh(boolean needsRefresh) {
		timerReset = needsRefresh;
	}

	public void setReturnHome(boolean returnHome) {
		timerReset = returnHome;
	}

	public boolean isSkipLaunchReport() {
		return skipLaunchReport;
	}

	public void setSkipLaunchReport(boolean skip) {
		skipLaunchReport = skip;
	}

	public void setHorizontalShown(boolean shown) {
		horizontalShown = shown;
	}

	public void setVerticalActive(boolean active) {
		verticalActive = active;
	}

	public void setWheelActive(boolean active) {
		wheelActive = active;
	}

	public void setSettingShown(boolean shown) {
		settingShown = shown;
	}

	/** Copies the run of the service: planned total and elapsed time */
	void setRunStats(long planned, long elapsed) {
		plannedMillis = planned;
		elapsedMillis = elapsed;
	}

	/**
	 * Both times read 0 until setRunStats has run.
	 */
	public String getPlannedTime() {
		return TimerService.toText(plannedMillis);
	}

	public String getActualTime() {
		return TimerService.toText(elapsedMillis);
	}

	public long getElapsedMillis() {
		return elapsedMillis;
	}

	/** The app's version name */
	public static String getClientInfo() {
		return clientInfo;
	}

	public static String getFontAssetName() {
		return fontAssetName;
	}

	public void setTypefaceIndex(int index) {
		// index is a position in typeface_assets; an index past its end throws
		// ArrayIndexOutOfBoundsException.
		fontAssetName = getResources().getStringArray(R.array.typeface_assets)[index];
	}

	public int getTextColor() {
		// The stored textColor value is a position in the text_colors array.
		return getResources().getIntArray(R.array.text_colors)[index("textColor")];
	}

	/** The text colour at alpha 0x19 */
	public int getPausedTextColor() {
		// Example: 0xFF00F0FF becomes 0x1900F0FF; only the alpha byte changes.
		return (getTextColor() & 0x00FFFFFF) | 0x19000000;
	}

	/** The time text's colour once time is up */
	public int getTimeOverColor() {
		return timeOverColor;
	}

	public void setTimeOverColor(int index) {
		// Stores the colour itself rather than the index, so a later change of the preference
		// needs initResources or this setter to run again.
		timeOverColor = getResources().getIntArray(R.array.time_over_colors)[index];
	}

	/** Screen time-out while a timer screen shows, in ms; 0 keeps the system's */
	public int getScreenTimeout() {
		// The index is read from the screenbrightness key and looked up in screen_timeout_values.
		return getResources().getIntArray(R.array.screen_timeout_values)[index("screenbrightness")];
	}

	/** How long the alarm rings before the screens give up, in ms */
	public long getTimeout() {
		// MessageHandler compares the time since the service's stop time against this value.
		return 60000L;
	}

	/** Lock mode: one tap pauses and resumes the landscape screen */
	public boolean isLocked() {
		return prefs.getBoolean("horizontal_lock", false);
	}

	public boolean isSingleTap() {
		// Reads the same preference as isLocked under another name.
		return isLocked();
	}

	/** timeRing_Vibrator: bit 1 set turns the sound off, bit 2 the vibration */
	public boolean isSoundEnabled() {
		// Example: a stored "3" has bits 1 and 2 set, so sound and vibration are both off; "0"
		// leaves both on.
		return (index("timeRing_Vibrator") & 1) == 0;
	}

	public boolean isVibrateEnabled() {
		return (index("timeRing_Vibrator") & 2) == 0;
	}

	public void setSoundEnabled(boolean enabled) {
		setRingVibrateBit(1, enabled);
	}

	public void setVibrateEnabled(boolean enabled) {
		setRingVibrateBit(2, enabled);
	}

	private void setRingVibrateBit(int bit, boolean enabled) {
		// Clearing a bit enables the feature and setting it disables it; e.g. disabling vibration
		// on "1" stores 1 | 2 = "3", and enabling sound on "3" stores 3 & ~1 = "2".
		int mode = enabled ? index("timeRing_Vibrator") & ~bit : index("timeRing_Vibrator") | bit;
		// commit writes synchronously, so the next isSoundEnabled or isVibrateEnabled call sees
		// the new bits.
		prefs.edit().putString("timeRing_Vibrator", String.valueOf(mode)).commit();
	}

	/**
	 * Each bitmap getter returns null until initResources has run.
	 */
	public Bitmap getRunningBitmap() {
		return runningBitmap;
	}

	public Bitmap getStartBitmap() {
		return startBitmap;
	}

	public Bitmap getStateDisabledBitmap() {
		return stateDisabledBitmap;
	}

	public Bitmap getSoundOnBitmap() {
		return soundOnBitmap;
	}

	public Bitmap getSoundOffBitmap() {
		return soundOffBitmap;
	}

	public Bitmap getVibrateOnBitmap() {
		return vibrateOnBitmap;
	}

	public Bitmap getVibrateOffBitmap() {
		return vibrateOffBitmap;
	}

	/**
	 * Both values stay 0 until this is called; the getters return whatever was stored last.
	 */
	public void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}
}
