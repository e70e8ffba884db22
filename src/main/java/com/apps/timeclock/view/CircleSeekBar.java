/*
 * Draws a timer ring: a full dark-gray circle with a yellow arc over it whose sweep grows with
 * progress. setProgress stores the value unchanged and redraws. Each unit is 3 degrees, so 30
 * sweeps 90 degrees clockwise from the top.
 */
package com.apps.timeclock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 定时器的圆环进度，满圈为120分钟 */
public class CircleSeekBar extends View {
	private static final int MAX = 120;
	private int mProgress;
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public CircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(20);
		mRingPaint.setColor(Color.DKGRAY);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(20);
		mArcPaint.setColor(Color.YELLOW);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Subtracting 10, half of the 20-pixel stroke, keeps the stroke inside the view bounds.
		float radius = Math.min(getWidth(), getHeight()) / 2f - 10;
		mOval.set(getWidth() / 2f - radius, getHeight() / 2f - radius,
				getWidth() / 2f + radius, getHeight() / 2f + radius);
		canvas.drawArc(mOval, 0, 360, false, mRingPaint);
		canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mArcPaint);
	}
}
