/*
 * Draws a label shape with an optional icon and one line of text. The shape is square on the left
 * and has rounded corners on its right side. Callers set a Style, an item (text, colors, icon) and
 * a position, and every setter ends in markDirty. Before drawing, updateIfDirty sizes the bounds
 * from the padding, icon and text width, places the icon, and rebuilds the outline path. The icon
 * arrives later through a load callback, which starts another layout, and the fill color follows
 * the drawable's state through a ColorStateList.
 */
package com.garlelio.app.list.view.carousel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.Group;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.FontUtil;
import com.garlelio.util.android.drawable.ColorUtil;

/**
 * Draws a text label with an optional icon on a filled background whose right side has rounded corners.
 */
public class CarouselLabelDrawable extends Drawable {

    /**
     * Immutable sizing preset. The constructor takes left padding, right padding, height and text
     * size in dp, converts each once through DensityUtils.dpToPx, and also takes the icon flag and
     * a FontUtil typeface id.
     */
    public static class Style {
        public static final Style LARGE = new Style(15.5f, 9, 23, 12.5f, true, FontUtil.SeaNew);
        public static final Style SMALL = new Style(11, 12, 21, 14, false, FontUtil.ProximaNova);
        public static final Style TINY = new Style(8, 8.5f, 18, 11, false, FontUtil.ProximaNova);
        public static final Style MEDIUM = new Style(13f, 10f, 25f, 13f, true, FontUtil.ProximaNova);

        private final int textSize;
        private final int paddingLeft;
        private final int paddingRight;
        private final int height;
        /**
         * Whether the icon is shown when one is available.
         */
        private final boolean showIcon;

        /**
         * Typeface id that setStyle turns into a Typeface through FontUtil.getTypeface.
         */
        private final int typeface;

        private Style(float paddingLeftDp, float paddingRightDp, float heightDp, float textSizeDp, boolean showIcon, int typeface) {

            this.paddingLeft = DensityUtils.dpToPx(paddingLeftDp);
            this.paddingRight = DensityUtils.dpToPx(paddingRightDp);
            this.height = DensityUtils.dpToPx(heightDp);
            this.textSize = DensityUtils.dpToPx(textSizeDp);
            this.showIcon = showIcon;

            this.typeface = typeface;
        }

    }

    /**
     * Radius of the two right-hand corners built in buildPath.
     */
    private static final float cornerRadius = DensityUtils.dpToPx(3);

    /**
     * Gap between icon and text; layoutContent reserves it and draw adds it after the icon's right
     * edge, so both places rely on this one value.
     */
    private static final int iconSpacing = DensityUtils.dpToPx(5);

    private final Context context;

    private final Group.ImageLoadCallback imageLoadListener;

    private Style style;
    private boolean showIcon;

    private Drawable icon;
    private String text;

    private ColorStateList fillColor;

    private final Paint textPaint = new Paint();
    private final Paint fillPaint = new Paint();

    private final RectF rect = new RectF();
    private final Path path = new Path();

    /**
     * Set by markDirty and cleared only by updateIfDirty once layout and path are rebuilt.
     */
    private boolean layoutDirty;

    public CarouselLabelDrawable(Context context) {
        this(context, null);
    }

    public CarouselLabelDrawable(Context context, Style style) {
        this.context = context;

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // With no color list yet, the fill paint gets color 0, which is fully transparent.
        setFillColorList(null);

        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(context.getResources().getColor(R.color.carousel_text));

        path.setFillType(Path.FillType.EVEN_ODD);

        // Runs after the paints are set up because setStyle writes text size and typeface into
        // textPaint; a null style leaves the label undrawn.
        setStyle(style);

        imageLoadListener = new Group.ImageLoadCallback() {
            @Override
            public void onIconLoaded(Group forItem, BitmapDrawable image) {
                // Only use the image if no icon is set yet and it belongs to the current item
                if (icon == null && forItem.getName(context).equals(text)) {
                    // The following markDirty makes the layout widen to include the icon.
                    icon = image;
                    markDirty();
                }
            }
        };
    }

    public void setStyle(CarouselLabelDrawable.Style style) {
        // Identity comparison, so passing the same preset again skips all work.
        if (this.style == style) return;

        this.style = style;
        if (style != null) {
            setShowIcon(style.showIcon);
            textPaint.setTextSize(style.textSize);
            textPaint.setTypeface(FontUtil.getTypeface(style.typeface));
        } else {
            // With no style, updateIfDirty and draw both return early.
            setShowIcon(false);
        }
        markDirty();
    }

    public void setShowIcon(boolean showIcon) {
        if (this.showIcon == showIcon) return;

        this.showIcon = showIcon;
        markDirty();
    }

    /**
     * Sets the item whose label, icon and colors are displayed.
     *
     * @param item item
     */
    public void setItem(Group item) {
        if (item != null) {
            this.text = item.getName(context);
            // The icon is loaded asynchronously through imageLoadListener; the old icon is
            // cleared first so the callback accepts the new item's image.
            this.icon = null;
            item.loadIcons(context, imageLoadListener);

            setFillColorList(item.getColorStateList());
        } else {
            // A null item clears text and icon, so draw skips everything; the fill color keeps its
            // last value.
            this.text = null;
            this.icon = null;
        }
        markDirty();
    }

