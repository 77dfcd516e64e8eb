/*
 * Models a "delete" action record that can be read from and written to JSON, passed through an
 * Android Parcel, compared, hashed and rebuilt with a substituted item. fromJson removes each
 * known key from a copy of the input and passes it to a Builder, and whatever keys remain are kept
 * as unknown fields so toJson can write them back. The Builder records which setters were called
 * in a flags object, and build snapshots those flags into PresentFields. PresentFields then
 * decides what toJson, toTrackingKey and copyFrom include. Parceling goes through the JSON string,
 * so a parcel round trip is a toJson then fromJson round trip.
 */
package com.garlelio.sdk2.api.generated.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.codec.Url;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.Authenticated.AuthType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Delete implements Parcelable, NodeAction, Authenticated, Action {
	public static final Parser<Delete> FACTORY = Delete::fromJson;
	/**
	 * The parcel form is the JSON text written by writeToParcel, parsed back with fromJson, so
	 * only fields marked present survive the trip, together with the unknown fields.
	 */
	public static final Parcelable.Creator<Delete> CREATOR = new Parcelable.Creator<Delete>() {
		@Override
		public Delete createFromParcel(Parcel in) {
			return fromParcel(in);
		}
		@Override
		public Delete[] newArray(int size) {
			return new Delete[size];
		}
		public Delete fromParcel(Parcel in) {
			return Delete.fromJson(JsonValues.parse(in.readString()));
		}
	};

	/**
	 * Immutable snapshot of which fields were set on the Builder when build ran; its only
	 * constructor sets present to true, so toJson writes the action key for every instance.
	 */
	public static class PresentFields {
		public final boolean present;
		public final boolean hasTime;
		public final boolean hasContext;
		public final boolean hasItemId;
		public final boolean hasUrl;
		public final boolean hasUniqueId;
		public final boolean hasItem;

		private PresentFields(Delete.PresentFieldsBuilder builder) {
			this.present = true;
			this.hasTime = builder.timeSet;
			this.hasContext = builder.contextSet;
			this.hasItemId = builder.itemIdSet;
			this.hasUrl = builder.urlSet;
			this.hasUniqueId = builder.uniqueIdSet;
			this.hasItem = builder.itemSet;
		}
	}

	/**
	 * Mutable flags that the Builder's setters switch on; build copies them into a PresentFields,
	 * so later setter calls do not change instances already built.
	 */
	private static class PresentFieldsBuilder {
		private final boolean present;
		private boolean timeSet;
		private boolean contextSet;
		private boolean itemIdSet;
		private boolean urlSet;
		private boolean uniqueIdSet;
		private boolean itemSet;

		private PresentFieldsBuilder() {
			this.present = true;
		}
	}

	/**
	 * The time the action was performed
	 */
	public final Timestamp time;

	/**
	 * The context where the action occurred
	 */
	public final ActionContext context;

	/**
	 * The id of the item that was deleted
	 */
	public final String itemId;

	/**
	 * The url that was deleted
	 */
	public final Url url;

	public final String uniqueId;

	public final String actionName;

	/**
	 * The item that was deleted
	 */
	public final Item item;

	/**
	 * Decides which fields toJson and toTrackingKey emit and which ones Builder.copyFrom carries
	 * over; a field set to null through its setter still counts as present.
	 */
	public final Delete.PresentFields presentFields;
	/**
	 * JSON keys that fromJson did not recognise, kept so toJson writes them back; fromJson leaves
	 * this null when the input had no leftover keys.
	 */
	private final ObjectNode unknownFields;
	/**
	 * Names read from the "_unknownIds" key; isEqualTo compares the unknown fields with these
	 * names before comparing the other fields.
	 */
	private final List<String> unknownIds;

	private Delete(Delete.Builder builder, Delete.PresentFields presentFields) {
		// The action name is fixed here and fromJson discards the input's "action" key, so every
		// instance reports "delete".
		this.actionName = "delete";
		this.presentFields = presentFields;
		this.time = JsonValues.copy(builder.time);
		this.context = JsonValues.copy(builder.context);
		this.itemId = JsonValues.copy(builder.itemId);
		this.url = JsonValues.copy(builder.url);
		this.uniqueId = JsonValues.copy(builder.uniqueId);
		this.item = JsonValues.copy(builder.item);
		this.unknownFields = JsonValues.copyNode(
			builder.unknownFields, new String[0]
		);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Returns null for a missing or JSON-null node; any other node must be a JSON object, or the
	 * cast throws ClassCastException.
	 */
	public static Delete fromJson(JsonNode node) {
		if (node == null || node.isNull()) {
			return null;
		}
		ObjectNode obj = (ObjectNode) node;
		// Keys are removed as they are read, so working on a deep copy leaves the caller's node
		// unchanged.
		obj = obj.deepCopy();

		Delete.Builder b = new Delete.Builder();

		JsonNode time = obj.remove("time");
		if (time != null) {
			b.setTime(JsonValues.toTimestamp(time));
		}

		JsonNode context = obj.remove("context");
		if (context != null) {
			b.setContext(ActionContext.fromJson(context));
		}

		JsonNode itemId = obj.remove("item_id");
		if (itemId != null) {
			b.setItemId(JsonValues.asString(itemId));
		}

		JsonNode url = obj.remove("url");
		if (url != null) {
			b.setUrl(JsonValues.asUrl(url));
		}

		JsonNode uniqueId = obj.remove("unique_id");
		if (uniqueId != null) {
			b.setUniqueId(JsonValues.asString(uniqueId));
		}

		// Dropped without reading because actionName is always "delete".
		obj.remove("action");

		JsonNode item = obj.remove("item");
		if (item != null) {
			b.setItem(Item.fromJson(item));
		}

		b.setUnknownIds(JsonValues.readList(obj.remove("_unknownIds"), JsonValues.STRING_PARSER));

		// Whatever keys remain were not recognised; for input {"item_id":"a","extra":1} only
		// "extra" is kept as an unknown field, and input with nothing left over leaves
		// unknownFields null.
		if (obj.size() > 0) {
			b.setUnknownFields(obj);
		}

		return b.build();
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

		// Keys are written in alphabetical order, and each only when its presence flag is set;
		// because present is always true, the action name is always written.
		if (presentFields.present) node.put("action", JsonValues.toJsonValue(getActionName()));
		if (presentFields.hasContext) node.put("context", JsonValues.toJsonValue(context));
		if (presentFields.hasItem) node.put("item", JsonValues.toJsonValue(item));
		if (presentFields.hasItemId) node.put("item_id", JsonValues.toJsonValue(itemId));
		if (presentFields.hasTime) node.put("time", JsonValues.toJsonValue(time));
		if (presentFields.hasUniqueId) node.put("unique_id", JsonValues.toJsonValue(uniqueId));
		if (presentFields.hasUrl) node.put("url", JsonValues.toJsonValue(url));

		// Unknown fields are added after the known ones, so an unknown entry sharing a known
		// field's name would replace that value in the output.
		if (unknownFields != null) {
			node.putAll(unknownFields);
		}
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));

		return node;
	}

	/**
	 * Builds an identity string from context and the present scalar fields, leaving out the action
	 * name, item and unknown fields; with only itemId set, the key is "DeleteAction" followed by a
	 * JSON object holding just item_id.
	 */
	@Override
	public String toTrackingKey() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (presentFields.hasContext) node.put("context", JsonValues.toJsonValue(context));
		if (presentFields.hasItemId) node.put("item_id", JsonValues.toJsonValue(itemId));
		if (presentFields.hasTime) node.put("time", JsonValues.toJsonValue(time));
		if (presentFields.hasUniqueId) node.put("unique_id", JsonValues.toJsonValue(uniqueId));
		if (presentFields.hasUrl) node.put("url", JsonValues.toJsonValue(url));
		return getName() + node.toString();
	}

	@Override
	public String toString() {
		return this.getName() + this.toJson().toString();
	}

	@Override
	public int hashCode() {
		return this.computeHash(Model.EqualityMode.IDENTITY);
	}

	@Override
	public int computeHash(Model.EqualityMode mode) {
		// A null mode is treated as IDENTITY, and IDENTITY is handled as STATE; isEqualTo applies
		// the same mapping, so both methods compare under one mode.
		mode = mode == null ? Model.EqualityMode.IDENTITY : mode;
		if (mode == Model.EqualityMode.IDENTITY) {
			mode = Model.EqualityMode.STATE;
		}
		int result = 0;
		result = 31 * result + (this.time != null ? this.time.hashCode() : 0);
		result = 31 * result + Equality.hash(mode, this.context);
		result = 31 * result + (this.itemId != null ? this.itemId.hashCode() : 0);
		result = 31 * result + (this.url != null ? this.url.hashCode() : 0);
		result = 31 * result + (this.uniqueId != null ? this.uniqueId.hashCode() : 0);
		// Unknown values are compared by numeric value in equals, so only the names of unknown
		// fields holding a non-null value are hashed, summed so their order does not matter.
		if (unknownFields != null) {
			int names = 0;
			Iterator<Map.Entry<String, JsonNode>> it = unknownFields.fields();
			while (it.hasNext()) {
				Map.Entry<String, JsonNode> e = it.next();
				if (e.getValue() != null && !e.getValue().isNull()) names += e.getKey().hashCode();
			}
			result = 31 * result + names;
		}
		result = 31 * result + (this.actionName != null ? this.actionName.hashCode() : 0);
		result = 31 * result + Equality.hash(mode, this.item);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return this.isEqualTo(Model.EqualityMode.IDENTITY, o);
	}

	@Override
	public boolean isEqualTo(Model.EqualityMode mode, Object o) {
		mode = mode == null ? Model.EqualityMode.IDENTITY : mode;
		if (mode == Model.EqualityMode.IDENTITY) {
			mode = Model.EqualityMode.STATE;
		}
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Delete that = (Delete)o;

		// When either side lists unknown ids, the union of both lists is checked first, comparing
		// the named unknown fields numerically; a name present on only one side is compared
		// against null.
		if (this.unknownIds != null || that.unknownIds != null) {
			Set<String> ids = new HashSet<>();
			if (this.unknownIds != null) {
				ids.addAll(this.unknownIds);
			}
			if (that.unknownIds != null) {
				ids.addAll(that.unknownIds);
			}
			for (String key : ids) {
				JsonNode n1 = this.unknownFields != null ? this.unknownFields.get(key) : null;
				JsonNode n2 = that.unknownFields != null ? that.unknownFields.get(key) : null;
				if (!JsonComparator.areEqual(n1, n2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
					return false;
				}
			}
		}

		if (this.time != null ? !this.time.equals(that.time) : that.time != null) return false;
		if (!Equality.areEqual(mode, this.context, that.context)) return false;
		if (this.itemId != null ? !this.itemId.equals(that.itemId) : that.itemId != null) return false;
		if (this.url != null ? !this.url.equals(that.url) : that.url != null) return false;
		if (this.uniqueId != null ? !this.uniqueId.equals(that.uniqueId) : that.uniqueId != null) return false;
		if (this.actionName != null ? !this.actionName.equals(that.actionName) : that.actionName != null) return false;
		if (!Equality.areEqual(mode, this.item, that.item)) return false;
		// The whole unknown-field objects must also match under the same numerical comparison, so
		// this step also checks unknown keys that are not named in unknownIds.
		if (!JsonComparator.areEqual(this.unknownFields, that.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

		return true;
	}

	// region @ThingAction
	@Override
	public Parser getFactory() {
		return FACTORY;
	}

	@Override
	public ObjectNode getNode() {
		// Callers get a deep copy, so changing it does not alter this action; getUnknowns, by
		// contrast, returns the stored list itself.
		return this.unknownFields != null ? this.unknownFields.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		return this.unknownIds;
	}

	@Override
	public Map<String,Object> toMap() {
		// Holds only context and item; an entry maps to null when its field is null, because
		// HashMap accepts null values.
		Map<String,Object> result = new HashMap<>();
		result.put("context", this.context);
		result.put("item", this.item);
		return result;
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.USER;
	}

	// endregion @ThingAction

	// region Parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The JSON text is the whole parcel payload, and CREATOR reads it back with fromJson.
		out.writeString(toJson().toString());
	}
	// endregion Parcelable

	// region Action
	@Override
	public String getActionName() {
		return actionName;
	}

	@Override
	public boolean isSyncable() {
		return false;
	}

	@Override
	public void visitItems(Visitable.Visitor visitor) {
		// Only the item is visited, and nothing happens when the action has no item.
		if (this.item != null) {
			visitor.visit(this.item, true);
		}
	}

	/**
	 * @return The equivalent action with the given item substituted, or null if the given item isn't referenced by this action.
	 */
	public Delete withItem(Model item) {
		// Substitution happens only when the given model equals the current item, and the argument
		// must not be null while this action holds an item, because equals is called on it. The
		// copy keeps every present field and the unknowns and replaces only the item.
		if (this.item == null || !item.equals(this.item)) {
			return null;
		}
		return new Delete.Builder(this)
			.setItem((Item) item)
			.build();
	}

	/**
	 * @return Always null for this action.
	 */
	public Delete buildUpdate() {
		return null;
	}
	// endregion Action

	// region NodeAction
	@Override
	public ActionContext getContext() {
		return context;
	}
	// endregion NodeAction

	public Timestamp getTime() {
		return time;
	}

	@Override
	public String getName() {
		return "DeleteAction";
	}

	@Override
	public Model applyTo(Model model) {
		// Applying this action to a model yields the action rebuilt around that model, or null
		// when the model is not its item.
		return this.withItem(model);
	}

	@Override
	public Model getUpdate() {
		return buildUpdate();
	}

	@Override
	public TimeField getTimeRef() {
		return this.getTime();
	}

	/**
	 * Collects field values and presence flags; a Builder can still be used after build, and each
	 * build takes its own snapshot of the flags.
	 */
	public static class Builder implements ModelBuilder {
		private Delete.PresentFieldsBuilder flags = new PresentFieldsBuilder();

		protected Timestamp time;
		protected ActionContext context;
		protected String itemId;
		protected Url url;
		protected String uniqueId;
		protected Item item;
		private ObjectNode unknownFields;
		private List<String> unknownIds;

		public Builder() {
		}

		public Builder(Delete o) {
			this.copyFrom(o);
		}

		/**
		 * Only fields marked present on the source are set, so absent ones stay unset and toJson
		 * still leaves them out; unknown fields and ids are passed on as the same references.
		 */
		public Delete.Builder copyFrom(Delete o) {
			if (o.presentFields.hasTime) this.setTime(o.time);
			if (o.presentFields.hasContext) this.setContext(o.context);
			if (o.presentFields.hasItemId) this.setItemId(o.itemId);
			if (o.presentFields.hasUrl) this.setUrl(o.url);
			if (o.presentFields.hasUniqueId) this.setUniqueId(o.uniqueId);
			if (o.presentFields.hasItem) this.setItem(o.item);
			this.setUnknownFields(o.unknownFields);
			this.setUnknownIds(o.unknownIds);
			return this;
		}

		/**
		 * Set the value to use for serialization.
		 */
		public Delete.Builder setTime(Timestamp v) {
			// Marks the field present even when v is null, so toJson still emits the key.
			this.flags.timeSet = true;
			this.time = JsonValues.copy(v);
			return this;
		}

		/**
		 * Set the value to use for serialization.
		 */
		public Delete.Builder setContext(ActionContext v) {
			this.flags.contextSet = true;
			this.context = JsonValues.copy(v);
			return this;
		}

		/**
		 * Set the value to use for serialization.
		 */
		public Delete.Builder setItemId(String v) {
			this.flags.itemIdSet = true;
			this.itemId = JsonValues.copy(v);
			return this;
		}

		/**
		 * Set the value to use for serialization.
		 */
		public Delete.Builder setUrl(Url v) {
			this.flags.urlSet = true;
			this.url = JsonValues.copy(v);
			return this;
		}

		/**
		 * Set the value to use for serialization.
		 */
		public Delete.Builder setUniqueId(String v) {
			this.flags.uniqueIdSet = true;
			this.uniqueId = JsonValues.copy(v);
			return this;
		}

		/**
		 * Set the value to use for serialization.
		 */
		public Delete.Builder setItem(Item v) {
			this.flags.itemSet = true;
			this.item = JsonValues.copy(v);
			return this;
		}

		/**
		 * Stored without copying here; the Delete constructor passes it to JsonValues.copyNode
		 * when build runs.
		 */
		public Delete.Builder setUnknownFields(ObjectNode v) {
			this.unknownFields = v;
			return this;
		}

		public Delete.Builder setUnknownIds(List<String> v) {
			this.unknownIds = v;
			return this;
		}

		public Delete build() {
			// A new PresentFields built from the current flags ties presence to the setter calls
			// made so far.
			return new Delete(this, new Delete.PresentFields(this.flags));
		}

		@Override
		public Model buildNode() {
			return this.build();
		}
	}
}
