/*
 * Models a notification item with two optional strings, domain and title, and carries unrecognized
 * JSON properties through unchanged. fromJson removes "domain", "title" and "_unknownIds" from a
 * deep copy of the input, keeps the rest as extras, and builds through ItemBuilder. Each setter
 * records a flag, and build() freezes those flags into ItemPresence, which toJson reads to decide
 * which keys to emit. A parcel holds toJson() as a string and is restored through fromJson. The
 * adapter writes and reads the two fields in domain-then-title order, with a presence flag before
 * each value.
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
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationItem implements Parcelable, NodeAction, Authenticated {

	/**
	 * getFactory returns this parser, so generic model code can turn JSON back into a
	 * NotificationItem.
	 */
	public final static Parser<NotificationItem> FROM_JSON = NotificationItem::fromJson;

	public static class NotificationItemAdapter
			implements Codec<NotificationItem, FieldWriter, FieldReader, ObjectType> {

		@Override
		public void write(FieldWriter modelWriter, NotificationItem model) {
			writeValue(modelWriter, model, true);
		}

		/**
		 * After the model itself, domain and then title are written, each paired with its presence
		 * flag. read expects exactly this order.
		 */
		public void writeValue(FieldWriter writer, NotificationItem model, boolean present) {
			// When not present, only the version number is written and no fields follow.
			if (present == false) {
				writer.writeInt(3);
				return;
			}
			if (model == null) {
				writer.write(model, true);
				return;
			}
			writer.write(model, true);
			writer.write(model.domain, model.presence.domainSet);
			writer.write(model.title, model.presence.titleSet);
		}

		@Override
		public NotificationItem.ItemBuilder read(FieldReader reader, ObjectType objectType) {
			NotificationItem.ItemBuilder builder = new NotificationItem.ItemBuilder();
			// Each flag is read before its string. Swapping these two lines would pair the domain
			// flag with the title value.
			if (reader.readFlag()) builder.setDomain(reader.readString());
			if (reader.readFlag()) builder.setTitle(reader.readString());
			return builder;
		}

	}

	/**
	 * An instance of the PresenceFields grouping for this object, which is useful for evaluating the presence/absence of individual fields at runtime.
	 */
	public final ItemPresence presence;

	/**
	 * The item's domain
	 */
	public final String domain;

	/**
	 * The item's title
	 */
	public final String title;

	/**
	 * Leftover JSON properties kept for round-tripping. Stays null when fromJson found no unmapped
	 * keys.
	 */
	private final ObjectNode extras;

	/**
	 * Names from "_unknownIds" whose extras values isEqualTo and computeHash check individually.
	 */
	private final List<String> unknownIds;

	/**
	 * Only build() calls this constructor, passing presence built from the builder's flags.
	 */
	private NotificationItem(ItemBuilder builder, ItemPresence presence) {
		this.presence = presence;
		this.domain = JsonValues.copy(builder.domain);
		this.title = JsonValues.copy(builder.title);
		this.extras = JsonValues.copyNode(builder.extras, new String[] {
		});
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	public static NotificationItem fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		// Working on a deep copy lets recognized keys be stripped without touching the caller's
		// node. A non-object node fails the cast.
		ObjectNode rest = ((ObjectNode) node).deepCopy();
		NotificationItem.ItemBuilder builder = new NotificationItem.ItemBuilder();
		// The key is removed so it does not also land in extras. Even a JSON null value here marks
		// domain as set.
		JsonNode domainNode = rest.remove("domain");
		if (domainNode != null) builder.setDomain(JsonValues.asString(domainNode));
		JsonNode titleNode = rest.remove("title");
		if (titleNode != null) builder.setTitle(JsonValues.asString(titleNode));
		builder.setUnknownIds(JsonValues.readStringList(rest.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// For example, {"domain":"d","title":"t","k":true} yields domain "d", title "t" and extras
		// {"k":true}. With no leftover keys, extras stays null.
		if (rest.size() > 0) builder.setExtras(rest);
		return builder.build();
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		// Each key is written only when its presence flag is set, so an item built with only
		// setTitle produces no "domain" key.
		if (this.presence.domainSet) node.put("domain", JsonValues.toJsonValue(this.domain));
		if (this.presence.titleSet) node.put("title", JsonValues.toJsonValue(this.title));
		// Added after the named fields, so an extras entry sharing a named key replaces it through
		// putAll.
		if (this.extras != null) node.putAll(this.extras);
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(this.unknownIds));
		return node;
	}

	@Override
	public String getCacheKey() {
		return "NotificationItem" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
	}

	@Override
	public String toString() {
		return getTypeName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		return computeHash(Model.EqualityMode.IDENTITY);
	}


	@Override
	public int computeHash(Model.EqualityMode mode) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
		final int prime = 31;
		int result = 0;
		int extrasHash = 0;
		// Combines the extras values named by unknownIds in list order. For example, ["a","b"]
		// with extras {"a":1} gives 31*(hash of 1) + 0, because the missing "b" adds 0.
		if (this.unknownIds != null && this.extras != null) {
			for (String key : this.unknownIds) {
				JsonNode node = this.extras.get(key);
				extrasHash = prime * extrasHash + (node != null ? node.hashCode() : 0);
			}
		}
		// Each term is multiplied by 31 before the next is added, so swapping domain and title
		// values usually changes the hash.
		result = prime * result + extrasHash;
		result = prime * result + (this.domain != null ? this.domain.hashCode() : 0);
		result = prime * result + (this.title != null ? this.title.hashCode() : 0);
		result = prime * result + (this.extras != null ? this.extras.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		return isEqualTo(Model.EqualityMode.IDENTITY, obj);
	}

	@Override
	public boolean isEqualTo(Model.EqualityMode mode, Object obj) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		NotificationItem other = (NotificationItem) obj;
		// Compares the extras entries for the union of both objects' unknown ids. An id absent on
		// both sides compares null to null and passes.
		if (unknownIds != null || other.unknownIds != null) {
			Set<String> allFieldIds = new HashSet<>();
			if (unknownIds != null) allFieldIds.addAll(unknownIds);
			if (other.unknownIds != null) allFieldIds.addAll(other.unknownIds);
			for (String id : allFieldIds) {
				JsonNode thisField = extras == null ? null : extras.get(id);
				JsonNode otherField = other.extras == null ? null : other.extras.get(id);
				if (JsonComparator.areEqual(thisField, otherField, JsonComparator.ComparisonMode.ANY_NUMERICAL) == false) {
					return false;
				}
			}
		}
		// This is a null-safe string check: both null counts as equal, and one null fails.
		if (this.domain == null ? other.domain != null : !this.domain.equals(other.domain)) return false;
		if (this.title == null ? other.title != null : !this.title.equals(other.title)) return false;
		if (JsonComparator.areEqual(extras, other.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL) == false) {
			return false;
		}
		return true;
	}


	public NotificationItem bind(Model context) {
		return null;
	}

	@Override
	public Model withContext(Model context) {
		return bind(context);
	}

	@Override
	public Model asDraft() {
		return getRef();
	}

	@Override
	public Parser getFactory() {
		return FROM_JSON;
	}

	@Override
	public ObjectNode getNode() {
		// Gives back a deep copy, so edits by the caller do not reach this object's extras.
		return extras == null ? null : extras.deepCopy();
	}

	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}

	@Override
	public Map<String, Object> getAttributes() {
		return new HashMap<>();
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.NONE;
	}

	@Override
	public void collectRefs(Visitable.Visitor collect) {}

	@Override
	public boolean isPending() {
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the full JSON form as one string. createFromParcel reverses it through parse and
		// fromJson, so parcel contents follow toJson exactly.
		dest.writeString(toJson().toString());
	}

	public static final Parcelable.Creator<NotificationItem> CREATOR = new Parcelable.Creator<NotificationItem>() {
		@Override
		public NotificationItem createFromParcel(Parcel source) {
			String jsonStr = source.readString();
			JsonNode json = JsonValues.parse(jsonStr);
			return NotificationItem.fromJson(json);
		}

		@Override
		public NotificationItem[] newArray(int size) {
			return new NotificationItem[size];
		}
	};

	public static final NotificationItemAdapter ADAPTER = new NotificationItemAdapter();

	public NotificationItem getRef() {
		return null;
	}

	@Override
	public String getTypeName() {
		return "NotificationItem";
	}


	/**
	 * A boolean snapshot taken at build time, so later builder calls do not alter existing items.
	 */
	public static class ItemPresence {
		public final boolean domainSet;
		public final boolean titleSet;

		private ItemPresence(ItemFlags flags) {
			this.domainSet = flags.domainSet;
			this.titleSet = flags.titleSet;
		}

	}

	/**
	 * Setters return this for chaining. buildDraft simply calls build.
	 */
	public static class ItemBuilder implements ModelBuilder {
		protected String domain;

		protected String title;

		private ObjectNode extras;

		private List<String> unknownIds;

		private ItemFlags flags = new ItemFlags();

		public ItemBuilder() {
		}

		@Override
		public Model buildDraft() {
			return build();
		}

		/**
		 * The item's domain
		 * 
		 * @param domain The value to set on the field
		 */
		public ItemBuilder setDomain(String domain) {
			// The flag is raised before the value is stored, so passing null still records domain
			// as present.
			flags.domainSet = true;
			this.domain = JsonValues.copy(domain);
			return this;
		}

		/**
		 * The item's title
		 * 
		 * @param title The value to set on the field
		 */
		public ItemBuilder setTitle(String title) {
			// Same rule as setDomain: setTitle(null) marks title present and toJson will emit the
			// key.
			flags.titleSet = true;
			this.title = JsonValues.copy(title);
			return this;
		}

		public ItemBuilder setExtras(ObjectNode extras) {
			this.extras = extras;
			return this;
		}

		public ItemBuilder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		public NotificationItem build() {
			// A new presence is made on every call, so later setters on the same builder affect
			// only objects built afterwards.
			return new NotificationItem(this, new ItemPresence(flags));
		}

	}

	/**
	 * The builder's mutable record of which setters ran. It is copied into ItemPresence by
	 * build().
	 */
	private static class ItemFlags {
		private boolean domainSet;
		private boolean titleSet;
	}

}
