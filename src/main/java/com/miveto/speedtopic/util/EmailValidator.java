package com.miveto.speedtopic.util;

import java.util.regex.Pattern;

/**
 * Checks of what the user types as an email address or a mobile number.
 */
public class EmailValidator {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	// 中国大陆手机号：1 开头的 11 位数字
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isValid(String email) {
		return EMAIL.matcher(email).matches();
	}

	public static boolean isValidMobile(String mobile) {
		return MOBILE.matcher(mobile).matches();
	}
}
