package com.lib.totp;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Base 32 in two forms. encode writes a number with the 32 digits 0-9 and A-V, so "0" pads it on
 * the left like any number (32 gives "10"). decode reads RFC 4648 text (A-Z, 2-7), the form TOTP
 * secret keys are shared in; spaces, dashes and '=' padding are skipped and case is ignored.
 */
public class Base32String {

	private static final String NUMBER_DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUV";
	private static final String RFC4648_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	public static class DecodingException extends Exception {
		public DecodingException(String message) {
			super(message);
		}
	}

	/**
	 * A non-negative number in base 32; negative numbers get a leading '-'.
	 */
	public static String encode(long value) {
		if (value == 0)
			return "0";
		boolean negative = value < 0;
		StringBuilder sb = new StringBuilder();
		long v = Math.abs(value);
		while (v > 0) {
			sb.append(NUMBER_DIGITS.charAt((int) (v % 32)));
			v /= 32;
		}
		if (negative)
			sb.append('-');
		return sb.reverse().toString();
	}

	public static byte[] decode(String encoded) throws DecodingException {
		String text = encoded.trim().replace(" ", "").replace("-", "").replace("=", "").toUpperCase(Locale.US);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int buffer = 0;
		int bitsLeft = 0;
		for (int i = 0; i < text.length(); i++) {
			int val = RFC4648_ALPHABET.indexOf(text.charAt(i));
			if (val < 0)
				throw new DecodingException("Illegal character: " + text.charAt(i));
			buffer = (buffer << 5) | val;
			bitsLeft += 5;
			if (bitsLeft >= 8) {
				out.write((buffer >> (bitsLeft - 8)) & 0xFF);
				bitsLeft -= 8;
			}
		}
		return out.toByteArray();
	}
}
