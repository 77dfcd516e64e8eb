/*
 * Holds one immutable report-feed-item action whose fields are set through Builder, which records
 * each setter call in a FlagsBuilder that build() freezes into PresentFields. JSON is the wire
 * form: toJson writes only present fields, then any leftover extra JSON and the unknown id list,
 * and fromJson strips known keys from a copy of its input and keeps the rest as extra JSON. A
 * Parcel carries just that JSON string, so parcelling is a toJson and fromJson round trip.
 * Equality and hashing cover the fields, the action name, the extra JSON and the extra nodes named
 * by unknown ids, and treat IDENTITY mode as STATE.
 */
package com.garlelio.sdk2.api.generated.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.generated.enums.ChoiceIndex;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.FeedItem;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportFeedItem implements Parcelable, NodeAction, Authenticated, com.garlelio.sdk2.api.model.Action {

	/**
	 * Always "report_feed_item", the same text getActionType returns; it still takes part in
	 * equality and hashing.
	 */
	public final String actionName;
	/**
	 * A field whose flag is false is left out of toJson and toCacheKey and skipped by copyFrom,
	 * even though the field itself then holds null.
	 */
	public final PresentFields presentFields;
	public final Timestamp time;
	public final ActionContext context;
	public final String feedItemId;
	public final ChoiceIndex reason;
	public final FeedItem feedItem;

	/**
	 * Keys from parsed JSON that fromJson did not consume, merged back into toJson output; null
	 * when nothing was left over.
	 */
	private final ObjectNode extraJson;

	/**
	 * List read from "_unknownIds"; in equality each id names an extraJson key whose node is
	 * compared on its own.
	 */
	private final List<String> unknownIds;

	/**
	 * Reads every value from the builder, so presence must come from the separately passed
	 * PresentFields snapshot.
	 */
	private ReportFeedItem(Builder builder, PresentFields presentFields) {
		super();
		this.actionName = "report_feed_item";
		this.presentFields = presentFields;
		this.time = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.time);
		this.context = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.context);
		this.feedItemId = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.feedItemId);
		this.reason = (ChoiceIndex) com.garlelio.sdk2.api.codec.JsonValues.copy(builder.reason);
		this.feedItem = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.feedItem);
		
		this.extraJson = com.garlelio.sdk2.api.codec.JsonValues.copyNode(builder.extraJson);
    	this.unknownIds = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.unknownIds);
	}
	
	/**
	 * Immutable snapshot of the builder flags; initialized is always true because FlagsBuilder's
	 * only constructor sets it.
	 */
	public static class PresentFields {
	
		public final boolean initialized;
		public final boolean hasTime;
		public final boolean hasContext;
		public final boolean hasFeedItemId;
		public final boolean hasReason;
		public final boolean hasFeedItem;
		
		private PresentFields(FlagsBuilder flags) {
			super();
			this.initialized = flags.initialized;
			
			this.hasTime = flags.hasTime;
			this.hasContext = flags.hasContext;
			this.hasFeedItemId = flags.hasFeedItemId;
			this.hasReason = flags.hasReason;
			this.hasFeedItem = flags.hasFeedItem;
		}
	}
	
	/**
	 * Mutable presence flags that Builder setters turn on; they are never turned off again.
	 */
	private static class FlagsBuilder {
		
		private final boolean initialized;
		
		private FlagsBuilder() {
			super();
			this.initialized = true;
		}
		
		private boolean hasTime;
		private boolean hasContext;
		private boolean hasFeedItemId;
		private boolean hasReason;
		private boolean hasFeedItem;
	}
	
	public static class Builder implements ModelBuilder {
	
		protected Timestamp time;
		protected ActionContext context;
		protected String feedItemId;
		protected ChoiceIndex reason;
		protected FeedItem feedItem;
		
		private ObjectNode extraJson;
		private List<String> unknownIds;
		
		/**
		 * One flag set serves every build from this builder, so a field set before an earlier
		 * build() still counts as present in later ones.
		 */
		private FlagsBuilder flags = new FlagsBuilder();
		
		public Builder() {
			super();
		}
		
		/**
		 * Starts from base's present fields only, so absent fields stay absent in the new builder.
		 */
		public Builder(ReportFeedItem base) {
			super();
			copyFrom(base);
		}
		
		/** Copies every field present on the given object, plus its extra json and unknown ids, into this builder. */
		public Builder copyFrom(ReportFeedItem base) {
			if (base.presentFields.hasTime) {
				setTime(base.time);
			}
			if (base.presentFields.hasContext) {
				setContext(base.context);
			}
			if (base.presentFields.hasFeedItemId) {
				setFeedItemId(base.feedItemId);
			}
			if (base.presentFields.hasReason) {
				setReason(base.reason);
			}
			if (base.presentFields.hasFeedItem) {
				setFeedItem(base.feedItem);
			}
			// Extra JSON and unknown ids carry no presence flag and are copied unconditionally,
			// null included.
			setExtraJson(base.extraJson);
    		setUnknownIds(base.unknownIds);
			return this;
		}
		
		/**
		 * Marks the field present even when the argument is null, so toJson will still write a
		 * "time" key.
		 */
		public Builder setTime(Timestamp time) {
			flags.hasTime = true;
			this.time = com.garlelio.sdk2.api.codec.JsonValues.copy(time);
			return this;
		}
		
		public Builder setContext(ActionContext context) {
			flags.hasContext = true;
			this.context = com.garlelio.sdk2.api.codec.JsonValues.copy(context);
			return this;
		}
		
		public Builder setFeedItemId(String feedItemId) {
			flags.hasFeedItemId = true;
			this.feedItemId = com.garlelio.sdk2.api.codec.JsonValues.copy(feedItemId);
			return this;
		}
		
		public Builder setReason(ChoiceIndex reason) {
			flags.hasReason = true;
			this.reason = (ChoiceIndex) com.garlelio.sdk2.api.codec.JsonValues.copy(reason);
			return this;
		}
		
		public Builder setFeedItem(FeedItem feedItem) {
			flags.hasFeedItem = true;
			this.feedItem = com.garlelio.sdk2.api.codec.JsonValues.copy(feedItem);
			return this;
		}
		
		/**
		 * Stores the reference as given; the ReportFeedItem constructor passes it through copyNode
		 * when building.
		 */
		public Builder setExtraJson(ObjectNode extra) {
    		this.extraJson = extra;
    		return this;
    	}
    	
    	public Builder setUnknownIds(List<String> ids) {
    		this.unknownIds = ids;
    		return this;
    	}
		
		/**
		 * PresentFields copies the flag values, so setters called after this do not change the
		 * returned object.
		 */
		public ReportFeedItem build() {
			return new ReportFeedItem(this, new PresentFields(flags));
		}

		@Override
		public Model buildRecord() {
			return build();
		}
	}
    
    @Override
	public ObjectNode toJson() {
		final ObjectNode json = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();
		
		// The action type is written first; present fields follow in key order.
		json.put("action", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(getActionType()));
			
		if (presentFields.hasContext) {
			json.put("context", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(context));
		}
			
		if (presentFields.hasFeedItemId) {
			json.put("feed_item_id", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(feedItemId));
		}
			
		if (presentFields.hasFeedItem) {
			json.put("feeditem", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(feedItem));
		}
	
		if (presentFields.hasReason) {
			json.put("reason", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(reason));
		}
			
		if (presentFields.hasTime) {
			json.put("time", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(time));
		}
	
		// Merged after the known fields, so an extra key with the same name as a known one
		// replaces it.
		if (extraJson != null) json.putAll(extraJson);
		
    	// Written last so fromJson can remove it again and keep it apart from the extra JSON.
    	com.garlelio.sdk2.api.codec.JsonValues.put(json, "_unknownIds", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(unknownIds));
		
		return json;
	}
	
	@Override
    public String toCacheKey() {
        // Uses only context, feed_item_id, reason and time, so two reports differing only in
        // feeditem, extra JSON or unknown ids share a key; the result is the action name followed
        // by that JSON, e.g. Report_feed_itemAction{"feed_item_id":"x"}.
        final ObjectNode json = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();
		
		if (presentFields.hasContext) {
			json.put("context", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(context));
		}
			
		if (presentFields.hasFeedItemId) {
			json.put("feed_item_id", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(feedItemId));
		}
			
		if (presentFields.hasReason) {
			json.put("reason", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(reason));
		}
			
		if (presentFields.hasTime) {
			json.put("time", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(time));
		}
		
        return getActionName() + json.toString();
    }
    
    @Override
	public String toString() {
		return getActionName() + toJson().toString();
	}
	
	public static ReportFeedItem fromJson(JsonNode node) {
		// A non-object node fails the cast below with ClassCastException.
		if (node == null || node.isNull()) return null;
		// Works on a deep copy so the removals below leave the caller's node unchanged.
		final ObjectNode json = ((ObjectNode) node).deepCopy();
		final Builder builder = new Builder();
		
		// Presence follows the key's existence: a key holding JSON null still calls the setter and
		// marks the field present.
		final JsonNode timeNode = json.remove("time");
		if (timeNode != null) {
			builder.setTime(com.garlelio.sdk2.api.codec.JsonValues.toTimestamp(timeNode));
		}
			
		final JsonNode contextNode = json.remove("context");
		if (contextNode != null) {
			builder.setContext(ActionContext.fromJson(contextNode));
		}
			
		final JsonNode feedItemIdNode = json.remove("feed_item_id");
		if (feedItemIdNode != null) {
			builder.setFeedItemId(com.garlelio.sdk2.api.codec.JsonValues.asString(feedItemIdNode));
		}
			
		final JsonNode reasonNode = json.remove("reason");
		if (reasonNode != null) {
			builder.setReason(ChoiceIndex.fromJson(reasonNode));
		}
	
		// The action key is discarded without checking its value, so it never lands in extraJson.
		json.remove("action");
		
		final JsonNode feedItemNode = json.remove("feeditem");
		if (feedItemNode != null) {
			builder.setFeedItem(FeedItem.fromJson(feedItemNode));
		}
			
    	final JsonNode unknownsNode = json.remove("_unknownIds");
    	builder.setUnknownIds(com.garlelio.sdk2.api.codec.JsonValues.readList(unknownsNode, com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER));
    	
    	// Only a non-empty remainder becomes extraJson; for input {"time":…,"foo":1} it is
    	// {"foo":1}.
    	if (json.size() > 0) builder.setExtraJson(json);
		return builder.build();
	}
	
	public static final Parser<ReportFeedItem> fromJsonParser = ReportFeedItem::fromJson;

	@Override
	public Parser getFactory() {
		return fromJsonParser;
	}
	
	@Override
    public ObjectNode getNode() {
		// Returns a deep copy so callers cannot alter this object's extra JSON.
		return extraJson != null ? extraJson.deepCopy() : null;
	}
	
	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}
	
	@Override
	public Map<String, Object> asMap() {
		// Only context and feeditem are exposed, and an absent one maps to null.
		Map<String, Object> map = new HashMap<>();
			
		map.put("context", context);
			
		map.put("feeditem", feedItem);
		
		return map;
	}

	@Override
	public Model mapTo(Model condition) {
		return withFeedItem(condition);
	}
	
	@Override
    public int hashCode() {
		return hashWith(Model.EqualityMode.IDENTITY);
	}
	
	@Override
    public int hashWith(Model.EqualityMode mode) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		// Null and IDENTITY both become STATE, which is the mode hashCode and equals end up using
		// for context and feedItem.
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
		int hash = 0;
		hash = (31 * hash) + (time != null ? time.hashCode() : 0);
		hash = (31 * hash) + (Equality.hash(mode, context));
		hash = (31 * hash) + (feedItemId != null ? feedItemId.hashCode() : 0);
		hash = (31 * hash) + (reason != null ? reason.hashCode() : 0);
		// Each unknown id hashes its extraJson node, or 0 when that key is missing, in list order.
		if (unknownIds != null && extraJson != null) {
        	for (String id : unknownIds) {
        		final JsonNode node = extraJson.get(id);
        		hash = (31 * hash) + (node != null ? node.hashCode() : 0);
        	}
        }
		hash = (31 * hash) + (actionName != null ? actionName.hashCode() : 0);
		hash = (31 * hash) + (Equality.hash(mode, feedItem));
		hash = (31 * hash) + (extraJson != null ? extraJson.hashCode() : 0);
		return hash;
	}
	
	@Override
    public boolean equals(final Object that) {
		return equalsWith(Model.EqualityMode.IDENTITY, that);
	}
	
	@Override
    public boolean equalsWith(Model.EqualityMode mode, final Object that) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
		
        if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;
        
        final ReportFeedItem other = (ReportFeedItem) that;
        // Checks the union of both id lists; an id present on one side only compares that side's
        // node with null under ANY_NUMERICAL rules.
        if (unknownIds != null || other.unknownIds != null) {
            final Set<String> unknownSet = new HashSet<>();
            if (unknownIds != null) unknownSet.addAll(unknownIds);
            if (other.unknownIds != null) unknownSet.addAll(other.unknownIds);
            for (String id : unknownSet) {
            	final JsonNode a = extraJson != null ? extraJson.get(id) : null;
            	final JsonNode b = other.extraJson != null ? other.extraJson.get(id) : null;
            	if (!JsonComparator.areEqual(a, b, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        
		if (time != null ? !time.equals(other.time) : other.time != null) return false;
		if (!Equality.areEqual(mode, context, other.context)) return false;
		if (feedItemId != null ? !feedItemId.equals(other.feedItemId) : other.feedItemId != null) return false;
		if (reason != null ? !reason.equals(other.reason) : other.reason != null) return false;
		if (actionName != null ? !actionName.equals(other.actionName) : other.actionName != null) return false;
		if (!Equality.areEqual(mode, feedItem, other.feedItem)) return false;
		// The whole extra JSON is compared as well, so a difference outside the unknown ids still
		// makes the objects unequal.
		if (!JsonComparator.areEqual(extraJson, other.extraJson, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the JSON string is written; presence is rebuilt on read from which keys exist.
		dest.writeString(toJson().toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ReportFeedItem> CREATOR = new Parcelable.Creator() {
		@Override
		public ReportFeedItem createFromParcel(Parcel source) {
			// Rebuilds through fromJson, so keys that toJson wrote become present again and extra
			// keys return as extraJson.
			final JsonNode node = com.garlelio.sdk2.api.codec.JsonValues.parse(source.readString());
			return fromJson(node);
		}
		
		@Override
		public ReportFeedItem[] newArray(int size) {
			return new ReportFeedItem[size];
		}
	};
	
	@Override
	public String getActionName() {
		// Differs from getActionType and serves as the prefix in toString and toCacheKey.
		return "Report_feed_itemAction";
	}

	@Override
	public boolean isSponsored() {
		return false;
	}
	
	@Override
	public String getActionType() {
		return "report_feed_item";
	}

		@Override
	public ActionContext getContext() {
		return context;
	}

		
	public Timestamp getTime() {
		return time;
	}

		
	public ReportFeedItem withFeedItem(Model feedItem) {
		// The argument must be non-null while this.feedItem is set, because equals is called on
		// it; a match returns a copy carrying the argument in place of the current feed item.
		if (this.feedItem == null || !feedItem.equals(this.feedItem)) return null;
		return new Builder(this)
			.setFeedItem((FeedItem) feedItem)
			.build();
	}

		
	/**
	 * Always null, which unwrap passes on unchanged.
	 */
	public ReportFeedItem emptyCopy() {
		return null;
	}

	@Override
	public TimeField getTimeSource() {
		// The time source is the time field, null when it was never set.
		return getTime();
	}

	@Override
	public Authenticated.AuthType getAuthType() {
		return Authenticated.AuthType.USER;
	}

	@Override
	public Model unwrap() {
		return emptyCopy();
	}

		
	@Override
	public void addReferences(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
		// Only the feed item is offered to the visitor, and only when it is non-null.
		if(feedItem != null) visitor.visit(feedItem, true);
	}
}
