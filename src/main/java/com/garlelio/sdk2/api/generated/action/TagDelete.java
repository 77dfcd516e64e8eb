/*
 * Represents a tag-delete action that can be read from and written to JSON and passed through an
 * Android Parcel. fromJson splits an incoming object into the typed fields (time, context, tag)
 * and keeps every other key as extras. toJson writes the typed fields whose flags were set, then
 * the extras. Parcel support sends the JSON text, so a parcel round trip is a toJson/fromJson
 * round trip. Instances are built only through Builder, whose create() fixes the set-field flags
 * into an immutable Flags object.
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
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagDelete implements Parcelable, NodeAction, Authenticated, Action {

	/**
	 * a parser which constructs {@link TagDelete} object from {@link com.fasterxml.jackson.databind.JsonNode}
	 */
	public static final Parser<TagDelete> factory = TagDelete::fromJson;

	/**
	 * provides a way to create {@link TagDelete} object from {@link Parcel}
	 */
	public static final Parcelable.Creator<TagDelete> CREATOR = new Parcelable.Creator<TagDelete>() {

		@Override
		public TagDelete[] newArray(int length) {
			return new TagDelete[length];
		}

		@Override
		public TagDelete createFromParcel(Parcel source) {
			// Reverses writeToParcel: the parcel holds only the JSON text, so the rebuilt object
			// has exactly the fields that toJson emitted.
			return fromJson(JsonValues.parse(source.readString()));
		}
	};

	public final String action;

	/**
	 * Records which setters were called on the Builder. It decides which keys toJson and cacheKey
	 * write, independent of whether the value is null.
	 */
	public final Flags included;

	public final Timestamp time;

	public final ActionContext context;

	public final String tag;

	/**
	 * Keys from the source JSON that are not typed fields, kept so they can be written back out by
	 * toJson.
	 */
	private final ObjectNode extras;

	/**
	 * Keys inside extras whose values are compared and hashed like typed properties.
	 */
	private final List<String> unknownIds;

	private TagDelete(Builder builder, Flags flags) {
		// Fixed here rather than read from input, so an incoming "action" value never changes this
		// field.
		this.action = "tag_delete";
		this.included = flags;
		this.time = JsonValues.copy(builder.time);
		this.context = JsonValues.copy(builder.context);
		this.tag = JsonValues.copy(builder.tag);
		this.extras = JsonValues.copyNode(builder.extras);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Creates a {@link TagDelete} from a {@link com.fasterxml.jackson.databind.JsonNode}. See {@link #factory}.
	 * @param __json a JsonNode to transform. You can pass null.
	 * @return a new Object
	 */
	public static TagDelete fromJson(JsonNode __json) {
		if (__json == null) {
			return null;
		} else if (__json.isNull()) {
			return null;
		}
		// A non-object node such as an array fails this cast with ClassCastException. The deep
		// copy lets the removals below edit a private node, leaving the caller's JSON unchanged.
		ObjectNode __node = (ObjectNode) __json;
		// Keep a copy of the node for the extras.
		__node = __node.deepCopy();
		TagDelete.Builder __builder = new TagDelete.Builder();
		// Removing each known key is what keeps it out of extras; remove returns the value, or
		// null when the key is absent, and then the setter and its flag are skipped.
		__json = __node.remove("time");
		if (__json != null) {
			__builder.setTime(JsonValues.toTimestamp(__json));
		}
		__json = __node.remove("context");
		if (__json != null) {
			__builder.setContext(ActionContext.fromJson(__json));
		}
		__json = __node.remove("tag");
		if (__json != null) {
			__builder.setTag(JsonValues.asString(__json));
		}
		__json = __node.remove("action"); // Action is already specified in the code, don't add as an extra.
		// Also removed so it never lands in extras. The result is passed to readList even when the
		// key was missing.
		__json = __node.remove("_unknownIds");
		__builder.setUnknownIds(JsonValues.readList(__json, JsonValues.STRING_PARSER));
		// Save the non-specified properties so they can be passed back out.
		if (__node.size() > 0) {
			// Whatever is left becomes extras. For example,
			// {"action":"tag_delete","tag":"x","color":1} gives tag "x" and extras {"color":1}.
			__builder.setExtras(__node);
		}
		return __builder.create();
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode __node = JsonValues.OBJECT_MAPPER.createObjectNode();
		// Flags.present is always true, so every output carries the action key.
		if (included.present) {
			__node.put("action", JsonValues.toJsonValue(action));
		}
		// A field set explicitly to null still has its flag, so its key is written; a field never
		// set is omitted.
		if (included.hasContext) {
			__node.put("context", JsonValues.toJsonValue(context));
		}
		if (included.hasTag) {
			__node.put("tag", JsonValues.toJsonValue(tag));
		}
		if (included.hasTime) {
			__node.put("time", JsonValues.toJsonValue(time));
		}
		if (extras != null) {
			// Extras are merged after the typed keys, so an extras entry with the same name as a
			// typed key replaces it. Parsed input cannot cause this, because fromJson removed
			// those keys.
			__node.putAll(extras);
		}
		JsonValues.put(__node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return __node;
	}

	@Override
	public String cacheKey() {
		// Only the flagged typed fields go into the key. Instances that differ only in extras or
		// unknownIds get the same cache key, and the type prefix keeps them apart from other
		// action kinds.
		ObjectNode __node = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (included.hasContext) {
			__node.put("context", JsonValues.toJsonValue(context));
		}
		if (included.hasTag) {
			__node.put("tag", JsonValues.toJsonValue(tag));
		}
		if (included.hasTime) {
			__node.put("time", JsonValues.toJsonValue(time));
		}
		return "Tag_deleteAction" + __node.toString();
	}

	@Override
	public String toString() {
		return type() + toJson().toString();
	}

	@Override
	public int hashCode() {
		// Uses the same mode mapping as equals (null or IDENTITY becomes STATE), which keeps equal
		// objects on equal hashes.
		return computeHash(Model.EqualityMode.IDENTITY);
	}

	@Override
	public int computeHash(Model.EqualityMode __mode) {
		if (__mode == null) {
			__mode = Model.EqualityMode.IDENTITY;
		}
		if (__mode == Model.EqualityMode.IDENTITY) {
			__mode = Model.EqualityMode.STATE;
		}
		// Standard 31-multiplier fold. Each property's order affects the result, so reordering
		// these lines changes every hash.
		int __result = 0;
		__result = 31 * __result + (time != null ? time.hashCode() : 0);
		__result = 31 * __result + Equality.hash(__mode, context);
		__result = 31 * __result + (tag != null ? tag.hashCode() : 0);
		// Hash the extras values named by the unknowns like regular properties.
		if (unknownIds != null && extras != null) {
			// The loop runs only when both lists are present. An id with no entry in extras
			// contributes 0.
			for (String __key: unknownIds) {
				JsonNode __node = extras.get(__key);
				__result = 31 * __result + (__node != null ? __node.hashCode() : 0);
			}
		}
		__result = 31 * __result + ("tag_delete" != null ? "tag_delete".hashCode() : 0);
		__result = 31 * __result + (extras != null ? extras.hashCode() : 0);
		return __result;
	}

	@Override
	public boolean equals(Object __o) {
		return equalsWith(Model.EqualityMode.IDENTITY, __o);
	}

	@Override
	public boolean equalsWith(Model.EqualityMode __mode, Object __o) {
		if (__mode == null) {
			__mode = Model.EqualityMode.IDENTITY;
		}
		if (__mode == Model.EqualityMode.IDENTITY) {
			__mode = Model.EqualityMode.STATE;
		}
		if (this == __o) {
			return true;
		} else if (__o == null || getClass() != __o.getClass()) {
			return false;
		}
		TagDelete __s = (TagDelete) __o;
		// Compare the extras values named by the unknowns like regular properties.
		if (unknownIds != null || __s.unknownIds != null) {
			// Takes the union of both objects' unknown ids, so a key listed on only one side is
			// still checked. A value missing on one side is compared as null.
			Set<String> __keys = new HashSet<String>();
			if (unknownIds != null) {
				__keys.addAll(unknownIds);
			}
			if (__s.unknownIds != null) {
				__keys.addAll(__s.unknownIds);
			}
			for (String __key: __keys) {
				JsonNode __first = extras != null ? extras.get(__key) : null;
				JsonNode __second = __s.extras != null ? __s.extras.get(__key) : null;
				if (!JsonComparator.areEqual(__first, __second, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
					return false;
				}
			}
		}
		// Checks the remaining typed fields in the same order as computeHash. Only context uses
		// the equality mode.
		if (time != null ? !time.equals(__s.time) : __s.time != null) { return false; }
		if (!Equality.areEqual(__mode, context, __s.context)) { return false; }
		if (tag != null ? !tag.equals(__s.tag) : __s.tag != null) { return false; }
		if (action != null ? !action.equals(__s.action) : __s.action != null) { return false; }
		// Compares the whole extras object as well, so extras that are not named in unknownIds
		// still affect equality.
		if (!JsonComparator.areEqual(extras, __s.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) { return false; }
		return true;
	}

	@Override
	public Parser getFactory() {
		return factory;
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy so callers cannot change this object's extras.
		return extras != null ? extras.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		// Returns the stored list itself, not a copy.
		return unknownIds;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		// Only context is exposed here; time and tag are left out.
		map.put("context", context);
		return map;
	}

	@Override
	public String type() {
		return "Tag_deleteAction";
	}

	@Override
	public Model toRequest() {
		return getRequest();
	}

	@Override
	public void visitFields(Visitable.Visitor __visitor) {
	}

	@Override
	public String getActionKey() {
		return "tag_delete";
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.USER;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean isUndoable() {
		return false;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Sends the JSON text, so only fields with set flags survive the trip through the parcel.
		dest.writeString(toJson().toString());
	}

	@Override
	public ActionContext getContext() {
		return this.context;
	}

	@Override
	public Timestamp getTime() {
		return this.time;
	}

	@Override
	public TagDelete applyTo(Model model) {
		return null;
	}

	public TagDelete getRequest() {
		return null;
	}

	public static class Builder implements ModelBuilder {

		protected Timestamp time;

		protected ActionContext context;

		protected String tag;

		private ObjectNode extras;

		private List<String> unknownIds;

		/**
		 * Each typed setter marks its flag here. create() reads the flags into a new Flags object,
		 * so later setter calls do not affect objects already built.
		 */
		private FlagsBuilder flags = new FlagsBuilder();

		public Builder() {
		}

		@Override
		public Model build() {
			return create();
		}

		public TagDelete.Builder setTime(Timestamp val) {
			flags.timeSet = true;
			time = JsonValues.copy(val);
			return this;
		}

		public TagDelete.Builder setContext(ActionContext val) {
			flags.contextSet = true;
			context = JsonValues.copy(val);
			return this;
		}

		public TagDelete.Builder setTag(String val) {
			flags.tagSet = true;
			tag = JsonValues.copy(val);
			return this;
		}

		/**
		 * Neither this setter nor setUnknownIds sets a flag; the constructor passes extras through
		 * copyNode.
		 */
		public TagDelete.Builder setExtras(ObjectNode val) {
			extras = val;
			return this;
		}

		public TagDelete.Builder setUnknownIds(List<String> val) {
			unknownIds = val;
			return this;
		}

		public TagDelete create() {
			// The builder can be reused. Each call makes its own Flags snapshot of the current
			// flags.
			return new TagDelete(this, new Flags(flags));
		}
	}

	public static class Flags {

		public final boolean present;

		public final boolean hasTime;

		public final boolean hasContext;

		public final boolean hasTag;

		private Flags(FlagsBuilder flagsBuilder) {
			// Always true, regardless of the builder.
			this.present = true;
			this.hasTime = flagsBuilder.timeSet;
			this.hasContext = flagsBuilder.contextSet;
			this.hasTag = flagsBuilder.tagSet;
		}
	}

	private static class FlagsBuilder {

		private boolean timeSet;

		private boolean contextSet;

		private boolean tagSet;

		private final boolean present = true;

		private FlagsBuilder() {
		}
	}
}
