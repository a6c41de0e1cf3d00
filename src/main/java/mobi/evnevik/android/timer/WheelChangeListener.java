/*
 * Callback a WheelView calls for each registered listener, only when its current item actually
 * changes.
 */
package mobi.evnevik.android.timer;

/**
 * Told when the current item of a WheelView changes.
 */
public interface WheelChangeListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
