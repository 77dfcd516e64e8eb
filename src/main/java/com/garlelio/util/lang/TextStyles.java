package com.garlelio.util.lang;

import android.text.SpannableString;
import android.text.Spanned;

public final class TextStyles {

	private TextStyles() {}

	/** The text with the span over all of it; null text gives null. */
	public static CharSequence apply(CharSequence text, Object span) {
		if (text == null) {
			return null;
		}
		SpannableString result = new SpannableString(text);
		// Inclusive at both ends, so text later inserted at either edge of an editable copy gets
		// the span.
		result.setSpan(span, 0, result.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return result;
	}
}
