/*
 * Immutable model of an "unfollow_user" action that carries a list of user ids along with time and
 * context. It is built through its Builder, read by fromJson and written by toJson, and its action
 * name is always "unfollow_user". Setter calls raise presence flags, and build freezes them into
 * ChangedFields. toJson and toKey emit only the fields whose flags are set. Unknown JSON
 * properties stay in extra, are written back, and take part in equality and hashing. It travels
 * through Android parcels as JSON text and holds no nested model references.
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

/**
 * A unfollow user action.
 */
public class UnfollowUser implements Parcelable,NodeAction,Authenticated,Action {

    
    /** The action name */
    public final String action;
    
    /** The timestamp when the action was taken */
    public final Timestamp time;
    
    /** The context describing where the action was taken */
    public final ActionContext context;
    
    /** The user list to unfollow */
    public final List<String> userList;
    
    
    /** Flags telling which fields were set. */
    public final ChangedFields fields;
    
    /** unknown node to keep */
    private final ObjectNode extra;

    /** unknown field names to keep */
    private final List<String> unknownIds;
    
    /**
     * Frozen presence flags. A flag is true once its setter ran, even when the value passed was
     * null.
     */
    public static class ChangedFields {
        
        /**
         * Always true, so toJson always writes this.action.
         */
        public final boolean action = true;
        
        public final boolean hasTime;
        
        public final boolean hasContext;
        
        public final boolean hasUserList;
        
        /**
         * Snapshot of the builder's flags at build time.
         */
        private ChangedFields(ChangedFieldsBuilder builder){
            this.hasTime = builder.hasTime;
            this.hasContext = builder.hasContext;
            this.hasUserList = builder.hasUserList;
        }
    }
    
    /**
     * Mutable flag holder owned by the Builder.
     */
    private static class ChangedFieldsBuilder {
        
        private final boolean action = true;
        
        private boolean hasTime;
        
        private boolean hasContext;
        
        private boolean hasUserList;
    }
    
