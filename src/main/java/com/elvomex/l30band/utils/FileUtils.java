package com.elvomex.l30band.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/** Opens the asset of that name. */
	public static InputStream AssetsToString(Context context, String name) throws IOException {
		return context.getAssets().open(name);
	}

	/** Copies the stream into the file at path (creating its folder) and closes the stream. */
	public static void inStreamToFile(InputStream in, String path) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
