/*
 * Wires a chip text field to the row listener: typed text, completed chips and selected chips are
 * each reported, and chip views are inflated from a layout. Calls from the host go the other way,
 * turning a selected tag into a chip, removing the chip of an added tag and changing the hint when
 * no tags exist. bind completes immediately since nothing has to load.
 */
package com.garlelio.app.tags.rows;

import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.util.android.SimpleTextWatcher;
import com.garlelio.util.android.view.chip.ChipEditText;
import com.garlelio.util.android.view.chip.ChipLayout;

import java.util.ArrayList;

/**
 * Row wrapping the {@link ChipEditText} where tags are typed and shown as chips.
 * It holds no data besides the ChipEditText and forwards its changes to the listener.
 *
 */
public class ChipInputRow extends TagRow {

	private final ChipEditText chipEditText;

	public ChipInputRow(TagRowHost host, Listener listener, ChipEditText chipEditText) {
		super(host, listener, chipEditText.getContext());

		this.chipEditText = chipEditText;
		this.chipEditText.setMimicChipAdapterStyleEnabled(true);
		this.chipEditText.setAdapter(new ChipLayout.ChipAdapter() {
			@Override
			public View getChipView(CharSequence label, ViewGroup parent) {
				TextView chip = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_chip, parent, false);
				chip.setText(label);
						return chip;
			}
		});
		this.chipEditText.addTextWatcher(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				// Copies the field's content so the listener gets a snapshot rather than the live
				// Editable; an empty field becomes "".
				CharSequence text = editable.length() == 0 ? "" : editable.subSequence(0, editable.length());
				getListener().onTagChosen(ChipInputRow.this, text);
			}
		});
		// Validation of typed chips is delegated to whatever validator the listener supplies.
		this.chipEditText.setValidator(getListener().getValidator());
		this.chipEditText.setOnChipsChangedListener(new ChipEditText.OnChipsChangedListener() {
			
			@Override
			public void onChipSelected(String chip) {
				getListener().onTagSelected(chip);
			}
			
			@Override
			public void onFilterChanged(CharSequence filter) {
				getListener().onTagTyped(ChipInputRow.this, filter.toString());
			}

			@Override
			public void onChipCompleted(CharSequence completion) {
				getListener().onTagChosen(ChipInputRow.this, completion.toString());
			}
		});
	}

	@Override
	public View getView() {
		return chipEditText;
	}

	@Override
	public ListAdapter getAdapter() {
		return null;
	}

	@Override
	public void bind(Callback callback) {
		callback.onBound();
	}

	@Override
	public void onTagSelected(String tag) {
		// Clears the partially typed text before the chosen tag is added as a chip.
		chipEditText.clearText();
		chipEditText.addChipFromText(tag);
	}

	@Override
	public void setFilter(CharSequence currentText) {
		// There is no separate filter or completion for something like this.
	}

	@Override
	protected void onTagsLoaded(ArrayList<String> currentTags) {
		// Only the empty case changes the hint; a non-empty list leaves the current hint in place.
		if (currentTags.isEmpty()) {
			chipEditText.setHint(getContext().getString(R.string.lb_select_tags_hint_no_tags));
		}
	}

	@Override
	public void onTagAdded(String tag) {
		// A tag added elsewhere removes the chip with the same text from the field.
		chipEditText.removeChip(tag);
	}

	@Override
	public void startObserving() {}

}
