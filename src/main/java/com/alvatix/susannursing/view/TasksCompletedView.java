/*
 * Draws a background circle, an arc on top that sweeps clockwise from twelve o'clock in proportion
 * to progress out of 60, and the progress value as centred text. setProgress stores the value and
 * invalidates, so the next draw shows it.
 */
package com.alvatix.susannursing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度（秒针 0..60），中间显示数字
 */
public class TasksCompletedView extends View {

	private static final int MAX = 60;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float strokeWidth;
	private int progress;

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// 6dp converted to pixels, shared by both ring paints and the radius inset.
		strokeWidth = 6 * density;
		circlePaint.setColor(0xFFEEEEEE);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(strokeWidth);
		ringPaint.setColor(0xFF3F8FD2);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		textPaint.setColor(0xFF333333);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(20 * density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Insetting by half the stroke keeps the ring inside the bounds. For example, a 100px view
		// with a 6px stroke gives r = 50 - 3 = 47.
		float r = Math.min(cx, cy) - strokeWidth / 2;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawCircle(cx, cy, r, circlePaint);
		// Starts at -90° (the top) and sweeps 360*progress/60 degrees. For example, 15 gives 90°.
		// No clamping is done, so values above 60 sweep past a full turn.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, ringPaint);
		// Subtracting the mean of descent and ascent (ascent is negative) puts the text's vertical
		// centre on cy.
		canvas.drawText(String.valueOf(progress), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
}
