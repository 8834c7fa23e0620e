package com.elvomex.l30band.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Number, text and unit helpers. Heights are whole cm or whole inches (shown as F'I"); weights
 * are "whole.tenth" strings, returned as {whole, tenth}. Conversions round to the nearest unit,
 * so inches -> cm -> inches and kg -> lbs -> kg give back the value they started from.
 */
public class MathUtils {
	/** Kilograms in one pound, times 10^8 (1 lb = 0.45359237 kg exactly). */
	private static final long KG_PER_LB_E8 = 45359237L;
	private static final double M_PER_MI = 1609.344;

	/** 1 in = 2.54 cm; whole numbers, rounded half up. */
	public static int inToCm(int in) {
		return Math.floorDiv(in * 254 + 50, 100);
	}

	public static int cmToIn(int cm) {
		return Math.floorDiv(cm * 100 + 127, 254);
	}

	/** {feet, inches} of a height in cm. */
	public static int[] cmToFt(int cm) {
		int in = cmToIn(cm);
		return new int[] { in / 12, in % 12 };
	}

	/** Total inches of a height written F'I" (e.g. 5'7"). */
	public static int ftToIn(String ft) {
		String[] p = ft.replace("\"", "").trim().split("'");
		int inches = p.length > 1 && p[1].trim().length() > 0 ? Integer.parseInt(p[1].trim()) : 0;
		return Integer.parseInt(p[0].trim()) * 12 + inches;
	}

	public static int ftToCm(String ft) {
		return inToCm(ftToIn(ft));
	}

	/** Inches written F'I" (e.g. 67 gives 5'7"). */
	public static String inToFt(int in) {
		return in / 12 + "'" + in % 12 + "\"";
	}

	/** {whole, tenth} pounds of a weight in kg ("70.5"). */
	public static int[] kgTolbs(String kg) {
		long tenths = toTenths(kg);
		long lbTenths = (tenths * 100000000L + KG_PER_LB_E8 / 2) / KG_PER_LB_E8;
		return new int[] { (int) (lbTenths / 10), (int) (lbTenths % 10) };
	}

	/** {whole, tenth} kilograms of a weight in pounds ("155.4"). */
	public static int[] lbsToKg(String lbs) {
		long tenths = toTenths(lbs);
		long kgTenths = (tenths * KG_PER_LB_E8 + 50000000L) / 100000000L;
		return new int[] { (int) (kgTenths / 10), (int) (kgTenths % 10) };
	}

	private static long toTenths(String value) {
		return new BigDecimal(value.trim()).movePointRight(1).setScale(0, RoundingMode.HALF_UP).longValue();
	}

	/** Metres to miles, to two decimals. */
	public static double mToMi(double m) {
		return keepDecimal(m / M_PER_MI, 2);
	}

	/** d rounded half up to the given number of decimals. */
	public static double keepDecimal(double d, int decimals) {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return d;
		}
		return new BigDecimal(Double.toString(d)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	/** Lower-case hex digest of str's UTF-8 bytes with the given algorithm ("MD5"). */
	public static String encode(String str, String algorithm) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(algorithm, e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** s with the character at index replaced by replacement. */
	public static String replaceIndex(int index, String s, String replacement) {
		return s.substring(0, index) + replacement + s.substring(index + 1);
	}

	/** Bytes as lower-case hex pairs separated by spaces, for logs. */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02x", bytes[i] & 0xff));
		}
		return sb.toString();
	}

	/** Each UTF-16 unit of s as four hex digits, high byte first (UTF-16BE). */
	public static String string2Unicode(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			sb.append(String.format("%04x", (int) s.charAt(i)));
		}
		return sb.toString();
	}

	/** A hex string cut into two-digit byte strings. */
	public static ArrayList<String> getName(String hex) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			list.add(hex.substring(i, i + 2));
		}
		return list;
	}
}
