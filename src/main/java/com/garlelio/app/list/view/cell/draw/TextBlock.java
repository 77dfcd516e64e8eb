package com.garlelio.app.list.view.cell.draw;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.garlelio.util.android.DensityUtils;

/**
 * simple block of text
 */
public class TextBlock {

    public final int left;
	public final int top;
	private final StaticLayout layout;

	/**
     * Constructs a block of text, a block of staticlayout
     *
     *
     * @param text the string of text
     * @param rect the bounds, top left coordinates and size.
     * @param paint the text paint
	 * @param space the line space multiplier
	 * @param minWidth the widest the block may be, or 0 for no limit
     */
	public TextBlock(CharSequence text, Rect rect,  TextPaint paint, float space, int minWidth) {
		// rect is modified. With minWidth > 0 its right edge moves to the measured or limited
		// width, and the caller's Rect sees the change.
		this.left = rect.left;
		this.top  = rect.top;

		/***
         * Shrink the bounds to the width of the text,
		 * but no wider than minWidth
		 */
		if (minWidth > 0) {
			// measure text
			float textWidth = paint.measureText(text, 0, text.length());

			// add a little extra padding
			textWidth += DensityUtils.dpToPx(2f);

			// Example: with minWidth 80, text measuring 100px plus 2dp wraps at 80px. With
			// minWidth 200 the block is exactly as wide as the padded text.
			if (textWidth > minWidth) {
				// text is wider, use the limit and wrap text
                rect.right = rect.left + minWidth;
			} else {
				// fit width
				rect.right = (int)(rect.left + textWidth);
			}
		}

		StaticLayout l = new StaticLayout(text, paint, 
			rect.right - rect.left, Layout.Alignment.ALIGN_NORMAL, space, 0, false);

		/**
		 * Format the text in a staticLayout for rendering
		 */
		if (rect.bottom == -2) {
			/**
			 * A bottom of -2 asks for a single line
			 */
			if (l.getLineCount() <= 1) {
				// Only one line, so no truncation is necessary
				layout = l;
				return;
			}

			/***
			 * Truncate the text to only a single line with
			 * an ellipse to denote continuation	
			 */
			l = new StaticLayout(text, 0, text.length(), paint, Integer.MAX_VALUE, 
				Layout.Alignment.ALIGN_NORMAL, space, 0, false, TextUtils.TruncateAt.END, rect.right - rect.left);

			// At Integer.MAX_VALUE width the layout never wraps, so END ellipsizing cuts it at the
			// rect width instead.
			layout = l;
		} else /**
		 * Fixed height, a bottom of -1 means no height limit
		 */
		{
			int maxHeight = rect.bottom - rect.top;

			/**
			 * Wrap text to bounds
			 */
			if (rect.bottom == -1 || l.getLineTop(l.getLineCount()) < maxHeight) {
				/**
				 * Full text fits in the view bounds, no need for truncation.
				 */
				layout = l;
			} else /**
			 * Some text overflows, cut it off at a line end
			 */
			{
				/**
				 * Find last line that fits and truncate there
				 */
				int end = 0;
				// Keeps only the lines above the last line that starts inside the limit, since
				// that line may end past it. Example: with 20px lines and a 50px limit, line 2
				// starts at 40, so lines 0 and 1 are kept. If no later line qualifies, end stays 0
				// and only the first line is kept.
				for (int i = l.getLineCount() - 1; i > 0; --i) {
					if (l.getLineTop(i) < maxHeight) {
						end = i-1;
						break;
					}
				}
				
				// find correct truncation point and get substring
				CharSequence truncated = truncateSequence(text, l, end);

				/**
				 * Create a new staticlayout of the truncated text
				 */
				layout = new StaticLayout(truncated, paint, rect.right - rect.left, Layout.Alignment.ALIGN_NORMAL, space, 0, false);
			}
		}
	}

	private CharSequence truncateSequence(CharSequence text, StaticLayout l, int end) {
		return text.subSequence(0, l.getLineEnd(end));
	}

	/**
	 * @return bottom of the block in px
	 */
    public int getHeight() {
	    return top + layout.getLineTop(layout.getLineCount());
    }

	public void draw(Canvas c) {
		c.save();
		// StaticLayout draws at the origin, so the canvas is moved to the block's corner, and
		// restore undoes the move.
		c.translate(left, top);
		layout.draw(c);
		c.restore();
	}

	public StaticLayout getLayout() {
		return layout;
	}
}
