/*
 * Performs one check step: while fewer than three ticks have run and time has elapsed, it posts
 * message 1 to the service handler after 100 ms and ticks at most once per second.
 */
package mobi.evnevik.android.timer.model;

import android.os.SystemClock;
import android.util.Log;

/**
 * 计时次数少于3次时延迟发送消息，并且每秒最多计时一次
 */
final class TickerThread extends Thread {
	
	final TimerService service;
	TickerThread(TimerService timerService){
		super();
		this.service = timerService;
	}
    @Override
    public final void run() {
        // Once tickTimes reaches 3 or overTime is 0, nothing is posted, so the delayed message
        // chain ends.
        if (service.tickTimes < 3 && service.overTime != 0) {
        	Log.e("-----", "tickTimes < 3 && overTime != 0");
        	service.handler.sendMessageDelayed(service.handler.obtainMessage(1),100);
        	// With timeTick 5000, a run at 5800 only reposts; a run at 6100 ticks and sets
        	// timeTick to 6100.
        	if((SystemClock.elapsedRealtime() - service.timeTick) > 1000){
        		Log.e("-----", "SystemClock.elapsedRealtime() - timeTick > 1000");
        		service.timeTick = SystemClock.elapsedRealtime();
                service.tick();
                service.tickTimes++;
        	}
        }
    }
}
