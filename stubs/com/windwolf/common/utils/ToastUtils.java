// Stand-in for the outside helper library com.windwolf.common (served by no registry):
// one reused toast, so a new text replaces the one on screen.
package com.windwolf.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
	private static Toast toast;

	public static void showTextToast(Context context, String text) {
		showTextToast(context, text, Toast.LENGTH_SHORT);
	}

	/** duration: Toast.LENGTH_SHORT/LENGTH_LONG, or milliseconds (3500 and more is long). */
	public static void showTextToast(final Context context, final String text, int duration) {
		final int length = (duration == Toast.LENGTH_LONG || duration >= 3500) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					show(context, text, length);
				}
			});
		} else {
			show(context, text, length);
		}
	}

	private static void show(Context context, String text, int length) {
		if (context == null) {
			return;
		}
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), text, length);
		toast.show();
	}
}
