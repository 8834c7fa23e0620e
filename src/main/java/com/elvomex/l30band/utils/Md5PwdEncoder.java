package com.elvomex.l30band.utils;

/** The password as the server takes it (encryptMode=1): the lower-case hex MD5 of its UTF-8 bytes. */
public class Md5PwdEncoder {
	public static String encodePassword(String password) {
		return MathUtils.encode(password, "MD5");
	}
}
