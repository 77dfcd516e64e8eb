/*
 * Models one "layout_impression" event holding a time, a context and a list of ActionContext
 * impressions, as an immutable value with JSON, Parcel, equality and hashing support. Builder
 * setters record each value along with a presence flag. build() freezes those flags into
 * PresentFields, and toJson and toSummaryString emit only the flagged fields. fromJson strips each
 * known key from a deep copy of its input and keeps the remainder as unknownFields, which toJson
 * writes back out. Parceling is a round trip through the JSON string.
 */
package com.garlelio.sdk2.api.generated.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.model.Action;

import java.util.List;

/**
 * Information on Layout Impression
 */
public class LayoutImpression implements Parcelable, NodeAction, Authenticated, Action {
	/**
	 * Fixed to "layout_impression" by the constructor; parsing drops any incoming "action" value.
	 */
	public final String action;

	/**
	 * The timestamp of when the action happened
	 */
	public final com.garlelio.sdk2.api.codec.Timestamp time;

	public final com.garlelio.sdk2.api.generated.thing.ActionContext context;

	/**
	 * Each element is an ActionContext; the list is stored through JsonValues.copy and may be
	 * null when never set.
	 */
	public final List<com.garlelio.sdk2.api.generated.thing.ActionContext> impressions;

	/**
	 * Snapshot of which setters ran; a field set to null still counts as present.
	 */
	public final PresentFields fields;

	/**
	 * Which fields were set on the builder.
	 */
	public static class PresentFields {
		public final boolean action;
		public final boolean time;
		public final boolean context;
		public final boolean impressions;

		private PresentFields(final PresentFieldsBuilder b) {
			// Always true, since the action name never comes from the builder.
			action = true;
			this.time = b.time;
			this.context = b.context;
			this.impressions = b.impressions;
		}
	}

	/**
	 * Keys of extra members read from "_unknownIds"; equals and hashCode use them to look up
	 * values in unknownFields.
	 */
	private final java.util.List<java.lang.String> unknownIds;

	/**
	 * Members that fromJson did not recognise; null when nothing was left over.
	 */
	private final com.fasterxml.jackson.databind.node.ObjectNode unknownFields;

