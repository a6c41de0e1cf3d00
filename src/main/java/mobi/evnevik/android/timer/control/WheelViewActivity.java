/*
 * Time-picking page: three cyclic wheels set hours, minutes and seconds, and their total becomes
 * countdownMillis, which enables or disables the start button. It starts TimerService and binds to
 * it on each resume; if the service is still bound at resume, its total is zeroed and it returns
 * to the foreground. As the ad listener, it stores the accepted ad in the static currentAd, which
 * Vertical reads for its banners and exit dialog. savedScreenTimeout holds the system screen-off
 * timeout between overrideScreenTimeout and onPause.
 */
package mobi.evnevik.android.timer.control;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import mobi.evnevik.android.fw3.AdInfo;
import mobi.evnevik.android.fw3.AdShowListener;
import mobi.evnevik.android.fw3.AnalyticsClient;
import mobi.evnevik.android.fw3.control.ExitConfirmDialog;
import mobi.evnevik.android.timer.AdFreeChecker;
import mobi.evnevik.android.timer.R;
import mobi.evnevik.android.timer.WheelAdapter;
import mobi.evnevik.android.timer.WheelChangeListener;
import mobi.evnevik.android.timer.WheelState;
import mobi.evnevik.android.timer.WheelView;
import mobi.evnevik.android.timer.model.Ready;
import mobi.evnevik.android.timer.model.TimerService;

/**
 * 时间滚轮页面
 *
 */
public class WheelViewActivity extends Activity implements AdShowListener {
	/**
	 * Shared with Vertical; set in onAdShow and cleared before a launch report.
	 */
	public static AdInfo currentAd;
	SharedPreferences preferences;
	Ready readyModel;
	TimerService timerService;
	WheelViewDialog exitDialog;
	/**
	 * Wheel total in milliseconds; zero means the start button is disabled.
	 */
	long countdownMillis;
	int hours;
	int minutes;
	int seconds;
	int screenWidth;
	int screenHeight;
	RectF touchBounds;
	ContentResolver contentResolver;
	/**
	 * False until the first ad is accepted; after that a new ad replaces the current one only once
	 * it has been shown.
	 */
	private boolean adLoaded = false;
	/**时、分、秒滚轮*/
	private WheelView hourWheel = null;
	private WheelView minuteWheel = null;
	private WheelView secondWheel = null;
	/**字符串构建器*/
	StringBuilder textBuilder = new StringBuilder();
	ServiceConnection serviceConnection = new WheelViewServiceConnection(this);
	/**
	 * Holds the elapsedRealtime at resume; reportWheelStats turns it into a duration.
	 */
	long startTimeElapsed = 0;
	WheelState hourState = new WheelState();
	WheelState minuteState = new WheelState();
	WheelState secondState = new WheelState();
	private WheelChangeListener wheelListener = new WheelScrollListener(this);
	boolean serviceBound = false;

	/**
	 * 将服务与模型中的倒计时清零
	 */
	final void resetTimer() {
		// The service, the model and the local total are all zeroed together.
		timerService.setTotalTime(0);
		readyModel.resetCountdown();
		countdownMillis = 0;
	}

