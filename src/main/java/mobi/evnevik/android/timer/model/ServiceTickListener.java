/*
 * Drives a timer held in TimerService from tick and check callbacks, reading and writing the
 * service's fields directly. onTick stores the elapsed time and redraws the view only when the
 * service's timeMark has changed. The first onCheck, seen as startTime 0, records the start
 * moment, acquires a wake lock and starts TimerWorkerThread unless a call is active, then resets
 * the displayed time. Each later onCheck refreshes the start view during the first three minutes
 * and, once the total time has passed, stops ticking, resets and sounds the alarm.
 */
package mobi.evnevik.android.timer.model;

import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import mobi.evnevik.android.timer.TickListener;

/**
 * 计时器的时间监听器
 */
final class ServiceTickListener extends TickListener {
	
    /**
     * Last timeMark that was drawn; starting at 0 means the first nonzero timeMark always triggers
     * a redraw.
     */
    long lastUpdate = 0L;
	final TimerService service;
	
	ServiceTickListener(TimerService timerService){
		super();
		this.service = timerService;
	}
	
    @Override
    public final void onTick(long overTime) {
        service.overTime = overTime;
        service.updateTimeText();

        // Skips drawing while the screen is off or display is disabled, and redraws at most once
        // per timeMark value, so repeated ticks within one mark cost no view work.
        if (service.displayEnabled && service.screenOn) {
    		if(lastUpdate != service.timeMark){
    			lastUpdate = service.timeMark;
    			service.refreshTimeView();
    		}
    	}
    }

    @Override
    public final void onCheck() {

        // 首次检查：记录开始时刻并初始化计时
        if (service.startTime == 0) {
        	service.startTime = SystemClock.elapsedRealtime();
            // Only a fresh start, with none of the running, paused, stopped, alerting, time-over
            // or cancelled flags set, is marked started and reported through onFirstStart.
            if(!service.settings.isTimerRunning() && !service.settings.isTimerPaused() && !service.settings.isTimerStopped() && !service.settings.isAlerting() && !service.settings.isShowTimeIsOver() && !service.settings.isCancelled()){
            	service.settings.markStarted();
            	service.onFirstStart();
            }
        	int callState = CallStateTracker.getInstance().callState;
    		Log.i("callState", "------>callState:"+callState);
    		// 不在通话中或来电时才获取唤醒锁并启动
			if(callState != TelephonyManager.CALL_STATE_OFFHOOK && callState != TelephonyManager.CALL_STATE_RINGING){
	        	// FULL_WAKE_LOCK keeps screen and CPU awake; ACQUIRE_CAUSES_WAKEUP turns the
	        	// screen on when acquired, and ON_AFTER_RELEASE keeps it lit briefly after
	        	// release.
	        	service.wakeLock = service.powerManager.newWakeLock(
	        			PowerManager.FULL_WAKE_LOCK |
	        			PowerManager.ACQUIRE_CAUSES_WAKEUP |
	        			PowerManager.ON_AFTER_RELEASE,
	        			service.wakeLockTag);
	        	service.wakeLock.acquire();
	        	new TimerWorkerThread(service).start();
	        	service.onTimerStarted();
	        	Log.i("callState", "------>callState");
			}
            // 计时初始化
    		service.overTime = 0L;
    		service.timeText.setLength(0);
    		service.timeText.append("00:00:00");
    		service.settings.resetFlags();

    		service.updateNotification();
    		service.resetTimeView();
        }
        // 开始后3分钟内且屏幕点亮时刷新显示
        if(service.displayEnabled && service.screenOn && (SystemClock.elapsedRealtime() - service.startTime) < 3*60*1000){
        	service.updateStartView();
        }
        
        // 超过设定时长后停止计时
        if( (SystemClock.elapsedRealtime() - service.startTime) > service.getTotalTime()){
            service.stopTicking();
            service.resetTimer();
            service.startAlarm();
        }
    }
}
