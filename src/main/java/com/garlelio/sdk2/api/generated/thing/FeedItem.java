/*
 * Immutable feed item model that converts between JSON, an Android Parcel and a slot-based field
 * stream, and merges an old and a new copy of the item. JSON is read by fromJson, which removes
 * each known key from a deep copy into a Builder and keeps any leftover keys as unknown fields,
 * and written back by toJson. Flags record which fields were actually present, so an absent field
 * stays apart from one set to null. Equality and hashing in IDENTITY mode use only the id and the
 * listed unknown fields. FeedItemMapper writes fields in schema order, reads them back in that
 * order, and merges two versions through a MergeContext.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.Authenticated.AuthType;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.sdk2.api.generated.enums.ViewerKind;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A feed item
 */
public class FeedItem implements Parcelable, NodeAction, Authenticated {

	/** Mutable builder for an immutable {@link FeedItem} instance. */
	public static class Builder implements ModelBuilder {
        /**
         * Shared with nothing else: build() copies these flags into a new immutable Flags, so
         * later setter calls on this builder never change an item already built.
         */
        private MutableFlags flags = new MutableFlags();
        protected String feedItemId;
        protected FeedItemFormat format;
        protected Image image;
        protected ImpressionInfo impressionInfo;
        protected Item item;
        protected ViewerKind openAs;
        protected Post post;
        protected String recSrc;
        protected Integer sortId;
        protected Boolean reported;
		/**
		 * Leftover JSON keys from parsing; stored as given here and copied only when the FeedItem
		 * constructor runs.
		 */
		private ObjectNode extra;
		private List<String> unknownIds;

        public Builder() {}

        /**
         * Starts from the fields of base that are flagged as present; unflagged fields stay null
         * and unflagged.
         */
        public Builder(final FeedItem base) {
        	copyFrom(base);
		}

        /**
         * Only copies fields whose flag is set in base, so fields absent from base keep what this
         * builder already holds. merge() relies on this: new Builder(old).copyFrom(new) overlays
         * the present fields of new onto old.
         */
        public Builder copyFrom(final FeedItem base) {
            if (base.flags.hasFeedItemId) setFeedItemId(base.feedItemId);
            if (base.flags.hasFormat) setFormat(base.format);
            if (base.flags.hasImage) setImage(base.image);
            if (base.flags.hasImpressionInfo) setImpressionInfo(base.impressionInfo);
            if (base.flags.hasItem) setItem(base.item);
            if (base.flags.hasOpenAs) setOpenAs(base.openAs);
            if (base.flags.hasPost) setPost(base.post);
            if (base.flags.hasRecSrc) setRecSrc(base.recSrc);
            if (base.flags.hasSortId) setSortId(base.sortId);
            if (base.flags.hasReported) setReported(base.reported);
            // Unlike the known fields, extra and unknownIds are always replaced, even by null, so
            // the unknown fields of base win over any earlier ones.
            setExtra(base.unknownFields);
            setUnknownIds(base.unknownIds);
            return this;
		}
		
        /**
         * Each setter marks its field present before storing the value, so setting null still
         * counts as present and is written out by toJson.
         */
        public Builder setFeedItemId(final String feedItemId) {
            this.flags.hasFeedItemId = true;
            this.feedItemId = JsonValues.copy(feedItemId);
            return this;
        }

        public Builder setFormat(final FeedItemFormat format) {
            this.flags.hasFormat = true;
            this.format = JsonValues.copy(format);
            return this;
        }

        public Builder setImage(final Image image) {
            this.flags.hasImage = true;
            this.image = JsonValues.copy(image);
            return this;
        }

        public Builder setImpressionInfo(final ImpressionInfo impressionInfo) {
            this.flags.hasImpressionInfo = true;
            this.impressionInfo = JsonValues.copy(impressionInfo);
            return this;
        }

        public Builder setItem(final Item item) {
            this.flags.hasItem = true;
            this.item = JsonValues.copy(item);
            return this;
        }

        public Builder setOpenAs(final ViewerKind openAs) {
            this.flags.hasOpenAs = true;
            this.openAs = (ViewerKind) JsonValues.copy(openAs);
            return this;
        }

