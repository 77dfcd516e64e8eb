/*
 * A compact attribution header that fades out as the attribution panel opens; its name, subname,
 * type icon and action buttons are inflated from a layout. bind pushes an attribution, or null,
 * into each child, and setActionListener forwards to the action row. Both rely on initView having
 * bound the child fields.
 */
package com.garlelio.app.reader.attribution;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.owen.AgainPro.R;
import com.garlelio.sdk.attribution.Attribution;
import com.garlelio.sdk.attribution.AttributionUtil;
import com.garlelio.sdk.item.Item2;
import com.garlelio.util.lang.MathUtils;
import com.garlelio.util.android.view.ResizeDetectRelativeLayout;

public class AttributionCollapsedOverlayView extends ResizeDetectRelativeLayout {

	private float openPercent;

	public AttributionCollapsedOverlayView(Context context, AttributeSet attrs, int defStyle,
	                                       int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView();
	}

	public AttributionCollapsedOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public AttributionCollapsedOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AttributionCollapsedOverlayView(Context context) {
		super(context);
		initView();
	}

	/**
	 * ButterKnife.bind fills these fields in initView, and they stay null until it runs.
	 */
	@BindView(R.id.actions) AttributionActionsLayout mActions;
	@BindView(R.id.type_icon) ImageView mTypeIcon;
	@BindView(R.id.name) TextView mName;
	@BindView(R.id.subname) TextView mSubName;

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_attribution_collapsed_layout, this, true);
		ButterKnife.bind(this);
	}

	public void setOpenPercent(float openPercent) {
		openPercent = MathUtils.clamp(0, 1, openPercent);

		// Alpha is the inverse of the clamped percent: 0.25 gives alpha 0.75, and a fully open
		// panel makes the view fully transparent.
		setAlpha(1 - openPercent);
		this.openPercent = openPercent;
	}

	public void setActionListener(AttributionActionListener attributionActionListener) {
		this.mActions.setActionListener(attributionActionListener);
	}

	/**
	 * This bind has no equality check, so every call rebinds all the children; a null attribution
	 * clears the name and empties the action row.
	 */
	public void bind(Attribution a, Item2 item) {
		mName.setText(a != null ? a.getTitle() : null);
		mActions.setAttribution(a, item);
		AttributionUtil.loadImage(a != null ? a.getRightIcon() : null,
				mTypeIcon);
		AttributionUtil.bindAttribution(mSubName, a);

		requestLayout();
		invalidate();
	}

}
