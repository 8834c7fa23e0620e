package com.elvomex.l30band.utils;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class DialogAttrSettingUtil {
	/** Shows a picker dialog's window across the full width at the bottom of the screen. */
	public static void setDialogShowStyle(Window window) {
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
	}
}
