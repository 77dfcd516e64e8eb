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
import com.garlelio.sdk2.api.model.Visitable.Visitor;
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetExploreFeed implements Parcelable, NodeAction, Authenticated {

	public final String version;

	public final String query;

	public final Integer count;

	public final List<FeedItem> feed;

	public final Presence presence;

	/**
	 * The object type name: getExploreFeed
	 */
	public static final ExploreFeedType type = new ExploreFeedType();

	private final ObjectNode extras;

	private final List<String> unknownIds;

	@Override
	public String getTypeName() {
		return "getExploreFeed";
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public String getKey() {
		ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (presence.hasCount) json.put("count", JsonValues.toJsonValue(count));
		if (presence.hasQuery) json.put("query", JsonValues.toJsonValue(query));
		json.put("version", JsonValues.toJsonValue(version));
		return "getExploreFeed" + json.toString();
	}

	@Override
	public String toString() {
		return getTypeName() + toJson().toString();
	}

	public GetExploreFeed copy() {
		return new ExploreFeedCopier(this).build();
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("feed", feed);
		return map;
	}

	/**
	 * Returns null when the replacement is not a FeedItem or is not in the feed; only the first
	 * equal item is replaced.
	 */
	public GetExploreFeed replaceItem(Model replacement) {
		if (replacement instanceof FeedItem && feed != null && feed.contains(replacement)) {
			List<FeedItem> feedNew = new ArrayList<>(feed);
			int i = feed.indexOf(replacement);
			feedNew.set(i, (FeedItem) replacement);
			return new Builder(this)
				.setFeed(feedNew)
				.build();
		}
		return null;
	}

	@Override
	public Model withChild(Model child) {
		return replaceItem(child);
	}

	@Override
	public Model copyAsNode() {
		return copy();
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy so callers cannot mutate this instance's extras.
		return extras != null? extras.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.USER;
	}

	private GetExploreFeed(Builder b, Presence presence) {
		// Version is fixed at "2" regardless of what the builder or parsed JSON held, which is why
		// fromJson discards the incoming version.
		this.version = "2";
		this.presence = presence;
		this.query = JsonValues.copy(b.query);
		this.count = JsonValues.copy(b.count);
		this.feed = JsonValues.copy(b.feed);
		this.extras = JsonValues.copyNode(b.extras);
		this.unknownIds = JsonValues.copy(b.unknownIds);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Parcels are plain JSON text, so anything not kept by toJson, such as absent presence
		// flags, is lost on the trip.
		out.writeString(toJson().toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<GetExploreFeed> CREATOR = new Creator<GetExploreFeed>() {
		@Override
		public GetExploreFeed createFromParcel(Parcel in) {
			String json = in.readString();
			return fromJson(JsonValues.parse(json));
		}

		@Override
		public GetExploreFeed[] newArray(int size) {
			return new GetExploreFeed[size];
		}
	};

	public static final Parser<GetExploreFeed> parser = GetExploreFeed::fromJson;

	@Override
	public Parser getFactory() {
		return parser;
	}

	public static GetExploreFeed fromJson(JsonNode json) {
		if (json != null && !json.isNull()) {
			// Throws ClassCastException when the node is not an object. The copy lets fields be
			// removed without altering the caller's node.
			ObjectNode temp = ((ObjectNode) json).deepCopy();
		Builder instance = new Builder();
		temp.remove("version");

		JsonNode query = temp.remove("query");
		if (query != null) {
			instance.setQuery(JsonValues.asString(query));
		}

		JsonNode count = temp.remove("count");
		if (count != null) {
			instance.setCount(JsonValues.asInteger(count));
		}

		JsonNode feed = temp.remove("feed");
		if (feed != null) {
			instance.setFeed(JsonValues.readList(feed, FeedItem.WITH_CHILD_READER));
		}

		// Whatever keys remain after the known fields and the unknown ids are removed become
		// extras, so they survive a toJson round trip.
		instance.setUnknownIds(JsonValues.readList(temp.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// An empty remainder leaves extras null instead of an empty object.
		if (temp.size() > 0) instance.setExtras(temp);
		return instance.build();
		}
		return null;
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (presence.hasCount) json.put("count", JsonValues.toJsonValue(count));
		if (presence.hasFeed) json.put("feed", JsonValues.toJsonValue(feed));
		if (presence.hasQuery) json.put("query", JsonValues.toJsonValue(query));
		json.put("version", JsonValues.toJsonValue(version));
		// Extras are written after the known fields, so an extras key with the same name
		// overwrites the parsed value.
		if (extras != null) json.putAll(extras);
		JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return json;
	}

	@Override
	public int hashCode() {
		return computeHash(EqualityMode.IDENTITY);
	}

	@Override
	public int computeHash(EqualityMode mode) {
		if (mode == null) mode = EqualityMode.IDENTITY;
		int result = 0;
		result = 31 * result + (version != null? version.hashCode() : 0);
		result = 31 * result + (query != null? query.hashCode() : 0);
		result = 31 * result + (count != null? count.hashCode() : 0);
		if (unknownIds != null && extras != null) {
			for (String key : unknownIds) {
				JsonNode x = extras.get(key);
				int h = x != null ? x.hashCode() : 0;
				result = 31 * result + h;
			}
		}
		if (mode == EqualityMode.IDENTITY) return result;
		result = 31 * result + (feed != null? Equality.hash(mode, feed) : 0);
		result = 31 * result + (extras != null? extras.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return isEqualTo(EqualityMode.IDENTITY, o);
	}

	@Override
	public boolean isEqualTo(EqualityMode mode, Object o) {
		if (mode == null) mode = EqualityMode.IDENTITY;
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		GetExploreFeed that = (GetExploreFeed) o;
		// Unknown-id extras are compared in every mode, including IDENTITY, treating numbers such
		// as 1 and 1.0 as equal.
		if (unknownIds != null || that.unknownIds != null) {
			Set<String> keys = new HashSet<>();
			if (unknownIds != null) keys.addAll(unknownIds);
			if (that.unknownIds != null) keys.addAll(that.unknownIds);
			for (String key : keys) {
				JsonNode x = extras != null? extras.get(key) : null;
				JsonNode y = that.extras != null? that.extras.get(key) : null;
				if (!JsonComparator.areEqual(x, y, JsonComparator.NumberMode.ANY_NUMERICAL)) return false;
			}
		}
		if (version != null? !version.equals(that.version) : that.version != null) return false;
		if (query != null? !query.equals(that.query) : that.query != null) return false;
		if (count != null? !count.equals(that.count) : that.count != null) return false;
		// IDENTITY ends here, so two instances with different feeds are equal when their request
		// fields match.
		if (mode == EqualityMode.IDENTITY) return true;
		if (!Equality.areEqual(mode, feed, that.feed)) return false;
		if (!JsonComparator.areEqual(extras, that.extras, JsonComparator.NumberMode.ANY_NUMERICAL)) return false;
		return true;
	}

	/**
	 * A mutable class for building immutable {@link GetExploreFeed} instances.
	 * Setter methods return this, so can be chained together.
	 */
	public static class Builder implements ModelBuilder {
		protected String query;
		protected Integer count;
		protected List<FeedItem> feed;
		private ObjectNode extras;
		private List<String> unknownIds;
	private PresenceBuilder presence = new PresenceBuilder();

		/**
		 * Creates a new Builder initialized with no fields set
		 */
		public Builder() {}

		/**
		 * Creates a builder for building GetExploreFeed models.
		 * Initializes the builder with the properties from the provided source.
		 */
		public Builder(GetExploreFeed source) {
			copyFrom(source);
		}

		/**
		 * Copies the property values from the provided source into this builder,
		 * overwriting any originally set values.
		 * Only explicitly set (or previously copied) values are copied.
		 */
		public Builder copyFrom(GetExploreFeed source) {
			if (source.presence.hasQuery) setQuery(source.query);
			if (source.presence.hasCount) setCount(source.count);
			if (source.presence.hasFeed) setFeed(source.feed);
			// Extras and unknown ids are always overwritten, including with null, unlike the
			// fields guarded by presence.
			setExtras(source.extras);
			setUnknownIds(source.unknownIds);
			return this;
		}

		/**
		 * @see GetExploreFeed#query
		 */
		public Builder setQuery(String query) {
			this.presence.hasQuery = true;
			this.query = JsonValues.copy(query);
			return this;
		}

		/**
		 * @see GetExploreFeed#count
		 */
		public Builder setCount(Integer count) {
			this.presence.hasCount = true;
			this.count = JsonValues.copy(count);
			return this;
		}

		/**
		 * @see GetExploreFeed#feed
		 */
		public Builder setFeed(List<FeedItem> feed) {
			this.presence.hasFeed = true;
			this.feed = JsonValues.copy(feed);
			return this;
		}

		/**
		 * Sets object data retrieved that has not been parsed in to fields.
		 */
		public Builder setExtras(ObjectNode extras) {
			// Stored by reference; the copy happens in the GetExploreFeed constructor.
			this.extras = extras;
			return this;
		}

		/**
		 * Sets the names of the entries in the extras data that are not implemented by the data model.
		 */
		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		/**
		 * Creates instances of the built object.
		 * @return a new immutable instance with the properties set on this builder
		 */
		public GetExploreFeed build() {
			// Presence is snapshotted, so later setter calls on this builder do not affect built
			// instances.
			return new GetExploreFeed(this, new Presence(this.presence));
		}

		@Override
		public Model buildModel() {
			return build();
		}
	}

	/**
	 * Records which fields were explicitly set.
	 */

	public static class Presence {
		public final boolean hasCount;
		public final boolean hasFeed;
		public final boolean hasQuery;
		public final boolean hasVersion;

		private Presence(PresenceBuilder presence) {
			this.hasCount = presence.hasCount;
			this.hasFeed = presence.hasFeed;
			this.hasQuery = presence.hasQuery;
			// Version is always reported present since the constructor always assigns it.
			this.hasVersion = true;
		}
	}

	private static class PresenceBuilder {
		private boolean hasCount;
		private boolean hasFeed;
		private boolean hasQuery;
		private final boolean hasVersion;

		private PresenceBuilder() {
			this.hasVersion = true;
		}
	}

	/**
	 * Use for copying an existing {@link GetExploreFeed} with fluent methods.
	 * Create a copier using {@link #copyFrom(GetExploreFeed)}, configure fields and
	 * get a new instance backed by the {@link Builder}
	 * using {@link #build()}.
	 */
	public static class ExploreFeedCopier implements ModelBuilder {

		private final Builder builder = new Builder();

		public ExploreFeedCopier() {}

		/**
		 * Initialize this copier with the values of the provided source instance
		 */
		public ExploreFeedCopier(GetExploreFeed previous) {
			copyFrom(previous);
		}

		/**
		 * Copy field values from the provided source instance into this copier,
		 * overwriting values from the originally set values.
		 * The feed is not copied and extras are kept only for the unknown ids.
		 */
		public ExploreFeedCopier copyFrom(GetExploreFeed source) {
			// Only query and count travel through the copier; feed is never set, so copy() yields
			// an instance whose feed is null and whose presence.hasFeed is false.
			if (source.presence.hasQuery) setQuery(source.query);
			if (source.presence.hasCount) setCount(source.count);
			setUnknownIds(source.unknownIds);
			// Extras are retained only for the unknown ids, so other unparsed keys are dropped
			// from the copy. With unknownIds null or empty, no extras are carried at all.
			if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && source.extras != null) {
				setExtras(source.extras.deepCopy().retain(builder.unknownIds));
			}
			return this;
		}

		/**
		 * @see Builder#setQuery(String)
		 */
		public ExploreFeedCopier setQuery(String query) {
			builder.setQuery(query);
			return this;
		}

		/**
		 * @see Builder#setCount(Integer)
		 */
		public ExploreFeedCopier setCount(Integer count) {
			builder.setCount(count);
			return this;
		}

		/**
		 * @see Builder#setExtras(ObjectNode)
		 */
		public ExploreFeedCopier setExtras(ObjectNode extras) {
			builder.setExtras(extras);
			return this;
		}

		/**
		 * @see Builder#setUnknownIds(List)
		 */
		public ExploreFeedCopier setUnknownIds(List<String> unknownIds) {
			builder.setUnknownIds(unknownIds);
			return this;
		}

		public GetExploreFeed build() {
			return builder.build();
		}

		@Override
		public Model buildModel() {
			return build();
		}
	}

	@Override
	public void collectChildren(Visitor visitor) {
		// The feed list is visited as a whole; the true flag is passed through unchanged.
		if (feed != null) visitor.visit(feed, true);
	}

	/**
	 * Schema, merge and field mapping support for {@link GetExploreFeed} instances.
	 */
	public static class ExploreFeedType implements ModelMapper<GetExploreFeed, FieldWriter, FieldReader, ExploreFeedType.Selection2> {

		public final Schema fields = Schema.builder("_getExploreFeed")
			.field("_count")
			.field("_feed")
			.field("_query")
			.field("_version")
			.build();

		public final Schema feedFields = Schema.builder("_getExploreFeed__feed", false, "FeedItem", FeedItem.class)
			.build();

		final Selection2 selection = new Selection2(feedFields);

		public static class Selection2 extends ObjectType {
			public final Schema schema;

			public Selection2(Schema schema) {
				super(schema);
				this.schema = schema;
			}
		}

		@Override
		public Schema getFields() {
			return fields;
		}

		@Override
		public GetExploreFeed merge(GetExploreFeed current, GetExploreFeed incoming, MergeContext context) {
			GetExploreFeed result = null;
			{
				boolean fieldChanged = true;
				// The feed is the only field tested, so a merge that changes only query or count
				// but leaves the feed as it is produces no field update here. With no current
				// value every incoming value counts as a change.
				fieldChanged &= current == null || !JsonValues.isUnchanged(current.presence.hasFeed, incoming.presence.hasFeed, current.feed, incoming.feed);

				if (fieldChanged) {
					GetExploreFeed target;
					if (current == null) {
						target = incoming;
					} else {
						target = new Builder(current)
							.copyFrom(incoming)
							.build();
					}

					result = target;
					context.record(target, fields, o -> write(o, target));
				}
			}
			// Feed items are handed to the context as child nodes, even when the top-level fields
			// did not change.
			context.mergeList(feedFields, incoming, null,
				current != null && current.feed != null? current.feed : null,
				incoming != null && incoming.feed != null? incoming.feed : null);
			// A result is returned only when the context includes incoming; a null return means
			// incoming brought nothing to apply.
			if (context.changed().contains(incoming)) {
				if (result != null) return result;
				return current != null? new Builder(current).copyFrom(incoming).build() : incoming;
			}
			return null;
		}

		@Override
		public ObjectType getObjectType() {
			return selection;
		}

		@Override
		public void write(FieldWriter writer, GetExploreFeed object) {
			writer.write(object.count, object.presence.hasCount);
			writer.write(object.feed, object.presence.hasFeed);
			writer.write(object.query, object.presence.hasQuery);
			writer.write(object.version, object.presence.hasVersion);
		}

		@Override
		public GetExploreFeed.Builder read(FieldReader reader, Selection2 selection) {
			GetExploreFeed.Builder instance = new GetExploreFeed.Builder();
			if (reader.readFlag()) {
				// Fields are consumed in the order query, feed, count, one has() check each; this
				// order differs from write() (count, feed, query, version), so the two are not
				// mirror images and a reader must match whatever writer produced the stream.
				String query = reader.readString();
				instance.setQuery(query);
			}

			if (reader.readFlag()) {
				reader.readValue(selection.schema, null, el -> instance.setFeed((List<FeedItem>) el));
			}

			if (reader.readFlag()) {
				Integer count = reader.readInteger();
				instance.setCount(count);
			}

			return instance;
		}

		@Override
		public String getName() {
			return "getExploreFeed";
		}

	}
}
