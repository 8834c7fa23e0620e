/*
 * Builds its view in code, with no layout file: a horizontal row holding a spinner and a white
 * label on a rounded dark box. The window background is transparent, so only the box shows.
 * setMessage returns the dialog so calls can chain before show().
 */
package com.elvomex.l30band.view.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small modal "loading" box: a spinner and a message, built in code. */
public class LoadingProgressDialog extends Dialog {
	private final TextView messageView;

	public LoadingProgressDialog(Context context) {
		super(context);
		// This call must come before setContentView, because the window refuses a feature once its
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are given in dp. At density 2.0, pad is 32 px and the corner radius is 16 px.
		int pad = (int) (16 * density);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.HORIZONTAL);
		box.setGravity(Gravity.CENTER_VERTICAL);
		box.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xE0333333);
		bg.setCornerRadius(8 * density);
		box.setBackground(bg);
		box.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setPadding(pad, 0, 0, 0);
		box.addView(messageView);
		setContentView(box);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Taps outside do not close the dialog, but back still cancels it, since setCancelable is
		// left at its default.
		setCanceledOnTouchOutside(false);
	}

	public static LoadingProgressDialog createDialog(Context context) {
		return new LoadingProgressDialog(context);
	}

	public LoadingProgressDialog setMessage(String message) {
		messageView.setText(message);
		return this;
	}
}
