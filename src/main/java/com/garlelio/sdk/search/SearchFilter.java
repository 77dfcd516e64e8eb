package com.garlelio.sdk.search;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A filter a search is narrowed by: a tag ("tag", name) or a part of the list ("in":
 * "favorites", "shared", "article", "video" or "image").
 */
public class SearchFilter {

	/** No filter. */
	public static final SearchFilter NONE = new SearchFilter(null, null);

	/**
	 * Chooses the label's text size: SMALL is 12sp and LARGE is 16sp.
	 */
	public enum Size {
		SMALL,
		LARGE
	}

	private final String type;
	private final String value;

	public SearchFilter(String type, String value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * Neither factory checks its value. A null tag or part gives a filter with a null value.
	 */
	public static SearchFilter tag(String tag) {
		return new SearchFilter("tag", tag);
	}

	public static SearchFilter in(String part) {
		return new SearchFilter("in", part);
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	/** A label showing the filter, as a chip in the search bar. */
	public View createView(Context context, ViewGroup parent, Size size) {
		TextView label = new TextView(context);
		label.setText(value);
		label.setSingleLine(true);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, size == Size.SMALL ? 12 : 16);
		return label;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SearchFilter)) return false;
		SearchFilter f = (SearchFilter) o;
		// Both fields are compared null-safely, so NONE equals any filter made with two nulls.
		return (type == null ? f.type == null : type.equals(f.type)) && (value == null ? f.value == null : value.equals(f.value));
	}

	@Override
	public int hashCode() {
		// Null fields count as 0, which keeps this consistent with equals. NONE hashes to 0.
		return (type != null ? type.hashCode() : 0) * 31 + (value != null ? value.hashCode() : 0);
	}
}
