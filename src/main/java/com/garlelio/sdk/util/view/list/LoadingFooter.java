/*
 * A list footer that inflates a load-more layout into itself and switches between a clickable
 * button and a progress view; it starts in the button state.
 */
package com.garlelio.sdk.util.view.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.owen.AgainPro.R;

public class LoadingFooter extends RelativeLayout {

	private final View button;
	private final View progress;

	public LoadingFooter(Context context, OnClickListener listener) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.view_feed_load_more, this, true);
		button = findViewById(R.id.button);
		progress = findViewById(R.id.progress);

		// The click listener goes on the inner button only, so taps on the progress view or on the
		// footer's padding do nothing.
		button.setOnClickListener(listener);
		setState(FooterState.BUTTON);
	}

	public enum FooterState {
		LOADING, BUTTON
	}

	/**
	 * Each state shows one child and sets the other to GONE, so the hidden child takes no layout
	 * space.
	 */
	public void setState(FooterState state) {
		if (state == FooterState.LOADING) {
			button.setVisibility(GONE);
			progress.setVisibility(VISIBLE);
		} else if (state == FooterState.BUTTON) {
			button.setVisibility(VISIBLE);
			progress.setVisibility(GONE);
		}
	}
}
