/*
 * Portrait countdown page: a painted progress dial, the remaining-time text, and icons for state,
 * stop, pause, settings, sound and vibrate. It starts TimerService and binds to it on each resume
 * that doesn't finish the page, and refreshFromService copies total and remaining time from the
 * service into the dial and text. Timer states 1 to 3 double as handler message codes; each start
 * method removes the other states' messages and puts its own at the front of the queue. Pausing
 * restores the system screen-off timeout saved at resume, moves the service to the background
 * unless the page is finishing, and unbinds. Stats go out only when the app is not ad-free.
 */
package mobi.evnevik.android.timer.control;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import mobi.evnevik.android.fw3.AnalyticsClient;
import mobi.evnevik.android.fw3.control.ColorSetDialog;
import mobi.evnevik.android.fw3.control.ExitConfirmDialog;
import mobi.evnevik.android.fw3.control.TimeSetDialog;
import mobi.evnevik.android.fw3.report.params.AdClickParams;
import mobi.evnevik.android.timer.AdFreeChecker;
import mobi.evnevik.android.timer.R;
import mobi.evnevik.android.timer.model.Ready;
import mobi.evnevik.android.timer.model.TimerService;

public class Vertical extends Activity implements View.OnClickListener {
	Ready appState;
	TimerService timerService;
	ContentResolver contentResolver;
	/** 剩余时间的位图 */
	PaintView paintView;
	/** 剩余时间文本框 */
	TextView timeText;
	/** 多加时间文本框 */
	TextView plusText;
	/**
	 * Dial rectangle centred on the screen; once the time has run out, a tap inside it stops the
	 * timer and closes the page.
	 */
	RectF circleBounds;
	/**
	 * Top-right touch region that opens the settings page while time remains.
	 */
	RectF settingsRect;
	int circleRadius;
	/**
	 * Seconds or other units taken from plus_values at the index stored in the time_plus_more
	 * preference; set in onStart.
	 */
	int extraTime;
	ImageView stateIcon; // 状态图标
	ImageView stopIcon; // 停止图标
	ImageView pauseIcon; // 暂停图标
	ImageView settingsIcon; // 设置图标
	ImageView vibrateIcon;
	ImageView soundIcon;
	/**
	 * The three dialogs are built in onCreate, each given this activity twice.
	 */
	VerticalCancelTimer timeDialog;
	VerticalCountdownTimer soundDialog;
	VerticalPromptDialog stopDialog;
	/** 是否在退出 */
	boolean finishing = false;
	/** 消息句柄 */
	private Handler messageHandler = new MessageHandler(this);
	/** 倒计时状态 */
	final int STATE_COUNTDOWN = 1;
	/** 暂停状态 */
	final int STATE_PAUSED = 2;
	/** 闹钟状态 */
	final int STATE_ALARM = 3;
	/**
	 * Cleared after every unbind here; timerService is only used while this is true.
	 */
	boolean serviceBound = false;
	private ServiceConnection serviceConnection = new VerticalServiceConnection(this);
	/** 进入前的系统熄屏时间，-1 表示未保存 */
	int savedScreenTimeout = -1;

