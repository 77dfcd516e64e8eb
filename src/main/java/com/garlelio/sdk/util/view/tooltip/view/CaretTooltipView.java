/*
 * Draws a bubble tooltip: a rounded body with a caret and a blurred drop shadow around a single
 * inflated content view. place measures the content and tries the sides in the order below, above,
 * right, then left of the anchor. It aligns the bubble along the chosen edge with alignAlongEdge
 * and hands the side and caret offset to the inner CaretDrawable. The drawable rebuilds its body
 * and shadow bitmaps and reports its padding (blur inset, plus caret height on the caret side)
 * through PaddingListener, and the view applies that padding to itself. CaretTooltipBuilder
 * creates the view, fills it and wires taps to the owning ActiveTooltip.
 */
package com.garlelio.sdk.util.view.tooltip.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.util.view.tooltip.Tooltip;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.animation.AnimatorEndListener;
import com.garlelio.util.android.animation.EaseInterpolators;
import com.garlelio.util.android.drawable.BaseBubbleDrawable;
import com.garlelio.util.android.drawable.ColorUtil;
import com.garlelio.util.android.drawable.StateColorPaint;
import com.garlelio.util.android.view.ResizeDetectRelativeLayout;

public class CaretTooltipView extends ResizeDetectRelativeLayout implements TooltipView {

    private final CaretDrawable background;
    private Tooltip.ActiveTooltip tooltip;
    private final Rect paddingRect = new Rect();
    /**
     * Sets how far the caret tip lands from the anchor's edge. place subtracts the blur inset from
     * it to get the gap between anchor and bubble box, and the drawable draws the tip exactly that
     * inset inside the box. With the factory's -5dp, the tip overlaps the anchor by 5dp.
     */
    private int caretPosition = DensityUtils.dpToPx(4);

    private CaretTooltipView(Context context) {
        super(context);

        // Corner radius 3dp, blur radius 4dp, caret height 14dp and caret width 33.25dp. The blur
        // radius also decides the inset that pads every side.
        background = new CaretDrawable(context, R.color.caret_tooltip_bg,
                DensityUtils.dpToPx(3), DensityUtils.dpToPx(4),
                DensityUtils.dpToPx(14), DensityUtils.dpToPx(33.25f));
        //noinspection deprecation
        setBackgroundDrawable(background);
        // The drawable recomputes its padding on each rebuild. Applying it to the view keeps the
        // content clear of the shadow margin and the caret, and the check skips setPadding when
        // nothing changed.
        background.setPaddingListener(new PaddingListener() {
            @Override
            public void onPaddingChanged(int left, int top, int right, int bottom) {
                if (left != getPaddingLeft()
                        || top != getPaddingTop()
                        || right != getPaddingRight()
                        || bottom != getPaddingBottom()) {
                    setPadding(left, top, right, bottom);
                }
            }
        });
        // Gives the drawable the view's drawable state at creation.
        background.setState(getDrawableState());
        // A clickable bubble consumes touches on itself, so they do not reach the overlay's
        // backdrop touch handling.
        setClickable(true);
    }

