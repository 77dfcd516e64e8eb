/*
 * Immutable request model for a "getItems" call: filter and paging fields, plus a result list,
 * that can be built, parsed from JSON, serialized, compared, parcelled and merged. Builder setters
 * record each explicitly set field in a FieldPresenceBuilder, and build() freezes those flags into
 * FieldPresence. toJson, toCacheKey, copyFrom and the codec's write consult FieldPresence, so they
 * emit only fields that were set. fromJson strips known keys from a copy of the tree and keeps the
 * rest as extras, which toJson writes back out. GetItemsCodec writes and reads fields by position
 * and merges a local and a remote copy, handing list merging to a MergeContext.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.Authenticated.AuthType;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.generated.enums.ContentType;
import com.garlelio.sdk2.api.generated.enums.ListFilter;
import com.garlelio.sdk2.api.generated.enums.SortOrder;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable.Visitor;
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances are built only through Builder or CopyBuilder, because the constructor is private;
 * every field is final once built.
 */
public class GetItems implements Parcelable, NodeAction, Authenticated {

	/**
	 * Always "1", whatever the builder or the parsed JSON held, since the constructor assigns the
	 * literal and fromJson discards any incoming version.
	 */
	public final String version;

	public final String type;

	public final String query;

	public final SortOrder sort;

	public final ListFilter itemStatus;

	public final Integer count;

	public final Integer offset;

	public final ContentType itemType;

	public final Integer minTimeSpent;

	public final Integer maxScrolled;

	public final Boolean hasRecommended;

	public final List<Item> list;

	/**
	 * Flags for which fields were explicitly set, as opposed to merely null; hasVersion is always
	 * true, so version is always serialized.
	 */
	public final FieldPresence presence;

	/**
	 * JSON members that fromJson did not recognise, or whatever was passed to setExtras; these are
	 * written back by toJson and compared in full only outside IDENTITY equality.
	 */
	private final ObjectNode extras;
	/**
	 * Names of extras members that count toward identity equality and hashing; CopyBuilder also
	 * uses them to choose which extras survive a copy.
	 */
	private final List<String> unknownIds;

