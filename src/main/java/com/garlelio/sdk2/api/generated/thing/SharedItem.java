/*
 * Holds one share record as an immutable value whose Flags note which fields were set explicitly,
 * so an absent field and one set to null stay distinct. Json comes in through fromJson, which
 * fills a SharedItemBuilder and keeps keys it does not map as extras, and goes out through toJson,
 * which writes only flagged fields. Parcel transport reuses both as a single json string. The
 * Mapper writes and reads fields in one fixed order, and merges a parsed instance with a local one
 * so that flagged local fields win.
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
import com.garlelio.sdk2.api.generated.enums.StatusCode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A record of one user having shared a single item with another
 */
public class SharedItem implements Parcelable, NodeAction, Authenticated {
	
	public final String shareId;
	public final String comment;
	public final Integer fromFriendId;
	public final String itemId;
	public final String quote;
	public final StatusCode status;
	/**
	 * Set once at construction from the builder's flag state. It governs which fields toJson,
	 * basicToString, Mapper.write and SharedItemBuilder.from treat as present.
	 */
	public final Flags flags;
	/** Json fields that are not mapped to properties of this class. */
	private final ObjectNode extras;
	/** Keys read from the "_unknownIds" field. */
	private final List<String> unknownIds;
	
	/** Parser for converting json into an instance of this class. */
	public static final Parser<SharedItem> PARSER = SharedItem::fromJson;
	
	/** Creator for use by {@link Parcelable} */
	public static final Creator<SharedItem> CREATOR = new Creator<SharedItem>() {
		// Reverses writeToParcel: the parcel holds toJson output, so only flagged fields and
		// extras come back, each flagged again by fromJson.
		public SharedItem createFromParcel(Parcel in) {return fromJson(JsonValues.parse(in.readString()));}
		public SharedItem[] newArray(int size) {return new SharedItem[size];}
	};
	
	/** Handles the exchange of SharedItem objects with external data sources. */
	public static final Mapper MAPPER = new Mapper();
	

	/**
	 * Reached only through SharedItemBuilder.build, which passes a Flags snapshot taken at that
	 * moment.
	 */
	private SharedItem(SharedItemBuilder builder, Flags flags) {
		this.flags = flags;
		shareId = JsonValues.copy(builder.shareId);
		comment = JsonValues.copy(builder.comment);
		fromFriendId = JsonValues.copy(builder.fromFriendId);
		itemId = JsonValues.copy(builder.itemId);
		quote = JsonValues.copy(builder.quote);
		status = JsonValues.copy(builder.status);
		extras = JsonValues.copyNode(builder.extras);
		unknownIds = JsonValues.copy(builder.unknownIds);
	}
	
	/**
	 * Creates a SharedItem from a copy of the given json.
	 * @param json A json object having the structure of a SharedItem
	 * @return A new instance, or null if the json was null or a json null
	 */
	public static SharedItem fromJson(JsonNode json) {
		// A non-object node gets past this check and fails at the ObjectNode cast below.
		if (json ==null ||json.isNull()) return null;
		ObjectNode node = (ObjectNode) json;
		// Works on a deep copy because each known key is removed as it is read, which leaves the
		// caller's node untouched.
		node = node.deepCopy();
		final SharedItemBuilder builder = new SharedItemBuilder();
		JsonNode n;
		// A key that is present flags its field even when its value is json null. For example,
		// {"share_id":null,"x":1} yields a flagged null shareId and extras {"x":1}.
		n = node.remove("share_id");	if (n!= null) builder.shareId(JsonValues.asString(n));	// share_id
		n = node.remove("comment");	if (n!= null) builder.comment(JsonValues.asString(n));	// comment
		n = node.remove("from_friend_id");	if (n!= null) builder.fromFriendId(JsonValues.asInteger(n));	// from_friend_id
		n = node.remove("item_id");	if (n!= null) builder.itemId(JsonValues.asString(n));	// item_id
		n = node.remove("quote");	if (n!= null) builder.quote(JsonValues.asString(n));	// quote
		n = node.remove("status");	if (n!= null) builder.status(StatusCode.fromJson(n));	// status
		n = node.remove("_unknownIds");	builder.unknownIds(JsonValues.readList(n, JsonValues.STRING_PARSER));
		// Whatever keys survive the removals above become extras; an object holding only known
		// keys leaves extras null.
		if (node.size() > 0) builder.extras(node);

		return builder.build();
	}

