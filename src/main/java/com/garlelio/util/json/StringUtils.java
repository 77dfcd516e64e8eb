package com.garlelio.util.json;

import android.text.SpannableString;
import android.text.Spanned;

/**
 * Text helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/** The text with the given spans over all of it. */
	public static CharSequence style(CharSequence text, Object... spans) {
		SpannableString s = new SpannableString(text);
		for (Object span : spans) {
			// Exclusive at both ends: text later inserted at either edge of an editable copy stays
			// unstyled.
			s.setSpan(span, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}
}
