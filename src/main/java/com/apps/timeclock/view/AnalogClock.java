/*
 * Draws an analog clock for one time zone from drawables, at a fixed square size taken from one of
 * three presets. The constructor resolves the zone and loads the seven drawables for its preset.
 * While the view is attached, a ticker Runnable invalidates it once a second. Each onDraw reads
 * the current time in that zone, picks the day or night set, and rotates the hands about the
 * center.
 */
package com.apps.timeclock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.apps.timeclock.R;
import com.apps.timeclock.util.Const;

import java.util.Calendar;
import java.util.TimeZone;

/** 指定时区的表盘时钟，白天(6:00-18:00)和夜晚用不同表盘，每秒刷新 */
public class AnalogClock extends View {
	// 按 Const.BIG, MIDDLE, SMALL 排列：表盘大小, 白天表盘/时针/分针, 夜晚表盘/时针/分针, 秒针
	private static final int[] SIZES = { 600, 300, 150 };
	private static final int[][] DRAWABLES = {
			{ R.drawable.big_day_bg, R.drawable.big_day_hour, R.drawable.big_day_minute,
					R.drawable.big_night_bg, R.drawable.big_night_hour, R.drawable.big_night_minute,
					R.drawable.big_second },
			{ R.drawable.middle_day_bg, R.drawable.middle_day_hour, R.drawable.middle_day_minute,
					R.drawable.middle_night_bg, R.drawable.middle_night_hour, R.drawable.middle_night_minute,
					R.drawable.middle_second },
			{ R.drawable.small_day_bg, R.drawable.small_day_hour, R.drawable.small_day_minute,
					R.drawable.small_night_bg, R.drawable.small_night_hour, R.drawable.small_night_minute,
					R.drawable.small_second } };
	private final TimeZone mTimeZone;
	private final int mSize;
	private final Drawable[] mDrawables;

	private final Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			invalidate();
			postDelayed(this, 1000);
		}
	};

	public AnalogClock(Context context, String zoneId, int size) {
		super(context);
		mTimeZone = TimeZone.getTimeZone(zoneId);
		// Any size other than Const.BIG or Const.MIDDLE falls to the small preset, so the index is
		// always 0, 1 or 2.
		int index = size == Const.BIG ? 0 : size == Const.MIDDLE ? 1 : 2;
		mSize = SIZES[index];
		mDrawables = new Drawable[DRAWABLES[index].length];
		for (int i = 0; i < mDrawables.length; i++) {
			mDrawables[i] = getResources().getDrawable(DRAWABLES[index][i]);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs; the view is always mSize square, for example 300 by
		// 300 for the middle preset.
		setMeasuredDimension(mSize, mSize);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(mTicker);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mTicker);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Calendar now = Calendar.getInstance(mTimeZone);
		int hour = now.get(Calendar.HOUR);
		int minute = now.get(Calendar.MINUTE);
		int second = now.get(Calendar.SECOND);
		int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
		// Hours 6 through 17 select the day drawables at indexes 0 to 2, and all other hours the
		// night ones at 3 to 5. Index 6, the second hand, is shared by both sets.
		int offset = hourOfDay >= 6 && hourOfDay < 18 ? 0 : 3;
		Drawable dial = mDrawables[offset];
		dial.setBounds(0, 0, mSize, mSize);
		dial.draw(canvas);
		// HOUR runs 0 to 11, so at 3:30 the hour hand turns 3*30 + 30/2 = 105 degrees. The minute
		// hand adds seconds/10, so it moves smoothly between marks.
		drawHand(canvas, mDrawables[offset + 1], hour * 30 + minute / 2f, 0.25f, 0.04f);
		drawHand(canvas, mDrawables[offset + 2], minute * 6 + second / 10f, 0.38f, 0.03f);
		drawHand(canvas, mDrawables[6], second * 6, 0.42f, 0.01f);
	}

	/** 从表盘中心画出一根指针，length 和 width 为占表盘的比例 */
	private void drawHand(Canvas canvas, Drawable hand, float degrees, float length, float width) {
		int center = mSize / 2;
		// The hand points up from the center before rotation. For the small preset, 150 * 0.01 / 2
		// truncates to 0, so the width is floored at 1 pixel.
		int halfWidth = Math.max(1, (int) (mSize * width / 2));
		hand.setBounds(center - halfWidth, center - (int) (mSize * length), center + halfWidth, center);
		canvas.save();
		canvas.rotate(degrees, center, center);
		hand.draw(canvas);
		canvas.restore();
	}
}
