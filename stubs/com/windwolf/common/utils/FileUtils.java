// Stand-in for the outside helper library com.windwolf.common (served by no registry).
package com.windwolf.common.utils;

import android.os.Environment;

public class FileUtils {
	/** The external storage root, ending in "/". */
	public static String getSDPATH() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}
}
