/*
 * The expanded attribution panel. bind fills the name, subname, comment, quote, a date line, the
 * action row and the type icon from an attribution, then asks the attribution's type factory for
 * optional custom header and detail views. A tap on the type icon sends the attribution's own
 * action to the listener, and setActionListener hands that same listener to the action row.
 */
package com.garlelio.app.reader.attribution;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.owen.AgainPro.R;
import com.garlelio.sdk.attribution.Attribution;
import com.garlelio.sdk.attribution.AttributionUtil;
import com.garlelio.sdk.item.Item2;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.ResizeDetectLinearLayout;

import org.apache.commons.lang3.ObjectUtils;

public class AttributionOpenView extends ResizeDetectLinearLayout {

	private AttributionActionListener actionListener;

	private Attribution attribution;
	private Item2 item;

	public AttributionOpenView(Context context) {
		super(context);
		initView();
	}

	public AttributionOpenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AttributionOpenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public AttributionOpenView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	@BindView(R.id.actions) AttributionActionsLayout mActions;
	@BindView(R.id.type_icon) ImageView mTypeIcon;
	@BindView(R.id.name) TextView mName;
	@BindView(R.id.subname) TextView mSubName;
	@BindView(R.id.comment) TextView mComment;
	@BindView(R.id.quote) TextView mQuote;
	@BindView(R.id.date) TextView mDate;
	@BindView(R.id.custom_actions_header) RelativeLayout mCustomActionsHeader;
	@BindView(R.id.custom_content) RelativeLayout mCustomContent;


	private void initView() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.view_attribution_fixed_layout, this, true);
		ButterKnife.bind(this);

		// Fires only when there is a listener, an attribution and a non-null action, and the
		// checked argument is passed as false.
		mTypeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null && attribution != null && attribution.getAction() != null) {
					actionListener.onActionClicked(false, attribution.getAction(), attribution, item);
				}
			}
		});
	}

	public void bind(Attribution a, Item2 item) {
		// An equal attribution, with null equal to null, skips the rebind, so the item is updated
		// only along with a new attribution.
		if (ObjectUtils.equals(a, this.attribution)) {
			return;
		}
		this.attribution = a;
		this.item = item;
		mName.setText(a != null ? a.getTitle() : null);
		AttributionUtil.bindAttribution(mSubName, a);
		ViewMargins.setTextOrHide(mComment, a != null ? a.getSubtitle() : null);
		ViewMargins.setTextOrHide(mQuote, a != null ? a.getDescription() : null);
		if (a != null) {
			// A label takes precedence over the timestamp; without one, the timestamp is formatted
			// with an abbreviated month and the year.
			if (a.getLabel() != null) {
				mDate.setText(a.getLabel());
			} else {
				mDate.setText(DateUtils.formatDateTime(getContext(), a.getTimestamp(), DateUtils.FORMAT_ABBREV_MONTH |
						DateUtils.FORMAT_SHOW_YEAR));
			}
		} else {
			mDate.setText(null);
		}
		mActions.setAttribution(a, item);
		AttributionUtil.loadImage(a != null ? a.getLeftIcon() : null, mTypeIcon);

		// Both containers are emptied on every rebind, so views from the previous attribution's
		// factory do not stay; each factory view is added only when it is non-null.
		mCustomActionsHeader.removeAllViews();
		mCustomContent.removeAllViews();
		if (a != null && a.getTypeFactory() != null) {
			View actionHeader = a.getTypeFactory().createView(getContext(), this, a, item);
			View content = a.getTypeFactory().createDetailView(getContext(), this, a, item);
			if (actionHeader != null) {
				mCustomActionsHeader.addView(actionHeader);
			}
			if (content != null) {
				mCustomContent.addView(content);
			}
		}

		requestLayout();
		invalidate();
	}

	/**
	 * The same listener serves both the type icon and the action buttons.
	 */
	public void setActionListener(AttributionActionListener actionListener) {
		this.actionListener = actionListener;
		mActions.setActionListener(actionListener);
	}
}
