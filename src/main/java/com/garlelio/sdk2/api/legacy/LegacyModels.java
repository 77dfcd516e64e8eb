package com.garlelio.sdk2.api.legacy;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.action.ReportFeedItemAction;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemNodes;
import com.garlelio.sdk.item.ItemParser;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.generated.enums.ChoiceIndex;
import com.garlelio.sdk2.api.generated.enums.Rating;
import com.garlelio.sdk2.api.generated.thing.FeedItem;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.generated.thing.Post;

import java.util.Map;

/**
 * Converts between the typed models and the legacy sdk's models. Both are made from the same
 * api json, so each conversion goes through it.
 */
public final class LegacyModels {

	private LegacyModels() {
	}

	public static Item2 toItem(Item item) {
		// The typed item's json goes through the legacy parser, so both models read the same
		// fields. A null item gives null.
		return item != null ? ItemParser.fromJson(item.toJson(), null) : null;
	}

	/**
	 * This is the same conversion as toItem.
	 */
	public static Item2 toReaderItem(Item item) {
		return toItem(item);
	}

	public static Item fromItem(Item2 item) {
		if (item == null) return null;
		// ItemNodes.toJson gives a map of field nodes, not an ObjectNode. The entries are copied
		// into a new node so that Item.fromJson gets the api json form.
		ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
		for (Map.Entry<String, ? extends JsonNode> e : ItemNodes.toJson(item).entrySet()) {
			json.set(e.getKey(), e.getValue());
		}
		return Item.fromJson(json);
	}

	public static com.garlelio.sdk.api.FeedItem toFeedItem(FeedItem feedItem) {
		return feedItem != null ? new com.garlelio.sdk.api.FeedItem(feedItem.toJson()) : null;
	}

	public static SocialPost toSocialPost(Post post) {
		return post != null ? new SocialPost(post.toJson()) : null;
	}

	/** The report reason with the choice's code (2 spam, 3 quality, 4 seen, 5 offensive, 6 see fewer). */
	public static ReportFeedItemAction.Reason toReason(ChoiceIndex choice) {
		if (choice == null) return null;
		// A null choice gives null, and so does any code other than 2 to 6.
		switch (choice.value) {
			case "2": return ReportFeedItemAction.Reason.SPAM;
			case "3": return ReportFeedItemAction.Reason.LOW_QUALITY;
			case "4": return ReportFeedItemAction.Reason.SEEN;
			case "5": return ReportFeedItemAction.Reason.OFFENSIVE;
			case "6": return ReportFeedItemAction.Reason.SEE_FEWER;
			// Unknown codes give null rather than a default reason.
			default: return null;
		}
	}

	/** The number a rating stands for; none is 0. */
	public static int ratingValue(Rating rating) {
		// A missing rating counts as 0, and so does a non-numeric one such as "x". So a result of
		// 0 cannot be told apart from no rating. "4" gives 4.
		if (rating == null || rating.value == null) return 0;
		try {
			return Integer.parseInt(rating.value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
