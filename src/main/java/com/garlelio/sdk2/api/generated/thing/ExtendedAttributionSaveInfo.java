/*
 * Holds an attribution record with six optional fields and tracks which of them were explicitly
 * set, so JSON output can leave out keys that were never set. Each Builder setter marks its field
 * in a mutable PresenceFlags, and build() freezes those marks into the immutable FieldPresence
 * exposed as present. fromJson removes each known key from a deep copy of the input, so whatever
 * is left becomes unknownFields, and toJson merges it back in. Parceling goes through the same
 * JSON string. The Codec writes values paired with their presence marks and reads them back into a
 * Builder in the same field order, so the two orders must change together.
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
import com.garlelio.sdk2.api.codec.Url;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExtendedAttributionSaveInfo implements Parcelable, NodeAction, Authenticated {

	/**
	 * Returned by getJsonFactory, so generic parsing code reaches fromJson through this reference.
	 */
	public static final Parser<ExtendedAttributionSaveInfo> PARSER = ExtendedAttributionSaveInfo::fromJson;

	public static final Parcelable.Creator<ExtendedAttributionSaveInfo> CREATOR = new Parcelable.Creator<ExtendedAttributionSaveInfo>() {
		@Override
		public ExtendedAttributionSaveInfo createFromParcel(Parcel in) {
			// Mirrors writeToParcel, which stores toJson() as one string. After a parcel round
			// trip, the only fields marked present are the keys that toJson emitted.
			return fromJson(JsonValues.parse(in.readString()));
		}

		@Override
		public ExtendedAttributionSaveInfo[] newArray(int size) {
			return new ExtendedAttributionSaveInfo[size];
		}
	};

	public final String attributionTypeId;
	public final String blurb;
	public final String profileContact;
	public final Url profileImage;
	public final String profileName;
	public final String sourceId;

	/**
	 * Keys from the input JSON that matched no known field; null when none remained after fromJson
	 * removed the known keys.
	 */
	private final ObjectNode unknownFields;
	/**
	 * Ids that identityHash and identityEquals use to look up entries in unknownFields.
	 */
	private final List<String> unknownIds;

	public static final Codec CODEC = new Codec();

	public static class Codec implements com.garlelio.sdk2.api.model.spec.Codec<ExtendedAttributionSaveInfo, FieldWriter, FieldReader, ObjectType> {

		@Override
		public void write(FieldWriter writer, ExtendedAttributionSaveInfo value) {
			writeValue(writer, value, true);
		}

		/**
		 * When present is false only the type tag 7 is written and no field data follows. A null
		 * value still writes an object marker, so a reader sees an entry rather than nothing.
		 */
		public void writeValue(FieldWriter writer, ExtendedAttributionSaveInfo value, boolean present) {
			if (!present) {
				writer.writeInt(7);
				return;
			}
			if (value == null) {
				writer.write(value, true);
				return;
			}
			writer.write(value, true);
			// Each value goes out with its presence flag. The sequence must match the readFlag
			// sequence in read, or every later field would be decoded into the wrong slot.
			writer.write(value.attributionTypeId, value.present.attributionTypeId);
			writer.write(value.blurb, value.present.blurb);
			writer.write(value.profileContact, value.present.profileContact);
			writer.write(value.profileImage, value.present.profileImage);
			writer.write(value.profileName, value.present.profileName);
			writer.write(value.sourceId, value.present.sourceId);
		}

		@Override
		public Builder read(FieldReader reader, ObjectType type) {
			Builder builder = new Builder();
			// Each flag gates one value. When a flag is false, the setter is not called, so that
			// field's present mark stays false in the built model.
			if (reader.readFlag()) builder.setAttributionTypeId(reader.readString());
			if (reader.readFlag()) builder.setBlurb(reader.readString());
			if (reader.readFlag()) builder.setProfileContact(reader.readString());
			if (reader.readFlag()) builder.setProfileImage(reader.readUrl());
			if (reader.readFlag()) builder.setProfileName(reader.readString());
			if (reader.readFlag()) builder.setSourceId(reader.readString());
			return builder;
		}
	}

	/**
	 * Immutable snapshot of which setters were called, copied from a Builder's PresenceFlags when
	 * build() runs.
	 */
	public static class FieldPresence {
		public final boolean attributionTypeId;
		public final boolean blurb;
		public final boolean profileContact;
		public final boolean profileImage;
		public final boolean profileName;
		public final boolean sourceId;

		private FieldPresence(PresenceFlags flags) {
			this.attributionTypeId = flags.attributionTypeId;
			this.blurb = flags.blurb;
			this.profileContact = flags.profileContact;
			this.profileImage = flags.profileImage;
			this.profileName = flags.profileName;
			this.sourceId = flags.sourceId;
		}
	}

	/**
	 * Mutable marks owned by one Builder. Setters flip these to true, and nothing in this class
	 * sets them back to false.
	 */
	private static class PresenceFlags {
		private boolean attributionTypeId;
		private boolean blurb;
		private boolean profileContact;
		private boolean profileImage;
		private boolean profileName;
		private boolean sourceId;
	}

	/**
	 * A field passed to its setter is marked true even when the value was null, and toJson emits a
	 * key only for marked fields.
	 */
	public final FieldPresence present;

	private ExtendedAttributionSaveInfo(Builder builder, FieldPresence present) {
		this.present = present;
		this.attributionTypeId = JsonValues.copy(builder.attributionTypeId);
		this.blurb = JsonValues.copy(builder.blurb);
		this.profileContact = JsonValues.copy(builder.profileContact);
		this.profileImage = JsonValues.copy(builder.profileImage);
		this.profileName = JsonValues.copy(builder.profileName);
		this.sourceId = JsonValues.copy(builder.sourceId);

		unknownFields = JsonValues.copyNode(builder.unknownFields, new String[0]);
		unknownIds = JsonValues.copy(builder.unknownIds);
	}

	public static ExtendedAttributionSaveInfo fromJson(com.fasterxml.jackson.databind.JsonNode node) {
		if (node == null || node.isNull()) return null;
		// The deep copy lets the removals below leave the caller's node untouched. The casts throw
		// ClassCastException for non-object input such as an array or a string.
		node = ((ObjectNode) node).deepCopy();
		Builder builder = new Builder();

		// A key is removed rather than read, so that once every known key is taken, only
		// unrecognized keys remain. A key holding JSON null still returns a non-null node, so the
		// setter runs and the field is marked present.
		com.fasterxml.jackson.databind.JsonNode attribution_type_id = ((ObjectNode) node).remove("attribution_type_id");
		if (attribution_type_id != null) {
			builder.setAttributionTypeId(JsonValues.asString(attribution_type_id));
		}
		com.fasterxml.jackson.databind.JsonNode blurb = ((ObjectNode) node).remove("blurb");
		if (blurb != null) {
			builder.setBlurb(JsonValues.asString(blurb));
		}
		com.fasterxml.jackson.databind.JsonNode profile_contact = ((ObjectNode) node).remove("profile_contact");
		if (profile_contact != null) {
			builder.setProfileContact(JsonValues.asString(profile_contact));
		}
		com.fasterxml.jackson.databind.JsonNode profile_image = ((ObjectNode) node).remove("profile_image");
		if (profile_image != null) {
			builder.setProfileImage(JsonValues.asUrl(profile_image));
		}
		com.fasterxml.jackson.databind.JsonNode profile_name = ((ObjectNode) node).remove("profile_name");
		if (profile_name != null) {
			builder.setProfileName(JsonValues.asString(profile_name));
		}
		com.fasterxml.jackson.databind.JsonNode source_id = ((ObjectNode) node).remove("source_id");
		if (source_id != null) {
			builder.setSourceId(JsonValues.asString(source_id));
		}

		// A missing "_unknownIds" key falls back to JsonValues.STRING_PARSER, so the parsed model is
		// given that default list rather than null.
		builder.setUnknownIds(JsonValues.readStringList(((ObjectNode) node).remove("_unknownIds"), JsonValues.STRING_PARSER));
		// Only non-empty leftovers are kept. For example, the input {"blurb":"x","extra":1} ends
		// up as {"extra":1} here and becomes unknownFields, while {"blurb":"x"} leaves
		// unknownFields null.
		if (node.size() > 0) builder.setUnknownFields(((ObjectNode) node));
		return builder.build();
	}

	@Override
	public ObjectNode toJson() {
		// Starts from a fresh node, so the returned JSON holds only the marked fields, the unknown
		// fields, and _unknownIds.
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

		if (present.attributionTypeId) {
			node.put("attribution_type_id", JsonValues.copy(attributionTypeId));
		}
		if (present.blurb) {
			node.put("blurb", JsonValues.copy(blurb));
		}
		if (present.profileContact) {
			node.put("profile_contact", JsonValues.copy(profileContact));
		}
		if (present.profileImage) {
			node.put("profile_image", JsonValues.toJsonValue(profileImage));
		}
		if (present.profileName) {
			node.put("profile_name", JsonValues.copy(profileName));
		}
		if (present.sourceId) {
			node.put("source_id", JsonValues.copy(sourceId));
		}

		if (unknownFields != null) {
			// putAll runs after the known keys, so an entry in unknownFields with the same name as
			// a known key replaces it. This can happen when a builder is given such a node
			// directly.
			node.putAll(unknownFields);
		}
		// Writing the ids back lets a later fromJson on this output restore the same unknownIds
		// list.
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return node;
	}

	@Override
	public void visit(Visitable.Visitor visitor) {
	}

	@Override
	public String cacheKey() {
		// The suffix is the text of a newly created empty object node, so every instance produces
		// the same key.
		return "ExtendedAttributionSaveInfo"+JsonValues.OBJECT_MAPPER.createObjectNode().toString();
	}

	@Override
	public String toString() {
		// Prefixes the JSON with the type name, for example
		// ExtendedAttributionSaveInfo{"blurb":"x"}.
		return getName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		return identityHash(Model.EqualityMode.IDENTITY);
	}

	@Override
	public int identityHash(Model.EqualityMode equalityMode) {
		// A null mode is treated as IDENTITY. Both branches below are empty, so the mode does not
		// change the result.
		equalityMode = equalityMode != null ? equalityMode : Model.EqualityMode.IDENTITY;

		int result = 0;
		if (equalityMode == Model.EqualityMode.IDENTITY) {
		} else { // STATE
		}

		// Hashes the unknown field values for each listed id, in list order, before the known
		// fields. A listed id missing from unknownFields contributes 0.
		if (unknownIds != null && unknownFields != null) {
			for (String id : unknownIds) {
				com.fasterxml.jackson.databind.JsonNode o = unknownFields.get(id);
				result = 31 * result + (o != null ? o.hashCode() : 0);
			}
		}

		// Folds each field in with the usual 31 multiplier. A null field contributes 0, so unset
		// and null-valued fields hash the same.
		result = 31 * result + (attributionTypeId != null ? attributionTypeId.hashCode() : 0);
		result = 31 * result + (blurb != null ? blurb.hashCode() : 0);
		result = 31 * result + (profileContact != null ? profileContact.hashCode() : 0);
		result = 31 * result + (profileImage != null ? profileImage.hashCode() : 0);
		result = 31 * result + (profileName != null ? profileName.hashCode() : 0);
		result = 31 * result + (sourceId != null ? sourceId.hashCode() : 0);

		result = 31 * result + (unknownFields != null ? unknownFields.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return identityEquals(Model.EqualityMode.IDENTITY, o);
	}

	@Override
	public boolean identityEquals(Model.EqualityMode equalityMode, Object o) {
		equalityMode = equalityMode != null ? equalityMode : Model.EqualityMode.IDENTITY;

		if (this == o) {
			return true;
		} else if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ExtendedAttributionSaveInfo that = (ExtendedAttributionSaveInfo) o;

		if (equalityMode == Model.EqualityMode.IDENTITY) {
		} else { // STATE
		}

		// Takes the union of both sides' ids. An id that only one side lists is compared as null
		// against the other side's value, so it must be absent on both sides for the objects to be
		// equal.
		if (!(unknownIds == null && that.unknownIds == null)) {
			// Collect all of the unknown IDs from both
			Set<String> mergedUnknownIds = new HashSet<>();
			if (unknownIds != null) mergedUnknownIds.addAll(unknownIds);
			if (that.unknownIds != null) mergedUnknownIds.addAll(that.unknownIds);

			for (String id : mergedUnknownIds) {
				com.fasterxml.jackson.databind.JsonNode a = unknownFields != null ? unknownFields.get(id) : null;
				com.fasterxml.jackson.databind.JsonNode b = that.unknownFields != null ? that.unknownFields.get(id) : null;
				if (!JsonComparator.areEqual(a, b, JsonComparator.Mode.ANY_NUMERICAL)) return false;
			}
		}

		// Presence flags are not compared, so a field that was never set equals one that was
		// explicitly set to null.
		if (attributionTypeId != null ? !attributionTypeId.equals(that.attributionTypeId) : that.attributionTypeId != null)
			return false;
		if (blurb != null ? !blurb.equals(that.blurb) : that.blurb != null)
			return false;
		if (profileContact != null ? !profileContact.equals(that.profileContact) : that.profileContact != null)
			return false;
		if (profileImage != null ? !profileImage.equals(that.profileImage) : that.profileImage != null)
			return false;
		if (profileName != null ? !profileName.equals(that.profileName) : that.profileName != null)
			return false;
		if (sourceId != null ? !sourceId.equals(that.sourceId) : that.sourceId != null)
			return false;

		// Compares the whole unknown node as well, which covers keys that neither unknownIds list
		// names.
		if (!JsonComparator.areEqual(unknownFields, that.unknownFields, JsonComparator.Mode.ANY_NUMERICAL)) return false;
		return true;
	}

	@Override
	public Parser getJsonFactory() {
		return PARSER;
	}

	/**
	 * copyModel delegates here, so it returns whatever this method returns.
	 */
	public ExtendedAttributionSaveInfo copy() {
		return null;
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy, so callers cannot change this model's unknownFields through it;
		// returns null when there are none.
		return unknownFields != null ? unknownFields.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		// Returns the held list itself, not a new list.
		return unknownIds;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

	@Override
	public Map<String, Object> toMap() {
		return new HashMap<>();
	}

	public ExtendedAttributionSaveInfo copyWith(Model newer) {
		return null;
	}

	@Override
	public Authenticated.AuthType getAuthType() {
		// Reports that no authentication type applies to this model.
		return Authenticated.AuthType.NONE;
	}

	@Override
	public Model merge(Model higherPriority) {
		// Delegates to copyWith with the higher-priority model.
		return copyWith(higherPriority);
	}

	@Override
	public Model copyModel() {
		return copy();
	}

	@Override
	public String getName() {
		return "ExtendedAttributionSaveInfo";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel in, int flags) {
		// Writes the whole state as one JSON string; createFromParcel reads that string back.
		in.writeString(toJson().toString());
	}

	public static class Builder implements ModelBuilder {

		protected String attributionTypeId;
		protected String blurb;
		protected String profileContact;
		protected Url profileImage;
		protected String profileName;
		protected String sourceId;

		/**
		 * build() copies these booleans into a new FieldPresence, so setter calls made after
		 * build() do not change an already built model.
		 */
		private PresenceFlags present = new PresenceFlags();
		private ObjectNode unknownFields;
		private List<String> unknownIds;


		public Builder() {
		}

		@Override
		public Model buildNode() {
			return build();
		}

		/**
		* the attribution type id
		*/
		public Builder setAttributionTypeId(String attributionTypeId) {
			// Marks the field before storing it, so even a null argument makes toJson emit this
			// key.
			this.present.attributionTypeId = true;
			this.attributionTypeId = JsonValues.copy(attributionTypeId);
			return this;
		}

		/**
		* a blurb describing the attribution
		*/
		public Builder setBlurb(String blurb) {
			this.present.blurb = true;
			this.blurb = JsonValues.copy(blurb);
			return this;
		}

		public Builder setProfileContact(String profileContact) {
			this.present.profileContact = true;
			this.profileContact = JsonValues.copy(profileContact);
			return this;
		}

		/**
		* image of the attribution
		*/
		public Builder setProfileImage(Url profileImage) {
			this.present.profileImage = true;
			this.profileImage = JsonValues.copy(profileImage);
			return this;
		}

		/**
		* the name of who/where the attribution represents
		*/
		public Builder setProfileName(String profileName) {
			this.present.profileName = true;
			this.profileName = JsonValues.copy(profileName);
			return this;
		}

		/**
		* the identifier for who/where the attribution represents
		*/
		public Builder setSourceId(String sourceId) {
			this.present.sourceId = true;
			this.sourceId = JsonValues.copy(sourceId);
			return this;
		}

		public Builder setUnknownFields(ObjectNode unknownFields) {
			// Stores the node reference as given. Unknown fields and ids carry no presence marks;
			// toJson relies on their null checks instead.
			this.unknownFields = unknownFields;
			return this;
		}

		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		public ExtendedAttributionSaveInfo build() {
			// Creates a fresh FieldPresence from the current flags on each call, so one builder
			// can produce several models with different presence snapshots.
			return new ExtendedAttributionSaveInfo(this, new FieldPresence(this.present));
		}
	}
}
