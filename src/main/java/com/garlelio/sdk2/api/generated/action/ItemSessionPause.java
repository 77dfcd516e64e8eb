/*
 * Models one "item_session_pause" action as an immutable value that converts to and from Jackson
 * JSON. fromJson moves each known key from a deep copy of the input into a Builder. build then
 * captures the builder's values together with a FieldMask recording which setters ran, and toJson,
 * toKey and copyFrom read that mask so unset fields stay absent. Keys fromJson does not recognise
 * become extras, which toJson writes back, and the Parcelable path reuses the same JSON round
 * trip. Equality and hashing cover the fields, the item, the extras and the extras named by the
 * unknown-id list.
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
import com.garlelio.sdk2.api.generated.enums.UsageEvent;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An item session paused.
 */
@SuppressWarnings("all")
public class ItemSessionPause implements Parcelable, NodeAction, Authenticated, Action {

	/**
	 * Method reference to fromJson, handed out by getParser so callers can parse without naming
	 * this class.
	 */
	public static final Parser<ItemSessionPause> parser = ItemSessionPause::fromJson;

	/** The context that triggered the action. */
	public final ActionContext context;
	public final Item item;
	public final String actionName;
	/**
	 * Captured from the builder at build time; toJson and toKey write a field only when its flag
	 * here is true.
	 */
	public final FieldMask mask;
	/** When the action occurred. */
	public final Timestamp time;

	public final String itemSessionId;
	public final Integer timeSpent;
	public final UsageEvent triggerEvent;
	public final String itemId;
	/** The URL for the item. */
	public final Url url;

	/**
	 * Input keys fromJson did not recognise, or null when none remained; toJson merges them back
	 * into its output.
	 */
	private final ObjectNode extras;
	/**
	 * Read from the "_unknownIds" key; equalsWith and hashWith look up extras under these keys in
	 * addition to comparing extras whole.
	 */
	private final List<String> unknownIds;

	private ItemSessionPause(Builder b, FieldMask mask) {
		// Taken from getTypeName, so actionName is "item_session_pause" on every instance.
		actionName = getTypeName();
		this.mask = mask;
		time = JsonValues.copy(b.time);
		context = JsonValues.copy(b.context);
		itemSessionId = JsonValues.copy(b.itemSessionId);
		timeSpent = JsonValues.copy(b.timeSpent);
		triggerEvent = (UsageEvent) JsonValues.copy((EnumValue) b.triggerEvent);
		itemId = JsonValues.copy(b.itemId);
		url = JsonValues.copy(b.url);
		item = JsonValues.copy(b.item);

		extras = JsonValues.copyNode(b.extras, new String[0]);
		this.unknownIds = JsonValues.copy(b.unknownIds);
	}

	public static ItemSessionPause fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		// A non-object node such as an array fails this cast with ClassCastException; the deep
		// copy on the next line keeps the removals below from altering the caller's node.
		ObjectNode node = (ObjectNode) json;
		node = node.deepCopy();
		Builder b = new Builder();

		JsonNode x;
		// A missing key leaves its setter uncalled and its mask flag false, but a key holding JSON
		// null still calls the setter, so {"time": null} marks time as present and toJson writes
		// "time" back.
		x = node.remove("time");
		if (x != null) {
			b.setTime(JsonValues.toTimestamp(x));
		}
		x = node.remove("context");
		if (x != null) {
			b.setContext(ActionContext.fromJson(x));
		}
		x = node.remove("item_session_id");
		if (x != null) {
			b.setItemSessionId(JsonValues.asString(x));
		}
		x = node.remove("time_spent");
		if (x != null) {
			b.setTimeSpent(JsonValues.asInteger(x));
		}
		x = node.remove("trigger_event");
		if (x != null) {
			b.setTriggerEvent(UsageEvent.fromJson(x));
		}
		x = node.remove("item_id");
		if (x != null) {
			b.setItemId(JsonValues.asString(x));
		}
		x = node.remove("url");
		if (x != null) {
			b.setUrl(JsonValues.asUrl(x));
		}
		// "action" is dropped instead of parsed because the type name is fixed; toJson writes
		// it back from getTypeName.
		node.remove("action");
		x = node.remove("item");
		if (x != null) {
			b.setItem(Item.fromJson(x));
		}

