/*
 * Shows a tappable upgrade prompt when the account lacks the tags feature and no filter text is
 * typed; tapping opens premium with the "tags" source.
 */
package com.garlelio.app.tags.rows;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.UserFeature;

public class UpsellRow extends TagRow implements View.OnClickListener {

	private final View rowView;
	/**
	 * Ensures the shown event is tracked at most once for this row instance.
	 */
	private boolean tracked;
	private CharSequence filterText;

	public UpsellRow(TagRowHost host, Listener listener, Context context) {
		super(host, listener, context);

		rowView = LayoutInflater.from(getContext()).inflate(R.layout.view_tag_upsell_row, null);
		((TextView)rowView.findViewById(R.id.tag_row_textview)).setText(R.string.lb_tag_upsell);
		rowView.setEnabled(true);
		rowView.setClickable(true);
		rowView.setOnClickListener(this);
	}
	
	@Override
	public View getView() {
		return rowView;
	}

	@Override
	public ListAdapter getAdapter() {
		return null;
	}

	@Override
	public void bind(Callback callback) {
		// Visibility is computed on bind so the row appears correctly before any filter or
		// lifecycle change.
		updateVisibility();
		callback.onBound();
	}

	@Override
	public void onTagSelected(String tag) {}

	@Override
	public void setFilter(CharSequence currentText) {
		this.filterText = currentText;
		updateVisibility();
	}

	@Override
	public void onTagAdded(String tag) {}

	@Override
	public void startObserving() {
		// Recomputes visibility whenever the lifecycle reports a change, e.g. the row hides once
		// the account gains the tags feature.
		getHost().getLifecycle().onChange(this::updateVisibility);
	}

	public void updateVisibility() {
		if (TextUtils.isEmpty(filterText) && !UserSession.getAccountStatus().hasFeature(UserFeature.TAGS)) {
			setVisible(true);
			if (!tracked) {
				tracked = true;
				com.garlelio.sdk.analytics.premium.upsell.UpsellAnalytics.trackShown(null, "tags");
			}
		} else {
			setVisible(false);
		}
	}

	@Override
	public void onClick(View v) {
		App.getPremium().openPremium(getContext(), "tags");
	}

}
