/*
 * Base for one action on an attribution, holding its title, key and icon loader. Subclasses must
 * implement perform and may override the defaults: disabled, visible, not selected, no color,
 * dismissible and sort order 0. Equality uses the class, title and key, which is what
 * Attribution.equals relies on when comparing action lists.
 */
package com.garlelio.sdk.attribution;

import android.content.Context;

import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.item.Item2;

public abstract class AttributionType<A extends Attribution> {

	private final String title;
	private final String key;
	private final Attribution.IconLoader iconLoader;

	/**
	 * Resolves the title string at once; the icon drawable is read from resources on each loadIcon
	 * call, with the context passed to load rather than this one.
	 */
	protected AttributionType(Context context, int titleResId, final int iconResId, String key) {
		this(context.getString(titleResId), new Attribution.IconLoader() {
			@Override
			public void load(Context context, Attribution.DrawableCallback cb) {
				cb.onDrawable(context.getResources().getDrawable(iconResId));
			}
		}, key);
	}

	protected AttributionType(String title, Attribution.IconLoader iconLoader, String key) {
		this.title = title;
		this.key = key;
		this.iconLoader = iconLoader;
	}

	public String getTitleText() {
		return title;
	}

	public String getKeyText() {
		return key;
	}

	public void loadIcon(Context context, Attribution.DrawableCallback cb) {
		iconLoader.load(context, cb);
	}

	public int getSortOrder(Context context) {
		return 0;
	}

	/**
	 * Defaults to false, so a subclass must override this for its action to be enabled.
	 */
	public boolean isEnabled(Context context, A attribution, Item2 item) {
		return false;
	}

	/**
	 * Runs the action; currentState is the button's checked state, the result its new one.
	 */
	public abstract boolean perform(Context context, boolean currentState, Item2 item, A attribution, UiContext pageHistory);

	public boolean isVisible(Context context, A attribution, Item2 item) {
		return true;
	}

	public boolean isSelected(Context context, A attribution, Item2 item) {
		return false;
	}

	/** The icon's color while selected; 0 for none. */
	public int getColor(Context context) {
		return 0;
	}

	public boolean isDismissible(Context context, A attribution, Item2 item) {
		return true;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// Instances of the same class with equal title and key are equal whatever their icon
		// loaders are.
		if (o == null || getClass() != o.getClass()) return false;

		final AttributionType type = (AttributionType) o;

		if (title != null ? !title.equals(type.title) : type.title != null) return false;
		return !(key != null ? !key.equals(type.key) : type.key != null);

	}

	@Override
	public int hashCode() {
		int result = title != null ? title.hashCode() : 0;
		result = 31 * result + (key != null ? key.hashCode() : 0);
		return result;
	}
}