	@Override
	public ObjectNode toJson() {
		// Writes fields only where their flag is set, so fromJson(toJson()) keeps the same set of
		// present fields.
		final ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (flags.comment) node.put("comment", JsonValues.toJsonValue(comment));
		if (flags.fromFriendId) node.put("from_friend_id", JsonValues.toJsonValue(fromFriendId));
		if (flags.itemId) node.put("item_id", JsonValues.toJsonValue(itemId));
		if (flags.quote) node.put("quote", JsonValues.toJsonValue(quote));
		if (flags.shareId) node.put("share_id", JsonValues.toJsonValue(shareId));
		if (flags.status) node.put("status", JsonValues.toJsonValue(status));

		// Extras go in after the mapped fields, so an extras key with the same name as a field
		// replaces that field's value.
		if (extras != null) node.putAll(extras);
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return node;
	}

	@Override
	public int hashCode() {
		return hashCode(Model.EqualityMode.IDENTITY);
	}
	
	@Override
	public int hashCode(EqualityMode mode) {
		// A null mode is treated as IDENTITY, the same as in equals, so both methods always use
		// the same mode.
		if (mode == null) mode = EqualityMode.IDENTITY;
		int hashCode = 0;

		// share_id
		hashCode = (hashCode * 31) + ((shareId != null) ? shareId.hashCode() : 0);

		// The unknown-id extras are left out of the hash, because equals() compares the keys listed
		// on either side by numeric value, which one side alone cannot reproduce. Extras affect the
		// hash only in the non-identity mode, through the full extras hash below.
		
		// In IDENTITY mode only share_id counts. This must stay in step with equals() so that
		// equal items hash alike.
		if (mode == EqualityMode.IDENTITY) return hashCode;
		
		// comment
		hashCode = (hashCode * 31) + ((comment != null) ? comment.hashCode() : 0);

		// from_friend_id
		hashCode = (hashCode * 31) + ((fromFriendId != null) ? fromFriendId.hashCode() : 0);

		// item_id
		hashCode = (hashCode * 31) + ((itemId != null) ? itemId.hashCode() : 0);

		// quote
		hashCode = (hashCode * 31) + ((quote != null) ? quote.hashCode() : 0);

		// status
		hashCode = (hashCode * 31) + ((status != null) ? status.hashCode() : 0);

		// Extras take part only in the full mode, matching the final extras comparison in equals.
		hashCode = (hashCode * 31) + ((extras != null) ? extras.hashCode() : 0);

		return hashCode;
	}
	
	@Override
	public String typeName() { return "SharedItem"; }
	
	@Override
	public boolean equals(final Object other) {
		return equals(EqualityMode.IDENTITY, other);
	}
	
