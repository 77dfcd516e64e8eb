/*
 * Represents a "post_remove_like" user action. Its fields, JSON handling, presence tracking and
 * equality follow the same pattern as PostLike; only the action name and type name differ.
 * fromJson strips time, context, post_id, action, post and "_unknownIds" from a copied object and
 * keeps the rest as extraJson. toJson writes back only the known fields that the Builder marked as
 * set, plus the extras. Parcelling goes through the JSON string, so the values survive a parcel
 * only as far as toJson and fromJson agree.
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
import com.garlelio.sdk2.api.generated.thing.Post;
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

public class PostRemoveLike implements android.os.Parcelable, NodeAction, Authenticated, Action {
	/**
	 * Records which known fields the builder set. Unset fields are skipped by toJson, toKey and
	 * copyFrom, while a field set to null is still emitted.
	 */
	public final Presence fields;

	@Override
    public TimeField getTimeField() {
        return getTime();
    }

    /**
	 * When the user took this action
	 */
	public final Timestamp time;

	/**
	 * The context of this action
	 */
	public final ActionContext context;

	/**
	 * Id of the {@link Post} this action targets
	 */
	public final String postId;

	/**
	 * Parsed from "post" by Post.parse. It is compared and hashed with the current equality mode,
	 * omitted from toKey, and is the only child visited or replaced.
	 */
	public final Post post;

 	/**
 	 * The name of this action type
 	 */
	public final String actionName;

	/**
	 * Leftover input keys. toJson adds them after the known fields, so a same-named entry here
	 * replaces a known value in the output.
	 */
	private final ObjectNode extraJson;

	/**
	 * Lists extraJson keys that equalsFor compares individually, and that hashCodeFor hashes on
	 * their own before hashing all of extraJson.
	 */
	private final List<String> unknownIds;

	public static final Parser<PostRemoveLike> factory = PostRemoveLike::fromJson;

	/**
	 * Reads back the single string written by writeToParcel and parses it as JSON.
	 */
	public static final Parcelable.Creator<PostRemoveLike> CREATOR = new Parcelable.Creator<PostRemoveLike>() {
		@Override
		public PostRemoveLike createFromParcel(Parcel in) {
			return PostRemoveLike.fromJson(JsonValues.parse(in.readString()));
		}

		@Override
		public PostRemoveLike[] newArray(int size) {
			return new PostRemoveLike[size];
		}
	};

	private PostRemoveLike(Builder builder, Presence fields) {
		// Set to the constant even when the source JSON had a different "action" value, because
		// fromJson drops that key.
		actionName = "post_remove_like";
		this.fields = fields;
		this.time = JsonValues.copy(builder.time);
		this.context = JsonValues.copy(builder.context);
		this.postId = JsonValues.copy(builder.postId);
		this.post = JsonValues.copy(builder.post);
		this.extraJson = JsonValues.copyNode(builder.extraJson, NO_KEYS);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * A Java or JSON null gives null. A non-object node fails at the cast with ClassCastException.
	 * Work is done on a deep copy so the caller's node keeps all its keys.
	 */
	public static PostRemoveLike fromJson(JsonNode json) {
		if(json == null || json.isNull()) return null;
		ObjectNode __node = ((ObjectNode) json).deepCopy();
		PostRemoveLike.Builder builder = new PostRemoveLike.Builder();

		// Removing each recognised key means the remainder is exactly the unrecognised input. A
		// key whose value is JSON null still calls the setter and marks the field as set.
		JsonNode __timeNode = __node.remove("time");
		if(__timeNode != null) {
			builder.setTime(JsonValues.toTimestamp(__timeNode));
		}

		JsonNode __contextNode = __node.remove("context");
		if(__contextNode != null) {
			builder.setContext(ActionContext.fromJson(__contextNode));
		}

		JsonNode __postIdNode = __node.remove("post_id");
		if(__postIdNode != null) {
			builder.setPostId(JsonValues.asString(__postIdNode));
		}

		/* ignoring 'Action:post_remove_like' action, it is 'actionName' */
		__node.remove("action");

		JsonNode __postNode = __node.remove("post");
		if(__postNode != null) {
			builder.setPost(Post.parse(__postNode));
		}

		// Taken out before the remainder check, so this bookkeeping key is never kept as an extra
		// field.
		JsonNode unknownsNode = __node.remove("_unknownIds");
		builder.setUnknownIds(JsonValues.readList(unknownsNode, JsonValues.STRING_PARSER));

		// With no leftover keys, extraJson stays null rather than becoming an empty object.
		if(__node.size() > 0) {
			builder.setExtraJson(__node);
		}

		return builder.build();
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode __node = JsonValues.OBJECT_MAPPER.createObjectNode();

		// The action key is written from actionName on every call, whether or not the input had
		// one.
		__node.put("action", JsonValues.toJsonValue(actionName));

		if(fields.context) {
			__node.put("context", JsonValues.toJsonValue(context));
		}

		if(fields.post) {
			__node.put("post", JsonValues.toJsonValue(post));
		}

		if(fields.postId) {
			__node.put("post_id", JsonValues.toJsonValue(postId));
		}

		if(fields.time) {
			__node.put("time", JsonValues.toJsonValue(time));
		}

		if(extraJson != null) {
		    __node.putAll(extraJson);
		}

		JsonValues.put(__node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		
		return __node;
	}

	@Override
	public String toKey() {
		// The result is typeName() plus compact JSON of the set fields among context, post_id and
		// time, in that order. Changes to post, extra keys or unknown ids leave the key unchanged.
		ObjectNode __node = JsonValues.OBJECT_MAPPER.createObjectNode();

		/* ignoring field action in type Action:post_remove_like, it wont be included in the key */

		if(fields.context) {
			__node.put("context", JsonValues.toJsonValue(context));
		}

		if(fields.postId) {
			__node.put("post_id", JsonValues.toJsonValue(postId));
		}

		if(fields.time) {
			__node.put("time", JsonValues.toJsonValue(time));
		}

		return typeName() + __node.toString();
	}

	@Override
	public String toString() {
		return typeName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		// equals and hashCode both pass IDENTITY, which is remapped to STATE, so the two agree on
		// comparing nested values by state.
		return hashCodeFor(Model.EqualityMode.IDENTITY);
	}
	
	@Override
	public int hashCodeFor(Model.EqualityMode mode) {
		if(mode==null) mode = Model.EqualityMode.IDENTITY;
		if(mode==Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

		int result = 0;
		result = 31 * result + (time != null ? time.hashCode() : 0);
		result = 31 * result + Equality.hash(mode, context);
		result = 31 * result + (postId != null ? postId.hashCode() : 0);

		// Skipped when either list or extraJson is null. Otherwise each named entry, or 0 if it is
		// absent, is folded in.
		if(unknownIds!=null && extraJson!=null) {
			for(String fieldName : unknownIds) {
				JsonNode node = extraJson.get(fieldName);
				result = 31 * result + (node != null ? node.hashCode() : 0);
			}
		}

		// The constant stands in for actionName, which the constructor always sets to this same
		// text.
		result = 31 * result + ("post_remove_like" != null ? "post_remove_like".hashCode() : 0);

		result = 31 * result + Equality.hash(mode, post);
		result = 31 * result + (extraJson != null ? extraJson.hashCode() : 0);
		return result;
	}
	
	@Override
	public boolean equals(Object that) {
		return equalsFor(Model.EqualityMode.IDENTITY, that);
	}
	
	@Override
	public boolean equalsFor(Model.EqualityMode mode, Object that) {
		if(mode==null) mode = Model.EqualityMode.IDENTITY;
		if(mode==Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

		if (this == that) {
			return true;
		}

		if (that == null || getClass() != that.getClass()) {
			return false;
		}

		PostRemoveLike thatData = (PostRemoveLike) that;

		// Unknown fields of either object are compared just like known fields
		if(unknownIds!=null || thatData.unknownIds != null) {
			Set<String> fields = new HashSet<>();
			if(unknownIds!=null) fields.addAll(unknownIds);
			if(thatData.unknownIds != null) fields.addAll(thatData.unknownIds);
			for(String fieldName : fields) {
				JsonNode thisNode = extraJson==null? null : extraJson.get(fieldName);
				JsonNode thatNode = thatData.extraJson==null? null : thatData.extraJson.get(fieldName);
				if(!JsonComparator.areEqual(thisNode, thatNode, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}

		// A null time equals only a null time. The same rule applies to postId below.
		if(time != null ? !time.equals(thatData.time) : thatData.time != null) {
			return false;
		}

		if(!Equality.areEqual(mode, context, thatData.context)) {
			return false;
		}

		if(postId != null ? !postId.equals(thatData.postId) : thatData.postId != null) {
			return false;
		}

		// Since getClass already matched, the other object is a PostRemoveLike whose actionName
		// was fixed by the constructor.
		if("post_remove_like" != null ? !"post_remove_like".equals(thatData.actionName) : thatData.actionName != null) {
			return false;
		}

		if(!Equality.areEqual(mode, post, thatData.post)) {
			return false;
		}

		if(!JsonComparator.areEqual(extraJson, thatData.extraJson, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
			return false;
		}

		return true;
	}

	@Override
	public Parser getParser() {
		return factory;
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy so the caller cannot mutate this object's extra keys, or null when
		// the input had none.
		return extraJson != null? extraJson.deepCopy() : null;
	}
	
	@Override
	public List<String> getUnknowns() {
		// Returns the field directly, without wrapping it.
		return unknownIds;
	}

	@Override
	public Model copy() {
        return copyOrNull();
	}

	public PostRemoveLike copyOrNull() {
        return null;
	}
	
	/**
	 * Every setter flips the matching PresenceBuilder flag. build passes that builder to a new
	 * Presence, so each built object gets its own frozen flags.
	 */
	public static class Builder implements ModelBuilder {
		protected Timestamp time;
		protected ActionContext context;
		protected String postId;
		protected Post post;
		private ObjectNode extraJson;
		private List<String> unknownIds;

		private PresenceBuilder presence = new PresenceBuilder();

		public Builder() {
		}

		public Builder(PostRemoveLike base) {
			copyFrom(base);
		}

		/**
		 * Copies the state of the passed in {@link PostRemoveLike} into this builder.
		 */
		public Builder copyFrom(PostRemoveLike base) {
			// Only fields flagged in base are set here, so the new builder starts with base's
			// flags. The extra JSON and unknown ids are always copied across.
			if(base.fields.time) setTime(base.time);
			if(base.fields.context) setContext(base.context);
			if(base.fields.postId) setPostId(base.postId);
			if(base.fields.post) setPost(base.post);
			setExtraJson(base.extraJson);
			setUnknownIds(base.unknownIds);
			return this;
		}

		/**
		 * When the user took this action
		 */
		public PostRemoveLike.Builder setTime(Timestamp val) {
			// Marks the field as set before storing it, including when val is null.
			presence.time = true;
			time = JsonValues.copy(val);
			return this;
		}

		/**
		 * The context of this action
		 */
		public PostRemoveLike.Builder setContext(ActionContext val) {
			presence.context = true;
			context = JsonValues.copy(val);
			return this;
		}

		/**
		 * Id of the {@link Post} this action targets
		 */
		public PostRemoveLike.Builder setPostId(String val) {
			presence.postId = true;
			postId = JsonValues.copy(val);
			return this;
		}

	
		public PostRemoveLike.Builder setPost(Post val) {
			presence.post = true;
			post = JsonValues.copy(val);
			return this;
		}

		/**
		 * Not tracked by Presence. Whether extras are written depends only on this value being
		 * non-null.
		 */
		public PostRemoveLike.Builder setExtraJson(ObjectNode extraJson) {
			this.extraJson = extraJson;
			return this;
		}

		@Override
		public Model buildModel() {
		    return build();
        }

		public PostRemoveLike.Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		public PostRemoveLike build() {
			return new PostRemoveLike(this, new Presence(presence));
		}
	}

	private static final String[] NO_KEYS = {
	};

	// The name of this action type
	@Override
	public String getActionName() {
		return actionName;
	}

    /**
     * Built only from PresenceBuilder, whose always is final true, so always is true in every
     * Presence.
     */
    public static class Presence {
        public final boolean always;
        public final boolean time;
        public final boolean context;
        public final boolean postId;
		public final boolean post;

		private Presence(PresenceBuilder builder) {
		    this.always = builder.always;
		    this.time = builder.time;
		    this.context = builder.context;
		    this.postId = builder.postId;
			this.post = builder.post;
		}
    }

    private static class PresenceBuilder {
        private final boolean always = true;
        private boolean time;
        private boolean context;
        private boolean postId;
		private boolean post;
    }
	
	@Override
	public String typeName() {
		// Prefixes both toKey and toString output.
		return "Post_remove_likeAction";
	}
	
	@Override
	public boolean isIdentifiable() {
		return false;
	}
	
	@Override
    public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The parcel carries only the toJson text, so fields never set are absent after
		// unparcelling through fromJson.
		out.writeString(toJson().toString());
	}

	/**
	 * Gets the context of this action.
	 */
	@Override
	public ActionContext getContext() {
		return context;
	}

	/**
	 * Gets the time the action occured.
	 */
	public Timestamp getTime() {
		return time;
	}

	/**
	 * This action requires a user.
	 */
	@Override
	public Authenticated.AuthType getAuthType() {
		return Authenticated.AuthType.USER;
	}

	@Override
	public Map<String, Object> toMap() {
		// Only context and post are included. Null values are stored as they are, which HashMap
		// allows.
		Map<String, Object> map = new HashMap<>();
		map.put("context", context);
		map.put("post", post);
		return map;
	}

	public PostRemoveLike copyWithPost(Model replacement) {
		// null means no current post, or a replacement that is not equal to it. Otherwise a copy
		// of this action is built with only post changed.
		if(post==null || !replacement.equals(post)) return null;
		return new PostRemoveLike.Builder(this)
			.setPost((Post) replacement)
			.build();
	}

	@Override
	public Model replaceChild(Model replacement) {
		return copyWithPost(replacement);
	}

	@Override
	public void visitChildren(Visitable.Visitor visitor) {
		// post is the only child visited, and only when it is non-null.
		if(post != null) {
			visitor.visit(post, true);
		}
	}



}
