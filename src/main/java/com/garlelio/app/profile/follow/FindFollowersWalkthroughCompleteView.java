/*
 * Inflates a layout with a button and a progress indicator, both hidden at first; showDelayed
 * refreshes the social feed, shows the progress and, once the delay has passed, swaps it for the
 * button. Button clicks go to whatever listener setOnCtaButtonClickListener last stored.
 */
package com.garlelio.app.profile.follow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.social.SocialFeedManager;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.ContentLayout;

/**
 * Embeddable content view to encourage users to review their followers.
 */
public class FindFollowersWalkthroughCompleteView extends ContentLayout {

	private View button;
	private View progress;
	private OnClickListener clickListener;
	
	public FindFollowersWalkthroughCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public FindFollowersWalkthroughCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public FindFollowersWalkthroughCompleteView(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		setContentView(R.layout.view_followers_walkthrough_complete);
		button = findViewById(R.id.button);
		// The listener is read at click time, so it can be set or replaced after construction, and
		// a click with none set does nothing.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
		progress = findViewById(R.id.progress);
		// INVISIBLE rather than GONE keeps their space reserved, so the layout does not shift when
		// they appear.
		progress.setVisibility(INVISIBLE);
		button.setVisibility(INVISIBLE);
	}
	
	public void setOnCtaButtonClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	/**
	 * Shows a progress indicator briefly and then shows a "continue" button
	 */
	public void showDelayed(long delay) {
		SocialFeedManager.refreshFeed();
		ViewMargins.setVisible(true, progress);
		// View.getHandler is null until the view is attached to a window, so this must be called
		// while the view is attached.
		progress.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				progress.setVisibility(INVISIBLE);
				button.setVisibility(VISIBLE);
			}
		}, delay);
	}
	
}
