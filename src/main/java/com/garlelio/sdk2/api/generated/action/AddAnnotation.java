/*
 * Holds an immutable record of a note being added to an item. Instances are assembled through
 * Builder, read from JSON by fromJson and written back by toJson. Present records which setters
 * were called, so a field set to null is told apart from a field never set, and only set fields
 * are serialized. JSON keys fromJson does not recognize are kept in extras and re-emitted.
 * Equality and hashing compare the fields plus the extras named in unknownIds. Parcel transport
 * carries the JSON text.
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
import com.garlelio.sdk2.api.generated.thing.Annotation;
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

/**
 * Adds a note to an item.
 */
public class AddAnnotation implements Parcelable, NodeAction, Authenticated, Action {
	
	/** When this action was performed */
	public final Timestamp time;
	/** Context information about where the action was performed */
	public final ActionContext context;
	/** Note details */
	public final Annotation annotation;
	/** The ID of the note */
	public final String annotationId;
	/** The ID of the item the note belongs to */
	public final String itemId;
	/** Url of the item */
	public final Url url;
	/** Item details */
	public final Item item;
	/** The name of this action */
	public final String actionName;
	
	/**
	 * JSON keys left over after fromJson took the known ones. toJson merges them back into the
	 * output, and getNode hands out a deep copy.
	 */
	private final ObjectNode extras;
	/**
	 * Names read from "_unknownIds". Each name is looked up in extras when hashing and comparing,
	 * so those extra values take part in equality.
	 */
	private final List<String> unknownIds;
	
	/**
	 * Set once by build(); toJson, toKey and copyFrom consult it to decide which fields exist.
	 */
	public final Present present;
	
	/**
	 * Frozen snapshot of the builder's flags. actionName is fixed true, so toJson always writes
	 * "action".
	 */
	public static class Present {
		public final boolean actionName = true;
		public final boolean time;
		public final boolean context;
		public final boolean annotation;
		public final boolean annotationId;
		public final boolean itemId;
		public final boolean url;
		public final boolean item;
		private Present(PresentBuilder builder) {
			time = builder.time;
			context = builder.context;
			annotation = builder.annotation;
			annotationId = builder.annotationId;
			itemId = builder.itemId;
			url = builder.url;
			item = builder.item;
		}
	}
	
	/**
	 * Each field value passes through JsonValues.copy and extras through copyNode. actionName is
	 * the fixed constant, never taken from the builder.
	 */
	private AddAnnotation(Builder builder, Present present) {
	
		this.actionName = "add_annotation";
		this.present = present;
		this.time = JsonValues.copy(builder.time);
		this.context = JsonValues.copy(builder.context);
		this.annotation = JsonValues.copy(builder.annotation);
		this.annotationId = JsonValues.copy(builder.annotationId);
		this.itemId = JsonValues.copy(builder.itemId);
		this.url = JsonValues.copy(builder.url);
		this.item = JsonValues.copy(builder.item);
		
		this.extras = JsonValues.copyNode(builder.extras);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
		
	}
	
	public static final Parser<AddAnnotation> READER = AddAnnotation::fromJson;
	
	@Override
	public Parser<AddAnnotation> getReader() {
		return READER;
	}
	