        public Builder setPost(final Post post) {
            this.flags.hasPost = true;
            this.post = JsonValues.copy(post);
            return this;
        }

        public Builder setRecSrc(final String recSrc) {
            this.flags.hasRecSrc = true;
            this.recSrc = JsonValues.copy(recSrc);
            return this;
        }

        public Builder setSortId(final Integer sortId) {
            this.flags.hasSortId = true;
            this.sortId = JsonValues.copy(sortId);
            return this;
        }

        public Builder setReported(final Boolean reported) {
            this.flags.hasReported = true;
            this.reported = JsonValues.copy(reported);
            return this;
        }

		/**
		 * Stores the node by reference; the FeedItem constructor makes its own copy through
		 * copyNode.
		 */
		public Builder setExtra(final ObjectNode extra) {
        	this.extra = extra;
            return this;
        }

        public Builder setUnknownIds(final List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Snapshots the mutable flags at this moment, so one builder can build several items that
         * differ.
         */
        public FeedItem build() {
            return new FeedItem(this, new Flags(flags));
		}

        @Override
        public Model buildNode() {
            return build();
        }
		
	}

	/** Mutable builder for copying the identity of an existing {@link FeedItem} instance. */
	public static class CopyBuilder implements ModelBuilder {
		/**
		 * Wraps a full Builder but exposes only the id and unknown-field setters.
		 */
		private final Builder builder = new Builder();

        public CopyBuilder() {}

        public CopyBuilder(final FeedItem base) {
        	copyFrom(base);
		}

        /**
         * Keeps the identity of base: the id, the unknown id list and only those unknown fields
         * whose names are in that list. For example, with unknownIds ["a"] and unknownFields
         * {"a":1,"b":2}, the copy gets extra {"a":1}; format, image and the other fields are left
         * unset.
         */
        public CopyBuilder copyFrom(final FeedItem base) {
        	if (base.flags.hasFeedItemId) builder.setFeedItemId(base.feedItemId);
            builder.setUnknownIds(base.unknownIds);
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && base.unknownFields != null) {
                // deepCopy comes first because Jackson's retain removes fields in place; without
                // it the unknown fields of base would be cut down as well.
                builder.setExtra(base.unknownFields.deepCopy().retain(builder.unknownIds));
            }
            return this;
		}
		
        public CopyBuilder setFeedItemId(final String feedItemId) {
            builder.setFeedItemId(feedItemId);
            return this;
        }

		public CopyBuilder setExtra(final ObjectNode extra) {
        	builder.setExtra(extra);
            return this;
        }

        public CopyBuilder setUnknownIds(final List<String> unknownIds) {
        	builder.setUnknownIds(unknownIds);
            return this;
        }

        public FeedItem build() {
        	return builder.build();		
		}

        @Override
        public Model buildNode() {
            return build();
        }
		
	}

	/** Which fields of a {@link FeedItem} are set. */
    public static class Flags {

        public final boolean hasFeedItemId;

        public final boolean hasFormat;

        public final boolean hasImage;

        public final boolean hasImpressionInfo;

        public final boolean hasItem;

        public final boolean hasOpenAs;

        public final boolean hasPost;

        public final boolean hasRecSrc;

        public final boolean hasSortId;

        public final boolean hasReported;

        /**
         * Copied field by field from the builder's MutableFlags, so a built item's flags cannot
         * change later.
         */
        private Flags(final MutableFlags flags) {
            hasFeedItemId = flags.hasFeedItemId;
            hasFormat = flags.hasFormat;
            hasImage = flags.hasImage;
            hasImpressionInfo = flags.hasImpressionInfo;
            hasItem = flags.hasItem;
            hasOpenAs = flags.hasOpenAs;
            hasPost = flags.hasPost;
            hasRecSrc = flags.hasRecSrc;
            hasSortId = flags.hasSortId;
            hasReported = flags.hasReported;
        }

    }

