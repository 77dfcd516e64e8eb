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
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Looks up an item by its short code.
 */
public class GetItemForShortCode implements Parcelable, NodeAction, Authenticated
{

	/**
	 * The version number of this schema.
	 */
	public final String version;

	/**
	 * Ref: Item<br>
	 * 
	 */
	public final Item item;

	/**
	 * The short code to look up.
	 */
	public final String shortCode;

	/**
	 * Which fields are set.
	 * @see Presence
	 */
	public final Presence presence;

	/**
	 * Holds any original json fields that were not part of the schema, so we dont lose them.
	 */
	private final ObjectNode extraFields;

	/**
	 * Holds the keys of any original json fields that were not part of the schema.
	 */
	private final List<String> unknownIds;

	////////////////////////////////////////////////////////////
	// builder
	////////////////////////////////////////////////////////////

	/**
	 * Tracks which fields have been set.
	 */
	private static class PresenceBuilder {
		private final boolean hasVersion;

		private boolean hasShortCode;

		/**
		 * Ref: Item<br>
		 * 
		 */
		private boolean hasItem;

		private PresenceBuilder() {
			// Version is fixed by the constructor rather than set through the builder, so it
			// always counts as present.
			hasVersion = true;
		}
	}

	public static class Builder implements ModelBuilder {
		/**
		 * The short code to look up.
		 */
		protected String shortCode;

		/**
		 * Ref: Item<br>
		 * 
		 */
		protected Item item;

		private ObjectNode extraFields;

		private List<String> unknownIds;

		private PresenceBuilder presence = new PresenceBuilder();

		/**
		 * Builder with no fields set
		 */
		public Builder() {
		}

		/**
		 * Builder with fields populated from existing instance
		 */
		public Builder(GetItemForShortCode value) {
			copyFrom(value);
		}

		/**
		 * Copies the fields that are present in {@code value}.
		 */
		public Builder copyFrom(GetItemForShortCode value) {
			if (value.presence.hasShortCode) {
				setShortCode(value.shortCode);
			}

			if (value.presence.hasItem) {
				setItem(value.item);
			}

			// Extra fields and unknown ids are replaced unconditionally, even when value holds
			// null, unlike the schema fields, which are only copied when present.
			setExtraFields(value.extraFields);

			setUnknownIds(value.unknownIds);

			return this;
		}

		/**
		 * The short code to look up.
		 */
		public Builder setShortCode(String value) {
			presence.hasShortCode = true;
			// The value is cleaned again in the constructor, so whatever is stored here passes
			// through cleanString twice.
			this.shortCode = JsonValues.copy(value);
			return this;
		}

		/**
		 * Ref: Item<br>
		 * 
		 */
		public Builder setItem(Item value) {
			presence.hasItem = true;
			this.item = JsonValues.copy(value);
			return this;
		}

		/**
		 * Sets all fields that didn't correspond to a formal field.
		 */
		public Builder setExtraFields(ObjectNode value) {
			this.extraFields = value;
			return this;
		}

		/**
		 * Sets the ids of fields that were not part of the schema.
		 */
		public Builder setUnknownIds(List<String> value) {
			this.unknownIds = value;
			return this;
		}

		public GetItemForShortCode build() {
			// The presence flags are snapshotted into an immutable Presence, so later setter calls
			// on this builder do not change instances already built.
			return new GetItemForShortCode(this, new Presence(presence));
		}

		@Override
		public Model buildNode() {
			return build();
		}
	}

	/**
	 * For when we need to create instances with only a subset of fields present.
	 */
	public static class FilteredBuilder implements ModelBuilder {
		private final Builder builder = new Builder();

		public FilteredBuilder() {
		}

		public FilteredBuilder(GetItemForShortCode value) {
			copyFrom(value);
		}