	/**
	 * Each value passes through JsonValues.copy, and presence comes from a snapshot taken in
	 * build(), so the builder's flags may change afterwards without affecting this instance.
	 */
	private GetItems(Builder builder, FieldPresence presence) {
		this.version = "1";
		this.presence = presence;
		this.type = JsonValues.copy(builder.type);
		this.query = JsonValues.copy(builder.query);
		this.sort = (SortOrder) JsonValues.copy(builder.sort);
		this.itemStatus = (ListFilter) JsonValues.copy(builder.itemStatus);
		this.count = JsonValues.copy(builder.count);
		this.offset = JsonValues.copy(builder.offset);
		this.itemType = (ContentType) JsonValues.copy(builder.itemType);
		this.minTimeSpent = JsonValues.copy(builder.minTimeSpent);
		this.maxScrolled = JsonValues.copy(builder.maxScrolled);
		this.hasRecommended = JsonValues.copy(builder.hasRecommended);
		this.list = JsonValues.copy(builder.list);
		this.extras = JsonValues.copyNode(builder.extras, new String[0]);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Exposed through getParser so generic code can rebuild this type from a JSON tree.
	 */
	public static final Parser<GetItems> parser = GetItems::fromJson;

	/**
	 * Returns null for a missing tree or a JSON null; a tree that is not an object fails the
	 * ObjectNode cast. Example: {"count":5,"foo":1} yields count 5 with hasCount set and extras
	 * {"foo":1}.
	 */
	public static GetItems fromJson(JsonNode tree) {
		if (tree == null || tree.isNull()) return null;
		// The deep copy lets the removals below consume keys without altering the caller's tree.
		ObjectNode node = ((ObjectNode) tree).deepCopy();
		GetItems.Builder builder = new GetItems.Builder();

		// Dropped rather than read, because the constructor fixes version at "1".
		node.remove("version");

		// node.remove returns null only when the key is absent; an explicit JSON null is still
		// passed to the setter and marks the field as present.
		JsonNode member = node.remove("type");
		if (member != null) {
			builder.setType(JsonValues.asString(member));
		}
		member = node.remove("query");
		if (member != null) {
			builder.setQuery(JsonValues.asString(member));
		}
		member = node.remove("sort");
		if (member != null) {
			builder.setSort(SortOrder.fromJson(member));
		}
		member = node.remove("item_status");
		if (member != null) {
			builder.setItemStatus(ListFilter.fromJson(member));
		}
		member = node.remove("count");
		if (member != null) {
			builder.setCount(JsonValues.asInteger(member));
		}
		member = node.remove("offset");
		if (member != null) {
			builder.setOffset(JsonValues.asInteger(member));
		}
		member = node.remove("item_type");
		if (member != null) {
			builder.setItemType(ContentType.fromJson(member));
		}
		member = node.remove("min_time_spent");
		if (member != null) {
			builder.setMinTimeSpent(JsonValues.asInteger(member));
		}
		member = node.remove("max_scrolled");
		if (member != null) {
			builder.setMaxScrolled(JsonValues.asInteger(member));
		}
		member = node.remove("has_recommended");
		if (member != null) {
			builder.setHasRecommended(JsonValues.asBoolean(member));
		}
		member = node.remove("list");
		if (member != null) {
			builder.setList(JsonValues.readList(member, Item.PARSER));
		}

		// Removing _unknownIds before the size check keeps it out of extras.
		builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// Extras stay null unless some unrecognised member is left after all known keys are
		// removed.
		if (node.size() > 0) {
			builder.setExtras(node);
		}

		return builder.build();
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
						if (presence.hasCount) node.put("count", JsonValues.toJsonValue(count));
				if (presence.hasRecommended) node.put("has_recommended", JsonValues.toJsonValue(hasRecommended));
				if (presence.hasItemStatus) node.put("item_status", JsonValues.toJsonValue(itemStatus));
				if (presence.hasItemType) node.put("item_type", JsonValues.toJsonValue(itemType));
				if (presence.hasList) node.put("list", JsonValues.toJsonValue(list));
				if (presence.hasMaxScrolled) node.put("max_scrolled", JsonValues.toJsonValue(maxScrolled));
				if (presence.hasMinTimeSpent) node.put("min_time_spent", JsonValues.toJsonValue(minTimeSpent));
				if (presence.hasOffset) node.put("offset", JsonValues.toJsonValue(offset));
				if (presence.hasQuery) node.put("query", JsonValues.toJsonValue(query));
				if (presence.hasSort) node.put("sort", JsonValues.toJsonValue(sort));
				if (presence.hasType) node.put("type", JsonValues.toJsonValue(type));
				if (presence.hasVersion) node.put("version", JsonValues.toJsonValue(version));
		if (extras != null) node.putAll(extras);
		// Writes the unknown-id list under its own key so that fromJson can restore it.
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return node;
	}

	@Override
	public String toCacheKey() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
						if (presence.hasCount) node.put("count", JsonValues.toJsonValue(count));
				if (presence.hasRecommended) node.put("has_recommended", JsonValues.toJsonValue(hasRecommended));
				if (presence.hasItemStatus) node.put("item_status", JsonValues.toJsonValue(itemStatus));
				if (presence.hasItemType) node.put("item_type", JsonValues.toJsonValue(itemType));
				if (presence.hasMaxScrolled) node.put("max_scrolled", JsonValues.toJsonValue(maxScrolled));
				if (presence.hasMinTimeSpent) node.put("min_time_spent", JsonValues.toJsonValue(minTimeSpent));
				if (presence.hasOffset) node.put("offset", JsonValues.toJsonValue(offset));
				if (presence.hasQuery) node.put("query", JsonValues.toJsonValue(query));
				if (presence.hasSort) node.put("sort", JsonValues.toJsonValue(sort));
				if (presence.hasType) node.put("type", JsonValues.toJsonValue(type));
				if (presence.hasVersion) node.put("version", JsonValues.toJsonValue(version));
		return "getItems" + node.toString();
	}

	@Override
	public String toString() {
		// Built from toJson, so it includes the list and extras that the cache key leaves out.
		return getApiName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		return hashCodeWith(EqualityMode.IDENTITY);
	}

