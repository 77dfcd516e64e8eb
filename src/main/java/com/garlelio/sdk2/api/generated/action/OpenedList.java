/*
 * Represents opening a list view as an immutable action value that converts to and from JSON and
 * Android parcels. A Builder records each optional field, and each setter also raises a flag in a
 * PresenceBuilder; build() freezes those flags into a Presence, and toJson and getKey consult it
 * to decide which keys to write. fromJson removes the known keys from a deep copy of its input,
 * and the keys left over become extraFields, which toJson writes back. The _unknownIds list names
 * extra keys that equalsFor compares one by one, and a parcel holds nothing but the JSON text.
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

/**
 * Open a list view.
 */

public class OpenedList implements Parcelable, NodeAction, Authenticated , Action {

    /**
     * Set to "opened_list" by the constructor; fromJson discards any incoming action value, so it
     * cannot come from input.
     */
    public final String action;

    /**
    * <i>optional</i> the time and date of this action.
    */

    public final Timestamp time;

    /**
    * <i>optional</i> details about the context of this action.
    */

    public final ActionContext context;

    /**
     * A field set through the Builder keeps its flag raised even when the value passed was null,
     * and toJson still writes its key.
     */
    public final Presence presence;

    /**
     * Keys of the parsed JSON that this class does not model, kept so toJson can write them back;
     * null when none were left.
     */
    private final ObjectNode extraFields;
    /**
     * Read from the _unknownIds key; each id names an entry of extraFields that equalsFor compares
     * separately.
     */
    private final List<String> unknownIds;


    @Override
    public ObjectNode toJson() {
        // Keys are written as action, context and time, then the extras; putAll runs last, so if
        // an extra shared a known key's name, the extra value would be written.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.action) node.put("action", JsonValues.toJsonValue(action));
        if (presence.context) node.put("context", JsonValues.toJsonValue(context));
        if (presence.time) node.put("time", JsonValues.toJsonValue(time));
        if (extraFields != null) node.putAll(extraFields);
        // Writing the ids back under _unknownIds lets fromJson restore unknownIds on the next
        // parse.
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }


