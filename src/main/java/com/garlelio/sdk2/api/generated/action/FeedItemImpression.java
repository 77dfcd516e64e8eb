/*
 * Models the "feed_item_impression" action: a timestamp, the action's context and a list of
 * impression contexts, as an immutable value that round-trips through JSON. fromJson removes each
 * known key from a copy of the input and passes it to the Builder, whose setters record presence.
 * Leftover keys become an extra node, and "_unknownIds" names which of them equality checks key by
 * key. build() freezes the presence flags so that toJson and getKey write only the fields that
 * were set. Parcelling stores the JSON string and parses it back.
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
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedItemImpression implements Parcelable, NodeAction, Authenticated, Action {

	/**
	 * Parser reference handed out by getFactory.
	 */
	public static final Parser<FeedItemImpression> FACTORY = FeedItemImpression::fromJson;

	/** The action name */
	public final String action;

	/** The fields that were set on the builder that created this instance */
	private final FieldPresence presence;

	/** The action's timestamp */
	public final Timestamp time;

	/** The action context */
	public final ActionContext context;

	/** The impression contexts */
	public final List<ActionContext> impressions;


	/**
	 * Unrecognised JSON keys from fromJson; toJson writes them back out, and hashing and equality
	 * use them.
	 */
	private final ObjectNode extra;
	/**
	 * Names the keys in extra that equals compares first and that computeHash folds in one by one.
	 */
	private final List<String> unknownIds;

	/**
	 * Action is fixed to "feed_item_impression" no matter what the input held; every other value
	 * passes through JsonValues.copy.
	 */
	private FeedItemImpression(FeedItemImpression.Builder builder, FeedItemImpression.FieldPresence presence) {
		this.action = "feed_item_impression";
		this.presence = presence;
		this.time = JsonValues.copy(builder.time);
		this.context = JsonValues.copy(builder.context);
		this.impressions = JsonValues.copy(builder.impressions);
		this.extra = JsonValues.copyNode(builder.extra, new String[0]);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Parses the json. Unrecognized fields are kept in the extra node.
	 */
	public static FeedItemImpression fromJson(JsonNode node) {
		// Java null and JSON null both return null; a node that is not an object fails the cast
		// with ClassCastException.
		if(node == null || node.isNull()) return null; else {
		// Works on a deep copy so removing keys leaves the caller's node as it was.
		ObjectNode inputObjectNode = ((ObjectNode) node).deepCopy();
			FeedItemImpression.Builder builder = new FeedItemImpression.Builder();
			JsonNode jsonNode;

			jsonNode = inputObjectNode.remove("time");
			if (jsonNode != null) {
				builder.setTime(JsonValues.toTimestamp(jsonNode));
			}

			jsonNode = inputObjectNode.remove("context");
			if (jsonNode != null) {
				builder.setContext(ActionContext.fromJson(jsonNode));
			}

			jsonNode = inputObjectNode.remove("impressions");
			if (jsonNode != null) {
				// Each element of the "impressions" array is parsed with ActionContext.PARSER into
				// the list.
				builder.setImpressions(JsonValues.readList(jsonNode, ActionContext.PARSER));
			}

			// Field is constant. 
			inputObjectNode.remove("action");

			// "_unknownIds" is removed before the size check, so it never becomes part of extra.
			builder.setUnknownIds(JsonValues.readList(inputObjectNode.remove("_unknownIds"), JsonValues.STRING_PARSER));
			// Extra stays null when nothing is left, for example for input holding only action,
			// time and context.
			if (inputObjectNode.size() > 0) {
				builder.setExtra(inputObjectNode);
			}

			return builder.build();
		}
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode objectNode = JsonValues.OBJECT_MAPPER.createObjectNode();

		// Action is always written, the flagged fields follow, then extra is merged with putAll,
		// which replaces any same-named key.
		objectNode.put("action", JsonValues.toJsonValue(this.action));

		if(presence.hasContext) objectNode.put("context", JsonValues.toJsonValue(this.context));
		if(presence.hasImpressions) objectNode.put("impressions", JsonValues.toJsonValue(this.impressions));
		if(presence.hasTime) objectNode.put("time", JsonValues.toJsonValue(this.time));

		if(extra != null) objectNode.putAll(extra);

		// Written last so fromJson can restore the unknown-id list.
		JsonValues.put(objectNode, "_unknownIds", JsonValues.toJsonValue(this.unknownIds));

		return objectNode;
	}

	/**
	 * Creates a key string representing the name and id of this object
	 */
	@Override
	public String getKey() {
		// Unlike Favorite's key, this one includes the impressions list along with context and
		// time; the constant action is left out.
		ObjectNode objectNode = JsonValues.OBJECT_MAPPER.createObjectNode();

		if(presence.hasContext) objectNode.put("context", JsonValues.toJsonValue(this.context));
		if(presence.hasImpressions) objectNode.put("impressions", JsonValues.toJsonValue(this.impressions));
		if(presence.hasTime) objectNode.put("time", JsonValues.toJsonValue(this.time));

		return "Feed_item_impressionAction" + objectNode.toString();
	}

	@Override
	public String toString() {
		return getActionName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		return computeHash(Model.EqualityMode.IDENTITY);
	}

	@Override
	public int computeHash(Model.EqualityMode equalityMode) {
		// A null mode becomes IDENTITY, and IDENTITY is handled as STATE, matching equalsWith.
		if(equalityMode == null) equalityMode = Model.EqualityMode.IDENTITY;
		if(equalityMode == Model.EqualityMode.IDENTITY) equalityMode = Model.EqualityMode.STATE;

		int result = 0;
		result = result * 31 + (this.time != null ? this.time.hashCode() : 0);
		result = result * 31 + Equality.hash(equalityMode, this.context);
		// A null impressions list adds 0; otherwise the list is hashed with the mode-aware
		// Equality.hash.
		result = result * 31 + (this.impressions != null ? Equality.hash(equalityMode, this.impressions) : 0);
		// The loop runs only when both the list and extra are non-null; it folds in each listed
		// key's value in list order, and a missing key adds 0.
		if(unknownIds != null && extra != null) {
			for (String key : unknownIds) {
				JsonNode n = extra.get(key);
				result = result * 31 + (n != null ? n.hashCode() : 0);
			}
		}
		result = result * 31 + ("feed_item_impression" != null ? "feed_item_impression".hashCode() : 0);
		// The whole extra node's hash is folded in after the constant action name.
		result = result * 31 + (extra != null ? extra.hashCode() : 0);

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

		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FeedItemImpression other = (FeedItemImpression) o;
		// Keys come from the union of both unknown-id lists; a key absent on one side is compared
		// as null.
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
		if(!Equality.areEqual(equalityMode, this.impressions, other.impressions)) return false;
		if(this.action != null ? !this.action.equals(other.action) : other.action != null) {
			return false;
		}
		// After the listed keys, the full extra nodes are also compared, treating numbers of
		// different types as equal when their values match.
		if(!JsonComparator.areEqual(this.extra, other.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

		return true;
	}

	public FeedItemImpression getDefaults() {
		// There is no default instance; getDefault passes on this null.
		return null;
	}

	public static class Builder implements ModelBuilder {
		protected Timestamp time;

		protected ActionContext context;

		protected List<ActionContext> impressions;

		private ObjectNode extra;
		private List<String> unknownIds;

		/**
		 * The mutable flags the setters turn on; build() snapshots them.
		 */
		private FeedItemImpression.PresenceTracker tracker = new FeedItemImpression.PresenceTracker();

		public FeedItemImpression build() {
			// The FieldPresence snapshot means later setter calls on this Builder do not affect
			// objects already built.
			return new FeedItemImpression(this, new FeedItemImpression.FieldPresence(tracker));
		}

		/**
		 * The action's timestamp
		 */
		public FeedItemImpression.Builder setTime(Timestamp v) {
			tracker.timeSet = true;
			time = JsonValues.copy(v);
			return this;
		}

		/**
		 * The action context
		 */
		public FeedItemImpression.Builder setContext(ActionContext v) {
			tracker.contextSet = true;
			context = JsonValues.copy(v);
			return this;
		}

		/**
		 * The impression contexts
		 */
		public FeedItemImpression.Builder setImpressions(List<ActionContext> v) {
			// Marks impressions present even if v is null, so toJson and getKey still write the
			// key.
			tracker.impressionsSet = true;
			impressions = JsonValues.copy(v);
			return this;
		}

		/**
		 * Leaves the tracker alone; extra is written whenever it is non-null.
		 */
		public FeedItemImpression.Builder setExtra(ObjectNode extra) {
			this.extra = extra;
			return this;
		}

		public FeedItemImpression.Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		@Override
		public Model buildThing() {
			return build();
		}
	}

	private static class PresenceTracker {
		private boolean initialized = true;
		private boolean timeSet;
		private boolean contextSet;
		private boolean impressionsSet;
	}

	public static class FieldPresence {
		public final boolean initialized;

		public final boolean hasTime;
		public final boolean hasContext;
		public final boolean hasImpressions;

		private FieldPresence(PresenceTracker tracker) {
			this.initialized = true;
			this.hasTime = tracker.timeSet;
			this.hasContext = tracker.contextSet;
			this.hasImpressions = tracker.impressionsSet;
		}
	}

	@Override
	public ObjectNode getNode() {
		// A deep copy protects this instance's extra from changes made by the caller.
		return extra != null ? extra.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		// Hands out the stored list itself.
		return unknownIds;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel holds only the JSON text, so the flags argument has no effect.
		dest.writeString(this.toJson().toString());
	}

	public static final Parcelable.Creator<FeedItemImpression> CREATOR = new Parcelable.Creator<FeedItemImpression>() {
		@Override
		public FeedItemImpression createFromParcel(Parcel source) {
			// Presence is rebuilt from whichever keys the written JSON contained.
			return FeedItemImpression.fromJson(JsonValues.parse(source.readString()));
		}

		@Override
		public FeedItemImpression[] newArray(int size) {
			return new FeedItemImpression[size];
		}
	};

	@Override
	public Map<String, Object> getFields() {
		// Only the model-valued fields context and impressions are exposed; time is not.
		Map<String, Object> fields = new HashMap<>();
		fields.put("context", context);
		fields.put("impressions", impressions);
		return fields;
	}

	@Override
	public Parser getFactory() {
		return FACTORY;
	}

	@Override
	public Model mergeWith(Model t) {
		// applyItem always returns null, so merging never produces a new instance.
		return applyItem(t);
	}

	/**
	 * Reports no references to the visitor.
	 */
	@Override
	public void collectReferences(Visitable.Visitor collector) {
	}

	@Override
	public String getActionType() {
		return action;
	}

	public FeedItemImpression applyItem(Model apply) {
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
		// A user-level authentication type is required.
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
		// This prefix is the same one getKey uses, and toString puts it in front of the JSON.
		return "Feed_item_impressionAction";
	}
}