	@Override
	public int hashCodeWith(EqualityMode m) {
		if (m == null) m = EqualityMode.IDENTITY;
		int result = 0;
		result = 31 * result + (version != null ? version.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + (query != null ? query.hashCode() : 0);
		result = 31 * result + (sort != null ? sort.hashCode() : 0);
		result = 31 * result + (itemStatus != null ? itemStatus.hashCode() : 0);
		result = 31 * result + (count != null ? count.hashCode() : 0);
		result = 31 * result + (this.offset != null ? this.offset.hashCode() : 0);
		result = 31 * result + (itemType != null ? itemType.hashCode() : 0);
		result = 31 * result + (minTimeSpent != null ? minTimeSpent.hashCode() : 0);
		result = 31 * result + (maxScrolled != null ? maxScrolled.hashCode() : 0);
		result = 31 * result + (hasRecommended != null ? hasRecommended.hashCode() : 0);
		// Each listed id adds a term even when extras lacks it, contributing 0, so the order of
		// unknownIds affects the hash.
		if (unknownIds != null && extras != null) {
			for (String id : unknownIds) {
				JsonNode tree = extras.get(id);
				result = 31 * result + (tree != null ? tree.hashCode() : 0);
			}
		}
		if (m == EqualityMode.IDENTITY) return result;
		result = 31 * result + (list != null ? Equality.hash(m, list) : 0);
		result = 31 * result + (extras != null ? extras.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return equalsWith(EqualityMode.IDENTITY, o);
	}

	@Override
	public boolean equalsWith(EqualityMode  m, Object o) {
		if (m == null) m = EqualityMode.IDENTITY;
		if (this == o) return true;
		// Requires an exact class match, so a subclass instance is never equal to a GetItems.
		if (o == null || getClass() != o.getClass()) return false;
		GetItems that = (GetItems) o;

		// Compare unknown fields
		if (unknownIds != null || that.unknownIds != null) {
			// Uses the union of both sides' ids, so an id listed on only one side still has to
			// match; a member absent on both sides compares as null against null.
			Set<String> ids = new HashSet<>();
			if (unknownIds != null) ids.addAll(unknownIds);
			if (that.unknownIds != null) ids.addAll(that.unknownIds);
			for (String id : ids) {
				JsonNode mine = this.extras != null? this.extras.get(id) : null;
				JsonNode thats = that.extras != null ? that.extras.get(id) : null;
				if (JsonComparator.areEqual(mine, thats, JsonComparator.ComparisonMode.ANY_NUMERICAL) == false) return false;
			}
		}

		if (version != null ? !version.equals(that.version) : that.version != null) return false;
		if (type != null ? !type.equals(that.type) : that.type != null) return false;
		if (query != null ? !query.equals(that.query) : that.query != null) return false;
		if (sort != null ? !sort.equals(that.sort) : that.sort != null) return false;
		if (itemStatus != null ? !itemStatus.equals(that.itemStatus) : that.itemStatus != null) return false;
		if (count != null ? !count.equals(that.count) : that.count != null) return false;
		if (offset != null ? !offset.equals(that.offset) : that.offset != null) return false;
		if (itemType != null ? !itemType.equals(that.itemType) : that.itemType != null) return false;
		if (minTimeSpent != null ? !minTimeSpent.equals(that.minTimeSpent) : that.minTimeSpent != null) return false;
		if (maxScrolled != null ? !maxScrolled.equals(that.maxScrolled) : that.maxScrolled != null) return false;
		if (hasRecommended != null ? !hasRecommended.equals(that.hasRecommended) : that.hasRecommended != null) return false;
		if (m == EqualityMode.IDENTITY) return true;

		if (Equality.areEqual(m, list, that.list) == false) return false;
		if (JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL) == false) return false;
		return true;
	}

	@Override
	public Parser getParser() {
		return parser;
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy, so callers cannot mutate this instance's extras through it.
		return extras != null ? extras.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}

	public GetItems copy() {
		// Goes through CopyBuilder, so the copy has no list and keeps only the extras named in
		// unknownIds.
		return new CopyBuilder(this).build();
	}

	/**
	 * Every setter marks its field present even when given null, so it is then serialized and
	 * copied; fields never set stay absent.
	 */
	public static class Builder implements ModelBuilder {

		protected String type;
		protected String query;
		protected SortOrder sort;
		protected ListFilter itemStatus;
		protected Integer count;
		protected Integer offset;
		protected ContentType itemType;
		protected Integer minTimeSpent;
		protected Integer maxScrolled;
		protected Boolean hasRecommended;
		protected List<Item> list;
		private ObjectNode extras;
		private List<String> unknownIds;
		private FieldPresenceBuilder presence = new FieldPresenceBuilder();

		public Builder() { }

		public Builder(GetItems copyOf) {
			copyFrom(copyOf);
		}

		/**
		 * Only present fields are copied, so calling copyFrom on a builder that already holds data
		 * overlays only what copyOf set. Extras and unknownIds are always replaced, even with
		 * null. merge relies on this overlay to lay remote values over local ones.
		 */
		public Builder copyFrom(GetItems copyOf) {
						if (copyOf.presence.hasType) setType(copyOf.type);
				if (copyOf.presence.hasQuery) setQuery(copyOf.query);
				if (copyOf.presence.hasSort) setSort(copyOf.sort);
				if (copyOf.presence.hasItemStatus) setItemStatus(copyOf.itemStatus);
				if (copyOf.presence.hasCount) setCount(copyOf.count);
				if (copyOf.presence.hasOffset) setOffset(copyOf.offset);
				if (copyOf.presence.hasItemType) setItemType(copyOf.itemType);
				if (copyOf.presence.hasMinTimeSpent) setMinTimeSpent(copyOf.minTimeSpent);
				if (copyOf.presence.hasMaxScrolled) setMaxScrolled(copyOf.maxScrolled);
				if (copyOf.presence.hasRecommended) setHasRecommended(copyOf.hasRecommended);
				if (copyOf.presence.hasList) setList(copyOf.list);
			setExtras(copyOf.extras);
			setUnknownIds(copyOf.unknownIds);
			return this;
		}

		public Builder setType(String val) {
			presence.hasType = true;
			this.type = JsonValues.copy(val);
			return this;
		}

		public Builder setQuery(String val) {
			presence.hasQuery = true;
			this.query = JsonValues.copy(val);
			return this;
		}

		public Builder setSort(SortOrder val) {
			presence.hasSort = true;
			this.sort = (SortOrder) JsonValues.copy(val);
			return this;
		}

		public Builder setItemStatus(ListFilter val) {
			presence.hasItemStatus = true;
			this.itemStatus = (ListFilter) JsonValues.copy(val);
			return this;
		}

		public Builder setCount(Integer val) {
			presence.hasCount = true;
			this.count = JsonValues.copy(val);
			return this;
		}

		public Builder setOffset(Integer val) {
			presence.hasOffset = true;
			this.offset = JsonValues.copy(val);
			return this;
		}

		public Builder setItemType(ContentType val) {
			presence.hasItemType = true;
			this.itemType = (ContentType) JsonValues.copy(val);
			return this;
		}

		public Builder setMinTimeSpent(Integer val) {
			presence.hasMinTimeSpent = true;
			this.minTimeSpent = JsonValues.copy(val);
			return this;
		}

		public Builder setMaxScrolled(Integer val) {
			presence.hasMaxScrolled = true;
			this.maxScrolled = JsonValues.copy(val);
			return this;
		}

		public Builder setHasRecommended(Boolean val) {
			presence.hasRecommended = true;
			this.hasRecommended = JsonValues.copy(val);
			return this;
		}

		public Builder setList(List<Item> val) {
			presence.hasList = true;
			this.list = JsonValues.copy(val);
			return this;
		}

		/**
		 * Stores the node reference as given; the constructor copies it through
		 * JsonValues.copyNode when build() runs.
		 */
		public Builder setExtras(ObjectNode val) {
			this.extras = val;
			return this;
		}

		/**
		 * No presence flag is involved; whatever is stored here is always written out by toJson.
		 */
		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		/**
		 * FieldPresence copies the current flags, so later setter calls on this builder do not
		 * change instances already built.
		 */
		public GetItems build() {
			return new GetItems(this, new FieldPresence(presence));
		}

		@Override
		public Model buildModel() {
			return build();
		}
	}

	/**
	 * Wraps a Builder but offers no list setter, so anything built here lacks the list unless the
	 * wrapped builder sets one.
	 */
	public static class CopyBuilder implements ModelBuilder {

		private final Builder builder = new Builder();
			
		public CopyBuilder() { }

		public CopyBuilder(GetItems copyOf) {
			copyFrom(copyOf);
		}

		public CopyBuilder copyFrom(GetItems copyOf) {
						if (copyOf.presence.hasType) setType(copyOf.type);
				if (copyOf.presence.hasQuery) setQuery(copyOf.query);
				if (copyOf.presence.hasSort) setSort(copyOf.sort);
				if (copyOf.presence.hasItemStatus) setItemStatus(copyOf.itemStatus);
				if (copyOf.presence.hasCount) setCount(copyOf.count);
				if (copyOf.presence.hasOffset) setOffset(copyOf.offset);
				if (copyOf.presence.hasItemType) setItemType(copyOf.itemType);
				if (copyOf.presence.hasMinTimeSpent) setMinTimeSpent(copyOf.minTimeSpent);
				if (copyOf.presence.hasMaxScrolled) setMaxScrolled(copyOf.maxScrolled);
				if (copyOf.presence.hasRecommended) setHasRecommended(copyOf.hasRecommended);
			setUnknownIds(copyOf.unknownIds);
			// Extras are carried over only when there are ids to keep. Example: extras
			// {"a":1,"b":2} with unknownIds ["a"] becomes {"a":1}.
			if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && copyOf.extras != null) {
				setExtras(copyOf.extras.deepCopy().retain(builder.unknownIds));
			}
			return this;
		}

		public CopyBuilder setType(String val) {
			builder.setType(val);
			return this;
		}

		public CopyBuilder setQuery(String val) {
			builder.setQuery(val);
			return this;
		}

		public CopyBuilder setSort(SortOrder val) {
			builder.setSort(val);
			return this;
		}

		public CopyBuilder setItemStatus(ListFilter val) {
			builder.setItemStatus(val);
			return this;
		}

		public CopyBuilder setCount(Integer val) {
			builder.setCount(val);
			return this;
		}

		public CopyBuilder setOffset(Integer val) {
			builder.setOffset(val);
			return this;
		}

		public CopyBuilder setItemType(ContentType val) {
			builder.setItemType(val);
			return this;
		}

		public CopyBuilder setMinTimeSpent(Integer val) {
			builder.setMinTimeSpent(val);
			return this;
		}

		public CopyBuilder setMaxScrolled(Integer val) {
			builder.setMaxScrolled(val);
			return this;
		}

		public CopyBuilder setHasRecommended(Boolean val) {
			builder.setHasRecommended(val);
			return this;
		}

		public CopyBuilder setExtras(ObjectNode val) {
			builder.setExtras(val);
			return this;
		}

		public CopyBuilder setUnknownIds(List<String> unknownIds) {
			builder.setUnknownIds(unknownIds);
			return this;
		}

		public GetItems build() {
			return builder.build();
		}

		@Override
		public Model buildModel() {
			return build();
		}
	}

