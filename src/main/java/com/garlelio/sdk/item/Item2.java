/*
 * Wraps a Jackson ObjectNode that is the item's only store: every getter reads a key from it and
 * every setter writes one back. Anyone holding the same node, including callers of toJson, sees
 * those changes. Missing or null keys read as null strings and 0 numbers. The static helpers
 * compare items by server id when both have one, and otherwise by a normalised url key. Tags may
 * arrive as an object keyed by tag or as an array, and are converted to the object form on the
 * first write.
 */
package com.garlelio.sdk.item;

import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.attribution.extended.ExtendedAttribution2;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.sdk2.api.generated.thing.Annotation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An item of the user's list, kept as the JSON the server sends for it ("item_id", "given_url",
 * "resolved_title", "status", "tags", "images", ...) plus the local fields the app adds
 * ("unique_id", offline and session state).
 */
public class Item2 {

	public static final int STATUS_UNREAD = 0;
	public static final int STATUS_ARCHIVED = 1;
	public static final int STATUS_DELETED = 2;

	protected final ObjectNode json;

	public Item2(ObjectNode json) {
		// A null node is replaced by an empty object, so json is never null.
		this.json = json != null ? json : JsonNodeFactory.instance.objectNode();
	}

	/** A new item known only by its url. */
	public Item2(String url) {
		this((ObjectNode) null);
		json.put("given_url", url);
	}

	public ObjectNode toJson() {
		return json;
	}

	////
	// Static helpers
	////

	/** A local unique id is a non-empty string that is not "0". */
	public static boolean isValid(String uniqueId) {
		// For example, "17" is valid, while "0" and null are not; addItem then assigns a new id.
		return uniqueId != null && !uniqueId.isEmpty() && !"0".equals(uniqueId);
	}

