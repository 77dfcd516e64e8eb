/*
 * Computes where each part of a list cell goes, and draws the cell's thumbnail and icon. A
 * subclass answers the flag methods (hasTitle, hasMeta, isInline and the rest) and the frame
 * methods. The constructor builds one TextStyle for each enabled text part. bind or layoutWithSize
 * then fills shared Rect objects in a fixed order: full frame, insets, content rect, then each
 * part's frame, with the text, divider and meta frames shifted into content coordinates. Callers
 * read the results through the getters, which return the same Rect objects that each layout pass
 * rewrites in place.
 */
package com.garlelio.app.list.view.cell.layout;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

import com.garlelio.app.App;
import com.garlelio.app.list.view.common.CellAssets;
import com.garlelio.app.list.view.common.CellModel;
import com.garlelio.app.list.view.cell.CellView;
import com.garlelio.app.list.view.carousel.CarouselLabelDrawable;
import com.garlelio.sdk.attribution.view.CaretDrawable;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemImage;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.FontUtil;
import com.garlelio.util.json.Dimensions;

public abstract class BaseCellLayout {

	/**
	 * Last size passed to layoutWithSize, in pixels. Height is -1 for inline layouts, and the base
	 * setFullFrame copies it into the full frame's bottom, where -1 marks an open height.
	 */
	private int width;
	private int height;

	/**
	 * Styles are built once here from the subclass overrides, which run before any subclass
	 * constructor body, so those getters must not depend on subclass fields. layoutWithSize reads
	 * the has flags again and dereferences the matching style, so each flag must give the same
	 * answer both times.
	 */
	public BaseCellLayout(Resources res, CellModel cell) {
		this.cell = cell;
		// A null cell leaves images unset until bind supplies one.
		if (cell != null) {
			images = cell.getImages();
		}

		margins = new Rect();
		paddings = new Rect();
		content = new Rect();

		thumbnailBounds = new Rect();
		badgeBounds = new Rect();
		cornerBounds = new RectF();
		dividerBounds = new Rect();

		titleStyle = hasTitle() ? new TextStyle(getTitleSize(), TypedValue.COMPLEX_UNIT_DIP, getTitleFont(), getTitleAltFont(),
				getTitleColor(), getTitleActiveColor(), getTitleScale(), getTitleMaxLines(), res) : null;
		subtitleStyle = hasSubtitle() ? new TextStyle(getSubtitleSize(), TypedValue.COMPLEX_UNIT_DIP, getSubtitleFont(),
				getSubtitleAltFont(), getSubtitleColor(), getSubtitleActiveColor(), getSubtitleScale(), getSubtitleMaxLines(), res) : null;
		tertiaryStyle = hasTertiary() ? new TextStyle(getTertiarySize(), TypedValue.COMPLEX_UNIT_DIP, getTertiaryFont(),
				getTertiaryAltFont(), getTertiaryColor(), getTertiaryActiveColor(), 1f, getTertiaryMaxLines(), res) : null;
		// The quaternary style exists only when the show_reading_time feature is on. enabled is a
		// field initializer, so it is already set when this line runs. A max-lines value of -1 is
		// stored as given.
		quaternaryStyle = isEnabled() ? new TextStyle(getQuaternarySize(), TypedValue.COMPLEX_UNIT_DIP, getQuaternaryFont(),
				getQuaternaryAltFont(), getQuaternaryColor(), getQuaternaryActiveColor(), 1f, -1, res) : null;
		// Meta text takes its unit from the subclass, dip or millimetres in these layouts. An alt
		// font and active colour of 0 mean none, so TextStyle leaves activeColor null.
		metaStyle = hasMeta() ? new TextStyle(getMetaSize(), getMetaUnit(), getMetaFont(), 0,
				getMetaColor(), 0, 1f, getMetaMaxLines(), res) : null;
	}


	/**
	 * Inline layouts get a width from the cell and height -1. Other layouts size from the
	 * argument, not the one given to the constructor.
	 */
	public void bind(CellModel cell) {
		// Inline layouts get height -1, and offsetToContent then skips the vertical shift for
		// their frames.
		if (isInline()) {
			layoutWithSize(cell.getInlineWidth(), -1);
		} else {
			// Width is the cell's width for getLayoutUnit() units; height is the cell height.
			layoutWithSize(this.width = cell
					.getUnitWidth(getLayoutUnit()), this.height = cell.getCellHeight());
		}

		// Images are replaced after layout. No frame method in these layouts reads them, but draw2
		// and getIconDrawable do.
		this.images = cell.getImages();
	}

