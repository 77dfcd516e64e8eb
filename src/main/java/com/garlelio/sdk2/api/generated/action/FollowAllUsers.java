/*
 * Models the follow-all-users action as an immutable value that converts to and from Jackson JSON
 * and Android parcels. fromJson moves each known key out of a copy of the input into a Builder and
 * keeps any leftover keys as extra fields. build then freezes the record of which setters ran into
 * a Presence. toJson and identityString write only the fields whose presence flag is set, and
 * writeToParcel and CREATOR reuse that JSON text. equals and hashCode combine the known fields,
 * the extra fields and the values named by the unknown-id list, and pass STATE to the context when
 * the caller asks for IDENTITY.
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

public class FollowAllUsers implements Parcelable, NodeAction, Authenticated, Action {
    /**
     * Method reference returned by getParser, so generic code can decode this type from a JsonNode
     * without naming the class.
     */
    public static final Parser<FollowAllUsers> JSON_PARSER = FollowAllUsers::fromJson;
    
    /**
     * User follows all users
     */
    public final String actionName;
    
    /**
     * Records which optional keys were set on the builder; it decides what toJson and
     * identityString emit, whatever the field value itself is.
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
     * The social service the users are from
     */
    public final String socialService;
    
    /**
     * Keys left over after fromJson removed every known key; toJson merges them back in, so input
     * this class does not recognise survives a round trip.
     */
    private final ObjectNode extraFields;
    /**
     * Names read from the _unknownIds key; equals and hashCode look up each of these names in
     * extraFields and compare those values one by one.
     */
    private final List<String> unknownIds;
    
    /**
     * actionName is fixed to the constant rather than taken from input, so a parsed action key can
     * never change it; builder values pass through the JsonValues copy helpers before being
     * stored.
     */
    private FollowAllUsers(Builder builder, Presence presence) {
        this.actionName = "follow_all_users";
        this.presence = presence;
        this.time = JsonValues.copy(builder.time);
        this.context = JsonValues.copy(builder.context);
        this.socialService = JsonValues.copy(builder.socialService);
        this.extraFields = JsonValues.<ObjectNode>copyNode(builder.extraFields);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    
    /**
     * Returns null for a Java null or a JSON null node; any other non-object node fails the
     * ObjectNode cast with a ClassCastException.
     */
    public static FollowAllUsers fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        // Works on a deep copy, so removing keys below never alters the caller's node.
        ObjectNode on = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();
        
        // ObjectNode.remove returns the removed child, so a key present with a JSON null value
        // yields a non-null NullNode and still marks time as present; only an absent key leaves
        // the flag false.
        node = on.remove("time");
        if (node != null) builder.setTime(JsonValues.toTimestamp(node));
        
        node = on.remove("context");
        if (node != null) builder.setContext(ActionContext.fromJson(node));
        
        node = on.remove("social_service");
        if (node != null) builder.setSocialService(JsonValues.asString(node));
        
        // The action key is dropped without being read, since actionName is fixed in the
        // constructor; if it were left in place it would end up in extraFields.
        on.remove("action");
        builder.setUnknownIds(JsonValues.<String>readList(on.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Whatever remains is unrecognised data. For example, input
        // {"action":"follow_all_users","social_service":"x","foo":1} ends with extraFields holding
        // only {"foo":1}. An empty remainder leaves extraFields null.
        if (on.size() > 0) builder.setExtraFields(on);
        return builder.build();
    }
    
    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        node.put("action", JsonValues.toJsonValue(actionName));
        // Presence, not a null check, decides the output: a field set to null through its setter
        // is written, while a field that was never set is omitted.
        if (presence.hasContext) node.put("context", JsonValues.toJsonValue(context));
        if (presence.hasSocialService) node.put("social_service", JsonValues.toJsonValue(socialService));
        if (presence.hasTime) node.put("time", JsonValues.toJsonValue(time));
        // putAll runs after the known keys, so an extra field with the same name as a known key
        // replaces that key's value.
        if (extraFields != null) node.putAll(extraFields);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    /**
     * Uses the same keys as toJson minus action, extra fields and unknown ids, prefixed with the
     * type name. Two actions with equal known fields therefore give the same string even when
     * their leftover data differs.
     */
    @Override
    public String identityString() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasContext) node.put("context", JsonValues.toJsonValue(context));
        if (presence.hasSocialService) node.put("social_service", JsonValues.toJsonValue(socialService));
        if (presence.hasTime) node.put("time", JsonValues.toJsonValue(time));
        return "Follow_all_usersAction" + node.toString();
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
     * Folds each part with the multiply-by-31 pattern in a fixed order: time, context, social
     * service, each unknown id's extra value in list order, actionName, then the whole extraFields
     * node. A null part adds 0 before the next multiply.
     */
    @Override
    public int hashCode(EqualityMode mode) {
        if (mode == null)  mode = EqualityMode.IDENTITY;
        // IDENTITY at this level becomes STATE for the nested context, so the context's state
        // feeds the hash; any other mode passes through unchanged.
        EqualityMode childMode = mode == EqualityMode.IDENTITY ? EqualityMode.STATE : mode;
        int result = 0;
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + Equality.hash(childMode, context);
        result = 31 * result + (socialService != null ? socialService.hashCode() : 0);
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
     * Checks the same parts as hashCode; a null mode is treated as IDENTITY, and IDENTITY is
     * passed down to the context as STATE.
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
        FollowAllUsers that = (FollowAllUsers) other;
        // Compares values under the union of both sides' unknown ids. For example, left ids ["a"]
        // and right ids null give {"a"}, so the left extraFields.get("a") is matched against the
        // right's; a missing map or key reads as null.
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
        if (this.socialService != null ? !this.socialService.equals(that.socialService) : that.socialService != null) return false;
        if (this.actionName != null ? !this.actionName.equals(that.actionName) : that.actionName != null) return false;
        // The whole extra-field objects are compared with ANY_NUMERICAL as well, the same
        // comparator mode used for the unknown-id values above.
        if (!JsonComparator.areEqual(this.extraFields, that.extraFields, ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }
    
    @Override
    public Parser getParser() {
        return JSON_PARSER;
    }
    
    /**
     * Returns a deep copy, so callers cannot change this instance's extra fields; returns null
     * when no keys were left over.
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
     * Only context is exposed here; time and social service are not included.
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
     * Writes the toJson text as a single string, so presence travels implicitly through which keys
     * appear; CREATOR parses it back with fromJson.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    public static final Creator<FollowAllUsers> CREATOR = new Creator<FollowAllUsers>() {
        public FollowAllUsers createFromParcel(Parcel source) {
            return FollowAllUsers.fromJson(JsonValues.parse(source.readString()));
        }
        
        public FollowAllUsers[] newArray(int size) {
            return new FollowAllUsers[size];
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
        return "Follow_all_usersAction";
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
    }

    @Override
    public String getActionName() {
        return "follow_all_users";
    }

    /**
     * Each typed setter also sets its presence flag, so calling it with null still counts as
     * present. setExtraFields and setUnknownIds store the given objects and set no flag.
     */
    public static class Builder implements ModelBuilder {
        protected Timestamp time;
        protected ActionContext context;
        protected String socialService;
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
        
        public Builder setSocialService(String socialService) {
            presence.hasSocialService = true;
            this.socialService = JsonValues.copy(socialService);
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
         * Snapshots the current flags into a new Presence, so setters called on this builder after
         * build do not change an instance already built.
         */
        public FollowAllUsers build() {
            return new FollowAllUsers(this, new Presence(presence));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }
    
    /**
     * Mutable flags collected by the builder; actionPresent is a constant true, so hasAction is
     * true on every Presence.
     */
    private static class PresenceBuilder {
        private final boolean actionPresent = true;
        private boolean hasTime;
        private boolean hasContext;
        private boolean hasSocialService;
    }
    
    public static class Presence {
        public final boolean hasAction;

        public final boolean hasTime;

        public final boolean hasContext;

        public final boolean hasSocialService;
        

        private Presence(PresenceBuilder builder) {
            this.hasAction = builder.actionPresent;
            this.hasTime = builder.hasTime;
            this.hasContext = builder.hasContext;
            this.hasSocialService = builder.hasSocialService;
        }
    }

    @Override
    public boolean hasIdentity() {
        return false;
    }

    public FollowAllUsers transform() {
        return null;
    }

    public FollowAllUsers transformWith(Model transform) {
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
     * Returns the same value as getTime, typed as the TimeField the interface asks for.
     */
    @Override
    public TimeField getTimeField() {
        return time;
    }
}
