/*
 * Draws a row of round avatars, one per attribution, and moves them as openPercent changes: at 0
 * they are packed into collapsedWidth, and at 1 they sit one full avatar apart. A blue disc behind
 * an avatar marks the selected one. setAttributions rebuilds the avatars and reapplies the stored
 * open percent and selection, setOpenPercent moves each avatar and resizes its ring, and a click
 * selects an avatar and reports its index to the listener. The ring drawables read the view's
 * openPercent and borderWidth directly, so the view and its drawables share that state.
 */
package com.garlelio.app.reader.attribution;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.attribution.Attribution;
import com.garlelio.sdk.attribution.view.AvatarView;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.util.loading.FeedColors;
import com.garlelio.util.lang.Interpolations;
import com.garlelio.util.lang.MathUtils;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.drawable.BaseBubbleDrawable;
import com.garlelio.util.android.drawable.StateColorPaint;
import com.garlelio.util.android.view.ResizeDetectFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class AttributionAvatarsView extends ResizeDetectFrameLayout {

	private final AvatarClickListener clickListener = new AvatarClickListener();
	private List<Attribution> attributions;
	private Item2 item;
	private final ArrayList<ImageView> avatarViews = new ArrayList<>();

	/**
	 * Set in every constructor before loadDimensions, because loadDimensions uses it.
	 */
	private final int borderWidth;
	private int avatarDiameter;
	private int expandedSize;
	private int collapsedWidth;
	private int collapsedSize;
	private int avatarStep;
	private float openPercent;
	private int selectedIndex;
	private AvatarSelectedListener onAvatarSelectedListener;


	public AttributionAvatarsView(Context context) {
		super(context);
		borderWidth = DensityUtils.dpToPx(2);
		loadDimensions();
	}

	public AttributionAvatarsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderWidth = DensityUtils.dpToPx(2);
		loadDimensions();
	}

	public AttributionAvatarsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderWidth = DensityUtils.dpToPx(2);
		loadDimensions();
	}

	public AttributionAvatarsView(Context context, AttributeSet attrs, int defStyleAttr,
								  int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		borderWidth = DensityUtils.dpToPx(2);
		loadDimensions();
	}

	private void loadDimensions() {
		avatarDiameter = getResources().getDimensionPixelSize(R.dimen.attribution_avatar_diameter);
		// expandedSize and collapsedSize come out equal: the avatar diameter plus one border on
		// each side, so a 24px diameter with a 2px border gives 28.
		expandedSize = getResources().getDimensionPixelSize(R.dimen.attribution_avatar_diameter) + borderWidth * 2;
		collapsedWidth = getResources().getDimensionPixelSize(R.dimen.attribution_collapsed_avatars_width);
		collapsedSize = avatarDiameter + borderWidth * 2;
	}

	/**
	 * Positions the avatars and sizes their rings for the given open percent.
	 */
	public void setOpenPercent(float percent) {
		percent = MathUtils.clamp(0f, 1f, percent);

		// snap items into alignment as they collapse. This is translated into the correct absolute
		// position so we don't need to change layout params as animation occurs.
		float step = Interpolations.interpolate(avatarStep, collapsedSize, percent, Interpolations.Clamp.BOTH);

		final int count = avatarViews.size();
		for (int i = 0; i < count; i++) {
			View avatar = avatarViews.get(i);
			// Moving avatars with setX keeps their layout params fixed; with a step of 12, for
			// example, the third avatar (i = 2) sits at x = 24.
			avatar.setX(i * step);
			((AvatarRingDrawable) avatar.getBackground()).setProgress(percent);
		}
		// Stored so that setAttributions can put freshly built avatars in the same position.
		openPercent = percent;
	}

	/**
	 * Updates the avatars shown.
	 */
	public void setAttributions(Item2 item, List<Attribution> attributions) {
		// An equal list, with null equal to null, skips the rebuild.
		if (ObjectUtils.equals(attributions, this.attributions)) {
			return;
		}
		this.attributions = attributions;
		this.item = item;
		avatarViews.clear();
		removeAllViews();

		if (attributions != null) {
			for (Attribution a : attributions) {
				AvatarView avatar = new AvatarView(getContext());
				// The attribution's icon replaces the placeholder once it loads.
				avatar.showPlaceholder();
				Attribution.IconLoader icon = a.getIconLoader();
				if (icon != null) icon.load(getContext(), avatar::setImageDrawable);
				// Every avatar needs an AvatarRingDrawable background, because setOpenPercent
				// casts each background to that type.
				AvatarRingDrawable bg = new AvatarRingDrawable();
				bg.setCallback(avatar);
				avatar.setBackgroundDrawable(bg);
				avatar.setOnClickListener(clickListener);

				LayoutParams layout = new LayoutParams(expandedSize, expandedSize);
				layout.gravity = Gravity.CENTER_VERTICAL;
				addView(avatar, layout);
				avatarViews.add(avatar);
			}
		}
		// Spreads the collapsed width, minus one avatar, evenly across the avatars; a 60px
		// collapsed width, a 24px diameter and 3 avatars give (60 - 24) / 3 = 12. An empty list
		// gives 0, which avoids dividing by zero.
		avatarStep = avatarViews.isEmpty() ? 0 : (int) ((float) (collapsedWidth - avatarDiameter) / avatarViews.size());
		// Must run after avatarStep is computed, because the positions depend on it.
		setOpenPercent(openPercent);
		setSelected(selectedIndex);

		requestLayout();
		invalidate();
	}

	/**
	 * Stores the index even when it is out of range, so a later setAttributions can apply it; -1
	 * or an index that is too large clears the selected state of every avatar.
	 */
	public void setSelected(int which) {
		selectedIndex = which;

		// don't select avatar if there's only 1
		boolean selectedEnabled = avatarViews.size() > 1;

		for (int i = 0; i < avatarViews.size(); i++) {
			avatarViews.get(i).setSelected(selectedEnabled && i == which);
		}

		if (which >= 0 && which < avatarViews.size()) {
			// bring to front
			ImageView view = avatarViews.get(which);
			bringChildToFront(view);

			requestLayout();
			invalidate();
		}
	}

	public void setOnAvatarSelectedListener(AvatarSelectedListener onAvatarSelectedListener) {
		this.onAvatarSelectedListener = onAvatarSelectedListener;
	}

	public void setActionListener(AttributionActionListener actionListener) {

	}


	public interface AvatarSelectedListener {
		void onAvatarSelected(int index);
	}


	private class AvatarClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// indexOf gives the avatar's position in avatarViews. Clicking the avatar that is
			// already selected does nothing and does not notify the listener.
			int i = avatarViews.indexOf(v);
			if (i == selectedIndex) {
				return;
			}
			setSelected(i);
			if (onAvatarSelectedListener != null) {
				onAvatarSelectedListener.onAvatarSelected(i);
			}
		}
	}

	/**
	 * Fills a circle behind an avatar, blue while the avatar is selected and color 0 otherwise,
	 * with a radius that follows the open percent.
	 */
	private class AvatarRingDrawable extends BaseBubbleDrawable {
		private float radius;
		private final StateColorPaint fillPaint;

		public AvatarRingDrawable() {
			super();
			fillPaint = new StateColorPaint(new ColorStateList(new int[][]{
					new int[]{android.R.attr.state_selected},
					new int[]{}
			}, new int[]{
					FeedColors.BLUE,
					0
			}));
			fillPaint.setColor(FeedColors.BLUE);
			fillPaint.setStyle(Paint.Style.FILL);
			addPaint(fillPaint);
		}

		@Override
		public boolean getPadding(Rect padding) {
			// Reporting borderWidth as padding on every side insets the avatar image, so the
			// circle shows as a ring around it.
			padding.set(borderWidth, borderWidth, borderWidth, borderWidth);
			return true;
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			updateRadius();
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, fillPaint);
		}

		public void setProgress(float percent) {
			// Writes the enclosing view's openPercent, which updateRadius reads.
			openPercent = percent;
			updateRadius();
		}

		private void updateRadius() {
			float expandedRadius = expandedSize / 2f;
			// The radius never falls below expandedRadius - borderWidth - 1 and never exceeds
			// expandedRadius. With expandedSize 28 and borderWidth 2 it is 11 at percent 0 or 0.5
			// and 14 at percent 1, so the ring only grows once percent passes 11/14.
			float radius = Math.max(expandedRadius - borderWidth - 1, Math.min(expandedRadius, openPercent * expandedRadius));
			if (radius != this.radius) {
				this.radius = radius;
				invalidateSelf();
			}
		}

	}

}
