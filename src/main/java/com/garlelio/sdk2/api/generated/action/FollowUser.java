/*
 * Represents the follow-user action, which carries an optional list of strings under user_list, as
 * an immutable value that converts to and from Jackson JSON and Android parcels. Parsing moves
 * each recognised key out of a copied object into a Builder, whose setters mark one presence flag
 * per field; build freezes those flags into Presence. Serialisation and identityString emit only
 * the flagged fields, toJson also adds back unrecognised keys kept as extra fields, and parcels
 * carry the JSON text. equals and hashCode combine the known fields, the extra fields and the
 * values behind each unknown id, using STATE for the nested context when IDENTITY is requested.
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
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.util.json.JsonComparator;
import com.garlelio.util.json.JsonComparator.ComparisonMode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FollowUser implements Parcelable, NodeAction, Authenticated, Action {
    /**
     * Returned by getParser, so code that holds only the interface can decode this type from JSON.
     */
    public static final Parser<FollowUser> JSON_PARSER = FollowUser::fromJson;
    
    /**
     * User follows a user
     */
    public final String actionName;
    
    /**
     * Tracks which of time, context and user_list were set through the builder; serialisation
     * consults these flags instead of testing values for null.
     */
    public final Presence presence;
    
    /**
     * When an action was initiated
     */
    public final Timestamp time;
    
    /**
     * What was going on when the action happened
     */
    public final ActionContext context;
    
    /**
     * Strings decoded from the user_list array; its presence flag, not whether it is null,
     * controls whether it is serialised.
     */
    public final List<String> userList;
    
    /**
     * Keys fromJson did not recognise, merged back by toJson so they round-trip unchanged.
     */
    private final ObjectNode extraFields;
    /**
     * Names from the _unknownIds key whose values in extraFields are compared and hashed one by
     * one.
     */
    private final List<String> unknownIds;
    
    /**
     * actionName is always the constant, whatever action key the input carried; builder values
     * pass through the JsonValues copy helpers before being stored.
     */
    private FollowUser(Builder builder, Presence presence) {
        this.actionName = "follow_user";
        this.presence = presence;
        this.time = JsonValues.copy(builder.time);
        this.context = JsonValues.copy(builder.context);
        this.userList = JsonValues.copy(builder.userList);
        this.extraFields = JsonValues.<ObjectNode>copyNode(builder.extraFields);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    
    /**
     * Null or JSON null input gives null; a node that is not an object fails the ObjectNode cast
     * with a ClassCastException.
     */
    public static FollowUser fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        // Keys are removed from this deep copy, not from the caller's node.
        ObjectNode on = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();
        
        // A key holding JSON null is returned by remove as a NullNode, not Java null, so it still
        // counts as present.
        node = on.remove("time");
        if (node != null) builder.setTime(JsonValues.toTimestamp(node));
        
        node = on.remove("context");
        if (node != null) builder.setContext(ActionContext.fromJson(node));
        
        // Each array element is read with STRING_PARSER; the setter marks hasUserList as soon as
        // the key exists.
        node = on.remove("user_list");
        if (node != null) builder.setUserList(JsonValues.<String>readList(node,JsonValues.STRING_PARSER));
        
        // Discarded because actionName is fixed; keeping it would add an action entry to
        // extraFields.
        on.remove("action");
        builder.setUnknownIds(JsonValues.<String>readList(on.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // For example, {"action":"follow_user","user_list":["u1"],"bar":true} leaves only
        // {"bar":true} as extraFields; with nothing left, extraFields stays null.
        if (on.size() > 0) builder.setExtraFields(on);
        return builder.build();
    }
    
    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        node.put("action", JsonValues.toJsonValue(actionName));
        if (presence.hasContext) node.put("context", JsonValues.toJsonValue(context));
        if (presence.hasTime) node.put("time", JsonValues.toJsonValue(time));
        // Emitted only when setUserList ran, so an explicitly null list is written while an unset
        // one is left out.
        if (presence.hasUserList) node.put("user_list", JsonValues.toJsonValue(userList));
        // Extra keys are merged last, so one named like a known key overwrites the value written
        // above.
        if (extraFields != null) node.putAll(extraFields);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    /**
     * Covers only the three known fields, so instances that differ only in extra or unknown data
     * produce the same string.
     */
    @Override
    public String identityString() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasContext) node.put("context", JsonValues.toJsonValue(context));
        if (presence.hasTime) node.put("time", JsonValues.toJsonValue(time));
        if (presence.hasUserList) node.put("user_list", JsonValues.toJsonValue(userList));
        return "Follow_userAction" + node.toString();
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }
    
    @Override
    public int hashCode() {
        return hashCode(EqualityMode.IDENTITY);
    }

    /**
     * Parts are combined in order time, context, user list, the extra value for each unknown id,
     * actionName, then all extra fields, each step multiplying the running total by 31; a null
     * contributes 0.
     */
    @Override
    public int hashCode(EqualityMode mode) {
        if (mode == null)  mode = EqualityMode.IDENTITY;
        // Requesting IDENTITY hashes the nested context by STATE; other modes are forwarded as
        // given.
        EqualityMode childMode = mode == EqualityMode.IDENTITY ? EqualityMode.STATE : mode;
        int result = 0;
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + Equality.hash(childMode, context);
        result = 31 * result + (userList != null ? userList.hashCode() : 0);
        if (unknownIds != null && extraFields != null) {
            for (String unknownId: unknownIds) {
                JsonNode child = extraFields.get(unknownId);
                result = 31 * result + (child != null ? child.hashCode() : 0);
            }
        }
        result = 31 * result + (actionName != null ? actionName.hashCode() : 0);
        result = 31 * result + (extraFields != null ? extraFields.hashCode() : 0);
        return result;
    }
    
    @Override
    public boolean equals(Object other) {
        return equals(EqualityMode.IDENTITY, other);
    }
    
    /**
     * Mirrors hashCode's parts; a null mode means IDENTITY, and IDENTITY is forwarded as STATE to
     * the context.
     */
    @Override
    public boolean equals(EqualityMode mode, Object other) {
        if (mode == null)  mode = EqualityMode.IDENTITY;
        final EqualityMode childMode = mode == EqualityMode.IDENTITY ? EqualityMode.STATE : mode;
        if(this == other) {
            return true;
        }
        if(other == null || getClass() != other.getClass()) {
            return false;
        }
        FollowUser that = (FollowUser) other;
        // Unknown ids from both sides are merged into one set, and the extra value under each id
        // must match on both sides; a side without extras or without that key contributes null.
        if (unknownIds != null || that.unknownIds != null) {
            Set<String> combinedUnknowns = new HashSet<>();
            if (unknownIds != null) combinedUnknowns.addAll(unknownIds);
            if (that.unknownIds != null) combinedUnknowns.addAll(that.unknownIds);
            for (String id: combinedUnknowns) {
                JsonNode leftValue = extraFields != null ? extraFields.get(id) : null;
                JsonNode rightValue = that.extraFields != null ? that.extraFields.get(id) : null;
                if (!JsonComparator.areEqual(leftValue, rightValue, ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (this.time != null ? !this.time.equals(that.time) : that.time != null) return false;
        if (!Equality.areEqual(childMode, this.context, that.context)) return false;
        // List.equals compares elements in order, so ["a","b"] and ["b","a"] are unequal.
        if (this.userList != null ? !this.userList.equals(that.userList) : that.userList != null) return false;
        if (this.actionName != null ? !this.actionName.equals(that.actionName) : that.actionName != null) return false;
        if (!JsonComparator.areEqual(this.extraFields, that.extraFields, ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }
    
    @Override
    public Parser getParser() {
        return JSON_PARSER;
    }
    
    /**
     * Callers get a deep copy of the extra fields, or null when none were kept.
     */
    @Override
    public ObjectNode getNode() {
        return extraFields != null ? extraFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }
    
    /**
     * Only context is listed; time and the user list are left out.
     */
    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = new HashMap<>();
        props.put("context", context);
        return props;
    }
    
    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * The parcel holds just the toJson string; CREATOR rebuilds the object by parsing it with
     * fromJson, so presence follows from which keys were written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    public static final Creator<FollowUser> CREATOR = new Creator<FollowUser>() {
        public FollowUser createFromParcel(Parcel source) {
            return FollowUser.fromJson(JsonValues.parse(source.readString()));
        }
        
        public FollowUser[] newArray(int size) {
            return new FollowUser[size];
        }
    };


    @Override
    public ActionContext getContext() {
        return context;
    }

    public Timestamp getTime() {
        return time;
    }

    @Override
    public String getTypeName() {
        return "Follow_userAction";
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
    }

    @Override
    public String getActionName() {
        return "follow_user";
    }

    /**
     * Typed setters mark their presence flag even for a null argument; setExtraFields and
     * setUnknownIds keep the given objects and mark nothing.
     */
    public static class Builder implements ModelBuilder {
        protected Timestamp time;
        protected ActionContext context;
        protected List<String> userList;
        private ObjectNode extraFields;
        private List<String> unknownIds;
        private PresenceBuilder presence = new PresenceBuilder();
        
        public Builder setTime(Timestamp time) {
            presence.hasTime = true;
            this.time = JsonValues.copy(time);
            return this;
        }
        
        public Builder setContext(ActionContext context) {
            presence.hasContext = true;
            this.context = JsonValues.copy(context);
            return this;
        }
        
        public Builder setUserList(List<String> userList) {
            presence.hasUserList = true;
            this.userList = JsonValues.copy(userList);
            return this;
        }
        
        public Builder setExtraFields(ObjectNode extraFields) {
            this.extraFields = extraFields;
            return this;
        }
        
        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }
        
        /**
         * Presence is copied from the flags at this moment, so later setter calls on the builder
         * leave an instance already built unaffected.
         */
        public FollowUser build() {
            return new FollowUser(this, new Presence(presence));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }
    
    /**
     * Flags gathered while building; actionPresent is fixed to true, so every Presence reports
     * hasAction.
     */
    private static class PresenceBuilder {
        private final boolean actionPresent = true;
        private boolean hasTime;
        private boolean hasContext;
        private boolean hasUserList;
    }
    
    public static class Presence {
        public final boolean hasAction;

        public final boolean hasTime;

        public final boolean hasContext;

        public final boolean hasUserList;
        

        private Presence(PresenceBuilder builder) {
            this.hasAction = builder.actionPresent;
            this.hasTime = builder.hasTime;
            this.hasContext = builder.hasContext;
            this.hasUserList = builder.hasUserList;
        }
    }

    @Override
    public boolean hasIdentity() {
        return false;
    }

    public FollowUser transform() {
        return null;
    }

    public FollowUser transformWith(Model transform) {
        return null;
    }

    @Override
    public Model toTransform() {
        return transform();
    }

    @Override
    public Model toTransformWith(Model other) {
        return transformWith(other);
    }
    
    
    /**
     * Gives the same value as getTime through the TimeField return type.
     */
    @Override
    public TimeField getTimeField() {
        return time;
    }
}
