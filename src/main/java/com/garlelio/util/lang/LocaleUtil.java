package com.garlelio.util.lang;

import java.util.Locale;

public final class LocaleUtil {

	private LocaleUtil() {}

	public static boolean isEnglish(Locale locale) {
		return locale != null && "en".equals(locale.getLanguage());
	}

	public static boolean isBritish(Locale locale) {
		// Both GB and UK are accepted as the country code.
		return locale != null && ("GB".equals(locale.getCountry()) || "UK".equals(locale.getCountry()));
	}

	/**
	 * True when every part asked for is the same in both (case-insensitive). Asking for no part
	 * always matches.
	 */
	public static boolean matches(Locale a, Locale b, boolean language, boolean country, boolean variant) {
		// A null locale never matches, even when no part is asked for.
		if (a == null || b == null) {
			return false;
		}
		if (language && !a.getLanguage().equalsIgnoreCase(b.getLanguage())) {
			return false;
		}
		if (country && !a.getCountry().equalsIgnoreCase(b.getCountry())) {
			return false;
		}
		// Locale parts are empty strings rather than null, so the comparisons need no null checks.
		return !variant || a.getVariant().equalsIgnoreCase(b.getVariant());
	}
}
