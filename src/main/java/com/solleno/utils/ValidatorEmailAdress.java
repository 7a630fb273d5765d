package com.solleno.utils;

import java.util.regex.Pattern;

/** Checks the form of an e-mail address: name@domain.tld, no spaces. */
public class ValidatorEmailAdress {
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isValidEmailAddress(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}
}
