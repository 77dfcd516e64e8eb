/*
 * Models the "favorite" user action as an immutable value that is parsed from and written back to
 * JSON, with a Builder as the only way to create it. fromJson feeds each known key into the
 * Builder. Any leftover keys are kept as an extra node, together with the "_unknownIds" list that
 * names which of them take part in equality. Each Builder setter also records that its field was
 * set. build() freezes those flags into a FieldPresence, and toJson, getKey and copyFrom use it so
 * that only fields that were actually set are written or copied. Parcelling converts the whole
 * object to its JSON string and parses it back.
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
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Favorite implements Parcelable, NodeAction, Authenticated, Action {

	/**
	 * Method reference to fromJson, returned by getFactory so callers can parse this action
	 * without naming the class.
	 */
	public static final Parser<Favorite> FACTORY = Favorite::fromJson;

	/** The action name */
	public final String action;

	/** The fields that were set on the builder that created this instance */
	private final FieldPresence presence;

	/** The action's timestamp */
	public final Timestamp time;

	/** The action context */
	public final ActionContext context;

	/** The item's id */
	public final String itemId;

	/** The url of the item */
	public final Url url;

	/**
	 * Read from "unique_id"; it takes part in getKey, the hash and equals.
	 */
	public final String uniqueId;

	/** The item */
	public final Item item;


	/**
	 * The JSON keys fromJson did not recognise. toJson writes them back out, and equals compares
	 * them.
	 */
	private final ObjectNode extra;
	/**
	 * Names the keys in extra that equals checks first, key by key; toJson writes the list under
	 * "_unknownIds".
	 */
	private final List<String> unknownIds;

	/**
	 * Each builder value passes through JsonValues.copy, and action is fixed to "favorite"
	 * whatever the input said, so the parsed "action" value is never stored.
	 */
	private Favorite(Favorite.Builder builder, Favorite.FieldPresence presence) {
		this.action = "favorite";
		this.presence = presence;
		this.time = JsonValues.copy(builder.time);
		this.context = JsonValues.copy(builder.context);
		this.itemId = JsonValues.copy(builder.itemId);
		this.url = JsonValues.copy(builder.url);
		this.uniqueId = JsonValues.copy(builder.uniqueId);
		this.item = JsonValues.copy(builder.item);
		this.extra = JsonValues.copyNode(builder.extra, new String[0]);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Parses the json. Unrecognized fields are kept in the extra node.
	 */
	public static Favorite fromJson(JsonNode node) {
		// Both Java null and a JSON null give null rather than an empty action; a non-object node
		// such as an array fails the ObjectNode cast with ClassCastException.
		if(node == null || node.isNull()) return null; else {
		// Keys are removed from a deep copy, so the caller's node is left as it was, and whatever
		// is left at the end becomes extra.
		ObjectNode inputObjectNode = ((ObjectNode) node).deepCopy();
			Favorite.Builder builder = new Favorite.Builder();
			JsonNode jsonNode;

			// A key is removed and passed to its setter only when it is there, so an absent key
			// leaves its presence flag false and toJson later leaves it out.
			jsonNode = inputObjectNode.remove("time");
			if (jsonNode != null) {
				builder.setTime(JsonValues.toTimestamp(jsonNode));
			}

			jsonNode = inputObjectNode.remove("context");
			if (jsonNode != null) {
				builder.setContext(ActionContext.fromJson(jsonNode));
			}

			jsonNode = inputObjectNode.remove("item_id");
			if (jsonNode != null) {
				builder.setItemId(JsonValues.asString(jsonNode));
			}

			jsonNode = inputObjectNode.remove("url");
			if (jsonNode != null) {
				builder.setUrl(JsonValues.asUrl(jsonNode));
			}

			jsonNode = inputObjectNode.remove("unique_id");
			if (jsonNode != null) {
				builder.setUniqueId(JsonValues.asString(jsonNode));
			}

			// Field is constant. 
			inputObjectNode.remove("action");

			jsonNode = inputObjectNode.remove("item");
			if (jsonNode != null) {
				builder.setItem(Item.fromJson(jsonNode));
			}

			// "_unknownIds" is removed before the size check so it never lands in extra. It names
			// the extra keys that take part in equality.
			builder.setUnknownIds(JsonValues.readList(inputObjectNode.remove("_unknownIds"), JsonValues.STRING_PARSER));
			// Extra is stored only when keys are left over; for example
			// {"action":"favorite","item_id":"a1"} leaves nothing, so extra stays null, while an
			// added "foo":1 would end up as extra {"foo":1}.
			if (inputObjectNode.size() > 0) {
				builder.setExtra(inputObjectNode);
			}

			return builder.build();
		}
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode objectNode = JsonValues.OBJECT_MAPPER.createObjectNode();

		// Action is always written; the other fields follow only when their presence flag is set.
		objectNode.put("action", JsonValues.toJsonValue(this.action));

		if(presence.hasContext) objectNode.put("context", JsonValues.toJsonValue(this.context));
		if(presence.hasItem) objectNode.put("item", JsonValues.toJsonValue(this.item));
		if(presence.hasItemId) objectNode.put("item_id", JsonValues.toJsonValue(this.itemId));
		if(presence.hasTime) objectNode.put("time", JsonValues.toJsonValue(this.time));
		if(presence.hasUniqueId) objectNode.put("unique_id", JsonValues.toJsonValue(this.uniqueId));
		if(presence.hasUrl) objectNode.put("url", JsonValues.toJsonValue(this.url));

		// Extra is merged after the known fields, so putAll replaces any same-named key that was
		// already written.
		if(extra != null) objectNode.putAll(extra);

		// Written last so that a later fromJson can restore the unknown-id list from the output.
		JsonValues.put(objectNode, "_unknownIds", JsonValues.toJsonValue(this.unknownIds));

		return objectNode;
	}

	/**
	 * Creates a key string representing the name and id of this object
	 */
	@Override
	public String getKey() {
		// The key covers the present fields except item and the constant action, so two favorites
		// that differ only in their item get the same key.
		ObjectNode objectNode = JsonValues.OBJECT_MAPPER.createObjectNode();

		if(presence.hasContext) objectNode.put("context", JsonValues.toJsonValue(this.context));
		if(presence.hasItemId) objectNode.put("item_id", JsonValues.toJsonValue(this.itemId));
		if(presence.hasTime) objectNode.put("time", JsonValues.toJsonValue(this.time));
		if(presence.hasUniqueId) objectNode.put("unique_id", JsonValues.toJsonValue(this.uniqueId));
		if(presence.hasUrl) objectNode.put("url", JsonValues.toJsonValue(this.url));

		return "FavoriteAction" + objectNode.toString();
	}

	@Override
	public String toString() {
		// Prefixes the fixed action name to the full JSON, extra and "_unknownIds" included.
		return getActionName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		return computeHash(Model.EqualityMode.IDENTITY);
	}

	/**
	 * IDENTITY is treated the same as STATE, so hashCode agrees with equals.
	 */
	@Override
	public int computeHash(Model.EqualityMode equalityMode) {
		// A null mode falls back to IDENTITY, and IDENTITY is then handled as STATE, so the three
		// cases hash the same.
		if(equalityMode == null) equalityMode = Model.EqualityMode.IDENTITY;
		if(equalityMode == Model.EqualityMode.IDENTITY) equalityMode = Model.EqualityMode.STATE;

		// Each field folds in as result*31 + hash; with two fields a and b this gives a*31 + b, so
		// field order changes the value.
		int result = 0;
		result = result * 31 + (this.time != null ? this.time.hashCode() : 0);
		result = result * 31 + Equality.hash(equalityMode, this.context);
		result = result * 31 + (this.itemId != null ? this.itemId.hashCode() : 0);
		result = result * 31 + (this.url != null ? this.url.hashCode() : 0);
		result = result * 31 + (this.uniqueId != null ? this.uniqueId.hashCode() : 0);
		// Extras and unknown ids are compared with numerical equivalence in equals, so they are
		// left out of the hash.
		result = result * 31 + ("favorite" != null ? "favorite".hashCode() : 0);
		// Item is folded in last, using the mode-aware Equality.hash like context.
		result = result * 31 + Equality.hash(equalityMode, this.item);

		return result;
	}

	@Override
	public boolean equals(Object o) {
		return equalsWith(Model.EqualityMode.IDENTITY, o);
	}

	@Override
	public boolean equalsWith(Model.EqualityMode equalityMode, Object o) {
		if(equalityMode == null) equalityMode = Model.EqualityMode.IDENTITY;
		if(equalityMode == Model.EqualityMode.IDENTITY) equalityMode = Model.EqualityMode.STATE;

		// Same reference is equal at once; a different runtime class or null is never equal.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Favorite other = (Favorite) o;
		// Uses the union of both objects' unknown-id lists; a listed key missing from one side's
		// extra is compared as null against the other side's value.
		if(unknownIds != null || other.unknownIds != null) {
			Set<String> keys = new HashSet<>();
			if(unknownIds != null) keys.addAll(unknownIds);
			if(other.unknownIds != null) keys.addAll(other.unknownIds);
			for(String key : keys) {
				JsonNode thisN = extra != null ? extra.get(key) : null;
				JsonNode otherN = other.extra != null ? other.extra.get(key) : null;
				if(!JsonComparator.areEqual(thisN, otherN, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}

		if(this.time != null ? !this.time.equals(other.time) : other.time != null) {
			return false;
		}
		if(!Equality.areEqual(equalityMode, this.context, other.context)) return false;
		if(this.itemId != null ? !this.itemId.equals(other.itemId) : other.itemId != null) {
			return false;
		}
		if(this.url != null ? !this.url.equals(other.url) : other.url != null) {
			return false;
		}
		if(this.uniqueId != null ? !this.uniqueId.equals(other.uniqueId) : other.uniqueId != null) {
			return false;
		}
		if(this.action != null ? !this.action.equals(other.action) : other.action != null) {
			return false;
		}
		if(!Equality.areEqual(equalityMode, this.item, other.item)) return false;
		// After the listed keys, the whole extra node is compared too, with the same numerical
		// mode.
		if(!JsonComparator.areEqual(this.extra, other.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

		return true;
	}

	public Favorite getDefaults() {
		// No default instance exists for this action; getDefault passes this null on.
		return null;
	}

	public static class Builder implements ModelBuilder {
		protected Timestamp time;

		protected ActionContext context;

		protected String itemId;

		protected Url url;

		protected String uniqueId;

		protected Item item;

		private ObjectNode extra;
		private List<String> unknownIds;

		/**
		 * Mutable flags that each setter turns on; they are copied into a FieldPresence when
		 * build() runs.
		 */
		private PresenceTracker tracker = new PresenceTracker();
		public Builder() { // new empty builder
		}

		/**
		 * FieldPresence copies the flags at this moment, so using the Builder again later does not
		 * change objects it has already built.
		 */
		public Favorite build() {
			return new Favorite(this, new FieldPresence(tracker));
		}

		public Builder(Favorite template) {
			copyFrom(template);
		}

		/**
		 * Only fields flagged present are copied, so the new object's presence flags match the
		 * template's; extra is copied by reference and passes through copyNode when build() runs.
		 */
		public Builder copyFrom(Favorite template) {
			if(template.presence.hasTime) this.setTime(template.time);
			if(template.presence.hasContext) this.setContext(template.context);
			if(template.presence.hasItemId) this.setItemId(template.itemId);
			if(template.presence.hasUrl) this.setUrl(template.url);
			if(template.presence.hasUniqueId) this.setUniqueId(template.uniqueId);
			if(template.presence.hasItem) this.setItem(template.item);

			this.extra = template.extra;
			setUnknownIds(template.unknownIds);
			return this;
		}

		/**
		 * The action's timestamp
		 */
		public Builder setTime(Timestamp v) {
			// The flag is set even when v is null, so an explicit null still counts as present and
			// is written by toJson and getKey.
			tracker.timeSet = true;
			time = JsonValues.copy(v);
			return this;
		}

		/**
		 * The action context
		 */
		public Builder setContext(ActionContext v) {
			tracker.contextSet = true;
			context = JsonValues.copy(v);
			return this;
		}

		/**
		 * The item's id
		 */
		public Builder setItemId(String v) {
			tracker.itemIdSet = true;
			itemId = JsonValues.copy(v);
			return this;
		}

		/**
		 * The url of the item
		 */
		public Builder setUrl(Url v) {
			tracker.urlSet = true;
			url = JsonValues.copy(v);
			return this;
		}

		public Builder setUniqueId(String v) {
			tracker.uniqueIdSet = true;
			uniqueId = JsonValues.copy(v);
			return this;
		}

		/**
		 * The item
		 */
		public Builder setItem(Item v) {
			tracker.itemSet = true;
			item = JsonValues.copy(v);
			return this;
		}

		/**
		 * Does not touch the tracker; extra has no presence flag and is written whenever it is
		 * non-null.
		 */
		public Builder setExtra(ObjectNode extra) {
			this.extra = extra;
			return this;
		}

		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		@Override
		public Model buildThing() {
			return build();
		}
	}

	/**
	 * Mutable record of which setters ran on one Builder.
	 */
	private static class PresenceTracker {
		private boolean initialized = true;
		private boolean timeSet;
		private boolean contextSet;
		private boolean itemIdSet;
		private boolean urlSet;
		private boolean uniqueIdSet;
		private boolean itemSet;
	}

	/**
	 * Frozen copy of the tracker flags, held by each built instance.
	 */
	public static class FieldPresence {
		public final boolean initialized;

		public final boolean hasTime;
		public final boolean hasContext;
		public final boolean hasItemId;
		public final boolean hasUrl;
		public final boolean hasUniqueId;
		public final boolean hasItem;

		private FieldPresence(PresenceTracker tracker) {
			this.initialized = true;
			this.hasTime = tracker.timeSet;
			this.hasContext = tracker.contextSet;
			this.hasItemId = tracker.itemIdSet;
			this.hasUrl = tracker.urlSet;
			this.hasUniqueId = tracker.uniqueIdSet;
			this.hasItem = tracker.itemSet;
		}
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy, so callers cannot change this instance's extra through the returned
		// node.
		return extra != null ? extra.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		// Returns the stored list itself, not a copy.
		return unknownIds;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel holds only the JSON string; flags are not used.
		dest.writeString(this.toJson().toString());
	}

	public static final Parcelable.Creator<Favorite> CREATOR = new Parcelable.Creator<Favorite>() {
		@Override
		public Favorite createFromParcel(Parcel source) {
			// Parses the string back through fromJson, so presence comes back from whichever keys
			// toJson wrote.
			return Favorite.fromJson(JsonValues.parse(source.readString()));
		}

		@Override
		public Favorite[] newArray(int size) {
			return new Favorite[size];
		}
	};

	@Override
	public Map<String, Object> getFields() {
		Map<String, Object> fields = new HashMap<>();
		// Lists only the fields that hold nested model objects; scalar fields are left out.
		fields.put("context", context);
		fields.put("item", item);
		return fields;
	}

	@Override
	public Parser getFactory() {
		return FACTORY;
	}

	@Override
	public Model mergeWith(Model t) {
		// Delegates to withItem, so the merge returns null unless t equals the current item.
		return withItem(t);
	}

	@Override
	public void collectReferences(Visitable.Visitor collector) {
		// Only item is reported as a reference; the true flag is passed as it is to the visitor.
		if(item != null) collector.visit(item, true);
	}

	@Override
	public String getActionType() {
		return action;
	}

	public Favorite withItem(Model apply) {
		// Replaces the item only when there is one and apply.equals it, building a copy of this
		// action through the template Builder; in every other case it returns null.
		if(item != null && apply.equals(item)) return new Builder(this).setItem((Item) apply).build();
		return null;
	}

	@Override
	public Model getDefault() {
		return getDefaults();
	}

	@Override
	public ActionContext getContext() {
		return context;
	}

	@Override
	public TimeField getTimestamp() {
		return getTime();
	}

	@Override
	public AuthType getAuthType() {
		// This action requires a user-level authentication type.
		return AuthType.USER;
	}

	public Timestamp getTime() {
		return time;
	}

	@Override
	public boolean isLocal() {
		// Always reports that the action is not local.
		return false;
	}

	@Override
	public String getActionName() {
		return "FavoriteAction";
	}
}
