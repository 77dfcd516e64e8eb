/*
 * Archive is an immutable record of an "archive" action on an item, built through its nested
 * Builder, read from a Jackson JSON object by fromJson and written back by toJson. Builder setters
 * raise matching flags, and those flags decide which keys toJson and idkey emit, so a field set to
 * null differs from one never set. JSON keys that fromJson does not recognize are kept in extras
 * and written back out. Parcel transport stores the toJson string and rebuilds through fromJson.
 * equals compares every field plus extras, while hashCode skips extras.
 */
package com.garlelio.sdk2.api.generated.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.codec.Url;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Archives an item.
 */
public class Archive implements Parcelable, NodeAction, Authenticated, Action {
	/**
	 * Method reference handed out by getParser, so generic code can parse this type without naming
	 * fromJson.
	 */
	public final static Parser<Archive> FROM_JSON = Archive::fromJson;
	public static final Parcelable.Creator<Archive> CREATOR =
			new Parcelable.Creator<Archive>() {
				@Override
				public Archive createFromParcel(Parcel in) {
					// Reads back the single JSON string written by writeToParcel, so both methods
					// must keep using one string.
					return fromJson(JsonValues.parse(in.readString()));
				}

				@Override
				public Archive[] newArray(int size) {
					return new Archive[size];
				}
			};

	/** The time of when the action occurred. */
	public final Timestamp time;

	/** The context in which this action is being performed. */
	public final ActionContext context;

	/** The id of the item this action is associated with */
	public final String itemId;

	/** The url of the item this action is associated with */
	public final Url url;

	/** Provide a way to distinguish this action from a similar one. */
	public final String uniqueId;

	/** The action to perform */
	public final String actionName = "archive";

	/** The item */
	public final Item item;


	/**
	 * Holds the top-level JSON keys fromJson left over after removing the known ones; null when
	 * there were none.
	 */
	private final ObjectNode extras;

	/**
	 * Key names whose values in extras equals checks one by one; read from and written to the
	 * "_unknownIds" JSON key.
	 */
	private final List<String> unknownIds;

	public final Flags flags;

	/**
	 * Immutable snapshot of which setters were called, so toJson and idkey can tell "set to null"
	 * apart from "never set".
	 */
	public static class Flags {
		/**
		 * Constant true, so toJson writes the "action" key on every instance.
		 */
		public final boolean valid = true;
		public final boolean hasTime;
		public final boolean hasContext;
		public final boolean hasItemId;
		public final boolean hasUrl;
		public final boolean hasUniqueId;
		public final boolean hasItem;

		private Flags(FlagsBuilder builder) {
			this.hasTime = builder.hasTime;
			this.hasContext = builder.hasContext;
			this.hasItemId = builder.hasItemId;
			this.hasUrl = builder.hasUrl;
			this.hasUniqueId = builder.hasUniqueId;
			this.hasItem = builder.hasItem;
		}
	}

	/**
	 * Mutable counterpart that Builder setters fill in; build copies it into a new Flags, so later
	 * setter calls do not change an action already built.
	 */
	private static class FlagsBuilder {
		private final boolean valid = true;
		private boolean hasTime;
		private boolean hasContext;
		private boolean hasItemId;
		private boolean hasUrl;
		private boolean hasUniqueId;
		private boolean hasItem;
	}

