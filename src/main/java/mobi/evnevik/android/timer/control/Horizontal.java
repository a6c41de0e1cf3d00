/*
 * Shows the running timer in landscape and lets touches pause, resume or dismiss it. On resume the
 * activity binds to TimerService and overrides the system screen-off timeout; on pause it restores
 * the timeout, clears queued messages, puts the service into the background and unbinds. Touches
 * and refreshColors read the state from the shared Ready object: 1 is running and 2 is paused. A
 * touch when no time remains resets the service and closes the screen. The three schedule methods
 * each remove the other two message kinds before posting at the front of the handler queue, so
 * only one kind is ever pending.
 */
package mobi.evnevik.android.timer.control;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import mobi.evnevik.android.fw3.AnalyticsClient;
import mobi.evnevik.android.fw3.control.ExitConfirmDialog;
import mobi.evnevik.android.timer.R;
import mobi.evnevik.android.timer.AdFreeChecker;
import mobi.evnevik.android.timer.model.Ready;
import mobi.evnevik.android.timer.model.TimerService;

/**
 * This activity displays the timer using landscape display.
 * 
 *
 */
public class Horizontal extends Activity {
	/**
	 * Global application state object
	 */
	Ready app;

	Typeface timeTypeface;

	TextView timeText;

	TextView plusText;

	PaintView paintView;

	ImageView stopIcon;

	ImageView pauseIcon;

	ContentResolver resolver;

	Toast tipToast;

	/**
	 * Milliseconds taken from R.array.plus_values at the index stored under "time_plus_more", read
	 * once in onCreate.
	 */
	int plusMillis;

	/**
	 * Flag is true when the finished timer was dismissed and the activity is closing,
	 * so onPause leaves the service as it is.
	 */
	boolean stopping = false;

	TimerService timerService;

	/**
	 * Flag is true when the activity object is bound to the TimerService
	 */
	boolean bound = false;

	/**
	 * Message handler used to dispatch background events
	 */
	Handler handler = new HorizontalHandler(this);

	private ServiceConnection connection = new HorizontalServiceConnection(this);

	final int MSG_START = 1;

	final int MSG_PAUSE = 2;

	final int MSG_RESET = 3;

	/**
	 * Used only in double-tap mode: holds either the time of the last tap or, right after a
	 * toggle, the gap between the two taps.
	 */
	long lastTapTime = 0;

	/**
	 * Becomes true after the first ad refresh in onStart; later starts refresh again only when the
	 * current ad reports needsRefresh.
	 */
	private boolean wheelShown = false;

	/**
	 * Holds the system screen-off timeout captured in onResume, with -1 meaning nothing is
	 * captured and nothing is to be restored.
	 */
	int savedScreenTimeout = -1;

