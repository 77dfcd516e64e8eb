/*
 * Models an immutable "share_ignored" user action that round-trips through JSON. fromJson removes
 * each recognised key from a deep copy of the input and feeds it to a Builder, and any keys left
 * over are kept as unknown fields. build() freezes the Builder's flags into PresentFields, which
 * records which fields were set, including ones set to null. toJson, toKey and Builder.copyFrom
 * use that record, so a field that was never set stays absent rather than being written as null.
 * Parcels carry the toJson text, and equality and hashing cover the known fields plus the leftover
 * JSON.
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
import com.garlelio.sdk2.api.generated.thing.SharedItem;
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

public class ShareIgnored implements Parcelable, NodeAction, Authenticated, Action {
	public static final Parser<ShareIgnored> PARSER = ShareIgnored::fromJson;
	public static final Parcelable.Creator<ShareIgnored> CREATOR = new Parcelable.Creator<ShareIgnored>() {
		// The parcel holds one string, the output of toJson written by writeToParcel; it is parsed
		// back through fromJson, so both sides must keep that format.
		public ShareIgnored createFromParcel(Parcel in) {return ShareIgnored.fromJson(JsonValues.parse(in.readString()));}
		public ShareIgnored[] newArray(int size) {return new ShareIgnored[size];}
	};

	/**
	 * Separates a field that was never set from one explicitly set to null; toJson, toKey and
	 * copyFrom consult it before touching each field.
	 */
	public final PresentFields presence;

	public final Timestamp time;
	/**
	 * Extra info.
	 */
	public final ActionContext context;
	public final String itemId;
	/**
	 * The url of the item.
	 */
	public final Url url;
	/**
	 * The unique_id of the item.
	 */
	public final String uniqueId;
	/**
	 * The share id of the shared item.
	 */
	public final String shareId;
	/**
	 * Item which user ignored.
	 */
	public final Item item;
	/**
	 * Shared item which user ignored.
	 */
	public final SharedItem sharedItem;
	/**
	 * The type of the action.
	 */
	public final String action /* "share_ignored" */;
	/**
	 * JSON keys that fromJson did not recognise, kept so toJson can write them back; null when
	 * there were none.
	 */
	private final ObjectNode unknownFields;
	/**
	 * Read from the "_unknownIds" key; equality compares the unknown fields named here first, and
	 * hashing mixes them in.
	 */
	private final List<String> unknownIds;


	private ShareIgnored(Builder builder, PresentFields presence) {
		// Fixed regardless of input; fromJson discards any incoming "action" key, so this constant
		// always wins.
		this.action = "share_ignored";
		this.presence = presence;
		this.time = JsonValues.copy(builder.time);
		this.context = JsonValues.copy(builder.context);
		this.itemId = JsonValues.copy(builder.itemId);
		this.url = JsonValues.copy(builder.url);
		this.uniqueId = JsonValues.copy(builder.uniqueId);
		this.shareId = JsonValues.copy(builder.shareId);
		this.item = JsonValues.copy(builder.item);
		this.sharedItem = JsonValues.copy(builder.sharedItem);
		this.unknownFields = JsonValues.copyNode(builder.unknownFields, new String[0]);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	public static ShareIgnored fromJson(JsonNode node) {
		// A Java null or a JSON null both give null; any other non-object node fails the
		// ObjectNode cast with a ClassCastException.
		if (node == null || node.isNull()) return null;
		// The copy lets the removals below strip recognised keys without changing the caller's
		// node; whatever survives becomes unknownFields.
		ObjectNode hashTree = ((ObjectNode) node).deepCopy();
		Builder builder = new Builder();
		JsonNode temp;
		// Jackson's remove returns the removed node, including a NullNode for an explicit JSON
		// null, so {"time":null} still marks time as present.
		if ((temp = hashTree.remove("time")) != null) builder.setTime(JsonValues.toTimestamp(temp));
		if ((temp = hashTree.remove("context")) != null) builder.setContext(ActionContext.fromJson(temp));
		if ((temp = hashTree.remove("item_id")) != null) builder.setItemId(JsonValues.asString(temp));
		if ((temp = hashTree.remove("url")) != null) builder.setUrl(JsonValues.asUrl(temp));
		if ((temp = hashTree.remove("unique_id")) != null) builder.setUniqueId(JsonValues.asString(temp));
		if ((temp = hashTree.remove("share_id")) != null) builder.setShareId(JsonValues.asString(temp));
		// Removed without being read so it never lands among the unknown fields.
		hashTree.remove("action");
		if ((temp = hashTree.remove("item")) != null) builder.setItem(Item.fromJson(temp));
		if ((temp = hashTree.remove("shareditem")) != null) builder.setSharedItem(SharedItem.fromJson(temp));
		// Taken out before the size check so the bookkeeping key is not itself counted as an
		// unknown field.
		builder.setUnknownIds(JsonValues.readList(hashTree.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// For example {"action":"share_ignored","time":...} leaves an empty tree, so unknownFields
		// stays null rather than an empty object.
		if (hashTree.size() > 0) builder.setUnknownFields(hashTree);
		return builder.build();
	}

	@Override
	public ObjectNode toJson() {
		// action is always written; every other key is written only if its presence flag is set,
		// so a field set to null is emitted as null.
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		node.put("action", JsonValues.toJsonValue(action));
		if (presence.context) node.put("context", JsonValues.toJsonValue(context));
		if (presence.item) node.put("item", JsonValues.toJsonValue(item));
		if (presence.itemId) node.put("item_id", JsonValues.toJsonValue(itemId));
		if (presence.shareId) node.put("share_id", JsonValues.toJsonValue(shareId));
		if (presence.sharedItem) node.put("shareditem", JsonValues.toJsonValue(sharedItem));
		if (presence.time) node.put("time", JsonValues.toJsonValue(time));
		if (presence.uniqueId) node.put("unique_id", JsonValues.toJsonValue(uniqueId));
		if (presence.url) node.put("url", JsonValues.toJsonValue(url));
		// putAll replaces existing keys, so an unknown field named like a known key overrides the
		// value written above.
		if (unknownFields != null) node.putAll(unknownFields);
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return node;
	}

	@Override
	public String toKey() {
		// Builds a key from the scalar fields and context only; two actions that differ just in
		// item, sharedItem or unknown fields get the same key.
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (presence.context) node.put("context", JsonValues.toJsonValue(context));
		if (presence.itemId) node.put("item_id", JsonValues.toJsonValue(itemId));
		if (presence.shareId) node.put("share_id", JsonValues.toJsonValue(shareId));
		if (presence.time) node.put("time", JsonValues.toJsonValue(time));
		if (presence.uniqueId) node.put("unique_id", JsonValues.toJsonValue(uniqueId));
		if (presence.url) node.put("url", JsonValues.toJsonValue(url));
		return getName() + node.toString();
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
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		// IDENTITY is treated as STATE here and in equalsWithMode, so hashCode and equals use the
		// same mode for nested models.
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
		int _hash = 0 /* time */;
		_hash = 31 * _hash + (time != null ? time.hashCode() : 0); /* time */
		_hash = 31 * _hash + Equality.hash(mode, context); /* context */
		_hash = 31 * _hash + (itemId != null ? itemId.hashCode() : 0); /* itemId */
		_hash = 31 * _hash + (url != null ? url.hashCode() : 0); /* url */
		_hash = 31 * _hash + (uniqueId != null ? uniqueId.hashCode() : 0); /* uniqueId */
		_hash = 31 * _hash + (shareId != null ? shareId.hashCode() : 0); /* shareId */
		// unknownFields
		if (unknownIds != null && unknownFields != null) {
			for (String id : unknownIds) {
				JsonNode value = unknownFields.get(id);
				_hash = 31 * _hash + (value != null ? value.hashCode() : 0);
			}
		}
		_hash = 31 * _hash + (action != null ? action.hashCode() : 0); /* action */
		_hash = 31 * _hash + Equality.hash(mode, item); /* item */
		_hash = 31 * _hash + Equality.hash(mode, sharedItem); /* sharedItem */
		// unknownFields
		_hash = 31 * _hash + (unknownFields != null ? unknownFields.hashCode() : 0);
		return _hash;
	}

	@Override
	public boolean equals(Object obj) {
		return equalsWithMode(Model.EqualityMode.IDENTITY, obj);
	}

	@Override
	public boolean equalsWithMode(Model.EqualityMode mode, Object obj) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		ShareIgnored other = (ShareIgnored) obj;
		// unknownFields
		if (unknownIds != null || other.unknownIds != null) {
			Set<String> ids = new HashSet<>();
			if (unknownIds != null) ids.addAll(unknownIds);
			if (other.unknownIds != null) ids.addAll(other.unknownIds);
			for (String id : ids) {
				JsonNode valueA = unknownFields != null ? unknownFields.get(id) : null;
				JsonNode valueB = other.unknownFields != null ? other.unknownFields.get(id) : null;
				if (!JsonComparator.areEqual(valueA, valueB, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}
		// Plain fields use their own equals; context, item and sharedItem go through Equality with
		// the resolved mode.
		if (time != null ? !time.equals(other.time) : other.time != null) return false; /* time */
		if (!Equality.areEqual(mode, context, other.context)) return false; /* context */
		if (itemId != null ? !itemId.equals(other.itemId) : other.itemId != null) return false; /* itemId */
		if (url != null ? !url.equals(other.url) : other.url != null) return false; /* url */
		if (uniqueId != null ? !uniqueId.equals(other.uniqueId) : other.uniqueId != null) return false; /* uniqueId */
		if (shareId != null ? !shareId.equals(other.shareId) : other.shareId != null) return false; /* shareId */
		if (action != null ? !action.equals(other.action) : other.action != null) return false; /* action */
		if (!Equality.areEqual(mode, item, other.item)) return false; /* item */
		if (!Equality.areEqual(mode, sharedItem, other.sharedItem)) return false; /* sharedItem */
		// unknownFields
		return JsonComparator.areEqual(unknownFields, other.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL);
	}

	@Override
	public Parser getParser() {return PARSER;}
	@Override
	public ObjectNode getNode() {return unknownFields != null ? unknownFields.deepCopy() : null;}
	@Override
	public List<String> getUnknowns() {return unknownIds;}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> props = new HashMap<>();
		props.put("context", context);
		props.put("item", item);
		props.put("shareditem", sharedItem);
		return props;
	}

	@Override
	public String getActionName() {return "share_ignored";}
	@Override
	public AuthType getAuthType() {return AuthType.USER;}

	@Override
	public int describeContents() {return 0;}
	@Override
	public void writeToParcel(Parcel out, int flags) {out.writeString(toJson().toString());}

	@Override
	public void addReferences(Visitable.Visitor visitor) {
		// item is reported with true and sharedItem with false; null references are skipped.
		if (item != null) {
			visitor.visit(item, true);
		}
		if (sharedItem != null) {
			visitor.visit(sharedItem, false);
		}
	}
	@Override
	public Model replaceItem(Model item) {
		return copyWithItem(item);
	}

	/**
	 * Replaces whichever nested model equals the argument, checking item before sharedItem, and
	 * returns null if neither matches. The argument must be non-null whenever either field is set,
	 * because equals is called on it.
	 */
	public ShareIgnored copyWithItem(Model item) {
		if (this.item != null && item.equals(this.item)) {
			return new Builder(this).setItem((Item) item).build();
		}
		if (this.sharedItem != null && item.equals(this.sharedItem)) {
			return new Builder(this).setSharedItem((SharedItem) item).build();
		}
		return null;
	}

	@Override
	public Model getCopy() {return copy();}
	public ShareIgnored copy() {
		// Not supported; always returns null.
		return null;
	}

	@Override
	public ActionContext getContext() {return context;}
	@Override
	public TimeField getTimeValue() {return getTime();}
	public Timestamp getTime() {return time;}
	@Override
	public String getName() {return "Share_ignoredAction";}


	@Override
	public boolean isSavable() {
		// Always false for this action.
		return false;
	}


	/**
	 * Each setter marks its flag and returns the Builder for chaining; build() can be called
	 * repeatedly, each time snapshotting the current flags.
	 */
	public static class Builder implements ModelBuilder {
		private FieldFlags flags = new FieldFlags();
		protected Timestamp time;
		protected ActionContext context;
		protected String itemId;
		protected Url url;
		protected String uniqueId;
		protected String shareId;
		protected Item item;
		protected SharedItem sharedItem;
		private ObjectNode unknownFields;
		private List<String> unknownIds;

		public Builder() {}
		public Builder(ShareIgnored base) {
			copyFrom(base);
		}

		/**
		 * Copies only fields present in base, so absent fields stay absent; unknownFields and
		 * unknownIds are handed over as the same references.
		 */
		public Builder copyFrom(ShareIgnored base) {
			if (base.presence.time) setTime(base.time);
			if (base.presence.context) setContext(base.context);
			if (base.presence.itemId) setItemId(base.itemId);
			if (base.presence.url) setUrl(base.url);
			if (base.presence.uniqueId) setUniqueId(base.uniqueId);
			if (base.presence.shareId) setShareId(base.shareId);
			if (base.presence.item) setItem(base.item);
			if (base.presence.sharedItem) setSharedItem(base.sharedItem);
			setUnknownFields(base.unknownFields);
			setUnknownIds(base.unknownIds);
			return this;
		}

		public ShareIgnored build() {
			// PresentFields copies the flag booleans, so later setter calls on this Builder do not
			// change an instance already built.
			return new ShareIgnored(this, new PresentFields(flags));
		}

		@Override
		public Model buildAction() {return build();}

		/**
		 * Passing null still marks the field present, so toJson will emit "time": null.
		 */
		public Builder setTime(Timestamp time) {
			flags.time = true;
			this.time = JsonValues.copy(time);
			return this;
		}

		public Builder setContext(ActionContext context) {
			flags.context = true;
			this.context = JsonValues.copy(context);
			return this;
		}

		public Builder setItemId(String itemId) {
			flags.itemId = true;
			this.itemId = JsonValues.copy(itemId);
			return this;
		}

		public Builder setUrl(Url url) {
			flags.url = true;
			this.url = JsonValues.copy(url);
			return this;
		}

		public Builder setUniqueId(String uniqueId) {
			flags.uniqueId = true;
			this.uniqueId = JsonValues.copy(uniqueId);
			return this;
		}

		public Builder setShareId(String shareId) {
			flags.shareId = true;
			this.shareId = JsonValues.copy(shareId);
			return this;
		}

		public Builder setItem(Item item) {
			flags.item = true;
			this.item = JsonValues.copy(item);
			return this;
		}

		public Builder setSharedItem(SharedItem sharedItem) {
			flags.sharedItem = true;
			this.sharedItem = JsonValues.copy(sharedItem);
			return this;
		}

		/**
		 * Sets no presence flag; toJson decides on unknown fields by checking them for null
		 * instead.
		 */
		public Builder setUnknownFields(ObjectNode unknownFields) {
			this.unknownFields = unknownFields;
			return this;
		}
		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}
	}

	/**
	 * Read-only record of which Builder setters were called before build().
	 */
	public static class PresentFields {
		public final boolean complete;
		public final boolean time;
		/**
		 * Extra info.
		 */
		public final boolean context;
		public final boolean itemId;
		/**
		 * The url of the item.
		 */
		public final boolean url;
		/**
		 * The unique_id of the item.
		 */
		public final boolean uniqueId;
		/**
		 * The share id of the shared item.
		 */
		public final boolean shareId;
		/**
		 * Item which user ignored.
		 */
		public final boolean item;
		/**
		 * Shared item which user ignored.
		 */
		public final boolean sharedItem;

		private PresentFields(FieldFlags flags) {
			// FieldFlags' constructor sets built to true, so complete is true for every instance
			// made through build().
			this.complete = flags.built;
			this.time = flags.time;
			this.context = flags.context;
			this.itemId = flags.itemId;
			this.url = flags.url;
			this.uniqueId = flags.uniqueId;
			this.shareId = flags.shareId;
			this.item = flags.item;
			this.sharedItem = flags.sharedItem;
		}
	}

	/**
	 * Mutable per-Builder flags, set by each setter and frozen into PresentFields at build time.
	 */
	private static class FieldFlags {
		private final boolean built;
		private boolean time;
		private boolean context;
		private boolean itemId;
		private boolean url;
		private boolean uniqueId;
		private boolean shareId;
		private boolean item;
		private boolean sharedItem;

		private FieldFlags() {
			this.built = true;
		}
	}
}