    @Override
    public void setTooltip(Tooltip.ActiveTooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public void animateIn() {
        // Resets to 92% scale and full transparency, then grows and fades in after a 555 ms delay.
        // setListener(null) removes an end listener left by an earlier animateOut, so it is not
        // called when this animation ends.
        setScaleX(0.92f);
        setScaleY(0.92f);
        setAlpha(0);
        animate()
                .alpha(1)
                .setStartDelay(555L)
                .setDuration((long)(555L * 0.66f))
                .setInterpolator(EaseInterpolators.FADE_IN)
                .setListener(null);
        animate()
                .setDuration(555L)
                .setStartDelay(555L)
                .scaleX(1)
                .scaleY(1)
                .setInterpolator(EaseInterpolators.SCALE_IN);
    }

    @Override
    public void animateOut(AnimatorEndListener endListener) {
        // Fades out and shrinks to 95% over 333 ms. setStartDelay(0) clears the 555 ms delay left
        // on the animator by animateIn. endListener is how TooltipOverlay learns this view is
        // finished before it removes the overlay.
        animate()
                .setDuration(333L)
                .alpha(0)
                .setStartDelay(0)
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setInterpolator(EaseInterpolators.FADE_OUT)
                .setListener(endListener);
    }

    @Override
    public boolean place(int[] tooltipLocation, Rect anchorBounds, Rect overlayBounds) {
        // After CaretTooltipBuilder.setContent the bubble holds exactly one child. Measuring it
        // first gives the size the side checks need.
        View content = getChildAt(0);

        // Measure the content before doing any actual placement
        content.measure(
                ViewMargins.makeMeasureSpec(content.getLayoutParams().width, overlayBounds.width()),
                ViewMargins.makeMeasureSpec(content.getLayoutParams().height, overlayBounds.height())
        );

        Rect padding = paddingRect;
        // Starts with only the blur inset on every side; the caret height is counted separately as
        // cd.
        background.computeInsets(padding);

        // tw and th are the bubble box size without the caret: the content plus the inset on both
        // sides of each axis.
        int tw = content.getMeasuredWidth() + padding.left + padding.right;
        int th = content.getMeasuredHeight() + padding.top + padding.bottom;
        // cd is the caret height and co the gap between the anchor edge and the bubble box. cbo is
        // the room the caret base needs from an overlay edge. blur is half the blur radius, used
        // as slack that lets the shadow margin run past an overlay edge.
        int cd = background.getCaretHeight();
        int co = caretPosition - background.getInset();
        int cbo = background.getCaretBaseOffset();
        int blur = (int) (background.getBlurRadius() / 2f);

        // Free space from each anchor edge to the matching overlay edge, plus slack. A side
        // qualifies when the box, the caret and the gap all fit in it.
        int offscreenBottom = (overlayBounds.bottom - anchorBounds.bottom) + blur;
        int offscreenTop = (anchorBounds.top - overlayBounds.top) + blur;
        int offscreenRight = (overlayBounds.right - anchorBounds.right) + blur;
        int offscreenLeft = (anchorBounds.left - overlayBounds.left) + blur;
        // Distances from the anchor's center to each overlay edge. caretInX requires at least cbo
        // on both horizontal sides, so a caret centered on the anchor has room for its base;
        // caretInY does the same vertically.
        int caretBottom = overlayBounds.bottom - anchorBounds.centerY() + blur;
        int caretTop = anchorBounds.centerY() - overlayBounds.top + blur;
        int caretRight = overlayBounds.right - anchorBounds.centerX() + blur;
        int caretLeft = anchorBounds.centerX() - overlayBounds.left + blur;
        boolean caretInX = caretLeft >= cbo && caretRight >= cbo;
        boolean caretInY = caretTop >= cbo && caretBottom >= cbo;

        int x = 0;
        int y = 0;
        int caretOffset;

        Side side;
        // Side names where the caret sits on the bubble, not where the bubble sits: TOP means the
        // bubble goes below the anchor with its caret on its top edge. The first side that fits
        // wins.
        if (offscreenBottom >= th + cd + co && caretInX) {
            side = Side.TOP;
            y = anchorBounds.bottom + co;
            x = alignAlongEdge(tw, overlayBounds.left, overlayBounds.right, anchorBounds.centerX(), blur);
            // Caret position along the bubble's edge, measured from the box origin, so the caret
            // lines up with the anchor's center.
            caretOffset = anchorBounds.centerX() - x;
        } else if (offscreenTop >= th + cd + co && caretInX) {
            side = Side.BOTTOM;
            // Puts the box's top at the box height, caret height and gap above anchor.top, so its
            // bottom ends co above the anchor.
            y = anchorBounds.top - th - cd - co;
            x = alignAlongEdge(tw, overlayBounds.left, overlayBounds.right, anchorBounds.centerX(), blur);
            caretOffset = anchorBounds.centerX() - x;
        } else if (offscreenRight >= tw + cd + co && caretInY) {
            side = Side.LEFT;
            x = anchorBounds.right + co;
            y = alignAlongEdge(th, overlayBounds.top, overlayBounds.bottom, anchorBounds.centerY(), blur);
            caretOffset = anchorBounds.centerY() - y;
        } else if (offscreenLeft >= tw + cd + co && caretInY) {
            side = Side.RIGHT;
            x = anchorBounds.left - tw - cd - co;
            y = alignAlongEdge(th, overlayBounds.top, overlayBounds.bottom, anchorBounds.centerY(), blur);
            caretOffset = anchorBounds.centerY() - y;
        } else {
            return false;
        }

        int target = 0;
        // alignAlongEdge returns Integer.MIN_VALUE when the box cannot fit, which fails this test.
        // The test also rejects a box that starts more than blur px beyond the screen's top or
        // left edge.
        if (x >= target - blur && y >= target - blur) {
            // Setting the caret rebuilds the drawable and may change the padding, so the view is
            // redrawn and laid out again.
            background.setCaret(side, caretOffset);
            invalidate();
            requestLayout();

            // Writes the bubble's screen position into the caller's array; TooltipOverlay converts
            // it to coordinates relative to the overlay.
            tooltipLocation[0] = x;
            tooltipLocation[1] = y;
            return true;
        }

        return false;
    }

    /**
     * @return x, y, or Integer.MIN_VALUE if not possible
     */
    private int alignAlongEdge(int dimension, int leftOrTop, int rightOrBottom, int center, int padding) {
        // start and end widen the edge by padding on both ends. Example: a dimension of 200 on an
        // edge from 0 to 1000, with padding 4 and center 50, gives start -4, end 1004, mid 500 and
        // origin -50. origin is not past start and center is below mid, so the box moves by the
        // overflow of 46 to -4. -4 + 200 stays inside end, so -4 is returned.
        int start = leftOrTop - padding;
        int end = rightOrBottom + padding;
        int length = end - start;
        int mid = (int) (length / 2f) + start;

        int origin = center - (int) (dimension / 2f);
        int extent = origin + dimension;

        if (dimension > length) {
            // Not possible to fit
            return Integer.MIN_VALUE;
        }

        if (origin > start && extent < end) {
            // Fit center with ample room to spare
            return origin;
        } else if (center < mid) {
            // Fit to left/top
            int o = origin;
            // origin plus this overflow always equals start, so the box is pinned to the low edge.
            int overflow = start - origin;
            o = o + overflow;
            if (o + dimension > end) {
                // Not possible to fit
                return Integer.MIN_VALUE;
            }
            return o;
        } else {
            // Fit to right/bottom
            int o = origin;
            // origin minus this overflow always equals end minus dimension, so the box is pinned
            // to the high edge.
            int overflow = extent - end;
            o = o - overflow;
            if (o < start) {
                // Not possible to fit
                return Integer.MIN_VALUE;
            }
            return o;
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Which edge of the bubble carries the caret.
     */
    private enum Side {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * Receives the drawable's new padding, including the caret height.
     */
    private abstract static class PaddingListener {
        public abstract void onPaddingChanged(int left, int top, int right, int bottom);
    }

    /**
     * Draws the bubble into two cached bitmaps the size of its bounds: body with caret, and its
     * shadow. Padding is the blur inset on every side plus the caret height on the caret side. Any
     * change to bounds or caret triggers rebuild, and nothing is drawn until setCaret has supplied
     * a side.
     */
    private static class CaretDrawable extends BaseBubbleDrawable {

        private final StateColorPaint fillPaint;
        private final Paint shadowPaint;
        private final Path caretPath = new Path();

        private final float cornerRadius;
        private final float blurRadius;
        private final int caretHeight;
        private final int caretWidth;
        /**
         * The current padding, reported both through getPadding and through PaddingListener.
         */
        private final Rect padding = new Rect();

        private final RectF bodyRect = new RectF();
        /**
         * The shadow is drawn this far below the body; the offset is included in the inset.
         */
        private final float shadowOffset = DensityUtils.dpToPx(2);
        private Bitmap contentBitmap;
        private Bitmap shadowBitmap;
        private Canvas contentCanvas;
        private Canvas shadowCanvas;
        private PaddingListener paddingListener;

        private Side side;
        /**
         * Caret position along its edge, measured from the drawable's origin.
         */
        private int caretPosition;

        private CaretDrawable(Context context, int color, float cornerRadius, float blurRadius, int caretHeight, int caretWidth) {
            shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            fillPaint = new StateColorPaint(context, color);
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            addPaint(fillPaint);

            // The blur filter spreads the shadow. The inset of twice the blur radius plus the
            // shadow offset leaves room for it inside the bounds.
            shadowPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            shadowPaint.setColor(ColorUtil.withAlpha(50, 0));
            addPaint(shadowPaint);

            this.cornerRadius = cornerRadius;
            this.blurRadius = blurRadius;
            this.caretHeight = caretHeight;
            this.caretWidth = caretWidth;

            // Building the path also calls rebuild, which at this point only resets padding
            // because no side is set yet.
            buildCaretPath();
        }

        /**
         * Notify whenever padding has changed so the view can adjust itself accordingly
         */
        private void setPaddingListener(PaddingListener paddingListener) {
            this.paddingListener = paddingListener;
        }

        @Override
        public boolean getPadding(Rect padding) {
            // Returning true with the caret-inclusive padding lets the view use it as background
            // padding.
            padding.set(this.padding);
            return true;
        }

        /**
         * Recycling frees the old bitmaps' pixel memory before readiness is checked; when not
         * ready, no bitmaps are kept and draw retries rebuild itself.
         */
        private void rebuild() {
            if (contentBitmap != null) {
                contentBitmap.recycle();
                contentBitmap = null;
            }
            if (shadowBitmap != null) {
                shadowBitmap.recycle();
                shadowBitmap = null;
            }

            // Resets padding to the blur inset before the caret height is added below, so repeated
            // rebuilds do not add the caret height more than once.
            computeInsets(padding);

            Rect band = getBounds();
            if (!isReady()) return;

            // First draw the body and caret;
            contentBitmap = Bitmap.createBitmap(band.width(), band.height(), Bitmap.Config.ARGB_8888);
            contentCanvas = new Canvas(contentBitmap);

            // Then drop a shadow using alpha mask
            shadowBitmap = Bitmap.createBitmap(band.width(), band.height(), Bitmap.Config.ARGB_8888);
            shadowCanvas = new Canvas(shadowBitmap);

            // Add caret to the padding (pointing outward) so content inside
            // this view will avoid the caret and bump it in the right direction
            switch (side) {
                case LEFT: padding.left += caretHeight; break;
                case TOP: padding.top += caretHeight; break;
                case RIGHT: padding.right += caretHeight; break;
                case BOTTOM: padding.bottom += caretHeight; break;
                default: break;
            }
            // The view applies this padding only when it differs from its current padding.
            if (paddingListener != null) {
                paddingListener.onPaddingChanged(padding.left, padding.top, padding.right, padding.bottom);
            }

            drawBody(contentCanvas, band, padding);
            // extractAlpha gives a mask of body and caret. Drawing it through shadowPaint's blur
            // filter produces the shadow in shadowPaint's color.
            drawShadow(contentBitmap.extractAlpha(), shadowCanvas);

            invalidateSelf();
        }

        private void drawShadow(Bitmap alpha, Canvas shadowCanvas) {
            shadowCanvas.drawBitmap(alpha, 0, 0, shadowPaint);
        }

        private void drawBody(Canvas canvas, Rect band, Rect padding) {
            // The body rectangle is the bounds minus the padding, so it sits inside the shadow
            // margin and leaves caretHeight free on the caret side.
            int left = band.left + padding.left;
            int top = band.top + padding.top;
            int right = band.right - padding.right;
            int bottom = band.bottom - padding.bottom;

            RectF rectF = bodyRect;
            rectF.set(left, top, right, bottom);
            canvas.drawRoundRect(bodyRect, cornerRadius, cornerRadius, fillPaint);

            // Translation/rotation is different depending on which
            // side the caret is on.
            // For simplicity, we'll assume the caret path points up,
            // and then from there we'll rotate and adjust as necessary
            // per side.
            float translateX;
            float translateY;
            float rotation;
            float alongX;
            // Each case rotates the canvas so the path's upward direction points out of the caret
            // side, and picks translations that move the path's base onto that edge. alongX is
            // where the edge starts along the caret's axis.
            switch (side) {
                case TOP:
                    alongX = left;
                    translateX = left;
                    translateY = top;
                    rotation = 0;
                    break;
                case RIGHT:
                    alongX = top;
                    translateX = top;
                    translateY = -right;
                    rotation = 90;
                    break;
                case BOTTOM:
                    alongX = right;
                    translateX = -right;
                    translateY = -bottom;
                    rotation = 180;
                    break;
                case LEFT:
                    alongX = bottom;
                    translateX = -bottom;
                    translateY = left;
                    rotation = 270;
                    break;
                default:
                    throw new RuntimeException("unexpected " + side);
            }

            // After the 180 and 270 degree rotations, the along-edge axis runs opposite to screen
            // x or y, so the offset is negated.
            int sign = 1;
            if (side == Side.LEFT || side == Side.BOTTOM) sign = -1;

            canvas.save();

            // Rotate around 0, 0
            canvas.rotate(rotation, 0, 0);

            // Adjust so the base of the caret correctly aligns
            // inside the band.
            // Sign flipped because we're rotating
            canvas.translate(translateX, translateY);

            // Then move the caret to the correct location
            // along the given edge, making any adjustments
            // to line it up.
            canvas.translate(0, -caretHeight);
            // Shifting left by half the caret width centers the path's tip, which sits at x =
            // caretWidth/2, on the caret position. For TOP, the tip ends at (caretPosition, top -
            // caretHeight), which is the bounds' top plus the blur inset.
            canvas.translate(caretWidth / 2f - caretWidth, 0);
            canvas.translate(sign * (caretPosition - alongX), 0);

            // Uses the same fill paint as the body, so body and caret form one shape in the alpha
            // mask.
            canvas.drawPath(caretPath, fillPaint);

            canvas.restore();
        }

        /**
         * Called from place once a side is chosen. It rebuilds at once, so the new padding reaches
         * the view before layout.
         */
        public void setCaret(Side side, int position) {
            this.side = side;
            caretPosition = position;
            rebuild();
        }

        /**
         * The path points up, with its tip at (caretWidth/2, 0) and its base at y = caretHeight.
         * It then continues as a rectangle 2 × cornerRadius deep, so it overlaps the body past the
         * rounded corners.
         */
        private void buildCaretPath() {
            caretPath.rewind();

            float bodyWidth = caretWidth;
            float bodyYOffset = caretHeight;
            float bodyHeight = bodyYOffset + cornerRadius * 2;

            caretPath.moveTo(bodyWidth / 2f, 0);
            caretPath.lineTo(bodyWidth, bodyYOffset);
            caretPath.lineTo(bodyWidth, bodyHeight);
            caretPath.lineTo(0, bodyHeight);
            caretPath.lineTo(0, bodyYOffset);
            caretPath.close();

            rebuild();
        }

        @Override
        public void draw(Canvas canvas) {
            // Bitmaps may be missing if the bounds or side arrived after the last rebuild. One
            // rebuild is tried, and drawing is skipped if the drawable is still not ready.
            if (!isReady()) {
                rebuild();
                if (!isReady()) return;
            }

            canvas.save();
            // Draws the shadow first, lowered by shadowOffset, then the body on top, so the shadow
            // shows only below and around it.
            canvas.translate(0, shadowOffset);
            canvas.drawBitmap(shadowBitmap, 0, 0, null);
            canvas.restore();
            canvas.drawBitmap(contentBitmap, 0, 0, null);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The bitmaps are sized to the bounds, so any bounds change needs new ones.
            rebuild();
        }

        public void computeInsets(Rect padding) {
            int blur = computeBlurInset();
            padding.set(blur, blur, blur, blur);
        }

        private int computeBlurInset() {
            // Twice the blur radius, rounded up, plus the shadow offset. For example, a blur
            // radius of 8 px and a shadow offset of 4 px give 20 px.
            return (int)(Math.ceil(blurRadius * 2) + shadowOffset);
        }

        private boolean isReady() {
            // side is set only by setCaret, so the drawable draws nothing until place has
            // succeeded once.
            return !getBounds().isEmpty()
                    && side != null;
        }

        public int getInset() {
            return computeBlurInset();
        }

        public int getCaretHeight() {
            return caretHeight;
        }

        public int getCaretBaseOffset() {
            // Inset plus half the caret width: the least distance from an overlay edge at which
            // place lets the caret's center sit.
            return (int) (computeBlurInset() + (caretWidth / 2f));
        }

        public float getBlurRadius() {
            return blurRadius;
        }
    }

    /**
     * Creates the view up front. Each setter changes that view directly and build returns the same
     * instance, so one builder yields one view.
     */
    public static class CaretTooltipBuilder {

        private final CaretTooltipView tooltipView;
        private final Context context;

        public CaretTooltipBuilder(Context context) {
            this.context = context;
            this.tooltipView = new CaretTooltipView(context);
        }

        public CaretTooltipBuilder setTextRes(int text, int actionText) {
            // An actionText of 0 means no action button.
            return setText2(context.getText(text), actionText != 0 ? context.getText(actionText) : null);
        }

        public CaretTooltipBuilder setText2(CharSequence text, final CharSequence actionText) {
            boolean hasAction = actionText != null && actionText.length() > 0;
            // Inflated with tooltipView as the parent for its layout params but not attached to
            // it; setContent attaches it.
            View view = LayoutInflater.from(context).inflate(
                    hasAction ? R.layout.view_tooltip_v3 : R.layout.view_tooltip_v3_simple,
                    tooltipView,
                    false
            );

            TextView textView = ((TextView) view.findViewById(R.id.text));
            textView.setText(text);
            // With an action, both the button and the content only dismiss. Without one, tapping
            // the content clicks the anchor, which also dismisses.
            if (hasAction) {
                View acteionButton = view.findViewById(R.id.button);
                acteionButton.setVisibility(View.VISIBLE);
                acteionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // tooltip is read when the click happens, after ActiveTooltip's
                        // constructor has called setTooltip.
                        tooltipView.tooltip.dismiss();
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tooltipView.tooltip.dismiss();
                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tooltipView.tooltip.clickAnchor();
                    }
                });
            }

            return setContent(view);
        }

        public CaretTooltipBuilder setContent(View view) {
            // Replaces any earlier content, so the bubble keeps one child for place to measure.
            tooltipView.removeAllViews();
            tooltipView.addView(view);
            return this;
        }

        public CaretTooltipBuilder setCaretOffset(int offset) {
            // Sets the caret tip's distance from the anchor edge used by place; negative values
            // overlap the anchor.
            tooltipView.caretPosition = offset;
            return this;
        }

        public CaretTooltipView build() {
            return tooltipView;
        }

    }

}
