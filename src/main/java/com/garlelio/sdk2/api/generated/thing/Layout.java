/*
 * Holds an immutable layout value with six optional parts (display type, display attributes, data,
 * header, footer and empty state) and converts it to and from JSON, Android parcels and a
 * field-level codec. Values enter through Builder, whose setters also record which fields were
 * set. build() freezes those flags into a FieldSet that toJson, copyFrom and Codec.write consult,
 * so a field set to null differs from one never set. fromJson removes each known key from a copy
 * of the input and keeps the rest as extra fields, which toJson writes back and equality compares
 * together with the entries named by the unknown-id list. Parcels carry the JSON text, so they
 * follow the same path.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.Authenticated.AuthType;
import com.garlelio.sdk2.api.Thing;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.generated.enums.SectionType;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Layout implements Parcelable, Thing, Authenticated {

	//================================================================================
	// Fields
	//================================================================================

	public final SectionType displayType;
	public final LayoutDisplayAttributes displayAttributes;
	public final LayoutData data;
	public final SupplementaryView header;
	public final SupplementaryView footer;
	public final LayoutEmptyState emptyState;

	/**
	 * Object members left over after fromJson removed every known key, or null when none remained;
	 * toJson copies them back into the output and equality compares them.
	 */
	private final ObjectNode extraFields;

	/**
	 * Names of entries in extraFields that hashing and equality look up one by one; read from the
	 * _unknownIds key and written back under it.
	 */
	private final List<String> unknownIds;

    /**
     * A flag can be true while its value is null, for example after setData(null), so presence and
     * not nullness decides whether toJson, copyFrom and Codec.write treat a field as set.
     */
    private final FieldSet present;
    /**
     * Read-only snapshot of a FieldSetBuilder taken in build(); later setter calls on the same
     * builder don't change the flags of a Layout already built.
     */
    public static class FieldSet {

        public final boolean hasDisplayType;
        public final boolean hasDisplayAttributes;
        public final boolean hasData;
        public final boolean hasHeader;
        public final boolean hasFooter;
        public final boolean hasEmptyState;

        private FieldSet(FieldSetBuilder builder) {
            this.hasDisplayType = builder.hasDisplayType;
            this.hasDisplayAttributes = builder.hasDisplayAttributes;
            this.hasData = builder.hasData;
            this.hasHeader = builder.hasHeader;
            this.hasFooter = builder.hasFooter;
            this.hasEmptyState = builder.hasEmptyState;
        }

    }

    /**
     * Mutable flags owned by one Builder; each setter for a modeled field sets its flag to true,
     * and nothing resets a flag.
     */
    private static class FieldSetBuilder {

        private boolean hasDisplayType;
        private boolean hasDisplayAttributes;
        private boolean hasData;
        private boolean hasHeader;
        private boolean hasFooter;
        private boolean hasEmptyState;

    }

	//================================================================================
	// Required Methods
	//================================================================================

	private Layout(Builder builder, FieldSet present) {
        // present comes from build(), which snapshots the builder's flags; each value field is
        // then taken from the builder through JsonValues.copy and stays null when its setter was
        // never called.
        this.present = present;

		this.displayType = (SectionType) JsonValues.copy((EnumValue) builder.displayType);			/* default: null */
		this.displayAttributes = JsonValues.copy(builder.displayAttributes);			/* default: null */
		this.data = JsonValues.copy(builder.data);			/* default: null */
		this.header = JsonValues.copy(builder.header);			/* default: null */
		this.footer = JsonValues.copy(builder.footer);			/* default: null */
		this.emptyState = JsonValues.copy(builder.emptyState);			/* default: null */

		this.extraFields = JsonValues.copyNode(builder.extraFields);

        this.unknownIds = JsonValues.copy(builder.unknownIds);

	}

	//================================================================================
	// JSON Serialization
	//================================================================================

	public static final Parser<Layout> PARSER = Layout::fromJson;

	/**
	 * Returns null if the jsonNode was null or a JSON null.
	 */
	public static Layout fromJson(JsonNode jsonNode) {
		// Any other node that is not an object fails the ObjectNode cast with a
		// ClassCastException.
		if (jsonNode == null || jsonNode.isNull()) return null;
		// Works on a deep copy because each known key is removed below; the caller's node keeps
		// its keys, and what remains at the end is only the unrecognised keys.
		ObjectNode json = ((ObjectNode) jsonNode).deepCopy();

		Builder builder = new Builder();

		// The presence flag is set whenever the key exists, whatever fromJson returns for its
		// value, so toJson writes the key back; an absent key leaves the flag false and the key is
		// omitted.
		JsonNode displayType = json.remove("displayType");
		if (displayType != null) {
			builder.setDisplayType(SectionType.fromJson(displayType));
		}

		JsonNode displayAttributes = json.remove("displayAttributes");
		if (displayAttributes != null) {
			builder.setDisplayAttributes(LayoutDisplayAttributes.fromJson(displayAttributes));
		}

		JsonNode data = json.remove("data");
		if (data != null) {
			builder.setData(LayoutData.fromJson(data));
		}

		JsonNode header = json.remove("header");
		if (header != null) {
			builder.setHeader(SupplementaryView.fromJson(header));
		}

		JsonNode footer = json.remove("footer");
		if (footer != null) {
			builder.setFooter(SupplementaryView.fromJson(footer));
		}

		JsonNode emptyState = json.remove("emptyState");
		if (emptyState != null) {
			builder.setEmptyState(LayoutEmptyState.fromJson(emptyState));
		}

        // _unknownIds is removed before the leftover check so it never lands in extraFields;
        // readList's result is stored as it comes, also for a missing key.
        builder.setUnknownIds(JsonValues.readList(json.remove("_unknownIds"), JsonValues.STRING_PARSER));

		// Example: input {"data":{},"x":1} leaves {"x":1} here, which becomes extraFields; input
		// {"data":{}} leaves an empty node, and extraFields stays null.
		if (json.size() > 0) {
			builder.setExtraFields(json);
		}

		return builder.build();
	}

	@Override
	public ObjectNode toJson() {
		// Keys are added in alphabetical order rather than declaration order; ObjectNode keeps
		// insertion order, so this is the order seen in the output text.
		ObjectNode result = JsonValues.OBJECT_MAPPER.createObjectNode();

		if (present.hasData) {
			result.put("data", JsonValues.toJsonValue(data));
		}

		if (present.hasDisplayAttributes) {
			result.put("displayAttributes", JsonValues.toJsonValue(displayAttributes));
		}

		if (present.hasDisplayType) {
			result.put("displayType", JsonValues.toJsonValue(displayType));
		}

		if (present.hasEmptyState) {
			result.put("emptyState", JsonValues.toJsonValue(emptyState));
		}

		if (present.hasFooter) {
			result.put("footer", JsonValues.toJsonValue(footer));
		}

		if (present.hasHeader) {
			result.put("header", JsonValues.toJsonValue(header));
		}

		// putAll runs after the known keys, so an extra field sharing a name with one of them,
		// which fromJson never produces but setExtraFields can, replaces it.
		if (extraFields != null){
			result.putAll(extraFields);
		}
        JsonValues.put(result, "_unknownIds", JsonValues.toJsonValue(unknownIds));

		return result;
	}

	//================================================================================
	// Object Boilerplate
	//================================================================================

	@Override
	public String cacheKey() {
		// The key is built from the name and a new empty object node, so it does not vary with
		// this instance's fields.
		return getName() + JsonValues.OBJECT_MAPPER.createObjectNode();
	}

	@Override
	public String toString() {
		// Runs a full toJson on every call.
		return getName() + toJson().toString();
	}

	@Override
	public String getName() {
		return "Layout";
	}

	//================================================================================
	// Equality
	//================================================================================

	@Override
	public int hashCode() {
		return hashWithMode(EqualityMode.IDENTITY);
	}

	@Override
	public int hashWithMode(EqualityMode mode) {
		if (mode == null) mode = EqualityMode.IDENTITY;
		// IDENTITY is mapped to STATE, so IDENTITY, STATE and a null mode all hash the same way.
		if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;

		int result = 0;

		// Unknown entries are folded in the order of unknownIds, and an id missing from
		// extraFields adds 0; with ids [a, b] and extraFields {a: X}, result is 31*hash(X) + 0
		// before the field terms.
		if (unknownIds != null && extraFields != null) {
			for (String unknownId : this.unknownIds) {
				JsonNode unknown = extraFields.get(unknownId);
				int unknownHash = unknown != null ? unknown.hashCode() : 0;
				result = 31 * result + unknownHash;
			}
		}

		// displayType uses its own hashCode regardless of mode, matching how equalsWithMode
		// compares it.
		result = 31 * result + (displayType != null ? displayType.hashCode() : 0);
		result = 31 * result + Equality.hash(mode, displayAttributes);
		result = 31 * result + Equality.hash(mode, data);
		result = 31 * result + Equality.hash(mode, header);
		result = 31 * result + Equality.hash(mode, footer);
		result = 31 * result + Equality.hash(mode, emptyState);

		// extraFields is also hashed as a whole, so entries named in unknownIds enter the hash
		// twice.
		result = 31 * result + (extraFields != null ? extraFields.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object other) {
		return equalsWithMode(EqualityMode.IDENTITY, other);
	}

	@Override
	public boolean equalsWithMode(EqualityMode mode, Object other) {
		if (mode == null) mode = EqualityMode.IDENTITY;
		// Same mapping as in hashWithMode, so equals and hashCode agree on the mode used.
		if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;

		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;
		Layout that = (Layout) other;

		// Ids from both sides are merged into one set, so an id listed on only one side is still
		// compared; a side without extraFields contributes null for every id.
		if (this.unknownIds != null || that.unknownIds != null) {
			Set<String> unknownIds = new HashSet<>();
			if (this.unknownIds != null) unknownIds.addAll(this.unknownIds);
			if (that.unknownIds != null) unknownIds.addAll(that.unknownIds);

			for (String unknownId : unknownIds) {
				JsonNode a = this.extraFields != null ? this.extraFields.get(unknownId) : null;
				JsonNode b = that.extraFields != null ? that.extraFields.get(unknownId) : null;
				if (!JsonComparator.areEqual(a, b, JsonComparator.Mode.ANY_NUMERICAL)) return false;
			}
		}
		// displayType is compared with equals regardless of mode, while the other five fields go
		// through Equality.areEqual with the mode.
		if (displayType != null ? !displayType.equals(that.displayType) : that.displayType != null) return false;
		if (!Equality.areEqual(mode, displayAttributes, that.displayAttributes)) return false;
		if (!Equality.areEqual(mode, data, that.data)) return false;
		if (!Equality.areEqual(mode, header, that.header)) return false;
		if (!Equality.areEqual(mode, footer, that.footer)) return false;
		if (!Equality.areEqual(mode, emptyState, that.emptyState)) return false;

		// The full extra-field nodes are compared last, with the same comparator mode as the
		// unknown-id entries.
		if (!JsonComparator.areEqual(this.extraFields, that.extraFields, JsonComparator.Mode.ANY_NUMERICAL)) return false;
		return true;
	}


	//================================================================================
	// Unknown Members & Unknown Enum Handling
	//================================================================================

	@Override
	public Parser getFactory() {
		return PARSER;
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy, so callers can't alter this Layout's extras; null when fromJson
		// found no leftover keys.
		return extraFields != null ? extraFields.deepCopy() : null;
	}
    
	@Override
	public List<String> getUnknowns() {
		// Returns the field itself rather than a new list.
		return unknownIds;
	}

	//================================================================================
	// Immutables
	//================================================================================

	@Override
	public Map<String, Object> toMap() {
		// Holds the five nested-model fields keyed by name; values may be null.
		Map<String, Object> result = new HashMap<>();

		result.put("displayAttributes", displayAttributes);
		result.put("data", data);
		result.put("header", header);
		result.put("footer", footer);
		result.put("emptyState", emptyState);

		return result;
	}

	@Override
	public boolean isEmpty() {

        return false;
	}

	//================================================================================
	// Authentication
	//================================================================================

	@Override
	public AuthType getAuthType() {
		return AuthType.NONE;
	}

	@Override
	public Model toNullCopy() {
		return nullCopy();
	}

	public Layout nullCopy() {
		return null;
	}

	//================================================================================
	// Parcelable Operations
	//================================================================================

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel carries the toJson text, so only set fields, extras and _unknownIds cross it,
		// and createFromParcel rebuilds presence from which keys exist.
		dest.writeString(toJson().toString());
	}

	public static final Creator<Layout> CREATOR = new Creator<Layout>() {

		@Override
		public Layout createFromParcel(Parcel parcel) {
			return Layout.fromJson(JsonValues.parse(parcel.readString()));
		}

		@Override
		public Layout[] newArray(int size) {
			return new Layout[size];
		}

	};

	//================================================================================
	// Model Visitor Operations
	//================================================================================

	@Override
	public void accept(Visitable.Visitor visitor) {
		// Only data is visited; the header, footer, empty state and display attributes are not
		// passed to the visitor.
		if (data != null) data.accept(visitor);
	}

	@Override
	public Model withReplacement(Model model) {
		// Replacement always targets data; see withData for when the result is null.
		return withData(model);
	}

	/**
	 * Returns a copy holding the given model as its data if the current data accepts it as a replacement, otherwise null.
	 */
	public Layout withData(Model data) {
		// The data returned by replaceItem() is stored in the copy; a null result means the
		// current data does not accept the model.
		LayoutData replaced = this.data != null ? (LayoutData) this.data.replaceItem(data) : null;
		if (replaced != null) {
			// Builder(this) keeps the other set fields with their presence flags, and setData
			// marks data as present.
			return new Builder(this).setData(replaced).build();
		}
		return null;
	}

	//================================================================================
	// Codec Operations
	//================================================================================

	public static final Codec CODEC = new Codec();
	/**
	 * Writes a Layout as a sequence of nested fields through FieldWriter and reads them back into
	 * a Builder rather than a Layout, leaving build() to the caller.
	 */
	public static class Codec implements com.garlelio.sdk2.api.model.spec.Codec<Layout, FieldWriter, FieldReader, Codec.ParseState> {

		public static class ParseState extends ObjectType {

			public final LayoutEmptyState.Codec.Context2 emptyStateState;
			public final LayoutData.Serializer.ReadState dataState;

			/**
			 * Takes twelve schemas and passes all of them to ObjectType; the last three go to the
			 * empty-state context and the first nine to the data read state, which read() hands to
			 * the nested codecs.
			 */
			public ParseState(Schema displayAttributesSchema, Schema emptyStateSchema, Schema headerSchema, Schema footerSchema, Schema dataSchema, Schema displayTypeSchema, Schema visibleImagesSchema, Schema thumbnailSchema, Schema alternateThumbnailSchema, Schema responseSchema, Schema elasticLocationSchema, Schema placementSchema) {
				super(displayAttributesSchema, emptyStateSchema, headerSchema, footerSchema, dataSchema, displayTypeSchema, visibleImagesSchema, thumbnailSchema, alternateThumbnailSchema, responseSchema, elasticLocationSchema, placementSchema);

				this.emptyStateState = new LayoutEmptyState.Codec.Context2(responseSchema, elasticLocationSchema, placementSchema);
				this.dataState = new LayoutData.Serializer.ReadState(displayAttributesSchema, emptyStateSchema, headerSchema, footerSchema, dataSchema, displayTypeSchema, visibleImagesSchema, thumbnailSchema, alternateThumbnailSchema);
			}

		}

		@Override
		public void write(FieldWriter writer, Layout model) {
			// The two-argument form always writes the model as present.
			write(writer, model, true);
		}
		/**
		 * With present false every nested model is written as absent, so a reader sees a
		 * fixed shape regardless of the model; with a null model the header still goes through
		 * writer.write before the nested absences.
		 */
		public void write(FieldWriter writer, Layout model, boolean present) {
			if (!present) {
				writer.writeInt(2);
				LayoutData.SERIALIZER.write(writer, null, false);
				LayoutDisplayAttributes.codec.encode(writer, null, false);
				LayoutEmptyState.codec.encode(writer, null, false);
				SupplementaryView.codec.write(writer, null, false);
				SupplementaryView.codec.write(writer, null, false);
			} else if (model == null) {
				writer.write(model, true);
				LayoutData.SERIALIZER.write(writer, null, false);
				LayoutDisplayAttributes.codec.encode(writer, null, false);
				LayoutEmptyState.codec.encode(writer, null, false);
				SupplementaryView.codec.write(writer, null, false);
				SupplementaryView.codec.write(writer, null, false);
			} else {
				// Field order here is data, display attributes, display type, empty state, footer
				// and header, each with its presence flag.
				writer.write(model, true);
				LayoutData.SERIALIZER.write(writer, model.data, model.present.hasData);
				LayoutDisplayAttributes.codec.encode(writer, model.displayAttributes, model.present.hasDisplayAttributes);
				writer.write(model.displayType, model.present.hasDisplayType);
				LayoutEmptyState.codec.encode(writer, model.emptyState, model.present.hasEmptyState);
				SupplementaryView.codec.write(writer, model.footer, model.present.hasFooter);
				SupplementaryView.codec.write(writer, model.header, model.present.hasHeader);
			}
		}

		@Override
		public Layout.Builder read(FieldReader reader, ParseState parseState) {
			// Only fields whose flag reads true get a setter call, so a field written as absent
			// keeps its presence flag false in the built Layout.
			Layout.Builder model = new Layout.Builder();

			// Fields are read back in the same order write() writes them.
			if (reader.readFlag(20)) {
				reader.readValue(LayoutData.SERIALIZER, parseState.dataState, model::setData);
			}

			if (reader.readFlag(10)) {
				reader.readValue(LayoutDisplayAttributes.codec, null, model::setDisplayAttributes);
			}

			// displayType is read as a plain boolean followed by a raw value, not through a nested
			// codec.
			if (reader.readBoolean()) {
				model.setDisplayType(SectionType.fromJson(reader.readValue()));
			}

			if (reader.readFlag(8)) {
				reader.readValue(LayoutEmptyState.codec, parseState.emptyStateState, model::setEmptyState);
			}

			if (reader.readFlag(14)) {
				reader.readValue(SupplementaryView.codec, null, model::setFooter);
			}

			if (reader.readFlag(14)) {
				reader.readValue(SupplementaryView.codec, null, model::setHeader);
			}

			return model;
		}

	}

	//================================================================================
	// Builders
	//================================================================================

	public static class Builder implements ModelBuilder {

		protected SectionType displayType;

		protected LayoutDisplayAttributes displayAttributes;

		protected LayoutData data;

		protected SupplementaryView header;

		protected SupplementaryView footer;

		protected LayoutEmptyState emptyState;

		private ObjectNode extraFields;

		private List<String> unknownIds;

        /**
         * Created once per Builder and kept across successive build() calls, each of which takes
         * its own FieldSet snapshot.
         */
        private FieldSetBuilder presence = new FieldSetBuilder();

		public Builder() {

		}

		public Builder(Layout values) {
			copyFrom(values);
		}

		public Builder copyFrom(Layout values) {
            // Only fields present in the source are set, so copyFrom on a builder that is already
            // in use leaves its other fields and flags unchanged, and presence carries over
            // exactly.
            if (values.present.hasDisplayType) {
                setDisplayType(values.displayType);
            }
            if (values.present.hasDisplayAttributes) {
                setDisplayAttributes(values.displayAttributes);
            }
            if (values.present.hasData) {
                setData(values.data);
            }
            if (values.present.hasHeader) {
                setHeader(values.header);
            }
            if (values.present.hasFooter) {
                setFooter(values.footer);
            }
            if (values.present.hasEmptyState) {
                setEmptyState(values.emptyState);
            }
			// Extras and unknown ids are assigned without any presence flag; the Layout
			// constructor then passes them through JsonValues.
			setExtraFields(values.extraFields);
			setUnknownIds(values.unknownIds);

			return this;
		}

		public Builder setDisplayType(SectionType displayType) {
            // The flag is set even when the argument is null, which keeps an explicit null
            // distinct from a field never set.
            presence.hasDisplayType = true;
			this.displayType = (SectionType) JsonValues.copy((EnumValue) displayType);
			return this;
		}

		public Builder setDisplayAttributes(LayoutDisplayAttributes displayAttributes) {
            presence.hasDisplayAttributes = true;
			this.displayAttributes = JsonValues.copy(displayAttributes);
			return this;
		}

		public Builder setData(LayoutData data) {
            presence.hasData = true;
			this.data = JsonValues.copy(data);
			return this;
		}

		public Builder setHeader(SupplementaryView header) {
            presence.hasHeader = true;
			this.header = JsonValues.copy(header);
			return this;
		}

		public Builder setFooter(SupplementaryView footer) {
            presence.hasFooter = true;
			this.footer = JsonValues.copy(footer);
			return this;
		}

		public Builder setEmptyState(LayoutEmptyState emptyState) {
            presence.hasEmptyState = true;
			this.emptyState = JsonValues.copy(emptyState);
			return this;
		}

		public Builder setExtraFields(ObjectNode extraFields) {
			// Stored by reference as given; no presence flag is involved.
			this.extraFields = extraFields;
			return this;
		}

		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		public Layout build() {
			// A new FieldSet is made on each call, so a builder can be changed and built again
			// without affecting Layouts built earlier.
			return new Layout(this, new FieldSet(presence));
		}

		@Override
		public Model buildModel() {
			// Returns the same value as build(), typed as Model for ModelBuilder.
			return build();
		}
	}

}
