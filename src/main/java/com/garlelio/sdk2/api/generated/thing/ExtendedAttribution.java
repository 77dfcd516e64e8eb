/*
 * Immutable model of an extended user attribution that can be read from JSON, written back to
 * JSON, passed through an Android Parcel, and streamed field by field through the nested Mapper.
 * fromJson removes each known key from a deep copy of the input and hands the value to a Builder,
 * whose setters also raise a per-field Presence flag; any keys left over become additionalValues.
 * toJson, Builder.set and the Mapper check those flags rather than null, so a field explicitly set
 * to null is kept apart from one never set. In IDENTITY mode, equality and hashing look only at
 * attributionId and at the additionalValues entries named in unknownIds, while other modes compare
 * every field. Mapper.merge overlays an update on an original through a MergeContext.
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
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains Extended user attribution properties
 */
public class ExtendedAttribution implements Parcelable, NodeAction, Authenticated {

	/**
	 * Flags for the fields that were explicitly set, taken from the Builder when it was built; a
	 * field can be present with a null value.
	 */
	public final Presence presence;

	/**
	 * A media entity attribution, source type specific.
	 */
	public final Integer attributionId;

	/**
	 * A Media entity attribution type ID
	 */
	public final Integer attributionTypeId;

	/**
	 * Data for an extended attribution
	 */
	public final ExtendedAttributionData data;

	/**
	 * A user contact info
	 */
	public final String profileContact;

	/**
	 * A direct user profile image link, if available
	 */
	public final String profileImage;

	/**
	 * A user profile name
	 */
	public final String profileName;

	/**
	 * The ID of the extended attribution source
	 */
	public final Integer sourceId;

	/**
	 * Time of the attribution
	 */
	public final Timestamp time;

	/**
	 * JSON keys that fromJson did not map to a known field, kept so toJson can write them back;
	 * null when none remained.
	 */
	private final ObjectNode additionalValues;
	/**
	 * Keys inside additionalValues that count toward identity equality and hashing; written back
	 * to JSON under "_unknownIds".
	 */
	private final List<String> unknownIds;


	/**
	 * Shared parser returned by getParser; it returns null for a null or JSON-null node.
	 */
	public static final Parser<ExtendedAttribution> factory = ExtendedAttribution::fromJson;

