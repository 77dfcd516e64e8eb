/*
 * Stacks a centred message column (title, text, button, custom view, footnote) and a centred
 * spinner in one frame, and shows at most one of them according to a mode. Each show call sets the
 * mode and runs apply. apply toggles the two parts and, in the empty or error mode, asks the
 * handler to fill the single shared EmptyState. The Content setters write straight into this
 * layout's views. showError stores its arguments, so refresh can pass them to the handler again.
 * Without a handler the message column is shown with whatever it last held.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;

/**
 * What a list shows instead of its items: a progress indicator while loading, or a message (title,
 * text, optional button, footnote and custom view) when it is empty or failed to load. A handler
 * fills the message in each time it is shown.
 */
public class EmptyListLayout extends FrameLayout {

	/** The parts of the message a handler sets. */
	public static class Content {
		/**
		 * Every setter writes into this layout's views; one instance per layout exists, held in
		 * the state field.
		 */
		final EmptyListLayout layout;

		Content(EmptyListLayout layout) {
			this.layout = layout;
		}

		/** Title, text and button; null or empty parts are hidden, the button also without a listener. */
		public void setTexts(CharSequence title, CharSequence message, CharSequence button, View.OnClickListener listener) {
			layout.setTextOrGone(layout.title, title);
			layout.setTextOrGone(layout.message, message);
			// The button shows only with both a label and a listener: a null listener passes null
			// text and hides it, e.g. ("Retry", null) leaves it gone.
			layout.setTextOrGone(layout.button, listener != null ? button : null);
			// Set even when null, so a listener from an earlier message does not stay on the
			// button.
			layout.button.setOnClickListener(listener);
		}

		public void setFootnote(CharSequence footnote) {
			layout.setTextOrGone(layout.footnote, footnote);
		}

		/** A view shown under the texts; null removes it. */
		public void setCustomView(View view) {
			layout.custom.removeAllViews();
			if (view != null) {
				// addView fails for a view that still has a parent, so a view shown elsewhere is
				// detached first.
				ViewMargins.removeFromParent(view);
				layout.custom.addView(view);
			}
			// The custom frame collapses when it holds nothing.
			ViewMargins.setVisible(view != null, layout.custom);
		}
	}

	/** The message with the names the empty state handlers use. */
	public static class EmptyState extends Content {
		EmptyState(EmptyListLayout layout) {
			super(layout);
		}

		public void setText(CharSequence title, CharSequence message) {
			// No button for this form.
			setTexts(title, message, null, null);
		}
	}

	/** Fills in the message. */
	public interface EmptyStateHandler {
		/**
		 * Both methods default to doing nothing, so a handler overrides only the cases it fills.
		 */
		default void onEmpty(EmptyState state) {}

		default void onError(EmptyState state, boolean initialLoadFailed, ErrorReport error) {}
	}

	/** A handler that fills the message through its {@link Content} parts. */
	public interface StateHandler extends EmptyStateHandler {
		void onEmpty(Content content);

		void onError(Content content, boolean initialLoadFailed, ErrorReport error);

		/**
		 * The cast selects the Content overload; without it the call would resolve to this same
		 * method and recurse.
		 */
		@Override
		default void onEmpty(EmptyState state) {
			onEmpty((Content) state);
		}

		@Override
		default void onError(EmptyState state, boolean initialLoadFailed, ErrorReport error) {
			onError((Content) state, initialLoadFailed, error);
		}
	}

	private enum Mode { CONTENT, PROGRESS, EMPTY, ERROR }

	final TextView title;
	final TextView message;
	final Button button;
	final TextView footnote;
	final FrameLayout custom;
	private final LinearLayout messageGroup;
	private final ProgressBar progress;
	private final EmptyState state = new EmptyState(this);
	private EmptyStateHandler handler;
	/**
	 * Starts as EMPTY, so a new layout shows the (blank) message column.
	 */
	private Mode mode = Mode.EMPTY;
	/**
	 * Kept with error so refresh can ask the handler again with the same arguments.
	 */
	private boolean errorFirstLoad;
	private ErrorReport error;

	public EmptyListLayout(Context context) {
		this(context, null);
	}

	public EmptyListLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EmptyListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 24dp around the message column, converted to pixels for this display.
		int padding = DensityUtils.dpToPx(24);
		messageGroup = new LinearLayout(context);
		messageGroup.setOrientation(LinearLayout.VERTICAL);
		messageGroup.setGravity(Gravity.CENTER_HORIZONTAL);
		messageGroup.setPadding(padding, padding, padding, padding);
		title = newText(context, 20, true);
		message = newText(context, 16, false);
		button = new Button(context);
		footnote = newText(context, 13, false);
		custom = new FrameLayout(context);
		messageGroup.addView(title);
		messageGroup.addView(message);
		// Explicit wrap-content params keep the button as wide as its label, centred by the
		// column's gravity; a vertical LinearLayout would otherwise give it full width.
		messageGroup.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		messageGroup.addView(custom);
		// The order of these calls is the top-to-bottom order, so the custom view sits above the
		// footnote.
		messageGroup.addView(footnote);
		addView(messageGroup, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		addView(progress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Every part starts hidden; apply then runs with no handler yet.
		state.setTexts(null, null, null, null);
		state.setFootnote(null);
		state.setCustomView(null);
		apply();
	}

	private static TextView newText(Context context, int sizeSp, boolean bold) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		// A plain number here is taken as sp.
		text.setTextSize(sizeSp);
		if (bold) {
			text.setTypeface(Typeface.DEFAULT_BOLD);
		}
		int gap = DensityUtils.dpToPx(8);
		text.setPadding(0, gap, 0, gap);
		return text;
	}

	void setTextOrGone(TextView view, CharSequence text) {
		view.setText(text);
		// Null and empty text both hide the view.
		ViewMargins.setVisible(!TextUtils.isEmpty(text), view);
	}

	/** Used from the next show or refresh: a list view sets it while it is still being built. */
	public void setEmptyStateHandler(EmptyStateHandler handler) {
		// apply is not called, so the new handler takes effect only at the next show or refresh.
		this.handler = handler;
	}

	public EmptyStateHandler getEmptyStateHandler() {
		return handler;
	}

	/** Hides the message and progress, for when the list has items. */
	public void showContent() {
		// Unlike the other show calls this leaves the visibility alone, so after hide the layout
		// stays gone.
		mode = Mode.CONTENT;
		apply();
	}

	public void showProgress() {
		mode = Mode.PROGRESS;
		setVisibility(VISIBLE);
		apply();
	}

	public void showEmpty() {
		mode = Mode.EMPTY;
		setVisibility(VISIBLE);
		apply();
	}

	public void showError(boolean firstLoad, ErrorReport error) {
		mode = Mode.ERROR;
		errorFirstLoad = firstLoad;
		this.error = error;
		setVisibility(VISIBLE);
		apply();
	}

	public void hide() {
		// The mode is kept, so a later refresh still calls the handler while the layout is gone.
		setVisibility(GONE);
	}

	/** Asks the handler for the message again, for when what it shows has changed. */
	public void refresh() {
		apply();
	}

	private void apply() {
		ViewMargins.setVisible(mode == Mode.PROGRESS, progress);
		boolean showMessage = mode == Mode.EMPTY || mode == Mode.ERROR;
		ViewMargins.setVisible(showMessage, messageGroup);
		// Without a handler the message column keeps whatever texts it last held.
		if (!showMessage || handler == null) {
			return;
		}
		if (mode == Mode.EMPTY) {
			handler.onEmpty(state);
		} else {
			handler.onError(state, errorFirstLoad, error);
		}
	}
}
