/*
 * Immutable model of an item-session-end action that moves between JSON, a Builder and an Android
 * Parcel. fromJson strips each known key off a copy of the input into a Builder, and the keys left
 * over become unknownFields. Builder setters record in MutableFlags which fields were given, and
 * build() freezes those flags into Flags. toJson, cacheKey and copyFrom then act only on fields
 * whose flag is set, so an unset field stays apart from one set to null. Parceling writes the
 * toJson string and reads it back through fromJson.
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
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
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
 * Action that ends an item session.
 * 
 */
public class ItemSessionEnd implements Parcelable, NodeAction, Authenticated, Action {

	// Fields

	/**
	 * Time when the event occurred.
	 * 
	 */
	public final Timestamp time;

	/**
	 * Set by the constructor to "item_session_end" for every instance; fromJson drops any incoming
	 * "action" value.
	 */
	public final String action;

	/**
	 * Context object for this action.
	 * 
	 */
	public final ActionContext context;

	/**
	 * Session identifier.
	 * 
	 */
	public final String itemSessionId;

	/**
	 * Time spent this session.
	 * 
	 */
	public final Integer timeSpent;

	/**
	 * Defines what ended the session.
	 * 
	 */
	public final UsageEvent triggerEvent;

	/**
	 * The item id that was accessed.
	 * 
	 */
	public final String itemId;

	/**
	 * The url of the item that was accessed.
	 * 
	 */
	public final Url url;

	/**
	 * The item that was accessed.
	 * 
	 */
	public final Item item;

	// Internal

	public final Flags included;
	/**
	 * Input keys that fromJson did not map to a field; toJson merges them back into its output.
	 */
	private final ObjectNode unknownFields;
	/**
	 * Read from the "_unknownIds" key; the hash and equality checks use it to pick which unknown
	 * fields to compare.
	 */
	private final List<String> unknownIds;

	// Model

	private ItemSessionEnd(Builder builder, ItemSessionEnd.Flags included) {
		action = "item_session_end";
		// Every field is assigned here, but toJson, cacheKey and copyFrom use only the fields
		// flagged in included.
		this.included = included;
		time = JsonValues.copy(builder.time);
		context = JsonValues.copy(builder.context);
		itemSessionId = JsonValues.copy(builder.itemSessionId);
		timeSpent = JsonValues.copy(builder.timeSpent);
		triggerEvent = JsonValues.copy(builder.triggerEvent);
		itemId = JsonValues.copy(builder.itemId);
		url = JsonValues.copy(builder.url);
		item = JsonValues.copy(builder.item);
		unknownFields = JsonValues.copyNode(builder.unknownFields);
		unknownIds = JsonValues.copy(builder.unknownIds);
	}

	// Static

	public static final Parser<ItemSessionEnd> PARSER = ItemSessionEnd::fromJson;

	/**
	 * Returns null for a Java null or a JSON null. Any other non-object node fails the ObjectNode
	 * cast with ClassCastException.
	 */
	public static ItemSessionEnd fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		// The deep copy lets the key removals below leave the caller's node unchanged.
		ObjectNode o = ((ObjectNode)json).deepCopy();
		Builder b = new Builder();
		JsonNode e; 

		e = o.remove("time");
		if (e != null) b.setTime(JsonValues.toTimestamp(e));

		e = o.remove("context");
		if (e != null) b.setContext(ActionContext.fromJson(e));

		e = o.remove("item_session_id");
		if (e != null) b.setItemSessionId(JsonValues.asString(e));

		e = o.remove("time_spent");
		if (e != null) b.setTimeSpent(JsonValues.asInteger(e));

		e = o.remove("trigger_event");
		if (e != null) b.setTriggerEvent(UsageEvent.fromJson(e));

		e = o.remove("item_id");
		if (e != null) b.setItemId(JsonValues.asString(e));

		e = o.remove("url");
		if (e != null) b.setUrl(JsonValues.asUrl(e));

		// The action name is fixed, so the value is dropped; removing it keeps it out of
		// unknownFields.
		e = o.remove("action");

		e = o.remove("item");
		if (e != null) b.setItem(Item.fromJson(e));