	/**
	 * Reached only through Builder.build, which supplies a fresh Presence snapshot; every value is
	 * passed through JsonValues.copy or copyNode before it is stored.
	 */
	private ExtendedAttribution(Builder builder, Presence presence) {
		this.presence = presence;
		this.attributionId = JsonValues.copy(builder.attributionId);
		this.attributionTypeId = JsonValues.copy(builder.attributionTypeId);
		this.data = JsonValues.copy(builder.data);
		this.profileContact = JsonValues.copy(builder.profileContact);
		this.profileImage = JsonValues.copy(builder.profileImage);
		this.profileName = JsonValues.copy(builder.profileName);
		this.sourceId = JsonValues.copy(builder.sourceId);
		this.time = JsonValues.copy(builder.time);
		this.additionalValues = JsonValues.copyNode(builder.additionalValues);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	public static ExtendedAttribution fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		// Removing keys from this deep copy leaves the caller's node untouched; a node that is not
		// an ObjectNode fails this cast with ClassCastException.
		ObjectNode copy = ((ObjectNode) node).deepCopy();
		Builder builder = new Builder();


        // remove both returns and drops the key, so once every known key is taken only unknown
        // keys remain in copy; a key that is present with a JSON null value still calls the setter
        // and marks the field present.
        JsonNode attributionIdNode = copy.remove("attribution_id");
        if (attributionIdNode != null) builder.attributionId(JsonValues.asInteger(attributionIdNode));

        JsonNode attributionTypeIdNode = copy.remove("attribution_type_id");
        if (attributionTypeIdNode != null) builder.attributionTypeId(JsonValues.asInteger(attributionTypeIdNode));

        JsonNode dataNode = copy.remove("data");
        if (dataNode != null) builder.data(ExtendedAttributionData.fromJson(dataNode));

        JsonNode profileContactNode = copy.remove("profile_contact");
        if (profileContactNode != null) builder.profileContact(JsonValues.asString(profileContactNode));

        JsonNode profileImageNode = copy.remove("profile_image");
        if (profileImageNode != null) builder.profileImage(JsonValues.asString(profileImageNode));

        JsonNode profileNameNode = copy.remove("profile_name");
        if (profileNameNode != null) builder.profileName(JsonValues.asString(profileNameNode));

        JsonNode sourceIdNode = copy.remove("source_id");
        if (sourceIdNode != null) builder.sourceId(JsonValues.asInteger(sourceIdNode));

        JsonNode timeNode = copy.remove("time");
        if (timeNode != null) builder.time(JsonValues.toTimestamp(timeNode));

        // "_unknownIds" is removed before the size check below, so it never ends up among the
        // additional values.
        builder.unknownIds(JsonValues.readList(copy.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // For example, {"attribution_id":5,"extra":1} leaves {"extra":1} as additionalValues,
        // while an input that holds only known keys leaves additionalValues null.
        if (copy.size() > 0) builder.additionalValues(copy);
		return builder.build();
	}
	@Override
	public ObjectNode toJson() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Testing presence instead of null means a field set to null on the builder is still
        // emitted, and a field that was never set is left out.
        if (presence.attributionId) node.put("attribution_id", JsonValues.toJsonValue(attributionId));
        if (presence.attributionTypeId) node.put("attribution_type_id", JsonValues.toJsonValue(attributionTypeId));
        if (presence.data) node.put("data", JsonValues.toJsonValue(data));
        if (presence.profileContact) node.put("profile_contact", JsonValues.toJsonValue(profileContact));
        if (presence.profileImage) node.put("profile_image", JsonValues.toJsonValue(profileImage));
        if (presence.profileName) node.put("profile_name", JsonValues.toJsonValue(profileName));
        if (presence.sourceId) node.put("source_id", JsonValues.toJsonValue(sourceId));
        if (presence.time) node.put("time", JsonValues.toJsonValue(time));
        // Added after the known fields, so a key here that repeats a known field name replaces the
        // value written above.
        if (additionalValues != null) node.putAll(additionalValues);
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return node;
	}

	@Override
	public String idString() {
		// Built from attributionId alone: an id of 7 gives
		// ExtendedAttribution{"attribution_id":7}, and an unset id gives ExtendedAttribution{}.
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.attributionId) node.put("attribution_id", JsonValues.toJsonValue(attributionId));
        return "ExtendedAttribution" + node.toString();
	}

	@Override
	public String toString() {
		return getTypeName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		// Uses IDENTITY so that it agrees with equals, which compares in the same mode.
		return hashWithMode(Model.EqualityMode.IDENTITY);
	}
	@Override
	public int hashWithMode(Model.EqualityMode mode) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		int result = 0;
// Starts from the attributionId hash and then folds in the value of each unknownIds key, in list
// order, with the usual 31 multiplier; a key missing from additionalValues adds 0.
result = result + (attributionId != null ? attributionId.hashCode() : 0);
		if (unknownIds != null && additionalValues != null) {
			for (String key : unknownIds) {
				JsonNode o = additionalValues.get(key);
				result = 31 * result + (o != null ? o.hashCode() : 0);
			}
		}
		// IDENTITY stops here, matching equalsWithMode, which returns right after comparing
		// attributionId.
		if (mode == Model.EqualityMode.IDENTITY) return result;
result = 31 * result + (attributionTypeId != null ? attributionTypeId.hashCode(): 0);
        // The nested data hash takes the same mode, so its own identity rules apply.
        result = 31 * result + (Equality.hash(mode, data));
result = 31 * result + (profileContact != null ? profileContact.hashCode(): 0);
result = 31 * result + (profileImage != null ? profileImage.hashCode(): 0);
result = 31 * result + (profileName != null ? profileName.hashCode(): 0);
result = 31 * result + (sourceId != null ? sourceId.hashCode(): 0);
result = 31 * result + (time != null ? time.hashCode(): 0);
		result = 31 * result + (additionalValues != null ? additionalValues.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		return equalsWithMode(Model.EqualityMode.IDENTITY, obj);
	}
	@Override
	public boolean equalsWithMode(Model.EqualityMode mode, Object obj) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		if (this == obj) return true;
		// Exact class match, so an instance of a subclass never equals an instance of this class.
		if (obj == null || getClass() != obj.getClass()) return false;

