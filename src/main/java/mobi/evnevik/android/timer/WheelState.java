package mobi.evnevik.android.timer;

/**
 * Position of a WheelView: the current item and the pixel offset of a drag in progress. The
 * activity owns it, so the position outlives the wheel that shows it.
 */
public class WheelState {
	/** Index of the current item */
	int currentItem = 0;
	/** Drag offset in pixels, positive when the finger moved up; 0 when the wheel rests */
	int offset = 0;
}
