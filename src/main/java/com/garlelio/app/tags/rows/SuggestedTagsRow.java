/*
 * Fetches suggested tags for a source from the server and shows them as clickable chips, with a
 * progress indicator while loading and a tappable error text that retries. A load starts on bind,
 * on tapping the error and on each lifecycle change while the account has the tags feature.
 * Results replace the chips and keep the raw list and JSON for callers; tapping a chip reports it
 * as chosen and removes it. Visibility is recomputed after state changes from the feature flag,
 * the filter text and which child views are shown.
 */
package com.garlelio.app.tags.rows;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.api.request.ApiTask;
import com.garlelio.sdk.api.request.TagSuggestionsTask;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.UserFeature;
import com.garlelio.util.android.view.RainbowProgressCircleView;
import com.garlelio.util.android.view.chip.ChipLayout;

import java.util.ArrayList;

/**
 * Row that shows tags suggested from a call to the server. Clicking a suggested tag
 * adds it as a selected tag.
 *
 */
public class SuggestedTagsRow extends TagRow implements ChipLayout.OnItemClickListener {

	private final TextView errorView;
	private final ChipLayout chipLayout;
	private final RainbowProgressCircleView progressView;
	private final String source;
	private final View rootView;

	/**
	 * Time of the last retry tap, or 0; used once to pace the next result and then reset.
	 */
	private long lastClickTime;
	private ArrayList<String> suggestions;
	private ArrayNode suggestionsJson;
	private boolean hasFilter;
	
	public SuggestedTagsRow(String source, TagRowHost host, Listener listener, ListView tagListView) {
		super(host, listener, tagListView.getContext());

		this.source = source;
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_suggested_tags, tagListView, false);

		errorView = (TextView) rootView.findViewById(R.id.error);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Recording the tap time lets the result be held back briefly after a retry.
				lastClickTime = System.currentTimeMillis();
				loadSuggestions();
			}
		});
		chipLayout = (ChipLayout) rootView.findViewById(R.id.suggested_tags);
		chipLayout.setOnItemClickListener(this);
		chipLayout.setAdapter(new ChipLayout.ChipAdapter() {
			@Override
			public View getChipView(CharSequence label, ViewGroup parent) {
				TextView chip = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_chip_suggested_tag, parent, false);
				chip.setText(label);
				return chip;
			}
		});
		chipLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View parent, View child) {
				// When the last chip is removed and no error or progress shows, this hides the
				// row.
				updateVisibility();
			}
			@Override
			public void onChildViewAdded(View parent, View child) {}
		});
		progressView = (RainbowProgressCircleView) rootView.findViewById(R.id.progress);

		// Start hidden
		chipLayout.setVisibility(View.GONE);
		updateVisibility();
	}
	
	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public ListAdapter getAdapter() {
		return null;
	}

	@Override
	public void onTagSelected(String tag) {
		chipLayout.removeChip(tag);
	}

	@Override
	public void onChipClicked(ChipLayout chipLayout, View view, int position) {
		String tag = ((TextView)view).getText().toString();
		getListener().onTagChosen(this, tag);
		// Removed by index of the tapped view, which triggers the hierarchy listener above.
		chipLayout.removeChipAt(chipLayout.indexOfChild(view));
	}

	@Override
	public void bind(Callback callback) {
		loadSuggestions();
		callback.onBound();
	}

	public ArrayList<String> getSuggestions(){
        return suggestions;
    }

	private void loadSuggestions() {

		// Without the tags feature no request is made and the views keep their state.
		if (!UserSession.getAccountStatus().hasFeature(UserFeature.TAGS)) {
			return;
		}

		// Enters the loading state first; the minimum height on the parent reserves space while
		// the progress indicator shows.
		chipLayout.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		((ViewGroup)chipLayout.getParent()).setMinimumHeight(
			getContext().getResources().getDimensionPixelSize(R.dimen.suggested_tags_loading_min_height));
		updateVisibility();

		new TagSuggestionsTask(0, source, new ApiTask.TaskCallback() {
			@Override
			public void onComplete(final ApiTask task, boolean success) {
				if (lastClickTime == 0) {
					showResult(task, success); // Not a retry from a click, show the result right away
				} else { // Delay result showing just a bit, so that it is noticable that the system is loading.
					// Holds results so at least 500 ms pass from the tap: a tap at T and a failure
					// at T+200 give a 300 ms delay, while a failure at T+700 gives -200 and shows
					// at once.
					final long delay = lastClickTime + 500 - System.currentTimeMillis();
					// Reset so only the first result after a tap is paced.
					lastClickTime = 0;
					// Successful results are never delayed; only failures can be held back.
					if (success || delay <= 0) showResult(task, success); // Show result immediately - it was a success or it was not a succes, but a delay has already passed
					else App.getUiHandler().postDelayed(new Runnable() { // Delay showing result, so that it is noticable that the system is loading
						@Override
						public void run() {
							showResult(task, success);
						}
					}, delay);
				}
			}

			private void showResult(ApiTask task, boolean success) {
				TagSuggestionsTask resultTask = (TagSuggestionsTask) task;
				suggestions = resultTask.getTags();

				if (success && !suggestions.isEmpty()) { // Show suggestions
					// Old chips are cleared so the layout holds exactly the latest suggestions.
					chipLayout.clearChips();
					for (String tag : suggestions) {
						chipLayout.addChip(tag);
					}

					((ViewGroup)chipLayout.getParent()).setMinimumHeight(0);
					chipLayout.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					suggestionsJson = resultTask.getTagsJson();
				} else { // Show error if failed or none found
					errorView.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.GONE);
					chipLayout.setVisibility(View.GONE);

					// Messages are chosen in order: empty result, offline, the task's own error
					// message with a generic fallback, then the generic message.
					if (success && suggestions.isEmpty()) {
						errorView.setText(R.string.suggested_tags_empty);
					} else if (!App.isOnline()) {
						errorView.setText(R.string.suggested_tags_no_connection);
					} else if (task.getError() != null) {
						String unknownError = getContext().getString(R.string.suggested_tags_unknown_error);
						errorView.setText(task.getError().getMessageOr(unknownError));
					} else {
						errorView.setText(R.string.suggested_tags_unknown_error);
					}

					// JSON is kept only for a successful non-empty result.
					suggestionsJson = null;
				}
				updateVisibility();
			}

		}).execute();
	}

	@Override
	public void setFilter(CharSequence currentText) {
		hasFilter = !TextUtils.isEmpty(currentText);
		updateVisibility();
	}

	public void updateVisibility() {
		// Shown only with the tags feature and no filter text, and only while something is
		// displayed: an error, the progress indicator, or a visible layout holding at least one
		// chip.
		boolean visible = UserSession.getAccountStatus().hasFeature(UserFeature.TAGS) && !hasFilter
				&& (errorView.getVisibility() == View.VISIBLE || progressView.getVisibility() == View.VISIBLE
				|| (chipLayout.getVisibility() == View.VISIBLE && chipLayout.getChipCount() > 0));
		setVisible(visible);
	}

	@Override
	public void onTagAdded(String tag) {}

	@Override
	public void startObserving() {
		// Each lifecycle change rechecks the feature: gaining it reloads suggestions, losing it
		// drops the cached results.
		getHost().getLifecycle().onChange(() -> {
			boolean hasFeature = UserSession.getAccountStatus().hasFeature(UserFeature.TAGS);
			updateVisibility();
			if (hasFeature) {
				loadSuggestions();
			} else {
				suggestions = null;
				suggestionsJson = null;
			}
		});
	}

	public JsonNode getSuggestionsJson() {
		return suggestionsJson;
	}

}