    /**
     * The action is fixed to "unfollow_user". A parsed "action" property is discarded, so this
     * field never varies.
     */
    private UnfollowUser(Builder builder, ChangedFields fields) {
        // Overwritten field [action]  with custom default value
        this.action = "unfollow_user";
        this.fields = fields;
        this.time = JsonValues.copy(builder.time);
        this.context = JsonValues.copy(builder.context);
        this.userList = JsonValues.copy(builder.userList);
        // Copies the builder's unknown-property node, so later edits to it do not reach this
        // instance.
        this.extra = JsonValues.copyNode(builder.extra, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Always returns null. asNode returns this result.
     */
    public UnfollowUser placeholder() {
        return null;
    }
    
    /** Instantiate from json */
    public static UnfollowUser fromJson(JsonNode json) {
        // Null and JSON null give null. Any other input must be an object node, or the cast throws
        // ClassCastException.
        if (json == null || json.isNull()) return null;

        // Copy and remove known fields
        ObjectNode node = ((ObjectNode) json).deepCopy();
        // Each known key is removed from a deep copy as it is read, and whatever is left over
        // becomes extra. A missing key leaves its flag false.
        Builder builder = new Builder();
        
        JsonNode jsonNode = node.remove("time"); 
        if (jsonNode != null) builder.setTime(JsonValues.toTimestamp(jsonNode));
        
        jsonNode = node.remove("context"); 
        if (jsonNode != null) builder.setContext(ActionContext.fromJson(jsonNode));
        
        jsonNode = node.remove("user_list"); 
        // Each element of the array is read as a string through STRING_PARSER. A present key
        // raises hasUserList even if the list comes out empty.
        if (jsonNode != null) builder.setUserList(JsonValues.readList(jsonNode, JsonValues.STRING_PARSER));
        
        //Fixed field: action
        node.remove("action");
        
        // Removed before the leftover check, so the id list itself is never kept as an unknown
        // property.
        jsonNode = node.remove("_unknownIds");
        builder.setUnknownIds(JsonValues.readList(jsonNode, JsonValues.STRING_PARSER));

        // Store unknown property
        if (node.size() > 0) {
            // Extra stays null when every key was recognised.
            builder.setExtra(node);
        }

        return builder.build();
    }

    /**
     * Mutable builder. Setters copy their value and raise its flag; setExtra and setUnknownIds
     * keep the given references.
     */
    public static class Builder implements ModelBuilder {

        protected Timestamp time;
        
        protected ActionContext context;
        
        protected List<String> userList;
        
        private ObjectNode extra;
        
        private List<String> unknownIds;
        
        private ChangedFieldsBuilder flags = new ChangedFieldsBuilder();
        
        /** The timestamp when the action was taken */
        public Builder setTime(Timestamp time) {
            // Raising the flag before storing means a null time still marks the field present, so
            // toJson and toKey emit "time".
            this.flags.hasTime = true;
            this.time = JsonValues.copy(time);
            return this;
        }

        /** The context describing where the action was taken */
        public Builder setContext(ActionContext context) {
            this.flags.hasContext = true;
            this.context = JsonValues.copy(context);
            return this;
        }

        /** The user list to unfollow */
        public Builder setUserList(List<String> userList) {
            // The list passes through JsonValues.copy and the flag is raised even for a null list.
            this.flags.hasUserList = true;
            this.userList = JsonValues.copy(userList);
            return this;
        }

        /** (internal for unknown json properties) */
        public Builder setExtra(ObjectNode extra) {
            // Stores the node as given. The constructor takes a copy.
            this.extra = extra;
            return this;
        }

        /** (internal for unknown ids) */
        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /** Build a new instance of UnfollowUser */
        public UnfollowUser build() {
            // Each call snapshots the current flags, so one builder can produce several instances.
            return new UnfollowUser(this, new ChangedFields(flags));
        }

        @Override
        public Model buildNode() {
            return build();
        }
    }

    @Override
    public String toKey() {
        // The key covers context, time and user_list, the flagged fields, in alphabetical order.
        // Unknown properties are left out. The key is "Unfollow_userAction" followed by the JSON
        // text.
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (fields.hasContext) {
            json.put("context", JsonValues.toJsonValue(this.context));
        }
        if (fields.hasTime) {
            json.put("time", JsonValues.toJsonValue(this.time));
        }
        if (fields.hasUserList) {
            json.put("user_list", JsonValues.toJsonValue(this.userList));
        }
        return "Unfollow_userAction" + json.toString();
    }
    
    @Override
    public String toString() {
        return getName() + toJson().toString();
    }
    
    @Override
    public int hashCode() {
        // IDENTITY mode, which computeHash narrows to STATE.
        return computeHash(Model.EqualityMode.IDENTITY);
    }
    
    @Override
    public int computeHash(Model.EqualityMode equalMode) {
        // A null mode becomes IDENTITY and then STATE. Only context is hashed by mode; time and
        // userList use their plain hashCode, and the list's hash depends on element order.
        if (equalMode == null) equalMode = Model.EqualityMode.IDENTITY;
        if (equalMode == Model.EqualityMode.IDENTITY) {
            equalMode = Model.EqualityMode.STATE;
        }

        int result = 0;
        result = 31*result + (this.time != null ? this.time.hashCode() : 0);
        result = 31*result + Equality.hash(equalMode, this.context);
        result = 31*result + (this.userList != null ? this.userList.hashCode() : 0);
        // Values of listed unknown ids are hashed in list order, and the whole extra node is
        // hashed again at the end.
        if (this.unknownIds != null && this.extra != null) {
            for (String key : this.unknownIds) {
                JsonNode value = this.extra.get(key);
                result = 31*result + (value!=null ? value.hashCode() : 0);
            }
        }
        result = 31*result + ("unfollow_user" != null ? "unfollow_user".hashCode() : 0);
        // A null extra adds 0.
        result = 31*result + (extra != null ? extra.hashCode() : 0);
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        return equalsWith(Model.EqualityMode.IDENTITY, obj);
    }
    
    @Override
    public boolean equalsWith(Model.EqualityMode equalMode, Object obj) {
        if (equalMode == null) equalMode = Model.EqualityMode.IDENTITY;
        if (equalMode == Model.EqualityMode.IDENTITY) {
            equalMode = Model.EqualityMode.STATE;
        }

        // True for the same reference. False for null or any other runtime class.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        UnfollowUser other = (UnfollowUser) obj;
        
        // Compares the values of the union of both unknown-id lists, with ANY_NUMERICAL number
        // matching. An id that only one side lists compares a null against the other side's value.
        if (this.unknownIds != null || other.unknownIds != null) {
            Set<String> commonUnknownIds = new HashSet<>();
            if (this.unknownIds != null) commonUnknownIds.addAll(this.unknownIds);
            if (other.unknownIds != null) commonUnknownIds.addAll(other.unknownIds);
            for (String id : commonUnknownIds) {
                JsonNode thisValue = this.extra != null ? this.extra.get(id) : null;
                JsonNode otherValue = other.extra != null ? other.extra.get(id) : null;
                if (!JsonComparator.areEqual(thisValue, otherValue, JsonComparator.NumberMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }
        if (this.time != null ? !this.time.equals(other.time) : other.time != null) return false;
        if (!Equality.areEqual(equalMode, this.context, other.context)) return false;
        // List equality depends on order, so the same users in a different order are not equal.
        if (this.userList != null ? !this.userList.equals(other.userList) : other.userList != null) return false;
        // The literal is never null, so this only checks that other's action is "unfollow_user".
        if ("unfollow_user" != null ? !"unfollow_user".equals(other.getAction()) : "unfollow_user" != null) return false;
        // Compares all unknown properties as whole nodes with numeric tolerance.
        if (!JsonComparator.areEqual(extra, other.extra, JsonComparator.NumberMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getFactory() {
        return FACTORY;
    }

    // Parcelable
    public static final Creator<UnfollowUser> CREATOR = new Creator<UnfollowUser>() {
        @Override
        public UnfollowUser createFromParcel(Parcel in) {
            // Parses the JSON string from writeToParcel and rebuilds the instance through
            // fromJson.
            return fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public UnfollowUser[] newArray(int length) {
            return new UnfollowUser[length];
        }
    };
    
    
    /** Parses an instance from json. */
    public static final Parser<UnfollowUser> FACTORY = UnfollowUser::fromJson;

    @Override
    public ObjectNode toJson() {
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        
        // Always writes this.action, because fields.action is always true.
        json.put("action", JsonValues.toJsonValue(fields.action ? this.action : "unfollow_user"));
        
        if (fields.hasContext) {
            json.put("context", JsonValues.toJsonValue(this.context));
        }
        
        if (fields.hasTime) {
            json.put("time", JsonValues.toJsonValue(this.time));
        }
        
        if (fields.hasUserList) {
            json.put("user_list", JsonValues.toJsonValue(this.userList));
        }
        
        // Store unknown property
        if (this.extra != null) {
            // Merged after the known fields, so an unknown key with the same name as a known one
            // overwrites it.
            json.putAll(this.extra);
        }
        // Writes the unknown-id list back under "_unknownIds" for fromJson to read.
        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(this.unknownIds));
        return json;
    }

    /** (internal for library) */
    @Override public ObjectNode getNode() {
        // Deep copy, or null when nothing unknown was kept.
        return this.extra != null ? this.extra.deepCopy() : null;
    }

    /** (internal for library) */
    @Override public List<String> getUnknowns() {
        return this.unknownIds;
    }

    /** (internal for library) */
    @Override public int describeContents() {
        return 0;
    }

    /** (internal for library) */
    @Override public void writeToParcel(Parcel out, int flags) {
        // The parcel holds only the JSON text. The flags argument is not used.
        out.writeString(toJson().toString());
    }

    /** This action references no models */
    @Override
    public void collectReferences(Visitable.Visitor output) {
        
    }

    /** Create a new model to replace the current instance by applying the new model. */
    @Override public Model applyItem(Model newValue) {
        // WithItem always returns null here, so this always returns null.
        return withItem(newValue);
    }

    /** This action references no models, so there is never a replacement */
    public UnfollowUser withItem(Model newValue) {
        // Always null whatever newValue is, so no replacement is ever produced.
        return null;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Holds only context, and stores null when context is unset. Time and the user list are
        // left out.
        map.put("context", context);
        
        return map;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.USER;
    }

    @Override
    public ActionContext getContext() {
        return this.context;
    }

    @Override
    public Model asNode() {
        // Always null, since placeholder returns null.
        return placeholder();
    }

    public Timestamp getTime() {
        return this.time;
    }

    @Override
    public String getName() {
        // Same prefix used by toKey and toString.
        return "Unfollow_userAction";
    }

    @Override
    public String getAction() {
        return this.action;
    }


    @Override
    public boolean isInternal() {
        return false;
    }


    @Override
    public TimeField getTimeField() {
        // Returns the possibly null time as the TimeField.
        return getTime();
    }



}