	/**
	 * Each value goes through JsonValues.copy again, so the action keeps its own copies and not
	 * the ones the builder holds.
	 */
	private Archive(Builder builder, Flags flags) {
		this.flags = flags;

		this.time = JsonValues.copy(builder.time);
		this.context = JsonValues.copy(builder.context);
		this.itemId = JsonValues.copy(builder.itemId);
		this.url = JsonValues.copy(builder.url);
		this.uniqueId = JsonValues.copy(builder.uniqueId);
		this.item = JsonValues.copy(builder.item);

		this.extras = JsonValues.copyNode(builder.extras, new String[0]);

		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Returns null for a Java null or a JSON null. Any other node is cast to ObjectNode, so a JSON
	 * array or scalar throws ClassCastException. For example,
	 * {"action":"archive","item_id":"a1","foo":2} yields itemId "a1" with hasItemId true and
	 * extras {"foo":2}.
	 */
	public static Archive fromJson(JsonNode o) {
		if (o != null && !o.isNull()) {
			// Works on a deep copy, because the remove calls below would otherwise strip keys from
			// the caller's node.
			ObjectNode values = ((ObjectNode) o).deepCopy();
			Builder builder = new Builder();
			JsonNode value;
			
			value = values.remove("time");
			// A key that is present with a JSON null value is still a non-null JsonNode here, so
			// the setter runs and its flag is raised.
			if (value != null) {
				builder.setTime(JsonValues.toTimestamp(value));
			}

			value = values.remove("context");
			if (value != null) {
				builder.setContext(ActionContext.fromJson(value));
			}

			value = values.remove("item_id");
			if (value != null) {
				builder.setItemId(JsonValues.asString(value));
			}

			value = values.remove("url");
			if (value != null) {
				builder.setUrl(JsonValues.asUrl(value));
			}

			value = values.remove("unique_id");
			if (value != null) {
				builder.setUniqueId(JsonValues.asString(value));
			}

			// The value is thrown away because actionName is fixed. Removing it still keeps
			// "action" out of extras.
			value = values.remove("action");

			value = values.remove("item");
			if (value != null) {
				builder.setItem(Item.fromJson(value));
			}

			// Removed before the leftover check so the bookkeeping key never lands in extras.
			builder.setUnknownIds(JsonValues.readList(
					values.remove("_unknownIds"), 
					JsonValues.STRING_PARSER));

			// Leaves extras null when every key was recognized, which toJson and equals both
			// handle.
			if (values.size() > 0) {
				builder.setExtras(values);
			}
			return builder.build();
		}
		return null;
	}


	@Override
	public ObjectNode toJson() {
		// Keys are added in alphabetical order, and only for flagged fields. "action" is always
		// written because flags.valid is constant true.
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (flags.valid) {
			node.put("action", JsonValues.toJsonValue(actionName));
		}

		if (flags.hasContext) {
			node.put("context", JsonValues.toJsonValue(context));
		}

		if (flags.hasItem) {
			node.put("item", JsonValues.toJsonValue(item));
		}

		if (flags.hasItemId) {
			node.put("item_id", JsonValues.toJsonValue(itemId));
		}

		if (flags.hasTime) {
			node.put("time", JsonValues.toJsonValue(time));
		}

		if (flags.hasUniqueId) {
			node.put("unique_id", JsonValues.toJsonValue(uniqueId));
		}

		if (flags.hasUrl) {
			node.put("url", JsonValues.toJsonValue(url));
		}

		if (extras != null) {
			// Extras are merged last. ObjectNode.putAll replaces existing fields, so an extra with
			// a known key's name set through setExtras would win.
			node.putAll(extras);
		}

		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return node;
	}

	@Override
	public String idkey() {
		// Same keys as toJson except action, item, extras and unknown ids, prefixed with the type
		// name. Two actions that differ only in item therefore share an idkey.
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

		if (flags.hasContext) {
			node.put("context", JsonValues.toJsonValue(context));
		}

		if (flags.hasItemId) {
			node.put("item_id", JsonValues.toJsonValue(itemId));
		}

		if (flags.hasTime) {
			node.put("time", JsonValues.toJsonValue(time));
		}

		if (flags.hasUniqueId) {
			node.put("unique_id", JsonValues.toJsonValue(uniqueId));
		}

		if (flags.hasUrl) {
			node.put("url", JsonValues.toJsonValue(url));
		}

		return "ArchiveAction" + node.toString();
	}

	@Override
	public String toString() {
		return this.type() + this.toJson().toString();
	}

	@Override
	public int hashCode() {
		// IDENTITY is mapped to STATE inside the overload, so this hash matches equals(Object).
		return hashCode(Model.EqualityMode.IDENTITY);
	}

	@Override
	public int hashCode(Model.EqualityMode mode) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		// A null mode or IDENTITY both end up as STATE, the only mode passed to Equality for
		// context and item.
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

		int result = (time != null ? time.hashCode() : 0);
		result = 31 * result + Equality.hash(mode, context);
		result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
		// Extras and unknown ids are compared with numerical equivalence in equals, so they are
		// left out of the hash.
		result = 31 * result + (actionName != null ? actionName.hashCode() : 0);
		result = 31 * result + Equality.hash(mode, item);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return equals(Model.EqualityMode.IDENTITY, o);
	}

