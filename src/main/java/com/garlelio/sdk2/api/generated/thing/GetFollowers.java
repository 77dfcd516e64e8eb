/*
 * Models the getFollowers call as an immutable object whose Builder records which fields were set
 * in a PresenceBuilder, frozen into Presence at build time. fromJson reads known keys off a copy
 * of the input and keeps the leftovers as unknown fields; toJson writes back only present fields
 * plus version and those leftovers, and parceling goes through that JSON string. Schema writes and
 * reads the fields in a fixed order, each behind a presence flag, and merges two instances while
 * merging the profiles list through a MergeContext. Equality and hashing take a mode: IDENTITY
 * covers the request parameters and the tracked unknown fields, while other modes also cover
 * profiles and the whole unknown node.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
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
import com.garlelio.sdk2.api.model.spec.ThingSpec;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The {@code getFollowers} api call, which returns the profiles following a profile.
 * 
 * <p>Permissions:</p> 
 * @authentication &nbsp;&nbsp;&nbsp;&nbsp;Requires user authentication.
 */
@SuppressWarnings("all")
public class GetFollowers implements Parcelable, NodeAction, Authenticated {

	/**
	 * The constructor always sets this to "2", whatever was parsed, because fromJson discards any
	 * incoming "version" key.
	 */
	public final String version;

	/**
	 * 
	 * Key of the profile whose followers are requested.
	 */
	public final String profileKey;

	public final Integer count;

	public final Integer offset;

	/**
	 * 
	 * Profiles of the followers.
	 */
	public final List<Profile> profiles;

	/**
	 * Records which fields were explicitly set, so a field set to null differs from one never set;
	 * toJson, cacheKey and Schema.write all consult it.
	 */
	public final Presence presence;