	/**
	 * 保存系统熄屏时间，并临时改为 15 秒
	 */
	final void overrideScreenTimeout() {
		// The check stops a second call from overwriting the saved original with 15000.
		if (savedScreenTimeout == -1) {
			savedScreenTimeout = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_OFF_TIMEOUT, 0);
			Settings.System.putInt(contentResolver,
					Settings.System.SCREEN_OFF_TIMEOUT, 15000);
		}
	}

	/** 将滚轮恢复到00:00:00的位置*/
	private void resetWheels() {
		secondWheel.scrollToStart();
		minuteWheel.scrollToStart();
		hourWheel.scrollToStart();
	}

	/**
	 * 从滚轮更新剩余时间
	 */
	final void updateCountdownFromWheels() {
		hours = hourWheel.getCurrentItem();
		minutes = minuteWheel.getCurrentItem();
		seconds = secondWheel.getCurrentItem();
		// For 1 h 2 m 3 s, time is 3723 and countdownMillis 3723000.
		final int time = hours * 3600 + minutes * 60 + seconds;
		countdownMillis = time * 1000;
		if (countdownMillis != 0) {
			startButton.setImageBitmap(readyModel
					.getStartBitmap());
		} else {
			startButton.setImageBitmap(readyModel
					.getStateDisabledBitmap());
		}
	}

	ImageView startButton;

	protected final void reportWheelStats() {
		if (!AdFreeChecker.isAdFree(getApplicationContext())) {
			// Becomes the time since resume; resumed at 50000 and reported at 58000 sends "8000"
			// as v3.
			startTimeElapsed = SystemClock.elapsedRealtime() - startTimeElapsed;
			Log.e("----sendParams", "22222");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("v1", readyModel.getPlannedTime());
			params.put("v2", readyModel.getActualTime());
			params.put("v3", String.valueOf(startTimeElapsed));
			params.put("v4", String.valueOf(readyModel.getElapsedMillis() / 1000));
			params.put("v19", "2");
			params.put("v20", Ready.getClientInfo());
			AnalyticsClient.getInstance().sendStats(params);
		}
	}


	/**
	 * 记录要显示的广告
	 */
	@Override
	public final void onAdShow(AdInfo ad) {
		Log.e("----LocalADShowControls", "LocalADShowControls");

		// An ad is taken when none is loaded yet or the current one has been shown; otherwise it
		// is ignored.
		if (!isFinishing() && ad != null) {
			// 尚未加载广告，或当前广告可被替换时才更新
			if (!adLoaded
					|| (WheelViewActivity.currentAd != null && WheelViewActivity.currentAd
							.isShown())) {
				AnalyticsClient.getInstance().sendAdShow();

				WheelViewActivity.currentAd = ad;
				adLoaded = true;
				Log.e("----LocalADShowControls", "LocalADShowControls");
			}
		}
	}
	/** 创建时间滚轮页，包括：
	 * 1.设置文字、滚轮等的样式
	 * 2.设置各个事件的内容
	 *  */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("---wheel", "onCreate");
		super.onCreate(savedInstanceState);
		// Registered here and again in onRestart, because onStop unregisters.
		AnalyticsClient.register(this);
		AnalyticsClient.getInstance().attach(this);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		contentResolver = getContentResolver();
		
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		
		startService(new Intent(this, TimerService.class));

		setContentView(R.layout.main_activity);
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Same region as Vertical's settings area, but built from the raw metrics.
		touchBounds = new RectF(screenHeight * 560 / 1280,
				0, screenWidth, (screenHeight * 110) / 1280);

		readyModel = (Ready) getApplication();
		
		// Stores the raw metrics without reordering; with portrait forced, width is normally the
		// shorter side.
		readyModel.setScreenSize(screenWidth, screenHeight);
		readyModel.wheelStarted = true;
		startButton = (ImageView) findViewById(R.id.startButton);
		//开始计时
		startButton.setOnClickListener(new StartClickListener(this));
		
		// 字体和滚轮文字大小
		Typeface theFont = Typeface.createFromAsset(getAssets(),"HelvLight-Regular.ttf");
		// At width 720 the wheel text is 116 px.
		final int wheelTextSize = (int) (screenWidth / 6.2);
		// 设置滚轮字体和字号
		secondWheel = (WheelView) findViewById(R.id.secondWheel);
		hourWheel = (WheelView) findViewById(R.id.hourWheel);
		minuteWheel = (WheelView) findViewById(R.id.minuteWheel);
		secondWheel.setTextTypeface(theFont);
		hourWheel.setTextTypeface(theFont);
		minuteWheel.setTextTypeface(theFont);
		secondWheel.setItemTextSize(wheelTextSize);
		hourWheel.setItemTextSize(wheelTextSize);
		minuteWheel.setItemTextSize(wheelTextSize);
		// 滚轮标签
		final String minuteLabels[] = getResources().getStringArray(
				R.array.minute_label);
		final String secondLabels[] = getResources().getStringArray(
				R.array.minute_label);
		final String hourLabels[] = getResources().getStringArray(
				R.array.hour_label);
		// 设置滚轮数据与监听
		hourWheel.setAdapter(new WheelAdapter(hourLabels, (byte) 0));
		hourWheel.enableCyclic();
		hourWheel.prepareLayout();
		hourWheel.setState(hourState);
		hourWheel.addChangeListener(wheelListener);
		minuteWheel.setAdapter(new WheelAdapter(minuteLabels, (byte) 0));
		minuteWheel.enableCyclic();
		minuteWheel.prepareLayout();
		minuteWheel.setState(minuteState);
		minuteWheel.addChangeListener(wheelListener);
		secondWheel.setAdapter(new WheelAdapter(secondLabels, (byte) 0));
		secondWheel.enableCyclic();
		secondWheel.prepareLayout();
		secondWheel.setState(secondState);
		secondWheel.addChangeListener(wheelListener);
		// The total is read before the wheels are scrolled back to their start.
		updateCountdownFromWheels();
		resetWheels();
		// //////////////// 设置顶部height
		final RelativeLayout statusBar = (RelativeLayout) findViewById(R.id.statusBar);
		statusBar.getLayoutParams().height = readyModel.getScreenHeight() * 56 / 800;
		final LinearLayout countDownPut = (LinearLayout) findViewById(R.id.countDownPut);
		countDownPut.getLayoutParams().height = readyModel.getScreenHeight() * 632 / 800;
		final RelativeLayout countPut = (RelativeLayout) findViewById(R.id.countPut);
		countPut.getLayoutParams().height = readyModel.getScreenHeight() * 112 / 800;
		
		// 未指定短倒计时时间时统计启动
		if (getIntent().getIntExtra("short_countdown_time", 0) == 0) {
			if (readyModel.isSkipLaunchReport()) {
				readyModel.setSkipLaunchReport(false);
			} else {
				currentAd = null;
				String from = getIntent().getStringExtra("from");
				Map<String, String> params = new HashMap<String, String>();
				// The "from" extra adds isnotifycku 1 or 2 for the two notification sources; any
				// other value sends no extra field.
				if ("tcu3.notifycku".equals(from)) {
					params.put("isnotifycku", "1");
				} else if ("tcu3.notifyopen".equals(from)) {
					params.put("isnotifycku", "2");
				}
				
				// 统计启动方式
				AnalyticsClient.getInstance().attach(getApplicationContext());
				AnalyticsClient.getInstance().sendLaunch(this, params);
			}
		}
		
		ImageView settingImage = (ImageView) findViewById(R.id.settings);
		settingImage.setImageResource(R.drawable.settings);
		settingImage.getLayoutParams().height = readyModel
				.getScreenHeight() * 53 / 1280;
		settingImage.getLayoutParams().width = readyModel
				.getScreenHeight() * 53 / 1280;
		// Dismissed in onDestroy if still showing; the back key uses a separate ExitConfirmDialog.
		exitDialog = new WheelViewDialog(this, this);
		exitDialog.setCanceledOnTouchOutside(false);
		Log.e("---", "onCreate" + startClicked);
	}
	/** 摧毁 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The alarm is cancelled only while bound, since timerService is used only then.
		if (serviceBound) {
			timerService.cancelAlarm();
			unbindService(serviceConnection);
		}
		if (exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
		Log.e("---wheel", "onDestroy");
	}
	
	
	/**
	 * 按键监听器
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean processed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back builds a fresh confirmation each time, with null banner and source when no ad
			// is loaded, and returns true.
			ExitConfirmDialog exitDialog = new ExitConfirmDialog(this,
					false, (currentAd != null) ? currentAd
							.getExitBanner() : null, (currentAd != null) ? currentAd
							.getSource() : null);
			exitDialog.setCanceledOnTouchOutside(false);
			exitDialog.setExitListener(new WheelExitListener(this));
			
			exitDialog.show();
		} else {
			processed = super.onKeyDown(keyCode, msg);
		}
		return processed;

	}

	/**
	 * @param intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("--wheel----", "onNewIntent");
		// The flag is read and only logged.
		final boolean isnotification = intent.getBooleanExtra(
				"mobi.evnevik.isnotification", false);

		if (isnotification) {
			Log.e("--wheel----", "true");
		}
	}

	/**
	 * 活动停止却悄无声息地正在运行,例如有通知出现等
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 恢复系统原有的熄屏时间
		if (savedScreenTimeout != -1) {
			Settings.System.putInt(contentResolver,
					Settings.System.SCREEN_OFF_TIMEOUT, savedScreenTimeout);
			savedScreenTimeout = -1;
		}
		Log.e("--wheel-", "onPause:");

		readyModel.setWheelActive(false);

		// Unbinds with the flag cleared so onStop won't unbind again.
		if (serviceBound) {

			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("---", "onRestart:");
		AnalyticsClient.register(this);
	}

	boolean startClicked = false;

	/** 活动进入了和用户进入状态
	 * 这里的状态为频繁触发的，包括活动弹出框时*/
	@Override
	protected void onResume() {
		super.onResume();
		
		// A skip flag left from onCreate is cleared so it can't suppress a later launch report.
		if (readyModel.isSkipLaunchReport()) {
			readyModel.setSkipLaunchReport(false);
		}

		if (startClicked) {
			resetWheels();
		}

		Log.e("--wheel-", "onResume:");

		// 需要退出时停止服务并关闭页面
		if (readyModel.isExitRequested()) {
			readyModel.setExitRequested(false);
			if (serviceBound) {
				serviceBound = false;
				unbindService(serviceConnection);
			}
			//停止服务
			stopService(new Intent(WheelViewActivity.this,
					TimerService.class));

			preferences.edit().putLong("stopTime", 0).commit();
			preferences.edit().putLong("allTime", 0).commit();
		
			finish();

		} else {
			// A connection still open from before has its timer zeroed before returning to the
			// foreground.
			if (serviceBound && timerService != null) {
				resetTimer();
				timerService.enterForeground();
			}

			bindService(new Intent(this, TimerService.class), serviceConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Taken on every resume, including the exit path, as the base for reportWheelStats.
		startTimeElapsed = SystemClock.elapsedRealtime();
			readyModel.setWheelActive(true);
		
			// Recomputes the total and button image from the wheels' current positions.
			updateCountdownFromWheels();
		
	
	}

	int savedScreenTimeout = -1;

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("---", "onStart:startClick："+startClicked);
		
		
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.e("---", "onStop" + startClicked);
		if (serviceBound) {
			serviceBound = false;
			unbindService(serviceConnection);
		}
		// Paired with the register calls in onCreate and onRestart.
		AnalyticsClient.unregister(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A finger-down in the top-right region reinitialises the model, sets the service hold
			// to 1 ms and opens settings.
			if (touchBounds.contains(event.getX(), event.getY())) {
				readyModel.initialize();
				timerService.setHoldMillis(1L);
				startActivity(new Intent(this, Setting.class));
			}
		}
		return super.onTouchEvent(event);
	}

}
