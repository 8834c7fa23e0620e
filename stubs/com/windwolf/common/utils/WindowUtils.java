// Stand-in for the outside helper library com.windwolf.common (served by no registry).
package com.windwolf.common.utils;

import android.content.Context;

public class WindowUtils {
	/** Density-independent pixels to pixels, rounded. */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
