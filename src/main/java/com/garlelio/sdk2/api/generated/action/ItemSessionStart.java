/*
 * Models one "item_session_start" event as an immutable value that can be built, read from and
 * written to JSON, compared, hashed and sent through an Android Parcel. Builder setters store each
 * value and set a matching flag in PresentFieldsBuilder. build() freezes those flags into
 * PresentFields, and toJson, toSummaryString and copyFrom consult them, so a field that was never
 * set stays absent rather than becoming null. fromJson removes each known key from a deep copy of
 * its input, so whatever is left is kept as unknownFields and written back out by toJson. The
 * Parcel path is a JSON string round trip through toJson and fromJson.
 */
package com.garlelio.sdk2.api.generated.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.model.Action;

/**
 * An action signaling a user has begun viewing an item
 */
public class ItemSessionStart implements Parcelable, NodeAction, Authenticated, Action {
	/**
	 * Always holds "item_session_start", assigned by the constructor; fromJson discards any
	 * incoming "action" key, so input cannot change this value.
	 */
	public final String action;

	/**
	 * The timestamp of when the action happened
	 */
	public final com.garlelio.sdk2.api.codec.Timestamp time;

	public final com.garlelio.sdk2.api.generated.thing.ActionContext context;

	public final String itemSessionId;

	public final com.garlelio.sdk2.api.generated.enums.ViewEvent triggerEvent;

	public final String itemId;

	public final com.garlelio.sdk2.api.codec.Url url;

	/**
	 * Item this action is about
	 */
	public final com.garlelio.sdk2.api.generated.thing.Item item;

	/**
	 * Presence flags taken from the builder at build time; a field counts as present even when its
	 * setter was called with null.
	 */
	public final PresentFields fields;

	/**
	 * Which fields were set on the builder.
	 */
	public static class PresentFields {
		public final boolean action;
		public final boolean time;
		public final boolean context;
		public final boolean itemSessionId;
		public final boolean triggerEvent;
		public final boolean itemId;
		public final boolean url;
		public final boolean item;

		private PresentFields(final PresentFieldsBuilder b) {
			// Always true because the constructor fixes the action name, so it is never supplied
			// through the builder.
			action = true;
			this.time = b.time;
			this.context = b.context;
			this.itemSessionId = b.itemSessionId;
			this.triggerEvent = b.triggerEvent;
			this.itemId = b.itemId;
			this.url = b.url;
			this.item = b.item;
		}
	}

	/**
	 * Keys of extra JSON members, read from the "_unknownIds" key; equals and hashCode use them to
	 * look up values in unknownFields.
	 */
	private final java.util.List<java.lang.String> unknownIds;

	/**
	 * JSON members that fromJson did not recognise, kept so toJson can emit them again; null when
	 * nothing was left over.
	 */
	private final com.fasterxml.jackson.databind.node.ObjectNode unknownFields;

