/*
 * Represents a "getRecommendations" request as an immutable value that records, per field, whether
 * it was explicitly set, so an unset field can be told apart from one set to null. Instances come
 * from Builder or MergeBuilder, from fromJson, or from a Parcel, which carries the same JSON
 * string that toJson produces. JSON members the parser does not recognise are kept as unknown
 * fields and written back on output, so a parse and write round trip keeps them. Hashing and
 * equality in IDENTITY mode cover the scalar fields and the unknown members listed in unknownIds,
 * but not feed. The nested Spec writes and reads the fields in schema order and merges a patch
 * into an original, with feed items merged as a child list.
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
import com.garlelio.sdk2.api.generated.enums.FeedType;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.ModelRef;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.ModelSpec;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;
import com.garlelio.util.json.JsonComparator.ComparisonMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every request field is a public final; the matching boolean in flags says whether it was
 * supplied, because a null value alone cannot show that.
 */
public class GetRecommendations implements Parcelable, NodeAction, Authenticated {

	/**
	 * Each of the fields below is null both when it was never set and when it was set to null;
	 * only flags separates the two cases for output and copying.
	 */
	public final FeedType type;

	public final String query;

	public final String data;

	public final String topic;

	public final Integer count;

	public final Integer offset;

	public final String forceCid;

	public final String forceCrid;

	public final List<FeedItem> feed;

	/**
	 * No field is required, so every instance reports itself valid regardless of which fields are
	 * set.
	 */
	@Override
	public boolean isValid() {
		return true;
	}

	/**
	 * The JSON members left over after fromJson removed every known key; toJson merges them back
	 * in, and getNode hands out a deep copy.
	 */
	private final ObjectNode unknownFields;

	/**
	 * Read from the "_unknownIds" member; only the unknown members named here take part in
	 * IDENTITY hashing, while equality compares the union of both sides' lists.
	 */
	private final List<String> unknownIds;

	public final Flags flags;

	/**
	 * Mutable flags set by the Builder setters; build() snapshots them into a new Flags, so setter
	 * calls after a build do not change the flags of an object already built.
	 */
	private static class FlagsBuilder {
		private boolean type;
		private boolean query;
		private boolean data;
		private boolean topic;
		private boolean count;
		private boolean offset;
		private boolean forceCid;
		private boolean forceCrid;
		private boolean feed;
		private final boolean version = true;
	}

	/**
	 * Immutable snapshot of which fields were set, read by toJson, getKey, Builder.from,
	 * MergeBuilder.from and Spec.write.
	 */
	public static class Flags {
		public final boolean type;
		public final boolean query;
		public final boolean data;
		public final boolean topic;
		public final boolean count;
		public final boolean offset;
		public final boolean forceCid;
		public final boolean forceCrid;
		public final boolean feed;
		/**
		 * Constant true, so toJson and getKey always write the version member.
		 */
		public final boolean version = true;

		/**
		 * The version flag is not copied because both classes fix it to true.
		 */
		private Flags(FlagsBuilder builder) {
			this.type = builder.type;
			this.query = builder.query;
			this.data = builder.data;
			this.topic = builder.topic;
			this.count = builder.count;
			this.offset = builder.offset;
			this.forceCid = builder.forceCid;
			this.forceCrid = builder.forceCrid;
			this.feed = builder.feed;
		}
	}

	/**
	 * The version of this action, always "2".
	 */
	public final String version = "2";

