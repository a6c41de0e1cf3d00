/*
 * Prepares resources and then the alarm on a separate thread, started by the first check in
 * ServiceTickListener.
 */
package mobi.evnevik.android.timer.model;

/**
 * 在后台线程中准备计时器资源
 */
final class TimerWorkerThread extends Thread {
    final TimerService service;
    TimerWorkerThread(TimerService timerService){
    	super();
    	this.service = timerService;
    }
    @Override
    public final void run() {
        service.prepareResources();
        service.prepareAlarm();
    }
}
