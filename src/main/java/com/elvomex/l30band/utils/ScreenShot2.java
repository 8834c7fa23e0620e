package com.elvomex.l30band.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshot of an activity's window, saved as PNG.
 */
public class ScreenShot2 {

	/**
	 * Draws the activity's whole window into a bitmap and writes it to the file as PNG,
	 * creating the folder if needed. Returns false when nothing could be written.
	 */
	public static boolean shoot(Activity a, File file) {
		View view = a.getWindow().getDecorView();
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			Log.e("ScreenShot2", "window not laid out, no screenshot");
			return false;
		}
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e("ScreenShot2", "screenshot not written: " + e);
			return false;
		} finally {
			b.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
