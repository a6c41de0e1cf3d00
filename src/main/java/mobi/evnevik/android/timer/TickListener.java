/*
 * Callback contract that subclasses implement to react to each timer tick.
 */
package mobi.evnevik.android.timer;

/**
 * Told on every tick of the timer service: onCheck first, then onTick.
 */
public abstract class TickListener {
	/** @param overTime the time counted so far, in ms */
	public abstract void onTick(long overTime);

	public abstract void onCheck();
}