    /**
     * Returned by getFactory; it only delegates to fromJson.
     */
    public static final Parser<OpenedList> FACTORY = (node) -> fromJson(node);
    public static OpenedList fromJson(JsonNode node) {
        // A missing or JSON null node gives null rather than an instance; any node that is not an
        // object fails the cast below with a ClassCastException.
        if (node == null || node.isNull()) return null;
         // The known keys are removed from a deep copy, which leaves the caller's node untouched.
         ObjectNode dataObject = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();
        JsonNode time = dataObject.remove("time");
        if (time != null) {
            builder.setTime(JsonValues.toTimestamp(time));
        }
        JsonNode context = dataObject.remove("context");
        if (context != null) {
            builder.setContext(ActionContext.fromJson(context));
        }
        // Ignore the action
        dataObject.remove("action");
        // _unknownIds is removed before the size check, so it never lands among the extras.
        builder.setUnknownIds(JsonValues.readStringList(dataObject.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Example: {"action":"opened_list","time":…,"foo":1} sets time, drops action and keeps
        // {"foo":1} as extraFields; with nothing left over, extraFields stays null.
        if (dataObject.size() > 0) builder.setExtraFields(dataObject);
        return builder.build();
    }


    /**
     * Presence is decided only by which setters were called, not by whether the values are
     * non-null.
     */
    public static class Builder implements ModelBuilder{

        protected Timestamp time;

        protected ActionContext context;

        private ObjectNode extraFields;
        private List<String> unknownIds;

        /**
         * build() copies these flags into a new Presence, so setter calls made after build do not
         * change an instance already built.
         */
        private PresenceBuilder presenceBuilder = new PresenceBuilder();


        public Builder() {}

        public Builder setTime(Timestamp val) {
            presenceBuilder.time = true;
            time = JsonValues.copy(val);
            return this;
        }

        public Builder setContext(ActionContext val) {
            presenceBuilder.context = true;
            context = JsonValues.copy(val);
            return this;
        }

        /**
         * Stored as given; the constructor passes it through JsonValues.copyNode.
         */
        public Builder setExtraFields(ObjectNode node) {
            extraFields = node;
            return this;
        }
        public Builder setUnknownIds(List<String> val) {
            unknownIds = val;
            return this;
        }

        public OpenedList build() {
            return new OpenedList(this, new Presence(presenceBuilder));
        }

        /**
         * Entry point for generic ModelBuilder callers, returning what build() returns.
         */
        @Override
        public Model build2() {
            return build();
        }
    }



    private OpenedList(Builder builder, Presence presence) {
        // The action text is fixed here rather than taken from the builder.
        this.action = "opened_list";
        this.presence = presence;

        this.time = JsonValues.copy(builder.time);

        this.context = JsonValues.copy(builder.context);
        this.extraFields = JsonValues.copyNode(builder.extraFields);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * 'context' is optional. <br>
     * type: {@link ActionContext}
     */
    @Override
    public ActionContext getContext() {
        return context;
    }

    /**
     * 'time' is optional. <br>
     * type: {@link Timestamp}
     */
    public Timestamp getTime() {
        return time;
    }


    @Override
    public String getActionName() {
        // Used as the prefix of both getKey and toString.
        return "Opened_listAction";
    }

    @Override
    public String getActionType() {
        // Compared in equalsFor, and the same text the constructor assigns to action.
        return "opened_list";
    }


    /**
     * Tells which values are present and valid for this instance.
     */
    public static class Presence {
        // This is an always present field. It is here for convenience.
        public final boolean action;

        public final boolean time;
    public final boolean context;

        /**
         * action is forced to true because every instance carries the fixed action text.
         */
        private Presence(PresenceBuilder builder) {
            this.action = true;
            this.time = builder.time;
    this.context = builder.context;
        }
    }

    /**
     * Owned by a single Builder; its setters only ever turn time and context to true, and nothing
     * sets them back to false.
     */
    private static class PresenceBuilder {
        private final boolean action;

        private boolean time;
    private boolean context;

    private PresenceBuilder() {
            this.action = true;
        }
    }


    /**
    * Unknown data that we are holding onto for roundtripping.
    * Returns a copy. May be null.
    * <br>used for passthrough of unknown data in parsing.
    *
    * <b>INTERNAL USE ONLY</b>
    */
    @Override
    public ObjectNode getNode() {
        return extraFields != null ? extraFields.deepCopy() : null;
    }

    /**
    * Return the list of unknown IDs for directly embedded sub elements.
    * <br>used for passthrough of unknown data in parsing.
    *
    * <b>INTERNAL USE ONLY</b>
    */
    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, whereas getNode hands out a deep copy.
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // The map holds a single entry keyed "context", whose value may be null.
        map.put("context", context);
        return map;
    }

    @Override
    public Parser getFactory() {
        return FACTORY;
    }


    public OpenedList getSelf() {
        return null;
    }

    @Override
    public boolean isUnchanged() {
        return false;
    }

    public OpenedList merge(Model self) {
        return null;
    }

    /**
     * Nothing is reported to the visitor for this action.
     */
    @Override
    public void collectReferences(Visitable.Visitor visitor) {
    }


    @Override
    public String getKey() {
        // The key covers only context and time, so two instances that differ only in their extras
        // share a key; with only time set, the key is the action name followed by a one-key JSON
        // object holding time.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.context) node.put("context", JsonValues.toJsonValue(context));
        if (presence.time) node.put("time", JsonValues.toJsonValue(time));
        return getActionName() + node.toString();
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }


    @Override
    public String toString() {
        // Unlike getKey, the text includes action, the extras and _unknownIds.
        return getActionName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashFor(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashFor(EqualityMode mode) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        // Both null and IDENTITY fall back to STATE, so hashCode equals hashFor(STATE).
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        int result = 0;
        // The terms are folded with a factor of 31; the fields used here must stay in step with
        // equalsFor so that equal instances hash alike.
        result = 31 * result + (this.time != null ? this.time.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, this.context);
        if (unknownIds != null && extraFields != null) {
                for (String key : unknownIds) {
                        JsonNode node = extraFields.get(key);
                        result = 31 * result + (node != null ? node.hashCode() : 0);
                }
        }
        result = 31 * result + ("opened_list" != null ? "opened_list".hashCode() : 0);
        result = 31 * result + (extraFields != null ? extraFields.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equalsFor(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean equalsFor(EqualityMode mode, Object obj) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;

        if (this == obj) return true;
        // The exact-class test means an instance of a subclass never equals an OpenedList.
        if (obj == null || getClass() != obj.getClass()) return false;

        OpenedList that = (OpenedList) obj;

        // If unknowns are present, lookup them up and compare them separately, ignoring order.
        if (this.unknownIds != null || that.unknownIds != null) {
                // Builds the union of both sides' ids, so an id listed on only one side is still
                // looked up in both sides' extras; numbers are compared with ANY_NUMERICAL.
                Set<String> allUnknowns = new HashSet<>();
                if (this.unknownIds != null)  allUnknowns.addAll(this.unknownIds);
                if (that.unknownIds != null)  allUnknowns.addAll(that.unknownIds);
                for(String unknownId : allUnknowns) {
                        JsonNode n1 = this.extraFields != null ? this.extraFields.get(unknownId) : null;
                        JsonNode n2 = that.extraFields != null ? that.extraFields.get(unknownId) : null;
                        if (!JsonComparator.areEqual(n1, n2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
                }
        }

        if (this.time != null ? !this.time.equals(that.time) : that.time != null) return false;
        if (!Equality.areEqual(mode, this.context, that.context)) return false;
        if (this.getActionType() != null ? !this.getActionType().equals(that.getActionType()) : that.getActionType() != null) return false;
        // The extras are then compared in full as well, so the earlier per-id pass can only reject
        // sooner.
        if (!JsonComparator.areEqual(this.extraFields, that.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }




    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The object is flattened to its JSON text, including extras and _unknownIds, so
        // fromParcel can rebuild it through fromJson.
        dest.writeString(this.toJson().toString());
    }

    public static final Creator<OpenedList> CREATOR = new Creator<OpenedList>() {
        @Override
        public OpenedList createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public OpenedList[] newArray(int size) {
            return arrayOf(size);
        }

        public OpenedList fromParcel(Parcel source) {
            return OpenedList.fromJson(JsonValues.parse(source.readString()));
        }

        public OpenedList[] arrayOf(int size) {
            return new OpenedList[size];
        }
    };
}
