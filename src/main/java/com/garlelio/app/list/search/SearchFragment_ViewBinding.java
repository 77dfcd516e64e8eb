/*
 * Binds and releases the SearchFragment view fields. The constructor looks up each view by id
 * inside source and assigns it to the matching field; Utils.findRequiredViewAsType throws if a
 * view is missing or of the wrong type, naming the field in its message. unbind sets every field
 * to null and drops the target, so any later unbind call throws.
 */
package com.garlelio.app.list.search;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.AgainPro.R;
import com.garlelio.app.list.view.EmptySearchView;
import com.garlelio.sdk.util.view.PocketGradientView;
import com.garlelio.util.android.view.OverflowIconButton;
import com.garlelio.util.android.view.ResizeDetectFrameLayout;
import com.garlelio.util.android.view.chip.ChipEditText;

public class SearchFragment_ViewBinding implements Unbinder {

	private SearchFragment target;

	public SearchFragment_ViewBinding(SearchFragment target, View source) {
		this.target = target;

		target.root = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'root'", ViewGroup.class);
		target.searchField = Utils.findRequiredViewAsType(source, R.id.app_bar_search_field, "field 'searchField'", ChipEditText.class);
		target.appBarSort = Utils.findRequiredViewAsType(source, R.id.app_bar_sort, "field 'appBarSort'", OverflowIconButton.class);
		target.rainbowBar = Utils.findRequiredViewAsType(source, R.id.app_bar_rainbow_bar, "field 'rainbowBar'", PocketGradientView.class);
		target.content = Utils.findRequiredViewAsType(source, R.id.toolbared_content, "field 'content'", ResizeDetectFrameLayout.class);
		target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
		target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", EmptySearchView.class);
	}

	@Override
	public void unbind() {
		SearchFragment target = this.target;
		// target doubles as the bound flag: null means unbind has already run.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.root = null;
		target.searchField = null;
		target.appBarSort = null;
		target.rainbowBar = null;
		target.content = null;
		target.pager = null;
		target.empty = null;
	}
}
