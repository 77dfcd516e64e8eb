/*
 * Renders the typed filter text as an offer to create a tag and reports it to the listener as
 * chosen when tapped. Its only state is the last filter text, which setFilter stores and bind
 * re-applies.
 */
package com.garlelio.app.tags.rows;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.util.android.FontUtil;

/**
 * Row offering to add the current filter text as a new tag. It is only visible while
 * the filter is not empty and is not already a tag. Update it by calling
 * {@link #setFilter(CharSequence)}.
 */
public class AddNewTagRow extends TagRow implements View.OnClickListener {

	private final TextView textView;
	private final View rowView;
	private CharSequence currentText;

	public AddNewTagRow(TagRowHost host, Listener listener, ListView tagListView) {
		super(host, listener, tagListView.getContext());

		rowView = LayoutInflater.from(getContext()).inflate(R.layout.view_add_new_tag_module, tagListView, false);
		textView = (TextView) rowView.findViewById(R.id.row);
		textView.setTextColor(getContext().getResources().getColorStateList(R.color.add_new_tag_row_text));
		rowView.setOnClickListener(this);
	}
	
	@Override
	public View getView() {
		return rowView;
	}

	@Override
	public void bind(Callback callback) {
		// Re-applies the stored text; before any setFilter call it is null, which hides the row.
		setFilter(currentText);
		callback.onBound();
	}

	@Override
	public void onTagSelected(String tag) {}

	@Override
	public ListAdapter getAdapter() {
		// The row contributes a single view rather than an adapter.
		return null;
	}

	@Override
	public void setFilter(CharSequence currentText) {
		this.currentText = currentText;
		// E.g. typing "travel" with no such tag shows the formatted offer; typing an existing
		// tag's name hides it.
		if (TextUtils.isEmpty(currentText) || getListener().hasTag(currentText)) {
			textView.setText("");
			setVisible(false);
		} else {
			// The Phrase template's name_of_tag placeholder is replaced by the typed text before
			// fonts are applied.
			CharSequence newText = FontUtil.applyFonts(com.squareup.phrase.Phrase.from(getContext().getResources(), R.string.ac_add_new_tag)
					.put("name_of_tag", currentText)
					.format());
			textView.setText(newText);
			setVisible(true);
		}
	}

	@Override
	public void onTagAdded(String tag) {}

	@Override
	public void onClick(View v) {
		// Reports the text last passed to setFilter, the same text shown in the row.
		String filter = this.currentText.toString();
		getListener().onTagChosen(AddNewTagRow.this, filter);
	}

	@Override
	public void startObserving() {}

}