		ExtendedAttribution o = (ExtendedAttribution) obj;

		// Compares the union of both sides' unknown keys; a key absent on one side is compared as
		// null against the other side's value.
		if (unknownIds != null || o.unknownIds != null) {
			Set<String> keys = new HashSet<>();
			if (unknownIds != null) keys.addAll(unknownIds);
			if (o.unknownIds != null) keys.addAll(o.unknownIds);
			for (String key : keys) {
				JsonNode node1 = additionalValues != null ? additionalValues.get(key) : null;
				JsonNode node2 = o.additionalValues != null ? o.additionalValues.get(key) : null;
				if (!JsonComparator.areEqual(node1, node2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

			}
		}

		if (attributionId != null ? !attributionId.equals(o.attributionId) : o.attributionId != null) return false;
		// Under IDENTITY, two models with the same attributionId and the same unknown-key values
		// are equal even if their profile fields, data or time differ.
		if (mode == Model.EqualityMode.IDENTITY) return true;
		if (attributionTypeId != null ? !attributionTypeId.equals(o.attributionTypeId) : o.attributionTypeId != null) return false;
        // The nested data comparison runs in the same mode that was passed in.
        if (!Equality.areEqual(mode, data, o.data)) return false;
        if (profileContact != null ? !profileContact.equals(o.profileContact) : o.profileContact != null) return false;
        if (profileImage != null ? !profileImage.equals(o.profileImage) : o.profileImage != null) return false;
        if (profileName != null ? !profileName.equals(o.profileName) : o.profileName != null) return false;
        if (sourceId != null ? !sourceId.equals(o.sourceId) : o.sourceId != null) return false;
        if (time != null ? !time.equals(o.time) : o.time != null) return false;
		// In non-identity modes the whole additionalValues node must match, not only the
		// unknownIds entries.
		if (!JsonComparator.areEqual(additionalValues, o.additionalValues, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

		return true;
	}

	@Override
	public Parser getParser() {
		return factory;
	}

	@Override
	public ExtendedAttribution copy() {
		// Goes through Updater, so the copy keeps only attributionId, unknownIds and the
		// additionalValues entries named by unknownIds; every other field is unset in the result.
		return new Updater(this).build();
	}

	@Override
	public Map<String, Object> getFields() {
		// Only the nested data object is exposed here; scalar fields are not included.
		Map<String, Object> out =  new HashMap<>();
		out.put("data", data);
		return out;
	}

	@Override
	public void accept(Visitable.Visitor visitor) {
		
	}

	@Override
	public ExtendedAttribution withDefaults(Model original) {
		return null;
	}
	@Override
	public boolean isComplete() {
		
		
		return true;
	}

	@Override
	public String getTypeName() {
		return "ExtendedAttribution";
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy, so changes made by the caller do not reach this model's stored
		// node.
		return additionalValues != null ? additionalValues.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}
	/**
	 * Stores which field keys are present on model
	 */
	public static class Presence {
		/**
		 * Each flag is true when the matching Builder setter ran at least once, even if it was
		 * given null.
		 */
		public final boolean attributionId;
		public final boolean attributionTypeId;
		public final boolean data;
		public final boolean profileContact;
		public final boolean profileImage;
		public final boolean profileName;
		public final boolean sourceId;
		public final boolean time;

		/**
		 * Copies the flags, so later setter calls on the same builder do not alter a model that
		 * has already been built.
		 */
		private Presence(PresenceBuilder builder) {
			this.attributionId = builder.attributionId;
			this.attributionTypeId = builder.attributionTypeId;
			this.data = builder.data;
			this.profileContact = builder.profileContact;
			this.profileImage = builder.profileImage;
			this.profileName = builder.profileName;
			this.sourceId = builder.sourceId;
			this.time = builder.time;
		}

	}

	/**
	 * Used to store which fields have been set on the builder
	 */
	private static class PresenceBuilder {

		/**
		 * Mutable flags, all false at first, that the Builder setters switch on.
		 */
		private boolean attributionId;
		private boolean attributionTypeId;
		private boolean data;
		private boolean profileContact;
		private boolean profileImage;
		private boolean profileName;
		private boolean sourceId;
		private boolean time;
	}

	/**
	 * Builder used to build a new immutable model. Can also be used to partially update an existing one.
	 */
	public static class Builder implements ModelBuilder {

		protected Integer attributionId;
		protected Integer attributionTypeId;
		protected ExtendedAttributionData data;
		protected String profileContact;
		protected String profileImage;
		protected String profileName;
		protected Integer sourceId;
		protected Timestamp time;
		/**
		 * Stored by reference here; the model constructor passes them through JsonValues.copyNode
		 * and copy.
		 */
		private ObjectNode additionalValues;
		private List<String> unknownIds;
		/**
		 * Wrapped in a new Presence on every build, so one builder can be built more than once.
		 */
		private PresenceBuilder presence = new PresenceBuilder();

		public Builder() { }

		/**
		 * Create a builder that is initialized in the same state as the existing model, so that it can be updated
		 */
		public Builder(ExtendedAttribution tmp) {
			set(tmp);
		}

		/**
		 * Copies only the fields the source marks present, so new Builder(original).set(update)
		 * keeps original's values for every field that update did not set; Mapper.merge relies on
		 * this overlay.
		 */
		public Builder set(ExtendedAttribution tmp) {
			if (tmp.presence.attributionId) attributionId(tmp.attributionId);
			if (tmp.presence.attributionTypeId) attributionTypeId(tmp.attributionTypeId);
			if (tmp.presence.data) data(tmp.data);
			if (tmp.presence.profileContact) profileContact(tmp.profileContact);
			if (tmp.presence.profileImage) profileImage(tmp.profileImage);
			if (tmp.presence.profileName) profileName(tmp.profileName);
			if (tmp.presence.sourceId) sourceId(tmp.sourceId);
			if (tmp.presence.time) time(tmp.time);
			// Unconditional, unlike the fields above, so set(update) replaces the original's
			// additional values and unknown ids even when update's are null.
			additionalValues(tmp.additionalValues);
			unknownIds(tmp.unknownIds);
			return this;
		}

		/**
		 * Each setter raises its presence flag before storing, so passing null still counts as
		 * setting the field.
		 */
		public Builder attributionId(Integer val) {
            presence.attributionId = true;
            attributionId = JsonValues.copy(val);
            return this;
        }

		public Builder attributionTypeId(Integer val) {
            presence.attributionTypeId = true;
            attributionTypeId = JsonValues.copy(val);
            return this;
        }

		public Builder data(ExtendedAttributionData val) {
            presence.data = true;
            data = JsonValues.copy(val);
            return this;
        }

		public Builder profileContact(String val) {
            presence.profileContact = true;
            profileContact = JsonValues.copy(val);
            return this;
        }

		public Builder profileImage(String val) {
            presence.profileImage = true;
            profileImage = JsonValues.copy(val);
            return this;
        }

		public Builder profileName(String val) {
            presence.profileName = true;
            profileName = JsonValues.copy(val);
            return this;
        }

		public Builder sourceId(Integer val) {
            presence.sourceId = true;
            sourceId = JsonValues.copy(val);
            return this;
        }

		public Builder time(Timestamp val) {
            presence.time = true;
            time = JsonValues.copy(val);
            return this;
        }

		/**
		 * No presence flag is involved; the node is kept as given until build.
		 */
		public Builder additionalValues(ObjectNode node) {
			this.additionalValues = node;
			return this;
		}

		public Builder unknownIds(List<String> ids) {
			this.unknownIds = ids;
			return this;
		}

		public ExtendedAttribution build() {
			return new ExtendedAttribution(this, new Presence(presence));
		}

		@Override
		public Model buildModel() {
			return build();
		}
	}

	/**
	 * Builder that copies the identity field, the unknown ids and their values from an existing model.
	 */
	public static class Updater implements ModelBuilder {
		/**
		 * Delegate that holds state; Updater exposes only the identity-related setters.
		 */
		private final Builder attributionBuilder = new Builder();


		public Updater() { }

		public Updater(ExtendedAttribution tmp) {
			set(tmp);
		}

		public Updater set(ExtendedAttribution tmp) {
			// Only attributionId is carried over, and only when the source marks it present.
			if (tmp.presence.attributionId) attributionId(tmp.attributionId);
			unknownIds(tmp.unknownIds);
			// retain on a deep copy keeps only the unknown keys: {"a":1,"b":2} with unknownIds
			// ["a"] gives {"a":1}, and an empty or null list sets no additional values.
			if (attributionBuilder.unknownIds != null && !attributionBuilder.unknownIds.isEmpty() && tmp.additionalValues != null) {
				additionalValues(tmp.additionalValues.deepCopy().retain(attributionBuilder.unknownIds));
			}
			return this;
		}
		public Updater attributionId(Integer val) {
            attributionBuilder.attributionId(val);
            return this;
        }

		public Updater additionalValues(ObjectNode node) {
			attributionBuilder.additionalValues(node);
			return this;
		}

		public Updater unknownIds(List<String> ids) {
			attributionBuilder.unknownIds(ids);
			return this;
		}

		public ExtendedAttribution build() {
			return attributionBuilder.build();
		}

		@Override
		public Model buildModel() {
			return build();
		}
	}

	public static class Mapper implements ModelMapper<ExtendedAttribution, FieldWriter, FieldReader, Mapper.Holder> {

			/**
			 * Field names for the stream, with the nested data object's subfields flattened under
			 * a "_data__" prefix.
			 */
			public final Schema schema = Schema.builder("_ExtendedAttribution")
            .field("_attribution_id")
            .field("_attribution_type_id")
            .field("_data")
            .field("_data__additional_values")
            .field("_data__blurb")
            .field("_data__comment")
            .field("_data__quote")
            .field("_profile_contact")
            .field("_profile_image")
            .field("_profile_name")
            .field("_source_id")
            .field("_time")
            .build();

        /**
         * Schema for the string list entries that merge passes to mergeList, parsed with
         * STRING_PARSER.
         */
        public final Schema additionalValuesSchema = Schema.builder("_ExtendedAttribution__data__additional_values", false, JsonValues.STRING_PARSER).build();
    
		/**
		 * Built once per Mapper from additionalValuesSchema and returned by getObjectType.
		 */
		final Holder holder = new Holder(additionalValuesSchema);

		public static class Holder extends ObjectType {

		    		/**
		    		 * Holder for the nested data serializer, built from the same schema passed to
		    		 * this Holder, which is additionalValuesSchema in this Mapper.
		    		 */
		    		public final com.garlelio.sdk2.api.generated.thing.ExtendedAttributionData.Serializer.Holder dataHolder;
		    
		    
			public Holder(Schema schema) {
				super(schema);
				dataHolder = new com.garlelio.sdk2.api.generated.thing.ExtendedAttributionData.Serializer.Holder(schema);
			}
		}

		@Override
		public Schema getSchema() {
			return schema;
		}

		@Override
		public ObjectType getObjectType() {
			return holder;
		}



		@Override
		public ExtendedAttribution merge(ExtendedAttribution original, ExtendedAttribution update, MergeContext ctx) {
			// original may be null, meaning there is nothing to merge into; update is dereferenced
			// without a null check, so it must be non-null.
			Presence presence = original != null ? original.presence : null;
			Presence presence2 = update.presence;
			ExtendedAttribution out = null;

			// A merged model is only recorded when it is new or a non-identity field changed
			if (presence == null || JsonValues.isChanged(presence.attributionTypeId, presence2.attributionTypeId, original.attributionTypeId, update.attributionTypeId) || JsonValues.isChanged(presence.data, presence2.data, original.data, update.data) || JsonValues.isChanged(presence.profileContact, presence2.profileContact, original.profileContact, update.profileContact) || JsonValues.isChanged(presence.profileImage, presence2.profileImage, original.profileImage, update.profileImage) || JsonValues.isChanged(presence.profileName, presence2.profileName, original.profileName, update.profileName) || JsonValues.isChanged(presence.sourceId, presence2.sourceId, original.sourceId, update.sourceId) || JsonValues.isChanged(presence.time, presence2.time, original.time, update.time)) {
				// With an original, the update's present fields are laid over it; without one, the
				// update itself is recorded.
				out = original != null ? new Builder(original).set(update).build() : update;
				final ExtendedAttribution finalOut = out;
				// The writer callback captures the merged model, so the recorded fields are the
				// ones write emits for it.
				ctx.record(finalOut, schema, (FieldWriter writer) -> {
					write(writer, finalOut);
				});
			}
			// Runs whether or not a record was made, merging the string lists held in each side's
			// data.additionalValues, with null for any side that has no data.
			ctx.mergeList(additionalValuesSchema, update, null,
                original != null && original.data != null ? original.data.additionalValues : null,
                update != null && update.data != null ? update.data.additionalValues : null,
                    JsonValues.STRING_PARSER);

			// A model is returned only when the context lists update as changed: the one already
			// merged above, else a fresh overlay or update itself; otherwise null. This covers a
			// change found only by mergeList.
			return ctx.changed().contains(update) ? out != null ? out : original != null ? new Builder(original).set(update).build() : update : null;
		}
		@Override
		public void write(FieldWriter writer, ExtendedAttribution tmp) {
			// Each value goes out with its presence flag, in the same order read consumes them;
			// additionalValues and unknownIds are not written.
			writer.write(tmp.attributionId, tmp.presence.attributionId);
			writer.write(tmp.attributionTypeId, tmp.presence.attributionTypeId);
        
		    // The nested data object is written by its own serializer together with its presence
		    // flag.
		    ExtendedAttributionData.SERIALIZER.write(writer, tmp.data, tmp.presence.data);
        
			writer.write(tmp.profileContact, tmp.presence.profileContact);
			writer.write(tmp.profileImage, tmp.presence.profileImage);
			writer.write(tmp.profileName, tmp.presence.profileName);
			writer.write(tmp.sourceId, tmp.presence.sourceId);
			writer.write(tmp.time, tmp.presence.time);
        
		}

		@Override
		public ExtendedAttribution.Builder read(FieldReader reader, Holder holder) {
			ExtendedAttribution.Builder builder = new ExtendedAttribution.Builder();
			// Reads one flag per field, in write order, and calls the setter only when the flag is
			// set, so absent fields stay unset on the returned builder.
			if (reader.readFlag()) builder.attributionId(reader.readInteger());
			if (reader.readFlag()) builder.attributionTypeId(reader.readInteger());
			// The data field uses readFlag(4) and is decoded by the nested serializer with
			// dataHolder, passing the result to builder::data.
			if (reader.readFlag(4)) reader.readValue(ExtendedAttributionData.SERIALIZER, holder.dataHolder, builder::data);
			if (reader.readFlag()) builder.profileContact(reader.readString());
			if (reader.readFlag()) builder.profileImage(reader.readString());
			if (reader.readFlag()) builder.profileName(reader.readString());
			if (reader.readFlag()) builder.sourceId(reader.readInteger());
			if (reader.readFlag()) builder.time(reader.readTimestamp());
			// Returns the builder unbuilt, so the caller can adjust it before building.
			return builder;
		}
		@Override
		public String getTypeName() {
			return "ExtendedAttribution";
		}
		
		
	}

	/**
	 * Parcelable
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel carries only the toJson string, so only what toJson emits, including the
		// unknown keys and "_unknownIds", survives the trip.
		dest.writeString(this.toJson().toString());
	}
	public static final Parcelable.Creator<ExtendedAttribution> CREATOR = new Parcelable.Creator<ExtendedAttribution>() {

		@Override
		public ExtendedAttribution createFromParcel(Parcel parcel) {
			// Parses the string back through fromJson, which rebuilds presence flags from the keys
			// that are present.
			return ExtendedAttribution.fromJson(JsonValues.parse(parcel.readString()));
		}

		public ExtendedAttribution[] newArray(int size) {
			return new ExtendedAttribution[size];
		}
	};
	@Override
	public Authenticated.AuthType getAuthType() {
		// Declares that no authentication type applies to this model.
		return AuthType.NONE;
	}
	/**
	 * Shared Mapper instance holding the schemas and holder defined above.
	 */
	public static final Mapper mapper = new Mapper();
}