	/**
	 * Schedule a MSG_RESET message to the front.
	 */
	void scheduleReset() {
		// Pending start and pause messages are dropped so they cannot run after the reset, and
		// posting at the front lets the reset run before anything already queued.
		handler.removeMessages(MSG_START);
		handler.removeMessages(MSG_PAUSE);
		handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_RESET));
	}

	/**
	 * Update the progress drawing and the time text from the service.
	 */
	void refreshTime() {
		// Needs a bound service, because timerService is only usable while connected.
		paintView.setProgress(timerService.getTotalTime(), timerService.getRemainingTime());
		timeText.setText(timerService.getRemainingText());
	}

	/**
	 * Refresh the color theme for the current timer state.
	 * 
	 * State 2 uses the dimmed theme with the stop icon, any other state the normal theme.
	 */
	final void refreshColors() {
		// Called from onCreate before the service is bound, so it relies only on the state kept in
		// the Ready object.
		switch (app.getTimerState()) {
			case 2:
				stopIcon.setVisibility(View.VISIBLE);
				timeText.setTextColor(app.getPausedTextColor());
				paintView.setPaintColor(0x1900F0FF);
				break;
			default:
				timeText.setTextColor(app.getTextColor());
				paintView.setPaintColor(0xFF00F0FF);
				stopIcon.setVisibility(View.INVISIBLE);
				break;
		}
	}

	/**
	 * Send the timer statistics unless reporting is disabled.
	 */
	void sendStatistics() {
		// Statistics are sent only when AdFreeChecker.isAdFree returns false.
		if (!AdFreeChecker.isAdFree(getApplicationContext())) {
			Map<String, String> map = new HashMap<>();
			map.put("v1", app.getPlannedTime());
			map.put("v2", app.getActualTime());
			// Elapsed milliseconds are cut down to whole seconds by integer division, for example
			// 90500 becomes "90".
			map.put("v4", String.valueOf(app.getElapsedMillis() / 1000L));
			map.put("v6", "2");
			map.put("v19", "4");
			map.put("v20", Ready.getClientInfo());
			AnalyticsClient.getInstance().sendStats(map);
		}
	}

	private void toggleState() {
		// state 1 pauses the timer, state 2 resumes it
		switch (app.getTimerState()) {
			case 1:
				timerService.pauseTimer();
				timeText.setTextColor(app.getPausedTextColor());
				paintView.setPaintColor(0x1900F0FF);
				schedulePause();
				stopIcon.setVisibility(View.VISIBLE);
				app.markPaused();
				break;
			case 2:
				app.markStarted();
				timeText.setTextColor(app.getTextColor());
				paintView.setPaintColor(0xFF00F0FF);
				timerService.resumeTimer();
				scheduleStart();
				stopIcon.setVisibility(View.INVISIBLE);
				break;
		}
	}

	/**
	 * Clean up all messages in the message queue
	 */
	public final void clearMessages() {
		handler.removeMessages(MSG_START);
		handler.removeMessages(MSG_PAUSE);
		handler.removeMessages(MSG_RESET);
	}

	/**
	 * Schedule a MSG_START message to the front.
	 */
	public final void scheduleStart() {
		handler.removeMessages(MSG_PAUSE);
		handler.removeMessages(MSG_RESET);
		handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_START));
	}

	/**
	 * Schedule a MSG_PAUSE message to the front.
	 */
	public final void schedulePause() {
		handler.removeMessages(MSG_START);
		handler.removeMessages(MSG_RESET);
		handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_PAUSE));
	}

	/**
	 * Reads the timer state from the shared Ready object on each call, so it always matches what
	 * refreshColors and toggleState use.
	 */
	final int getState() {
		return app.getTimerState();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (Ready) getApplication();
		resolver = this.getContentResolver();

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Shared setup runs only once per process. The shorter display side is always passed
		// first, so the stored size is the same whichever way the device is held.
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

		setContentView(R.layout.horizontal);

		timeTypeface = Typeface.createFromAsset(getAssets(),
				Ready.getFontAssetName());

		stopIcon = (ImageView) findViewById(R.id.stopIcon);
		
		// Scales 100 pixels against a reference height of 1280, for example a height of 1920 gives
		// 150.
		findViewById(R.id.leftPanel).getLayoutParams().height=100 *app.getScreenHeight()/1280;
		timeText = (TextView) findViewById(R.id.timeText);
		timeText.setTypeface(timeTypeface);
		timeText.setTextColor(app.getTextColor());

		paintView = (PaintView) findViewById(R.id.paintView);

		paintView.setup(app.getScreenWidth(), app.getScreenHeight(), timeText);

		pauseIcon = (ImageView) findViewById(R.id.pauseIcon);

		plusText = (TextView) findViewById(R.id.plusText);
		plusText.setTextColor(app.getTextColor());

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		if (sp.getBoolean("time_plus", false)) {
			plusText.setVisibility(View.VISIBLE);
		} else {
			plusText.setVisibility(View.INVISIBLE);
		}

		// The same index picks both the millisecond value and the "+" label, so the two arrays
		// must line up and the stored string must be a number inside both of them.
		int index = Integer.parseInt(sp.getString("time_plus_more", "0"));
		plusMillis = getResources().getIntArray(R.array.plus_values)[index];
		plusText.setText("+" + getResources().getStringArray(R.array.time_plus_entries)[index]);

		

		// Heights scale against a 720-wide reference, for example a width of 1080 gives a top area
		// of 60*1080/720 = 90.
		findViewById(R.id.topArea).getLayoutParams().height = 60 * app
			.getScreenWidth() / 720;
		findViewById(R.id.bottomArea).getLayoutParams().height = 53 * app
			.getScreenWidth() / 720;
		findViewById(R.id.plusIcon).getLayoutParams().height = 53 * app
			.getScreenHeight() / 1280;
		findViewById(R.id.plusIcon).getLayoutParams().width = 53 * app
			.getScreenHeight() / 1280;

		// Measuring with UNSPECIFIED gives the icon its natural size before the first layout pass.
		stopIcon.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
			.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		stopIcon.layout(0, 0, stopIcon.getMeasuredWidth(), stopIcon.getMeasuredHeight());

		{
			// Recolours the stop icon: extractAlpha keeps only its shape, and drawing that mask
			// with the paint fills it in the current text colour.
			Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stop_icon);
			int destColor = app.getTextColor();

			Bitmap destBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(destBitmap);
			Paint paint = new Paint();
			paint.setColor(destColor);
			canvas.drawBitmap(srcBitmap.extractAlpha(), 0, 0, paint);
			stopIcon.setImageBitmap(destBitmap);
		}

		plusText.setOnClickListener(new PlusClickListener(this));

		pauseIcon.setOnClickListener(new HorizontalClickListener(this));

		refreshColors();
		lastTapTime = 0;
		{
			tipToast = new Toast(this);
			TextView tipText = new TextView(this);
			// The tip text differs between single-tap mode and double-tap mode.
			if (app.isSingleTap()) {
				tipText.setText(getResources().getString(R.string.tips2_horizontalLock_Text));
			} else {
				tipText.setText(getResources().getString(R.string.tips2_horizontal_Text));
			}

			tipText.setTextColor(0xFF0EF2F1);
			// Picks the tip size from the screen: a height of at least 1280 gives 22, or 25 when
			// the width is exactly 800; smaller screens get 20.
			if (app.getScreenHeight() >= 1280) {
				tipText.setTextSize(22);
				if (app.getScreenWidth() == 800) {
					tipText.setTextSize(25);
				}
			} else {
				tipText.setTextSize(20);
			}

			tipToast.setGravity(Gravity.TOP, 0, 65 * app.getScreenWidth() / 720);

			tipToast.setView(tipText);
			tipToast.setDuration(Toast.LENGTH_LONG);
			tipToast.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearMessages();
		handler = null;
		if (bound) {
			unbindService(connection);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back never closes the screen directly. It opens the exit dialog, passing the exit
			// banner and source of WheelViewActivity.currentAd, or nulls when no ad is held, and
			// consumes the key.
			ExitConfirmDialog dialog = new ExitConfirmDialog(this, true,WheelViewActivity.currentAd!=null?WheelViewActivity.currentAd.getExitBanner():null,WheelViewActivity.currentAd!=null?WheelViewActivity.currentAd.getSource():null);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setExitListener(new WheelDismissListener(this));
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("--horizontal----", "onNewIntent");
		intent.getBooleanExtra("mobi.evnevik.isnotification",
			false);
	}

	@Override
	protected void onPause() {
		// Puts back the timeout saved in onResume and resets the marker so the next resume saves
		// again.
		if (savedScreenTimeout != -1) {
			Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT,
				savedScreenTimeout);
			savedScreenTimeout = -1;
		}
		clearMessages();
		super.onPause();
		if (bound) {
			Log.e("----horizontal", "onPause:" + bound);
			// When stopping is set, the finished timer has already been reset, so the screen is
			// neither marked hidden nor is the service sent to the background.
			timerService.setDisplayMode(2);
			if (!stopping) {
				app.setHorizontalShown(false);
				timerService.enterBackground();
			}
			unbindService(connection);
			bound = false;
		}
		if (tipToast != null) {
			tipToast.cancel();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Saves the system value only when nothing is saved yet, so a repeated resume cannot store
		// the app's own timeout as the original. An app timeout of 0 leaves the system setting as
		// it is.
		if(savedScreenTimeout==-1){
			savedScreenTimeout = Settings.System.getInt(resolver,
				Settings.System.SCREEN_OFF_TIMEOUT, 0);
			if (app.getScreenTimeout() != 0)
				Settings.System.putInt(resolver,
					Settings.System.SCREEN_OFF_TIMEOUT, app.getScreenTimeout());
		}
		// When the timer has stopped or an exit was requested, the activity closes instead of
		// binding.
		if (app.isTimerStopped() || app.isExitRequested()) {
			finish();
		} else {
			stopping = false;
			app.setHorizontalShown(true);
			if (bound) {
				if (timerService != null) {
					scheduleStart();
					timerService.enterForeground();
				}
			}
			bindService(new Intent(this, TimerService.class), connection, BIND_AUTO_CREATE);
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the ad on the first start that has a current ad, and on later starts only when
		// that ad asks for a refresh.
		if (!isFinishing() && WheelViewActivity.currentAd != null && (!wheelShown || WheelViewActivity.currentAd != null&& WheelViewActivity.currentAd.needsRefresh())) {
			AnalyticsClient.getInstance().refreshAd();
			wheelShown = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		app.setHorizontalShown(false);
		if (bound) {
			bound = false;
			unbindService(connection);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (bound) {
				// stopping is set before finish, so the onPause that follows skips enterBackground
				// for the timer that was just reset.
				if (timerService.getRemainingTime() == 0) {
					stopping = true;
					timerService.cancelAlarm();
					timerService.cancelNotification();
					timerService.resetTimer();
					app.setTimerDismissed(true);
					app.setReturnHome(true);
					finish();
				} else {
					if (app.isSingleTap()) {
						toggleState();
					} else {
						// Example trace: the first tap at 100000 ms gives a gap far above 2 s and
						// stores 100000. A second tap at 101500 gives 1500, and 1500/1000 = 1 is
						// below 2, so it toggles. Any gap up to 1999 ms counts as a double tap.
						lastTapTime = SystemClock.elapsedRealtime() - lastTapTime;
						if ((lastTapTime / 1000) < 2) {
							toggleState();
						} else {
							lastTapTime = SystemClock.elapsedRealtime();
						}
					}
				}
			}
		}
		return true;
	}

}