	@SuppressWarnings("unchecked") 
	@Override
	public boolean equals(Model.EqualityMode mode, Object o) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
		// Same mode handling as hashCode(mode), keeping equal objects on equal hashes.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Archive that = (Archive) o;

		// do unknown properties comparison
		if (this.unknownIds != null || that.unknownIds != null) {
			// Uses the union of both unknown-id lists. Each listed key's value in extras is
			// compared with JsonComparator in ANY_NUMERICAL mode, and a key missing on one side is
			// compared as null.
			Set<String> keys = new HashSet<>();
			if (this.unknownIds != null) keys.addAll(this.unknownIds);
			if (that.unknownIds != null) keys.addAll(that.unknownIds);
			for (String key : keys) {
				JsonNode thisValue = this.extras != null ? this.extras.get(key) : null;
				JsonNode thatValue = that.extras != null ? that.extras.get(key) : null;
				if (!JsonComparator.areEqual(thisValue, thatValue, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
					return false;
				}
			}
		}


		if (time != null ? !time.equals(that.time) : that.time != null) return false;

		if (!Equality.areEqual(mode, this.context, that.context)) return false;

		if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;

		if (url != null ? !url.equals(that.url) : that.url != null) return false;

		if (uniqueId != null ? !uniqueId.equals(that.uniqueId) : that.uniqueId != null) return false;

		if (actionName != null ? !actionName.equals(that.actionName) : that.actionName != null) return false;

		if (!Equality.areEqual(mode, this.item, that.item)) return false;

		// The whole extras objects are compared as well, in the same mode as the unknown-id check.
		if (!JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

		return true;
	}

	@Override
	public Parser getParser() {
		return FROM_JSON;
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy, so callers cannot change this action's extras.
		return extras != null ? extras.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		// Returns the stored list itself, not a copy.
		return unknownIds;
	}

	@Override
	public Map<String, Object> getChildren() {
		// Both entries are put even when null; HashMap accepts null values.
		final Map<String, Object> map = new HashMap<>();
		map.put("context", context);
		map.put("item", item);
		return map;
	}

	@Override
	public boolean isBlankSafe() {
		// Always false for this action type.
		return false;
	}

	@Override
	public String type() {
		return "ArchiveAction";
	}

	@Override
	public String action() {
		return "archive";
	}

	@Override
	public Authenticated.AuthType getAuthType() {
		// This action is always classed as user-authenticated.
		return Authenticated.AuthType.USER;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The int parameter shadows the flags field and is not used; the whole state travels as
		// one JSON string.
		dest.writeString(this.toJson().toString());
	}

	@Override
	public void visitChildren(Visitable.Visitor visitor) {
		// Only item is visited, with true passed along; context is not visited here.
		if (item != null) visitor.visit(item, true);
	}

	@Override
	public Model replaceChild(Model child) {
		// Returns null unless the child equals the current item, as copyWithItem decides.
		return copyWithItem(child);
	}

	/** Returns a copy holding the given item, or null if it doesn't equal this action's item. */
	public Archive copyWithItem(Model child) {
		// A null child throws NullPointerException here when item is set. Builder(this) keeps
		// every flag and field, and only item is replaced.
		if (this.item != null && child.equals(this.item)) {
			return new Builder(this).setItem((Item) child).build();
		} 
		return null;
	}

	/** The time of when the action occurred. */
	public Timestamp getTime() {
		return time;
	}

	/** The context in which this action is being performed. */
	@Override
	public ActionContext getContext() {
		return context;
	}

	@Override
	public TimeField getTimeField() {
		// The Timestamp doubles as the TimeField, so this is null whenever time was never set.
		return getTime();
	}

	@Override
	public Model identity() {
		// getNone always returns null, so this action has no identity model.
		return getNone();
	}

	public Archive getNone() {
		return null;
	}

	public static class Builder implements ModelBuilder {
		/** The time of when the action occurred. */
		protected Timestamp time;

		/** The context in which this action is being performed. */
		protected ActionContext context;

		/** The id of the item this action is associated with */
		protected String itemId;

		/** The url of the item this action is associated with */
		protected Url url;

		/** Provide a way to distinguish this action from a similar one. */
		protected String uniqueId;

		// skip 'action'

		/** The item */
		protected Item item;

		private ObjectNode extras;
		private List<String> unknownIds;

		/**
		 * Each Builder owns its own FlagsBuilder, so separate builders never share flags.
		 */
		private FlagsBuilder flagsBuilder = new FlagsBuilder();

		public Builder() {
		}

		public Builder(Archive source) {
			copyFrom(source);
		}

		/**
		 * Copies only the flagged fields, so an unset field in source stays unset here. extras and
		 * unknownIds are taken by reference, and the Archive constructor copies them.
		 */
		public Builder copyFrom(Archive source) {
			if (source.flags.hasTime) this.setTime(source.time);
			if (source.flags.hasContext) this.setContext(source.context);
			if (source.flags.hasItemId) this.setItemId(source.itemId);
			if (source.flags.hasUrl) this.setUrl(source.url);
			if (source.flags.hasUniqueId) this.setUniqueId(source.uniqueId);
			if (source.flags.hasItem) this.setItem(source.item);
			setExtras(source.extras);
			setUnknownIds(source.unknownIds);
			return this;
		}

		/** Set the time of when the action occurred. */
		public Builder setTime(Timestamp time) {
			// The flag is raised even for a null argument, so toJson will write the key with a
			// null value.
			flagsBuilder.hasTime = true;
			this.time = JsonValues.copy(time);
			return this;
		}

		/** Set the context in which this action is being performed. */
		public Builder setContext(ActionContext context) {
			flagsBuilder.hasContext = true;
			this.context = JsonValues.copy(context);
			return this;
		}

		/** Set the id of the item this action is associated with */
		public Builder setItemId(String itemId) {
			flagsBuilder.hasItemId = true;
			this.itemId = JsonValues.copy(itemId);
			return this;
		}

		/** Set the url of the item this action is associated with */
		public Builder setUrl(Url url) {
			flagsBuilder.hasUrl = true;
			this.url = JsonValues.copy(url);
			return this;
		}

		/** Set provide a way to distinguish this action from a similar one. */
		public Builder setUniqueId(String uniqueId) {
			flagsBuilder.hasUniqueId = true;
			this.uniqueId = JsonValues.copy(uniqueId);
			return this;
		}

		// skip 'action'

		/** Set the item */
		public Builder setItem(Item item) {
			flagsBuilder.hasItem = true;
			this.item = JsonValues.copy(item);
			return this;
		}


		public Builder setExtras(ObjectNode extras) {
			// Stored without copying; the Archive constructor makes the copy at build time.
			this.extras = extras;
			return this;
		}

		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		public Archive build() {
			// Each call makes a new Archive from the builder's current state, so one builder can
			// produce several actions.
			return new Archive(this, new Flags(flagsBuilder));
		}

		@Override
		public Model buildModel() {
			return this.build();
		}
	}
}
