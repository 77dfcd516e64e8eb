package com.garlelio.util.android.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * A {@link ViewPagerAdapter} whose pages come from {@link #getItemView(int, ViewGroup)}.
 */
public abstract class BasePagerAdapter extends ViewPagerAdapter {

	/**
	 * Called for each page the pager needs; the returned view is that page.
	 */
	public abstract View getItemView(int position, ViewGroup container);

	@Override
	public View getView(int position, ViewGroup container) {
		return getItemView(position, container);
	}
}