	public void layoutWithSize(int width, int height) {
		this.width = width;
		this.height = height;

		// Order matters here. setContentFrame reads margins and paddings, and subclass frame
		// methods read the content size through getContentWidthDp, so these three steps come
		// first.
		setFullFrame(margins);
		clearFrame(paddings);
		setContentFrame(content);
		// Thumbnail and badge frames are not offset, so they stay in cell coordinates.
		if (hasThumbnail()) {
			setThumbnailFrame(thumbnailBounds);
		}
		if (hasBadge()) {
			setBadgeFrame(badgeBounds);
		}
		// Text frames are written relative to the content rect and then shifted. For example, a
		// title left of 0 with content.left 32 ends at 32.
		if (hasTitle()) {
			setTitleFrame(titleStyle.bounds);
			offsetToContent(titleStyle.bounds);
		}
		if (hasSubtitle()) {
			setSubtitleFrame(subtitleStyle.bounds);
			offsetToContent(subtitleStyle.bounds);
		}
		if (hasTertiary()) {
			setTertiaryFrame(tertiaryStyle.bounds);
			offsetToContent(tertiaryStyle.bounds);
		}
		if (isEnabled()) {
			setQuaternaryFrame(quaternaryStyle.bounds);
			offsetToContent(quaternaryStyle.bounds);
		}
		if (hasDivider()) {
			setDividerFrame(dividerBounds);
			offsetToContent(dividerBounds);
		}
		// Corner bounds are set only for layouts with meta text, and they stay in cell
		// coordinates.
		if (hasMeta()) {
			setMetaFrame(metaStyle.bounds);
			offsetToContent(metaStyle.bounds);
			setCornerFrame(cornerBounds);
		}
	}

	/**
	 * Shifts every frame horizontally, but vertically only for non-inline layouts, so inline
	 * frames keep their tops as given.
	 */
	private void offsetToContent(Rect rect) {
		rect.left += content.left;
		rect.right += content.left;
		if (!isInline()) {
			rect.top += content.top;
			rect.bottom += content.top;
		}
		isInline();
	}


	public TextStyle getTitleStyle() {
		return titleStyle;
	}

	public TextStyle getSubtitleStyle() {
		return subtitleStyle;
	}

	public TextStyle getTertiaryStyle() {
		return tertiaryStyle;
	}

	public TextStyle getQuaternaryStyle() {
		return quaternaryStyle;
	}

	public TextStyle getMetaStyle() {
		return metaStyle;
	}

	public Rect getThumbnailBounds() {
		return thumbnailBounds;
	}

	public Rect getBadgeBounds() {
		return badgeBounds;
	}

	public RectF getCornerBounds() {
		return cornerBounds;
	}

	public Rect getDividerBounds() {
		return dividerBounds;
	}

	/**
	 * By default the full frame is the whole cell, from 0,0 to width,height.
	 */
	protected void setFullFrame(Rect rect) {
		rect.set(0, 0, width, height);
	}

	/**
	 * By default the insets are zero, so content equals the full frame.
	 */
	protected void clearFrame(Rect rect) {
		rect.set(0, 0, 0, 0);
	}

	/**
	 * A bottom of -1 stays -1 instead of being reduced by the bottom inset, so open-height cells
	 * stay open. Example: margins 0,0,1080,-1 and paddings 32,27,34,20 give content 32,27,1046,-1.
	 */
	protected void setContentFrame(Rect rect) {
		Rect margins = getMargins();
		Rect paddings = getPaddings();
		int height = (margins.bottom == -1) ? -1 : margins.bottom - paddings.bottom;
		rect.set(margins.left + paddings.left, margins.top + paddings.top,
				margins.right - paddings.right, height);
	}

	/**
	 * Quaternary text reuses the tertiary frame, fonts, size and colours unless a subclass
	 * overrides them.
	 */
	protected void setQuaternaryFrame(Rect rect) {
		setTertiaryFrame(rect);
	}

	protected int getQuaternaryColor() {
		return getTertiaryColor();
	}

	protected int getQuaternaryActiveColor() {
		return getTertiaryActiveColor();
	}

	protected float getQuaternarySize() {
		return getTertiarySize();
	}

	protected int getQuaternaryFont() {
		return getTertiaryFont();
	}

	protected int getQuaternaryAltFont() {
		return getTertiaryAltFont();
	}


	// Layout type
	public abstract int getLayoutType();

	public boolean hasFooter() {
		return false;
	}

	public boolean isWide() {
		return false;
	}

	public CarouselLabelDrawable.Style getCellDecoration() {
		return null;
	}

	public boolean hasMenu() {
		return false;
	}

	public boolean hasRipple() {
		return false;
	}