	/**
	 * Built only from a FieldPresenceBuilder; hasVersion is set to true unconditionally instead of
	 * being read from it.
	 */
	public static class FieldPresence {

						public final boolean hasVersion;
				public final boolean hasType;
				public final boolean hasQuery;
				public final boolean hasSort;
				public final boolean hasItemStatus;
				public final boolean hasCount;
				public final boolean hasOffset;
				public final boolean hasItemType;
				public final boolean hasMinTimeSpent;
				public final boolean hasMaxScrolled;
				public final boolean hasRecommended;
				public final boolean hasList;

		private FieldPresence(FieldPresenceBuilder builder) {
								hasVersion = true;
						hasType = builder.hasType;
						hasQuery = builder.hasQuery;
						hasSort = builder.hasSort;
						hasItemStatus = builder.hasItemStatus;
						hasCount = builder.hasCount;
						hasOffset = builder.hasOffset;
						hasItemType = builder.hasItemType;
						hasMinTimeSpent = builder.hasMinTimeSpent;
						hasMaxScrolled = builder.hasMaxScrolled;
						hasRecommended = builder.hasRecommended;
						hasList = builder.hasList;
		}
	}

	/**
	 * The mutable counterpart filled in by Builder setters; its constant hasVersion is never read,
	 * because FieldPresence sets its own.
	 */
	private static class FieldPresenceBuilder {

