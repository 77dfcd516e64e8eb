/*
 * Text view that draws a vertical bar in a left indent beside its text, from the top of the first
 * line down to the baseline of the last. setQuoteIndent keeps the indent inside the left padding,
 * and the bar's color follows the view's drawable state, using the same state list as the caret
 * stroke.
 */
package com.garlelio.sdk.attribution.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;

import com.owen.AgainPro.R;
import com.garlelio.util.android.FontUtil;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.ThemedTextView;

public class QuoteView extends ThemedTextView {

    private int quoteIndent;
    private int quoteLineWidth;
    private Paint paint;
    private ColorStateList quoteColors;

    public QuoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public QuoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuoteView(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        quoteColors = getResources().getColorStateList(R.color.attribution_caret_stroke);
        updateColor();
        setQuoteIndent(DensityUtils.dpToPx(17.0f));
        quoteLineWidth = DensityUtils.dpToPx(1.5f);
    }

    public void setQuoteIndent(int quoteIndent) {
        // Removing the old indent first keeps the view's own padding; e.g. padding 8 with indent
        // 0, set to 34, gives 42, and a later set to 20 gives 8 + 20 = 28.
        int leftPad = getPaddingLeft() - this.quoteIndent;
        this.quoteIndent = quoteIndent;
        ViewMargins.setPaddingLeft(this, leftPad + this.quoteIndent);
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateColor();
    }

    private void updateColor() {
        paint.setColor(quoteColors.getColorForState(getDrawableState(), 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        if (layout != null) {
            int top = FontUtil.getLineTop(layout, 0);
            int bottom = layout.getLineBaseline(layout.getLineCount() - 1);
            // The bar's left edge is the padding minus the indent, where the indent begins; the
            // layout is null before the text is laid out, so nothing is drawn then.
            canvas.drawRect(getPaddingLeft() - quoteIndent, top, getPaddingLeft() + quoteLineWidth - quoteIndent, bottom, paint);
        }
    }

}
