package com.garlelio.util.android.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are plain views, made by {@link #getView(int, ViewGroup)}.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

	/** The page's view; it is added to the container by the adapter. */
	public abstract View getView(int position, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(position, container);
		// getView may return a view it made earlier that is still attached to this container or to
		// another one. Adding a view that already has a parent throws, so the view is detached
		// first, and a view already in this container is not added again.
		if (view.getParent() != container) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the page's view itself.
		return view == object;
	}
}
