/*
 * Draws a grey full ring, then a blue arc that starts at the top and runs clockwise over the
 * progress in degrees, then the centered text. Each setter invalidates the view, so the next draw
 * shows the change.
 */
package com.zaldenix.voa.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download's progress as an arc (0 to 360 degrees) with a short text in its middle.
 */
public class ProgressWheel extends View {
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress;
	private String text = "";

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(4);
		rimPaint.setColor(0xffcccccc);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(4);
		barPaint.setColor(0xff1976d2);
		textPaint.setColor(0xff000000);
		textPaint.setTextSize(18);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * The value is in degrees, not percent: 180 fills half the ring.
	 */
	public void setProgress(int degrees) {
		progress = degrees;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bounds are inset 4 px on each side, the stroke width, so the stroke centered on the
		// bounds is not clipped by the view's edge.
		bounds.set(4, 4, getWidth() - 4, getHeight() - 4);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		// Moving the baseline by half of ascent plus descent centers the glyphs: ascent -14 and
		// descent 4 put the baseline 5 px below the middle.
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
