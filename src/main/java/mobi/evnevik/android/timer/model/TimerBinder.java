/*
 * Gives bound clients the service object itself, so screens call TimerService methods directly
 * in-process.
 */
package mobi.evnevik.android.timer.model;

import android.os.Binder;

/**
 * Hands the bound screens their TimerService.
 */
public final class TimerBinder extends Binder {
	private final TimerService service;

	TimerBinder(TimerService service) {
		this.service = service;
	}

	public TimerService getService() {
		return service;
	}
}