	/**
	 * Only build() calls this; every builder value passes through JsonValues.copy, or copyNode for
	 * the unknown members, before it is stored.
	 */
	private ItemSessionStart(final Builder builder, final ItemSessionStart.PresentFields fields) {
		this.action = "item_session_start";
		this.fields = fields;

		this.time = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.time);
		this.context = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.context);
		this.itemSessionId = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.itemSessionId);
		this.triggerEvent = (com.garlelio.sdk2.api.generated.enums.ViewEvent) com.garlelio.sdk2.api.codec.JsonValues.copy(builder.triggerEvent);
		this.itemId = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.itemId);
		this.url = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.url);
		this.item = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.item);
		this.unknownFields = com.garlelio.sdk2.api.codec.JsonValues.copyNode(builder.unknownFields);
		this.unknownIds = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Method reference to fromJson, handed out by getParser.
	 */
	public static final com.garlelio.sdk2.api.model.Parser<ItemSessionStart> PARSER = ItemSessionStart::fromJson;

	/**
	 * Returns null for a Java null or a JSON null; any other non-object node fails the ObjectNode
	 * cast with a ClassCastException.
	 */
	public static ItemSessionStart fromJson(final com.fasterxml.jackson.databind.JsonNode node) {
		if (node == null || node.isNull()) return null;
		// Works on a deep copy because the key removals below would otherwise change the caller's
		// node.
		final com.fasterxml.jackson.databind.node.ObjectNode json = ((com.fasterxml.jackson.databind.node.ObjectNode)node).deepCopy();
		final Builder builder = new Builder();
		{
			// Each known key is removed as it is read; a missing key leaves its setter uncalled
			// and its presence flag false.
			final com.fasterxml.jackson.databind.JsonNode field = json.remove("time");
			if (field != null) builder.setTime(com.garlelio.sdk2.api.codec.JsonValues.toTimestamp(field));
		}
		{
			final com.fasterxml.jackson.databind.JsonNode field = json.remove("context");
			if (field != null) builder.setContext(com.garlelio.sdk2.api.generated.thing.ActionContext.fromJson(field));
		}
		{
			final com.fasterxml.jackson.databind.JsonNode field = json.remove("item_session_id");
			if (field != null) builder.setItemSessionId(com.garlelio.sdk2.api.codec.JsonValues.asString(field));
		}
		{
			final com.fasterxml.jackson.databind.JsonNode field = json.remove("trigger_event");
			if (field != null) builder.setTriggerEvent(com.garlelio.sdk2.api.generated.enums.ViewEvent.fromJson(field));
		}
		{
			final com.fasterxml.jackson.databind.JsonNode field = json.remove("item_id");
			if (field != null) builder.setItemId(com.garlelio.sdk2.api.codec.JsonValues.asString(field));
		}
		{
			final com.fasterxml.jackson.databind.JsonNode field = json.remove("url");
			if (field != null) builder.setUrl(com.garlelio.sdk2.api.codec.JsonValues.asUrl(field));
		}
		// The constructor fixes the action name, so the incoming value is dropped only to keep it
		// out of unknownFields.
		json.remove("action");
		{
			final com.fasterxml.jackson.databind.JsonNode field = json.remove("item");
			if (field != null) builder.setItem(com.garlelio.sdk2.api.generated.thing.Item.fromJson(field));
		}
		{
			// Removed in every case so this bookkeeping key never ends up among the unknown
			// fields; whatever readList returns is set even when the key was absent.
			final com.fasterxml.jackson.databind.JsonNode _unknownIds = json.remove("_unknownIds");
			builder.setUnknownIds(com.garlelio.sdk2.api.codec.JsonValues.readList(_unknownIds, com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER));
		}
		// Anything still present is an unrecognised member; with input {"time":..., "foo":1}, only
		// "foo" remains and becomes unknownFields.
		if (json.size() > 0) builder.setUnknownFields(json);
		return builder.build();
	}

	/**
	 * Mutable staging area; values start null and every presence flag starts false until its
	 * setter runs.
	 */
	public static class Builder implements com.garlelio.sdk2.api.model.ModelBuilder {
		protected com.garlelio.sdk2.api.codec.Timestamp time;
		protected com.garlelio.sdk2.api.generated.thing.ActionContext context;
		protected String itemSessionId;
		protected com.garlelio.sdk2.api.generated.enums.ViewEvent triggerEvent;
		protected String itemId;
		protected com.garlelio.sdk2.api.codec.Url url;
		protected com.garlelio.sdk2.api.generated.thing.Item item;
		private com.fasterxml.jackson.databind.node.ObjectNode unknownFields;
		private java.util.List<java.lang.String> unknownIds;

		/**
		 * Records which setters ran; build() takes a snapshot of it as a PresentFields.
		 */
		private ItemSessionStart.PresentFieldsBuilder fieldsBuilder = new ItemSessionStart.PresentFieldsBuilder();

		@Override
		public com.garlelio.sdk2.api.model.Model buildModel() {
			return build();
		}

		/**
		 * Copies only the fields flagged present on base, so a field absent there stays absent
		 * here. Unknown fields and ids are always taken over, stored as given until build() passes
		 * them through JsonValues again.
		 */
		public com.garlelio.sdk2.api.generated.action.ItemSessionStart.Builder copyFrom(final com.garlelio.sdk2.api.generated.action.ItemSessionStart base) {
			if (base.fields.time) setTime(base.time);
			if (base.fields.context) setContext(base.context);
			if (base.fields.itemSessionId) setItemSessionId(base.itemSessionId);
			if (base.fields.triggerEvent) setTriggerEvent(base.triggerEvent);
			if (base.fields.itemId) setItemId(base.itemId);
			if (base.fields.url) setUrl(base.url);
			if (base.fields.item) setItem(base.item);
			setUnknownFields(base.unknownFields);
			setUnknownIds(base.unknownIds);
			return this;
		}

		public Builder() {}
		/**
		 * Starting from an existing instance is how withItem produces a changed copy.
		 */
		public Builder(final com.garlelio.sdk2.api.generated.action.ItemSessionStart base) {
			copyFrom(base);
		}

		/**
		 * The timestamp of when the action happened
		 */
		public com.garlelio.sdk2.api.generated.action.ItemSessionStart.Builder setTime(final com.garlelio.sdk2.api.codec.Timestamp val) {
			// Even a null val marks the field present, so toJson still writes a "time" entry for
			// it.
			fieldsBuilder.time = true;
			this.time = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
			return this;
		}

		public com.garlelio.sdk2.api.generated.action.ItemSessionStart.Builder setContext(final com.garlelio.sdk2.api.generated.thing.ActionContext val) {
			fieldsBuilder.context = true;
			this.context = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
			return this;
		}

		public com.garlelio.sdk2.api.generated.action.ItemSessionStart.Builder setItemSessionId(final String val) {
			fieldsBuilder.itemSessionId = true;
			this.itemSessionId = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
			return this;
		}

		public com.garlelio.sdk2.api.generated.action.ItemSessionStart.Builder setTriggerEvent(final com.garlelio.sdk2.api.generated.enums.ViewEvent val) {
			fieldsBuilder.triggerEvent = true;
			this.triggerEvent = (com.garlelio.sdk2.api.generated.enums.ViewEvent) com.garlelio.sdk2.api.codec.JsonValues.copy(val);
			return this;
		}

		public com.garlelio.sdk2.api.generated.action.ItemSessionStart.Builder setItemId(final String val) {
			fieldsBuilder.itemId = true;
			this.itemId = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
			return this;
		}

		public com.garlelio.sdk2.api.generated.action.ItemSessionStart.Builder setUrl(final com.garlelio.sdk2.api.codec.Url val) {
			fieldsBuilder.url = true;
			this.url = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
			return this;
		}

		/**
		 * Item this action is about
		 */
		public com.garlelio.sdk2.api.generated.action.ItemSessionStart.Builder setItem(final com.garlelio.sdk2.api.generated.thing.Item val) {
			fieldsBuilder.item = true;
			this.item = com.garlelio.sdk2.api.codec.JsonValues.copy(val);
			return this;
		}

		/**
		 * Unlike the field setters, this sets no flag and stores the node as given; toJson emits
		 * it whenever it is non-null.
		 */
		public com.garlelio.sdk2.api.generated.action.ItemSessionStart.Builder setUnknownFields(final com.fasterxml.jackson.databind.node.ObjectNode unknownFields) {
			this.unknownFields = unknownFields;
			return this;
		}

		public com.garlelio.sdk2.api.generated.action.ItemSessionStart.Builder setUnknownIds(final java.util.List<java.lang.String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		/**
		 * Each call takes a fresh snapshot of the flags, so the builder can keep being changed and
		 * built again.
		 */
		public com.garlelio.sdk2.api.generated.action.ItemSessionStart build() {
			return new ItemSessionStart(this, new ItemSessionStart.PresentFields(fieldsBuilder));
		}
	}

	/**
	 * Mutable counterpart of PresentFields, private to this class so that only the Builder setters
	 * change the flags.
	 */
	private static class PresentFieldsBuilder {
		private final boolean action;

		private boolean time;
		private boolean context;
		private boolean itemSessionId;
		private boolean triggerEvent;
		private boolean itemId;
		private boolean url;
		private boolean item;

		private PresentFieldsBuilder() {
			this.action = true;
		}
	}

	@Override
	public com.fasterxml.jackson.databind.node.ObjectNode toJson() {
		final com.fasterxml.jackson.databind.node.ObjectNode json = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();
		// "action" is written in every case, while each other key is written only when its flag is
		// set; keys go out in alphabetical order.
		json.put("action", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(getActionName()));
		if (fields.context) json.put("context", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(context));
		if (fields.item) json.put("item", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(item));
		if (fields.itemId) json.put("item_id", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(itemId));
		if (fields.itemSessionId) json.put("item_session_id", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(itemSessionId));
		if (fields.time) json.put("time", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(time));
		if (fields.triggerEvent) json.put("trigger_event", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(triggerEvent));
		if (fields.url) json.put("url", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(url));
		// Added after the known keys, so an unknown member with the same name as a known one
		// replaces it in the output.
		if (unknownFields != null) json.putAll(unknownFields);
		// Writes the ids under "_unknownIds" so that fromJson can recover them when the JSON is
		// read back.
		com.garlelio.sdk2.api.codec.JsonValues.put(json, "_unknownIds", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(unknownIds));
		return json;
	}

	@Override
	public com.garlelio.sdk2.api.model.Parser getParser() {
		return PARSER;
	}

	@Override
	public String toSummaryString() {
		// Like toJson but leaves out action, item, the unknown members and "_unknownIds", giving a
		// shorter text prefixed by the type name.
		final com.fasterxml.jackson.databind.node.ObjectNode json = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();
		if (fields.context) json.put("context", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(context));
		if (fields.itemId) json.put("item_id", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(itemId));
		if (fields.itemSessionId) json.put("item_session_id", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(itemSessionId));
		if (fields.time) json.put("time", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(time));
		if (fields.triggerEvent) json.put("trigger_event", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(triggerEvent));
		if (fields.url) json.put("url", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(url));
		return getTypeName() + json.toString();
	}

	@Override
	public String toString() {
		return getTypeName() + toJson().toString();
	}

	@Override
	public java.util.Map<String, Object> getInlines() {
		// Returns the nested context and item under their JSON key names; a HashMap accepts the
		// null value an unset field has.
		final java.util.Map<String, Object> inlines = new java.util.HashMap<>();
		inlines.put("context", context);
		inlines.put("item", item);
		return inlines;
	}

	@Override
	public AuthType getAuthType() {
		// USER is returned for every instance, whatever its fields hold.
		return AuthType.USER;
	}

	@Override
	public int hashCode() {
		// The no-argument form passes IDENTITY, which the mode mapping below turns into STATE for
		// nested models.
		return hashCode(com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY);
	}

	@Override
	public int hashCode(final com.garlelio.sdk2.api.model.Model.EqualityMode eq) {
		// null becomes IDENTITY, IDENTITY becomes STATE, and any other mode is kept. So hashCode()
		// hashes context and item in STATE mode, while hashCode(null) hashes them in IDENTITY
		// mode.
		final com.garlelio.sdk2.api.model.Model.EqualityMode compareMode = eq == null? com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY :
			eq == com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY? com.garlelio.sdk2.api.model.Model.EqualityMode.STATE : eq;
		final int PRIME = 31;
		// The terms are combined with a multiplier of 31, so their order fixes the result; for
		// example, a time hash of 5 followed by a context term of 2 gives 31*5+2 = 157.
		int result = 0;
		final com.garlelio.sdk2.api.codec.Timestamp fieldValue$time = time;
		result = PRIME * result + (fieldValue$time != null? fieldValue$time.hashCode() : 0);

		result = PRIME * result + (com.garlelio.sdk2.api.model.Equality.hash(compareMode, context));
		final String fieldValue$itemSessionId = itemSessionId == null? null : itemSessionId;
		result = PRIME * result + (fieldValue$itemSessionId != null? fieldValue$itemSessionId.hashCode() : 0);

		final com.garlelio.sdk2.api.generated.enums.ViewEvent fieldValue$triggerEvent = triggerEvent;
		result = PRIME * result + (fieldValue$triggerEvent != null? fieldValue$triggerEvent.hashCode() : 0);

		final String fieldValue$itemId = itemId == null? null : itemId;
		result = PRIME * result + (fieldValue$itemId != null? fieldValue$itemId.hashCode() : 0);

		final com.garlelio.sdk2.api.codec.Url fieldValue$url = url;
		result = PRIME * result + (fieldValue$url != null? fieldValue$url.hashCode() : 0);

		// Values named in unknownIds are mixed in one by one when both the ids and the node exist;
		// the whole unknownFields node is hashed again at the end.
		if (unknownIds != null && unknownFields != null) {
			for (String unknownId : unknownIds) {
				final com.fasterxml.jackson.databind.JsonNode val = unknownFields.get(unknownId);
				result = PRIME * result + (val != null? val.hashCode() : 0);
			}
		}
		final String fieldValue$action = action == null? null : action;
		result = PRIME * result + (fieldValue$action != null? fieldValue$action.hashCode() : 0);

		result = PRIME * result + (com.garlelio.sdk2.api.model.Equality.hash(compareMode, item));
		result = PRIME * result + (unknownFields != null? unknownFields.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(final Object other) {
		return equals(com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY, other);
	}

	@Override
	public boolean equals(final com.garlelio.sdk2.api.model.Model.EqualityMode eq, final Object other) {
		// Same mode mapping as hashCode(EqualityMode), so equals and hashCode give nested models
		// the same mode.
		final com.garlelio.sdk2.api.model.Model.EqualityMode compareMode = eq == null? com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY :
			eq == com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY? com.garlelio.sdk2.api.model.Model.EqualityMode.STATE : eq;
		if (this == other) return true;
		// Requires exactly the same runtime class, so a subclass instance never compares equal.
		if (other == null || getClass() != other.getClass()) return false;
		final ItemSessionStart rhs = (ItemSessionStart)other;
		// Checks the union of both sides' unknown ids first; a key missing on one side is looked
		// up as null and compared with the other side's value using ANY_NUMERICAL comparison.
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

		// Plain values compare with their own equals and treat two nulls as equal; context and
		// item go through Equality with the mapped mode.
		if (time != null? !time.equals(rhs.time) : rhs.time != null) return false;
		if (!com.garlelio.sdk2.api.model.Equality.areEqual(compareMode, context, rhs.context)) return false;
		if (itemSessionId != null? !itemSessionId.equals(rhs.itemSessionId) : rhs.itemSessionId != null) return false;
		if (triggerEvent != null? !triggerEvent.equals(rhs.triggerEvent) : rhs.triggerEvent != null) return false;
		if (itemId != null? !itemId.equals(rhs.itemId) : rhs.itemId != null) return false;
		if (url != null? !url.equals(rhs.url) : rhs.url != null) return false;
		if (action != null? !action.equals(rhs.action) : rhs.action != null) return false;
		if (!com.garlelio.sdk2.api.model.Equality.areEqual(compareMode, item, rhs.item)) return false;

		// The full unknown nodes are compared last, so members not listed in unknownIds still
		// affect equality.
		if (!com.garlelio.util.json.JsonComparator.areEqual(unknownFields, rhs.unknownFields, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
		return true;
	}

	@Override
	public com.fasterxml.jackson.databind.node.ObjectNode getNode() {
		// Returns a deep copy, so changes made by the caller do not reach this instance; null when
		// there were no unknown members.
		return unknownFields != null? unknownFields.deepCopy() : null;
	}

	@Override
	public java.util.List<java.lang.String> getUnknowns() {
		// Returns the stored list itself rather than a copy.
		return unknownIds;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// The whole object travels as its JSON text, so presence flags and unknown members survive
		// through toJson and fromJson; the flags argument is ignored.
		out.writeString(toJson().toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ItemSessionStart> CREATOR = new Creator<ItemSessionStart>() {
		@Override
		public ItemSessionStart[] newArray(final int size) {
			return new ItemSessionStart[size];
		}

		@Override
		public ItemSessionStart createFromParcel(final android.os.Parcel src) {
			// Parses the string written by writeToParcel and rebuilds the instance through
			// fromJson.
			final String str = src.readString();
			final com.fasterxml.jackson.databind.JsonNode json = com.garlelio.sdk2.api.codec.JsonValues.parse(str);
			return fromJson(json);
		}
	};

	@Override
	public String getTypeName() {
		// Fixed label used as the prefix of toString and toSummaryString.
		return "Item_session_startAction";
	}

	@Override
	public String getActionName() {
		return action;
	}

	/**
	 * Replaces item only when with equals the current item, returning a new instance built from
	 * this one; otherwise, including when item is null, it returns null. A null with throws
	 * NullPointerException when item is set, and with must be an Item for the cast to succeed.
	 */
	public ItemSessionStart withItem(com.garlelio.sdk2.api.model.Model with) {
		if (item != null && with.equals(item)) return new ItemSessionStart.Builder(this).setItem((com.garlelio.sdk2.api.generated.thing.Item)with).build();
		return null;

	}

	@Override
	public void visitChildren(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
		// Only item is offered to the visitor; context is not visited.
		if (item != null) visitor.visit(item, true);

	}

	@Override
	public com.garlelio.sdk2.api.model.TimeField timeField() {
		// The stored Timestamp is returned as the TimeField.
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

	public ItemSessionStart getIdentity() {
		// Returns null for every instance, matching hasIdentity returning false.
		return null;
	}

	@Override
	public boolean hasIdentity() {
		return false;
	}

	@Override
	public com.garlelio.sdk2.api.model.Model withChild(com.garlelio.sdk2.api.model.Model with) {
		// Child replacement applies only to item, through withItem.
		return withItem(with);
	}
}
