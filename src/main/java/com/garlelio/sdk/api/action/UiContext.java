/*
 * Holds a JSON object of "cxt_*" analytics fields that is never null. It is built by factories
 * that read triggers, feed items, action infos, attributions or notifications. Most values are
 * stored as strings through putIfSet, which skips nulls, but "cxt_index" and "cxt_list_size" are
 * stored as numbers. getData, getExtras and values all return the same live node, so callers such
 * as TrackedAction can read it or add to it. Across a Parcel the object travels as JSON text, and
 * text that cannot be read comes back as an empty context.
 */
package com.garlelio.sdk.api.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.notification.PktNotification;
import com.garlelio.sdk.attribution.Attribution;
import com.garlelio.sdk2.action.info.ActionInfo;
import com.garlelio.sdk2.analytics.context.ActionContextInfo;
import com.garlelio.sdk2.api.generated.thing.ActionContext;

import java.io.IOException;

/**
 * The "cxt_*" fields that tell analytics where in the interface an action happened. It travels
 * with actions and intents.
 */
public class UiContext implements Parcelable {

	public interface Provider {
		UiContext getUiContext();
	}

	public interface UiContextProvider {
		UiContext getUiContext();
	}

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final ObjectNode data;

	private UiContext(ObjectNode data) {
		// Null becomes an empty object, so every accessor can use data without checking it.
		this.data = data != null ? data : JsonNodeFactory.instance.objectNode();
	}

	public static UiContext empty() {
		return new UiContext(null);
	}

	public static UiContext from(UiTrigger trigger) {
		UiContext c = empty();
		// The trigger's value is stored as given, without going through putIfSet.
		if (trigger != null) c.data.put("cxt_ui", trigger.getValue());
		return c;
	}

	public static UiContext from(ActionContext context) {
		// The deep copy gives this context its own node, so changing it leaves the ActionContext's
		// JSON alone.
		return context != null ? new UiContext(context.toJson().deepCopy()) : empty();
	}

	public static UiContext from(ActionInfo info) {
		UiContext c = empty();
		if (info != null) {
			c.putIfSet("cxt_view", info.location);
			c.putIfSet("cxt_section_name", info.section);
		}
		return c;
	}

	public static UiContext from(ActionContextInfo info) {
		UiContext c = empty();
		if (info != null) {
			c.putIfSet("cxt_view", info.view);
			c.putIfSet("cxt_section_name", info.section);
		}
		return c;
	}

	public static UiContext fromLocation(Object location) {
		UiContext c = empty();
		c.putIfSet("cxt_view", location);
		return c;
	}

	public static UiContext of(Attribution attribution, int rank) {
		UiContext c = empty();
		// "cxt_ui" is always "attribution" here, and the rank becomes the index.
		c.data.put("cxt_ui", "attribution");
		c.data.put("cxt_index", rank);
		if (attribution != null) c.putIfSet("cxt_action_detail", attribution.getTypeId());
		return c;
	}

	public static UiContext create(UiTrigger trigger, FeedItem feedItem, int index, String section) {
		UiContext c = from(trigger);
		c.data.put("cxt_index", index);
		c.putIfSet("cxt_section_name", section);
		if (feedItem != null) {
			c.putIfSet("cxt_feed_item", feedItem.getFeedItemId());
			// The post id is stored as text; for example, 42 becomes "42".
			if (feedItem.getPost() != null) c.data.put("cxt_post_id", String.valueOf(feedItem.getPost().getPostId()));
		}
		return c;
	}

	public static UiContext create(UiTrigger trigger, FeedItem feedItem, int index, SocialProfile profile) {
		// The cast picks the String overload, so no section name is set.
		UiContext c = create(trigger, feedItem, index, (String) null);
		if (profile != null) c.putIfSet("cxt_user_id", profile.getUid());
		return c;
	}

	public static UiContext forFeedItem(UiTrigger trigger, FeedItem feedItem, int index) {
		return create(trigger, feedItem, index, (String) null);
	}

	/** The context of a feed list; section is its name, or null when it has none. */
	public static UiContext forFeed(String section) {
		// Every feed context uses the FEED_ITEM trigger.
		UiContext c = from(UiTrigger.FEED_ITEM);
		c.putIfSet("cxt_section_name", section);
		return c;
	}

	/**
	 * @param view the list or screen
	 * @param section the part of it, if any
	 * @param index position in the list
	 * @param count number of entries in the list
	 * @param userId the user the entry is about, if any
	 * @param detail anything else, if any
	 */
	public static UiContext create(String view, String section, int index, int count, String userId, String detail) {
		UiContext c = empty();
		c.putIfSet("cxt_view", view);
		c.putIfSet("cxt_section_name", section);
		// Index and count are stored as numbers, unlike the string fields around them.
		c.data.put("cxt_index", index);
		c.data.put("cxt_list_size", count);
		c.putIfSet("cxt_user_id", userId);
		c.putIfSet("cxt_action_detail", detail);
		return c;
	}

	public static UiContext forNotification(int index, PktNotification notification) {
		UiContext c = from(UiTrigger.NOTIFICATION);
		c.data.put("cxt_index", index);
		if (notification != null) c.putIfSet("cxt_notification_id", notification.getUserNotificationId());
		return c;
	}

	private void putIfSet(String key, Object value) {
		// A null value leaves the key out, and anything else is stored as its string; for example,
		// fromLocation(5) gives "cxt_view":"5".
		if (value != null) data.put(key, String.valueOf(value));
	}

	/** The fields, for reading and for adding to. */
	public ObjectNode getData() {
		// The live node itself, not a copy; getExtras() and values() return the same object.
		return data;
	}

	public ObjectNode getExtras() {
		return data;
	}

	public ObjectNode values() {
		return data;
	}

	public UiContext copy() {
		// The only way to get a separate context whose changes do not reach this one.
		return new UiContext(data.deepCopy());
	}

	@Override
	public String toString() {
		return data.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as one JSON string; createFromParcel parses it back.
		dest.writeString(data.toString());
	}

	public static final Creator<UiContext> CREATOR = new Creator<UiContext>() {
		@Override
		public UiContext createFromParcel(Parcel in) {
			ObjectNode node = null;
			try {
				JsonNode read = MAPPER.readTree(in.readString());
				// Valid JSON that is not an object, such as an array, is dropped and gives an
				// empty context.
				if (read instanceof ObjectNode) node = (ObjectNode) read;
			} catch (IOException ignored) {
				// an unreadable context becomes an empty one
			}
			return new UiContext(node);
		}

		@Override
		public UiContext[] newArray(int size) {
			return new UiContext[size];
		}
	};
}
