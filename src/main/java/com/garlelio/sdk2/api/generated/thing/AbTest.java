/*
 * Holds an immutable option and value pair plus any extra JSON fields, using the same builder and
 * presence pattern as the action models. Setters mark presence flags, build() freezes them into a
 * Presence, fromJson strips known fields from a copy and keeps the rest as extra, and toJson
 * writes only present fields. A nested Codec also moves instances through a FieldWriter and
 * FieldReader, writing each field behind its presence flag and reading them back into a Builder
 * that the caller still has to build. Parcels carry the JSON form.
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
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AbTest implements Parcelable, NodeAction, Authenticated {

	/**
	 * Keys of extra listed in the input's _unknownIds; their extra values are compared and hashed
	 * one by one.
	 */
	private final List<String> unknownIds;
	/**
	 * Which of option and value were set through the builder, including set to null.
	 */
	public final Presence presence;
	public final String option;
	public final String value;
	private final ObjectNode extra;

	@Override
	public Model defaultModel() {
		return buildDefault();
	}

	public AbTest resolve(Model model) {
		return null;
	}

	@Override
	public Model resolveModel(Model model) {
		return resolve(model);
	}

	public AbTest buildDefault() {
		return null;
	}

	/**
	 * No action name exists here, so toJson writes only option, value, extra and _unknownIds.
	 */
	private AbTest(Builder builder, Presence presence) {
		this.presence = presence;
		this.option = JsonValues.copy(builder.option);
		this.value = JsonValues.copy(builder.value);
		this.extra = JsonValues.copyNode(builder.extra, new String[0]);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}



	public static class Builder implements com.garlelio.sdk2.api.model.ModelBuilder {
		protected String option;
		protected String value;
		private ObjectNode extra;
		private List<String> unknownIds;

		/**
		 * Mutable flags copied into a fresh Presence on each build(), so later setter calls leave
		 * built objects unchanged.
		 */
		private PresenceBuilder presenceFlags = new PresenceBuilder();

		public Builder setOption(String option) {
			presenceFlags.hasOption = true;
			this.option = JsonValues.copy(option);
			return this;
		}

		public Builder setValue(String value) {
			presenceFlags.hasValue = true;
			this.value = JsonValues.copy(value);
			return this;
		}

		/**
		 * Sets no presence flag and stores the node as given; the constructor runs it through
		 * copyNode.
		 */
		public Builder setExtra(ObjectNode node) {
			this.extra = node;
			return this;
		}

		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		public AbTest build() {
			return new AbTest(this, new Presence(presenceFlags));
		}

		@Override
		public Model buildModel() {
			return build();
		}
	}

	public static class Presence {
		public final boolean hasOption;
		public final boolean hasValue;

		private Presence(PresenceBuilder builder) {
			this.hasOption = builder.hasOption;
			this.hasValue = builder.hasValue;
		}
	}

	private static class PresenceBuilder {
		private boolean hasOption;
		private boolean hasValue;

		private PresenceBuilder() {
		}
	}

	@Override
	public String typeName() {
		return "AbTest";
	}

	public static final Parser<AbTest> FACTORY = AbTest::fromJson;

	public static AbTest fromJson(JsonNode jsonNode) {
		if (jsonNode == null || jsonNode.isNull()) {
			return null;
		}
		// The cast throws ClassCastException for a non-object node; the copy keeps the caller's
		// node intact. For {"option":"b","y":true} option is set, hasValue stays false and extra
		// becomes {"y":true}.
		ObjectNode node = ((ObjectNode) jsonNode).deepCopy();
		Builder builder = new Builder();
		JsonNode f;
		f = node.remove("option");
		if (f != null) builder.setOption(JsonValues.asString(f));
		f = node.remove("value");
		if (f != null) builder.setValue(JsonValues.asString(f));
		// Removed before the size check so the list is never kept in extra.
		builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// Whatever fields are left over are kept as they came
		if (node.size() > 0) {
			builder.setExtra(node);
		}
		return builder.build();
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (presence.hasOption) node.put("option", JsonValues.toJsonValue(this.option));
		if (presence.hasValue) node.put("value", JsonValues.toJsonValue(this.value));
		// Merged after option and value, so an extra entry with either name replaces the value
		// written above.
		if (this.extra != null) node.putAll(this.extra);
		com.garlelio.sdk2.api.codec.JsonValues.put(node, "_unknownIds", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.unknownIds));
		return node;
	}

	@Override
	public String identityKey() {
		// No fields are added, so every AbTest gets the same key: the type name followed by an
		// empty JSON object.
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		return "AbTest" + node.toString();
	}

	@Override
	public String toString() {
		return typeName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		return hashCode(EqualityMode.IDENTITY);
	}

	@Override
	public int hashCode(EqualityMode equalityMode) {
		// The mode is normalised as in the other models, but no field here is hashed through it;
		// unknown-id values come first, then option, value and the whole extra.
		if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
		if (equalityMode == EqualityMode.IDENTITY) equalityMode = EqualityMode.STATE;
		int result = 0;
		if (unknownIds != null && extra != null) {
			for (String id : unknownIds) {
				JsonNode node = extra.get(id);
				result = 31 * result + (node != null ? node.hashCode() : 0);
			}
		}
		result = 31 * result + (option != null ? option.hashCode() : 0);
		result = 31 * result + (value != null ? value.hashCode() : 0);
		result = 31 * result + (extra != null ? extra.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		return equals(EqualityMode.IDENTITY, obj);
	}

	@Override
	public boolean equals(EqualityMode equalityMode, Object obj) {
		if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
		if (equalityMode == EqualityMode.IDENTITY) equalityMode = EqualityMode.STATE;
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		AbTest that = (AbTest) obj;

		// Compares the extra value under every id in the union of both lists; a key absent on both
		// sides compares null with null.
		if (unknownIds != null || that.unknownIds != null) {
			Set<String> unknowns = new HashSet<>();
			if (unknownIds != null) unknowns.addAll(unknownIds);
			if (that.unknownIds != null) unknowns.addAll(that.unknownIds);
			for (String unknown : unknowns) {
				JsonNode a = extra != null ? extra.get(unknown) : null;
				JsonNode b = that.extra != null ? that.extra.get(unknown) : null;
				if (!JsonComparator.areEqual(a, b, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}
		// Presence flags are not compared, so an unset option equals one set to null.
		if (option != null ? !option.equals(that.option) : that.option != null)
			return false;
		if (value != null ? !value.equals(that.value) : that.value != null)
			return false;
		if (!JsonComparator.areEqual(extra, that.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL))
			return false;

		return true;
	}

	@Override
	public Parser<AbTest> getParser() {
		return FACTORY;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean isPartial() {
		return false;
	}

	@Override
	public ObjectNode getNode() {
		// A deep copy, so callers cannot change this object's extra through it.
		return extra != null ? extra.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}

	@Override
	public Map<String, Object> fieldMap() {
		// Returns a new, empty map on every call.
		HashMap<String, Object> idMap = new HashMap<>();
		return idMap;
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.NONE;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Serialised as one JSON string with flags ignored; CREATOR rebuilds it through fromJson.
		dest.writeString(toJson().toString());
	}

	@Override
	public void accept(Visitable.Visitor visitor) {

	}

	/**
	 * CODEC
	 */
	public static class Codec implements com.garlelio.sdk2.api.model.spec.Codec<AbTest,FieldWriter,FieldReader,ObjectType> {
		@Override
		public void write(FieldWriter stream, AbTest value) {
			// The one-argument form always writes the value as present.
			write(stream, value, true);
		}

		public void write(FieldWriter stream, AbTest value, boolean present) {
			// When the slot is marked absent, the writer is only told to skip(3) and nothing else
			// is written.
			if (!present) {
				stream.skip(3);
				return;
			}

			// A null object still writes its own entry with flag true, then stops before option or
			// value would be dereferenced.
			if (value == null) {
				stream.write(value, true);
				return;
			}

			// The object entry goes first, then option and value, each with its presence flag so a
			// reader can tell an unset field from a set one.
			stream.write(value, true);
			stream.write(value.option, value.presence.hasOption);
			stream.write(value.value, value.presence.hasValue);
		}

		@Override
		public Builder read(FieldReader stream, ObjectType type) {
			// Reads option then value, each behind a flag, in the order write emits them; a false
			// flag leaves that setter uncalled so the builder's presence matches the stream. The
			// type argument is unused and a Builder, not an AbTest, is returned.
			Builder builder = new Builder();
			if (stream.readFlag()) builder.setOption(stream.readString());
			if (stream.readFlag()) builder.setValue(stream.readString());
			return builder;
		}
	}
	public static final Creator<AbTest> CREATOR = new Creator<AbTest>() {
		@Override
		public AbTest createFromParcel(Parcel parcel) {
			return fromJson(JsonValues.parse(parcel.readString()));
		}

		@Override
		public AbTest[] newArray(int i) {
			return new AbTest[i];
		}
	};
	/**
	 * Codec holds no fields, so this one shared instance serves every caller.
	 */
	public static final Codec CODEC = new Codec();

}