	/**
	 * 发送统计参数 v7、v8
	 */
	final void sendActionStats(String action, String value) {
		// Analytics only for non-ad-free users; the map carries planned and actual time plus the
		// caller's action and value.
		if (!AdFreeChecker.isAdFree(getApplicationContext())) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("v1", appState.getPlannedTime());
			params.put("v2", appState.getActualTime());
			params.put("v7", action);
			params.put("v8", value);
			params.put("v19", "5");
			params.put("v20", Ready.getClientInfo());
			AnalyticsClient.getInstance().sendStats(params);
		}
	}

	/**
	 * 根据服务中的计时数据刷新界面
	 */
	final void refreshFromService() {
		// The dial gets both total and remaining time so it can draw the fraction that is left.
		paintView.setProgress(timerService.getTotalTime(), timerService.getRemainingTime());
		timeText.setText(timerService.getRemainingText());
		// Re-posts the message for the model's current state; only the countdown state shows the
		// running bitmap.
		switch (appState.getTimerState()) {
		case STATE_COUNTDOWN:
			startCountdown();
			stateIcon.setImageBitmap(appState.getRunningBitmap());
			break;
		case STATE_PAUSED:
			startPaused();
			stateIcon.setImageBitmap(appState.getStartBitmap());
			break;
		case STATE_ALARM:
			startAlarm();
			stateIcon.setImageBitmap(appState.getStartBitmap());
			break;
		default:
			break;
		}
		// Checked after the switch so that, once no time remains, the disabled, unclickable icon
		// wins over whatever the state chose.
		if (timerService.getRemainingTime() <= 0) {
			stateIcon.setImageBitmap(appState.getStateDisabledBitmap());
			stateIcon.setClickable(false);
		}
	}

	/**
	 * 发送闹钟状态消息
	 */
	final void startAlarm() {
		// 移除其他状态的消息
		messageHandler.removeMessages(STATE_COUNTDOWN);
		// Only the alarm message stays queued, and it jumps ahead of anything already waiting.
		messageHandler.removeMessages(STATE_PAUSED);
		// 立即发送处于闹钟状态的消息
		messageHandler.sendMessageAtFrontOfQueue(messageHandler
				.obtainMessage(STATE_ALARM));
	}

	/**
	 * 移除所有计时消息
	 */
	public final void stopTimerMessages() {
		// Clears every timer message so no state update runs while the page is paused or leaving.
		messageHandler.removeMessages(STATE_COUNTDOWN);
		messageHandler.removeMessages(STATE_PAUSED);
		messageHandler.removeMessages(STATE_ALARM);
	}

	/**
	 * 发送倒计时消息
	 */
	public final void startCountdown() {
		// Old pause and alarm messages go first so they cannot overwrite the countdown once it
		// starts.
		messageHandler.removeMessages(STATE_PAUSED);
		messageHandler.removeMessages(STATE_ALARM);
		 // 立即发送倒计时的消息
		messageHandler.sendMessageAtFrontOfQueue(messageHandler
				.obtainMessage(STATE_COUNTDOWN));
	}

	/**
	 * 发送暂停消息
	 */
	public final void startPaused() {
		messageHandler.removeMessages(STATE_COUNTDOWN);
		messageHandler.removeMessages(STATE_ALARM);
		// 立即发送暂停的消息
		messageHandler.sendMessageAtFrontOfQueue(messageHandler
				.obtainMessage(STATE_PAUSED));
	}

	protected final void sendExitStats() {
		// 未去广告时才统计
		if (!AdFreeChecker.isAdFree(getApplicationContext())) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("v1", appState.getPlannedTime());
			params.put("v2", appState.getActualTime());
			// Elapsed time is sent in whole seconds by integer division; 125900 ms becomes "125".
			params.put("v4", String.valueOf(appState.getElapsedMillis() / 1000));
			params.put("v6", "1");
			params.put("v19", "4");
			params.put("v20", Ready.getClientInfo());
			AnalyticsClient.getInstance().sendStats(params);
		}
	}

	/**
	 * 返回应用程序的状态
	 * 
	 * @return 应用程序的状态 - 提供给活动
	 */
	final int getTimerState() {
		return appState.getTimerState();
	}

	/** 底部广告栏点击 */
	@Override
	public void onClick(View view) {
		// Both banner rows read the shared WheelViewActivity.currentAd for the dialog content and
		// the click report.
		switch (view.getId()) {
		case R.id.bottomBarColor:
			ColorSetDialog colorSetDialog = new ColorSetDialog(this, R.style.DialogTheme,
					WheelViewActivity.currentAd.getColorBanner().getContent(),
					WheelViewActivity.currentAd.getSource());
			colorSetDialog.setCanceledOnTouchOutside(false);
			colorSetDialog.show();

			Map<String, String> colorClickParams = AdClickParams.create("1", WheelViewActivity.currentAd.getSource());
			colorClickParams.put("e1", "2");
			AnalyticsClient.getInstance().sendColorAdClick(colorClickParams);

			// 移除最后一个子视图
			if (view instanceof ViewGroup) {
				ViewGroup colorRow = (ViewGroup) view;
				int colorRowChildCount = colorRow.getChildCount();
				// Only rows with at least two children lose their last one; with three children,
				// index 2 is removed and a lone child is kept.
				if (colorRowChildCount >= 2) {
					colorRow.removeViewAt(colorRowChildCount - 1);
				}
			}
			break;
		case R.id.bottomBarTime:
			TimeSetDialog timeSetDialog = new TimeSetDialog(this,
					WheelViewActivity.currentAd.getTimeBanner().getContent(),
					WheelViewActivity.currentAd.getSource());
			timeSetDialog.setCanceledOnTouchOutside(false);
			timeSetDialog.show();

			Map<String, String> timeClickParams = AdClickParams.create("2", WheelViewActivity.currentAd.getSource());
			AnalyticsClient.getInstance().sendTimeAdClick(timeClickParams);

			// 移除最后一个子视图
			if (view instanceof ViewGroup) {
				ViewGroup timeRow = (ViewGroup) view;
				int timeRowChildCount = timeRow.getChildCount();
				// Same rule as the colour row: the last child goes only when there are two or
				// more.
				if (timeRowChildCount >= 2) {
					timeRow.removeViewAt(timeRowChildCount - 1);
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 创建窗口时调用,负责初始化activity 
	 * @param savedInstanceState 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 可修改为在Androidmanifest.xml中设置
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// Forces portrait when the requested orientation is anything else.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		contentResolver = getContentResolver();
		// 让后台处理进程处理所有倒计时
		startService(new Intent(this, TimerService.class));
		appState = (Ready) getApplication();
		Log.e("---vertical", "onCreate" + appState.getScreenHeight());
		// 检测是不是第一次创建程序
		if (!appState.isInitialized()) {
			appState.initResources(this);
			// 应用程序初始化只执行一次
			appState.initialize();
			
			// 获取屏幕宽度和高度  
			final DisplayMetrics metrics = getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			// 以较短的一边作为宽度
			if (width < height) {
				appState.setScreenSize(width, height);
			}
			else {
				appState.setScreenSize(height, width);
			}
		}
		// 右上角进入设置的触摸区域
		settingsRect = new RectF(appState.getScreenHeight() * 560 / 1280, 0,
				appState.getScreenWidth(), appState.getScreenHeight() * 110 / 1280);
		Log.e("---vertical", "onCreate" + appState.getScreenHeight());
		// 加载布局到屏幕  
		setContentView(R.layout.vertical);
		// 计时盘半径
		circleRadius = (appState.getScreenWidth() / 3)
				- (appState.getScreenWidth() / 50);

		//计时盘边界
		circleBounds = new RectF(appState.getScreenWidth() / 2 - circleRadius,
				appState.getScreenHeight() / 2 - circleRadius, appState.getScreenWidth() / 2
						+ circleRadius, appState.getScreenHeight()/ 2 +circleRadius
						);

		
		paintView = (PaintView) findViewById(R.id.verticalCountView);
		
		//剩余时间文本框
		timeText = (TextView) findViewById(R.id.verticalTimeText);
		
	     if (timeText.getCurrentTextColor()!= appState.getTextColor()) {
			timeText.setTextColor( appState.getTextColor());
		}
		// The paint view keeps the time text view so it can draw relative to it.
		paintView.setup(appState.getScreenWidth(), appState.getScreenHeight(),
				timeText);
		// 将计时器文字置顶
		timeText.bringToFront();
		stateIcon = (ImageView) findViewById(R.id.verticalStateIcon);
		stopIcon = (ImageView) findViewById(R.id.verticalStopIcon);
		pauseIcon = (ImageView) findViewById(R.id.verticalPauseIcon);
		settingsIcon = (ImageView) findViewById(R.id.verticalSettingsIcon);
		vibrateIcon =(ImageView) findViewById(R.id.verticalVibrateIcon);
		soundIcon =(ImageView) findViewById(R.id.verticalSoundIcon);
		
		// 底部广告栏默认隐藏
						findViewById(R.id.bottomBarColor).setVisibility(View.GONE);
						findViewById(R.id.bottomBarTime).setVisibility(View.GONE);
						findViewById(R.id.bottomBarColor).setOnClickListener(this);
						findViewById(R.id.bottomBarTime).setOnClickListener(this);
						
						adShown = false;						
				// 设置顶部View的高度（设置图标所在行）
						ImageView settingImage = (ImageView) findViewById(R.id.settings);
						settingImage.setImageResource(R.drawable.settings);
						// Heights are scaled by integer division from the stored screen height; at
						// height 1280 the icon is 53 px square, the status bar 89 px, countDownPut
						// 1011 px, countPut 179 px and the count strip 294 px.
						settingImage.getLayoutParams().height = appState
								.getScreenHeight() * 53 / 1280;
						settingImage.getLayoutParams().width = appState
								.getScreenHeight() * 53 / 1280;
						final RelativeLayout statusBar = (RelativeLayout) findViewById(R.id.statusBar);
						statusBar.getLayoutParams().height = appState
								.getScreenHeight() * 56 / 800;

						final RelativeLayout countDownPut = (RelativeLayout) findViewById(R.id.countDownPut);
						countDownPut.getLayoutParams().height = appState
								.getScreenHeight() * 632 / 800;
						final RelativeLayout countPut = (RelativeLayout) findViewById(R.id.countPut);
						countPut.getLayoutParams().height = appState
								.getScreenHeight() * 112 / 800;

						// 设置绘制倒计时条
						View countsPut = findViewById(R.id.verticalCounts);
						countsPut.getLayoutParams().height = appState
								.getScreenHeight() * 184 / 800;
		
		// Each listener gets this activity so it can call back into the timer and state methods.
		vibrateIcon.setOnClickListener(new VibrateClickListener(this));
		soundIcon.setOnClickListener(new SoundClickListener(this));
		settingsIcon.setOnClickListener(new SettingsClickListener(this));
		stateIcon.setOnClickListener(new StateClickListener(this));
		stopIcon.setOnClickListener(new StopClickListener(this));
		pauseIcon.setOnClickListener(new PauseClickListener(this));
		paintView.invalidate();
		timeDialog = new VerticalCancelTimer(this,this);
		soundDialog = new VerticalCountdownTimer(this,this);
		stopDialog = new VerticalPromptDialog(this,this);
	}
	/** 摧毁  */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("---vertical", "onDestroy" + appState.getScreenHeight());
		// 在程序退出前unbind 服务
		if (serviceBound) {
			unbindService(serviceConnection);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean processed = true;
		// Back shows an exit confirmation instead of leaving, and returns true to consume the key;
		// the ad banner and source are null when no ad is loaded.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			ExitConfirmDialog exitDialog = new ExitConfirmDialog(this, true, (WheelViewActivity.currentAd != null) ? WheelViewActivity.currentAd
					.getExitBanner() : null, (WheelViewActivity.currentAd != null) ? WheelViewActivity.currentAd
					.getSource() : null);
			exitDialog.setCanceledOnTouchOutside(false);
			exitDialog.setExitListener(new VerticalExitListener(this));
			exitDialog.show();
		} else {
			processed = super.onKeyDown(keyCode, msg);
		}
		return processed;

	}

	/** 活动再次启动时调用此方法 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("--vertical----", "onNewIntent");
		intent.getBooleanExtra("mobi.evnevik.isnotification", false);
	}

	/** 活动停止却悄无声息地正在运行,例如有通知出现等 */
	@Override
	protected void onPause() {
		super.onPause();
		// The stop prompt is closed before the page goes to the background.
		if (stopDialog != null && stopDialog.isShowing()) {
			stopDialog.dismiss();
		}
		Log.e("---vertical", "onPause" + appState.getScreenHeight());
		// Timer messages stop while the page is not in the foreground.
		stopTimerMessages();
		// 恢复系统原有的熄屏时间
		if (savedScreenTimeout != -1) {
			Settings.System.putInt(contentResolver,
					Settings.System.SCREEN_OFF_TIMEOUT, savedScreenTimeout);
			savedScreenTimeout = -1;
		}
		if (serviceBound) {
			timerService.setDisplayMode(1);

			// When leaving on purpose (closing or opening settings), the service isn't told to
			// enter the background.
			if (!finishing) {
				appState.setVerticalActive(false);

				timerService.enterBackground();
			}

			// The flag is cleared with the unbind so onStop and onDestroy won't unbind a second
			// time, which the platform rejects.
			unbindService(serviceConnection);
			serviceBound = false;
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("---vertical", "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 保存系统熄屏时间，并使用应用设置的熄屏时间
		if (savedScreenTimeout == -1) {
			savedScreenTimeout = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_OFF_TIMEOUT, 0);
			if (appState.getScreenTimeout() != 0) {
				Settings.System.putInt(contentResolver,
						Settings.System.SCREEN_OFF_TIMEOUT,
						appState.getScreenTimeout());
			}
		}
		// Cleared on each resume, then set again by any of the three finish branches below.
		finishing = false;
		appState.setVerticalActive(true);

		if (appState.isExitRequested()) {
			finishing = true;
			finish();
		} else if (appState.isTimerStopped()) {
			finishing = true;
			finish();	
		} else if (appState.isTimerReset()) {
			finishing = true;
			finish();	
		} else {
			// A connection still open from before goes straight back to the foreground and
			// restarts the countdown messages.
			if (serviceBound) {
				timerService.enterForeground();
				startCountdown();
				Log.e("---vertical", "onStart:" + serviceBound);
			}

			//绑定服务 
			bindService(new Intent(this, TimerService.class),
					serviceConnection, Context.BIND_AUTO_CREATE);

			// Ad reporting and banner runnables run only when an ad is loaded and the page is not
			// finishing.
			if (!isFinishing() && WheelViewActivity.currentAd != null) {
				AnalyticsClient.getInstance().sendAdShow();
				adShown = true;
				if (WheelViewActivity.currentAd.getColorBanner().isEnabled()) {
					runOnUiThread(new RandomCountRunnable(this));
				}
				if (WheelViewActivity.currentAd.getTimeBanner().isEnabled()) {
					runOnUiThread(new ShowHintRunnable(this));
				}
			}
			
			Log.e("---vertical", "onResume");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 设置字体
		AssetManager am = getAssets();  
		// The font is loaded from assets on each start and set on the time text.
		Typeface tf = Typeface
				.createFromAsset(am, Ready.getFontAssetName());
		timeText.setTypeface(tf);
		

		//  更新图标
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// In the alarm state the start icon is disabled and cannot be clicked.
		switch (appState.getTimerState()) {
		case STATE_COUNTDOWN:
			stateIcon.setImageBitmap(appState.getRunningBitmap());
			break;
		case STATE_PAUSED:
			stateIcon.setImageBitmap(appState.getStartBitmap());
			break;
		case STATE_ALARM:
			stateIcon.setImageBitmap(appState.getStateDisabledBitmap());
			stateIcon.setClickable(false);
			break;
				
		}

		// 图标，振动
		if (appState.isSoundEnabled()) {
			soundIcon.setImageBitmap(appState.getSoundOnBitmap());
		} else {
			soundIcon.setImageBitmap(appState.getSoundOffBitmap());
		}
		if (appState.isVibrateEnabled()) {
			vibrateIcon.setImageBitmap(appState.getVibrateOnBitmap());
		} else {
			vibrateIcon.setImageBitmap(appState.getVibrateOffBitmap());
		}
		// 显示声音和振动图标
		if (prefs.getBoolean("ring_vibrate", true)) {
			soundIcon.setVisibility(View.VISIBLE);
			vibrateIcon.setVisibility(View.VISIBLE);
		} else {
			soundIcon.setVisibility(View.INVISIBLE);
			vibrateIcon.setVisibility(View.INVISIBLE);
		}

		// 加时按钮
		plusText = (TextView) findViewById(R.id.verticalTimePlus);
		// The stored preference is a decimal index into both plus_values and time_plus_entries, so
		// the two arrays must line up; index 2 gives extraTime = plus_values[2] and the label "+"
		// + time_plus_entries[2].
		if (prefs.getBoolean("time_plus", false)) {
			plusText.setVisibility(View.VISIBLE);
			plusText.setTextColor( appState.getTextColor());
			// 选项值是下标，加时与文字都取所选的一项
			int index = Integer
					.parseInt(prefs.getString("time_plus_more", "0"));

			extraTime = getResources().getIntArray(R.array.plus_values)[index];

			plusText.setOnClickListener(new ExtraTimeClickListener(this));
			plusText.setText("+"
					+ getResources()
							.getStringArray(
									R.array.time_plus_entries)[index]);

		} else
			plusText.setVisibility(View.INVISIBLE);

		Log.e("---vertical", "onStart" + appState.getScreenHeight());
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("----vertical-----", "onStop:" + serviceBound);
		// Unbinds only if onPause hasn't already done so.
		if (serviceBound) {
			Log.e("----vertical-----", "onStop:" + serviceBound);
			serviceBound = false;
			unbindService(serviceConnection);
		}
		// Marks the page inactive in the shared model.
		appState.setVerticalActive(false);

	}

	private boolean adShown;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only a finger-down while bound is handled, and the event is always consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (serviceBound) {
				// 计时结束时点击计时盘关闭页面，否则点击右上角进入设置
				if (timerService.getRemainingTime() == 0) {
					if (circleBounds.contains(event.getX(), event.getY())) {
						stopTimerMessages();
						timerService.cancelNotification();
						timerService.cancelMessages();
						timerService.stop();
						//设置结束类
						finishing = true;
						// 关闭这个活动
						Vertical.this.finish();
					}
				} else {
					// With time left, the top-right region opens settings and sets finishing so
					// onPause won't push the service to the background.
					if (settingsRect.contains(event.getX(), event.getY())) {
						finishing = true;
						startActivity(new Intent(this, Setting.class));
						stopTimerMessages();
					}
				}
			}
		}
		return true;

	}


   }
