/*
 * Draws this month as a seven-column grid under a weekday header row, with cells, circles and text
 * sized from the view at each draw. Today, the month length and the first day's column are read
 * once in the constructor and not refreshed. Day styles come from the adapter at position day-1,
 * and setAdapter and notifyDataSetChanged only request a redraw.
 */
package com.lanrolor.sing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * 签到日历：画本月的星期标题和每天的格子，格子的样式由 SignAdapter 给出的状态决定；
 * 点击今天(且还没签到)的格子时回调 OnTodayClickListener
 */
public class SignView extends View {
	private static final String[] WEEKS = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int COLOR_SIGNED = Color.parseColor("#FF7F27");
	private static final int COLOR_UNSIGNED = Color.parseColor("#999999");
	private static final int COLOR_WEEK = Color.parseColor("#333333");

	private SignAdapter adapter;
	private OnTodayClickListener onTodayClickListener;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int dayOfMonthToday;
	private int daysOfMonth;
	// 1 号前面空出的格子数(周日为一周第一天)
	private int firstDayOffset;
	private int rows;

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar calendar = Calendar.getInstance();
		dayOfMonthToday = calendar.get(Calendar.DAY_OF_MONTH);
		daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from SUNDAY=1, so a month starting on Wednesday (4) gets offset 3,
		// matching the Sunday-first header.
		firstDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Ceiling of cells over 7: offset 3 with 31 days gives (3+31+6)/7 = 5 rows.
		rows = (firstDayOffset + daysOfMonth + 6) / 7;
		textPaint.setTextAlign(Paint.Align.CENTER);
		circlePaint.setColor(COLOR_SIGNED);
		circlePaint.setStrokeWidth(2);
	}

	private float cellWidth() {
		return getWidth() / 7f;
	}

	// 第一行是星期标题
	private float cellHeight() {
		return getHeight() / (float) (rows + 1);
	}

	private int getDayType(int day) {
		if (adapter == null || day > adapter.getCount()) {
			return DayType.UNSIGNED.getValue();
		}
		return adapter.getDayType(day - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = cellWidth();
		float cellH = cellHeight();
		float radius = Math.min(cellW, cellH) * 0.38f;
		textPaint.setTextSize(Math.min(cellW, cellH) * 0.36f);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// ascent is negative, so half of -(ascent+descent) moves the baseline down enough to
		// centre the glyphs on the given y.
		float textOffset = -(fm.ascent + fm.descent) / 2;

		textPaint.setColor(COLOR_WEEK);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEKS[i], cellW * i + cellW / 2, cellH / 2 + textOffset, textPaint);
		}

		for (int day = 1; day <= daysOfMonth; day++) {
			int index = firstDayOffset + day - 1;
			float cx = cellW * (index % 7) + cellW / 2;
			// Day 10 with offset 3 is index 12: column 12%7 = 5, row 12/7 = 1, plus one band for
			// the header.
			float cy = cellH * (index / 7 + 1) + cellH / 2;
			int type = getDayType(day);
			// textPaint is shared, so each branch sets its colour before the day number is drawn.
			if (type == DayType.SIGNED.getValue()) {
				circlePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(cx, cy, radius, circlePaint);
				textPaint.setColor(Color.WHITE);
			} else if (type == DayType.WAITING.getValue()) {
				circlePaint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(cx, cy, radius, circlePaint);
				textPaint.setColor(COLOR_SIGNED);
			} else {
				textPaint.setColor(COLOR_UNSIGNED);
			}
			canvas.drawText(String.valueOf(day), cx, cy + textOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
			return true;
		case MotionEvent.ACTION_UP:
			// Inverts the layout: a tap in band 2, column 5 with offset 3 gives row 1 and day
			// 7+5-3+1 = 10.
			int row = (int) (event.getY() / cellHeight()) - 1;
			int col = (int) (event.getX() / cellWidth());
			int day = row * 7 + col - firstDayOffset + 1;
			// row >= 0 excludes the header; comparing with today also rejects blank cells, whose
			// day works out to 0 or less, and cells past the month.
			if (row >= 0 && col < 7 && day == dayOfMonthToday
					&& getDayType(day) == DayType.WAITING.getValue() && onTodayClickListener != null) {
				onTodayClickListener.onTodayClick();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void setAdapter(SignAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	/**
	 * 今天是本月第几天(从 1 开始)
	 */
	public int getDayOfMonthToday() {
		return dayOfMonthToday;
	}

	public void setOnTodayClickListener(OnTodayClickListener onTodayClickListener) {
		this.onTodayClickListener = onTodayClickListener;
	}

	public interface OnTodayClickListener {
		void onTodayClick();
	}

	public enum DayType {
		SIGNED(0), UNSIGNED(1), WAITING(2);

		private int value;

		DayType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