	/**
	 * Called only from build(); each value passes through JsonValues.copy, and the unknown node
	 * through copyNode.
	 */
	private LayoutImpression(final Builder builder, final LayoutImpression.PresentFields fields) {
		this.action = "layout_impression";
		this.fields = fields;

		this.time = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.time);
		this.context = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.context);
		this.impressions = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.impressions);
		this.unknownFields = com.garlelio.sdk2.api.codec.JsonValues.copyNode(builder.unknownFields);
		this.unknownIds = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.unknownIds);
	}

	public static final com.garlelio.sdk2.api.model.Parser<LayoutImpression> PARSER = LayoutImpression::fromJson;

	/**
	 * Returns null for a Java null or a JSON null; a non-object node fails the ObjectNode cast.
	 */
	public static LayoutImpression fromJson(final com.fasterxml.jackson.databind.JsonNode node) {
		if (node == null || node.isNull()) return null;
		// The removals below act on this copy and leave the caller's node unchanged.
		final com.fasterxml.jackson.databind.node.ObjectNode json = ((com.fasterxml.jackson.databind.node.ObjectNode)node).deepCopy();
		final Builder builder = new Builder();
		{
			final com.fasterxml.jackson.databind.JsonNode field = json.remove("time");
			if (field != null) builder.setTime(com.garlelio.sdk2.api.codec.JsonValues.toTimestamp(field));
		}
		{
			final com.fasterxml.jackson.databind.JsonNode field = json.remove("context");
			if (field != null) builder.setContext(com.garlelio.sdk2.api.generated.thing.ActionContext.fromJson(field));
		}
		{
			// Each element of the array is parsed with ActionContext.PARSER into the impressions
			// list; a missing key leaves the flag unset.
			final com.fasterxml.jackson.databind.JsonNode field = json.remove("impressions");
			if (field != null)
				builder.setImpressions(com.garlelio.sdk2.api.codec.JsonValues.readList(field, com.garlelio.sdk2.api.generated.thing.ActionContext.PARSER));
		}
		// Removed so the fixed action name is not kept as an unknown member.
		json.remove("action");
		{
			final com.fasterxml.jackson.databind.JsonNode _unknownIds = json.remove("_unknownIds");
			// The key is removed even when absent, so it never lands in unknownFields.
			builder.setUnknownIds(com.garlelio.sdk2.api.codec.JsonValues.readList(_unknownIds, com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER));
		}
		// Whatever remains, for example "foo" in {"time":..., "foo":1}, becomes the unknown
		// members.
		if (json.size() > 0) builder.setUnknownFields(json);
		return builder.build();
	}

	/**
	 * Mutable staging area; all flags start false and all values null.
	 */
	public static class Builder implements com.garlelio.sdk2.api.model.ModelBuilder {
		protected com.garlelio.sdk2.api.codec.Timestamp time;
		protected com.garlelio.sdk2.api.generated.thing.ActionContext context;
		protected java.util.List<com.garlelio.sdk2.api.generated.thing.ActionContext> impressions;
		private com.fasterxml.jackson.databind.node.ObjectNode unknownFields;
		private java.util.List<java.lang.String> unknownIds;

		private LayoutImpression.PresentFieldsBuilder fieldsBuilder = new LayoutImpression.PresentFieldsBuilder();

		@Override
		public com.garlelio.sdk2.api.model.Model buildModel() {
			return build();
		}

		/**
		 * The timestamp of when the action happened
		 */
		public com.garlelio.sdk2.api.generated.action.LayoutImpression.Builder setTime(final com.garlelio.sdk2.api.codec.Timestamp val) {
			fieldsBuilder.time = true;
			this.time = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
			return this;
		}

		public com.garlelio.sdk2.api.generated.action.LayoutImpression.Builder setContext(final com.garlelio.sdk2.api.generated.thing.ActionContext val) {
			fieldsBuilder.context = true;
			this.context = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
			return this;
		}

		public com.garlelio.sdk2.api.generated.action.LayoutImpression.Builder setImpressions(final List<com.garlelio.sdk2.api.generated.thing.ActionContext> val) {
			// Even a null list marks impressions present, so toJson still writes the key.
			fieldsBuilder.impressions = true;
			this.impressions = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
			return this;
		}

		/**
		 * Sets no flag; the node is stored as given and passes through copyNode only when build()
		 * runs.
		 */
		public com.garlelio.sdk2.api.generated.action.LayoutImpression.Builder setUnknownFields(final com.fasterxml.jackson.databind.node.ObjectNode unknownFields) {
			this.unknownFields = unknownFields;
			return this;
		}

		public com.garlelio.sdk2.api.generated.action.LayoutImpression.Builder setUnknownIds(final java.util.List<java.lang.String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		/**
		 * Each call takes a snapshot of the current flags, so the builder can be reused.
		 */
		public com.garlelio.sdk2.api.generated.action.LayoutImpression build() {
			return new LayoutImpression(this, new LayoutImpression.PresentFields(fieldsBuilder));
		}
	}

	/**
	 * Private mutable flags that only the Builder setters change.
	 */
	private static class PresentFieldsBuilder {
		private final boolean action;

		private boolean time;
		private boolean context;
		private boolean impressions;

		private PresentFieldsBuilder() {
			this.action = true;
		}
	}

	@Override
	public com.fasterxml.jackson.databind.node.ObjectNode toJson() {
		final com.fasterxml.jackson.databind.node.ObjectNode json = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();
		// action is written in every case; the other keys only when flagged, in alphabetical
		// order.
		json.put("action", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(getActionName()));
		if (fields.context) json.put("context", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(context));
		if (fields.impressions) json.put("impressions", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(impressions));
		if (fields.time) json.put("time", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(time));
		// Unknown members go in after the known keys and replace any known key with the same name.
		if (unknownFields != null) json.putAll(unknownFields);
		// Lets fromJson restore the unknown id list.
		com.garlelio.sdk2.api.codec.JsonValues.put(json, "_unknownIds", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(unknownIds));
		return json;
	}

	@Override
	public com.garlelio.sdk2.api.model.Parser getParser() {
		return PARSER;
	}

	@Override
	public String toSummaryString() {
		// Like toJson, but without action, the unknown members or "_unknownIds".
		final com.fasterxml.jackson.databind.node.ObjectNode json = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();
		if (fields.context) json.put("context", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(context));
		if (fields.impressions) json.put("impressions", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(impressions));
		if (fields.time) json.put("time", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(time));
		return getTypeName() + json.toString();
	}

	@Override
	public String toString() {
		return getTypeName() + toJson().toString();
	}

	@Override
	public java.util.Map<String, Object> getInlines() {
		// Exposes context and the impressions list under their JSON key names; either entry may be
		// null.
		final java.util.Map<String, Object> inlines = new java.util.HashMap<>();
		inlines.put("context", context);
		inlines.put("impressions", impressions);
		return inlines;
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.USER;
	}

	@Override
	public int hashCode() {
		// The mapping below turns IDENTITY into STATE, so nested context and impressions are
		// hashed in STATE mode.
		return hashCode(com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY);
	}

	@Override
	public int hashCode(final com.garlelio.sdk2.api.model.Model.EqualityMode eq) {
		// null becomes IDENTITY, IDENTITY becomes STATE, and other modes pass through unchanged.
		final com.garlelio.sdk2.api.model.Model.EqualityMode compareMode = eq == null? com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY :
			eq == com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY? com.garlelio.sdk2.api.model.Model.EqualityMode.STATE : eq;
		final int PRIME = 31;
		int result = 0;
		final com.garlelio.sdk2.api.codec.Timestamp fieldValue$time = time;
		result = PRIME * result + (fieldValue$time != null? fieldValue$time.hashCode() : 0);

		result = PRIME * result + (com.garlelio.sdk2.api.model.Equality.hash(compareMode, context));
		final List fieldValue$impressions = impressions;
		// The list is hashed through Equality with the mapped mode and contributes 0 when null;
		// with a time hash of 5 and a context term of 2, the running value is 31*5+2 = 157 before
		// this term.
		result = PRIME * result + (fieldValue$impressions != null? com.garlelio.sdk2.api.model.Equality.hash(compareMode, fieldValue$impressions) : 0);

		// Unknown values named in unknownIds are mixed in one at a time, and the whole node is
		// hashed once more at the end.
		if (unknownIds != null && unknownFields != null) {
			for (String unknownId : unknownIds) {
				final com.fasterxml.jackson.databind.JsonNode val = unknownFields.get(unknownId);
				result = PRIME * result + (val != null? val.hashCode() : 0);
			}
		}
		final String fieldValue$action = action == null? null : action;
		result = PRIME * result + (fieldValue$action != null? fieldValue$action.hashCode() : 0);

		result = PRIME * result + (unknownFields != null? unknownFields.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(final Object other) {
		return equals(com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY, other);
	}

	@Override
	public boolean equals(final com.garlelio.sdk2.api.model.Model.EqualityMode eq, final Object other) {
		// Same mapping as in hashCode, so both give nested models the same mode.
		final com.garlelio.sdk2.api.model.Model.EqualityMode compareMode = eq == null? com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY :
			eq == com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY? com.garlelio.sdk2.api.model.Model.EqualityMode.STATE : eq;
		if (this == other) return true;
		// Requires an exact class match, so subclass instances never compare equal.
		if (other == null || getClass() != other.getClass()) return false;
		final LayoutImpression rhs = (LayoutImpression)other;
		// Unknown values are compared over the union of both id lists; a key absent on one side is
		// looked up as null.
		if (unknownIds != null || rhs.unknownIds != null) {
			final java.util.Set<java.lang.String> allKeys = new java.util.HashSet<>();
			if (unknownIds != null) allKeys.addAll(unknownIds);
			if (rhs.unknownIds != null) allKeys.addAll(rhs.unknownIds);
			for (String key : allKeys) {
				final com.fasterxml.jackson.databind.JsonNode val1 = unknownFields != null? unknownFields.get(key) : null;
				final com.fasterxml.jackson.databind.JsonNode val2 = rhs.unknownFields != null? rhs.unknownFields.get(key) : null;
				if (!com.garlelio.util.json.JsonComparator.areEqual(val1, val2, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}

		if (time != null? !time.equals(rhs.time) : rhs.time != null) return false;
		if (!com.garlelio.sdk2.api.model.Equality.areEqual(compareMode, context, rhs.context)) return false;
		// The impression lists are compared through Equality with the mapped mode.
		if (!com.garlelio.sdk2.api.model.Equality.areEqual(compareMode, impressions, rhs.impressions)) return false;
		if (action != null? !action.equals(rhs.action) : rhs.action != null) return false;

		if (!com.garlelio.util.json.JsonComparator.areEqual(unknownFields, rhs.unknownFields, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
		return true;
	}

	@Override
	public com.fasterxml.jackson.databind.node.ObjectNode getNode() {
		// Returns a deep copy so the caller cannot alter the stored node; null when there are no
		// unknown members.
		return unknownFields != null? unknownFields.deepCopy() : null;
	}

	@Override
	public java.util.List<java.lang.String> getUnknowns() {
		// Returns the stored list itself, not a copy.
		return unknownIds;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// Sends the JSON text; the flags argument is ignored.
		out.writeString(toJson().toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<LayoutImpression> CREATOR = new Creator<LayoutImpression>() {
		@Override
		public LayoutImpression[] newArray(final int size) {
			return new LayoutImpression[size];
		}

		@Override
		public LayoutImpression createFromParcel(final android.os.Parcel src) {
			// Parses the text written by writeToParcel and rebuilds the instance through fromJson,
			// keeping presence flags and unknown members.
			final String str = src.readString();
			final com.fasterxml.jackson.databind.JsonNode json = com.garlelio.sdk2.api.codec.JsonValues.parse(str);
			return fromJson(json);
		}
	};

	@Override
	public String getTypeName() {
		// Prefix for toString and toSummaryString.
		return "Layout_impressionAction";
	}

	@Override
	public String getActionName() {
		return action;
	}

	public LayoutImpression withModel(com.garlelio.sdk2.api.model.Model with) {
		// Returns null for every argument, so withChild never replaces anything on this type.
		return null;
	}

	@Override
	public void visitChildren(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {}

	@Override
	public com.garlelio.sdk2.api.model.TimeField timeField() {
		// The stored Timestamp serves as the TimeField.
		return getTime();
	}

	public com.garlelio.sdk2.api.codec.Timestamp getTime() {
		return time;
	}

	@Override
	public com.garlelio.sdk2.api.generated.thing.ActionContext getContext() {
		return context;
	}

	@Override
	public com.garlelio.sdk2.api.model.Model identity() {
		return getIdentity();
	}

	public LayoutImpression getIdentity() {
		// Returns null for every instance, consistent with hasIdentity returning false.
		return null;
	}

	@Override
	public boolean hasIdentity() {
		return false;
	}

	@Override
	public com.garlelio.sdk2.api.model.Model withChild(com.garlelio.sdk2.api.model.Model with) {
		return withModel(with);
	}
}
