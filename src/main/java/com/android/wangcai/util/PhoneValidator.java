/*
 * Checks phone numbers and passwords against precompiled patterns, returning true only when the
 * whole string matches.
 */
package com.android.wangcai.util;

import java.util.regex.Pattern;

/**
 * Input rules for the account screens; the server applies the same ones.
 */
public final class PhoneValidator {
	// A mainland mobile number: 11 digits starting with 13 to 19
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	// 6 to 16 letters, digits or symbols (printable ASCII, no space)
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,16}$");

	private PhoneValidator() {
	}

	public static boolean isValidPhone(String phone) {
		// The pattern is anchored at both ends, so a twelve-digit "138123456789" fails even though
		// its first eleven digits fit.
		return PHONE.matcher(phone).matches();
	}

	public static boolean isValidPassword(String pwd) {
		return PASSWORD.matcher(pwd).matches();
	}
}
