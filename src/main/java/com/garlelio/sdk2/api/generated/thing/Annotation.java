/*
 * Holds one annotation as a model whose six optional fields each carry a presence flag in
 * FieldFlags, set by the Builder setters. fromJson and toJson convert to and from JSON, and any
 * keys the model does not recognise are kept in extraFields. Parcels carry the same JSON as a
 * single string. SchemaMapper writes and reads the fields, each with its flag, in one fixed order
 * for FieldWriter and FieldReader, and merges an incoming action into a lead instance. In IDENTITY
 * mode, equality and hashing use only annotationId plus the extra fields named in unknownIds.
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
import com.garlelio.sdk2.api.codec.Privacy;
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
 * Instances are built only through Builder.build, and every field is final; the flags field is
 * declared further down but is assigned first in the constructor.
 */
public class Annotation implements Parcelable, NodeAction, Authenticated {

	/**
	 * Returned by getParser, so generic code can rebuild an Annotation from JSON without naming
	 * this class.
	 */
	public static final Parser<Annotation> FACTORY = Annotation::fromJson;

	/**
	 * ID of an annotation
	 */
	public final String annotationId;

	/**
	 * ID of the item the annotation is on.
	 */
	public final String itemId;

	/**
	 * The quoted text of this annotation
	 */
	public final String quote;

	/**
	 * The patch of this annotation
	 */
	public final String patch;

	/**
	 * The version number of this annotation
	 */
	public final Integer version;

	/**
	 * When the annotation was created
	 */
	public final Privacy createdAt;

	/**
	 * Holds the JSON keys left over after fromJson has removed every known key; it stays null when
	 * nothing is left.
	 */
	private final ObjectNode extraFields;

	/**
	 * Names the keys of extraFields that take part in identity equality and hashing; it is read
	 * from and written to the "_unknownIds" key.
	 */
	private final List<String> unknownIds;

	/**
	 * The flags argument is a FieldFlags snapshot of the builder's booleans, so setters called on
	 * that builder afterwards do not change this instance.
	 */
	private Annotation(Builder builder, FieldFlags flags) {
		this.flags = flags;
		annotationId = JsonValues.copy(builder.annotationId);
		itemId = JsonValues.copy(builder.itemId);
		quote = JsonValues.copy(builder.quote);
		patch = JsonValues.copy(builder.patch);
		version = JsonValues.copy(builder.version);
		createdAt = JsonValues.copy(builder.createdAt);
		extraFields = JsonValues.copyNode(builder.extraFields);
		unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Works on a deep copy, so the caller's node is left as it was. Each known key is removed as
	 * it is read, so whatever remains becomes extraFields. A key that is present sets its flag
	 * even when its value is JSON null. Example: {"annotation_id":"a","color":"red"} gives
	 * annotationId "a" with hasAnnotationId true, extraFields {"color":"red"}, and all other flags
	 * false.
	 */
	public static Annotation fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		// A node that is not a JSON object fails this cast with a ClassCastException.
		ObjectNode json = ((ObjectNode) node).deepCopy();
		com.garlelio.sdk2.api.generated.thing.Annotation.Builder builder = new com.garlelio.sdk2.api.generated.thing.Annotation.Builder();
		{
			JsonNode field = json.remove("annotation_id");
			if (field != null) builder.setAnnotationId(JsonValues.asString(field));
		}
		{
			JsonNode field = json.remove("item_id");
			if (field != null) builder.setItemId(JsonValues.asString(field));
		}
		{
			JsonNode field = json.remove("quote");
			if (field != null) builder.setQuote(JsonValues.asString(field));
		}
		{
			JsonNode field = json.remove("patch");
			if (field != null) builder.setPatch(JsonValues.asString(field));
		}
		{
			JsonNode field = json.remove("version");
			if (field != null) builder.setVersion(JsonValues.asInteger(field));
		}
		{
			JsonNode field = json.remove("created_at");
			if (field != null) builder.setCreatedAt(JsonValues.asPrivacy(field));
		}
		{
			// The key is always removed, so it never lands in extraFields, and readList is called
			// even when the key is absent and field is null.
			JsonNode field = json.remove("_unknownIds");
			builder.setUnknownIds(JsonValues.readList(field, JsonValues.STRING_PARSER));
		}
		// An empty remainder leaves extraFields null, so toJson and equals see null instead of an
		// empty object.
		if (json.size() > 0) builder.setExtraFields(json);
		return builder.build();
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (flags.hasAnnotationId) {
			node.put("annotation_id", JsonValues.toJsonValue(annotationId));
		}
		if (flags.hasCreatedAt) {
			node.put("created_at", JsonValues.toJsonValue(createdAt));
		}
		if (flags.hasItemId) {
			node.put("item_id", JsonValues.toJsonValue(itemId));
		}
		if (flags.hasPatch) {
			node.put("patch", JsonValues.toJsonValue(patch));
		}
		if (flags.hasQuote) {
			node.put("quote", JsonValues.toJsonValue(quote));
		}
		if (flags.hasVersion) {
			node.put("version", JsonValues.toJsonValue(version));
		}
		if (extraFields != null) {
			node.putAll(extraFields);
		}
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return node;
	}

