/*
 * Immutable model of a suggested-follows request and its result. The request values are count,
 * social service and offset, and the results are total and a profile list. A Builder records which
 * fields were set, even when set to null, and the built object keeps those flags in a frozen
 * Presence. The flags decide what toJson, cacheKey, copyFrom and the positional write() emit. JSON
 * keys that map to no field are kept in extras, and only those named in unknownIds count toward
 * identity equality and hashing. Parcels, copies and store merges all go through the JSON form,
 * the builders or the Type mapper.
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
import com.garlelio.sdk2.api.generated.enums.SocialService;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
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

/**
 * Request Suggested Follows
 */
public class GetSuggestedFollows implements Parcelable, NodeAction, Authenticated {
	/**
	 * Tells "explicitly set" apart from "absent", so a field set to null is still emitted by
	 * toJson and write().
	 */
	public final GetSuggestedFollows.Presence presence;

	public final Integer count;

	public final SocialService socialService;

	public final Integer offset;

	public final Integer total;

	public final List<Profile> suggestedFollows;

	/**
	 * Holds the JSON entries that map to no field. Only the keys named in unknownIds take part in
	 * identity-mode equals and hashCode.
	 */
	private final ObjectNode extras;
	private final List<String> unknownIds;

	private GetSuggestedFollows(Builder builder, Presence presence) {
		this.presence = presence;
		// Each builder value is passed through JsonValues.copy or copyNode before it is stored.
		this.count = JsonValues.copy(builder.count);
		this.socialService = (SocialService) JsonValues.copy(builder.socialService);
		this.offset = JsonValues.copy(builder.offset);
		this.total = JsonValues.copy(builder.total);
		this.suggestedFollows = JsonValues.copy(builder.suggestedFollows);
		this.extras = JsonValues.copyNode(builder.extras);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	@Override
	public Model copy() {
		// Because copy delegates to identity(), a copy keeps count, socialService and offset but
		// drops total and suggestedFollows.
		return identity();
	}

	/** Creates a copy holding only the identity values. */
	public GetSuggestedFollows identity() {
		return new Editor(this).build();
	}

	public static final Parser<GetSuggestedFollows> factory = GetSuggestedFollows::fromJson;

	/** Creates an instance from json. */
	public static GetSuggestedFollows fromJson(JsonNode json) {
		if (json == null) return null;
		if (json.isNull()) return null;
		// Recognized keys are removed from this deep copy, so the caller's node is left as it was.
		// A non-null json that is not an object fails the cast with ClassCastException.
		ObjectNode extras = ((ObjectNode) json).deepCopy();
		Builder builder = new GetSuggestedFollows.Builder();
		// The test is key presence. A JSON null value still yields a non-null NullNode, so
		// {"count":null} marks count as present.
		if (extras.get("count") != null) builder.setCount(JsonValues.asInteger(extras.remove("count")));
		if (extras.get("social_service") != null) builder.setSocialService(SocialService.fromJson(extras.remove("social_service")));
		if (extras.get("offset") != null) builder.setOffset(JsonValues.asInteger(extras.remove("offset")));
		if (extras.get("total") != null) builder.setTotal(JsonValues.asInteger(extras.remove("total")));
		if (extras.get("suggested_follows") != null) builder.setSuggestedFollows(JsonValues.readList(extras.remove("suggested_follows"), Profile.parser));
		// _unknownIds is removed before the size check below, so it never stays in extras.
		// readList is called even when the key is missing.
		builder.setUnknownIds(JsonValues.readList(extras.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// Whatever is left becomes extras. For example, {"count":5,"x":1} gives count 5 and extras
		// {"x":1}, while an input with only known keys leaves extras null.
		if (extras.size() > 0) builder.setExtras(extras);
		return builder.build();
	}

	/** Gets a json representation of this object. */
	@Override
	public ObjectNode toJson() {
		ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (this.presence.hasCount) json.put("count", JsonValues.toJsonValue(this.count));
		if (this.presence.hasOffset) json.put("offset", JsonValues.toJsonValue(this.offset));
		if (this.presence.hasSocialService) json.put("social_service", JsonValues.toJsonValue(this.socialService));
		if (this.presence.hasSuggestedFollows) json.put("suggested_follows", JsonValues.toJsonValue(this.suggestedFollows));
		if (this.presence.hasTotal) json.put("total", JsonValues.toJsonValue(this.total));
		// putAll runs after the fields, so an extras entry whose key matches a field name replaces
		// that field's value.
		if (this.extras != null) json.putAll(this.extras);
		JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(this.unknownIds));
		return json;
	}

	/** Gets a key built from the identity values. */
	@Override
	public String cacheKey() {
		// Only count, offset and social_service form the key. A request and a copy holding total
		// and suggested_follows therefore share a cache key, and extras named in unknownIds are
		// left out even though equals uses them.
		ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (this.presence.hasCount) json.put("count", JsonValues.toJsonValue(this.count));
		if (this.presence.hasOffset) json.put("offset", JsonValues.toJsonValue(this.offset));
		if (this.presence.hasSocialService) json.put("social_service", JsonValues.toJsonValue(this.socialService));
		return "getSuggestedFollows" + json.toString();
	}

	@Override
	public String toString() {
		return getName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		// Uses the same IDENTITY mode as equals, so equal objects hash alike on the fields both
		// methods read.
		return hashCodeWith(Model.EqualityMode.IDENTITY);
	}

	@Override
	public int hashCodeWith(Model.EqualityMode mode) {
		// A null mode is treated as IDENTITY here and in equalsWith.
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		int hash = 0;
		hash = 31 * hash + (this.count != null ? this.count.hashCode() : 0);
		hash = 31 * hash + (this.socialService != null ? this.socialService.hashCode() : 0);
		hash = 31 * hash + (this.offset != null ? this.offset.hashCode() : 0);
		// Each unknown id adds its extras value to the hash, or 0 when the key is absent from
		// extras.
		if (this.unknownIds != null && this.extras != null) {
			for (String key : this.unknownIds) {
				JsonNode value = this.extras.get(key);
				hash = 31 * hash + (value != null ? value.hashCode() : 0);
			}
		}
		// IDENTITY mode ignores result data. Other modes also mix in total, the profile list
		// (hashed per mode) and all extras.
		if (mode == Model.EqualityMode.IDENTITY) return hash;
		hash = 31 * hash + (this.total != null ? this.total.hashCode() : 0);
		hash = 31 * hash + (this.suggestedFollows != null ? Equality.hash(mode, this.suggestedFollows) : 0);
		hash = 31 * hash + (this.extras != null ? this.extras.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object o) {
		return equalsWith(Model.EqualityMode.IDENTITY, o);
	}

	@Override
	public boolean equalsWith(Model.EqualityMode mode, Object o) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		GetSuggestedFollows that = (GetSuggestedFollows) o;
		// The union of both unknownIds lists is compared. A key on only one side is read as null
		// there, so it matches only if the other side also lacks it.
		if (this.unknownIds != null || that.unknownIds != null) {
			Set<String> keys = new HashSet<>();
			if (this.unknownIds != null) keys.addAll(this.unknownIds);
			if (that.unknownIds != null) keys.addAll(that.unknownIds);
			for (String key : keys) {
				JsonNode a = this.extras != null ? this.extras.get(key) : null;
				JsonNode b = that.extras != null ? that.extras.get(key) : null;
				// ANY_NUMERICAL comparison is used for extras values, while the typed fields below
				// use equals().
				if (!JsonComparator.areEqual(a, b, JsonComparator.Mode.ANY_NUMERICAL)) return false;
			}
		}
		if (this.count != null ? !this.count.equals(that.count) : that.count != null) return false;
		if (this.socialService != null ? !this.socialService.equals(that.socialService) : that.socialService != null) return false;
		if (this.offset != null ? !this.offset.equals(that.offset) : that.offset != null) return false;
		// From here on only non-identity modes apply. They add total, the profile list compared
		// per mode, and the full extras node.
		if (mode == Model.EqualityMode.IDENTITY) return true;
		if (this.total != null ? !this.total.equals(that.total) : that.total != null) return false;
		if (!Equality.areEqual(mode, this.suggestedFollows, that.suggestedFollows)) return false;
		if (!JsonComparator.areEqual(this.extras, that.extras, JsonComparator.Mode.ANY_NUMERICAL)) return false;
		return true;
	}

	@Override
	public Parser<GetSuggestedFollows> getFactory() {
		return factory;
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy, so callers cannot change this object's extras through it.
		return extras != null ? extras.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}

	/** Builds copies that hold only the identity values of an object. */
	public static class Editor implements ModelBuilder {
		private final Builder builder;

		@Override
		public Model buildNode() {
			return build();
		}

		public Editor() {
			this.builder = new Builder();
		}

		/** Copies the identity values of the provided object. */
		public Editor(GetSuggestedFollows source) {
			this.builder = new Builder();
			copyFrom(source);
		}

		/** Copies the identity values of the provided object. */
		public GetSuggestedFollows.Editor copyFrom(GetSuggestedFollows source) {
			if (source.presence.hasCount) setCount(source.count);
			if (source.presence.hasSocialService) setSocialService(source.socialService);
			if (source.presence.hasOffset) setOffset(source.offset);
			// unknownIds must be set before the next step, because the retain filter reads
			// builder.unknownIds. If they are swapped, the extras are never kept.
			setUnknownIds(source.unknownIds);
			// Only the extras named in unknownIds are kept, so the copy carries identity values
			// plus those raw entries.
			if (this.builder.unknownIds != null && !this.builder.unknownIds.isEmpty() && source.extras != null) setExtras(source.extras.deepCopy().retain(this.builder.unknownIds));
			return this;
		}

		public GetSuggestedFollows.Editor setCount(Integer value) {
			this.builder.setCount(value);
			return this;
		}

		public GetSuggestedFollows.Editor setSocialService(SocialService value) {
			this.builder.setSocialService(value);
			return this;
		}

		public GetSuggestedFollows.Editor setOffset(Integer value) {
			this.builder.setOffset(value);
			return this;
		}

		public GetSuggestedFollows.Editor setExtras(ObjectNode node) {
			this.builder.setExtras(node);
			return this;
		}

		public GetSuggestedFollows.Editor setUnknownIds(List<String> unknownIds) {
			this.builder.setUnknownIds(unknownIds);
			return this;
		}

		public GetSuggestedFollows build() {
			return this.builder.build();
		}

	}

	/**
	 * Each typed setter marks its presence flag, so setting null still counts as set. setExtras
	 * and setUnknownIds do not touch presence.
	 */
	public static class Builder implements ModelBuilder {
		private GetSuggestedFollows.PresenceBuilder presence;
		protected Integer count;
		protected SocialService socialService;
		protected Integer offset;
		protected Integer total;
		protected List<Profile> suggestedFollows;
		private ObjectNode extras;
		private List<String> unknownIds;

		@Override
		public Model buildNode() {
			return build();
		}

		public Builder() {
			// A fresh PresenceBuilder starts with every flag false, so unset fields stay absent.
			presence = new GetSuggestedFollows.PresenceBuilder();
		}

		public Builder(GetSuggestedFollows source) {
			presence = new GetSuggestedFollows.PresenceBuilder();
			copyFrom(source);
		}

		public GetSuggestedFollows.Builder copyFrom(GetSuggestedFollows source) {
			if (source.presence.hasCount) setCount(source.count);
			if (source.presence.hasSocialService) setSocialService(source.socialService);
			if (source.presence.hasOffset) setOffset(source.offset);
			if (source.presence.hasTotal) setTotal(source.total);
			if (source.presence.hasSuggestedFollows) setSuggestedFollows(source.suggestedFollows);
			// extras and unknownIds are replaced on every copy, not gated by presence. new
			// Builder(a).copyFrom(b) therefore takes b's extras even when they are null.
			this.extras = source.extras;
			this.unknownIds = source.unknownIds;
			return this;
		}

		public GetSuggestedFollows.Builder setCount(Integer value) {
			this.presence.hasCount = true;
			// Presence is flagged before the value is stored, and both happen whether value is
			// null or not.
			this.count = JsonValues.copy(value);
			return this;
		}

		public GetSuggestedFollows.Builder setSocialService(SocialService value) {
			this.presence.hasSocialService = true;
			this.socialService = (SocialService) JsonValues.copy(value);
			return this;
		}

		public GetSuggestedFollows.Builder setOffset(Integer value) {
			this.presence.hasOffset = true;
			this.offset = JsonValues.copy(value);
			return this;
		}

		public GetSuggestedFollows.Builder setTotal(Integer value) {
			this.presence.hasTotal = true;
			this.total = JsonValues.copy(value);
			return this;
		}

		public GetSuggestedFollows.Builder setSuggestedFollows(List<Profile> value) {
			this.presence.hasSuggestedFollows = true;
			this.suggestedFollows = JsonValues.copy(value);
			return this;
		}

		public GetSuggestedFollows.Builder setExtras(ObjectNode value) {
			this.extras = value;
			return this;
		}

		public GetSuggestedFollows.Builder setUnknownIds(List<String> value) {
			this.unknownIds = value;
			return this;
		}

		public GetSuggestedFollows build() {
			// The flags are copied into a new Presence, so later setter calls on this builder
			// cannot change objects it has already built.
			return new GetSuggestedFollows(this, new Presence(this.presence));
		}

	}

	private static class PresenceBuilder {
		private boolean hasCount;
		private boolean hasSocialService;
		private boolean hasOffset;
		private boolean hasTotal;
		private boolean hasSuggestedFollows;
	}

	public static class Presence {
		public final boolean hasCount;
		public final boolean hasSocialService;
		public final boolean hasOffset;
		public final boolean hasTotal;
		public final boolean hasSuggestedFollows;

		private Presence(PresenceBuilder b) {
			this.hasCount = b.hasCount;
			this.hasSocialService = b.hasSocialService;
			this.hasOffset = b.hasOffset;
			this.hasTotal = b.hasTotal;
			this.hasSuggestedFollows = b.hasSuggestedFollows;
		}
	}

	/**
	 * The field order in the schema, write() and read() must stay the same: count, offset,
	 * social_service, suggested_follows, total. The reader consumes fields positionally.
	 */
	public static class Type implements ModelMapper<GetSuggestedFollows, FieldWriter, FieldReader, Type.Shape> {
		/**
		 * The schema name and field names are keys for the merge store. The list gets its own
		 * schema below for Profile elements.
		 */
		public final Schema schema = Schema.builder("_getSuggestedFollows")
				.field("_count")
				.field("_offset")
				.field("_social_service")
				.field("_suggested_follows")
				.field("_total")
				.build();
		public final Schema suggestedFollowsSchema = Schema.builder("_getSuggestedFollows__suggested_follows", false, "Profile", Profile.class).build();

		public static class Shape extends ObjectType {
			public final Schema schema;

			public Shape(Schema schema) {
				super(schema);
				this.schema = schema;
			}
		}

		/**
		 * Built from the list schema, not the top-level one. read() uses shape.schema to decode
		 * the suggested_follows value.
		 */
		final Shape shape = new Shape(suggestedFollowsSchema);

		@Override
		public Schema getSchema() {
			return schema;
		}

		@Override
		public GetSuggestedFollows merge(GetSuggestedFollows a, GetSuggestedFollows b, MergeContext ctx) {
			GetSuggestedFollows v = null; // Don't create instance unless necessary
			Presence aPresence = a != null ? a.presence : null;
			Presence bPresence = b.presence;
			// Merges only when there is no earlier value, or when total or suggested_follows differ
			// between a and b. b is read without a null check, so b must not be null even though a
			// may be.
			if (aPresence == null || !JsonValues.isUnchanged(aPresence.hasTotal, bPresence.hasTotal, a.total, b.total) || !JsonValues.isUnchanged(aPresence.hasSuggestedFollows, bPresence.hasSuggestedFollows, a.suggestedFollows, b.suggestedFollows)) {
				// Fields flagged in b override a, and fields unflagged in b keep a's values. For
				// example, a with count 20 and total 5 merged with b holding only total 7 gives
				// count 20 and total 7.
				v = a != null ? new GetSuggestedFollows.Builder(a).copyFrom(b).build() : b;
				final GetSuggestedFollows value = v;
				// Registers the merged value with a deferred writer, so write() produces its
				// positional fields when the context needs them.
				ctx.record(value, schema, writer -> write(writer, value));
			}
			// The list merge runs on every call, even when the top-level values are unchanged, so
			// profile changes alone still reach the context.
			ctx.mergeList(suggestedFollowsSchema, b, null, (a == null || a.suggestedFollows == null) ? null : a.suggestedFollows, (b == null || b.suggestedFollows == null) ? null : b.suggestedFollows);
			// Returns a value only when the context reports b as changed. It reuses v when it was
			// built, otherwise it builds the same merge, and it returns null for no change.
			return ctx.changed().contains(b) ? (v != null ? v : (a != null ? new GetSuggestedFollows.Builder(a).copyFrom(b).build() : b)) : null;
		}

		@Override
		public ObjectType getShape() {
			return shape;
		}

		@Override
		public void write(FieldWriter writer, GetSuggestedFollows v) {
			// Every field is written with its flag, so an absent field still takes its position in
			// the sequence read() consumes.
			writer.write(v.count, v.presence.hasCount);
			writer.write(v.offset, v.presence.hasOffset);
			writer.write(v.socialService, v.presence.hasSocialService);
			writer.write(v.suggestedFollows, v.presence.hasSuggestedFollows);
			writer.write(v.total, v.presence.hasTotal);
		}

		@Override
		public GetSuggestedFollows.Builder read(FieldReader reader, Shape shape) {
			// Each readFlag call advances to the next field in schema order, so these lines cannot
			// be reordered independently of write().
			GetSuggestedFollows.Builder builder = new GetSuggestedFollows.Builder();
			if (reader.readFlag()) builder.setCount(reader.readInteger());
			if (reader.readFlag()) builder.setOffset(reader.readInteger());
			// The value is read back as a string and turned into the enum with fromString, while
			// write() is given the enum object.
			if (reader.readFlag()) builder.setSocialService(SocialService.fromString(reader.readString()));
			// The list comes back through a callback and is cast unchecked to List<Profile> before
			// being set.
			if (reader.readFlag()) reader.readValue(shape.schema, null, value -> builder.setSuggestedFollows((List<Profile>) value));
			if (reader.readFlag()) builder.setTotal(reader.readInteger());
			return builder;
		}

		@Override
		public String getName() {
			return "getSuggestedFollows";
		}
	}

	@Override
	public Model replaceWith(Model value) {
		return replaceProfile(value);
	}

	public GetSuggestedFollows replaceProfile(Model value) {
		// Returns null unless value is a Profile that equals some element of a non-null list, as
		// judged by contains().
		if (!(value instanceof Profile) || this.suggestedFollows == null || !this.suggestedFollows.contains(value)) return null;
		List<Profile> next = new ArrayList<>(this.suggestedFollows);
		// indexOf finds the first equal element, so with two equal profiles in the list only the
		// earlier one is replaced.
		next.set(this.suggestedFollows.indexOf(value), (Profile) value);
		// The new object starts from every field of this one and changes only the list, which
		// keeps its presence flag set.
		return new Builder(this).setSuggestedFollows(next).build();
	}

	public static final Creator<GetSuggestedFollows> CREATOR = new Creator<GetSuggestedFollows>() {
		@Override
		public GetSuggestedFollows createFromParcel(Parcel source) {
			// The parcel holds the JSON text from writeToParcel, so presence flags, extras and
			// unknownIds come back through fromJson.
			return GetSuggestedFollows.fromJson(JsonValues.parse(source.readString()));
		}

		@Override
		public GetSuggestedFollows[] newArray(int size) {
			return new GetSuggestedFollows[size];
		}
	};

	public static final Type type = new Type();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toJson().toString());
	}

	@Override
	public void visit(Visitable.Visitor visitor) {
		// Only the profile list is offered to the visitor, and only when it is non-null.
		if (this.suggestedFollows != null) visitor.visit(this.suggestedFollows, false);
	}

	@Override
	public String getName() {
		return "getSuggestedFollows";
	}

	@Override
	public boolean isCacheable() {
		return true;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> dataMap = new HashMap<>();
		// The entry is added even when the list is null or absent, because HashMap accepts null
		// values.
		dataMap.put("suggested_follows", this.suggestedFollows);
		return dataMap;
	}

	@Override
	public AuthType getAuthType() {
		// Requires user-level authentication, according to the Authenticated contract.
		return AuthType.USER;
	}

}
