/*
 * Supplies the annotation list's empty and error states: configure fills the no-annotations screen
 * with a call to action that opens a help article, and configureError picks between an online
 * error and an offline message, adding a retry button only when the constructor's canRetry flag is
 * true.
 */
package com.garlelio.app.reader.annotation;

import android.content.Context;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.util.view.list.DataListView;

public class AnnotationListEmptyState implements DataListView.UserMessaging {
	private final Context context;
	private final boolean canRetry;

	public AnnotationListEmptyState(Context context, boolean canRetry) {
		this.context = context;
		this.canRetry = canRetry;
	}

	@Override
	public CharSequence getTitle(boolean global) {
		return null;
	}

	@Override
	public void configure(DataListView.EmptyStateBuilder state) {
		state.setTextResIds(R.string.annotations_empty_title, R.string.annotations_empty_message,
				R.string.annotations_empty_cta, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						App.openUrl(context, "https://help.reader-app.example/article/highlighting");
					}
				});
	}

	@Override
	public void configureError(DataListView.EmptyStateBuilder emptyState, String error) {
		if (App.isOnline()) {
			emptyState.setTitleAndMessage(context.getText(R.string.dg_error_t),
					error == null ? context.getText(R.string.dg_api_generic_error) : error);
		} else {
			emptyState.setTitleAndMessageRes(R.string.list_empty_connection_title, R.string.dg_api_no_connection);
		}
		if (canRetry) {
			emptyState.setDefaultRetryButton();
		}
	}
}
