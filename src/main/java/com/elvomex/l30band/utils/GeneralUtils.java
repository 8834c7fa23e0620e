package com.elvomex.l30band.utils;

import java.util.regex.Pattern;

public class GeneralUtils {
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** True for null, blank text or the text "null" (what a JSON null turns into). */
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0 || s.trim().equalsIgnoreCase("null");
	}

	/** True for an address of the form name@domain.tld. */
	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}
}