	/** Server item ids are positive numbers. */
	public static boolean isValidId(String itemId) {
		if (itemId == null || itemId.isEmpty()) return false;
		try {
			// Zero, negative or non-numeric values, and numbers too large for a long, all count as
			// invalid: "123" is valid, "-5" and "abc" are not.
			return Long.parseLong(itemId) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isValidKey(String key) {
		return key != null && !key.isEmpty();
	}

	/** The url with its fragment removed, which is how the same page is recognised. */
	public static String resolveUrl(String url) {
		if (url == null) return null;
		int hash = url.indexOf('#');
		return hash >= 0 ? url.substring(0, hash) : url;
	}

	/** The key two items of the same page share: the url without scheme, "www." and fragment. */
	public static String lookupKeyForUrl(String url) {
		String u = resolveUrl(url);
		if (u == null) return null;
		u = u.replaceFirst("^[a-zA-Z]+://", "").replaceFirst("^www\\.", "");
		if (u.endsWith("/")) u = u.substring(0, u.length() - 1);
		return u.toLowerCase();
	}

	/** The host of the url without "www.", or null. */
	public static String domainFromUrl(String url) {
		if (url == null) return null;
		String host = Uri.parse(url).getHost();
		if (host == null) return null;
		return host.startsWith("www.") ? host.substring(4) : host;
	}

	public static boolean areSame(Item2 a, Item2 b) {
		if (a == b) return true;
		if (a == null || b == null) return false;
		// Server ids decide only when both items have one; if just one does, the url keys are
		// compared.
		if (isValidId(a.getItemId()) && isValidId(b.getItemId())) return a.getItemId().equals(b.getItemId());
		String ka = lookupKeyForUrl(a.getUrl());
		return ka != null && ka.equals(lookupKeyForUrl(b.getUrl()));
	}

	/** The part of a search result's text shown as its highlight: at most its first 200 characters. */
	public static String extractHighlight(String text) {
		if (text == null) return "";
		// Cuts at 200 UTF-16 chars, so a 200-char text is kept whole and a 201-char one loses its
		// last char; null gives an empty string.
		return text.length() <= 200 ? text : text.substring(0, 200);
	}

	////
	// Fields
	////

	private String str(String key) {
		JsonNode n = json.get(key);
		// A JSON null reads as null; numbers and booleans come back as text, so 5 reads as "5".
		return n == null || n.isNull() ? null : n.asText();
	}

	private int num(String key) {
		// Missing keys and values that can't be read as an int give 0.
		return json.path(key).asInt(0);
	}

	private boolean flag(String key) {
		// Accepts both 1 and true, since the key may hold either; 0, false or a missing key give
		// false.
		return json.path(key).asInt(0) == 1 || json.path(key).asBoolean(false);
	}

	public String getItemId() {
		return str("item_id");
	}

	public boolean hasId() {
		return isValidId(getItemId());
	}

	/** The local id of the item, which also exists for items the server has not seen yet. */
	public String getUniqueId() {
		return str("unique_id");
	}

	public boolean hasUniqueId() {
		return isValid(getUniqueId());
	}

	/** The id that identifies the item: its server id if it has one, else its local id. */
	public String getId() {
		// item_id "123" gives "123"; with no valid item_id the local id, such as "42", is used.
		return hasId() ? getItemId() : getUniqueId();
	}

	public String getUrl() {
		String given = str("given_url");
		// Falls back to the resolved url when no given url is stored.
		return given != null ? given : getResolvedUrl();
	}

	public void setUrl(String url) {
		json.put("given_url", url);
	}

	public String getGivenUrl() {
		return str("given_url");
	}

	public String getResolvedUrl() {
		return str("resolved_url");
	}

	public boolean isResolved() {
		// Needs both a valid server id and a resolved url.
		return hasId() && getResolvedUrl() != null;
	}

	public boolean needsResolve() {
		return !isResolved();
	}

	public String getLookupKey() {
		String key = str("lookup_key");
		// A stored lookup_key takes precedence over the one computed from the url.
		return key != null ? key : lookupKeyForUrl(getUrl());
	}

	public void setLookupKey(String key) {
		json.put("lookup_key", key);
	}

	public String getTitle() {
		String resolved = str("resolved_title");
		if (resolved != null && !resolved.isEmpty()) return resolved;
		String given = str("given_title");
		// Order: a non-empty resolved_title, then a non-empty given_title, then the url; the
		// result is null only when no url is stored either.
		return given != null && !given.isEmpty() ? given : getUrl();
	}

	public String getDisplayTitle() {
		String title = getTitle();
		return title != null ? title : getDomain();
	}

	public String getDomain() {
		return domainFromUrl(getResolvedUrl() != null ? getResolvedUrl() : getUrl());
	}

	public String getExcerpt() {
		return str("excerpt");
	}

	public boolean hasExcerpt() {
		String e = getExcerpt();
		return e != null && !e.isEmpty();
	}

	public String getFullText() {
		return str("full_text");
	}

	public String getTopic() {
		return str("topic");
	}

	public int getStatus() {
		return num("status");
	}

	public void setStatus(int status) {
		json.put("status", status);
	}

	/** In the list: neither archived nor deleted. */
	public boolean isInList() {
		// Only status 0 counts; archived (1) and deleted (2) both fall outside.
		return getStatus() == STATUS_UNREAD;
	}

	public boolean isAvailable() {
		return getStatus() != STATUS_DELETED;
	}

	public boolean isFavorite() {
		return flag("favorite");
	}

	public void setFavorite(boolean favorite) {
		json.put("favorite", favorite ? 1 : 0);
	}

	/** Premium-only content, shown with its own cell. */
	public boolean isPremium() {
		return flag("is_premium");
	}

	////
	// Tags
	////

	public ArrayList<String> getTags() {
		ArrayList<String> tags = new ArrayList<>();
		JsonNode node = json.get("tags");
		// Tags come as an object keyed by tag name or as a plain array; any other shape gives an
		// empty list.
		if (node instanceof ObjectNode) {
			Iterator<String> names = node.fieldNames();
			while (names.hasNext()) tags.add(names.next());
		} else if (node instanceof ArrayNode) {
			for (JsonNode t : node) tags.add(t.asText());
		}
		return tags;
	}

	/** The first tag, or null. */
	public String getTag() {
		List<String> tags = getTags();
		return tags.isEmpty() ? null : tags.get(0);
	}

	public void addTag(String tag) {
		ObjectNode entry = JsonNodeFactory.instance.objectNode();
		entry.put("tag", tag);
		// Keyed by tag name, so adding the same tag twice keeps one entry.
		tagsNode().set(tag, entry);
	}

	public void setTags(List<String> tags) {
		// Removing the key first replaces the tags instead of merging them; null leaves the item
		// with no tags.
		json.remove("tags");
		if (tags != null) for (String t : tags) addTag(t);
	}

	private ObjectNode tagsNode() {
		JsonNode node = json.get("tags");
		if (node instanceof ObjectNode) return (ObjectNode) node;
		ObjectNode tags = JsonNodeFactory.instance.objectNode();
		// An array is converted to the object form in place and keeps each tag it held, so getTags
		// then returns old and new tags together.
		if (node instanceof ArrayNode) for (JsonNode t : node) tags.putObject(t.asText()).put("tag", t.asText());
		json.set("tags", tags);
		return tags;
	}

	////
	// Media
	////

	/** 0 none, 1 has images, 2 is an image. */
	public int getImageState() {
		return num("has_image");
	}

	public boolean hasImage() {
		return hasImage(false);
	}

	/** @param mainOnly whether only the item's own top image counts */
	public boolean hasImage(boolean mainOnly) {
		if (getImage() != null) return true;
		// With mainOnly, only an image object counts; otherwise has_image 1 or 2 counts too.
		return !mainOnly && getImageState() > 0;
	}

	/** True if the top image is at least this many pixels on its shorter side. */
	public boolean hasImageSize(int minSide) {
		ItemImage image = getImage();
		// An 800x600 image passes 600 but not 601.
		return image != null && Math.min(image.getWidth(), image.getHeight()) >= minSide;
	}

	public ItemImage getImage() {
		JsonNode image = json.get("image");
		if (image instanceof ObjectNode) return new ItemImage((ObjectNode) image);
		JsonNode images = json.get("images");
		// Falls back to the first entry of the images object, in its field order.
		if (images instanceof ObjectNode && images.size() > 0) return new ItemImage((ObjectNode) images.elements().next());
		return null;
	}

	public ItemImage getTopImage() {
		String src = str("top_image_url");
		// top_image_url, when present, takes precedence over the image objects.
		if (src != null) return ItemImage.of(src);
		return getImage();
	}

	/** The offline copy of the top image, if there is one. */
	public OfflineItemInfo getImageInfo() {
		ItemImage image = getTopImage();
		return image != null && image.getSrc() != null ? OfflineItemInfo.forUrl(image.getSrc()) : null;
	}

	/** 0 none, 1 has videos, 2 is a video. */
	public int getMediaType() {
		return num("has_video");
	}

	public boolean isVideo() {
		return getMediaType() == 2;
	}

	public boolean hasVideo(boolean mainOnly) {
		// With mainOnly, the item must itself be a video (2); otherwise any video (1 or 2) counts.
		return mainOnly ? isVideo() : getMediaType() > 0;
	}

	/** An image or a video rather than an article. */
	public boolean isMedia() {
		// has_image 2 means the item is itself an image.
		return isVideo() || getImageState() == 2;
	}

	public boolean hasIcon() {
		return str("favicon_url") != null;
	}

	/** Items without an image are shown inset in lists that allow it. */
	public boolean isInsetStyle() {
		return !hasImage(false);
	}

	public boolean prefersInset(boolean allowed) {
		return allowed && isInsetStyle();
	}

	////
	// Offline
	////

	/** The key the item's files are stored under in the offline cache. */
	public String getAssetKey() {
		String id = getId();
		// Uses the server id, else the local id, else the url's lookup key, so the key changes
		// once the item gets a server id.
		return id != null ? id : lookupKeyForUrl(getUrl());
	}

	public ProfileImageOptions getImageOptions() {
		return ProfileImageOptions.forKey(getAssetKey());
	}

	public OfflineItemInfo getOfflineInfo() {
		return OfflineItemInfo.forUrl(getUrl());
	}

	/** 0 not downloaded, 1 downloaded, 2 failed, 3 not available offline. */
	public int getOfflineStatus() {
		return num("offline_text");
	}

	public boolean isDownloaded() {
		// Either the text copy or the saved web copy at status 1 counts.
		return getOfflineStatus() == 1 || num("offline_web") == 1;
	}

	public void setDownloadStatus(int status) {
		json.put("offline_text", status);
	}

	public void setSaveStatus(int status) {
		json.put("offline_web", status);
	}

	public boolean isDownloading() {
		return flag("downloading");
	}

	public void setDownloading(boolean downloading) {
		json.put("downloading", downloading ? 1 : 0);
	}

	////
	// Reading
	////

	public int getOpenCount() {
		return num("open_count");
	}

	public int getSessionOpenCount() {
		return num("session_open_count");
	}

	public void setProgress(ItemProgress progress) {
		// putObject replaces any existing progress object whole.
		ObjectNode p = json.putObject("progress");
		p.put("read_count", progress.getReadCount());
		p.put("comment_count", progress.getCommentCount());
		p.put("share_count", progress.getShareCount());
		p.put("progress_score", progress.getProgressScore());
	}

	/** Sets the given fields to their new values, as an update from the server does. */
	public void applyUpdate(ObjectNode update) {
		// setAll overwrites only the top-level keys present in the update and keeps the rest;
		// nested values such as tags are replaced, not merged.
		if (update != null) json.setAll(update);
	}

	////
	// Annotations, posts and attributions
	////

	public List<Annotation> getAnnotations() {
		List<Annotation> out = new ArrayList<>();
		for (JsonNode a : json.path("annotations")) out.add(Annotation.fromJson(a));
		return out;
	}

	public void addAnnotation(Annotation annotation) {
		// withArray creates the annotations array when it is missing.
		json.withArray("annotations").add(annotation.toJson());
	}

	public void deleteAnnotation(Annotation annotation) {
		ArrayNode annotations = json.withArray("annotations");
		// Walks backward so removals don't shift the indexes still to visit; every entry with a
		// matching annotation_id goes, and a null id removes none.
		for (int i = annotations.size() - 1; i >= 0; i--) {
			if (annotation.annotationId != null && annotation.annotationId.equals(annotations.get(i).path("annotation_id").asText(null))) {
				annotations.remove(i);
			}
		}
	}

	public List<SocialPost> getSocialPosts() {
		List<SocialPost> out = new ArrayList<>();
		for (JsonNode p : json.path("posts")) {
			if (p instanceof ObjectNode) out.add(new SocialPost((ObjectNode) p));
		}
		return out;
	}

	public List<ExtendedAttribution2> getExtendedAttributions() {
		List<ExtendedAttribution2> out = new ArrayList<>();
		for (JsonNode a : json.path("ext_attributions")) {
			if (a instanceof ObjectNode) out.add(ExtendedAttribution2.fromNode((ObjectNode) a));
		}
		return out;
	}

	public List<SharedItem2> getShares() {
		List<SharedItem2> out = new ArrayList<>();
		JsonNode shares = json.get("shares");
		// Shares are an object keyed per share: the field names are ignored and each value is
		// read, with missing numbers as 0 and viewed true only when it is 1.
		if (shares == null) return out;
		Iterator<Map.Entry<String, JsonNode>> it = shares.fields();
		while (it.hasNext()) {
			JsonNode s = it.next().getValue();
			out.add(new SharedItem2(s.path("share_id").asInt(), s.path("from_friend_id").asInt(),
					s.path("comment").asText(null), s.path("quote").asText(null),
					s.path("time_shared").asLong(), s.path("time_ignored").asLong(),
					s.path("status").asInt(), s.path("viewed").asInt() == 1));
		}
		return out;
	}

	public SharedItem2 getSharedItem(int shareId) {
		for (SharedItem2 s : getShares()) {
			// Rebuilds the share list on each call and scans it; returns null when no share has
			// this id.
			if (s.getShareId() == shareId) return s;
		}
		return null;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