	/**
	 * Creates an instance from the values of a builder.
	 * 
	 * @param builder the builder to use
	 * @param flags the flags for which fields have been set
	 */
	private GetRecommendations(Builder builder, Flags flags) {
		// The flags come from build(), which creates a new Flags for every call, so no two
		// instances share one.
		this.flags = flags;
		this.type = (FeedType) JsonValues.copy((ModelRef) builder.type);
		this.query = JsonValues.copy(builder.query);
		this.data = JsonValues.copy(builder.data);
		this.topic = JsonValues.copy(builder.topic);
		this.count = JsonValues.copy(builder.count);
		this.offset = JsonValues.copy(builder.offset);
		this.forceCid = JsonValues.copy(builder.forceCid);
		this.forceCrid = JsonValues.copy(builder.forceCrid);
		this.feed = JsonValues.copy(builder.feed);
		this.unknownFields = JsonValues.copyNode(builder.unknownFields, new String[0]);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Create a {@link GetRecommendations} object from a JSONObject
	 * 
	 * @param node the JSON to parse
	 * @return the parsed object or null
	 */
	public static GetRecommendations fromJson(JsonNode node) {
		// A missing node and an explicit JSON null both give null rather than an empty object.
		if (node == null || node.isNull()) {
			return null;
		} else {
			// The cast throws ClassCastException if the node is not a JSON object, for example an
			// array.
			ObjectNode payload = (ObjectNode) node;
			// Working on a deep copy lets the known keys be removed below without changing the
			// caller's node.
			payload = payload.deepCopy();
			Builder builder = new Builder();
			// The version member is dropped because the instance field is fixed to "2"; leaving it
			// in would make it reappear as an unknown field.
			payload.remove("version");
			// Removing each known key as it is read leaves only unknown members at the end; a key
			// present with a JSON null value still returns a node, so its setter runs and the
			// field is marked set.
			node = payload.remove("type");
			if (node != null) {
				builder.type(FeedType.fromJson(node));
			}
			node = payload.remove("query");
			if (node != null) {
				builder.query(JsonValues.asString(node));
			}
			node = payload.remove("data");
			if (node != null) {
				builder.data(JsonValues.asString(node));
			}
			node = payload.remove("topic");
			if (node != null) {
				builder.topic(JsonValues.asString(node));
			}
			node = payload.remove("count");
			if (node != null) {
				builder.count(JsonValues.asInteger(node));
			}
			node = payload.remove("offset");
			if (node != null) {
				builder.offset(JsonValues.asInteger(node));
			}
			node = payload.remove("forceCid");
			if (node != null) {
				builder.forceCid(JsonValues.asString(node));
			}
			node = payload.remove("forceCrid");
			if (node != null) {
				builder.forceCrid(JsonValues.asString(node));
			}
			node = payload.remove("feed");
			if (node != null) {
				// Feed entries are read through FeedItem.WITH_CHILD_READER.
				builder.feed(JsonValues.readList(node, FeedItem.WITH_CHILD_READER));
			}

			// Unlike the known fields, this goes to readList even when the key is missing, so node
			// may be null at this point.
			node = payload.remove("_unknownIds");
			builder.unknownIds(JsonValues.readList(node, JsonValues.STRING_PARSER));

			// Unknown fields are stored only when something is left; for input {"query":"a","x":1}
			// the stored node is {"x":1}, and with no leftovers unknownFields stays null.
			if (payload.size() > 0) {
				builder.unknownFields(payload);
			}
			return builder.build();
		}
	}

	/**
	 * Write this object to JSON
	 * 
	 * @return the JSON object
	 */
	@Override
	public ObjectNode toJson() {
		// Only flagged fields are written: an unset field is left out entirely, while a field set
		// to null is still passed to put.
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (flags.count) {
			node.put("count", JsonValues.toJsonValue(count));
		}
		if (flags.data) {
			node.put("data", JsonValues.toJsonValue(data));
		}
		if (flags.feed) {
			node.put("feed", JsonValues.toJsonValue(feed));
		}
		if (flags.forceCid) {
			node.put("forceCid", JsonValues.toJsonValue(forceCid));
		}
		if (flags.forceCrid) {
			node.put("forceCrid", JsonValues.toJsonValue(forceCrid));
		}
		if (flags.offset) {
			node.put("offset", JsonValues.toJsonValue(offset));
		}
		if (flags.query) {
			node.put("query", JsonValues.toJsonValue(query));
		}
		if (flags.topic) {
			node.put("topic", JsonValues.toJsonValue(topic));
		}
		if (flags.type) {
			node.put("type", JsonValues.toJsonValue(type));
		}
		{
			// flags.version is always true, so this always writes the constant "2".
			node.put("version", JsonValues.toJsonValue(flags.version ? version : "2"));
		}
		// putAll runs after the known fields, so an unknown member with a known name would replace
		// it; nodes from fromJson cannot contain such names because those keys were removed.
		if (unknownFields != null) {
			node.putAll(unknownFields);
		}
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return node;
	}

	/**
	 * Provide a key that can be used for as a unique reference to the object.
	 * 
	 * @return the key
	 */
	@Override
	public String getKey() {
		// Builds the same members as toJson except feed, the unknown fields and "_unknownIds", so
		// two requests that differ only in their feed share a key.
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (flags.count) {
			node.put("count", JsonValues.toJsonValue(count));
		}
		if (flags.data) {
			node.put("data", JsonValues.toJsonValue(data));
		}
		if (flags.forceCid) {
			node.put("forceCid", JsonValues.toJsonValue(forceCid));
		}
		if (flags.forceCrid) {
			node.put("forceCrid", JsonValues.toJsonValue(forceCrid));
		}
		if (flags.offset) {
			node.put("offset", JsonValues.toJsonValue(offset));
		}
		if (flags.query) {
			node.put("query", JsonValues.toJsonValue(query));
		}
		if (flags.topic) {
			node.put("topic", JsonValues.toJsonValue(topic));
		}
		if (flags.type) {
			node.put("type", JsonValues.toJsonValue(type));
		}
		{
			node.put("version", JsonValues.toJsonValue(flags.version ? version : "2"));
		}
		// Jackson's ObjectNode keeps insertion order, so the key is "getRecommendations" followed
		// by the flagged members in the order count, data, forceCid, forceCrid, offset, query,
		// topic, type, then version.
		return ("getRecommendations" + node.toString());
	}

	@Override
	public String toString() {
		// Uses the full toJson output, so unlike getKey it includes feed and the unknown fields.
		return getTypeName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		// Uses IDENTITY mode, the same mode equals uses, so equal objects hash alike under that
		// mode.
		return computeHash(EqualityMode.IDENTITY);
	}

	@Override
	public int computeHash(EqualityMode mode) {
		// A null mode is treated as IDENTITY, here and in isEqualTo.
		if (mode == null) {
			mode = EqualityMode.IDENTITY;
		}
		// Fields are combined with the usual multiply-by-31 scheme in a fixed order; flags are not
		// hashed, so an unset field and one set to null contribute the same 0.
		int result = ((version != null) ? version.hashCode() : 0);
		result = ((result * 31) + ((type != null) ? type.hashCode() : 0));
		result = ((result * 31) + ((query != null) ? query.hashCode() : 0));
		result = ((result * 31) + ((data != null) ? data.hashCode() : 0));
		result = ((result * 31) + ((topic != null) ? topic.hashCode() : 0));
		result = ((result * 31) + ((count != null) ? count.hashCode() : 0));
		result = ((result * 31) + ((offset != null) ? offset.hashCode() : 0));
		result = ((result * 31) + ((forceCid != null) ? forceCid.hashCode() : 0));
		result = ((result * 31) + ((forceCrid != null) ? forceCrid.hashCode() : 0));
		// Only unknown members named in unknownIds are hashed, and nothing is added when either
		// unknownIds or unknownFields is null.
		if ((unknownIds != null) && (unknownFields != null)) {
			ObjectNode node = unknownFields;
			for (String id : unknownIds) {
				JsonNode value = node.get(id);
				result = ((result * 31) + ((value != null) ? value.hashCode() : 0));
			}
		}
		// IDENTITY stops before feed and the full unknown node, matching the early return in
		// isEqualTo.
		if (mode == EqualityMode.IDENTITY) {
			return result;
		}
		// Other modes add feed through Equality.hash with the same mode, then the whole
		// unknownFields node.
		result = ((result * 31) + ((feed != null) ? Equality.hash(mode, feed) : 0));
		result = ((result * 31) + ((unknownFields != null) ? unknownFields.hashCode() : 0));
		return result;
	}

	@Override
	public boolean equals(Object object) {
		return isEqualTo(EqualityMode.IDENTITY, object);
	}

	@Override
	public boolean isEqualTo(EqualityMode mode, Object object) {
		if (mode == null) {
			mode = EqualityMode.IDENTITY;
		}
		// Requires the exact same class, so an instance of a subclass is never equal to a plain
		// instance.
		if (this == object) {
			return true;
		} else if (object == null) {
			return false;
		} else if (getClass() != object.getClass()) {
			return false;
		}
		// The unknown members listed on either side are compared, and a member absent on one side
		// is compared as null against the other side's value.
		boolean hasUnknowns = ((unknownIds != null) || (((GetRecommendations) object).unknownIds != null));
		if (hasUnknowns) {
			Set<String> allFields = new HashSet<String>();
			if (unknownIds != null) {
				allFields.addAll(unknownIds);
			}
			if (((GetRecommendations) object).unknownIds != null) {
				allFields.addAll(((GetRecommendations) object).unknownIds);
			}
			for (String field : allFields) {
				JsonNode one = ((unknownFields != null) ? unknownFields.get(field) : null);
				JsonNode two = ((((GetRecommendations) object).unknownFields != null) ? ((GetRecommendations) object).unknownFields.get(field) : null);
				// These values are compared by JsonComparator in ANY_NUMERICAL mode rather than
				// with JsonNode.equals.
				if ((!(JsonComparator.areEqual(one, two, ComparisonMode.ANY_NUMERICAL)))) {
					return false;
				}
			}
		}
		if (version != null) {
			if (!version.equals(((GetRecommendations) object).version)) {
				return false;
			}
		} else {
			if (((GetRecommendations) object).version != null) {
				return false;
			}
		}
		// Each field is compared null-safely; flags are not compared, so an unset field equals the
		// same field set to null.
		if (type != null ? (!type.equals(((GetRecommendations) object).type)) : (((GetRecommendations) object).type != null)) {
			return false;
		}
		if (query != null ? (!query.equals(((GetRecommendations) object).query)) : (((GetRecommendations) object).query != null)) {
			return false;
		}
		if (data != null ? (!data.equals(((GetRecommendations) object).data)) : (((GetRecommendations) object).data != null)) {
			return false;
		}
		if (topic != null ? (!topic.equals(((GetRecommendations) object).topic)) : (((GetRecommendations) object).topic != null)) {
			return false;
		}
		if (count != null ? (!count.equals(((GetRecommendations) object).count)) : (((GetRecommendations) object).count != null)) {
			return false;
		}
		if (offset != null ? (!offset.equals(((GetRecommendations) object).offset)) : (((GetRecommendations) object).offset != null)) {
			return false;
		}
		if (forceCid != null ? (!forceCid.equals(((GetRecommendations) object).forceCid)) : (((GetRecommendations) object).forceCid != null)) {
			return false;
		}
		if (forceCrid != null ? (!forceCrid.equals(((GetRecommendations) object).forceCrid)) : (((GetRecommendations) object).forceCrid != null)) {
			return false;
		}
		// IDENTITY ignores feed and the full unknownFields node, so two requests with different
		// feeds can still be equal.
		if (mode == EqualityMode.IDENTITY) {
			return true;
		}
		if (!(Equality.areEqual(mode, feed, ((GetRecommendations) object).feed))) {
			return false;
		}
		if (!(JsonComparator.areEqual(unknownFields, ((GetRecommendations) object).unknownFields, ComparisonMode.ANY_NUMERICAL))) {
			return false;
		}
		return true;
	}

	@Override
	public Parser getFactory() {
		return PARSER;
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy, so a caller cannot change this object's unknown fields through it;
		// null when there are none.
		return ((unknownFields != null) ? unknownFields.deepCopy() : null);
	}

	@Override
	public List<String> getUnknowns() {
		// Returns the stored list itself rather than a copy.
		return unknownIds;
	}

	/**
	 * Delegates to fromJson; getFactory returns it and CREATOR uses it when unparceling.
	 */
	public static final Parser<GetRecommendations> PARSER = new Parser<GetRecommendations>() {
		@Override
		public GetRecommendations parse(JsonNode node) {
			return GetRecommendations.fromJson(node);
		}
	};

	public static final Creator<GetRecommendations> CREATOR = new Creator<GetRecommendations>() {
		@Override
		public GetRecommendations createFromParcel(Parcel in) {
			// The parcel holds the JSON string from writeToParcel, so unparceling is the same as a
			// JSON round trip.
			JsonNode node = JsonValues.parse(in.readString());
			return GetRecommendations.PARSER.parse(node);
		}

		@Override
		public GetRecommendations[] newArray(int size) {
			return new GetRecommendations[size];
		}
	};

	public static final Spec SPEC = new Spec();

	public GetRecommendations copy() {
		// Goes through MergeBuilder, which never sets feed and keeps only the unknown members
		// named in unknownIds: with a three-item feed, unknownIds ["x"] and unknown fields
		// {"x":1,"y":2}, the copy has feed unset and unknown fields {"x":1}.
		return new MergeBuilder(this).build();
	}

	@Override
	public Map<String, Object> toMap() {
		// Only the feed child list is exposed, and its entry is present even when feed is null.
		Map<String, Object> map = new HashMap<>();
		map.put("feed", feed);
		return map;
	}

	public GetRecommendations replaceChild(Model child) {
		// The child is found with contains and indexOf, so it is matched by equals and only the
		// first matching position is replaced.
		if ((child instanceof FeedItem) && (feed != null) && feed.contains(child)) {
			List<FeedItem> list = new ArrayList<FeedItem>(feed);
			list.set(feed.indexOf(child), ((FeedItem) child));
			// Rebuilding through Builder(this) keeps every flagged field and the unknowns; null is
			// returned when the child is not a FeedItem, feed is null or the child is not in it.
			return new Builder(this).feed(list).build();
		}
		return null;
	}

	@Override
	public String getTypeName() {
		return "getRecommendations";
	}

	@Override
	public Model copyAsNode() {
		return copy();
	}

	@Override
	public Model withChild(Model child) {
		return replaceChild(child);
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.USER;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flags argument is ignored; the whole object travels as its JSON text.
		dest.writeString(toJson().toString());
	}

	@Override
	public void collectChildren(Visitable.Visitor state) {
		if (feed != null) {
			// feed is the only child collection visited, and nothing is visited when it is null.
			state.visit(feed,true);
		}
	}

	/**
	 * Each setter marks its flag before storing the value, so calling a setter with null still
	 * marks the field as set.
	 */
	public static class Builder implements ModelBuilder {

		private FlagsBuilder flags = new FlagsBuilder();

		protected FeedType type;

		protected String query;

		protected String data;

		protected String topic;

		protected Integer count;

		protected Integer offset;

		protected String forceCid;

		protected String forceCrid;

		protected List<FeedItem> feed;

		private ObjectNode unknownFields;

		private List<String> unknownIds;

		/**
		 * Create a blank builder
		 */
		public Builder() {}

		/**
		 * Create a builder from existing data
		 * 
		 * @param source the source object
		 */
		public Builder(GetRecommendations source) {
			from(source);
		}

		/**
		 * Copy data from an existing object
		 * 
		 * @param source the source object
		 * @return the current builder for chaining
		 */
		public Builder from(GetRecommendations source) {
			// Only flagged fields are taken from the source, so from(patch) on a builder that
			// already holds an original overrides just the fields the patch set.
			if (source.flags.type) {
				type(source.type);
			}
			if (source.flags.query) {
				query(source.query);
			}
			if (source.flags.data) {
				data(source.data);
			}
			if (source.flags.topic) {
				topic(source.topic);
			}
			if (source.flags.count) {
				count(source.count);
			}
			if (source.flags.offset) {
				offset(source.offset);
			}
			if (source.flags.forceCid) {
				forceCid(source.forceCid);
			}
			if (source.flags.forceCrid) {
				forceCrid(source.forceCrid);
			}
			if (source.flags.feed) {
				feed(source.feed);
			}
			// Unknowns are replaced unconditionally, even with null, so after from(patch) the
			// patch's unknown fields take the place of the original's.
			unknownFields(source.unknownFields);
			unknownIds(source.unknownIds);
			return this;
		}

		/**
		 * Build a {@link GetRecommendations} object with the contents of this builder
		 * 
		 * @return the newly created object
		 */
		public GetRecommendations build() {
			// A new Flags is made on each call, so the builder can be changed and built again
			// without changing earlier results.
			return new GetRecommendations(this, new Flags(flags));
		}

		@Override
		public Model buildModel() {
			return build();
		}

		public Builder type(FeedType type) {
			flags.type = true;
			this.type = (FeedType) JsonValues.copy((ModelRef) type);
			return this;
		}

		public Builder query(String query) {
			flags.query = true;
			this.query = JsonValues.copy(query);
			return this;
		}

		public Builder data(String data) {
			flags.data = true;
			this.data = JsonValues.copy(data);
			return this;
		}

		public Builder topic(String topic) {
			flags.topic = true;
			this.topic = JsonValues.copy(topic);
			return this;
		}

		public Builder count(Integer count) {
			flags.count = true;
			this.count = JsonValues.copy(count);
			return this;
		}

		public Builder offset(Integer offset) {
			flags.offset = true;
			this.offset = JsonValues.copy(offset);
			return this;
		}

		public Builder forceCid(String forceCid) {
			flags.forceCid = true;
			this.forceCid = JsonValues.copy(forceCid);
			return this;
		}

		public Builder forceCrid(String forceCrid) {
			flags.forceCrid = true;
			this.forceCrid = JsonValues.copy(forceCrid);
			return this;
		}

		public Builder feed(List<FeedItem> feed) {
			flags.feed = true;
			this.feed = JsonValues.copy(feed);
			return this;
		}

		public Builder unknownFields(ObjectNode unknownFields) {
			// Unknown fields have no flag; the node is stored as given.
			this.unknownFields = unknownFields;
			return this;
		}

		public Builder unknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

	}

	/**
	 * Wraps a Builder but has no feed setter, so anything it builds has feed unset; copy relies on
	 * this.
	 */
	public static class MergeBuilder implements ModelBuilder {

		private final Builder builder = new Builder();

		/**
		 * Create a blank builder
		 */
		public MergeBuilder() {}

		/**
		 * Create a builder from existing data
		 * 
		 * @param source the source object
		 */
		public MergeBuilder(GetRecommendations source) {
			from(source);
		}

		/**
		 * Copy data from an existing object
		 * 
		 * @param source the source object
		 * @return the current builder for chaining
		 */
		public MergeBuilder from(GetRecommendations source) {
			if (source.flags.type) {
				type(source.type);
			}
			if (source.flags.query) {
				query(source.query);
			}
			if (source.flags.data) {
				data(source.data);
			}
			if (source.flags.topic) {
				topic(source.topic);
			}
			if (source.flags.count) {
				count(source.count);
			}
			if (source.flags.offset) {
				offset(source.offset);
			}
			if (source.flags.forceCid) {
				forceCid(source.forceCid);
			}
			if (source.flags.forceCrid) {
				forceCrid(source.forceCrid);
			}
			unknownIds(source.unknownIds);
			// Only the unknown members named in unknownIds are kept, taken from a deep copy so the
			// source is untouched; if unknownIds is null or empty, or the source has no unknown
			// fields, unknownFields stays unset.
			if ((builder.unknownIds != null) && (!builder.unknownIds.isEmpty() && source.unknownFields != null)) {
				unknownFields(source.unknownFields.deepCopy().retain(builder.unknownIds));
			}
			return this;
		}

		/**
		 * @return the built object
		 */
		public GetRecommendations build() {
			return builder.build();
		}

		@Override
		public Model buildModel() {
			return build();
		}

		public MergeBuilder type(FeedType type) {
			builder.type(type);
			return this;
		}

		public MergeBuilder query(String query) {
			builder.query(query);
			return this;
		}

		public MergeBuilder data(String data) {
			builder.data(data);
			return this;
		}

		public MergeBuilder topic(String topic) {
			builder.topic(topic);
			return this;
		}

		public MergeBuilder count(Integer count) {
			builder.count(count);
			return this;
		}

		public MergeBuilder offset(Integer offset) {
			builder.offset(offset);
			return this;
		}

		public MergeBuilder forceCid(String forceCid) {
			builder.forceCid(forceCid);
			return this;
		}

		public MergeBuilder forceCrid(String forceCrid) {
			builder.forceCrid(forceCrid);
			return this;
		}

		public MergeBuilder unknownFields(ObjectNode unknownFields) {
			builder.unknownFields(unknownFields);
			return this;
		}

		public MergeBuilder unknownIds(List<String> unknownIds) {
			builder.unknownIds(unknownIds);
			return this;
		}

	}

	public static class Spec
		implements ModelSpec<GetRecommendations, FieldWriter, FieldReader, Spec.RecommendationsType> 
	{

		/**
		 * The field names are listed alphabetically, the same order in which write emits the
		 * values.
		 */
		public final Schema schema = Schema.builder("_getRecommendations").field("_count").field("_data").field("_feed").field("_forceCid").field("_forceCrid").field("_offset").field("_query").field("_topic").field("_type").field("_version").build();

		/**
		 * Describes the elements of the feed list as FeedItem objects, for the child-list merge
		 * and for reading.
		 */
		public final Schema feedSchema = Schema.builder("_getRecommendations__feed", false, "FeedItem", FeedItem.class).build();

		/**
		 * Handed to read as its type argument, where its schema is used to read the feed list.
		 */
		final RecommendationsType objectType = new RecommendationsType(feedSchema);

		@Override
		public Schema getSchema() {
			return schema;
		}

		@Override
		public GetRecommendations merge(GetRecommendations original, GetRecommendations patch, MergeContext context) {
			// o is null when there is no original; patch must not be null, because its flags are
			// read directly.
			final Flags o = ((original == null)?null:original.flags);
			final Flags n = patch.flags;
			GetRecommendations result;
			// When the flagged feeds are the same, no merged parent is recorded here. The children are
			// merged below, and the parent is rebuilt only if the context reports this patch as a
			// result.
			if ((o != null) && ((JsonValues.isUnchanged(o.feed, n.feed, ((original == null)?null:original.feed), patch.feed)))) {
				result = null;
			} else {
				// With an original, the result is the original overlaid with the patch's flagged
				// fields; without one, the patch itself is used.
				if (original!=null) {
					result = new GetRecommendations.Builder(original).from(patch).build();
				} else {
					result = patch;
				}
				final GetRecommendations r = result;
				// The recorded writer serializes the merged object through write.
				context.record(result, schema, x -> write(x, r));
			}
			// Feed children are merged whether or not the parent was recorded above.
			context.mergeList(feedSchema, patch, null, ((original == null)?null:((original.feed == null)?null:original.feed)), ((patch == null)?null:((patch.feed == null)?null:patch.feed)));
			// A non-null result is returned only when the context lists the patch as changed;
			// otherwise null signals that the parent needs no replacement.
			if (context.changed().contains(patch)) {
				final GetRecommendations res;
				// When the parent was skipped above, it is built the same way as in the recording
				// branch.
				if (result == null) {
					if (original!=null) {
						res = new GetRecommendations.Builder(original).from(patch).build();
					} else {
						res = patch;
					}
				} else {
					res = result;
				}
				return res;
			}
			return null;
		}

		@Override
		public ObjectType getObjectType() {
			return objectType;
		}

		@Override
		public void write(FieldWriter w, GetRecommendations value) {
			// Each value is written with its flag so the reader can tell set from unset; read must
			// consume the values in this same order.
			w.write(value.count, value.flags.count);
			w.write(value.data, value.flags.data);
			w.write(value.feed, value.flags.feed);
			w.write(value.forceCid, value.flags.forceCid);
			w.write(value.forceCrid, value.flags.forceCrid);
			w.write(value.offset, value.flags.offset);
			w.write(value.query, value.flags.query);
			w.write(value.topic, value.flags.topic);
			w.write(value.type, value.flags.type);
			// The version is always written with a true flag.
			w.write(value.version, (true));
		}

		@Override
		public Builder read(FieldReader r, RecommendationsType type) {
			Builder b = new Builder();
			// Each readFlag call is paired with the value written after the same flag, in write's
			// order.
			if (r.readFlag()) {
				b.count(r.readInteger());
			}
			if (r.readFlag()) {
				b.data(r.readString());
			}
			if (r.readFlag()) {
				// The feed list arrives through a callback and is passed to the builder through a
				// raw List cast.
				r.readValue(type.schema, null, list -> b.feed((List) list));
			}
			if (r.readFlag()) {
				b.forceCid(r.readString());
			}
			if (r.readFlag()) {
				b.forceCrid(r.readString());
			}
			if (r.readFlag()) {
				b.offset(r.readInteger());
			}
			if (r.readFlag()) {
				b.query(r.readString());
			}
			if (r.readFlag()) {
				b.topic(r.readString());
			}
			if (r.readFlag()) {
				// The feed type is read back as a string and converted with FeedType.fromString.
				b.type(FeedType.fromString(r.readString()));
			}
			// Returns the builder rather than a built object, so the caller can add more values
			// before calling build.
			return b;
		}

		@Override
		public String getName() {
			return "getRecommendations";
		}

		/**
		 * Keeps the schema in a public field so read can reach it through the type argument.
		 */
		public static class RecommendationsType extends ObjectType {

			public final Schema schema;

			/**
			 * Construct a new type
			 * 
			 * @param schema the object schema
			 */
			public RecommendationsType(final Schema schema) {
				super(schema);
				this.schema = schema;
			}

		}

	}

}
