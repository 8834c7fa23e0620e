// Stand-in for the outside helper library com.windwolf.common (served by no registry).
package com.windwolf.common.utils;

import android.util.Log;

public class LogUtil {
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
