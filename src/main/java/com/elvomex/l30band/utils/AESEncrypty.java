package com.elvomex.l30band.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the key's UTF-8 bytes as the AES key (the 32-character MD5 hex
 * the app passes gives AES-256); the result is lower-case hex, so it can go into a URL.
 */
public class AESEncrypty {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final SecretKeySpec key;

	public AESEncrypty(String key) {
		this.key = new SecretKeySpec(key.getBytes(UTF8), "AES");
	}

	public String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] out = cipher.doFinal(text.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : out) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