				private final boolean hasVersion = true;
						private boolean hasType;
				private boolean hasQuery;
				private boolean hasSort;
				private boolean hasItemStatus;
				private boolean hasCount;
				private boolean hasOffset;
				private boolean hasItemType;
				private boolean hasMinTimeSpent;
				private boolean hasMaxScrolled;
				private boolean hasRecommended;
				private boolean hasList;
	}

	/**
	 * Maps GetItems to and from the positional fieldSpec and merges two copies through a
	 * MergeContext.
	 */
	public static class GetItemsCodec implements ModelMapper<GetItems, FieldWriter, FieldReader, GetItemsCodec.GetItemsCodecAdapter> {

		/**
		 * The fields are listed alphabetically; write() and read() must use this same
		 * order, since the reader walks the fields by position.
		 */
		public final Schema fieldSpec = Schema.builder("_getItems")
						.field("_count")
						.field("_has_recommended")
						.field("_item_status")
						.field("_item_type")
						.field("_list")
						.field("_max_scrolled")
						.field("_min_time_spent")
						.field("_offset")
						.field("_query")
						.field("_sort")
						.field("_type")
						.field("_version")
		.build();

		/**
		 * Schema for the Item list; merge passes it to mergeList, and read reaches it through the
		 * adapter's spec.
		 */
		public final Schema itemSpec = Schema.builder("_getItems__list", false, "Item", Item.class)
		.build();

