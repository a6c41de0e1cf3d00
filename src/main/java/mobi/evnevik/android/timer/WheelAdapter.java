/*
 * Holds the fixed array of labels a WheelView draws; the item count is the array's length.
 */
package mobi.evnevik.android.timer;

/**
 * The labels a WheelView shows, one per item.
 */
public class WheelAdapter {
	final String[] labels;
	/** Kind of wheel as the caller gives it; the wheel itself does not read it */
	final byte type;

	public WheelAdapter(String[] labels, byte type) {
		this.labels = labels;
		this.type = type;
	}

	public int getItemsCount() {
		return labels.length;
	}

	/**
	 * An index outside 0 to count minus 1 throws ArrayIndexOutOfBoundsException.
	 */
	public String getItem(int index) {
		return labels[index];
	}
}
