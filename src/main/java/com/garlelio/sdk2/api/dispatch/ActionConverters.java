package com.garlelio.sdk2.api.dispatch;

import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.action.ReportFeedItemAction;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk2.api.generated.enums.ChoiceIndex;
import com.garlelio.sdk2.api.generated.thing.FeedItem;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.generated.thing.Post;
import com.garlelio.sdk2.api.legacy.LegacyModels;

/**
 * The conversions the legacy actions need; see {@link LegacyModels}.
 */
public final class ActionConverters {

	private ActionConverters() {
	}

	/**
	 * toItem, toItem2 and convert all do the same conversion.
	 */
	public static Item2 toItem(Item item) {
		return LegacyModels.toItem(item);
	}

	public static Item2 toItem2(Item item) {
		return LegacyModels.toItem(item);
	}

	public static Item2 convert(Item item) {
		return LegacyModels.toItem(item);
	}

	public static Item fromItem(Item2 item) {
		return LegacyModels.fromItem(item);
	}

	public static com.garlelio.sdk.api.FeedItem toFeedItem(FeedItem feedItem) {
		return LegacyModels.toFeedItem(feedItem);
	}

	public static SocialPost toSocialPost(Post post) {
		return LegacyModels.toSocialPost(post);
	}

	/**
	 * Converts a typed choice to the legacy report reason.
	 */
	public static ReportFeedItemAction.Reason toReason(ChoiceIndex choice) {
		return LegacyModels.toReason(choice);
	}
}
