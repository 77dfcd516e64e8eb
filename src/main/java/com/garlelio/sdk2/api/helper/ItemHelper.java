package com.garlelio.sdk2.api.helper;

import com.garlelio.sdk2.api.generated.enums.Rating;
import com.garlelio.sdk2.api.generated.enums.Stage;
import com.garlelio.sdk2.api.generated.thing.Image;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.generated.thing.Position;
import com.garlelio.util.common.UrlUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A collection of helper methods for obtaining values from items that perform null/empty
 * checks.
 */
public class ItemHelper {

	/**
	 * Returns the given URL before the resolved one, and null when neither is non-blank.
	 */
	public static String getGivenUrl(Item item) {
		if (item.givenUrl != null && !StringUtils.isBlank(item.givenUrl.url)) return item.givenUrl.url;
		if (item.resolvedUrl != null && !StringUtils.isBlank(item.resolvedUrl.url)) return item.resolvedUrl.url;
		return null;
	}

	/**
	 * Prefers the first entry of images over topImageUrl. An empty list counts as absent.
	 */
	public static String getImage(Item item) {
		List<Image> image = item.images;
		if (image != null && !image.isEmpty()) return image.get(0).src;
		if (item.topImageUrl != null) return item.topImageUrl.url;
		return null;
	}

	/**
	 * Fall back to try different fields to get whatever is good
	 * to display with on UI
	 */
	public static String getDisplayTitle(Item item) {
		// Each title is used only when it is not blank. Otherwise the next one is tried, and the
		// URL is the last resort.
		if (StringUtils.isNotBlank(item.title)) return item.title;
		if (StringUtils.isNotBlank(item.resolvedTitle)) return item.resolvedTitle;
		if (StringUtils.isNotBlank(item.givenTitle)) return item.givenTitle;

		return getUrl(item);
	}

	public static String getUrl(Item item) {
		// givenUrl is dereferenced without a null check, so an item with no usable resolved URL
		// must have a givenUrl.
		if (item.resolvedUrl != null && StringUtils.isNotBlank(item.resolvedUrl.url)) return item.resolvedUrl.url;
		return item.givenUrl.url;
	}

	public static String getDomain(Item item) {
		String host = UrlUtil.getHost(getUrl(item));
		return StringUtils.replace(host, "www.", "");
	}

	public static boolean hasSpecialType(Item item) {
		// Only Rating.ZERO and Rating.ONE count. Any other rating, including null, returns false.
		return item.rating == Rating.ZERO || item.rating == Rating.ONE;
	}

	/**
	 * Helper method to get the single position
	 */
	public static Position getPosition(Item item, Stage stage) {
		// Positions are keyed by the stage's value. Null comes back when there is no map or no
		// entry for that stage.
		if (item.positions != null) return item.positions.get(stage.value);
		return null;
	}

}
