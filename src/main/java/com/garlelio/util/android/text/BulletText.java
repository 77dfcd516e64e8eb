package com.garlelio.util.android.text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;

public final class BulletText {

	private BulletText() {}

	/**
	 * The lines as a bulleted list, one paragraph each, with {@code gap} pixels between bullet and
	 * text.
	 */
	public static CharSequence build(int gap, CharSequence... lines) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		for (int i = 0; i < lines.length; i++) {
			int start = sb.length();
			sb.append(lines[i]);
			// No newline after the last line, so the text ends without an empty paragraph.
			if (i < lines.length - 1) {
				sb.append('\n');
			}
			// The span covers the line and its newline, which makes it a whole paragraph, as
			// BulletSpan needs.
			sb.setSpan(new BulletSpan(gap), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}
}
