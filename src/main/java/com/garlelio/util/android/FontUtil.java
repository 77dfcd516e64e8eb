/*
 * Maps the app's font numbers 1 to 5 to platform typefaces made from named system font families,
 * creating each typeface once and caching it. applyFont sets a cached typeface on a view.
 * applyFonts rewrites the style spans of styled text to use the cached fonts. getLineTop measures
 * from a laid-out line's baseline.
 */
package com.garlelio.util.android;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.garlelio.util.android.text.PlainStyleSpan;

/**
 * The app's fonts by number. The numbers are those of the font attribute of the themed text views
 * (index 0 of their styleable), so XML and code name the same fonts. Each is one of the machine's
 * font families.
 */
public final class FontUtil {

	public static final int REGULAR = 1;
	public static final int MEDIUM = 2;
	public static final int BOLD = 3;
	public static final int LIGHT = 4;
	public static final int SERIF = 5;

	/** The sans-serif text font. */
	public static final int ProximaNova = REGULAR;
	/** The serif title font. */
	public static final int SeaNew = SERIF;

	public static final int FONT_PRIMARY = MEDIUM;
	public static final int FONT_SECONDARY = REGULAR;
	public static final int FONT_ALT = SERIF;
	public static final int TITLE_FONT = SERIF;
	public static final int BADGE_FONT = BOLD;

	/**
	 * Indexed by font number, so slot 0 stays empty and SERIF is the last index.
	 */
	private static final Typeface[] cache = new Typeface[SERIF + 1];

	private FontUtil() {}

	/** The typeface for the font number; an unknown number gives the regular font. */
	public static Typeface getTypeface(int font) {
		// Out-of-range numbers such as 0 or 6 fall back to 1, which also keeps the index inside
		// the cache.
		if (font < REGULAR || font > SERIF) {
			font = REGULAR;
		}
		// Locks the cache so that two threads asking for the same font at once create it only
		// once.
		synchronized (cache) {
			if (cache[font] == null) {
				cache[font] = create(font);
			}
			return cache[font];
		}
	}

	private static Typeface create(int font) {
		switch (font) {
			case BOLD: return Typeface.create("sans-serif", Typeface.BOLD);
			case MEDIUM: return Typeface.create("sans-serif-medium", Typeface.NORMAL);
			case LIGHT: return Typeface.create("sans-serif-light", Typeface.NORMAL);
			case SERIF: return Typeface.create("serif", Typeface.NORMAL);
			// REGULAR, and any number not listed here, gets the plain sans-serif family.
			default: return Typeface.create("sans-serif", Typeface.NORMAL);
		}
	}

	public static void applyFont(int font, TextView view) {
		view.setTypeface(getTypeface(font));
		// Adds subpixel positioning while keeping the view's other paint flags.
		view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	/**
	 * The text with its bold and italic style spans drawn in the app's fonts: bold parts in the
	 * bold font, the rest of the styled parts plain.
	 */
	public static CharSequence applyFonts(CharSequence text) {
		if (!(text instanceof Spanned)) {
			return text;
		}
		SpannableStringBuilder result = new SpannableStringBuilder(text);
		// The spans are fetched into an array first, so removing them inside the loop does not
		// disturb the iteration.
		for (StyleSpan span : result.getSpans(0, result.length(), StyleSpan.class)) {
			int style = span.getStyle();
			// Only the bold bit decides: bold italic (3) gets BOLD, and italic alone (2) gets
			// REGULAR.
			int font = (style & Typeface.BOLD) != 0 ? BOLD : REGULAR;
			// The new span takes the old one's range and flags, so it behaves like the old span as
			// the text is edited.
			result.setSpan(new PlainStyleSpan().setTypeface(getTypeface(font)),
					result.getSpanStart(span), result.getSpanEnd(span), result.getSpanFlags(span));
			result.removeSpan(span);
		}
		return result;
	}

	/** The top of the glyphs of the line: its baseline less the font's ascent, without padding. */
	public static int getLineTop(Layout layout, int line) {
		// Ascent is negative, so adding it moves up: a baseline of 40 with an ascent of -11.6
		// rounds to -12 and gives 28.
		return layout.getLineBaseline(line) + Math.round(layout.getPaint().ascent());
	}
}
