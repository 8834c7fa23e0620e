package com.elvomex.l30band.home.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Bar chart of the values it is given. Bar i spans startSite + i * (rect_width + space) to that
 * plus rect_width, so a touch x maps back to its bar as (x - startSite) / (rect_width + space).
 * The cursor follows setX: a vertical line there, with the text set by setText above it (for a
 * month, led by the label of the day under the line).
 */
public class StatisticalView extends View {

	private int view_width, view_height;
	/** 0 steps, 1 distance, 2 calories, 4 sleep: picks the chart's colour. */
	private int TYPE;
	/** 0 the 24 hours of a day, 1 the 7 days of a week, 2 the days of a month. */
	private int DATE_TYEP;
	private ArrayList<Integer> data = new ArrayList<Integer>();
	private ArrayList<String> labels;
	private ArrayList<Integer> rect_color;
	private ArrayList<String> monthList;
	private boolean oneColor = true;
	private int rect_width, maxHeight, space, startSite;
	private String text;
	/** The cursor's x; below 0 means it rests on the first bar. */
	private float x = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float textSize;

	public StatisticalView(Context context, int width, int height) {
		super(context);
		view_width = width;
		view_height = height;
		textSize = 12 * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Sets the values, the labels under the bars (null: hours, weekdays or day numbers by
	 * DATE_TYEP), each bar's width and the height of the largest bar. Clears the cursor.
	 */
	public void initView(ArrayList<Integer> data, ArrayList<String> labels, int rect_width, int maxHeight) {
		this.data = data == null ? new ArrayList<Integer>() : data;
		this.labels = labels;
		this.rect_width = rect_width;
		this.maxHeight = maxHeight;
		x = -1;
		text = null;
	}

	public void setTYPE(int type) {
		TYPE = type;
	}

	public void setDATE_TYEP(int type) {
		DATE_TYEP = type;
	}

	/** true: every bar in the chart's colour; false: bar i in setRect_color's colour i. */
	public void setOneColor(boolean oneColor) {
		this.oneColor = oneColor;
	}

	public void setRect_color(ArrayList<Integer> rect_color) {
		this.rect_color = rect_color;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public int getSpace() {
		return space;
	}

	/** Left offset of the first bar. */
	public void setStartSite(int startSite) {
		this.startSite = startSite;
	}

	public int getStartSite() {
		return startSite;
	}

	/** The bar width given to initView; one given before layout (0 or less) gives way to bars sharing the view's width. */
	public int getRect_width() {
		if (rect_width > 0 || data.isEmpty()) {
			return rect_width;
		}
		int w = getWidth() > 0 ? getWidth() : view_width;
		return Math.max(1, (w - 2 * startSite - (data.size() - 1) * space) / data.size());
	}

	/** Labels of the days of the month, one per bar. */
	public void setMonthList(ArrayList<String> monthList) {
		this.monthList = monthList;
	}

	/** Text shown at the cursor. */
	public void setText(String text) {
		this.text = text;
	}

	/** Moves the cursor to x (the view itself stays where it is). */
	@Override
	public void setX(float x) {
		this.x = x;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(view_width > 0 ? view_width : getDefaultSize(0, widthMeasureSpec),
				view_height > 0 ? view_height : getDefaultSize(0, heightMeasureSpec));
	}

	private int typeColor() {
		switch (TYPE) {
		case 1:
			return 0xFF2EAD5B;
		case 2:
			return 0xFFF08A24;
		case 4:
			return 0xFF7A5CC8;
		default:
			return 0xFF1E88E5;
		}
	}

	private String label(int i) {
		if (labels != null) {
			return i < labels.size() ? labels.get(i) : null;
		}
		if (DATE_TYEP == 0) {
			return i % 6 == 0 ? String.valueOf(i) : null;
		} else if (DATE_TYEP == 1) {
			// Monday first
			int[] days = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
					Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };
			return i < 7 ? DateFormatSymbols.getInstance().getShortWeekdays()[days[i]] : null;
		}
		return i == 0 || (i + 1) % 5 == 0 ? String.valueOf(i + 1) : null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getHeight();
		int w = getWidth();
		float baseline = h - textSize * 1.6f;
		int max = 0;
		for (int i = 0; i < data.size(); i++) {
			max = Math.max(max, data.get(i));
		}
		// the tallest bar is maxHeight high (or as high as fits), below the cursor text
		float room = maxHeight > 0 ? Math.min(maxHeight, baseline - textSize * 2.6f) : baseline - textSize * 2.6f;
		int rect_width = getRect_width();
		float pitch = rect_width + space;
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < data.size(); i++) {
			float left = startSite + i * pitch;
			if (max > 0 && data.get(i) > 0 && rect_width > 0) {
				boolean own = !oneColor && rect_color != null && i < rect_color.size();
				paint.setColor(own ? rect_color.get(i) : typeColor());
				float top = baseline - (float) data.get(i) * room / max;
				canvas.drawRect(left, top, left + rect_width, baseline, paint);
			}
			String barLabel = label(i);
			if (barLabel != null) {
				paint.setColor(0xFF666666);
				canvas.drawText(barLabel, left + rect_width / 2f, h - textSize * 0.4f, paint);
			}
		}
		paint.setColor(0xFF999999);
		paint.setStrokeWidth(1);
		canvas.drawLine(0, baseline, w, baseline, paint);

		if ((x < 0 && text == null) || data.isEmpty()) {
			return;
		}
		float cx = x >= 0 ? x : startSite + rect_width / 2f;
		paint.setColor(typeColor());
		paint.setStrokeWidth(2);
		canvas.drawLine(cx, textSize * 2.6f, cx, baseline, paint);
		String tip = text == null ? "" : text;
		if (DATE_TYEP == 2 && monthList != null && pitch > 0) {
			int i = Math.min(Math.max((int) ((cx - startSite) / pitch), 0), data.size() - 1);
			if (i < monthList.size()) {
				tip = monthList.get(i) + "  " + tip;
			}
		}
		if (tip.trim().length() > 0) {
			// keep the text inside the view
			float half = paint.measureText(tip) / 2;
			float tx = Math.min(Math.max(cx, half), w - half);
			canvas.drawText(tip, tx, textSize * 1.8f, paint);
		}
	}
}
