/*
 * Custom view that draws the countdown dial as a single stroked arc. Callers set the angles
 * through setProgress or drawAngles, and each setter invalidates the view so the next draw uses
 * them. setup fixes the size and also sizes the time text, so it must run before the dial can
 * show; diameter stays 0 until then.
 */
package mobi.evnevik.android.timer.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * The countdown dial: an arc from the top, clockwise, whose sweep is the remaining share of the
 * total time.
 */
public class PaintView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float startAngle;
	private float sweepAngle;
	private int diameter;

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFF00F0FF);
	}

	/**
	 * The dial, centred in the view, is 2/3 of the short side across with a stroke of 1/25 of
	 * it, e.g. 480 px and 28.8 px on 720x1280; the time text gets 1/8 of the short side.
	 */
	public void setup(int screenWidth, int screenHeight, TextView timeText) {
		final int shortSide = Math.min(screenWidth, screenHeight);
		diameter = shortSide * 2 / 3;
		paint.setStrokeWidth(shortSide / 25f);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortSide / 8f);
		invalidate();
	}

	/** A total of 0 draws nothing. */
	public void setProgress(long total, long remaining) {
		// Example: total 60000 and remaining 15000 give 360 * 15000 / 60000 = 90 degrees, a
		// quarter circle starting at the top.
		drawAngles(-90.0F, total == 0 ? 0.0F : 360.0F * remaining / total);
	}

	public void drawAngles(float start, float sweep) {
		startAngle = start;
		sweepAngle = sweep;
		invalidate();
	}

	public void setPaintColor(int argb) {
		paint.setColor(argb);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the path, so the radius shrinks by half the stroke to keep the
		// outer edge within the diameter; e.g. 480 and 28.8 give 225.6.
		final float radius = (diameter - paint.getStrokeWidth()) / 2;
		oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius,
				getHeight() / 2f + radius);
		canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
	}
}
