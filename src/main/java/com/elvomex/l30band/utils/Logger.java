/*
 * Writes debug lines under one tag; a null message is logged as "null".
 */
package com.elvomex.l30band.utils;

import android.util.Log;

public class Logger {
	private static final String TAG = "L30Band";

	public static void msg(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