	@Override
	public String cacheKey() {
		ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (flags.hasAnnotationId) {
			json.put("annotation_id", JsonValues.toJsonValue(annotationId));
		}
		return "Annotation" + json.toString();
	}

	@Override
	public String toString() {
		return getTypeName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		return hashFor(Model.EqualityMode.IDENTITY);
	}

	@Override
	public int hashFor(EqualityMode mode) {
		mode = mode == null ? EqualityMode.IDENTITY : mode;
		int result = 0;
		result += (annotationId != null ? annotationId.hashCode() : 0);
		if (unknownIds != null && extraFields != null) {
			for (String field : unknownIds) {
				JsonNode unknownField = extraFields.get(field);
				result = 31 * result + (unknownField != null ? unknownField.hashCode() : 0);
			}
		}
		if (mode == EqualityMode.IDENTITY) return result;
		result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
		result = 31 * result + (quote != null ? quote.hashCode() : 0);
		result = 31 * result + (patch != null ? patch.hashCode() : 0);
		result = 31 * result + (version != null ? version.hashCode() : 0);
		result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
		result = 31 * result + (extraFields != null ? extraFields.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return equalsFor(Model.EqualityMode.IDENTITY, o);
	}

	@Override
	public boolean equalsFor(EqualityMode mode, Object o) {
		mode = mode == null ? EqualityMode.IDENTITY : mode;
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Annotation that = (Annotation) o;
		if (unknownIds != null || that.unknownIds != null) {
			Set<String> unknowns = new HashSet<>();
			if (unknownIds != null) unknowns.addAll(unknownIds);
			if (that.unknownIds != null) unknowns.addAll(that.unknownIds);
			for (String key : unknowns) {
				JsonNode thisVal = this.extraFields != null ? this.extraFields.get(key) : null;
				JsonNode thatVal = that.extraFields != null ? that.extraFields.get(key) : null;
				if (!JsonComparator.areEqual(thisVal, thatVal, JsonComparator.ComparisonMode.ANY_NUMERICAL))
					return false;
			}
		}
		if (annotationId != null ? !annotationId.equals(that.annotationId) : that.annotationId != null)
			return false;
		if (mode == EqualityMode.IDENTITY) return true;
		if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;
		if (quote != null ? !quote.equals(that.quote) : that.quote != null) return false;
		if (patch != null ? !patch.equals(that.patch) : that.patch != null) return false;
		if (version != null ? !version.equals(that.version) : that.version != null) return false;
		if (createdAt != null ? !createdAt.equals(that.createdAt) : that.createdAt != null)
			return false;
		if (!JsonComparator.areEqual(extraFields, that.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL))
			return false;
		return true;
	}

	@Override
	public Parser getParser() {
		return FACTORY;
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy, so a caller cannot change this instance's extra fields through it.
		return extraFields != null ? extraFields.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		// Returns the list itself, not a copy.
		return unknownIds;
	}

	@Override
	public String getTypeName() {
		return "Annotation";
	}

	@Override
	public void accept(Visitable.Visitor visitor) {
		// Do nothing
	}

	@Override
	public boolean isCacheable() {
		return true;
	}

	public Annotation copy() {
		// Goes through PartialBuilder, so the copy keeps only annotationId, unknownIds and the
		// extra fields those ids name. itemId, quote, patch, version and createdAt, together with
		// their flags, are dropped.
		return new PartialBuilder(this).build();
	}

	public com.garlelio.sdk2.api.generated.thing.Annotation withUpdates(Model updates) {
		return null;
	}

	@Override
	public Model applyUpdates(Model updates) {
		return withUpdates(updates);
	}

	@Override
	public Model copyModel() {
		return copy();
	}

	@Override
	public Map<String, Object> asMap() {
		return new HashMap<>();
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.NONE;
	}

	public static final Parcelable.Creator<Annotation> CREATOR = new Parcelable.Creator<Annotation>() {
		public Annotation createFromParcel(Parcel source) {
			// Reverses writeToParcel, so a parcel round trip equals a toJson/fromJson round trip,
			// and extras and "_unknownIds" survive it.
			return Annotation.fromJson(JsonValues.parse(source.readString()));
		}

		public Annotation[] newArray(int size) {
			return new Annotation[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(toJson().toString());
	}

	public static final SchemaMapper SCHEMA = new SchemaMapper();

	public static class SchemaMapper implements ModelMapper<Annotation, FieldWriter, FieldReader, ObjectType> {
		/**
		 * The field order here matches the order that write and read use.
		 */
		public final Schema fields = Schema.builder("_Annotation").field("_annotation_id").field("_created_at").field("_item_id").field("_patch").field("_quote").field("_version").build();
		final ObjectType sharing = ObjectType.THING;

		@Override
		public Schema getFields() {
			return fields;
		}

		@Override
		public Annotation merge(Annotation lead, Annotation action, MergeContext context) {
			Annotation result = null;
			FieldFlags actionFlags = action.flags;
			FieldFlags leadFlags = lead != null ? lead.flags : null;
			// Record a change unless there is a lead whose fields all match the action
			if (leadFlags == null || JsonValues.isChanged(leadFlags.hasItemId, actionFlags.hasItemId, lead.itemId, action.itemId) || JsonValues.isChanged(leadFlags.hasQuote, actionFlags.hasQuote, lead.quote, action.quote) || JsonValues.isChanged(leadFlags.hasPatch, actionFlags.hasPatch, lead.patch, action.patch) || JsonValues.isChanged(leadFlags.hasVersion, actionFlags.hasVersion, lead.version, action.version) || JsonValues.isChanged(leadFlags.hasCreatedAt, actionFlags.hasCreatedAt, lead.createdAt, action.createdAt)) {
				result = lead != null ? new Annotation.Builder(lead).copyFrom(action).build() : action;
				// The lambda needs an effectively final variable, and result may be reassigned
				// below.
				Annotation finalResult = result;
				context.record(result, fields, writer -> write(writer, finalResult));
			}
			// A result comes back only when context.changed() contains the action. If nothing was
			// recorded above, the result is built here in the same way as the recorded one;
			// otherwise null is returned.
			if (context.changed().contains(action)) {
				result = result == null ? (lead != null ? new Annotation.Builder(lead).copyFrom(action).build() : action) : result;
				return result;
			} else {
				return null;
			}
		}

		@Override
		public ObjectType getObjectType() {
			return sharing;
		}

		@Override
		public void write(FieldWriter writer, Annotation object) {
			writer.write(object.annotationId, object.flags.hasAnnotationId);
			writer.write(object.createdAt, object.flags.hasCreatedAt);
			writer.write(object.itemId, object.flags.hasItemId);
			writer.write(object.patch, object.flags.hasPatch);
			writer.write(object.quote, object.flags.hasQuote);
			writer.write(object.version, object.flags.hasVersion);
		}

		@Override
		public Annotation.Builder read(FieldReader reader, ObjectType objectType) {
			Annotation.Builder builder = new Annotation.Builder();
			if (reader.readFlag()) builder.setAnnotationId(reader.readString());
			if (reader.readFlag()) builder.setCreatedAt(reader.readPrivacy());
			if (reader.readFlag()) builder.setItemId(reader.readString());
			if (reader.readFlag()) builder.setPatch(reader.readString());
			if (reader.readFlag()) builder.setQuote(reader.readString());
			if (reader.readFlag()) builder.setVersion(reader.readInteger());
			return builder;
		}

		@Override
		public String getName() {
			return "Annotation";
		}
	}

	/**
	 * Records which fields were set, which is how an absent field is told apart from one
	 * explicitly set to null.
	 */
	public final FieldFlags flags;

	public static class FieldFlags {
		public final boolean hasAnnotationId;
		public final boolean hasItemId;
		public final boolean hasQuote;
		public final boolean hasPatch;
		public final boolean hasVersion;
		public final boolean hasCreatedAt;

		private FieldFlags(FieldFlagsBuilder builder) {
			this.hasAnnotationId = builder.hasAnnotationId;
			this.hasItemId = builder.hasItemId;
			this.hasQuote = builder.hasQuote;
			this.hasPatch = builder.hasPatch;
			this.hasVersion = builder.hasVersion;
			this.hasCreatedAt = builder.hasCreatedAt;
		}
	}

	/**
	 * Builder setters switch these on, and nothing ever switches them back off for that builder.
	 */
	private static class FieldFlagsBuilder {
		private boolean hasAnnotationId;
		private boolean hasItemId;
		private boolean hasQuote;
		private boolean hasPatch;
		private boolean hasVersion;
		private boolean hasCreatedAt;
	}

	/**
	 * Carries only the identity of an annotation: annotationId, unknownIds and the extra fields
	 * they name.
	 */
	public static class PartialBuilder implements ModelBuilder {
		private final com.garlelio.sdk2.api.generated.thing.Annotation.Builder builder = new com.garlelio.sdk2.api.generated.thing.Annotation.Builder();

		public PartialBuilder() {
		}

		public PartialBuilder(com.garlelio.sdk2.api.generated.thing.Annotation src) {
			copyFrom(src);
		}

		public com.garlelio.sdk2.api.generated.thing.Annotation.PartialBuilder copyFrom(com.garlelio.sdk2.api.generated.thing.Annotation src) {
			if (src.flags.hasAnnotationId) setAnnotationId(src.annotationId);
			setUnknownIds(src.unknownIds);
			// Extra fields are carried over only when unknown ids and extra fields exist, and only
			// those keys are kept.
			if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && src.extraFields != null) {
				// Copying first leaves the source's node unchanged. Example: extras {"c":1,"d":2}
				// with unknownIds ["c"] keep {"c":1}.
				setExtraFields(src.extraFields.deepCopy().retain(builder.unknownIds));
			}
			return this;
		}

		public com.garlelio.sdk2.api.generated.thing.Annotation.PartialBuilder setAnnotationId(String val) {
			builder.setAnnotationId(val);
			return this;
		}

		public com.garlelio.sdk2.api.generated.thing.Annotation.PartialBuilder setExtraFields(ObjectNode val) {
			builder.setExtraFields(val);
			return this;
		}

		public com.garlelio.sdk2.api.generated.thing.Annotation.PartialBuilder setUnknownIds(List<String> ids) {
			builder.setUnknownIds(ids);
			return this;
		}

		public com.garlelio.sdk2.api.generated.thing.Annotation build() {
			return builder.build();
		}

		@Override
		public Model buildModel() {
			return this.build();
		}
	}

	/**
	 * Holds values and their flags until build; every setter except those for extras and unknown
	 * ids also marks its field as present.
	 */
	public static class Builder implements ModelBuilder {
		/**
		 * ID of an annotation
		 */
		protected String annotationId;
		/**
		 * ID of the item the annotation is on.
		 */
		protected String itemId;
		/**
		 * The quoted text of this annotation
		 */
		protected String quote;
		/**
		 * The patch of this annotation
		 */
		protected String patch;
		/**
		 * The version number of this annotation
		 */
		protected Integer version;
		/**
		 * When the annotation was created
		 */
		protected Privacy createdAt;
		private ObjectNode extraFields;
		private List<String> unknownIds;
		/**
		 * Passed by reference to FieldFlags in build, which copies the booleans into an immutable
		 * snapshot.
		 */
		private FieldFlagsBuilder flags = new FieldFlagsBuilder();

		public Builder() {
		}

		public Builder(com.garlelio.sdk2.api.generated.thing.Annotation src) {
			copyFrom(src);
		}

		/**
		 * Unflagged fields in src leave the builder's current values in place, but extras and
		 * unknownIds are always replaced, even with null.
		 */
		public com.garlelio.sdk2.api.generated.thing.Annotation.Builder copyFrom(com.garlelio.sdk2.api.generated.thing.Annotation src) {
			if (src.flags.hasAnnotationId) setAnnotationId(src.annotationId);
			if (src.flags.hasItemId) setItemId(src.itemId);
			if (src.flags.hasQuote) setQuote(src.quote);
			if (src.flags.hasPatch) setPatch(src.patch);
			if (src.flags.hasVersion) setVersion(src.version);
			if (src.flags.hasCreatedAt) setCreatedAt(src.createdAt);
			setExtraFields(src.extraFields);
			setUnknownIds(src.unknownIds);
			return this;
		}

		public com.garlelio.sdk2.api.generated.thing.Annotation.Builder setAnnotationId(String val) {
			// The flag is set even when val is null, so toJson will then write the key with a null
			// value.
			flags.hasAnnotationId = true;
			annotationId = JsonValues.copy(val);
			return this;
		}

		public com.garlelio.sdk2.api.generated.thing.Annotation.Builder setItemId(String val) {
			flags.hasItemId = true;
			itemId = JsonValues.copy(val);
			return this;
		}

		public com.garlelio.sdk2.api.generated.thing.Annotation.Builder setQuote(String val) {
			flags.hasQuote = true;
			quote = JsonValues.copy(val);
			return this;
		}

		public com.garlelio.sdk2.api.generated.thing.Annotation.Builder setPatch(String val) {
			flags.hasPatch = true;
			patch = JsonValues.copy(val);
			return this;
		}

		public com.garlelio.sdk2.api.generated.thing.Annotation.Builder setVersion(Integer val) {
			flags.hasVersion = true;
			version = JsonValues.copy(val);
			return this;
		}

		public com.garlelio.sdk2.api.generated.thing.Annotation.Builder setCreatedAt(Privacy val) {
			flags.hasCreatedAt = true;
			createdAt = JsonValues.copy(val);
			return this;
		}

		public com.garlelio.sdk2.api.generated.thing.Annotation.Builder setExtraFields(ObjectNode val) {
			// Stored as given; the constructor runs it through JsonValues.copyNode when build is
			// called.
			extraFields = val;
			return this;
		}

		public com.garlelio.sdk2.api.generated.thing.Annotation.Builder setUnknownIds(List<String> ids) {
			unknownIds = ids;
			return this;
		}

		public com.garlelio.sdk2.api.generated.thing.Annotation build() {
			// Each call takes a new flags snapshot, so the builder can be changed and built again.
			return new com.garlelio.sdk2.api.generated.thing.Annotation(this, new FieldFlags(flags));
		}

		@Override
		public Model buildModel() {
			return this.build();
		}
	}

}
