/*
 * Parses an item from a json object, holds it as public final fields, and writes it back as json,
 * which is also how it travels through a Parcel. fromJson removes each known key from a deep copy
 * and hands it to a Builder, whose setters raise a per-field flag that build freezes into
 * Presence; whatever keys remain become the extras. toJson walks the same keys in the same order,
 * writes only flagged fields (writing json null for a flagged field whose value is null), then
 * adds the extras and the unknown ids. Builder(Item) replays only the flagged fields, so an edited
 * copy keeps which keys were given. equals and hashCode compare givenUrl alone unless a wider
 * EqualityMode is asked for.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.codec.Url;
import com.garlelio.sdk2.api.generated.enums.*;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;

import java.util.List;
import java.util.Map;

/**
 * A saved or seen web page: its urls, titles, the user's state for it (status, favorite, tags, annotations, reading positions) and what the api knows about it.
 * Fields the type does not know are kept as extras, so the json it was parsed from is what
 * toJson gives back.
 */
public class Item implements Parcelable, NodeAction, Authenticated, com.garlelio.sdk2.api.Thing {

	/**
	 * A method reference that getParser hands out; like fromJson, it returns null for a Java null
	 * or a json null node.
	 */
	public static final Parser<Item> PARSER = Item::fromJson;

	/**
	 * Any of these public fields may be null either because its key was absent or because it was
	 * given as json null; presence tells the two cases apart.
	 */
	public final String itemId;
	/**
	 * The only field that is compared and hashed under IDENTITY.
	 */
	public final Url givenUrl;
	public final Url resolvedUrl;
	public final Url ampUrl;
	public final Url topImageUrl;
	public final Url idUrl;
	public final String title;
	public final String givenTitle;
	public final String resolvedTitle;
	public final String excerpt;
	public final Rating status;
	public final Rating rating;
	public final Boolean favorite;
	public final Timestamp timeAdded;
	public final Boolean isArticle;
	public final Timestamp timeUpdated;
	public final Timestamp timeRead;
	public final Timestamp timeFavorited;
	public final Integer wordCount;
	public final ItemMeta meta;
	public final Image image;
	public final SearchMatch searchMatch;
	public final List<Image> images;
	public final List<Author> authors;
	public final List<Tag> tags;
	public final List<Post> posts;
	public final List<Annotation> annotations;
	public final List<FeedItem> feed;
	public final Map<String, Position> positions;

	/** Which fields were given, even as null. */
	public final Presence presence;

	/**
	 * The keys of the parsed object that no field took. fromJson leaves this null when every key
	 * was taken, and never stores an empty node itself.
	 */
	private final ObjectNode extras;
	/**
	 * Read from and written back under the _unknownIds key. fromJson removes that key before it
	 * gathers the extras, so it never lands among them.
	 */
	private final List<String> unknownIds;

	/**
	 * Built once from the builder's has-flags. A flag is true whenever its setter ran, even with
	 * null, and false when the setter never ran; toJson relies on this to tell an absent key from
	 * an explicit null.
	 */
	public static class Presence {
		public final boolean itemId;
		public final boolean givenUrl;
		public final boolean resolvedUrl;
		public final boolean ampUrl;
		public final boolean topImageUrl;
		public final boolean idUrl;
		public final boolean title;
		public final boolean givenTitle;
		public final boolean resolvedTitle;
		public final boolean excerpt;
		public final boolean status;
		public final boolean rating;
		public final boolean favorite;
		public final boolean timeAdded;
		public final boolean isArticle;
		public final boolean timeUpdated;
		public final boolean timeRead;
		public final boolean timeFavorited;
		public final boolean wordCount;
		public final boolean meta;
		public final boolean image;
		public final boolean searchMatch;
		public final boolean images;
		public final boolean authors;
		public final boolean tags;
		public final boolean posts;
		public final boolean annotations;
		public final boolean feed;
		public final boolean positions;

