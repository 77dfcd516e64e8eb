package com.garlelio.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.sponsor.Spoc;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemNodes;
import com.garlelio.sdk.item.ItemParser;
import com.garlelio.util.json.JsonComparator;
import com.garlelio.util.android.AbsObjectNodeParcelable;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Represents an item in a curated feed.
 */
public class FeedItem extends AbsObjectNodeParcelable {

	public static final Parcelable.Creator<FeedItem> CREATOR = new Parcelable.Creator<FeedItem>() {
		@Override
		public FeedItem createFromParcel(Parcel src) {
			return new FeedItem(src);
		}
		@Override
		public FeedItem[] newArray(int size) {
			return new FeedItem[size];
		}
	};

	/**
	 * Touches every getter so a malformed node fails now instead of later in the UI.
	 */
	public static FeedItem fromJson(ObjectNode json) throws Exception {
		try {
			// make sure required fields are in there
			FeedItem i = new FeedItem(json);
			i.getSortId();
			i.getFeedItemId();
			i.getSpoc();
			i.getPost();
			i.getHeaderText();
			i.getItem();
			i.getOpenType();
			i.getImageUrl();
			return i;
		} catch (Throwable e) {
			// Builds the best id it can for the message: the feed item id, then the raw JSON, then
			// a fixed fallback.
			String id;
			try {
				id = new FeedItem(json).getFeedItemId();
			} catch (Throwable t) {
				try {
					id = json.toString();
				} catch (Throwable th) {
					id = "unknown";
				}
			}
			throw new RuntimeException("bad feed item "+id, e);
		}
	}

	private OpenType openType;
	private Spoc spoc;
	private Item2 item;
	private Item2 itemOverride;
	private SocialPost post;
	private LinkedText headerText;

	public FeedItem(ObjectNode node) {
		super(node);
		parseItem();
	}

	public FeedItem(Parcel src) {
		super(src);
		parseItem();
	}

	/** Copy constructor */
	public FeedItem(FeedItem existing) {
		// Shares the same JSON node rather than copying it, and reuses the original's parsed
		// item instead of calling parseItem.
		super(existing.data);
		this.item = existing.item;
		this.itemOverride = existing.itemOverride;
	}

	/** Parsed immediately to detect errors rather than later */
	private void parseItem() {
		// Parses only once; later calls keep the first parsed item.
		if (item == null) {
			try {
				ObjectNode itemNode = (ObjectNode) data.get("item");
				Item2 item = ItemParser.fromJson(itemNode, null);
				if (item == null) throw new IllegalArgumentException("missing item!");

				// if the feed sets the item's status flag, apply it to the item
				ObjectNode feedItemNode = (ObjectNode) data.get("item");
				if (JsonComparator.isTrue(feedItemNode.get("status"))) {
					// A true "status" flag in the item node forces the item's status to 3.
					item.setStatus(3);
				}

				// normalize the url of items that are not resolved yet
				if (!item.isResolved() && item.needsResolve()) {
					// Only items that are unresolved and still need resolving get their url
					// normalized.
					item.setUrl(Item2.resolveUrl(item.getUrl()));
				}

				this.item = item;
			} catch (Exception e) {
				// Any parse failure, including a missing or non-object "item" node, surfaces as a
				// RuntimeException.
				throw new RuntimeException("invalid item", e);
			}

		}
	}

	public void setItemOverride(Item2 override) {
		if (!ObjectUtils.equals(override, itemOverride)) {
			itemOverride = override;
			// Merges the override's fields over the existing item JSON so the data node matches
			// what getItem returns.
			if (itemOverride != null && data.has("item")) {
				// update item node
				ObjectNode item = JsonComparator.newObjectNode();
				item.putAll((ObjectNode)data.get("item"));
				item.putAll(ItemNodes.toJson(override));
				data.put("item", item);
			}
		}
	}

	public enum OpenType {
		/** How the item should be opened */
		ARTICLE, WEB, PREMIUM
	}

	/**
	 * The sort index of this item within the feed
	 */
	public int getSortId() {
		return data.get("sort_id").asInt();
	}

	/** A unique identifier for this feed item */
	public String getFeedItemId() {
		return data.get("feed_item_id").asText();
	}

	/** The item, or its override if one was set */
	public Item2 getItem() {
		// The override wins, so callers see it instead of the parsed item.
		if (itemOverride != null) return itemOverride;
		return item;
	}

	/** @return a social post or null if this is not a social post */
	public SocialPost getPost() {
		if (post == null && data.has("post")) {
			post = new SocialPost((ObjectNode) data.get("post"));
		}
		return post;
	}

	public LinkedText getHeaderText() {
		if (headerText == null) {
			ObjectNode format =  (ObjectNode) data.get("format");
			if (format != null && format.has("tile_header")) {
				headerText = new LinkedText((ObjectNode) format.get("tile_header"));
			}
		}
		return headerText;
	}

	/** The image url or null if there is no image */
	public String getImageUrl() {
		ObjectNode i = (ObjectNode) data.get("image");
		String url;
		if (i == null) {
			url = null;
		} else {
			url = JsonComparator.getString(i, "src", null);
		}
		return url;
	}

	public OpenType getOpenType() {
		if (openType == null) {
			// A missing "open_as" throws; an unrecognised value leaves openType null, so it is
			// retried on each call.
			String t = data.get("open_as").asText();
			if (StringUtils.equalsIgnoreCase(t, "article")) {
				openType = OpenType.ARTICLE;
			} else if (StringUtils.equalsIgnoreCase(t, "web")) {
				openType = OpenType.WEB;
			} else if (StringUtils.equalsIgnoreCase(t, "premium")) {
				openType = OpenType.PREMIUM;
			}
		}
		return openType;
	}

	public Spoc getSpoc() {
		if (spoc == null && data.has("impression_info")) {
			spoc = new Spoc((ObjectNode) data.get("impression_info"));
		}
		return spoc;
	}

	public boolean hasSpoc() {
		return getSpoc() != null;
	}

	public static FeedItem withPost(FeedItem orig, SocialPost newPost) {
		// The new post's JSON replaces the "post" field while the other fields come from the
		// original.
		ObjectNode json = NodeOverlay.replaceFields(newPost.toJson(), orig.toJson(), "post");
		FeedItem result = new FeedItem(json);
		// Carries the original item across, including any override it already had.
		result.setItemOverride(orig.getItem());
		return result;
	}

	@Override
	public String toString() {
		return "feed_item:"+getFeedItemId();
	}

}
