/*
 * Immutable description of one attribution entry, made only through Builder. Type-level behaviour
 * (type id, left and right icons, default action and extra view factory) is delegated to the
 * shared AttributionActions object. The available actions are copied from AttributionActions when
 * the builder is made, then copied again into each built instance. equals and hashCode use the
 * same fields and leave out iconLoader, label and subtitleIcon; keep the two in step when adding
 * fields.
 */
package com.garlelio.sdk.attribution;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.IconImage;

import java.util.ArrayList;

public class Attribution<T> {

	/**
	 * Filled from the builder's list in the constructor; getActions hands out this list itself,
	 * not a copy.
	 */
	private final ArrayList<AttributionType> actions = new ArrayList<>();
	private final AttributionActions attributionActions;
	private final String key;
	private final String trackingId;
	private final CharSequence title;
	private final IconLoader iconLoader;
	private final String clickUrl;
	private final CharSequence subtitle;
	private final CharSequence description;
	private final long timestamp;
	private final CharSequence label;
	private final IconImage subtitleIcon;
	private final T payload;


	/**
	 * Private, so Builder.build is the only way to create an instance.
	 */
	private Attribution(Builder<T> builder) {
		this.attributionActions = builder.attributionActions;
		this.key = builder.key;
		this.trackingId = builder.trackingId;
		this.title = builder.title;
		this.iconLoader = builder.iconLoader;
		this.clickUrl = builder.clickUrl;
		this.subtitle = builder.subtitle;
		this.description = builder.description;
		this.timestamp = builder.timestamp;
		this.label = builder.label;
		this.subtitleIcon = builder.subtitleIcon;
		this.actions.addAll(builder.actions);
		this.payload = builder.payload;
	}

	/**
	 * @return {@link #getTypeId()}_{@link #getKey()}
	 */
	public String getUniqueId() {
		// For example type id 3 and key "42" give "3_42", unique across types, while getKey alone
		// is unique only within a type.
		return String.valueOf(getTypeId()) + '_' + getKey();
	}

	/**
	 * @return A unique string representing this attribution within its type.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return An int representing the type of this attribution.
	 */
	public int getTypeId() {
		// Taken from AttributionActions, so every attribution built with the same actions object
		// shares one type id.
		return attributionActions.getType();
	}

	/**
	 * @return the tracking id of this attribution.
	 */
	public String getTrackingId() {
		return trackingId;
	}

	/**
	 * @return the title of this attribution to display.
	 */
	public CharSequence getTitle() {
		return title;
	}

	/**
	 * @return the icon loader for this attribution to display.
	 */
	public IconLoader getIconLoader() {
		return iconLoader;
	}

	/**
	 * @return the click url of this attribution.
	 */
	public String getClickUrl() {
		return clickUrl;
	}

	/**
	 * @return sub title of this attribution to display.
	 */
	public CharSequence getSubtitle() {
		return subtitle;
	}

	/**
	 * @return description of this attribution to display.
	 */
	public CharSequence getDescription() {
		return description;
	}

	/**
	 * @return a timestamp associated with this attribution, or 0
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return an optional label string to display with this attribution, or null
	 */
	public CharSequence getLabel() {
		return label;
	}

	/**
	 * @return the icon shown beside the subtitle, or null
	 */
	public IconImage getSubtitleIcon() {
		return subtitleIcon;
	}

	/**
	 * @return the list of actions/types available for this attribution
	 */
	public ArrayList<AttributionType> getActions() {
		return actions;
	}

	public IconLoader getLeftIcon() {
		return attributionActions.getLeftIcon();
	}

	public IconLoader getRightIcon() {
		return attributionActions.getRightIcon();
	}
	
	public AttributionType getAction() {
		return attributionActions.getDefaultAction();
	}
	
	public AttributionViewFactory getTypeFactory() {
		return attributionActions.getExtraView();
	}
	
	/**
	 * @return The payload of the attribution.
	 */
	public T getPayload() {
		return payload;
	}

	/**
	 * Loads a drawable for display and delivers it through the callback rather than as a return
	 * value.
	 */
	public static interface IconLoader {

		void load(Context context, DrawableCallback cb);

	}

	public static interface DrawableCallback {
		void onDrawable(Drawable drawable);
	}

	public static class Builder<T> {

		private final ArrayList<AttributionType> actions = new ArrayList<>();
		private final AttributionActions attributionActions;
		private final String key;
		private final T payload;
		private String trackingId;
		private CharSequence title;
		private IconLoader iconLoader;
		private String clickUrl;
		private CharSequence subtitle;
		private CharSequence description;
		private long timestamp;
		private CharSequence label;
		private IconImage subtitleIcon;

