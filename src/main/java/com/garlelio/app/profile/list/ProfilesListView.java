/*
 * Profile list whose empty state, error state and row tracking come from a ProfilesListConfig
 * handed in through setConfig.
 */
package com.garlelio.app.profile.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.action.UiContext;

public class ProfilesListView extends ProfilesRecyclerView {

	public ProfilesListView(Context c) {
		super(c);
	}

	public ProfilesListView(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	@Override
	protected UserMessaging createUserMessaging() {
		return new UserMessaging() {
			@Override public CharSequence getTitle(boolean isError) { return null; }

			@Override
			public void configure(EmptyStateBuilder builder) {
				// The title is 0 here, and the message, button and listener come from the config
				// unchanged.
				builder.setTextResIds(0,
						listConfig.emptyMessageResId,
						listConfig.emptyButtonResId,
						listConfig.emptyButtonListener);
			}

			@Override
			public void configureError(EmptyStateBuilder builder, String error) {
				// Errors ignore both the config and the error string, and always show the same
				// load-error title and message with a retry button.
				builder.setTitleAndMessageRes(R.string.find_followers_load_error_t, R.string.find_followers_load_error_m).setDefaultRetryButton();
			}
		};
	}


	/**
	 * Null until setConfig runs. configure and createUiContext read it without a check, so
	 * setConfig must come before either is used.
	 */
	private ProfilesListConfig listConfig;

	public static class ProfilesListConfig {
		private final int emptyMessageResId;
		private final int emptyButtonResId;
		private final View.OnClickListener emptyButtonListener;
		private final String trackingName;

		public ProfilesListConfig(int emptyMessageResId, int emptyButtonResId,
		                          View.OnClickListener emptyButtonListener, String trackingName) {
			this.emptyMessageResId = emptyMessageResId;
			this.emptyButtonResId = emptyButtonResId;
			this.emptyButtonListener = emptyButtonListener;
			this.trackingName = trackingName;
		}
	}

	public void setConfig(ProfilesListConfig config) {
		listConfig = config;
	}

	@Override
	protected UiContext createUiContext(int position, int dataSize, String uid) {
		return UiContext.create(listConfig.trackingName, null, position, dataSize, uid, null);
	}
}