		private Presence(Builder b) {
			this.itemId = b.hasItemId;
			this.givenUrl = b.hasGivenUrl;
			this.resolvedUrl = b.hasResolvedUrl;
			this.ampUrl = b.hasAmpUrl;
			this.topImageUrl = b.hasTopImageUrl;
			this.idUrl = b.hasIdUrl;
			this.title = b.hasTitle;
			this.givenTitle = b.hasGivenTitle;
			this.resolvedTitle = b.hasResolvedTitle;
			this.excerpt = b.hasExcerpt;
			this.status = b.hasStatus;
			this.rating = b.hasRating;
			this.favorite = b.hasFavorite;
			this.timeAdded = b.hasTimeAdded;
			this.isArticle = b.hasIsArticle;
			this.timeUpdated = b.hasTimeUpdated;
			this.timeRead = b.hasTimeRead;
			this.timeFavorited = b.hasTimeFavorited;
			this.wordCount = b.hasWordCount;
			this.meta = b.hasMeta;
			this.image = b.hasImage;
			this.searchMatch = b.hasSearchMatch;
			this.images = b.hasImages;
			this.authors = b.hasAuthors;
			this.tags = b.hasTags;
			this.posts = b.hasPosts;
			this.annotations = b.hasAnnotations;
			this.feed = b.hasFeed;
			this.positions = b.hasPositions;
		}
	}