		/**
		 * Wraps itemSpec so that read can look up the list schema from the adapter argument.
		 */
		final GetItemsCodecAdapter adapter = new GetItemsCodecAdapter(itemSpec);

		@Override
		public ObjectType getAdapter() {
			return adapter;
		}

		@Override
		public Schema getFieldSpec() {
			return fieldSpec;
		}

		@Override
		public String getApiName() {
			return "getItems";
		}

		@Override
		public GetItems merge(GetItems local, GetItems remote, MergeContext context) {

			FieldPresence presenceLocal = local != null ? local.presence : null;
			FieldPresence presenceRemote = remote.presence;

			GetItems result;
			// The fields are rewritten when there is no local copy or when JsonValues.isChanged
			// decides the list differs; otherwise result stays null and only the list write below
			// can mark this node as changed.
			if (presenceLocal == null || JsonValues.isChanged(presenceLocal.hasList, presenceRemote.hasList, local.list, remote.list)) {
				// With a local copy, remote's present fields are laid over local's; with none,
				// remote is used unchanged.
				result = local != null ? new GetItems.Builder(local).copyFrom(remote).build() : remote;
				final GetItems rec = result;
				// The recorded write lambda serializes result through this codec's write, in
				// fieldSpec order.
				context.record(result, fieldSpec, (writer) -> write(writer, rec));
			} else {
				result = null;
			}

			// The list is merged whether or not the fields were rewritten; a null local or list is
			// passed as null.
			context.mergeList(itemSpec, remote, null, (local == null || local.list == null) ? null : local.list, (remote == null || remote.list == null) ? null : remote.list);
				if (context.changed().contains(remote)) {
					// Reuses the result built above when there is one, otherwise builds the same
					// local-over-remote overlay.
					return result != null ? result : (local != null ? new GetItems.Builder(local).copyFrom(remote).build() : remote);
				}
				return null;
		}