    private void setFillColorList(ColorStateList fillColor) {
        this.fillColor = fillColor;
        updateFillColor();
        markDirty();
    }

    /**
     * Only the origin counts here; right and bottom are set to 0 and layoutContent recomputes them
     * from the content.
     */
    public void setPosition(int x, int y) {
        setBounds(x, y, 0, 0);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        markDirty();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        super.onStateChange(state);
        // Picks the fill color for the new state; returning true tells Drawable the look changed,
        // so it invalidates.
        updateFillColor();
        return true;
    }

    private void updateFillColor() {
        if (fillColor != null) {
            // Looks up the color for the current state, or 0 when the list has no match, then
            // passes it through ColorUtil.shade with 0.95.
            int color = ColorUtil.shade(.95f, fillColor.getColorForState(getState(), 0));
            fillPaint.setColor(color);
        } else {
            fillPaint.setColor(0);
        }
    }

    private void markDirty() {
        layoutDirty = true;
        invalidateSelf();
    }

    /**
     * Calling this before draw makes getBounds() report the final content size.
     */
    public void updateIfDirty() {
        if (!layoutDirty || style == null) return;

        layoutContent();
        buildPath();
        // Cleared last because the setBounds in layoutContent can run onBoundsChange, which marks
        // the drawable dirty again; clearing afterwards keeps that from forcing another layout.
        layoutDirty = false;
    }

    private void layoutContent() {
        Rect bounds = getBounds();

        // The icon and its spacing take up room only when the icon is both enabled and loaded.
        int iconWidth = showIcon && icon != null ? icon.getIntrinsicWidth() + iconSpacing : 0;
        int textWidth = text != null ? (int) textPaint.measureText(text) : 0;

        // Example: paddingLeft 22, no icon, text width 100 and paddingRight 24 give a width of 146
        // px from bounds.left.
        bounds.right = bounds.left + style.paddingLeft + iconWidth + textWidth + style.paddingRight;
        bounds.bottom = bounds.top + style.height;
        setBounds(bounds);

        if (iconWidth > 0) {
            // The icon sits right after the left padding and is centered vertically; halving its
            // height in integers can shift it by a pixel.
            icon.setBounds(bounds.left + style.paddingLeft, (int) (bounds.exactCenterY() - icon.getIntrinsicHeight() / 2), bounds.left + style.paddingLeft + icon.getIntrinsicWidth(), (int) (bounds.exactCenterY() + icon.getIntrinsicHeight() / 2));
        }

    }

    private void buildPath() {
        Rect bounds = getBounds();

        Path path = this.path;
        path.rewind();

        float doubleCornerRadius = cornerRadius * 2;

        float left = bounds.left;
        float top = bounds.top;
        float right = bounds.left + bounds.width() - doubleCornerRadius;
        float topRight = bounds.top;
        float rightMost = right + doubleCornerRadius;
        // Simplifies to bottom minus doubleCornerRadius, the top of the lower arc's rect.
        float bottomRight = bounds.top + doubleCornerRadius + bounds.height() - doubleCornerRadius * 2;
        float bottom = bounds.top + bounds.height();

        RectF rect = this.rect;
        // Example: bounds 0,0 to 146,42 with radius 6 give right 134 and bottomRight 30. The path
        // goes by line to (134,0), by arc to (146,6), by line down the right side, by arc to
        // (140,42), then back along the bottom to (0,42).
        path.moveTo(left, top);
        path.lineTo(right, topRight);
        rect.set(right, topRight, rightMost, topRight + doubleCornerRadius);
        path.arcTo(rect, 270, 90);
        path.lineTo(rightMost, bottomRight);
        rect.set(rightMost - doubleCornerRadius, bottomRight, rightMost, bottom);
        path.arcTo(rect, 0, 90);
        path.lineTo(left, bottom);
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        // Lays out first so the path, bounds and icon position match the latest text, icon and
        // style.
        updateIfDirty();

        // Without text nothing is drawn, not even the background.
        if (text == null || style == null) return;

        Rect bounds = getBounds();

        canvas.drawPath(path, fillPaint);

        float startX;
        if (showIcon && icon != null) {
            icon.draw(canvas);
            // The text follows the icon at the same spacing that layoutContent reserved.
            startX = icon.getBounds().right + iconSpacing;
        } else {
            startX = bounds.left + style.paddingLeft;
        }

        // Vertically center the text within the bounds
        float baseline = (bounds.height() - (textPaint.descent() + textPaint.ascent())) / 2;
        // Example: height 42, ascent -20 and descent 5 put the baseline (42 + 15) / 2 = 28.5 below
        // the top.
        float y = bounds.top + baseline;
        canvas.drawText(text, startX, y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        if (icon != null) {
            icon.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        if (icon != null) {
            icon.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Translucent because the shape leaves its corners unfilled and the fill color can be
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        // Lets the framework pass state changes to onStateChange, so the fill follows fillColor.
        return true;
    }

}
