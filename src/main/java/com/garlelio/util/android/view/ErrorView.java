/*
 * Fills itself with an EmptyListLayout and shows a title, message, button text, click listener and
 * footnote through it. Each public setter stores its value in a field and then asks the layout to
 * refresh. The layout's empty-state handler reads those fields back, so the handler must be
 * installed before any refresh can use it.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garlelio.sdk.util.ErrorReport;

public class ErrorView extends ResizeDetectFrameLayout {

	protected EmptyListLayout emptyList;
	private CharSequence message;
	private CharSequence buttonText;
	private OnClickListener clickListener;
	private CharSequence title;
	private CharSequence detail;

	public ErrorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public ErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public ErrorView(Context context) {
		super(context);
		setup();
	}

	private void setup() {
		emptyList = new EmptyListLayout(getContext());
		addView(emptyList, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The handler reads the fields at callback time, not when it is created, so later setter
		// calls take effect on the next refresh.
		emptyList.setEmptyStateHandler(new EmptyListLayout.EmptyStateHandler() {
			@Override
			public void onEmpty(EmptyListLayout.EmptyState emptyState) {
				emptyState.setTexts(title, message, buttonText, clickListener);
				emptyState.setFootnote(detail);
			}

			// Error reports are ignored, so the view only ever shows the texts stored in its
			// fields.
			@Override
			public void onError(EmptyListLayout.EmptyState emptyState, boolean first,
										ErrorReport errorReport) {
			}
		});
	}

	public ErrorView setMessage(CharSequence message) {
		this.message = message;
		refresh();
		return this;
	}

	public ErrorView setMessage(int resId) {
		return setMessage(getResources().getText(resId));
	}

	public ErrorView setButtonText(CharSequence text) {
		this.buttonText = text;
		refresh();
		return this;
	}

	public ErrorView setButtonText(int resId) {
		return setButtonText(getResources().getText(resId));
	}

	public ErrorView setButtonClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
		refresh();
		return this;
	}

	/**
	 * All three setters route through here, so each setter call refreshes the layout once.
	 */
	private void refresh() {
		emptyList.refresh();
	}
}