	// Dimens
	protected abstract void setCornerFrame(RectF rectF);

	protected abstract void setThumbnailFrame(Rect rect);

	protected abstract void setBadgeFrame(Rect rect);

	protected abstract void setTitleFrame(Rect rect);

	protected abstract void setSubtitleFrame(Rect rect);

	protected abstract void setTertiaryFrame(Rect rect);

	protected abstract void setDividerFrame(Rect rect);

	protected abstract void setMetaFrame(Rect rect);

	/**
	 * The full frame of the cell, set by setFullFrame().
	 */
	public Rect getMargins() {
		return margins;
	}

	/**
	 * The insets of the content within the full frame, set by clearFrame().
	 */
	public Rect getPaddings() {
		return paddings;
	}

	public Rect getContentBounds() {
		return content;
	}

	/**
	 * Only valid post-layout.
	 */
	public int getContentWidth() {
		Rect rect = getContentBounds();
		return rect.right - rect.left;
	}

	/**
	 * The dp value is truncated toward zero by the int cast.
	 */
	public int getContentWidthDp() {
		return (int) DensityUtils.pxToDp(getContentWidth());
	}

	/**
	 * Only valid post-layout.
	 */
	public int getContentHeight() {
		// When the content bottom is -1, this returns -1 minus the top, a negative number; a top
		// of 27 gives -28.
		Rect rect = getContentBounds();
		return rect.bottom - rect.top;
	}

	public int getContentHeightDp() {
		return (int) DensityUtils.pxToDp(getContentHeight());
	}