	/**
	 * Returns null for a Java null or a JSON null. Any other non-object node fails the ObjectNode
	 * cast. The deep copy lets keys be removed without altering the caller's node.
	 */
	public static AddAnnotation fromJson(JsonNode $node) {
		if ($node == null || $node.isNull()) return null;
		
		ObjectNode $o = (ObjectNode) $node;
		$o = $o.deepCopy();
		Builder $b = new Builder();
		JsonNode $temp;
		
		$temp = $o.remove("time");
		if ($temp != null) $b.setTime(JsonValues.toTimestamp($temp));
		
		$temp = $o.remove("context");
		if ($temp != null) $b.setContext(ActionContext.fromJson($temp));
		
		$temp = $o.remove("annotation");
		if ($temp != null) $b.setAnnotation(Annotation.fromJson($temp));
		
		$temp = $o.remove("annotation_id");
		if ($temp != null) $b.setAnnotationId(JsonValues.asString($temp));
		
		$temp = $o.remove("item_id");
		if ($temp != null) $b.setItemId(JsonValues.asString($temp));
		
		$temp = $o.remove("url");
		if ($temp != null) $b.setUrl(JsonValues.asUrl($temp));
		
		// "action" is removed only so it does not end up in extras; its value is ignored because
		// actionName is constant.
		$temp = $o.remove("action");
		
		$temp = $o.remove("item");
		if ($temp != null) $b.setItem(Item.fromJson($temp));
		
		// "_unknownIds" is removed before the size check so it is never kept as an extra.
		$b.setUnknownIds(JsonValues.readList($o.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// Only leftovers remain here. For {"item_id":"a","foo":1}, itemId becomes "a" and extras
		// becomes {"foo":1}. With no leftovers, extras stays null.
		if ($o.size() > 0) $b.setExtras($o);
		return $b.build();
	}
	
	@Override
	public ObjectNode getNode() {
		// A deep copy, so callers cannot change this object's extras.
		return extras != null ? extras.deepCopy() : null;
	}
	
	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}
	
	/**
	 * Fields are written in alphabetical key order, each only when its Present flag is set. extras
	 * is merged afterwards, so an extras key equal to a field name replaces that field's value.
	 */
	@Override
	public ObjectNode toJson() {
		ObjectNode $o = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (present.actionName) $o.put("action", JsonValues.toJsonValue(actionName));
		if (present.annotation) $o.put("annotation", JsonValues.toJsonValue(annotation));
		if (present.annotationId) $o.put("annotation_id", JsonValues.toJsonValue(annotationId));
		if (present.context) $o.put("context", JsonValues.toJsonValue(context));
		if (present.item) $o.put("item", JsonValues.toJsonValue(item));
		if (present.itemId) $o.put("item_id", JsonValues.toJsonValue(itemId));
		if (present.time) $o.put("time", JsonValues.toJsonValue(time));
		if (present.url) $o.put("url", JsonValues.toJsonValue(url));
		if (extras != null) {
			$o.putAll(extras);
		}
		JsonValues.put($o, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return $o;
	}
	
	/**
	 * Builds an identity string from the type name plus the set fields. Unlike toJson, it leaves
	 * out "action", item, extras and unknownIds.
	 */
	@Override
	public String toKey() {
		ObjectNode $o;
		$o = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (present.annotation) $o.put("annotation", JsonValues.toJsonValue(annotation));
		if (present.annotationId) $o.put("annotation_id", JsonValues.toJsonValue(annotationId));
		if (present.context) $o.put("context", JsonValues.toJsonValue(context));
		if (present.itemId) $o.put("item_id", JsonValues.toJsonValue(itemId));
		if (present.time) $o.put("time", JsonValues.toJsonValue(time));
		if (present.url) $o.put("url", JsonValues.toJsonValue(url));
		return "Add_annotationAction" + $o.toString();
	}
	
	@Override
	public String toString() {
		return getTypeName() + toJson().toString();
	}
	
	@Override
	public int hashCode() {
		return hashCodeFor(Model.EqualityMode.IDENTITY);
	}
	
	/**
	 * Null becomes IDENTITY, and IDENTITY is treated as STATE. Every field compared in equalsFor
	 * feeds this 31-multiplier chain. annotation is hashed twice, once via Equality.hash and once
	 * via its own hashCode, mirroring the two annotation checks in equalsFor.
	 */
	@Override
	public int hashCodeFor(Model.EqualityMode equalityMode_) {
		if (equalityMode_ == null) equalityMode_ = Model.EqualityMode.IDENTITY;
		if (equalityMode_ == Model.EqualityMode.IDENTITY) equalityMode_ = Model.EqualityMode.STATE;
		int result = 0;
		result = result * 31 + (time != null ? time.hashCode() : 0);
		result = result * 31 + Equality.hash(equalityMode_, context);
		result = result * 31 + Equality.hash(equalityMode_, annotation);
		result = result * 31 + (annotationId != null ? annotationId.hashCode() : 0);
		result = result * 31 + (itemId != null ? itemId.hashCode() : 0);
		result = result * 31 + (url != null ? url.hashCode() : 0);
		// Unknown extras add to the hash only when both the id list and extras exist. A listed key
		// absent from extras contributes 0.
		if (unknownIds != null && extras != null) {
			for (String $k : unknownIds) {
				JsonNode $v = extras.get($k);
				result = result * 31 + ($v != null ? $v.hashCode() : 0);
			}
		}
		result = result * 31 + (actionName != null ? actionName.hashCode() : 0);
		result = result * 31 + Equality.hash(equalityMode_, item);
		result = result * 31 + (annotation != null ? annotation.hashCode() : 0);
		result = result * 31 + (extras != null ? extras.hashCode() : 0);
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		return equalsFor(Model.EqualityMode.IDENTITY, obj);
	}
	
	@Override
	public boolean equalsFor(Model.EqualityMode equalityMode_, Object obj) {
		// Same mode normalization as hashCodeFor, so the two agree on which mode is applied.
		if (equalityMode_ == null) equalityMode_ = Model.EqualityMode.IDENTITY;
		if (equalityMode_ == Model.EqualityMode.IDENTITY) equalityMode_ = Model.EqualityMode.STATE;
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		AddAnnotation other = (AddAnnotation) obj;
		// compare unknowns
		boolean hasUnknown = unknownIds != null || other.unknownIds != null;
		boolean allUnknownEqual = true;
		if (hasUnknown) {
			Set<String> unknownKeys = new HashSet<>();
			if (unknownIds != null) unknownKeys.addAll(unknownIds);
			if (other.unknownIds != null) unknownKeys.addAll(other.unknownIds);
			for (String $unknown : unknownKeys) {
				JsonNode $a = extras != null ? extras.get($unknown) : null;
				JsonNode $b = other.extras != null ? other.extras.get($unknown) : null;
				// Extras values use JsonComparator's ANY_NUMERICAL mode rather than
				// JsonNode.equals. The first mismatch ends the loop.
				if (!JsonComparator.areEqual($a, $b, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
					allUnknownEqual = false;
					break;
				}
			}
		}
		if (!allUnknownEqual) return false;
		if (time != null ? !time.equals(other.time) : other.time != null) return false;
		if (!Equality.areEqual(equalityMode_, context, other.context)) return false;
		if (!Equality.areEqual(equalityMode_, annotation, other.annotation)) return false;
		if (annotationId != null ? !annotationId.equals(other.annotationId) : other.annotationId != null) return false;
		if (itemId != null ? !itemId.equals(other.itemId) : other.itemId != null) return false;
		if (url != null ? !url.equals(other.url) : other.url != null) return false;
		if (actionName != null ? !actionName.equals(other.actionName) : other.actionName != null) return false;
		if (!Equality.areEqual(equalityMode_, item, other.item)) return false;
		if (annotation != null ? !annotation.equals(other.annotation) : other.annotation != null) return false;
		// The whole extras objects are also compared, including keys not named in unknownIds.
		if (!JsonComparator.areEqual(extras, other.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
		return true;
	}
	
	@Override
	public Map<String, Object> toMap() {
		// Holds only the three nested model fields. Values may be null, which HashMap allows.
		Map<String, Object> $m = new HashMap<>();
		$m.put("context", context);
		$m.put("annotation", annotation);
		$m.put("item", item);
		return $m;
	}
	
	@Override
	public Authenticated.AuthType getAuthType() {
		return Authenticated.AuthType.USER;
	}
	
	/**
	 * Checks annotation first, then item. It returns a rebuilt copy with the matching field
	 * replaced by entity, keeping all other set fields. If neither matches, it returns null. A
	 * null entity throws on the equals call.
	 */
	public AddAnnotation withEntity(Model entity) {
		if (annotation != null && entity.equals(annotation)) {
			return new Builder(this).setAnnotation((Annotation) entity).build();
		}
		if (item != null && entity.equals(item)) {
			return new Builder(this).setItem((Item) entity).build();
		}
		return null;
	}
	
	@Override
	public void addReferences(Visitable.Visitor visitor_) {
		// Annotation is visited with false and item with true. The nested ActionContext is not
		// visited.
		if (annotation != null) {
			visitor_.visit(annotation, false);
		}
		if (item != null) {
			visitor_.visit(item, true);
		}
	}
	
	@Override
	public Model replaceWith(Model entity) {
		return withEntity(entity);
	}
	
	@Override
	public Model empty() {
		return emptyCopy();
	}
	
	/**
	 * Always null, so empty() also yields null for this action.
	 */
	public AddAnnotation emptyCopy() {
		return null;
	}
	
	@Override
	public String getTypeName() {
		return "Add_annotationAction";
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
		return actionName;
	}
	
	@Override
	public boolean isLocal() {
		// Reported as non-local on every call.
		return false;
	}
	
	@Override
	public TimeField getTimeField() {
		return getTime();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel carries only the JSON text. Unknown keys and "_unknownIds" therefore survive
		// the round trip through CREATOR.
		dest.writeString(toJson().toString());
	}
	
	/**
	 * parse and allocate do the work. The Creator overrides just delegate to them.
	 */
	public static final Creator<AddAnnotation> CREATOR = new Creator<AddAnnotation>() {
		public AddAnnotation parse(Parcel in) {
			// Reads back the string written by writeToParcel and rebuilds the object through
			// fromJson.
			JsonNode $node = JsonValues.parse(in.readString());
			return fromJson($node);
		}
		public AddAnnotation[] allocate(int size) {
			return new AddAnnotation[size];
		}
		@Override
		public AddAnnotation createFromParcel(Parcel in) {
			return parse(in);
		}
		@Override
		public AddAnnotation[] newArray(int size) {
			return allocate(size);
		}
	};
	
	/**
	 * Mutable flags owned by a single Builder. build() copies them into a Present, so later setter
	 * calls do not affect objects already built.
	 */
	private static class PresentBuilder {
		private final boolean actionName = true;
		private boolean time;
		private boolean context;
		private boolean annotation;
		private boolean annotationId;
		private boolean itemId;
		private boolean url;
		private boolean item;
	}
	
	/**
	 * Each setter marks its field present and returns this for chaining. build() may be called
	 * more than once.
	 */
	public static class Builder implements ModelBuilder {
		protected Timestamp time;
		protected ActionContext context;
		protected Annotation annotation;
		protected String annotationId;
		protected String itemId;
		protected Url url;
		protected Item item;
		
		private ObjectNode extras;
		private List<String> unknownIds;
		
		private PresentBuilder flags = new PresentBuilder();
		
		public Builder() {}
		
		public Builder(AddAnnotation base) {
			copyFrom(base);
		}
		
		/**
		 * Only fields marked present on base are copied, so the new builder's flags match base.
		 * extras and unknownIds are passed on as the same references.
		 */
		public Builder copyFrom(AddAnnotation base) {
			if (base.present.time) setTime(base.time);
			if (base.present.context) setContext(base.context);
			if (base.present.annotation) setAnnotation(base.annotation);
			if (base.present.annotationId) setAnnotationId(base.annotationId);
			if (base.present.itemId) setItemId(base.itemId);
			if (base.present.url) setUrl(base.url);
			if (base.present.item) setItem(base.item);
			
			setExtras(base.extras);
			setUnknownIds(base.unknownIds);
			return this;
		}
		
		/**
		 * The flag is set even when time is null, so toJson will write the key with a null value.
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
		
		public Builder setAnnotation(Annotation annotation) {
			flags.annotation = true;
			this.annotation = JsonValues.copy(annotation);
			return this;
		}
		
		public Builder setAnnotationId(String annotationId) {
			flags.annotationId = true;
			this.annotationId = JsonValues.copy(annotationId);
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
		
		public Builder setItem(Item item) {
			flags.item = true;
			this.item = JsonValues.copy(item);
			return this;
		}
		
		/**
		 * Stored as given with no flag. The AddAnnotation constructor makes the copy through
		 * copyNode.
		 */
		public Builder setExtras(ObjectNode extras) {
			this.extras = extras;
			return this;
		}
		
		/**
		 * Not copied here; the constructor passes the list through JsonValues.copy.
		 */
		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}
		
		/**
		 * Present is built from the current flags at this moment.
		 */
		public AddAnnotation build() {
			return new AddAnnotation(this, new Present(flags));
		}
		
		@Override
		public Model buildNode() {
			return build();
		}
	}
}
