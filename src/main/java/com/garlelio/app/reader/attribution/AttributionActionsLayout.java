/*
 * Shows an attribution's actions as a horizontal row of checkable icon buttons. setAttribution
 * rebuilds the row from attribution.getActions(), and each action sets its button's checked and
 * enabled states from the stored attribution and item. Clicks go to the listener set through
 * setActionListener, and its return value becomes the button's new checked state.
 */
package com.garlelio.app.reader.attribution;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.attribution.Attribution;
import com.garlelio.sdk.attribution.AttributionType;
import com.garlelio.sdk.item.Item2;
import com.garlelio.util.lang.CollectionUtils;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.appbar.AppBarStyle;
import com.garlelio.util.android.drawable.TintedBitmapDrawable;
import com.garlelio.util.android.view.CheckableHelper;
import com.garlelio.util.android.view.CheckableImageButton;
import com.garlelio.util.android.view.ResizeDetectLinearLayout;
import com.garlelio.util.android.view.ThemedImageView;

import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class AttributionActionsLayout extends ResizeDetectLinearLayout {

	private AttributionActionListener actionListener;
	private Attribution attribution;
	private Item2 item;

	public AttributionActionsLayout(Context context) {
		super(context);
		initLayout();
	}

	public AttributionActionsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public AttributionActionsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	public AttributionActionsLayout(Context context, AttributeSet attrs, int defStyleAttr,
	                                int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initLayout();
	}

	private void initLayout() {
		setOrientation(HORIZONTAL);
	}

	/**
	 * Returns without rebuilding when the new attribution equals the current one, with null equal
	 * to null; otherwise all old buttons are removed first, so a null or action-less attribution
	 * leaves the row empty.
	 */
	public void setAttribution(Attribution attribution, Item2 item) {
		if (ObjectUtils.equals(attribution, this.attribution)) {
			return;
		}
		this.attribution = attribution;
		this.item = item;
		removeAllViews();

		if (attribution != null) {
			List<? extends AttributionType> actions = attribution.getActions();
			if (!CollectionUtils.isEmpty(actions)) {
				for (AttributionType action : actions) {
					addView(createActionButton(action));
				}
				// Only reached when at least one button was added, so the last child index is
				// valid.
				ViewMargins.setRightMargin(getChildAt(getChildCount() - 1), 0);
			}
		}

		requestLayout();
		invalidate();
	}

	private View createActionButton(AttributionType action) {
		final CheckableImageButton btn = new CheckableImageButton(getContext());

		final int color = action.getColor(getContext());
		btn.setStyle(AppBarStyle.DEFAULT);
		btn.setDrawableColor(TintedBitmapDrawable.defaultTint(getContext()));
		// The action's color replaces the default tint only while the button is in the checked
		// state and the color is non-zero; a color of 0 keeps the default tint in every state.
		btn.setDrawableColorOverride(new ThemedImageView.ColorOverride() {
			@Override
			public int getColor(int[] state, int def) {
				if (color != 0 && org.apache.commons.lang3.ArrayUtils.contains(state, CheckableHelper.checkedStates[0])) {
					return color;
				} else {
					return def;
				}
			}
		});
		// The icon arrives through a callback, so the button can appear without an image until the
		// action's icon loads.
		action.loadIcon(btn.getContext(), new Attribution.DrawableCallback() {
			@Override
			public void onDrawable(Drawable result) {
				btn.setImageDrawable(result);
			}
		});

		btn.setCheckable(true);
		btn.setChecked(action.isSelected(getContext(), attribution, item));
		btn.setEnabled(action.isVisible(getContext(), attribution, item));
		ViewMargins.setTextOrHide(btn, action.getTitleText());
		// The action is kept as the tag so that the click handler can read it back from the
		// clicked view.
		btn.setTag(action);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, this code leaves the checked state alone; with one, the
				// listener gets the current checked state and returns the state to apply.
				if (actionListener != null) {
					boolean checked = actionListener
							.onActionClicked(btn.isChecked(), (AttributionType) v.getTag(), attribution, item);
					btn.setChecked(checked);
				}
			}
		});
		btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_holo_bg));
		btn.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup
				.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		// Each button takes the full height and wraps its width, sits 15dp from the previous one,
		// and has 7dp of padding on every side.
		params.leftMargin = DensityUtils.dpToPx(15);
		btn.setLayoutParams(params);

		int padding = DensityUtils.dpToPx(7);
		btn.setPadding(padding, padding, padding, padding);
		return btn;
	}


	public void setActionListener(AttributionActionListener actionListener) {
		this.actionListener = actionListener;
	}
}