		/**
		 * Seeds the actions from attributionActions.getActions(), so attributionActions must be
		 * non-null here.
		 */
		public Builder(AttributionActions attributionActions, String key, T payload) {
			this.attributionActions = attributionActions;
			this.key = key;
			this.payload = payload;
			actions.addAll(attributionActions.getActions());
		}

		/**
		 * The key becomes its decimal string, so 42L and "42" give equal keys.
		 */
		public Builder(AttributionActions attributionActions, long keyLong, T payload) {
			this(attributionActions, String.valueOf(keyLong), payload);
		}

		public Builder<T> setTrackingId(String trackingId) {
			this.trackingId = trackingId;
			return this;
		}

		public Builder<T> setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		/**
		 * Adapts an IconImage to IconLoader by forwarding its BitmapDrawable to the
		 * DrawableCallback; a null icon clears the loader.
		 */
		public Builder<T> setIconLoader(final IconImage icon) {
			if (icon == null) {
				iconLoader = null;
				return this;
			}

			iconLoader = new IconLoader() {
				@Override
				public void load(Context context, final DrawableCallback cb) {
					icon.load(context, new IconImage.LoadCallback() {

						@Override
						public void onLoaded(BitmapDrawable dr) {
							cb.onDrawable(dr);
						}
					});
				}
			};
			return this;
		}

		/** One picture for every screen density; null clears the icon. */
		public Builder<T> setIconUrl(String url) {
			// Null goes through setIconLoader, which clears the loader.
			if (url == null) return setIconLoader((IconImage) null);
			ObjectNode urls = JsonNodeFactory.instance.objectNode();
			// Each of the five density keys maps to the same url.
			for (String density : new String[] {"1x", "1_5x", "2x", "3x", "4x"}) {
				urls.put(density, url);
			}
			return setIconLoader(new IconImage(urls));
		}

		public Builder<T> setClickUrl(String clickUrl) {
			this.clickUrl = clickUrl;
			return this;
		}

		public Builder<T> setSubtitle(CharSequence subtitle) {
			this.subtitle = subtitle;
			return this;
		}

		public Builder<T> setDescription(CharSequence description) {
			this.description = description;
			return this;
		}

		public Builder<T> setTimestampSeconds(long timestampSeconds) {
			// Converts seconds to milliseconds, e.g. 1500 gives 1500000; both timestamp setters
			// write one field, so the last call wins.
			return setTimestampMillis(timestampSeconds * 1000L);
		}

		public Builder<T> setSubtitleIcon(IconImage subtitleIcon) {
			this.subtitleIcon = subtitleIcon;
			return this;
		}

		public Builder<T> setLabel(CharSequence label) {
			this.label = label;
			return this;
		}

		public Builder<T> setTimestampMillis(long timestamp) {
			this.timestamp = timestamp;
			return this;
		}

		public Attribution<T> build() {
			// Each build copies the builder's actions, so one builder can produce several
			// instances.
			return new Attribution<>(this);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Attribution<?> that = (Attribution<?>) o;

		// Compares timestamp, actions object, key, tracking id, title, click url, subtitle,
		// description, actions list and payload.
		if (timestamp != that.timestamp) return false;
		if (attributionActions != null ? !attributionActions.equals(that.attributionActions) : that.attributionActions != null)
			return false;
		if (key != null ? !key.equals(that.key) : that.key != null) return false;
		if (trackingId != null ? !trackingId.equals(that.trackingId) : that.trackingId != null)
			return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (clickUrl != null ? !clickUrl.equals(that.clickUrl) : that.clickUrl != null)
			return false;
		if (subtitle != null ? !subtitle.equals(that.subtitle) : that.subtitle != null)
			return false;
		if (description != null ? !description.equals(that.description) : that.description != null)
			return false;
		if (actions != null ? !actions.equals(that.actions) : that.actions != null) return false;
		// The payload is compared with its own equals, so the type T decides payload equality.
		return !(payload != null ? !payload.equals(that.payload) : that.payload != null);

	}

	@Override
	public int hashCode() {
		int result = attributionActions != null ? attributionActions.hashCode() : 0;
		result = 31 * result + (key != null ? key.hashCode() : 0);
		result = 31 * result + (trackingId != null ? trackingId.hashCode() : 0);
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (clickUrl != null ? clickUrl.hashCode() : 0);
		result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		// Folds the 64-bit timestamp into an int by xoring its high and low halves.
		result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
		result = 31 * result + (actions != null ? actions.hashCode() : 0);
		result = 31 * result + (payload != null ? payload.hashCode() : 0);
		return result;
	}

}