	/**
	 * Takes the builder's current field values. Later setter calls replace the builder's fields,
	 * so they leave the fields of an item already built as they were.
	 */
	private Item(Builder builder) {
		this.itemId = JsonValues.copy(builder.itemId);
		this.givenUrl = JsonValues.copy(builder.givenUrl);
		this.resolvedUrl = JsonValues.copy(builder.resolvedUrl);
		this.ampUrl = JsonValues.copy(builder.ampUrl);
		this.topImageUrl = JsonValues.copy(builder.topImageUrl);
		this.idUrl = JsonValues.copy(builder.idUrl);
		this.title = JsonValues.copy(builder.title);
		this.givenTitle = JsonValues.copy(builder.givenTitle);
		this.resolvedTitle = JsonValues.copy(builder.resolvedTitle);
		this.excerpt = JsonValues.copy(builder.excerpt);
		this.status = JsonValues.copy(builder.status);
		this.rating = JsonValues.copy(builder.rating);
		this.favorite = JsonValues.copy(builder.favorite);
		this.timeAdded = JsonValues.copy(builder.timeAdded);
		this.isArticle = JsonValues.copy(builder.isArticle);
		this.timeUpdated = JsonValues.copy(builder.timeUpdated);
		this.timeRead = JsonValues.copy(builder.timeRead);
		this.timeFavorited = JsonValues.copy(builder.timeFavorited);
		this.wordCount = JsonValues.copy(builder.wordCount);
		this.meta = JsonValues.copy(builder.meta);
		this.image = JsonValues.copy(builder.image);
		this.searchMatch = JsonValues.copy(builder.searchMatch);
		this.images = JsonValues.copy(builder.images);
		this.authors = JsonValues.copy(builder.authors);
		this.tags = JsonValues.copy(builder.tags);
		this.posts = JsonValues.copy(builder.posts);
		this.annotations = JsonValues.copy(builder.annotations);
		this.feed = JsonValues.copy(builder.feed);
		this.positions = JsonValues.copy(builder.positions);
		// Built from the same builder, so the flags match the values assigned just above.
		this.presence = new Presence(builder);
		this.extras = JsonValues.copyNode(builder.extras);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	public static Item fromJson(JsonNode json) {
		// A Java null and a json null both give null, not an empty item.
		if (json == null || json.isNull()) return null;
		// The cast throws ClassCastException for an array or scalar node. The deep copy lets the
		// remove calls strip keys without changing the caller's node.
		ObjectNode src = ((ObjectNode) json).deepCopy();
		Builder builder = new Builder();
		JsonNode value;
		// Each known key is removed as it is read. ObjectNode.remove returns NullNode for a key
		// given as null, so the setter still runs and marks the field present with a null value;
		// for an absent key it returns null and the flag stays false. Example: {"title": null}
		// gives title null with presence.title true, while {} gives presence.title false.
		if ((value = src.remove("item_id")) != null) builder.setItemId(JsonValues.asString(value));
		if ((value = src.remove("given_url")) != null) builder.setGivenUrl(JsonValues.asUrl(value));
		if ((value = src.remove("resolved_url")) != null) builder.setResolvedUrl(JsonValues.asUrl(value));
		if ((value = src.remove("amp_url")) != null) builder.setAmpUrl(JsonValues.asUrl(value));
		if ((value = src.remove("top_image_url")) != null) builder.setTopImageUrl(JsonValues.asUrl(value));
		if ((value = src.remove("id_url")) != null) builder.setIdUrl(JsonValues.asUrl(value));
		if ((value = src.remove("title")) != null) builder.setTitle(JsonValues.asString(value));
		if ((value = src.remove("given_title")) != null) builder.setGivenTitle(JsonValues.asString(value));
		if ((value = src.remove("resolved_title")) != null) builder.setResolvedTitle(JsonValues.asString(value));
		if ((value = src.remove("excerpt")) != null) builder.setExcerpt(JsonValues.asString(value));
		if ((value = src.remove("status")) != null) builder.setStatus(Rating.fromJson(value));
		if ((value = src.remove("has_image")) != null) builder.setRating(Rating.fromJson(value));
		if ((value = src.remove("favorite")) != null) builder.setFavorite(JsonValues.asBoolean(value));
		if ((value = src.remove("time_added")) != null) builder.setTimeAdded(JsonValues.toTimestamp(value));
		if ((value = src.remove("is_article")) != null) builder.setIsArticle(JsonValues.asBoolean(value));
		if ((value = src.remove("time_updated")) != null) builder.setTimeUpdated(JsonValues.toTimestamp(value));
		if ((value = src.remove("time_read")) != null) builder.setTimeRead(JsonValues.toTimestamp(value));
		if ((value = src.remove("time_favorited")) != null) builder.setTimeFavorited(JsonValues.toTimestamp(value));
		if ((value = src.remove("word_count")) != null) builder.setWordCount(JsonValues.asInteger(value));
		if ((value = src.remove("meta")) != null) builder.setMeta(ItemMeta.fromJson(value));
		if ((value = src.remove("image")) != null) builder.setImage(Image.fromJson(value));
		if ((value = src.remove("search_match")) != null) builder.setSearchMatch(SearchMatch.fromJson(value));
		// List and map fields are read element by element, each with the nested type's own parser.
		if ((value = src.remove("images")) != null) builder.setImages(JsonValues.readList(value, Image::fromJson));
		if ((value = src.remove("authors")) != null) builder.setAuthors(JsonValues.readList(value, Author::fromJson));
		if ((value = src.remove("tags")) != null) builder.setTags(JsonValues.readList(value, Tag::fromJson));
		if ((value = src.remove("posts")) != null) builder.setPosts(JsonValues.readList(value, Post::parse));
		if ((value = src.remove("annotations")) != null) builder.setAnnotations(JsonValues.readList(value, Annotation::fromJson));
		if ((value = src.remove("feed")) != null) builder.setFeed(JsonValues.readList(value, FeedItem::fromJson));
		if ((value = src.remove("positions")) != null) builder.setPositions(JsonValues.readMap(value, Position::fromJson));
		// Runs whether or not the key exists, and before the extras are gathered, so _unknownIds
		// never stays among the extras.
		builder.setUnknownIds(JsonValues.readList(src.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// Only keys that no line above took remain at this point. Example: {"item_id":"1","foo":2}
		// leaves {"foo":2} as the extras, while {"item_id":"1"} leaves none and the extras stay
		// null.
		if (src.size() > 0) builder.setExtras(src);
		return builder.build();
	}

	@Override
	public ObjectNode toJson() {
		// Starts from an empty object, so only flagged fields and extras appear; an item from new
		// Builder().build() writes no field keys.
		ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
		// A flagged field whose value, or whose converted value, is null is written as json null.
		// So {"title": null}, parsed and written again, keeps its title key with a null value
		// instead of dropping it.
		if (presence.itemId) json.set("item_id", JsonValues.toJsonValue(itemId) != null ? JsonValues.toJsonValue(itemId) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.givenUrl) json.set("given_url", JsonValues.toJsonValue(givenUrl) != null ? JsonValues.toJsonValue(givenUrl) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.resolvedUrl) json.set("resolved_url", JsonValues.toJsonValue(resolvedUrl) != null ? JsonValues.toJsonValue(resolvedUrl) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.ampUrl) json.set("amp_url", JsonValues.toJsonValue(ampUrl) != null ? JsonValues.toJsonValue(ampUrl) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.topImageUrl) json.set("top_image_url", JsonValues.toJsonValue(topImageUrl) != null ? JsonValues.toJsonValue(topImageUrl) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.idUrl) json.set("id_url", JsonValues.toJsonValue(idUrl) != null ? JsonValues.toJsonValue(idUrl) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.title) json.set("title", JsonValues.toJsonValue(title) != null ? JsonValues.toJsonValue(title) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.givenTitle) json.set("given_title", JsonValues.toJsonValue(givenTitle) != null ? JsonValues.toJsonValue(givenTitle) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.resolvedTitle) json.set("resolved_title", JsonValues.toJsonValue(resolvedTitle) != null ? JsonValues.toJsonValue(resolvedTitle) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.excerpt) json.set("excerpt", JsonValues.toJsonValue(excerpt) != null ? JsonValues.toJsonValue(excerpt) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.status) json.set("status", JsonValues.toJsonValue(status) != null ? JsonValues.toJsonValue(status) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.rating) json.set("has_image", JsonValues.toJsonValue(rating) != null ? JsonValues.toJsonValue(rating) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.favorite) json.set("favorite", JsonValues.toJsonValue(favorite) != null ? JsonValues.toJsonValue(favorite) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.timeAdded) json.set("time_added", JsonValues.toJsonValue(timeAdded) != null ? JsonValues.toJsonValue(timeAdded) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.isArticle) json.set("is_article", JsonValues.toJsonValue(isArticle) != null ? JsonValues.toJsonValue(isArticle) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.timeUpdated) json.set("time_updated", JsonValues.toJsonValue(timeUpdated) != null ? JsonValues.toJsonValue(timeUpdated) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.timeRead) json.set("time_read", JsonValues.toJsonValue(timeRead) != null ? JsonValues.toJsonValue(timeRead) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.timeFavorited) json.set("time_favorited", JsonValues.toJsonValue(timeFavorited) != null ? JsonValues.toJsonValue(timeFavorited) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.wordCount) json.set("word_count", JsonValues.toJsonValue(wordCount) != null ? JsonValues.toJsonValue(wordCount) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.meta) json.set("meta", JsonValues.toJsonValue(meta) != null ? JsonValues.toJsonValue(meta) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.image) json.set("image", JsonValues.toJsonValue(image) != null ? JsonValues.toJsonValue(image) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.searchMatch) json.set("search_match", JsonValues.toJsonValue(searchMatch) != null ? JsonValues.toJsonValue(searchMatch) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.images) json.set("images", JsonValues.toJsonValue(images) != null ? JsonValues.toJsonValue(images) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.authors) json.set("authors", JsonValues.toJsonValue(authors) != null ? JsonValues.toJsonValue(authors) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.tags) json.set("tags", JsonValues.toJsonValue(tags) != null ? JsonValues.toJsonValue(tags) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.posts) json.set("posts", JsonValues.toJsonValue(posts) != null ? JsonValues.toJsonValue(posts) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.annotations) json.set("annotations", JsonValues.toJsonValue(annotations) != null ? JsonValues.toJsonValue(annotations) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.feed) json.set("feed", JsonValues.toJsonValue(feed) != null ? JsonValues.toJsonValue(feed) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.positions) json.set("positions", JsonValues.toJsonValue(positions) != null ? JsonValues.toJsonValue(positions) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		// The extras are added after the known fields, so an extras key sharing a known field's
		// name would replace that field's value in the output.
		if (extras != null) json.setAll(extras);
		// The unknown ids go last, under _unknownIds, which is the key fromJson reads them back
		// from.
		JsonValues.put(json, "_unknownIds", unknownIds);
		return json;
	}

	@Override
	public Parser getParser() {
		// Returns the same parser as PARSER, for callers that only hold the Thing.
		return PARSER;
	}

	@Override
	public String getTypeName() {
		// Also used by toString as the prefix of the json text.
		return "Item";
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.NONE;
	}

	@Override
	public ObjectNode getNode() {
		// Hands out a deep copy, so a caller editing the node cannot change this item's extras or
		// its later toJson output. Returns null when no extras were kept.
		return extras != null ? extras.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		// Returns the held list itself, not a copy.
		return unknownIds;
	}

	@Override
	public void accept(Visitable.Visitor visitor) {
		// Visits only the nested model fields, in declaration order, each with false as the second
		// argument. Strings, urls, booleans, timestamps and null fields are skipped, and the lists
		// and the positions map are passed whole.
		if (meta != null) visitor.visit(meta, false);
		if (image != null) visitor.visit(image, false);
		if (searchMatch != null) visitor.visit(searchMatch, false);
		if (images != null) visitor.visit(images, false);
		if (authors != null) visitor.visit(authors, false);
		if (tags != null) visitor.visit(tags, false);
		if (posts != null) visitor.visit(posts, false);
		if (annotations != null) visitor.visit(annotations, false);
		if (feed != null) visitor.visit(feed, false);
		if (positions != null) visitor.visit(positions, false);
	}

	@Override
	public int hashCode() {
		// Uses IDENTITY mode, which the two-argument form reduces to givenUrl alone, so the hash
		// stays consistent with equals.
		return hashCode(EqualityMode.IDENTITY);
	}

	@Override
	public boolean equals(Object o) {
		// Example: two items with the same given url but different titles are equal here and share
		// a hash, yet they differ under STATE.
		return equals(EqualityMode.IDENTITY, o);
	}

	/**
	 * IDENTITY looks only at the identifying fields (all fields where the type has none);
	 * STATE and FLAT_SIZED at every field and the extras. The hash leaves the extras out, as
	 * equals compares their numbers by value.
	 */
	@Override
	public int hashCode(EqualityMode mode) {
		// A null mode counts as IDENTITY.
		if (mode == null) mode = EqualityMode.IDENTITY;
		int h = 0;
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, itemId);
		// givenUrl is hashed in every mode. Under IDENTITY the result is 31*0 plus its hash, which
		// is just givenUrl's hash.
		h = 31 * h + Equality.hash(mode, givenUrl);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, resolvedUrl);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, ampUrl);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, topImageUrl);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, idUrl);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, title);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, givenTitle);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, resolvedTitle);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, excerpt);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, status);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, rating);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, favorite);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, timeAdded);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, isArticle);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, timeUpdated);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, timeRead);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, timeFavorited);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, wordCount);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, meta);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, image);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, searchMatch);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, images);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, authors);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, tags);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, posts);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, annotations);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, feed);
		if (mode != EqualityMode.IDENTITY) h = 31 * h + Equality.hash(mode, positions);
		return h;
	}

	@Override
	public boolean equals(EqualityMode mode, Object o) {
		if (mode == null) mode = EqualityMode.IDENTITY;
		// The same reference is equal before any mode check runs.
		if (this == o) return true;
		// The classes must match exactly; an object of any other class is never equal.
		if (o == null || getClass() != o.getClass()) return false;
		Item that = (Item) o;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, itemId, that.itemId)) return false;
		// givenUrl is checked in every mode, and under IDENTITY it is the only field compared.
		if (!Equality.areEqual(mode, givenUrl, that.givenUrl)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, resolvedUrl, that.resolvedUrl)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, ampUrl, that.ampUrl)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, topImageUrl, that.topImageUrl)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, idUrl, that.idUrl)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, title, that.title)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, givenTitle, that.givenTitle)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, resolvedTitle, that.resolvedTitle)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, excerpt, that.excerpt)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, status, that.status)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, rating, that.rating)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, favorite, that.favorite)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, timeAdded, that.timeAdded)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, isArticle, that.isArticle)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, timeUpdated, that.timeUpdated)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, timeRead, that.timeRead)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, timeFavorited, that.timeFavorited)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, wordCount, that.wordCount)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, meta, that.meta)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, image, that.image)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, searchMatch, that.searchMatch)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, images, that.images)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, authors, that.authors)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, tags, that.tags)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, posts, that.posts)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, annotations, that.annotations)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, feed, that.feed)) return false;
		if (mode != EqualityMode.IDENTITY && !Equality.areEqual(mode, positions, that.positions)) return false;
		// Extras are compared only outside IDENTITY. Two items that differ only in an extras key
		// are equal under IDENTITY but not under STATE.
		if ((mode != EqualityMode.IDENTITY || false) && !JsonComparator.areEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
		return true;
	}

	@Override
	public String toString() {
		// Writes the type name directly followed by the json text of toJson, with no separator
		// between them.
		return getTypeName() + toJson();
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel in) {
			// Reads back the json string that writeToParcel wrote and passes it through fromJson,
			// so presence flags, extras and unknown ids return as toJson wrote them.
			return fromJson(JsonValues.parse(in.readString()));
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};

	@Override
	public int describeContents() {
		// Only a string is written to the parcel, so there are no file descriptors or other
		// special objects to flag.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The whole item travels as one json string. Anything toJson leaves out, such as an
		// unflagged field, is therefore also absent after unparceling.
		out.writeString(toJson().toString());
	}

	/** What a generic reader sets on an item under construction. */
	public interface ItemBuilder {
		ItemBuilder setImage(Image image);

		ItemBuilder setSearchMatch(SearchMatch searchMatch);
	}

	/** Builds an item that is only a url. */
	public static class UrlBuilder {
		/**
		 * Stays null until setUrl runs. If it is still null, build still marks the given url
		 * present and toJson writes it as json null.
		 */
		private Url url;

		public UrlBuilder setUrl(Url url) {
			this.url = url;
			return this;
		}

		public Item build() {
			// Only givenUrl is set, so it is the one present field; since it is also the identity
			// field, equality under IDENTITY rests on the url alone.
			return new Builder().setGivenUrl(url).build();
		}
	}

	/**
	 * Collects values field by field, each with a has-flag that its setter raises; build passes
	 * both the values and the flags to the Item constructor. No method here clears a flag, so once
	 * a setter has run its key stays in toJson, even if it is later given null.
	 */
	public static class Builder implements ModelBuilder, Item.ItemBuilder {

		protected String itemId;
		private boolean hasItemId;
		protected Url givenUrl;
		private boolean hasGivenUrl;
		protected Url resolvedUrl;
		private boolean hasResolvedUrl;
		protected Url ampUrl;
		private boolean hasAmpUrl;
		protected Url topImageUrl;
		private boolean hasTopImageUrl;
		protected Url idUrl;
		private boolean hasIdUrl;
		protected String title;
		private boolean hasTitle;
		protected String givenTitle;
		private boolean hasGivenTitle;
		protected String resolvedTitle;
		private boolean hasResolvedTitle;
		protected String excerpt;
		private boolean hasExcerpt;
		protected Rating status;
		private boolean hasStatus;
		protected Rating rating;
		private boolean hasRating;
		protected Boolean favorite;
		private boolean hasFavorite;
		protected Timestamp timeAdded;
		private boolean hasTimeAdded;
		protected Boolean isArticle;
		private boolean hasIsArticle;
		protected Timestamp timeUpdated;
		private boolean hasTimeUpdated;
		protected Timestamp timeRead;
		private boolean hasTimeRead;
		protected Timestamp timeFavorited;
		private boolean hasTimeFavorited;
		protected Integer wordCount;
		private boolean hasWordCount;
		protected ItemMeta meta;
		private boolean hasMeta;
		protected Image image;
		private boolean hasImage;
		protected SearchMatch searchMatch;
		private boolean hasSearchMatch;
		protected List<Image> images;
		private boolean hasImages;
		protected List<Author> authors;
		private boolean hasAuthors;
		protected List<Tag> tags;
		private boolean hasTags;
		protected List<Post> posts;
		private boolean hasPosts;
		protected List<Annotation> annotations;
		private boolean hasAnnotations;
		protected List<FeedItem> feed;
		private boolean hasFeed;
		protected Map<String, Position> positions;
		private boolean hasPositions;
		private ObjectNode extras;
		private List<String> unknownIds;

		/**
		 * Starts with every flag false, so an item built right away has no present fields.
		 */
		public Builder() {
		}

		public Builder(Item base) {
			// A null base leaves an empty builder.
			if (base == null) return;
			// Only the fields present on the base are replayed. An absent field stays absent, and
			// a present null stays a present null in the new item.
			if (base.presence.itemId) setItemId(base.itemId);
			if (base.presence.givenUrl) setGivenUrl(base.givenUrl);
			if (base.presence.resolvedUrl) setResolvedUrl(base.resolvedUrl);
			if (base.presence.ampUrl) setAmpUrl(base.ampUrl);
			if (base.presence.topImageUrl) setTopImageUrl(base.topImageUrl);
			if (base.presence.idUrl) setIdUrl(base.idUrl);
			if (base.presence.title) setTitle(base.title);
			if (base.presence.givenTitle) setGivenTitle(base.givenTitle);
			if (base.presence.resolvedTitle) setResolvedTitle(base.resolvedTitle);
			if (base.presence.excerpt) setExcerpt(base.excerpt);
			if (base.presence.status) setStatus(base.status);
			if (base.presence.rating) setRating(base.rating);
			if (base.presence.favorite) setFavorite(base.favorite);
			if (base.presence.timeAdded) setTimeAdded(base.timeAdded);
			if (base.presence.isArticle) setIsArticle(base.isArticle);
			if (base.presence.timeUpdated) setTimeUpdated(base.timeUpdated);
			if (base.presence.timeRead) setTimeRead(base.timeRead);
			if (base.presence.timeFavorited) setTimeFavorited(base.timeFavorited);
			if (base.presence.wordCount) setWordCount(base.wordCount);
			if (base.presence.meta) setMeta(base.meta);
			if (base.presence.image) setImage(base.image);
			if (base.presence.searchMatch) setSearchMatch(base.searchMatch);
			if (base.presence.images) setImages(base.images);
			if (base.presence.authors) setAuthors(base.authors);
			if (base.presence.tags) setTags(base.tags);
			if (base.presence.posts) setPosts(base.posts);
			if (base.presence.annotations) setAnnotations(base.annotations);
			if (base.presence.feed) setFeed(base.feed);
			if (base.presence.positions) setPositions(base.positions);
			// The extras and unknown ids are taken as the same references rather than through
			// setters; neither has a flag.
			extras = base.extras;
			unknownIds = base.unknownIds;
		}

		public Builder setItemId(String itemId) {
			// As in every field setter below, the flag is raised even for null, which keeps an
			// explicit json null apart from an absent key.
			this.hasItemId = true;
			this.itemId = JsonValues.copy(itemId);
			return this;
		}

		public Builder setGivenUrl(Url givenUrl) {
			this.hasGivenUrl = true;
			this.givenUrl = JsonValues.copy(givenUrl);
			return this;
		}

		public Builder setResolvedUrl(Url resolvedUrl) {
			this.hasResolvedUrl = true;
			this.resolvedUrl = JsonValues.copy(resolvedUrl);
			return this;
		}

		public Builder setAmpUrl(Url ampUrl) {
			this.hasAmpUrl = true;
			this.ampUrl = JsonValues.copy(ampUrl);
			return this;
		}

		public Builder setTopImageUrl(Url topImageUrl) {
			this.hasTopImageUrl = true;
			this.topImageUrl = JsonValues.copy(topImageUrl);
			return this;
		}

		public Builder setIdUrl(Url idUrl) {
			this.hasIdUrl = true;
			this.idUrl = JsonValues.copy(idUrl);
			return this;
		}

		public Builder setTitle(String title) {
			this.hasTitle = true;
			this.title = JsonValues.copy(title);
			return this;
		}

		public Builder setGivenTitle(String givenTitle) {
			this.hasGivenTitle = true;
			this.givenTitle = JsonValues.copy(givenTitle);
			return this;
		}

		public Builder setResolvedTitle(String resolvedTitle) {
			this.hasResolvedTitle = true;
			this.resolvedTitle = JsonValues.copy(resolvedTitle);
			return this;
		}

		public Builder setExcerpt(String excerpt) {
			this.hasExcerpt = true;
			this.excerpt = JsonValues.copy(excerpt);
			return this;
		}

		public Builder setStatus(Rating status) {
			this.hasStatus = true;
			this.status = JsonValues.copy(status);
			return this;
		}

		public Builder setRating(Rating rating) {
			this.hasRating = true;
			this.rating = JsonValues.copy(rating);
			return this;
		}

		public Builder setFavorite(Boolean favorite) {
			this.hasFavorite = true;
			this.favorite = JsonValues.copy(favorite);
			return this;
		}

		public Builder setTimeAdded(Timestamp timeAdded) {
			this.hasTimeAdded = true;
			this.timeAdded = JsonValues.copy(timeAdded);
			return this;
		}

		public Builder setIsArticle(Boolean isArticle) {
			this.hasIsArticle = true;
			this.isArticle = JsonValues.copy(isArticle);
			return this;
		}

		public Builder setTimeUpdated(Timestamp timeUpdated) {
			this.hasTimeUpdated = true;
			this.timeUpdated = JsonValues.copy(timeUpdated);
			return this;
		}

		public Builder setTimeRead(Timestamp timeRead) {
			this.hasTimeRead = true;
			this.timeRead = JsonValues.copy(timeRead);
			return this;
		}

		public Builder setTimeFavorited(Timestamp timeFavorited) {
			this.hasTimeFavorited = true;
			this.timeFavorited = JsonValues.copy(timeFavorited);
			return this;
		}

		public Builder setWordCount(Integer wordCount) {
			this.hasWordCount = true;
			this.wordCount = JsonValues.copy(wordCount);
			return this;
		}

		public Builder setMeta(ItemMeta meta) {
			this.hasMeta = true;
			this.meta = JsonValues.copy(meta);
			return this;
		}

		public Builder setImage(Image image) {
			this.hasImage = true;
			this.image = JsonValues.copy(image);
			return this;
		}

		public Builder setSearchMatch(SearchMatch searchMatch) {
			this.hasSearchMatch = true;
			this.searchMatch = JsonValues.copy(searchMatch);
			return this;
		}

		public Builder setImages(List<Image> images) {
			this.hasImages = true;
			this.images = JsonValues.copy(images);
			return this;
		}

		public Builder setAuthors(List<Author> authors) {
			this.hasAuthors = true;
			this.authors = JsonValues.copy(authors);
			return this;
		}

		public Builder setTags(List<Tag> tags) {
			this.hasTags = true;
			this.tags = JsonValues.copy(tags);
			return this;
		}

		public Builder setPosts(List<Post> posts) {
			this.hasPosts = true;
			this.posts = JsonValues.copy(posts);
			return this;
		}

		public Builder setAnnotations(List<Annotation> annotations) {
			this.hasAnnotations = true;
			this.annotations = JsonValues.copy(annotations);
			return this;
		}

		public Builder setFeed(List<FeedItem> feed) {
			this.hasFeed = true;
			this.feed = JsonValues.copy(feed);
			return this;
		}

		public Builder setPositions(Map<String, Position> positions) {
			this.hasPositions = true;
			this.positions = JsonValues.copy(positions);
			return this;
		}

		/**
		 * Stores the node as given and raises no flag; fromJson passes its own deep copy here.
		 */
		public Builder setExtras(ObjectNode extras) {
			this.extras = extras;
			return this;
		}

		public Builder setUnknownIds(List<String> unknownIds) {
			// Stored as given; toJson writes it under _unknownIds.
			this.unknownIds = unknownIds;
			return this;
		}

		@Override
		public Model buildModel() {
			// Lets generic ModelBuilder callers get the Item through the Model type.
			return build();
		}

		@Override
		public Item build() {
			// Each call makes a new Item from the current values, so one builder can build several
			// items.
			return new Item(this);
		}
	}
}