		public FilteredBuilder copyFrom(GetItemForShortCode value) {
			if (value.presence.hasShortCode) {
				withShortCode(value.shortCode);
			}

			withUnknownIds(value.unknownIds);

			// Only the short code and the unknown extra fields are copied; the item is dropped, so
			// copy() yields an instance with hasItem false.
			if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && value.extraFields != null) {
				// Keeps only the extra fields listed in unknownIds, on a deep copy so the source
				// instance's node is left untouched.
				withExtraFields(value.extraFields.deepCopy().retain(builder.unknownIds));
			}

			return this;
		}

		public FilteredBuilder withShortCode(String value) {
			builder.setShortCode(value);
			return this;
		}

		public FilteredBuilder withExtraFields(ObjectNode value) {
			builder.setExtraFields(value);
			return this;
		}

		public FilteredBuilder withUnknownIds(List<String> value) {
			builder.setUnknownIds(value);
			return this;
		}

		public GetItemForShortCode build() {
			return builder.build();
		}

		@Override
		public Model buildNode() {
			return build();
		}
	}

	public static class Presence {
		public final boolean hasVersion;
		public final boolean hasShortCode;
		public final boolean hasItem;

		private Presence(PresenceBuilder builder) {
			// The version is always present because the constructor fixes it to "1"; the builder's
			// flag is ignored here.
			this.hasVersion = true;
			this.hasShortCode = builder.hasShortCode;
			this.hasItem = builder.hasItem;
		}
	}

	////////////////////////////////////////////////////////////
	// constructors
	////////////////////////////////////////////////////////////

	private GetItemForShortCode(Builder builder, Presence p) {
		this.version = "1";
		this.presence = p;

		// Initialize fields in field declaration order
		this.shortCode = JsonValues.copy(builder.shortCode);
		this.item = JsonValues.copy(builder.item);

		// Initialize extra field tracking
		this.extraFields = JsonValues.copyNode(builder.extraFields);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Parse this structured object from a JSON instance.
	 */
	public static GetItemForShortCode fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;

		// Make a defensive copy that we can destroy while parsing.
		ObjectNode fields = ((ObjectNode) json).deepCopy();

		Builder builder = new Builder();

		// The version is discarded because the constructor always writes "1"; leaving it in would
		// push it into the extra fields.
		fields.remove("version");

		JsonNode shortCode = fields.remove("short_code");
		if (shortCode != null) {
			builder.setShortCode(JsonValues.asString(shortCode));
		}

		JsonNode item = fields.remove("item");
		if (item != null) {
			builder.setItem(Item.fromJson(item));
		}

		// Unknown ids are removed before the leftovers are taken, so "_unknownIds" never ends up
		// inside extraFields.
		builder.setUnknownIds(JsonValues.readList(fields.remove("_unknownIds"), JsonValues.STRING_PARSER));

		// Pick up any remaining extra fields not recognized from the current version of the schema.
		if (fields.size() > 0) {
			builder.setExtraFields(fields);
		}

		return builder.build();
	}

	/**
	 * Serialize this object, including the extra fields that were not part of the schema.
	 */
	@Override
	public ObjectNode toJson() {
		ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();

		if (presence.hasItem) {
			json.put("item", JsonValues.toJsonValue(this.item));
		}

		if (presence.hasShortCode) {
			json.put("short_code", JsonValues.toJsonValue(this.shortCode));
		}

		json.put("version", JsonValues.toJsonValue(version));

		if (extraFields != null) {
			// Extra fields are written after the schema fields, so an extra key with the same name
			// as a schema field would overwrite it.
			json.putAll(extraFields);
		}

		// Write out a list of fields that were not part of the schema so we can re-build those fields again in the future.
		JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));

		return json;
	}

	@Override
	public String cacheKey() {
		ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();

		// Only include fields that are used in equality
		if (presence.hasShortCode) {
			json.put("short_code", JsonValues.toJsonValue(this.shortCode));
		}

		json.put("version", JsonValues.toJsonValue(version));

		// The item is a result, not a request parameter, so it is left out. Two requests for the
		// same short code share a key whether or not they have been answered.
		return "getItemForShortCode" + json.toString();
	}

	@Override
	public String toString() {
		return getName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		return computeHash(Model.EqualityMode.IDENTITY);
	}

	@Override
	public int computeHash(Model.EqualityMode mode) {
		if (mode == null) {
			mode = Model.EqualityMode.IDENTITY;
		}

		int result = 0;

		// identity props
		result = 31 * result + (version != null ? version.hashCode() : 0);
		// Only version and shortCode identify this action. In IDENTITY mode, a request and its
		// filled-in response therefore hash and compare equal.
		result = 31 * result + (shortCode != null ? shortCode.hashCode() : 0);

		// Include any fields we did not recognize
		if (unknownIds != null && extraFields != null) {
			// The loop walks the ids in list order, so the same ids listed in a different order
			// may produce a different hash.
			for (String fieldId : unknownIds) {
				JsonNode value = extraFields.get(fieldId);
				result = 31 * result + (value != null ? value.hashCode() : 0);
			}
		}

		if (mode == Model.EqualityMode.IDENTITY) {
			return result;
		}

		// state props
		result = 31 * result + Equality.hash(mode, item);

		// Include any extra fields in our state props for deep equality
		// identity and other fields are caught by the above
		result = 31 * result + (extraFields != null ? extraFields.hashCode() : 0);

		return result;
	}

	@Override
	public boolean equals(Object o) {
		return isEqual(Model.EqualityMode.IDENTITY, o);
	}

	@Override
	public boolean isEqual(Model.EqualityMode mode, Object o) {
		if (mode == null) {
			mode = Model.EqualityMode.IDENTITY;
		}

		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		GetItemForShortCode getItemForShortCode = (GetItemForShortCode) o;

		// First check any fields that were not part of the schema. Ensure they are all and only all set on both objects.
		if (unknownIds != null || getItemForShortCode.unknownIds != null) {
			// We only track unknown ids in either of the lists
			Set<String> allUnknownIds = new HashSet<>();
			if (unknownIds != null) {
				allUnknownIds.addAll(unknownIds);
			}
			if (getItemForShortCode.unknownIds != null) {
				allUnknownIds.addAll(getItemForShortCode.unknownIds);
			}

			for (String fieldId : allUnknownIds) {
				JsonNode value1 = null;
				JsonNode value2 = null;
				if (extraFields != null) {
					value1 = extraFields.get(fieldId);
				}
				if (getItemForShortCode.extraFields != null) {
					value2 = getItemForShortCode.extraFields.get(fieldId);
				}

				// ANY_NUMERICAL lets numbers of different JSON types, such as 1 and 1.0, compare
				// equal.
				if (!JsonComparator.areEqual(value1, value2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
					// There is a discrepancy in an unknown field
					return false;
				}
			}
		}

		// Compare identity fields
		if (version != null ? !version.equals(getItemForShortCode.version) : getItemForShortCode.version != null) return false;
		if (shortCode != null ? !shortCode.equals(getItemForShortCode.shortCode) : getItemForShortCode.shortCode != null) return false;

		if (mode == Model.EqualityMode.IDENTITY) {
			return true;
		}

		// compare state fields
		if (!Equality.areEqual(mode, item, getItemForShortCode.item)) return false;

		// Include any extra fields in our state props for deep equality
		// identity and other fields are caught explicitly above
		if (!JsonComparator.areEqual(extraFields, getItemForShortCode.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

		return true;
	}

	@Override
	public Parser getParser() {
		return PARSER;
	}

	@Override
	public ObjectNode getNode() {
		return extraFields != null ? extraFields.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}

	public GetItemForShortCode copy() {
		return new FilteredBuilder(this).build();
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("item", item);
		return map;
	}

	public static final GetItemForShortCodeMapper MAPPER = new GetItemForShortCodeMapper();

	public static final Parser<GetItemForShortCode> PARSER = GetItemForShortCode::fromJson;

	public static class GetItemForShortCodeMapper implements ModelMapper<GetItemForShortCode, FieldWriter, FieldReader, ObjectType> {
		public final Schema schema = Schema.builder("_getItemForShortCode")
			.field("_item", "Item")
			.field("_short_code")
			.field("_version")
			.build();

		final ObjectType fieldType = ObjectType.ACTION;

		@Override
		public Schema getSchema() {
			return schema;
		}

		@Override
		public GetItemForShortCode merge(GetItemForShortCode cur, GetItemForShortCode next, MergeContext mergeContext) {
			GetItemForShortCode merged = null;
			Presence presence = cur != null ? cur.presence : null;
			Presence nextPresence = next.presence;

			// Everything here must be the same or else we can't update this object to the newer state
			if (presence == null || JsonValues.isUnchanged(presence.hasItem, nextPresence.hasItem, cur.item, next.item)) {
				merged = cur != null
						? new Builder(cur).copyFrom(next).build()
						: next;

				final GetItemForShortCode object = merged;
				// The merged object is captured in a final local so the lambda writes the values
				// as they stand at registration time.
				mergeContext.record(object, schema, (FieldWriter f) -> write(f, object));
			}

			// Only return a result if the incoming object is among the context's updated objects
			if (mergeContext.changed().contains(next)) {
				return merged != null
						? merged
						: cur != null
						? new Builder(cur).copyFrom(next).build()
						: next;
			}
			else {
				return null;
			}
		}

		@Override
		public Builder read(FieldReader f, ObjectType p) {
			GetItemForShortCode.Builder b = new GetItemForShortCode.Builder();

			// Fields are read positionally and must match the order in which they were written.
			// This reader takes the item first, then the short code.
			if (f.readFlag()) {
				f.readValue(v -> {
					b.setItem((Item) v);
				});
			}

			if (f.readFlag()) {
				b.setShortCode(f.readString());
			}

			return b;
		}

		@Override
		public void write(FieldWriter f, GetItemForShortCode m) {
			// The write order here is item, short code, version. It has to agree with the schema
			// declaration order and with read().
			f.write(m.item, m.presence.hasItem);
			f.write(m.shortCode, m.presence.hasShortCode);
			f.write(m.version, m.presence.hasVersion);
		}

		@Override
		public ObjectType getType() {
			return fieldType;
		}

		@Override
		public String getName() {
			return "getItemForShortCode";
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The parcel holds the full JSON form, extra and unknown fields included, so
		// createFromParcel restores it through fromJson.
		out.writeString(toJson().toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<GetItemForShortCode> CREATOR = new Creator<GetItemForShortCode>() {

		@Override
		public GetItemForShortCode createFromParcel(Parcel source) {
			return fromJson(JsonValues.parse(source.readString()));
		}

		@Override
		public GetItemForShortCode[] newArray(int size) {
			return new GetItemForShortCode[size];
		}
	};

	@Override
	public void collectItems(Visitable.Visitor visitor) {
        if (item != null) {
    		visitor.visit(item, true);
        }
	}

	/**
	 * Returns a copy with the item replaced by {@code value} if it equals the current item, otherwise null.
	 */
	public GetItemForShortCode withItem(Model value) {
		// The item is only swapped for a value that is equal to the current item, so an updated
		// version of the same item can be taken in. Anything else returns null, meaning this node
		// holds nothing to update. A null value throws here.
		if (item != null && value.equals(item)) {
			return new Builder(this)
				.setItem((Item) value)
				.build();
		}

		return null;
	}

	@Override
	public Model updateWith(Model modelTree) {
		// Delegates to withItem, so the only part of this node that can be updated is its item.
		return withItem(modelTree);
	}

	@Override
	public Model copyNode() {
		return copy();
	}

	@Override
	public String getName() {
		return "getItemForShortCode";
	}

	@Override
	public boolean isAuthRequired() {
		return true;
	}

	@Override
	public Authenticated.AuthType getAuthType() {
		return Authenticated.AuthType.USER_OPTIONAL;
	}
}
