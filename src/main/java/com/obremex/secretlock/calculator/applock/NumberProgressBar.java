/*
 * Draws a thin horizontal bar with a filled part, then the percentage text in a gap, then a grey
 * rest. setProgress clamps the value and requests a redraw. onMeasure makes the view tall enough
 * for the taller of bar and text. onDraw lays the three pieces out left to right from the current
 * width.
 */
package com.obremex.secretlock.calculator.applock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A horizontal bar for 0-100 with the number ("42%") drawn at the end of the filled part.
 */
public class NumberProgressBar extends View {
	private int progress;
	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float barHeight, textOffset;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Bar thickness of 2dp and text gap of 3dp in pixels; at density 2 these are 4px and 6px.
		barHeight = 2 * density;
		textOffset = 3 * density;
		reachedPaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
		unreachedPaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
		textPaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	public void setProgress(int progress) {
		// Keeps the value within 0 to 100: -5 becomes 0 and 150 becomes 100.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize lets an exact or at-most height spec override this height.
		int height = (int) (Math.max(barHeight, textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		// Leaves room for the text and a gap on each side of it; with 300px, no padding, text 30px
		// and gap 6px the bar spans 258px.
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * textOffset;
		float centerY = getHeight() / 2f;
		// With a 258px bar at 50%, the filled part ends at 129px.
		float reachedEnd = left + width * progress / 100f;
		if (progress > 0) {
			canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
		}
		float textStart = reachedEnd + textOffset;
		// Moving the baseline by half of ascent plus descent centres the text on the bar.
		canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		float unreachedStart = textStart + textWidth + textOffset;
		// At 100% the text ends exactly at the right padding edge, so no grey part is drawn.
		if (unreachedStart < getWidth() - getPaddingRight()) {
			canvas.drawRect(unreachedStart, centerY - barHeight / 2, getWidth() - getPaddingRight(), centerY + barHeight / 2, unreachedPaint);
		}
	}
}
