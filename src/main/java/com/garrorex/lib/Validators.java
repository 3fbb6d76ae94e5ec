package com.garrorex.lib;

import android.util.Patterns;

import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * Checks of what users type. Callers trim the text first.
 */
public class Validators {

	private static final Pattern ZIP_CODE = Pattern.compile("^\\d{5}(-\\d{4})?$");
	private static final Pattern CANADIAN_POSTAL_CODE = Pattern.compile("^[ABCEGHJ-NPRSTVXY]\\d[ABCEGHJ-NPRSTV-Z][ -]?\\d[ABCEGHJ-NPRSTV-Z]\\d$", Pattern.CASE_INSENSITIVE);
	private static final Pattern PHONE_CHARACTERS = Pattern.compile("^\\+?[0-9 ()\\-.]+$");
	private static final Pattern PERSON_NAME = Pattern.compile("^\\p{L}[\\p{L} ,'\\-.]*$");
	private static final Pattern FIVE_DIGIT = Pattern.compile("^\\d{5}$");
	private static final Pattern NO_SPACES = Pattern.compile("^\\S+$");

	private static final HashSet<String> US_STATES = new HashSet<String>(Arrays.asList(
			"AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA", "HI", "ID", "IL", "IN",
			"IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV", "NH",
			"NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX", "UT",
			"VT", "VA", "WA", "WV", "WI", "WY", "PR", "GU", "VI", "AS", "MP", "AA", "AE", "AP"));
	private static final HashSet<String> CANADIAN_PROVINCES = new HashSet<String>(Arrays.asList(
			"AB", "BC", "MB", "NB", "NL", "NS", "NT", "NU", "ON", "PE", "QC", "SK", "YT"));

	/**
	 * 12345 or 12345-6789.
	 */
	public boolean isZipCode(String text) {
		return text != null && ZIP_CODE.matcher(text.trim()).matches();
	}

	/**
	 * A1A 1A1, with or without the space or a dash, in either case.
	 */
	public boolean isCanadianPostalCode(String text) {
		return text != null && CANADIAN_POSTAL_CODE.matcher(text.trim()).matches();
	}

	public boolean isEMailAddress(String text) {
		return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
	}

	/**
	 * Ten digits, or eleven starting with 1, written with any of spaces, dashes, dots and
	 * parentheses.
	 */
	public boolean isPhoneNumber(String text) {
		if (text == null || !PHONE_CHARACTERS.matcher(text.trim()).matches()) return false;
		String digits = text.replaceAll("[^0-9]", "");
		return digits.length() == 10 || (digits.length() == 11 && digits.startsWith("1"));
	}

	/**
	 * Letters, with spaces, commas, apostrophes, dashes and dots after the first letter; the city
	 * searches pass "City, ST" names through it.
	 */
	public boolean isPersonName(String text) {
		return text != null && PERSON_NAME.matcher(text.trim()).matches();
	}

	public boolean isFiveDigit(String text) {
		return text != null && FIVE_DIGIT.matcher(text.trim()).matches();
	}

	/**
	 * At least 6 characters, no spaces.
	 */
	public boolean isUserName(String text) {
		return text != null && text.length() >= 6 && NO_SPACES.matcher(text).matches();
	}

	/**
	 * At least 6 characters, no spaces.
	 */
	public boolean isPassword(String text) {
		return text != null && text.length() >= 6 && NO_SPACES.matcher(text).matches();
	}

	/**
	 * A two-letter US state or Canadian province code.
	 */
	public boolean isState(String text) {
		return isStateUS(text) || isStateCanada(text);
	}

	public boolean isStateUS(String text) {
		return text != null && US_STATES.contains(text.trim().toUpperCase());
	}

	public boolean isStateCanada(String text) {
		return text != null && CANADIAN_PROVINCES.contains(text.trim().toUpperCase());
	}
}
