package com.contacts.util.email;

import java.util.regex.Pattern;

/**
 * Stand-in for the contacts module's EmailValidator (an app module that no registry serves):
 * checks that a string is one plain email address, local-part@domain with a dotted domain.
 */
public final class EmailValidator {

	private static final Pattern ADDRESS = Pattern.compile(
			"[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
					+ "@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*"
					+ "\\.[A-Za-z]{2,}");

	private EmailValidator() {
	}

	public static boolean isValid(String email) {
		return email != null && email.length() <= 254 && ADDRESS.matcher(email).matches();
	}
}