    /**
     * Written only by Builder setters; Flags is the read-only snapshot handed to each built item.
     */
    private static class MutableFlags {
        private boolean hasFeedItemId;
        private boolean hasFormat;
        private boolean hasImage;
        private boolean hasImpressionInfo;
        private boolean hasItem;
        private boolean hasOpenAs;
        private boolean hasPost;
        private boolean hasRecSrc;
        private boolean hasSortId;
        private boolean hasReported;

    }

	/** Instance flags for {@link FeedItem} */
	public final Flags flags;

	/**
	 * Raw JSON values that did not map to any of the known fields.
	 */
	private final ObjectNode unknownFields;

	/**
	 * IDs of the received fields that did not map to any of the known fields.
	 */
	private final List<String> unknownIds;

	/**
	 * Each field is meaningful only when the matching flag in flags is set; a null value with its
	 * flag set means present but null.
	 */
	public final String feedItemId;
	public final FeedItemFormat format;
	public final Image image;
	public final ImpressionInfo impressionInfo;
	public final Item item;
	public final ViewerKind openAs;
	public final Post post;
	public final String recSrc;
	public final Integer sortId;
	public final Boolean reported;

	/**
	 * Copies every value again through JsonValues.copy, so later changes to the builder's values
	 * are not seen by this item.
	 */
	private FeedItem(final Builder builder, final Flags flags) {
        this.flags = flags;
        this.feedItemId = JsonValues.copy(builder.feedItemId);
        this.format = JsonValues.copy(builder.format);
        this.image = JsonValues.copy(builder.image);
        this.impressionInfo = JsonValues.copy(builder.impressionInfo);
        this.item = JsonValues.copy(builder.item);
        this.openAs = (ViewerKind) JsonValues.copy(builder.openAs);
        this.post = JsonValues.copy(builder.post);
        this.recSrc = JsonValues.copy(builder.recSrc);
        this.sortId = JsonValues.copy(builder.sortId);
        this.reported = JsonValues.copy(builder.reported);

        // The builder's extra node is copied here with an empty array of names, so this item does
        // not hold the builder's node.
        this.unknownFields = JsonValues.copyNode(builder.extra, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);

	}

	/**
	 * Returns null for a Java null or a JSON null. A node that is neither and is not a JSON object
	 * fails the ObjectNode cast with a ClassCastException.
	 */
	public static FeedItem fromJson(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
		}
		// Works on a deep copy because known keys are removed as they are read; whatever is left
		// at the end becomes the unknown fields. For example, {"feed_item_id":"x","foo":1} gives
		// feedItemId "x" and extra {"foo":1}.
		ObjectNode extra = (ObjectNode) node.deepCopy();
        JsonNode remove = null;
		Builder builder = new Builder();

        // A key whose value is JSON null still sets the flag, since Jackson's remove returns a
        // NullNode rather than null for a key that exists.
        if ((remove = extra.remove("feed_item_id")) != null) {
            builder.setFeedItemId(JsonValues.asString(remove));
        }

        if ((remove = extra.remove("format")) != null) {
            builder.setFormat(FeedItemFormat.fromJson(remove));
        }

        if ((remove = extra.remove("image")) != null) {
            builder.setImage(Image.fromJson(remove));
        }

        if ((remove = extra.remove("impression_info")) != null) {
            builder.setImpressionInfo(ImpressionInfo.fromJson(remove));
        }

        if ((remove = extra.remove("item")) != null) {
            builder.setItem(Item.fromJson(remove));
        }

        if ((remove = extra.remove("open_as")) != null) {
            builder.setOpenAs(ViewerKind.fromJson(remove));
        }

        if ((remove = extra.remove("post")) != null) {
            builder.setPost(Post.parse(remove));
        }

        if ((remove = extra.remove("rec_src")) != null) {
            builder.setRecSrc(JsonValues.asString(remove));
        }

        if ((remove = extra.remove("sort_id")) != null) {
            builder.setSortId(JsonValues.asInteger(remove));
        }

        if ((remove = extra.remove("reported")) != null) {
            builder.setReported(JsonValues.asBoolean(remove));
        }

