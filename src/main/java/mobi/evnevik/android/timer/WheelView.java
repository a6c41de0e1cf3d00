/*
 * Custom view that draws a column of adapter labels around a centre row and turns vertical finger
 * drags into item changes. Its position lives in a WheelState, which setState can swap in, so a
 * state held elsewhere keeps the wheel's place. Call setItemTextSize before prepareLayout, because
 * prepareLayout derives the item height from the text size. Until the adapter is set and has
 * items, and the height is non-zero, drawing and touch handling do nothing. setCurrentItem passes
 * item changes on to the registered WheelChangeListeners.
 */
package mobi.evnevik.android.timer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text labels. Dragging the finger up by one item height advances one item;
 * on release the wheel snaps to the nearest item. The item height is textSize * 3 / 2 pixels
 * (integer division), computed by prepareLayout.
 */
public class WheelView extends View {
	/** Colour of the current label; the neighbours use it at alpha 0x60 */
	private static final int TEXT_COLOR = 0xFF00F0FF;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Called in registration order on each item change; a listener added twice is called twice.
	 */
	private final List<WheelChangeListener> listeners = new ArrayList<WheelChangeListener>();
	private WheelAdapter adapter;
	/**
	 * Default state, used until setState replaces it.
	 */
	private WheelState state = new WheelState();
	private boolean cyclic = false;
	private int textSize;
	/**
	 * Stays 0 until prepareLayout runs; onDraw and onTouchEvent treat 0 as not ready.
	 */
	private int itemHeight;
	/**
	 * Finger Y already counted into the offset; drag keeps the unused fraction of a pixel here.
	 */
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
	}

	/** @param px label size in pixels */
	public void setItemTextSize(int px) {
		textSize = px;
		paint.setTextSize(px);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	/** After the last item comes the first again, and before the first the last. */
	public void enableCyclic() {
		cyclic = true;
	}

	/** Item height = textSize * 3 / 2 pixels. */
	public void prepareLayout() {
		// Example: textSize 40 gives 60, and textSize 25 gives 37 because the division truncates.
		itemHeight = textSize * 3 / 2;
		// The measured height depends on itemHeight, so layout has to be redone.
		requestLayout();
	}

	/** The wheel keeps its position in the given state from now on. */
	public void setState(WheelState state) {
		this.state = state;
		invalidate();
	}

	public void addChangeListener(WheelChangeListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return state.currentItem;
	}

	/** Back to item 0. */
	public void scrollToStart() {
		state.offset = 0;
		// Listeners hear of this only if the wheel was not already at item 0.
		setCurrentItem(0);
		invalidate();
	}

	private void setCurrentItem(int item) {
		final int old = state.currentItem;
		if (old != item) {
			state.currentItem = item;
			for (WheelChangeListener listener : listeners) {
				listener.onChanged(this, old, item);
			}
		}
	}

	/**
	 * Index of the item that lies the given number of items from the current one, or -1 beyond
	 * the ends of a wheel that is not cyclic.
	 */
	private int itemAt(int distance) {
		final int count = adapter.getItemsCount();
		final int index = state.currentItem + distance;
		if (cyclic) {
			// count must be non-zero, which onDraw and onTouchEvent check first. The double modulo
			// keeps negative indices in range: with 10 items, index -1 gives ((-1 % 10) + 10) % 10
			// = 9.
			return ((index % count) + count) % count;
		}
		return (index < 0 || index >= count) ? -1 : index;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five items tall unless the layout says otherwise
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * 5, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || itemHeight == 0 || adapter.getItemsCount() == 0) {
			return;
		}
		final float x = getWidth() / 2f;
		// Centres the glyphs vertically: ascent is negative, so subtracting the average of descent
		// and ascent moves the baseline down by about half the text height.
		final float centreY = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
		// Rows drawn on each side of the centre, plus one so a part-scrolled row at the edge still
		// shows; e.g. height 300 and itemHeight 60 give 300 / 60 / 2 + 1 = 3.
		final int half = getHeight() / itemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			final int index = itemAt(i);
			// -1 marks a row beyond the ends of a non-cyclic wheel, and that row is left blank.
			if (index >= 0) {
				paint.setColor(i == 0 ? TEXT_COLOR : (TEXT_COLOR & 0x00FFFFFF) | 0x60000000);
				// The offset is subtracted, so a positive offset (finger moved up) shifts every
				// label up.
				canvas.drawText(adapter.getItem(index), x, centreY + i * itemHeight
						- state.offset, paint);
			}
		}
	}

	/**
	 * The drag moves the offset; each time it passes half an item the current item changes by
	 * one. On release the offset goes back to 0, which leaves the nearest item current.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no adapter, no items or no item height, the event goes to View's default handling.
		if (adapter == null || itemHeight == 0 || adapter.getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only records the starting point; the moves that follow change the offset.
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			drag(event.getY());
			break;
		case MotionEvent.ACTION_UP:
			// The last movement still counts before the offset resets, so the item reached stays
			// current and its label snaps to the centre.
			drag(event.getY());
			state.offset = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			state.offset = 0;
			break;
		default:
			break;
		}
		invalidate();
		// Returning true claims the gesture, so this view goes on receiving the MOVE and UP events
		// that follow.
		return true;
	}

	/** Moves the wheel by the finger's way up since lastY; a part pixel stays in lastY. */
	private void drag(float y) {
		// The cast truncates toward zero: lastY 100.0 and y 89.6 give distance 10, and lastY
		// becomes 90.0, which keeps the 0.4 px for the next move.
		final int distance = (int) (lastY - y);
		lastY -= distance;
		state.offset += distance;
		// Each pass steps one item forward once the offset exceeds half an item. For example,
		// itemHeight 60 and offset 70 step once and leave offset 10. A fast drag can step several
		// items in one call.
		while (state.offset * 2 > itemHeight) {
			// At the end of a non-cyclic wheel the rest of the drag is dropped and the wheel
			// rests.
			if (itemAt(1) < 0) {
				state.offset = 0;
				return;
			}
			state.offset -= itemHeight;
			setCurrentItem(itemAt(1));
		}
		// Mirror case for downward drags, which step back one item for each half item passed.
		while (state.offset * 2 < -itemHeight) {
			if (itemAt(-1) < 0) {
				state.offset = 0;
				return;
			}
			state.offset += itemHeight;
			setCurrentItem(itemAt(-1));
		}
	}
}