		b.setUnknownIds(JsonValues.readList(o.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// For example, {"action":"item_session_end","time_spent":30,"extra":1} sets timeSpent to
		// 30 with its flag, drops action and stores {"extra":1} as unknownFields. The
		// "_unknownIds" key was removed on the line above, so it never ends up here.
		if (o.size() > 0) b.setUnknownFields(o);
		return b.build();
	}

	// Accessors

	@Override
	public ObjectNode toJson() {
		ObjectNode o = JsonValues.OBJECT_MAPPER.createObjectNode();
		// The action key is written for every instance; the other keys are written only when their
		// flag is set.
		o.put("action", JsonValues.toJsonValue("item_session_end"));
		if (included.context) o.put("context", JsonValues.toJsonValue(context));
		if (included.item) o.put("item", JsonValues.toJsonValue(item));
		if (included.itemId) o.put("item_id", JsonValues.toJsonValue(itemId));
		if (included.itemSessionId) o.put("item_session_id", JsonValues.toJsonValue(itemSessionId));
		if (included.time) o.put("time", JsonValues.toJsonValue(time));
		if (included.timeSpent) o.put("time_spent", JsonValues.toJsonValue(timeSpent));
		if (included.triggerEvent) o.put("trigger_event", JsonValues.toJsonValue(triggerEvent));
		if (included.url) o.put("url", JsonValues.toJsonValue(url));
		// This merge runs after the known keys, so an unknownFields key with the same name as a
		// known one replaces its value.
		if (unknownFields != null) o.putAll(unknownFields);
		JsonValues.put(o, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return o;
	}

	@Override
	public String cacheKey() {
		// The key leaves out item, action and unknownFields, so two instances that differ only in
		// those give the same key.
		ObjectNode o = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (included.context) o.put("context", JsonValues.toJsonValue(context));
		if (included.itemId) o.put("item_id", JsonValues.toJsonValue(itemId));
		if (included.itemSessionId) o.put("item_session_id", JsonValues.toJsonValue(itemSessionId));
		if (included.time) o.put("time", JsonValues.toJsonValue(time));
		if (included.timeSpent) o.put("time_spent", JsonValues.toJsonValue(timeSpent));
		if (included.triggerEvent) o.put("trigger_event", JsonValues.toJsonValue(triggerEvent));
		if (included.url) o.put("url", JsonValues.toJsonValue(url));
		// The prefix matches getActionName(), so keys cannot collide with those of other actions
		// whose JSON is the same.
		return "Item_session_endAction" + o.toString();
	}

	// Model

	@Override
	public String toString() {
		return getActionName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		return hashWith(EqualityMode.IDENTITY);
	}

	@Override
	public int hashWith(EqualityMode mode) {
		// A null mode counts as IDENTITY, and IDENTITY is turned into STATE, so both reach the
		// same hashing.
		if (mode == null) mode = EqualityMode.IDENTITY;
		if (mode == EqualityMode.IDENTITY) {
			mode = EqualityMode.STATE;
		}
		int result = 0;
		result = result * 31 + (time != null ? time.hashCode() : 0);
		result = result * 31 + Equality.hash(mode, context);
		result = result * 31 + (itemSessionId != null ? itemSessionId.hashCode() : 0);
		result = result * 31 + (timeSpent != null ? timeSpent.hashCode() : 0);
		result = result * 31 + (triggerEvent != null ? triggerEvent.hashCode() : 0);
		result = result * 31 + (itemId != null ? itemId.hashCode() : 0);
		result = result * 31 + (url != null ? url.hashCode() : 0);
		// Only unknown fields named in unknownIds add to the hash here. The whole unknownFields
		// node is hashed again at the end.
		if (unknownIds != null && unknownFields != null) {
			for (String id : unknownIds) {
				JsonNode f = unknownFields.get(id);
				result = result * 31 + (f != null ? f.hashCode() : 0);
			}
		}
		result = result * 31 + ("item_session_end" != null ? "item_session_end".hashCode() : 0);
		result = result * 31 + Equality.hash(mode, item);
		result = result * 31 + (unknownFields != null ? unknownFields.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		return equalsWith(EqualityMode.IDENTITY, obj);
	}

	@Override
	public boolean equalsWith(EqualityMode mode, Object obj) {
		if (mode == null) mode = EqualityMode.IDENTITY;
		if (mode == EqualityMode.IDENTITY) {
			mode = EqualityMode.STATE;
		}
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		ItemSessionEnd that = (ItemSessionEnd)obj;
		// Checks the union of both objects' unknown ids, so an id listed on only one side still
		// fails when the other side's value differs or is missing.
		if (unknownIds != null || that.unknownIds != null) {
			Set<String> ids = new HashSet<>();
			if (unknownIds != null) ids.addAll(unknownIds);
			if (that.unknownIds != null) ids.addAll(that.unknownIds);
			for (String id : ids) {
				JsonNode f = (unknownFields != null ? unknownFields.get(id) : null);
				JsonNode f2 = (that.unknownFields != null ? that.unknownFields.get(id) : null);
				if (!JsonComparator.areEqual(f, f2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}
		if (!(time != null ? time.equals(that.time) : that.time == null)) return false;
		if (!(Equality.areEqual(mode, context, that.context))) return false;
		if (!(itemSessionId != null ? itemSessionId.equals(that.itemSessionId) : that.itemSessionId == null)) return false;
		if (!(timeSpent != null ? timeSpent.equals(that.timeSpent) : that.timeSpent == null)) return false;
		if (!(triggerEvent != null ? triggerEvent.equals(that.triggerEvent) : that.triggerEvent == null)) return false;
		if (!(itemId != null ? itemId.equals(that.itemId) : that.itemId == null)) return false;
		if (!(url != null ? url.equals(that.url) : that.url == null)) return false;
		if (!(("item_session_end" != null) ? ("item_session_end".equals("item_session_end")) : ("item_session_end".getClass() == null))) return false;
		if (!(Equality.areEqual(mode, item, that.item))) return false;
		// Unknown fields are compared in ANY_NUMERICAL mode, while the known fields above use
		// equals or Equality.areEqual.
		if (!(JsonComparator.areEqual(unknownFields, that.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL))) return false;
		return true;
	}

	@Override
	public Parser getFactory() {
		return PARSER;
	}

	@Override
	public ObjectNode getNode() {
		// Callers receive a deep copy, so changing it leaves this instance as it was.
		return unknownFields != null ? unknownFields.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		// Returns the stored list itself, not a copy.
		return unknownIds;
	}

	@Override
	public Map<String,Object> toMap() {
		// Holds just the two nested model fields, context and item. Either value may be null.
		Map<String,Object> map = new HashMap<>();
		map.put("context", context);
		map.put("item", item);
		return map;
	}

	@Override
	public Authenticated.AuthType getAuthType() { return AuthType.USER; }

	// NodeAction

	@Override
	public ActionContext getContext() { return context; }

	// Action

	@Override
	public String getActionName() { return "Item_session_endAction"; }

	@Override
	public boolean isPlaceholder() { return false; }

	@Override
	public String getActionType() { return "item_session_end"; }

	@Override
	public Model emptyModel() {
		return empty();
	}

	public ItemSessionEnd empty() {
		return null;
	}

	public Timestamp getTime() { return time; }

	@Override
	public TimeField getTimeField() { return getTime(); }

	public ItemSessionEnd withItem(Model m) {
		// Returns a new instance with m as its item only when this instance has an item equal to
		// m; in every other case it returns null. The Builder copy keeps all other included
		// fields.
		if (item != null && m.equals(item)) {
			return new Builder(this).setItem((Item)m).build();
		}
		return null;
	}

	@Override
	public Model applyItem(Model m) {
		return withItem(m);
	}

	// Visitable

	@Override
	public void accept(Visitable.Visitor visitor) {
		// The visitor is called only for a non-null item, with the flag true; context is not
		// visited.
		if (item != null) visitor.visit(item, true);
	}

	// Parcelable

	public static final Parcelable.Creator<ItemSessionEnd> CREATOR = new Parcelable.Creator<ItemSessionEnd>() {
		// Reading reverses writeToParcel: the JSON string is parsed and passed to fromJson. Since
		// toJson writes only included keys and fromJson sets only present keys, the field flags
		// survive the round trip.
		@Override public ItemSessionEnd createFromParcel(Parcel in) { return ItemSessionEnd.fromJson(JsonValues.parse(in.readString())); }
		@Override public ItemSessionEnd[] newArray(int size) { return new ItemSessionEnd[size]; }
	};

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the whole model, unknown fields included, as one JSON string.
		dest.writeString(toJson().toString());
	}

	// Data

	public static class Flags {

		/**
		 * Set to true by the only constructor, so every Flags instance is valid.
		 */
		public final boolean valid;
		public final boolean time;
		public final boolean context;
		public final boolean itemSessionId;
		public final boolean timeSpent;
		public final boolean triggerEvent;
		public final boolean itemId;
		public final boolean url;
		public final boolean item;

		/**
		 * Copies each boolean, so setter calls on the Builder after build() leave this snapshot
		 * unchanged.
		 */
		private Flags(MutableFlags m) {
			valid = true;
			this.time = m.time;
			this.context = m.context;
			this.itemSessionId = m.itemSessionId;
			this.timeSpent = m.timeSpent;
			this.triggerEvent = m.triggerEvent;
			this.itemId = m.itemId;
			this.url = m.url;
			this.item = m.item;
		}

	}

	/**
	 * Mutable twin of Flags that a Builder fills in as its setters are called.
	 */
	private static class MutableFlags {
		private final boolean valid = true;
		private boolean time;
		private boolean context;
		private boolean itemSessionId;
		private boolean timeSpent;
		private boolean triggerEvent;
		private boolean itemId;
		private boolean url;
		private boolean item;

		private MutableFlags() {
		}

	}

	public static class Builder implements ModelBuilder {

		/**
		 * Each Builder owns its own flags; a field counts as included once its setter has been
		 * called, even with null.
		 */
		private MutableFlags flags = new MutableFlags();
		protected Timestamp time;
		protected ActionContext context;
		protected String itemSessionId;
		protected Integer timeSpent;
		protected UsageEvent triggerEvent;
		protected String itemId;
		protected Url url;
		protected Item item;
		private ObjectNode unknownFields;
		private List<String> unknownIds;

		public Builder() {
		}

		public Builder(ItemSessionEnd source) {
			copyFrom(source);
		}

		/**
		 * Copies only the fields whose flag is set in source, so the new Builder keeps source's
		 * set of included fields. Unknown fields and ids are carried over as the same references.
		 */
		public Builder copyFrom(ItemSessionEnd source) {
			if (source.included.time) setTime(source.time);
			if (source.included.context) setContext(source.context);
			if (source.included.itemSessionId) setItemSessionId(source.itemSessionId);
			if (source.included.timeSpent) setTimeSpent(source.timeSpent);
			if (source.included.triggerEvent) setTriggerEvent(source.triggerEvent);
			if (source.included.itemId) setItemId(source.itemId);
			if (source.included.url) setUrl(source.url);
			if (source.included.item) setItem(source.item);
			setUnknownFields(source.unknownFields);
			setUnknownIds(source.unknownIds);
			return this;
		}

		public Builder setTime(Timestamp v) {
			// The flag is set before the value is stored, so setTime(null) still makes toJson
			// write the "time" key.
			flags.time = true;
			this.time = JsonValues.copy(v);
			return this;
		}

		public Builder setContext(ActionContext v) {
			flags.context = true;
			this.context = JsonValues.copy(v);
			return this;
		}

		public Builder setItemSessionId(String v) {
			flags.itemSessionId = true;
			this.itemSessionId = JsonValues.copy(v);
			return this;
		}

		public Builder setTimeSpent(Integer v) {
			flags.timeSpent = true;
			this.timeSpent = JsonValues.copy(v);
			return this;
		}

		public Builder setTriggerEvent(UsageEvent v) {
			flags.triggerEvent = true;
			this.triggerEvent = JsonValues.copy(v);
			return this;
		}

		public Builder setItemId(String v) {
			flags.itemId = true;
			this.itemId = JsonValues.copy(v);
			return this;
		}

		public Builder setUrl(Url v) {
			flags.url = true;
			this.url = JsonValues.copy(v);
			return this;
		}

		public Builder setItem(Item v) {
			flags.item = true;
			this.item = JsonValues.copy(v);
			return this;
		}

		public Builder setUnknownFields(ObjectNode v) {
			// Stores the node without copying; the ItemSessionEnd constructor passes it through
			// JsonValues.copyNode.
			this.unknownFields = v;
			return this;
		}

		public Builder setUnknownIds(List<String> v) {
			this.unknownIds = v;
			return this;
		}

		public ItemSessionEnd build() {
			// Each call wraps the current flags in a new Flags, so one Builder can build several
			// instances.
			return new ItemSessionEnd(this, new Flags(flags));
		}

		@Override
		public Model buildModel() {
			return build();
		}

	}

}