	// Affordances
	public boolean isClickable() {
		return false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	// Text Content
	public boolean hasTitle() {
		return true;
	}

	public boolean hasSubtitle() {
		return false;
	}

	public boolean hasTertiary() {
		return true;
	}

	public boolean hasDivider() {
		return false;
	}

	public boolean hasMeta() {
		return false;
	}

	// Visuals
	public boolean hasThumbnail() {
		return false;
	}

	public boolean hasBorder() {
		return false;
	}

	public boolean hasBadge() {
		return false;
	}

	// Flags
	public boolean isInline() {
		return false;
	}

	/**
	 * Number of units passed to CellModel.getUnitWidth, both for the cell width in bind and for
	 * the image size limits.
	 */
	public int getLayoutUnit() {
		return 1;
	}

	protected boolean isThumbnailLeft() {
		return true;
	}

	protected boolean isCropAllowed() {
		return true;
	}

	// Font config
	protected abstract int getTitleFont();

	protected abstract int getTitleAltFont();

	protected abstract int getSubtitleFont();

	protected abstract int getSubtitleAltFont();

	protected abstract int getTertiaryFont();

	protected abstract int getTertiaryAltFont();

	protected abstract int getMetaFont();

	// Text config
	protected abstract float getTitleSize();

	protected abstract float getSubtitleSize();

	protected abstract float getTertiarySize();

	protected abstract float getMetaSize();

	protected int getTitleMaxLines() {
		return 1;
	}

	protected int getSubtitleMaxLines() {
		return 1;
	}

	protected int getTertiaryMaxLines() {
		return 1;
	}

	protected int getMetaMaxLines() {
		return 1;
	}

	protected float getTitleScale() {
		return 1f;
	}

	protected float getSubtitleScale() {
		return 1f;
	}

	protected abstract int getMetaUnit();

	// Colors
	protected abstract int getTitleColor();

	protected abstract int getTitleActiveColor();

	protected abstract int getSubtitleColor();

	protected abstract int getSubtitleActiveColor();

	protected abstract int getTertiaryColor();

	protected abstract int getTertiaryActiveColor();

	protected abstract int getMetaColor();

	// Thumbnails
	protected Drawable getIconDrawable() {
		// Default icon; the shadow and wide layouts return the alternate icon instead.
		return images.iconDrawable;
	}

	protected int getHeight() {
		return height;
	}

	protected float getHeightDp() {
		return DensityUtils.pxToDp(height);
	}

	protected int getWidth() {
		return width;
	}

	protected float getWidthDp() {
		return DensityUtils.pxToDp(getWidth());
	}


	/**
	 * Holds one text part's paint, colours, line limit and bounds. bounds is filled in place by
	 * layoutWithSize. As an inner class, each instance belongs to its enclosing layout.
	 */
	public class TextStyle {
		public final TextPaint paint;
		public final ColorStateList textColor;
		public final float scale;
		public final Rect bounds;
		public final int maxLines;

		public final Typeface altTypeface;
		public final ColorStateList activeColor;


		public TextStyle(float sizeInSp, int sizeUnit, int fontId, int altFontId, int textColorRes, int activeColorRes, float scale, int maxLines, Resources res) {
			TextPaint textpaint = new TextPaint();

			// applyDimension turns the size into pixels for the given unit; 16.5 dip on a
			// density-2 display gives 33 px.
			textpaint.setTextSize(TypedValue.applyDimension(sizeUnit, sizeInSp,
					res.getDisplayMetrics()));
			textpaint.setTypeface(FontUtil.getTypeface(fontId));
			textpaint.setFlags(textpaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
			textpaint.setAntiAlias(true);
			paint = textpaint;
			textColor = res.getColorStateList(textColorRes);
			this.scale = scale;
			this.maxLines = maxLines;
			bounds = new Rect();

			altTypeface = FontUtil.getTypeface(altFontId);
			// An active colour id of 0 leaves activeColor null, as it does for meta text.
			activeColor = activeColorRes == 0 ? null : res.getColorStateList(activeColorRes);
		}

		/**
		 * Copies size, typeface, flags and anti-alias onto another paint. Colour, scale and max
		 * lines are not copied.
		 */
		public void applyTo(TextPaint target) {
			target.setTextSize(paint.getTextSize());
			target.setTypeface(paint.getTypeface());
			target.setFlags(paint.getFlags());
			target.setAntiAlias(paint.isAntiAlias());
		}
	}

	protected CellAssets.CellImages images;
	protected final CellModel cell;
	/**
	 * Read once per instance from the feature set. It decides whether the quaternary style is
	 * built and laid out.
	 */
	private final boolean enabled = App.getApp().getFeatures().isEnabled("show_reading_time");

	private final Rect margins;
	private final Rect paddings;
	private final Rect thumbnailBounds;
	private final Rect badgeBounds;
	private final RectF cornerBounds;
	private final Rect dividerBounds;
	protected final Rect content;
	private final TextStyle titleStyle;
	private final TextStyle subtitleStyle;
	private final TextStyle tertiaryStyle;
	private final TextStyle quaternaryStyle;
	private final TextStyle metaStyle;
	/**
	 * Draws the thumbnail bitmap centred in thumbnailBounds when the layout has a thumbnail and
	 * the item has an image. It then draws the item's icon along the bottom of the view.
	 */
	public void draw2(Canvas canvas, CellView cell, Item2 item) {
		if (hasThumbnail()) {
			if (item.hasImage()) {
				Bitmap bitmap = images.bitmap;
				// Centres horizontally: bounds 240 px wide and a 200 px bitmap give an xOffset of
				// 20.
				int xOffset = (int) ((thumbnailBounds.right - thumbnailBounds.left - bitmap.getWidth()) / 2F);

				int yOffset = 0;
				// An open bottom (-1) falls back to the view's height for the vertical centring.
				if (thumbnailBounds.bottom == -1) {
					yOffset = cell.getHeight() - bitmap.getHeight();
				} else {
					int bottom = thumbnailBounds.bottom - thumbnailBounds.top;
					yOffset = bottom - bitmap.getHeight();
				}
				// Halving the leftover space centres the bitmap; 300 px of space and a 200 px
				// bitmap give 50.
				yOffset = (int) (yOffset / 2F);

				// A top of -1 is drawn from 0.
				canvas.drawBitmap(bitmap, thumbnailBounds.left + xOffset,
						(thumbnailBounds.top == -1 ? 0 : thumbnailBounds.top) + yOffset,
						null);
			}
		}
		if (item.hasIcon()) {
			Drawable drawable = getIconDrawable();
			// The icon takes on the view's drawable state before drawing.
			drawable.setState(cell.getDrawableState());
			Rect bounds = drawable.getBounds();
			int width = bounds.right - bounds.left;
			int height = bounds.bottom - bounds.top;
			// The icon sits on the bottom edge: yo is the view height minus the icon height.
			int yo = cell.getHeight() - height;

			// save and restore keep the translation and mirroring from reaching later drawing.
			canvas.save();
			if (isThumbnailLeft()) {
				// Right-aligned at the bottom of the view.
				canvas.translate(cell.getWidth() - width, yo);
			} else {
				// Mirror first, then shift by -width, so a point x lands at width - x. An icon
				// whose bounds start at 0 is therefore drawn flipped at the left edge.
				canvas.scale(-1, 1);
				canvas.translate(-width, yo);
			}
			getIconDrawable().draw(canvas);
			canvas.restore();
		}
	}

	protected int getThumbnailHeight() {
		return thumbnailBounds.bottom - thumbnailBounds.top;
	}


	// Thumbnails
	protected int getMaxImageWidth() {
		// Both limits use the cell's unit width, so the image limit is square.
		return cell.getUnitWidth(getLayoutUnit());
	}

	protected int getMaxImageHeight() {
		return cell.getUnitWidth(getLayoutUnit());
	}

	/**
	 * Fills out with a target size for the image and returns whether the image can be shown.
	 * out.width becomes -1 when a landscape image scaled to maxWidth would fall short of the
	 * thumbnail height.
	 */
	public boolean fitImage(ItemImage image, Dimensions out, boolean upscaleOnly) {

		int imgWidth = image.getWidth();
		int imgHeight = image.getHeight();
		// Zero dimensions return false and leave out unchanged.
		if (imgWidth == 0 || imgHeight == 0) {
			return false;
		}
		int maxWidth = getMaxImageWidth();
		int maxHeight = getMaxImageHeight();
		// Either flag allows scaling up in both directions.
		boolean upscaleXY = upscaleOnly || isCropAllowed();
		int thumbHeight = getThumbnailHeight();

		boolean scale = imgWidth >= imgHeight;

		// Example: maxWidth 300, a 600x400 image and thumbHeight 240 give 300*400/600 = 200, which
		// is below 240, so out.width is -1 and out.height is 240.
		if (upscaleXY && scale && maxWidth * imgHeight / imgWidth < thumbHeight) {
			out.width = -1;
			out.height = thumbHeight;
		} else {
			out.width = maxHeight;
		}

		// Landscape images, or any image when upscaling is off, get a height scaled by
		// thumbHeight/maxWidth in integer arithmetic. This overwrites the height set above;
		// maxHeight 300, thumbHeight 240 and maxWidth 300 give 240.
		if (!scale && upscaleXY) {
			out.height = thumbHeight;
		} else {
			out.height = maxHeight * thumbHeight / maxWidth;
		}

		if (upscaleXY) {
			// fine to upscale
			return true;
		}
		// For example, maxWidth 300 rejects image widths under 150.
		if (maxWidth * .5f > imgWidth || thumbHeight * .5f > imgHeight) {
			// too small to upsize and downsize not allowed
			out.width = 0;
			out.height = 0;
			return false;
		}

		return true;
	}

	/**
	 * Places the attribution caret. Compact and regular densities differ only in the left inset, 8
	 * dp against 13.5 dp. The drawable spans the full frame's width and 34 dp down from its top,
	 * so this must run after layout has set the margins.
	 */
	public void layoutAttribution(CaretDrawable caretDrawable) {
		int left;
		int topOffset;
		int height;
		int caretInset;
		if (DensityUtils.isCompact()) {
			left = DensityUtils.dpToPx(8f);
			topOffset = DensityUtils.dpToPx(14f);
			height = DensityUtils.dpToPx(7f);
			caretInset = DensityUtils.dpToPx(34f);
		} else {
			left = DensityUtils.dpToPx(14.5f - 1f);
			topOffset = DensityUtils.dpToPx(14f);
			height = DensityUtils.dpToPx(7f);
			caretInset = DensityUtils.dpToPx(34f);
		}
		caretDrawable.setCaret(left, topOffset, height, false);
		caretDrawable.setBounds(margins.left, margins.top, margins.right, margins.top + caretInset);
	}

	/**
	 * Sets the rect from dp values. Positive values are converted to px, zero and negative
	 * values are kept as given.
	 */
	protected static void setFrameDp(Rect rect, float left, float top, float right, float bottom) {
		// Negative values such as -1 and -2 pass through as markers. A fractional non-positive
		// value is truncated toward zero, so -0.5 becomes 0.
		int l = left > 0 ? DensityUtils.dpToPx(left) : (int) left;
		int t = top > 0 ? DensityUtils.dpToPx(top) : (int) top;
		int r = right > 0 ? DensityUtils.dpToPx(right) : (int) right;
		int b = bottom > 0 ? DensityUtils.dpToPx(bottom) : (int) bottom;

		rect.set(l, t, r, b);
	}

	/**
	 * Sets the rect from dp values. Positive values are converted to px, zero and negative
	 * values are kept as given.
	 */
	protected static void setCornerFrameDp(RectF rect, float left, float top, float right, float bottom) {
		// Same conversion as setFrameDp; values are whole pixels before being stored as floats.
		int l = left > 0 ? DensityUtils.dpToPx(left) : (int) left;
		int t = top > 0 ? DensityUtils.dpToPx(top) : (int) top;
		int r = right > 0 ? DensityUtils.dpToPx(right) : (int) right;
		int b = bottom > 0 ? DensityUtils.dpToPx(bottom) : (int) bottom;

		rect.set(l, t, r, b);
	}
}