		// Removed before the size check so "_unknownIds" never lands in extras.
		b.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));

		// Every recognised key was removed above, so whatever remains is unrecognised input; it is
		// kept as extras so it survives a round trip through toJson.
		if (node.size() > 0) {
			b.setExtras(node);
		}
		return b.build();
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		JsonNode value;
		// FieldMask.present is set true in its only constructor, so this always writes the type
		// name under "action".
		value = JsonValues.toJsonValue(mask.present ? getTypeName() : null);
		node.put("action", value);
		if (mask.hasContext) {
			value = JsonValues.toJsonValue(context);
			node.put("context", value);
		}
		if (mask.hasItem) {
			value = JsonValues.toJsonValue(item);
			node.put("item", value);
		}
		if (mask.hasItemId) {
			value = JsonValues.toJsonValue(itemId);
			node.put("item_id", value);
		}
		if (mask.hasItemSessionId) {
			value = JsonValues.toJsonValue(itemSessionId);
			node.put("item_session_id", value);
		}
		if (mask.hasTime) {
			value = JsonValues.toJsonValue(time);
			node.put("time", value);
		}
		if (mask.hasTimeSpent) {
			value = JsonValues.toJsonValue(timeSpent);
			node.put("time_spent", value);
		}
		if (mask.hasTriggerEvent) {
			value = JsonValues.toJsonValue(triggerEvent);
			node.put("trigger_event", value);
		}
		if (mask.hasUrl) {
			value = JsonValues.toJsonValue(url);
			node.put("url", value);
		}

		// Extras go in after the known fields, so an extras key that also names a field, such as
		// one set through setExtras, replaces that field's value.
		if (extras != null) {
			node.putAll(extras);
		}
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return node;
	}

	@Override
	public String toKey() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		JsonNode value;
		if (mask.hasContext) {
			value = JsonValues.toJsonValue(context);
			node.put("context", value);
		}
		if (mask.hasItemId) {
			value = JsonValues.toJsonValue(itemId);
			node.put("item_id", value);
		}
		if (mask.hasItemSessionId) {
			value = JsonValues.toJsonValue(itemSessionId);
			node.put("item_session_id", value);
		}
		if (mask.hasTime) {
			value = JsonValues.toJsonValue(time);
			node.put("time", value);
		}
		if (mask.hasTimeSpent) {
			value = JsonValues.toJsonValue(timeSpent);
			node.put("time_spent", value);
		}
		if (mask.hasTriggerEvent) {
			value = JsonValues.toJsonValue(triggerEvent);
			node.put("trigger_event", value);
		}
		if (mask.hasUrl) {
			value = JsonValues.toJsonValue(url);
			node.put("url", value);
		}
		return "Item_session_pauseAction" + node.toString();
	}

	@Override
	public String toString() {
		// Prefixes the full toJson output, extras included, with the action name.
		return getActionName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		return hashWith(Model.EqualityMode.IDENTITY);
	}

	@Override
	public int hashWith(Model.EqualityMode mode) {
		// Null and IDENTITY both end up as STATE, so Equality.hash for context and item never
		// receives IDENTITY; equalsWith maps modes the same way.
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
		int result = 0;
		result = 31 * result + (time != null ? time.hashCode() : 0);
		result = 31 * result + Equality.hash(mode, context);
		result = 31 * result + (itemSessionId != null ? itemSessionId.hashCode() : 0);
		result = 31 * result + (timeSpent != null ? timeSpent.hashCode() : 0);
		result = 31 * result + (triggerEvent != null ? triggerEvent.hashCode() : 0);
		result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		// Each extras value named in unknownIds is mixed in here, and the whole extras node is
		// mixed in again below.
		if (unknownIds != null && extras != null) {
			for (String key : unknownIds) {
				JsonNode value = extras.get(key);
				result = 31 * result + (value != null ? value.hashCode() : 0);
			}
		}
		// A constant string, so this term is the same for every instance.
		result = 31 * result + ("item_session_pause" != null ? "item_session_pause".hashCode() : 0);
		result = 31 * result + Equality.hash(mode, item);
		result = 31 * result + (extras != null ? extras.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return equalsWith(Model.EqualityMode.IDENTITY, o);
	}

	@Override
	public boolean equalsWith(Model.EqualityMode mode, Object o) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ItemSessionPause that = (ItemSessionPause) o;

		// Uses the union of both sides' unknown ids; with this.unknownIds ["a"] and
		// that.unknownIds null, this.extras.get("a") is compared against null.
		if (this.unknownIds != null || that.unknownIds != null) {
			Set<String> keys = new HashSet<String>();
			if (this.unknownIds != null) keys.addAll(this.unknownIds);
			if (that.unknownIds != null) keys.addAll(that.unknownIds);
			for (String key : keys) {
				JsonNode a = this.extras != null ? this.extras.get(key) : null;
				JsonNode b = that.extras != null ? that.extras.get(key) : null;
				// Values are compared with JsonComparator in ANY_NUMERICAL mode rather than with
				// JsonNode.equals.
				if (!JsonComparator.areEqual(a, b, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}

		if (this.time != null ? !this.time.equals(that.time) : that.time != null) return false;
		if (!Equality.areEqual(mode, this.context, that.context)) return false;
		if (this.itemSessionId != null ? !this.itemSessionId.equals(that.itemSessionId) : that.itemSessionId != null) return false;
		if (this.timeSpent != null ? !this.timeSpent.equals(that.timeSpent) : that.timeSpent != null) return false;
		if (this.triggerEvent != null ? !this.triggerEvent.equals(that.triggerEvent) : that.triggerEvent != null) return false;
		if (this.itemId != null ? !this.itemId.equals(that.itemId) : that.itemId != null) return false;
		if (this.url != null ? !this.url.equals(that.url) : that.url != null) return false;
		// The masks are never compared, so a field left unset on one side and set to null on the
		// other still counts as equal.
		if ("item_session_pause" != null) {
			if (!"item_session_pause".equals(that.getTypeName())) return false;
		} else {
			if (that.getTypeName() != null) return false;
		}
		if (!Equality.areEqual(mode, this.item, that.item)) return false;
		if (!JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
		return true;
	}

	@Override
	public Parser getParser() {
		return parser;
	}

	@Override
	public ObjectNode getNode() {
		// Returns a Jackson deep copy, so changes made by the caller do not reach this object's
		// extras.
		return extras != null ? extras.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		// Returns the stored list itself, not a copy.
		return unknownIds;
	}

	@Override
	public Map<String, Object> toMap() {
		// Only context and item go in, and either may be a null value.
		Map<String, Object> map = new HashMap<>();
		map.put("context", context);
		map.put("item", item);
		return map;
	}

	/**
	 * Records which fields were explicitly set, so that a field set to null can be told apart from
	 * a field never set. toJson, toKey and copyFrom emit or copy only the flagged fields.
	 */
	public static class FieldMask {
		/**
		 * Set true in the only constructor.
		 */
		public final boolean present;
		public final boolean hasTime;
		public final boolean hasContext;
		public final boolean hasItemSessionId;
		public final boolean hasTimeSpent;
		public final boolean hasTriggerEvent;
		public final boolean hasItemId;
		public final boolean hasUrl;
		public final boolean hasItem;

		private FieldMask(FieldMaskBuilder b) {
			present = true;
			hasTime = b.hasTime;
			hasContext = b.hasContext;
			hasItemSessionId = b.hasItemSessionId;
			hasTimeSpent = b.hasTimeSpent;
			hasTriggerEvent = b.hasTriggerEvent;
			hasItemId = b.hasItemId;
			hasUrl = b.hasUrl;
			hasItem = b.hasItem;
		}
	}

	/**
	 * Mutable flags owned by one Builder; each setter sets its flag, and build captures them in a
	 * new FieldMask.
	 */
	private static class FieldMaskBuilder {
		private final boolean present;
		private boolean hasTime;
		private boolean hasContext;
		private boolean hasItemSessionId;
		private boolean hasTimeSpent;
		private boolean hasTriggerEvent;
		private boolean hasItemId;
		private boolean hasUrl;
		private boolean hasItem;

		private FieldMaskBuilder() {
			present = true;
		}
	}

	public static class Builder implements ModelBuilder {
		/**
		 * Flags are only ever set true, never cleared, so a builder reused after build keeps every
		 * field it has already marked.
		 */
		private FieldMaskBuilder mask = new FieldMaskBuilder();
		protected Timestamp time;
		protected ActionContext context;
		protected String itemSessionId;
		protected Integer timeSpent;
		protected UsageEvent triggerEvent;
		protected String itemId;
		protected Url url;
		protected Item item;

		private ObjectNode extras;
		private List<String> unknownIds;

		public Builder() {
		}

		public Builder(ItemSessionPause object) {
			copyFrom(object);
		}

		/**
		 * Copies only fields flagged in the source's mask, so the new builder's flags match the
		 * source's; extras and unknownIds are passed as the same references.
		 */
		public Builder copyFrom(ItemSessionPause object) {
			if (object.mask.hasTime) this.setTime(object.time);
			if (object.mask.hasContext) this.setContext(object.context);
			if (object.mask.hasItemSessionId) this.setItemSessionId(object.itemSessionId);
			if (object.mask.hasTimeSpent) this.setTimeSpent(object.timeSpent);
			if (object.mask.hasTriggerEvent) this.setTriggerEvent(object.triggerEvent);
			if (object.mask.hasItemId) this.setItemId(object.itemId);
			if (object.mask.hasUrl) this.setUrl(object.url);
			if (object.mask.hasItem) this.setItem(object.item);
			this.setExtras(object.extras);
			this.setUnknownIds(object.unknownIds);
			return this;
		}

		/**
		 * When the action occurred.
		 */
		public Builder setTime(Timestamp value) {
			mask.hasTime = true;
			time = JsonValues.copy(value);
			return this;
		}

		/**
		 * The context that triggered the action.
		 */
		public Builder setContext(ActionContext value) {
			mask.hasContext = true;
			context = JsonValues.copy(value);
			return this;
		}

		public Builder setItemSessionId(String value) {
			mask.hasItemSessionId = true;
			itemSessionId = JsonValues.copy(value);
			return this;
		}

		public Builder setTimeSpent(Integer value) {
			mask.hasTimeSpent = true;
			timeSpent = JsonValues.copy(value);
			return this;
		}

		public Builder setTriggerEvent(UsageEvent value) {
			mask.hasTriggerEvent = true;
			triggerEvent = (UsageEvent) JsonValues.copy((EnumValue) value);
			return this;
		}

		public Builder setItemId(String value) {
			mask.hasItemId = true;
			itemId = JsonValues.copy(value);
			return this;
		}

		/**
		 * The URL for the item.
		 */
		public Builder setUrl(Url value) {
			mask.hasUrl = true;
			url = JsonValues.copy(value);
			return this;
		}

		public Builder setItem(Item value) {
			mask.hasItem = true;
			item = JsonValues.copy(value);
			return this;
		}


		public Builder setExtras(ObjectNode value) {
			// Stores the node as given; the ItemSessionPause constructor passes it through
			// JsonValues.copyNode.
			extras = value;
			return this;
		}

		public Builder setUnknownIds(List<String> value) {
			unknownIds = value;
			return this;
		}

		public ItemSessionPause build() {
			// Each call yields a new instance with its own FieldMask built from the current flags.
			return new ItemSessionPause(this, new FieldMask(mask));
		}

		@Override
		public Model toModel() {
			return build();
		}
	}

	@Override
	public Model withNode(Model node) {
		// Item is the only nested model here, so replacing a node means replacing the item.
		return withItem(node);
	}

	@Override
	public Model asModel() {
		// Always null, since pruned returns null.
		return pruned();
	}

	@Override
	public TimeField getTimeRef() {
		return getTime();
	}

	@Override
	public ActionContext getContext() {
		return context;
	}

	public Timestamp getTime() {
		return time;
	}

	@Override
	public String getActionName() {
		// Differs from getTypeName; toKey and toString use this form as their prefix.
		return "Item_session_pauseAction";
	}

	@Override
	public boolean isSensitive() {
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The parcel carries the full JSON string, and CREATOR parses it with fromJson. Any field or
	 * extra left out of toJson would be lost across a parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		String json = toJson().toString();
		dest.writeString(json);
	}

	public static final Creator<ItemSessionPause> CREATOR = new Creator<ItemSessionPause>() {
		@Override
		public ItemSessionPause createFromParcel(Parcel source) {
			String json = source.readString();
			// Pairs with writeToParcel, which writes one JSON string; a null string read here
			// reaches JsonValues.parse unchanged.
			return fromJson(JsonValues.parse(json));
		}

		@Override
		public ItemSessionPause[] newArray(int size) {
			return new ItemSessionPause[size];
		}
	};

	@Override
	public void accept(Visitable.Visitor v) {
		// Item is the only child visited; context is not passed to the visitor.
		if (item != null) {
			v.visit(item, true);
		}
	}

	/**
	 * Returns null when this action has no item or when model is not equal to it; otherwise copies
	 * this action through a Builder with model as the new item. A null model throws
	 * NullPointerException once item is non-null.
	 */
	public ItemSessionPause withItem(Model model) {
		if (item == null) {
			return null;
		}
		if (model.equals(item)) {
			return new Builder(this)
				.setItem((Item) model)
				.build();
		}
		return null;
	}

	@Override
	public String getTypeName() {
		return "item_session_pause";
	}

	/** Always null for this action. */
	public ItemSessionPause pruned() {
		return null;
	}

	@Override
	public com.garlelio.sdk2.api.Authenticated.AuthType getAuthType() {
		// Every instance reports USER authentication.
		return AuthType.USER;
	}
}
