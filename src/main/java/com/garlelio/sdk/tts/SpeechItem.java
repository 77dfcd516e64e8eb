package com.garlelio.sdk.tts;

import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.helper.ItemHelper;

public class SpeechItem {

	/**
	 * Identifies this content; equality and hash code are based on it.
	 */
	public final String url;

	/**
	 * The Item for this content or null if the content is not an Item
	 */
	public final Item item;

	/**
	 * Create a speech item from a content item
	 */
	public SpeechItem(Item i) {
		// The url keeps the given url first, so equality between items rests on it.
		this(ItemHelper.getGivenUrl(i), i);
	}

	/**
	 * Create a speech item for a url and optional content item
	 */
	public SpeechItem(String url, Item item) {
		this.url = url;
		this.item = item;
	}

	/**
	 * Equal if url is equal
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SpeechItem that = (SpeechItem) o;

		return url != null ? url.equals(that.url) : that.url == null;

	}

	@Override
	public int hashCode() {
		return url != null ? url.hashCode() : 0;
	}
}