	/**
	 * Holds the JSON members fromJson did not recognise; unknownIds names the keys whose values
	 * count toward IDENTITY equality and hashing.
	 */
	private final ObjectNode unknownFields;
	private final List<String> unknownIds;
	/**
	 * Private, so instances come only from Builder.build, which passes in the frozen presence
	 * flags.
	 */
	private GetFollowers(Builder builder, Presence presence) {
		this.version = "2";
		this.presence = presence;
		this.profileKey = JsonValues.copy(builder.profileKey);
		this.count = JsonValues.copy(builder.count);
		this.offset = JsonValues.copy(builder.offset);
		this.profiles = JsonValues.copy(builder.profiles);
		this.unknownFields = JsonValues.copyNode(builder.unknownFields, new String[0]);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Parses itself from a json object produced by {@link #toJson()}.
	 */
	public static GetFollowers fromJson(JsonNode object) {
		// Returns null for a missing or JSON-null argument; any other non-object node fails the
		// ObjectNode cast.
		if (object == null || object.isNull()) return null;
		// Known keys are removed as they are read, so the work is done on a deep copy and whatever
		// remains afterwards becomes unknownFields.
		ObjectNode node = (ObjectNode) object.deepCopy();
		Builder builder = new Builder();
		node.remove("version");
		// Each setter runs only when its key exists, so presence mirrors the JSON: a key holding
		// null still marks the field present.
		JsonNode profileKeyNode = node.remove("profile_key");
		if (profileKeyNode != null) {
			builder.setProfileKey(JsonValues.asString(profileKeyNode));
		}
		JsonNode countNode = node.remove("count");
		if (countNode != null) {
			builder.setCount(JsonValues.asInteger(countNode));
		}
		JsonNode offsetNode = node.remove("offset");
		if (offsetNode != null) {
			builder.setOffset(JsonValues.asInteger(offsetNode));
		}
		JsonNode profilesNode = node.remove("profiles");
		if (profilesNode != null) {
			builder.setProfiles(JsonValues.readList(profilesNode, Profile.parser));
		}
		// _unknownIds is removed before the leftover check so it is never kept as an unknown field
		// itself.
		builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// Empty leftovers leave unknownFields null rather than storing an empty node.
		if (node.size() > 0) {
			builder.setUnknownFields(node);
		}
		return builder.build();
	}

	/**
	 * Serializes itself to a json object. 
	 */
	@Override
	public ObjectNode toJson() {
		ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
		// Writing only present fields keeps absent fields absent across a fromJson and toJson
		// round trip.
		if (presence.hasCount) {
			json.put("count", JsonValues.toJsonValue(count));
		}
		if (presence.hasOffset) {
			json.put("offset", JsonValues.toJsonValue(offset));
		}
		if (presence.hasProfileKey) {
			json.put("profile_key", JsonValues.toJsonValue(profileKey));
		}
		if (presence.hasProfiles) {
			json.put("profiles", JsonValues.toJsonValue(profiles));
		}
		json.put("version", JsonValues.toJsonValue(version));
		if (unknownFields != null) {
			// Unknown fields are added after the known ones, so putAll replaces a known key if the
			// leftovers hold the same name.
			json.putAll(unknownFields);
		}
		JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return json;
	}

	/** Returns a key made of the method name and the request's parameters. */
	@Override
	public String cacheKey() {
		// Only including the fields that are used when serializing the
		// request.
		ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
		// Profiles and unknown fields are left out, so only the request parameters shape the key;
		// with count 10, offset 0 and profile key "a" the result is
		// getFollowers{"count":10,"offset":0,"profile_key":"a","version":"2"}, following Jackson's
		// insertion order.
		if (presence.hasCount) {
			json.put("count", JsonValues.toJsonValue(count));
		}
		if (presence.hasOffset) {
			json.put("offset", JsonValues.toJsonValue(offset));
		}
		if (presence.hasProfileKey) {
			json.put("profile_key", JsonValues.toJsonValue(profileKey));
		}
		json.put("version", JsonValues.toJsonValue(version));
		return "getFollowers" + json.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Unlike cacheKey, this uses the full toJson output, including profiles and unknown
		// fields.
		sb.append(getMethodName());
		JsonNode json = toJson();
		sb.append(json.toString());
		return sb.toString();
	}

	@Override
	public int hashCode() {
		return hashCodeFor(EqualityMode.IDENTITY);
	}

	@Override
	public int hashCodeFor(EqualityMode mode) {
		// A null mode is treated as IDENTITY, the same as in equalsFor.
		if (mode == null) mode = EqualityMode.IDENTITY;
		int result = 0;
		// version
		// We know this is meant to remain constant.
		result = 31 * result + ("2" != null ? "2".hashCode() : 0);
		// profileKey
		result = 31 * result + ((profileKey != null) ? profileKey.hashCode() : 0);
		// count
		result = 31 * result + ((count != null) ? count.hashCode() : 0);
		// offset
		result = 31 * result + ((offset != null) ? offset.hashCode() : 0);
		// Unknown fields
		if (unknownIds != null && unknownFields != null) {
			// Only ids listed in unknownIds contribute, in list order, so reordering the ids
			// changes the hash.
			for (String id : unknownIds) {
				JsonNode node = unknownFields.get(id);
				result = 31 * result + ((node == null) ? 0 : node.hashCode());
			}
		}
		// IDENTITY stops before profiles, just as equalsFor does, so instances equal under
		// IDENTITY also hash alike.
		if (mode == EqualityMode.IDENTITY) return result;
		// profiles
		result = 31 * result + ((profiles != null) ? Equality.hash(mode, profiles) : 0);
		// unknownFields
		result = 31 * result + ((unknownFields != null) ? unknownFields.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return equalsFor(EqualityMode.IDENTITY, o);
	}

	@Override
	public boolean equalsFor(EqualityMode mode, Object o) {
		if (mode == null) mode = EqualityMode.IDENTITY;
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		GetFollowers that = (GetFollowers) o;
		// unknownFields
		if (unknownIds != null || that.unknownIds != null) {
			// Any field present in either
			Set<String> keys = new HashSet<>();
			if (unknownIds != null) {
				keys.addAll(unknownIds);
			}
			if (that.unknownIds != null) {
				keys.addAll(that.unknownIds);
			}
			// The union of both id lists is checked, and a key missing on one side is compared
			// against null there.
			for (String key : keys) {
				JsonNode a = unknownFields != null ? unknownFields.get(key) : null;
				JsonNode b = that.unknownFields != null ? that.unknownFields.get(key) : null;
				if (!JsonComparator.areEqual(a, b, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
					return false;
				}
			}
		}
		// version
		// We know this is meant to remain constant.
		if ("2" != null ? !"2".equals(that.version) : that.version != null) {
			return false;
		}
		// profileKey
		if (profileKey != null ? !profileKey.equals(that.profileKey) : that.profileKey != null) {
			return false;
		}
		// count
		if (count != null ? !count.equals(that.count) : that.count != null) {
			return false;
		}
		// offset
		if (offset != null ? !offset.equals(that.offset) : that.offset != null) {
			return false;
		}
		// Under IDENTITY, profiles and the rest of the unknown node are never compared.
		if (mode == EqualityMode.IDENTITY) return true;
		// profiles
		if (!Equality.areEqual(mode, profiles, that.profiles)) {
			return false;
		}
		// unknownFields
		if (!JsonComparator.areEqual(unknownFields, that.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
			return false;
		}
		return true;
	}

	@Override
	public Parser getTypeInfo() {
		return parser;
	}

	/**
	 * getTypeInfo hands out fromJson through this parser, and CREATOR calls fromJson directly, so
	 * every route into the object shares one parsing path.
	 */
	public static final Parser<GetFollowers> parser = GetFollowers::fromJson;

	public static final Schema SCHEMA = new Schema();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The whole object travels as its JSON text, and CREATOR parses it back, so a parcel keeps
		// whatever toJson keeps, unknown fields included.
		parcel.writeString(toJson().toString());
	}

	public static final Parcelable.Creator<GetFollowers> CREATOR = new Parcelable.Creator<GetFollowers>() {
		@Override
		public GetFollowers createFromParcel(Parcel in) {
			return fromJson(JsonValues.parse(in.readString()));
		}

		@Override
		public GetFollowers[] newArray(int size) {
			return new GetFollowers[size];
		}
	};

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy, so changes made by the caller do not reach this instance's node.
		return unknownFields != null ? unknownFields.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		// Returns the stored list itself rather than a copy.
		return unknownIds;
	}

	@Override
	public Model replaceNode(Model node) {
		return replaceProfile(node);
	}

	/**
	 * Goes through Updater, whose mergeFrom carries profileKey, count, offset and the unknown
	 * fields named by unknownIds; profiles is not among them.
	 */
	public GetFollowers copy() {
		return new Updater(this).build();
	}

	@Override
	public Model copyAsData() {
		return copy();
	}

	@Override
	public void visitProfiles(Visitable.Visitor visitor) {
		// Does nothing when profiles is null.
		if (profiles != null) visitor.visit(profiles, false);
	}

	public GetFollowers replaceProfile(Model oldModel) {
		// Returns null unless the argument is a Profile that equals some element of profiles;
		// otherwise it builds a new instance whose list has that first equal position set to the
		// argument.
		if (!(oldModel instanceof Profile)) {
			return null;
		}
		if (profiles == null || !profiles.contains(oldModel)) {
			return null;
		}
		List<Profile> newProfiles = new ArrayList<>(this.profiles);
		newProfiles.set(this.profiles.indexOf(oldModel), (Profile) oldModel);
		return new Builder(this)
			.setProfiles(newProfiles)
			.build();
	}

	@Override
	public Map<String, Object> asMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("profiles", profiles);
		return map;
	}

	public static class Schema implements ThingSpec<GetFollowers, FieldWriter, FieldReader, Schema.SchemaMapper> {
		/**
		 * The field order matches the order in which write emits values: count, offset,
		 * profile_key, profiles, version.
		 */
		public final com.garlelio.sdk2.api.model.spec.Schema schema = com.garlelio.sdk2.api.model.spec.Schema.builder("_getFollowers")
			.field("_count")
			.field("_offset")
			.field("_profile_key")
			.field("_profiles")
			.field("_version")
			.build();
		/**
		 * Describes the Profile elements of the profiles list; it backs SchemaMapper and the list
		 * merge in merge.
		 */
		public final com.garlelio.sdk2.api.model.spec.Schema profilesSchema = com.garlelio.sdk2.api.model.spec.Schema.builder("_getFollowers__profiles", false, "Profile", Profile.class)
			.build();
		/**
		 * Because the mapper wraps profilesSchema, read's mapper.schema is the profiles list
		 * schema handed to readValue.
		 */
		final SchemaMapper mapper = new SchemaMapper(profilesSchema);
		public static class SchemaMapper extends ObjectType {

			public final com.garlelio.sdk2.api.model.spec.Schema schema;

			public SchemaMapper(com.garlelio.sdk2.api.model.spec.Schema schema) {
				super(schema);
				this.schema = schema;
			}
		}

		@Override
		public ObjectType getMapper() {
			return mapper;
		}

		@Override
		public com.garlelio.sdk2.api.model.spec.Schema getSchema() {
			return schema;
		}

		/**
		 * The read order must match write(): count, offset, profile_key, profiles. Each value
		 * is preceded by its own presence flag. version is written but never read back.
		 */
		@Override
		public Builder read(FieldReader reader, SchemaMapper mapper) {
			Builder builder = new Builder();
			// Each readFlag consumes the flag that write emitted; a setter runs only when the flag
			// is true, so the built presence matches the source's.
			if (reader.readFlag()) {
				builder.setCount(reader.readInteger());
			}
			if (reader.readFlag()) {
				builder.setOffset(reader.readInteger());
			}
			if (reader.readFlag()) {
				builder.setProfileKey(reader.readString());
			}
			if (reader.readFlag()) {
				// The profiles value arrives through a callback and is stored via a raw List cast.
				reader.readValue(mapper.schema, null, (Object value) -> builder.setProfiles((List) value));
			}
			return builder;
		}

		@Override
		public void write(FieldWriter writer, GetFollowers src) {
			// Each value is written beside its presence flag; hasVersion is always true, so
			// version is always emitted.
			writer.write(src.count, src.presence.hasCount);
			writer.write(src.offset, src.presence.hasOffset);
			writer.write(src.profileKey, src.presence.hasProfileKey);
			writer.write(src.profiles, src.presence.hasProfiles);
			writer.write(src.version, src.presence.hasVersion);
		}

		@Override
		public GetFollowers merge(GetFollowers base, GetFollowers derivative, MergeContext context) {
			// base may be null, but derivative.presence is read straight away, so derivative must
			// be non-null.
			Presence basePresence = base != null ? base.presence : null;
			Presence derivativePresence = derivative.presence;
			GetFollowers result;
			// When profiles are unchanged, no result is written yet. The profiles are
			// merged as children first, and the merged instance is built afterwards.
			if (basePresence != null && JsonValues.isUnchanged(basePresence.hasProfiles, derivativePresence.hasProfiles, base.profiles, derivative.profiles)) {
				result = null;
			} else {
				// Simple merge
				result = base != null ? new Builder(base).mergeFrom(derivative).build() : derivative;
				GetFollowers finalResult = result;
				// The context receives a callback that serialises the merged result through write
				// rather than the serialised data itself.
				context.record(result, schema,  (FieldWriter writer) -> write(writer, finalResult));
			}
			// Merge the profiles
			context.mergeList(profilesSchema, derivative, null,
				base == null || base.profiles == null ? null : base.profiles,
				derivative == null || derivative.profiles == null ? null : derivative.profiles);
			// If the context does not list derivative as changed after the list merge, null is
			// returned even when a result was already built.
			if (!context.changed().contains(derivative)) {
				return null;
			}
			if (result == null) {
				// This branch covers the unchanged-profiles case, which is built only now that the
				// list merge has run.
				return base != null ? new Builder(base).mergeFrom(derivative).build() : derivative;
			} else {
				return result;
			}
		}

		@Override
		public String getTypeName() {
			return "getFollowers";
		}
	}

	public static class Updater implements ModelBuilder {

		/**
		 * Updater delegates every setter to a private Builder and adds no state of its own.
		 */
		private final Builder builder = new Builder();

		public Updater() {
		}

		public Updater(GetFollowers base) {
			this.mergeFrom(base);
		}

		public Updater mergeFrom(GetFollowers base) {
			if (base.presence.hasProfileKey) {
				setProfileKey(base.profileKey);
			}
			if (base.presence.hasCount) {
				setCount(base.count);
			}
			if (base.presence.hasOffset) {
				setOffset(base.offset);
			}
			// The ids are set first because the retain below filters by builder.unknownIds; with
			// null or empty ids no unknown fields are copied.
			setUnknownIds(base.unknownIds);
			// Put selected unknowns in the builder
			if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && base.unknownFields != null) {
				// The node is copied before retain so that base's unknownFields stays intact.
				setUnknownFields(base.unknownFields.deepCopy().retain(builder.unknownIds));
			}
			return this;
		}

		/** 
		 * <p>Key of the profile whose followers are requested.</p>
		 */
		public Updater setProfileKey(String profileKey) {
			builder.setProfileKey(profileKey);
			return this;
		}

		public Updater setCount(Integer count) {
			builder.setCount(count);
			return this;
		}

		public Updater setOffset(Integer offset) {
			builder.setOffset(offset);
			return this;
		}

		public Updater setUnknownFields(ObjectNode unknownFields) {
			builder.setUnknownFields(unknownFields);
			return this;
		}

		public Updater setUnknownIds(List<String> unknownIds) {
			builder.setUnknownIds(unknownIds);
			return this;
		}

		public GetFollowers build() {
			return builder.build();
		}
		@Override public Model buildModel() {
			return build();
		}
	}

	public static class Builder implements ModelBuilder {
		protected String profileKey;

		protected Integer count;

		protected Integer offset;

		protected List<Profile> profiles;

		private ObjectNode unknownFields;
		private List<String> unknownIds;
		/**
		 * Each builder starts with all optional flags false, and each setter turns its own flag
		 * on.
		 */
		private PresenceBuilder flags = new PresenceBuilder();

		public Builder() {
		}

		public Builder(GetFollowers base) {
			this.mergeFrom(base);
		}

		public Builder mergeFrom(GetFollowers base) {
			if (base.presence.hasProfileKey) {
				setProfileKey(base.profileKey);
			}
			if (base.presence.hasCount) {
				setCount(base.count);
			}
			if (base.presence.hasOffset) {
				setOffset(base.offset);
			}
			if (base.presence.hasProfiles) {
				setProfiles(base.profiles);
			}
			// Unlike the fields above, the unknowns are copied without any presence check, so a
			// null in base clears them.
			setUnknownFields(base.unknownFields);
			setUnknownIds(base.unknownIds);
			return this;
		}

		/** 
		 * <p>Key of the profile whose followers are requested.</p>
		 */
		public Builder setProfileKey(String profileKey) {
			// The flag is set even when the value is null, so an explicit null still counts as
			// present.
			flags.hasProfileKey = true;this.profileKey = JsonValues.copy(profileKey);
			return this;
		}

		public Builder setCount(Integer count) {
			flags.hasCount = true;this.count = JsonValues.copy(count);
			return this;
		}

		public Builder setOffset(Integer offset) {
			flags.hasOffset = true;this.offset = JsonValues.copy(offset);
			return this;
		}

		/** 
		 * <p>Profiles of the followers.</p>
		 */
		public Builder setProfiles(List<Profile> profiles) {
			flags.hasProfiles = true;
			this.profiles = JsonValues.copy(profiles);
			return this;
		}

		public Builder setUnknownFields(ObjectNode unknownFields) {
			this.unknownFields = unknownFields;
			return this;
		}

		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		public GetFollowers build() {
			// Presence copies the flags' booleans, so later setter calls on this builder leave
			// built instances unchanged.
			return new GetFollowers(this, new Presence(this.flags));
		}
		@Override public Model buildModel() {
			return build();
		}
	}

	private static class PresenceBuilder {
		private final boolean hasVersion;

		private boolean hasProfileKey;

		private boolean hasCount;

		private boolean hasOffset;

		private boolean hasProfiles;

		private PresenceBuilder() {
			// Fixed at true, since every instance carries version "2".
			this.hasVersion = true;
		}
	}

	public static class Presence {
		private Presence(PresenceBuilder builder) {
			// hasVersion is set directly to true rather than read from the builder.
			this.hasVersion = true;
			this.hasProfileKey = builder.hasProfileKey;
			this.hasCount = builder.hasCount;
			this.hasOffset = builder.hasOffset;
			this.hasProfiles = builder.hasProfiles;
		}

		public final boolean hasVersion;

		public final boolean hasProfileKey;

		public final boolean hasCount;

		public final boolean hasOffset;

		public final boolean hasProfiles;

	}

	@Override
	public Authenticated.AuthType getAuthType() {
		// USER here matches the javadoc's statement that the call needs user authentication.
		return Authenticated.AuthType.USER;
	}

	/**
	 * The name of the api call that this object represents.
	 */
	@Override
	public String getMethodName() {
		return "getFollowers";
	}

	/**
	 * Indicates whether the value of this data object should be cached for later retrieval.
	 */
	@Override
	public boolean isCacheable() {
		// Results may be cached, keyed by cacheKey, which ignores the profiles returned.
		return true;
	}
}