        // _unknownIds is removed before the size check, so it never ends up among the unknown
        // fields.
        builder.setUnknownIds(JsonValues.readList(extra.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // extra is left null when nothing is left over, and toJson then adds no unknown keys.
        if (extra.size() > 0) {
            builder.setExtra(extra);
        }

        return builder.build();
	}

	@Override
	public ObjectNode toJson() {
        // Only flagged fields are written, so a parsed item gives back the same set of known keys
        // it was read with.
        ObjectNode objectNode = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (flags.hasFeedItemId) objectNode.put("feed_item_id", JsonValues.toJsonValue(feedItemId));
        if (flags.hasFormat) objectNode.put("format", JsonValues.toJsonValue(format));
        if (flags.hasImage) objectNode.put("image", JsonValues.toJsonValue(image));
        if (flags.hasImpressionInfo) objectNode.put("impression_info", JsonValues.toJsonValue(impressionInfo));
        if (flags.hasItem) objectNode.put("item", JsonValues.toJsonValue(item));
        if (flags.hasOpenAs) objectNode.put("open_as", JsonValues.toJsonValue(openAs));
        if (flags.hasPost) objectNode.put("post", JsonValues.toJsonValue(post));
        if (flags.hasRecSrc) objectNode.put("rec_src", JsonValues.toJsonValue(recSrc));
        if (flags.hasReported) objectNode.put("reported", JsonValues.toJsonValue(reported));
        if (flags.hasSortId) objectNode.put("sort_id", JsonValues.toJsonValue(sortId));
        // putAll runs after the known fields, so an extra key with the same name as a known field
        // replaces the written value.
        if (unknownFields != null) objectNode.putAll(unknownFields);
        JsonValues.put(objectNode, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return objectNode;
	}
	
	@Override
	public String getKey() {
        // The key is the type name followed by the JSON of the id field alone, so two items with
        // the same id give the same key; without an id it is "FeedItem{}".
        ObjectNode objectNode = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (flags.hasFeedItemId) objectNode.put("feed_item_id", JsonValues.toJsonValue(feedItemId));
        return "FeedItem" + objectNode.toString();
	}

	@Override
	public String toString() {
		return getTypeName() + toJson().toString();
	}

	@Override
	public int hashCode() {
        return computeHash(EqualityMode.IDENTITY);
    }

	@Override
	public int computeHash(EqualityMode mode) {
        // A null mode is treated as IDENTITY, the same mode that hashCode and equals use.
        if (mode == null) mode = EqualityMode.IDENTITY;

        int hash = 0;
		hash += this.feedItemId == null ? 0 : this.feedItemId.hashCode();

        // unknowns always count in identity
        if (this.unknownIds != null && this.unknownFields != null) {
        	// Folds in each listed unknown field in list order with a factor of 31; a listed id
        	// that has no value counts as 0. With no id and no unknowns the IDENTITY hash is 0.
        	for (String id : this.unknownIds) {
				JsonNode val = this.unknownFields.get(id);
				hash *= 31;
				hash += val == null ? 0 : val.hashCode();
        	}
        }

        // IDENTITY stops here so that it stays consistent with isEqualTo, which in that mode also
        // compares only the id and the unknown fields.
        if (mode == EqualityMode.IDENTITY) return hash;

        // Other modes combine each further field with the usual multiply-by-31 step; nested models
        // hash through Equality under the same mode.
        hash *= 31;
		hash += Equality.hash(mode, this.format);
        hash *= 31;
		hash += Equality.hash(mode, this.image);
        hash *= 31;
		hash += Equality.hash(mode, this.impressionInfo);
        hash *= 31;
		hash += Equality.hash(mode, this.item);
        hash *= 31;
		hash += this.openAs == null ? 0 : this.openAs.hashCode();
        hash *= 31;
		hash += Equality.hash(mode, this.post);
        hash *= 31;
		hash += this.recSrc == null ? 0 : this.recSrc.hashCode();
        hash *= 31;
		hash += this.sortId == null ? 0 : this.sortId.hashCode();
        hash *= 31;
		hash += this.reported == null ? 0 : this.reported.hashCode();
        hash *= 31;
        hash += this.unknownFields == null ? 0 : this.unknownFields.hashCode();

		return hash;
    }

	@Override
	public boolean equals(Object other) {
        return isEqualTo(EqualityMode.IDENTITY, other);
    }
	
	@Override
	public boolean isEqualTo(EqualityMode mode, final Object other) {
		if (mode == null) mode = EqualityMode.IDENTITY;
		// A null mode falls back to IDENTITY, as in computeHash.
		if (this == other) return true;
		// getClass rather than instanceof, so a subclass instance is never equal to a plain
		// FeedItem.
		if (other == null || getClass() != other.getClass()) return false;

		FeedItem that = (FeedItem) other;

		// unknowns always count in identity
		if (this.unknownIds != null || that.unknownIds != null) {
			// Compares the union of both unknown id lists, so an id listed on only one side must
			// also have an equal value, or be missing, on the other. Values compare with
			// ANY_NUMERICAL, as JsonComparator names it.
			Set<String> ids = new HashSet<>();
			if (this.unknownIds != null) ids.addAll(this.unknownIds);
			if (that.unknownIds != null) ids.addAll(that.unknownIds);
			for (String id : ids) {
				JsonNode thisVal = this.unknownFields != null ? this.unknownFields.get(id) : null;
				JsonNode thatVal = that.unknownFields != null ? that.unknownFields.get(id) : null;
				if (!JsonComparator.areEqual(thisVal, thatVal, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}

		if (this.feedItemId != null ? !this.feedItemId.equals(that.feedItemId) : that.feedItemId != null) return false;

		// IDENTITY ends here: two items with the same id and the same listed unknown fields are
		// equal even if format, post and the rest differ.
		if (mode == EqualityMode.IDENTITY) return true;

		if (!Equality.areEqual(mode, this.format, that.format)) return false;
		if (!Equality.areEqual(mode, this.image, that.image)) return false;
		if (!Equality.areEqual(mode, this.impressionInfo, that.impressionInfo)) return false;
		if (!Equality.areEqual(mode, this.item, that.item)) return false;
		if (this.openAs != null ? !this.openAs.equals(that.openAs) : that.openAs != null) return false;
		if (!Equality.areEqual(mode, this.post, that.post)) return false;
		if (this.recSrc != null ? !this.recSrc.equals(that.recSrc) : that.recSrc != null) return false;
		if (this.sortId != null ? !this.sortId.equals(that.sortId) : that.sortId != null) return false;
		if (this.reported != null ? !this.reported.equals(that.reported) : that.reported != null) return false;
		// In the other modes all unknown fields are compared as well, not only the listed ones.
		if (!JsonComparator.areEqual(this.unknownFields, that.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

		return true;
	}

	@Override
	public Parser<FeedItem> getFactory() {
		return WITH_CHILD_READER;
	}

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so callers cannot change this item's unknown fields through the
        // result.
        return unknownFields != null ? unknownFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return unknownIds;
    }

    public FeedItem copy() {
		// Goes through CopyBuilder, so the copy holds only the id and the listed unknown fields,
		// not the full content.
		return new FeedItem.CopyBuilder(this).build();
	}

	@Override
	public Map<String, Object> toMap() {
		// Holds only the nested model fields, each under its JSON key, even when the value is
		// null; plain values such as the id, rec_src and sort_id are left out.
		Map<String, Object> map = new HashMap<>();
		map.put("format", this.format);
		map.put("image", this.image);
		map.put("impression_info", this.impressionInfo);
		map.put("item", this.item);
		map.put("post", this.post);
		return map;
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.NONE;
	}

	@Override
	public Model copyAsNode() {
		return copy();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel holds one string, the JSON from toJson, so unknown fields travel with it;
		// CREATOR reads it back through fromJson.
		dest.writeString(toJson().toString());
	}

	public static final Parcelable.Creator<FeedItem> CREATOR = new Parcelable.Creator<FeedItem>() {

		@Override
		public FeedItem createFromParcel(Parcel in) {
            // The Parcel passes no type information, so this is the only read path; it has the
            // same null and non-object behaviour as fromJson.
            return FeedItem.fromJson(JsonValues.parse(in.readString()));
		}

		@Override
		public FeedItem[] newArray(int size) {
			return new FeedItem[size];
		}
	};

	/**
	 * {@link Parser} that reads instances from JSON.
	 */
	public static final Parser<FeedItem> WITH_CHILD_READER = (node) -> {
		// Delegates to fromJson; getFactory hands this parser out as the way to read FeedItem
		// instances.
		return FeedItem.fromJson(node);
	};

	@Override
	public void collectChildren(Visitable.Visitor op) {
        // Visits the three model children in a fixed order; impressionInfo is passed with false
        // and item and post with true.
        if (this.impressionInfo != null) op.visit(this.impressionInfo, false);
        if (this.item != null) op.visit(this.item, true);
        if (this.post != null) op.visit(this.post, true);
	}

    public FeedItem replaceChild(Model newChild) {
        // A child is found by equals on that child's own type, so a replacement with the same
        // identity but newer content is swapped in through a full Builder copy. The order decides
        // which field wins if the new child matches more than one.
        if (this.impressionInfo != null && newChild.equals(this.impressionInfo)) return new Builder(this).setImpressionInfo((ImpressionInfo) newChild).build();
        if (this.item != null && newChild.equals(this.item)) return new Builder(this).setItem((Item) newChild).build();
        if (this.post != null && newChild.equals(this.post)) return new Builder(this).setPost((Post) newChild).build();
        // Null tells the caller that newChild matched none of this item's children.
        return null;
    }

    @Override
    public Model withChild(Model child) {
        return replaceChild(child);
    }

    @Override
	public boolean isIdentifiable() {
		// True because the id gives this item an identity, which IDENTITY equality and getKey rely
		// on.
		return true;
	}
	
	@Override
	public String getTypeName() {
		return "FeedItem";
	}
	
	/**
 	 * Singleton instance of {@link ModelMapper} for instances of FeedItem.
 	 */
 	public static final FeedItemMapper MAPPER = new FeedItemMapper();
 	
 	/** {@link FeedItem} implementation of {@link ModelMapper} */
	public static class FeedItemMapper implements ModelMapper<FeedItem,FieldWriter,FieldReader,FeedItemMapper.Schema> {
		
		/**
		 * The nesting of this schema defines the slot counts used by read(), so changing it
		 * changes those counts.
		 */
		public final com.garlelio.sdk2.api.model.spec.Schema feedItemSpec = com.garlelio.sdk2.api.model.spec.Schema.builder("_FeedItem").field("_feed_item_id")
			.field("_format")
				.field("_format__tile_header")
					.field("_format__tile_header__icon")
						.field("_format__tile_header__icon__1_33x")
						.field("_format__tile_header__icon__1_5x")
						.field("_format__tile_header__icon__1x")
						.field("_format__tile_header__icon__2x")
						.field("_format__tile_header__icon__3x")
						.field("_format__tile_header__icon__4x")
						.field("_format__tile_header__icon__pdf")
					.field("_format__tile_header__text")
					.field("_format__tile_header__text_urls")
			.field("_image")
				.field("_image__caption")
				.field("_image__credit")
				.field("_image__height")
				.field("_image__image_id")
				.field("_image__src")
				.field("_image__width")
			.field("_impression_info", "ImpressionInfo")
			.field("_item", "Item")
			.field("_open_as")
			.field("_post", "Post")
			.field("_rec_src")
			.field("_reported")
			.field("_sort_id")
			.build();

		/**
		 * Schema for each entry of format.tileHeader.textUrls, with indices and url as fields and
		 * LinkedTextLink.serializer to encode entries.
		 */
		public final com.garlelio.sdk2.api.model.spec.Schema urlTextSpec = com.garlelio.sdk2.api.model.spec.Schema.builder("_FeedItem__format__tile_header__text_urls", false, LinkedTextLink.serializer)
			.field("_indices")
			.field("_url")
			.build();

		/**
		 * Schema for the indices list inside each text url entry; it has no fields and its entries
		 * use the string parser.
		 */
		public final com.garlelio.sdk2.api.model.spec.Schema indicesSpec = com.garlelio.sdk2.api.model.spec.Schema.builder("_FeedItem__format__tile_header__text_urls__indices", true, JsonValues.STRING_PARSER)
			.build();

		/**
		 * Node schema built from the two list schemas above and returned by getNodeSpec; read()
		 * takes it as oldSchema.
		 */
		final Schema nodeSpec = new Schema(urlTextSpec, indicesSpec);

		/**
		 * ObjectType for this mapper that also keeps a tile header schema built from the same url
		 * and indices schemas, so read() can decode format with them.
		 */
		public static class Schema extends ObjectType {
			/**
			 * Used by read() to read the format object.
			 */
			public final FeedItemFormat.Serializer.TileHeaderSchema formatSpec;

			public Schema(com.garlelio.sdk2.api.model.spec.Schema urlTextSpec, com.garlelio.sdk2.api.model.spec.Schema indicesSpec) {
				super(urlTextSpec, indicesSpec);
				this.formatSpec = new FeedItemFormat.Serializer.TileHeaderSchema(urlTextSpec, indicesSpec);
			}
		}
 	
		@Override
		public com.garlelio.sdk2.api.model.spec.Schema getFieldSpec() {
			return feedItemSpec;
		}
 	
		@Override
		public FeedItem merge(FeedItem oldData, FeedItem newData, MergeContext snapshot) {
            // newData must be non-null, since its flags are read without a check; oldData may be
            // null, which always counts as a change.
            Flags oldFlags = oldData != null ? oldData.flags : null;
            Flags newFlags = newData.flags;

			final FeedItem result;
        	// The id is not checked here; a change in any other known field, or a change in
        	// whether it is present, triggers a full record of the merged item.
        	if (oldFlags == null || (
                JsonValues.isChanged(oldFlags.hasFormat, newFlags.hasFormat, oldData.format, newData.format) ||
                JsonValues.isChanged(oldFlags.hasImage, newFlags.hasImage, oldData.image, newData.image) ||
                JsonValues.isChanged(oldFlags.hasImpressionInfo, newFlags.hasImpressionInfo, oldData.impressionInfo, newData.impressionInfo) ||
                JsonValues.isChanged(oldFlags.hasItem, newFlags.hasItem, oldData.item, newData.item) ||
                JsonValues.isChanged(oldFlags.hasOpenAs, newFlags.hasOpenAs, oldData.openAs, newData.openAs) ||
                JsonValues.isChanged(oldFlags.hasPost, newFlags.hasPost, oldData.post, newData.post) ||
                JsonValues.isChanged(oldFlags.hasRecSrc, newFlags.hasRecSrc, oldData.recSrc, newData.recSrc) ||
                JsonValues.isChanged(oldFlags.hasSortId, newFlags.hasSortId, oldData.sortId, newData.sortId) ||
                JsonValues.isChanged(oldFlags.hasReported, newFlags.hasReported, oldData.reported, newData.reported)
			)) {
				// Present fields of newData overlay oldData, and fields that newData lacks keep
				// their old values. With no old item, newData is used as it is.
				result = oldData != null ? new Builder(oldData).copyFrom(newData).build() : newData;
				// The writer lambda runs write() on the merged result, so the recorded slots
				// follow feedItemSpec order.
				snapshot.record(result, feedItemSpec, (FieldWriter writer) -> write(writer, result));
			} else {
				result = null;
			}

			final com.garlelio.sdk2.api.model.spec.Schema urlSpecFinal = urlTextSpec;
			// Any null along format, tileHeader or textUrls counts as no list, on both the old and
			// the new side.
			List<LinkedTextLink> oldUrls = oldData != null && oldData.format != null && oldData.format.tileHeader != null && oldData.format.tileHeader.textUrls != null ? oldData.format.tileHeader.textUrls : null;
			List<LinkedTextLink> newUrls = newData != null && newData.format != null && newData.format.tileHeader != null && newData.format.tileHeader.textUrls != null ? newData.format.tileHeader.textUrls : null;
			// The text url list is merged apart from the main record; for each old and new entry
			// pair the callback merges that entry's indices list under the entry's path.
			snapshot.mergeList(urlSpecFinal, newData, null, oldUrls, newUrls, LinkedTextLink.serializer,
				(path, oldUrl, newUrl) -> {
				final com.garlelio.sdk2.api.model.spec.Schema indicesSpecFinal = indicesSpec;
				snapshot.mergeList(indicesSpecFinal, newData, path,
					oldUrl != null && oldUrl.indices != null ? oldUrl.indices : null,
					newUrl != null && newUrl.indices != null ? newUrl.indices : null,
					JsonValues.STRING_PARSER);
			});
			// A change seen by either the main check or the list merges marks newData as changed;
			// if only the lists changed, result is null and the merged item is built here. Null is
			// returned when nothing changed.
			if (snapshot.changed().contains(newData)) {
				return result != null
					? result
					: (oldData != null
						? new Builder(oldData).copyFrom(newData).build()
						: newData);
			} else {
				return null;
			}
		}
		
		@Override
		public Schema getNodeSpec() {
			return nodeSpec;
		}
		
		@Override
		public String getTypeName() {
			return "FeedItem";
		}
	
		@Override
		public void write(FieldWriter writer, FeedItem data) {
            // Writes one value per top-level field in schema order, passing the presence flag so
            // the reader's readFlag calls see the same slots; format and image go through their
            // own serializers for their nested slots.
            writer.write(data.feedItemId, data.flags.hasFeedItemId);
            FeedItemFormat.serializer.write(writer, data.format, data.flags.hasFormat);
            Image.mapper.encode(writer, data.image, data.flags.hasImage);
            writer.write(data.impressionInfo, data.flags.hasImpressionInfo);
            writer.write(data.item, data.flags.hasItem);
            writer.write(data.openAs, data.flags.hasOpenAs);
            writer.write(data.post, data.flags.hasPost);
            writer.write(data.recSrc, data.flags.hasRecSrc);
            writer.write(data.reported, data.flags.hasReported);
            writer.write(data.sortId, data.flags.hasSortId);
		}

		@Override
		public Builder read(FieldReader reader, Schema oldSchema) {
			// Returns a Builder rather than a FeedItem, so the caller decides when to build.
			final Builder data = new Builder();
        	// Fields are read in schema order, and each readFlag call moves past one slot, so
        	// adding or reordering a field here must match feedItemSpec.
        	if (reader.readFlag()) {
                data.setFeedItemId(reader.readString());
        	}
            // The format field spans 11 schema slots: format, tile_header, icon, the seven icon
            // variants and text. read() must stay in step with the order of feedItemSpec and
            // write().
            if (reader.readFlag(11)) {
                // Decodes format with the tile header schema held by oldSchema and hands the
                // result to setFormat.
                reader.readValue(FeedItemFormat.serializer, oldSchema.formatSpec, data::setFormat);
            }
            // Image covers six slots, one for each of its nested fields in feedItemSpec.
            if (reader.readFlag(6)) {
                reader.readValue(Image.mapper, null, data::setImage);
            }
        	if (reader.readFlag()) {
                reader.readValue((value) -> data.setImpressionInfo((ImpressionInfo) value));
        	}
        	if (reader.readFlag()) {
                reader.readValue((value) -> data.setItem((Item) value));
        	}
        	if (reader.readFlag()) {
                // openAs arrives as a string and is turned back into a ViewerKind through intern.
                data.setOpenAs(ViewerKind.intern(reader.readString()));
        	}
        	if (reader.readFlag()) {
                reader.readValue((value) -> data.setPost((Post) value));
        	}
        	if (reader.readFlag()) {
                data.setRecSrc(reader.readString());
        	}
        	if (reader.readFlag()) {
                data.setSortId(reader.readInteger());
        	}
        	if (reader.readFlag()) {
                data.setReported(reader.readBoolean());
        	}
			return data;
		}
	}

}