	@Override
	public boolean equals(EqualityMode mode, Object other) {
		if (mode == null) mode = EqualityMode.IDENTITY;
		if (this == other) return true;
		// Requires the exact same runtime class, so a subclass instance never equals a SharedItem.
		if (other == null || getClass() != other.getClass()) return false;
		final SharedItem that = (SharedItem) other;

		// Runs in both modes and before share_id. Keys from both unknown-id lists are pooled, and
		// each is looked up in both sides' extras, so a key listed by only one side is still
		// checked on the other.
		if (unknownIds != null || that.unknownIds != null) {
			Set<String> allIds = new HashSet<>();
			if (unknownIds != null) allIds.addAll(unknownIds);
			if (that.unknownIds != null) allIds.addAll(that.unknownIds);

			for (String key : allIds) {
				final JsonNode c1 = extras == null ? null : extras.get(key);
				final JsonNode c2 = that.extras == null ? null : that.extras.get(key);
				if (!JsonComparator.areEqual(c1, c2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}
		// share_id
		if (this.shareId !=null ? !this.shareId.equals(that.shareId) : that.shareId !=null) return false;

		// IDENTITY stops after share_id and the unknown-id extras. The remaining fields decide
		// only in the full mode.
		if (mode == EqualityMode.IDENTITY) return true;
		// comment
		if (this.comment !=null ? !this.comment.equals(that.comment) : that.comment !=null) return false;
		// from_friend_id
		if (this.fromFriendId !=null ? !this.fromFriendId.equals(that.fromFriendId) : that.fromFriendId !=null) return false;
		// item_id
		if (this.itemId !=null ? !this.itemId.equals(that.itemId) : that.itemId !=null) return false;
		// quote
		if (this.quote !=null ? !this.quote.equals(that.quote) : that.quote !=null) return false;
		// status
		if (this.status !=null ? !this.status.equals(that.status) : that.status !=null) return false;

		// Compares the whole extras nodes, unknown-id keys included, using the same ANY_NUMERICAL
		// mode as the per-key check above.
		if (!JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
		return true;
	}
	
	

	/**
	 * Returns a string of the identifying values of this object, its type name followed by the share id as json.
	 */
	@Override
	public String basicToString() {
		// Includes share_id only when it is flagged. A flagged "s1" gives
		// SharedItem{"share_id":"s1"}, and an unflagged one gives SharedItem{}.
		final ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (flags.shareId) node.put("share_id", JsonValues.toJsonValue(shareId));
		return "SharedItem" + node.toString();
	}
	
	/** {@inheritDoc} Returns typeName followed by a json representation of this object. <strong>Expensive!</strong> */
	@Override public String toString() { return typeName() + toJson().toString(); }
	
	@Override public Parser getParser() { return PARSER; }
	
	@Override
	public ObjectNode getNode() {
		// Hands out a deep copy, so callers cannot change this instance's extras through it.
		return extras != null ? extras.deepCopy() : null;
	}
	
	@Override
	public List<String> getUnknowns() {
		// Returns the stored list itself rather than a copy.
		return unknownIds;
	}
	
	/**
	 * Goes through Editor, so the copy holds only share_id, the unknown ids and the extras they
	 * name. The other fields come out unflagged.
	 */
	public SharedItem copy() {
		return new Editor(this).build();
	}
	
	
	@Override
	public Map<String, Object> toMap() {
		return new HashMap<>();
	}
	
	public SharedItem mergeWith(Model model) {
		// Nothing to merge, always returns null.
		return null;
	}
	
	@Override
	public AuthType getAuthType() {
		return AuthType.NONE;
	}
	
	@Override
	public boolean hasIdentity() {
		return true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Model merge(Model into) {
		return mergeWith(into);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Model copyModel() {
		return copy();
	}

	@Override
	public void accept(Visitable.Visitor visitor) {
	}

	/**
	 * Builds a reduced instance that carries only the identity part of a source: share_id, unknown
	 * ids and the matching extras.
	 */
	public static class Editor implements ModelBuilder {

		private final SharedItemBuilder builder = new SharedItemBuilder();
		
		public Editor() {
			
		}
		
		public Editor(SharedItem from) { from(from); }
		
		public Editor from(SharedItem from) {
			if (from.flags.shareId) shareId(from.shareId);
			// Unknown ids must be set first because the extras filter reads builder.unknownIds.
			// With an empty list or no source extras, extras stay null.
			unknownIds(from.unknownIds);
			// keep only the extras named by the unknown ids
			if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && from.extras != null) extras(from.extras.deepCopy().retain(builder.unknownIds));
			
			return this;
		}
		
		public Editor shareId(String shareId) {
			builder.shareId(shareId);
			return this;
		}
		
		public Editor extras(final ObjectNode extras) {
			builder.extras(extras);
			return this;
		}

		public Editor unknownIds(List<String> unknownIds) {
			builder.unknownIds(unknownIds);
			return this;
		}
		
		public SharedItem build() {
			return builder.build();
		}
		
		@Override
		public Model buildModel() {
			return build();
		}
	}
	
	/**
	 * Builder for generating immutable instances of SharedItem objects.
	 */
	public static class SharedItemBuilder implements ModelBuilder {
		
		/**
		 * Collects one flag per setter call. Flags persist across build calls, so later builds
		 * include every field set so far.
		 */
		private FlagsBuilder flagsBuilder = new FlagsBuilder();
		protected String shareId;
		protected String comment;
		protected Integer fromFriendId;
		protected String itemId;
		protected String quote;
		protected StatusCode status;
		/**
		 * Extras and unknownIds have no flags. Their setters only store the reference.
		 */
		private ObjectNode extras;
		private List<String> unknownIds;
		
		public SharedItemBuilder() { }
		
		public SharedItemBuilder(SharedItem from) { from(from); }
		
		/** Copy the property values from 'from' into this Builder. */
		public SharedItemBuilder from(SharedItem from) {
			// Copies only fields flagged on the source, so unset fields do not overwrite values
			// already in this builder. Extras and unknownIds are always replaced, even by null.
			if (from.flags.shareId) shareId(from.shareId);
			if (from.flags.comment) comment(from.comment);
			if (from.flags.fromFriendId) fromFriendId(from.fromFriendId);
			if (from.flags.itemId) itemId(from.itemId);
			if (from.flags.quote) quote(from.quote);
			if (from.flags.status) status(from.status);
			extras(from.extras);
			unknownIds(from.unknownIds);
			
			return this;
		}
		
		public SharedItemBuilder shareId(String shareId) {
			// Every setter flags its field before storing, null included, which is how an explicit
			// null differs from a field never set.
			flagsBuilder.shareId = true;
			this.shareId = JsonValues.copy(shareId);
			return this;
		}
		
		public SharedItemBuilder comment(String comment) {
			flagsBuilder.comment = true;
			this.comment = JsonValues.copy(comment);
			return this;
		}
		
		public SharedItemBuilder fromFriendId(Integer fromFriendId) {
			flagsBuilder.fromFriendId = true;
			this.fromFriendId = JsonValues.copy(fromFriendId);
			return this;
		}
		
		public SharedItemBuilder itemId(String itemId) {
			flagsBuilder.itemId = true;
			this.itemId = JsonValues.copy(itemId);
			return this;
		}
		
		public SharedItemBuilder quote(String quote) {
			flagsBuilder.quote = true;
			this.quote = JsonValues.copy(quote);
			return this;
		}
		
		public SharedItemBuilder status(StatusCode status) {
			flagsBuilder.status = true;
			this.status = JsonValues.copy(status);
			return this;
		}
		
		public SharedItemBuilder extras(final ObjectNode extras) {
			this.extras = extras;
			return this;
		}

		public SharedItemBuilder unknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}
		
		public SharedItem build() {
			// Flags copies the booleans, so setter calls after build do not alter instances
			// already built.
			return new SharedItem(this, new Flags(flagsBuilder));
		}
		
		@Override
		public Model buildModel() {
			return build();
		}
	}

	/** Indicates which fields of the parent class have been explicitly set to new values. */
	public static class Flags {
		public final boolean shareId;
		public final boolean comment;
		public final boolean fromFriendId;
		public final boolean itemId;
		public final boolean quote;
		public final boolean status;
	
		private Flags(FlagsBuilder builder) {
			this.shareId = builder.shareId;
			this.comment = builder.comment;
			this.fromFriendId = builder.fromFriendId;
			this.itemId = builder.itemId;
			this.quote = builder.quote;
			this.status = builder.status;
		}
	}

	/**
	 * Holds the mutable flags while building; Flags is its frozen counterpart.
	 */
	private static class FlagsBuilder {
		private boolean shareId;
		private boolean comment;
		private boolean fromFriendId;
		private boolean itemId;
		private boolean quote;
		private boolean status;
	}

	public int describeContents() { return 0; }

	public void writeToParcel(Parcel out, int flags) {
		// Stores the whole state as one json string, read back by CREATOR.createFromParcel.
		out.writeString(toJson().toString());
	}

	/**
	 * Element relationships for the SharedItem class.
	 */
	public static class Mapper implements ModelMapper<SharedItem, FieldWriter, FieldReader, ObjectType> {

		/**
		 * Defines the relationship between local fields and their json counterparts for the SharedItem class.
		 */
		public final Schema SCHEMA = Schema.builder("_SharedItem")
				.field("_comment")
				.field("_from_friend_id")
				.field("_item_id")
				.field("_quote")
				.field("_share_id")
				.field("_status")
				.build();
		final ObjectType OBJECT_TYPE = ObjectType.THING;

		@Override public Schema schema() { return SCHEMA; }

		@Override
		public SharedItem merge(SharedItem parsed, SharedItem fromLocal, MergeContext context) {
			// Parsed may be null, but fromLocal is dereferenced without a check and must be
			// non-null.
			final Flags parsedFlags = parsed != null ? parsed.flags : null;
			final Flags localFlags = fromLocal.flags;
			SharedItem merged = null;

			// Rebuilds when nothing was parsed, or when JsonValues.isChanged reports any of the
			// five non-id fields changed; share_id is not among these checks.
			if (parsedFlags == null || (
					JsonValues.isChanged(parsedFlags.comment, localFlags.comment, parsed.comment, fromLocal.comment) ||
					JsonValues.isChanged(parsedFlags.fromFriendId, localFlags.fromFriendId, parsed.fromFriendId, fromLocal.fromFriendId) ||
					JsonValues.isChanged(parsedFlags.itemId, localFlags.itemId, parsed.itemId, fromLocal.itemId) ||
					JsonValues.isChanged(parsedFlags.quote, localFlags.quote, parsed.quote, fromLocal.quote) ||
					JsonValues.isChanged(parsedFlags.status, localFlags.status, parsed.status, fromLocal.status)
			)) {

				// Starts from parsed, then applies fromLocal's flagged fields on top. For example,
				// parsed {comment:"a", quote:"q"} and local {comment:"b"} merge to comment "b",
				// quote "q".
				merged = parsed != null
						? new SharedItem.SharedItemBuilder(parsed).from(fromLocal).build()
						: fromLocal;

				// The lambda needs an effectively final variable, and merged is reassigned further
				// down.
				final SharedItem finalMerged = merged;
				context.record(merged, SCHEMA, w -> write(w, finalMerged));
			}
			
			// Allow the merged value to replace local, or create a new object to refer to if merged is null
			if (context.changed().contains(fromLocal)) {
				// When no field changed but the context still lists fromLocal, the same merged
				// value is built here so that callers get a non-null result.
				if (merged == null) {
					merged = parsed != null
							? new SharedItem.SharedItemBuilder(parsed).from(fromLocal).build()
							: fromLocal;
				}
				return merged;
			}
			// Null tells the caller that the context did not mark this local item changed.
			return null;
		}
		
		@Override
		public ObjectType objectType() {
			return OBJECT_TYPE;
		}
		
		@Override
		public void write(FieldWriter w, SharedItem item) {
			// Field order here must match read exactly: comment, from_friend_id, item_id, quote,
			// share_id, status. Reordering only one side would misalign every later field.
			w.write(item.comment, item.flags.comment);
			w.write(item.fromFriendId, item.flags.fromFriendId);
			w.write(item.itemId, item.flags.itemId);
			w.write(item.quote, item.flags.quote);
			w.write(item.shareId, item.flags.shareId);
			w.write(item.status, item.flags.status);
		}
		
	
		@Override
		public SharedItemBuilder read(FieldReader r, ObjectType type) {
			final SharedItemBuilder obj = new SharedItemBuilder();
			// Each value is read only after its flag reads true, so fields the writer left
			// unflagged stay unset and unflagged in the builder.
			if (r.readFlag()) obj.comment(r.readString());
			if (r.readFlag()) obj.fromFriendId(r.readInteger());
			if (r.readFlag()) obj.itemId(r.readString());
			if (r.readFlag()) obj.quote(r.readString());
			if (r.readFlag()) obj.shareId(r.readString());
			// Status travels as a string here and is restored with StatusCode.fromString, whereas
			// fromJson uses StatusCode.fromJson.
			if (r.readFlag()) obj.status(StatusCode.fromString(r.readString()));
			return obj;
		}
		
		@Override
		public String modelName() {
			return "SharedItem";
		}
	}
}
