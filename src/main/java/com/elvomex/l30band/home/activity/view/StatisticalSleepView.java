package com.elvomex.l30band.home.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.elvomex.l30band.model.SleepStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * One night's sleep as a time line: the segments side by side from the bed time on, each as
 * wide as its minutes and as tall as its depth (status "0" deep, "1" light, else awake). The
 * cursor follows setX: a vertical line with the clock time under it and the text from setText.
 */
public class StatisticalSleepView extends View {

	private int view_width, view_height;
	private List<SleepStatus.Segment> list = new ArrayList<SleepStatus.Segment>();
	private int rect_width, maxHeight, space, startSite, starttime;
	private int DATE_TYEP;
	private String text;
	private float x = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float textSize;

	public StatisticalSleepView(Context context, int width, int height) {
		super(context);
		view_width = width;
		view_height = height;
		textSize = 12 * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Sets the segments, the width of one minute (0: the night fills the width) and the height
	 * of a deep-sleep segment.
	 */
	public void initView(List<SleepStatus.Segment> list, int rect_width, int maxHeight) {
		this.list = list == null ? new ArrayList<SleepStatus.Segment>() : list;
		this.rect_width = rect_width;
		this.maxHeight = maxHeight;
		x = -1;
	}

	/** Bed time, in minutes after midnight. */
	public void setStarttime(int starttime) {
		this.starttime = starttime;
	}

	public void setDATE_TYEP(int type) {
		DATE_TYEP = type;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public int getSpace() {
		return space;
	}

	public void setStartSite(int startSite) {
		this.startSite = startSite;
	}

	public int getStartSite() {
		return startSite;
	}

	/** Width of one minute of the time line. */
	public float getRect_width() {
		int total = total(list);
		int w = getWidth() > 0 ? getWidth() : view_width;
		return rect_width > 0 ? rect_width : total > 0 ? (w - 2f * startSite) / total : 0;
	}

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

	private static int total(List<SleepStatus.Segment> list) {
		int t = 0;
		for (int i = 0; i < list.size(); i++) {
			t += list.get(i).length;
		}
		return t;
	}

	private static String clock(int minutes) {
		minutes = ((minutes % 1440) + 1440) % 1440;
		return minutes / 60 + ":" + (minutes % 60 < 10 ? "0" : "") + minutes % 60;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		float baseline = h - textSize * 1.6f;
		float room = maxHeight > 0 ? Math.min(maxHeight, baseline - textSize * 2.6f) : baseline - textSize * 2.6f;
		int total = total(list);
		float minute = getRect_width();
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		float left = startSite;
		for (int i = 0; i < list.size(); i++) {
			SleepStatus.Segment s = list.get(i);
			float right = left + s.length * minute;
			float depth;
			if ("0".equals(s.status)) {
				paint.setColor(0xFF4B2E9E);
				depth = 1f;
			} else if ("1".equals(s.status)) {
				paint.setColor(0xFF8C73E0);
				depth = 0.6f;
			} else {
				paint.setColor(0xFFF2B233);
				depth = 0.3f;
			}
			canvas.drawRect(left, baseline - room * depth, right, baseline, paint);
			left = right + space;
		}
		paint.setColor(0xFF999999);
		paint.setStrokeWidth(1);
		canvas.drawLine(0, baseline, w, baseline, paint);
		if (total == 0) {
			return;
		}
		// whole hours along the time line
		paint.setColor(0xFF666666);
		int step = total * minute / 60 < textSize * 3 ? 2 : 1;
		for (int m = (60 - starttime % 60) % 60; m <= total; m += 60) {
			if (((starttime + m) / 60) % step == 0) {
				canvas.drawText(String.valueOf(((starttime + m) / 60) % 24), startSite + m * minute,
						h - textSize * 0.4f, paint);
			}
		}
		if (x < 0) {
			return;
		}
		paint.setColor(0xFF444444);
		paint.setStrokeWidth(2);
		canvas.drawLine(x, textSize * 2.6f, x, baseline, paint);
		int at = Math.min(Math.max((int) ((x - startSite) / minute), 0), total);
		String tip = clock(starttime + at) + (text == null ? "" : "  " + text);
		float half = paint.measureText(tip) / 2;
		canvas.drawText(tip, Math.min(Math.max(x, half), w - half), textSize * 1.8f, paint);
	}
}