		@Override
		public void write(FieldWriter writer, GetItems value) {
									writer.write(value.count, value.presence.hasCount);
								writer.write(value.hasRecommended, value.presence.hasRecommended);
								writer.write(value.itemStatus, value.presence.hasItemStatus);
								writer.write(value.itemType, value.presence.hasItemType);
								writer.write(value.list, value.presence.hasList);
								writer.write(value.maxScrolled, value.presence.hasMaxScrolled);
								writer.write(value.minTimeSpent, value.presence.hasMinTimeSpent);
								writer.write(value.offset, value.presence.hasOffset);
								writer.write(value.query, value.presence.hasQuery);
								writer.write(value.sort, value.presence.hasSort);
								writer.write(value.type, value.presence.hasType);
								writer.write(value.version, value.presence.hasVersion);
		}

		@Override
		public GetItems.Builder read(FieldReader reader, GetItemsCodecAdapter adapter) {
			GetItems.Builder builder = new GetItems.Builder();
												if (reader.readFlag()) builder.setCount(reader.readInteger());
								if (reader.readFlag()) builder.setHasRecommended(reader.readBoolean());
								if (reader.readFlag()) builder.setItemStatus(ListFilter.fromJson(reader.readNode()));
								if (reader.readFlag()) builder.setItemType(ContentType.fromJson(reader.readNode()));
								// The list arrives through a callback from readValue, decoded with
								// the adapter's list schema, and is cast unchecked to List<Item>.
								if (reader.readFlag()) reader.readValue(adapter.spec, null, (objects) -> builder.setList((List<Item>) objects));
								if (reader.readFlag()) builder.setMaxScrolled(reader.readInteger());
								if (reader.readFlag()) builder.setMinTimeSpent(reader.readInteger());
								if (reader.readFlag()) builder.setOffset(reader.readInteger());
								if (reader.readFlag()) builder.setQuery(reader.readString());
								if (reader.readFlag()) builder.setSort(SortOrder.fromJson(reader.readNode()));
								if (reader.readFlag()) builder.setType(reader.readString());
			return builder;
		}

		/**
		 * Keeps the schema in a public field so that read can reach the list spec from the
		 * adapter.
		 */
		public static class GetItemsCodecAdapter extends  ObjectType {

			public final Schema spec;

			public GetItemsCodecAdapter(Schema spec) {
				super(spec);
				this.spec = spec;
			}

		}

	}

	/**
	 * Parcels carry the JSON string form, so the unpacked object is whatever fromJson makes of
	 * that string.
	 */
	public static final Creator<GetItems> CREATOR = new Creator<GetItems> () {

		@Override
		public GetItems createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public GetItems[] newArray(int size) {
			return createArray(size);
		}

		public GetItems readFromParcel(Parcel source) {
			return GetItems.fromJson(JsonValues.parse(source.readString()));
		}

		public GetItems[] createArray(int size) {
			return new GetItems[size];
		}
	};

	public static final GetItemsCodec codec = new GetItemsCodec();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole toJson output is written, including list, extras and _unknownIds; flags are
		// ignored.
		dest.writeString(toJson().toString());
	}

	@Override
	public void collectReferences(Visitor visitor) {
		// Only the list is offered to the visitor; the scalar fields hold no model references.
		if (list != null) visitor.visit(list, true);
	}

	@Override
	public Model replaceItem(Model updated) {
		return withItemReplaced(updated);
	}

	/**
	 * Finds the first list element equal to updated under default equals, which is IDENTITY mode,
	 * and replaces it at that index in a new list. Example: [A, B] with B' equal to B gives [A,
	 * B']. Returns null when updated is not an Item or has no match.
	 */
	public GetItems withItemReplaced(Model updated) {
				if (updated instanceof Item) {
					if (list != null && list.contains(updated)) {
						List<Item> copy = new ArrayList<>(list);
						copy.set(list.indexOf(updated), (Item) updated);
						// Builder(this) keeps presence, extras and unknownIds, so only the list
						// differs in the new instance.
						return new GetItems.Builder(this).setList(copy).build();
					}
				}
		return null;
	}

	@Override
	public Model copyNode() {
		return copy();
	}

	@Override
	public String getApiName() {
		return "getItems";
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> result = new HashMap<>();
				result.put("list", list);
		return result;
	}

	@Override
	public boolean isSyncable() {
		// Always true: instances of this request may take part in sync.
		return true;
	}

	@Override
	public AuthType getAuthType() {
		// Always USER: this request is made on behalf of an authenticated user.
		return AuthType.USER;
	}
}
