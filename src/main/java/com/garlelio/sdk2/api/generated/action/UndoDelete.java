/*
 * Immutable model of the "undo_delete" action. fromJson feeds JSON members into a Builder, and
 * build() turns it into an instance that keeps the values plus a Presence snapshot of which
 * setters were called. toJson writes back only the marked fields plus any unconsumed members, and
 * that JSON text is also what a Parcel carries. equals and hashCode cover the known fields, the
 * action name and the extra fields. copyWithItem reuses the Builder to swap the attached item.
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
import com.garlelio.sdk2.api.generated.enums.Rating;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.ModelRef;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UndoDelete implements Parcelable, NodeAction, Authenticated, Action  {

    /**
     * Always "undo_delete", set in the constructor. It takes part in equals and hashCode, while
     * toJson writes getActionType() instead.
     */
    public final String action;

    /**
     * Records which fields were explicitly set on the Builder, so that a field set to null can be
     * told apart from one never set. toJson, toKey and Builder.copyFrom all consult it.
     */
    public final Presence presence;

    /**
     * Time of the action.
     */
    public final Timestamp time;

    /**
     * Context associated with the activity.
     */
    public final ActionContext context;

    /**
     * Saved item id
     */
    public final String itemId;

    /**
     * URL of an item
     */
    public final Url url;

    /**
     * Unique item id
     */
    public final String uniqueId;

    /**
     * Previous status of the item
     */
    public final Rating oldStatus;

    /**
     * The item this action applies to, if included
     */
    public final Item item;

    /**
     * JSON members that fromJson did not consume, or null when none were left. toJson merges them
     * after the known fields, so a key here with a known field's name would overwrite that field's
     * output.
     */
    private final ObjectNode extraFields;

    /**
     * Names of unknown fields held in the extra fields.
     */
    private final List<String> unknownIds;

    /**
     * Returns a copy whose item is replaced by model when model equals the current item; otherwise
     * returns null (see copyWithItem).
     */
    @Override public Model applyTo(Model model) {
        return copyWithItem(model);
    }
    /**
     * Always null, because modelOrNull never builds anything.
     */
    @Override public Model toModel() {
        return modelOrNull();
    }
    @Override public TimeField timeValue() {
        return getTime();
    }

    /**
     * Each builder value passes through JsonValues.copy, and presence is a separate object created
     * by build(), so it holds the flags as they stood at that call.
     */
    private UndoDelete(Builder builder, Presence presence) {
        action = "undo_delete";
        this.presence = presence;
        time = JsonValues.copy(builder.time);
        context = JsonValues.copy(builder.context);
        itemId = JsonValues.copy(builder.itemId);
        url = JsonValues.copy(builder.url);
        uniqueId = JsonValues.copy(builder.uniqueId);
        oldStatus = JsonValues.copy(builder.oldStatus);
        item = JsonValues.copy(builder.item);

        extraFields = JsonValues.copyNode(builder.extraFields);
        unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Shared by getParser and by CREATOR.readFrom, so parcel reads go through the same fromJson
     * path.
     */
    public static final Parser<UndoDelete> PARSER = new Parser<UndoDelete>() {
        @Override public UndoDelete parse(JsonNode value) {
            return UndoDelete.fromJson(value);
        }
    };

    /**
     * Returns null for a missing or JSON-null node, and casts anything else to ObjectNode. The
     * deep copy lets each known key be removed without touching the caller's node, so whatever
     * remains at the end is the set of unknown members. A key that is present marks its presence
     * flag through the setter, even if its value converts to null. Example:
     * {"action":"undo_delete","item_id":"a","foo":1} gives itemId "a", hasItemId true and
     * extraFields {"foo":1}.
     */
    public static UndoDelete fromJson(JsonNode json) {
        if (json == null || json.isNull()) return null;
        final ObjectNode value = ((ObjectNode) json).deepCopy();
        final Builder builder = new Builder();
        JsonNode node;

        node = value.remove("time");
        if (node != null) {
            builder.setTime(JsonValues.toTimestamp(node));
        }

        node = value.remove("context");
        if (node != null) {
            builder.setContext(ActionContext.fromJson(node));
        }

        node = value.remove("item_id");
        if (node != null) {
            builder.setItemId(JsonValues.asString(node));
        }

        node = value.remove("url");
        if (node != null) {
            builder.setUrl(JsonValues.asUrl(node));
        }

        node = value.remove("unique_id");
        if (node != null) {
            builder.setUniqueId(JsonValues.asString(node));
        }

        node = value.remove("old_status");
        if (node != null) {
            builder.setOldStatus(Rating.fromJson(node));
        }

        // The incoming action value is discarded rather than kept as an extra field, because the
        // constructor fixes the action itself.
        value.remove("action");

        node = value.remove("item");
        if (node != null) {
            builder.setItem(Item.fromJson(node));
        }

        // _unknownIds is removed here, before the size check, so it is never counted among the
        // leftover members.
        builder.setUnknownIds(JsonValues.readStringList(value.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Any other fields go in the generic extra fields bucket
        if (value.size() > 0) {
            // Set only when members remain; otherwise extraFields stays null and toJson adds
            // nothing.
            builder.setExtraFields(value);
        }

        return builder.build();
    }

    /**
     * action is always written. Every other key is written only when its presence flag is set, so
     * a field set to null appears as a null JSON value while a field never set is omitted. Known
     * keys are added in alphabetical order, followed by extras and then _unknownIds.
     */
    @Override public ObjectNode toJson() {
        final ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        node.put("action", JsonValues.toJsonValue(getActionType()));
        if (presence.hasContext) node.put("context", JsonValues.toJsonValue(context));
        if (presence.hasItem) node.put("item", JsonValues.toJsonValue(item));
        if (presence.hasItemId) node.put("item_id", JsonValues.toJsonValue(itemId));
        if (presence.hasOldStatus) node.put("old_status", JsonValues.toJsonValue(oldStatus));
        if (presence.hasTime) node.put("time", JsonValues.toJsonValue(time));
        if (presence.hasUniqueId) node.put("unique_id", JsonValues.toJsonValue(uniqueId));
        if (presence.hasUrl) node.put("url", JsonValues.toJsonValue(url));
        // Put in any unknown fields that were included
        if (extraFields != null) node.putAll(extraFields);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    /**
     * Like toJson but without action, item, the extra fields and _unknownIds, prefixed with
     * getActionName(). Two actions that differ only in their item or in unknown members therefore
     * produce the same key. The fixed insertion order keeps the string stable for equal values.
     */
    @Override public String toKey() {
        final ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
            if (presence.hasContext) node.put("context", JsonValues.toJsonValue(context));
            if (presence.hasItemId) node.put("item_id", JsonValues.toJsonValue(itemId));
            if (presence.hasOldStatus) node.put("old_status", JsonValues.toJsonValue(oldStatus));
            if (presence.hasTime) node.put("time", JsonValues.toJsonValue(time));
            if (presence.hasUniqueId) node.put("unique_id", JsonValues.toJsonValue(uniqueId));
            if (presence.hasUrl) node.put("url", JsonValues.toJsonValue(url));
        return getActionName() + node.toString();
    }

    @Override public String toString() {
        return getActionName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // hashCodeWithMode maps IDENTITY to STATE, so this is the STATE hash.
        return hashCodeWithMode(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeWithMode(Model.EqualityMode mode) {
        // A null mode is treated as IDENTITY, which in turn becomes STATE. The mode only affects
        // context and item, the two fields hashed through Equality.hash.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        int result = 0;

        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, context);
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
        result = 31 * result + (oldStatus != null ? oldStatus.hashCode() : 0);

        // Hash any unknown fields that were listed
        if (unknownIds != null && extraFields != null) {
            // Values are taken in unknownIds order. Names listed here but absent from extraFields
            // contribute 0.
            for (String key : unknownIds) {
                final JsonNode value = extraFields.get(key);
                result = 31 * result + (value != null ? value.hashCode() : 0);
            }
        }

        final String action = this.action;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, item);

        // The full list of extra fields is included in the comparison
        result = 31 * result + (extraFields != null ? extraFields.hashCode() : 0);

        return result;
    }

    @Override public boolean equals(Object o) {
        return equalsWithMode(Model.EqualityMode.IDENTITY, o);
    }

    @Override public boolean equalsWithMode(Model.EqualityMode mode, Object o) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        // Both modes are normalised to STATE exactly as in hashCodeWithMode, so the two methods
        // use the same mode for the same input.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UndoDelete that = (UndoDelete) o;

        // Fields listed in the unknownIds should be compared semantically as JSON
        if (this.unknownIds != null || that.unknownIds != null) {
            // Uses the union of both sides' unknown names, so a name listed on only one side still
            // compares that side's value against the other side's value or null.
            Set<String> safe = new HashSet();
            if (this.unknownIds != null) safe.addAll(this.unknownIds);
            if (that.unknownIds != null) safe.addAll(that.unknownIds);

            for (String key :  safe) {
                final JsonNode thisValue = this.extraFields != null ? this.extraFields.get(key) : null;
                final JsonNode thatValue = that.extraFields != null ? that.extraFields.get(key) : null;
                // ANY_NUMERICAL is passed so that numbers are compared by the comparator's numeric
                // rule rather than node by node.
                if (!JsonComparator.areEqual(thisValue, thatValue, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }

        if (time != null ? !time.equals(that.time) : that.time != null) return false;
        if (!Equality.areEqual(mode, context, that.context)) return false;
        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (uniqueId != null ? !uniqueId.equals(that.uniqueId) : that.uniqueId != null) return false;
        if (oldStatus != null ? !oldStatus.equals(that.oldStatus) : that.oldStatus != null) return false;

        final String action = this.action;
        if (action != null ? !action.equals(that.action) : that.action != null) return false;
        if (!Equality.areEqual(mode, item, that.item)) return false;

        // The full list of extra fields is included in the comparison
        if (!JsonComparator.areEqual(this.extraFields, that.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override public Parser getParser() {
        return PARSER;
    }

    @Override public ObjectNode getNode() {
        // Hands out a deep copy, so callers cannot alter this instance's extra fields; returns
        // null when there are none.
        return extraFields != null ? extraFields.deepCopy() : null;
    }

    @Override public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return unknownIds;
    }

    @Override public Map<String, Object> toMap() {
        // Holds only context and item, the two nested models; either value may be null in the
        // HashMap.
        Map<String, Object> map = new HashMap<>();
        map.put("context", context);
        map.put("item", item);
        return map;
    }

    /**
     * Read-only snapshot of set flags. hasAction is always true because the action is fixed.
     */
    public static class Presence {
        public final boolean hasAction;
        public final boolean hasTime;
        public final boolean hasContext;
        public final boolean hasItemId;
        public final boolean hasUrl;
        public final boolean hasUniqueId;
        public final boolean hasOldStatus;
        public final boolean hasItem;
        private Presence(PresenceBuilder builder) {
            this.hasAction = true;
            this.hasTime = builder.hasTime;
            this.hasContext = builder.hasContext;
            this.hasItemId = builder.hasItemId;
            this.hasUrl = builder.hasUrl;
            this.hasUniqueId = builder.hasUniqueId;
            this.hasOldStatus = builder.hasOldStatus;
            this.hasItem = builder.hasItem;
        }
    }

    /**
     * Mutable flags that Builder setters switch on; they are never switched back off.
     */
    private static class PresenceBuilder {
        private final boolean hasAction = true;
        private boolean hasTime;
        private boolean hasContext;
        private boolean hasItemId;
        private boolean hasUrl;
        private boolean hasUniqueId;
        private boolean hasOldStatus;
        private boolean hasItem;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        // This action is marked as requiring a user credential.
        return Authenticated.AuthType.USER;
    }

    @SuppressWarnings({"unchecked", "TryWithIdenticalCatches"})
    public static final Creator<UndoDelete> CREATOR = new Creator() {
        @Override public UndoDelete createFromParcel(Parcel parcel) {
            return readFrom(parcel);
        }
        @Override public UndoDelete[] newArray(int size) {
            return createArray(size);
        }
        
        public UndoDelete readFrom(Parcel in) {
            return PARSER.parse(JsonValues.parse(in.readString()));
        }

        public UndoDelete[] createArray(int size) {
            return new UndoDelete[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel out, int flags) {
        // flags is not used. The whole state goes out as the JSON string that CREATOR.readFrom
        // expects.
        out.writeString(toJson().toString());
    }

    @Override public void writeTo(Visitable.Visitor visitor) {
        // Only the item is visited, and only when non-null; context is not passed to the visitor.
        if (item != null) visitor.visit(item, true);
    }

    /**
     * newModel is dereferenced only when item is non-null. The copy keeps every other field and
     * presence flag through Builder(this) and casts newModel to Item. Returns null when there is
     * no item or newModel does not equal it.
     */
    public UndoDelete copyWithItem(Model newModel) {
        if (item != null && newModel.equals(item)) {
            return new Builder(this).setItem((Item) newModel).build();
        }
        return null;
    }

    public UndoDelete modelOrNull() {
        // Always null; this action never yields a model of its own.
        return null;
    }

    /**
     * Context associated with the activity.
     */
    @Override
    public ActionContext getContext() {
        return context;
    }

    /**
     * Time of the action.
     */
    public Timestamp getTime() {
        return time;
    }

    @Override
    public String getActionType() {
        // Same text as the action field, and written under the "action" key by toJson.
        return "undo_delete";
    }

    @Override
    public String getActionName() {
        // Used as the prefix in toString and toKey.
        return "Undo_deleteAction";
    }

    @Override
    public boolean isLocalOnly() {
        // Always false.
        return false;
    }

    /**
     * Mutable collector for UndoDelete. A value can be set to null and still count as present, and
     * build() may be called repeatedly.
     */
    public static class Builder implements ModelBuilder {

        /**
         * Time of the action.
         */
        protected Timestamp time;

        /**
         * Context associated with the activity.
         */
        protected ActionContext context;

        /**
         * Saved item id
         */
        protected String itemId;

        /**
         * URL of an item
         */
        protected Url url;

        /**
         * Unique item id
         */
        protected String uniqueId;

        /**
         * Previous status of the item
         */
        protected Rating oldStatus;

        /**
         * The item this action applies to, if included
         */
        protected Item item;

        // Top-level simple extra fields bucket
        private ObjectNode extraFields;

        /**
         * Names of unknown fields held in the extra fields.
         */
        private List<String> unknownIds;

        /**
         * Each build() wraps these flags in a new Presence, so setters called after a build do not
         * change instances already built.
         */
        private PresenceBuilder presence = new PresenceBuilder();

        @Override public Model toModel() {
            return build();
        }
 

        public Builder() {
        }

        public Builder(UndoDelete base) {
            copyFrom(base);
        }

        /**
         * Copies only fields whose presence flag is set in base, preserving the set/unset
         * distinction. Flags already set on this builder are not cleared for fields absent in
         * base. extraFields and unknownIds are handed over as the same references.
         */
        public Builder copyFrom(UndoDelete base) {
            if (base.presence.hasTime) setTime(base.time);
            if (base.presence.hasContext) setContext(base.context);
            if (base.presence.hasItemId) setItemId(base.itemId);
            if (base.presence.hasUrl) setUrl(base.url);
            if (base.presence.hasUniqueId) setUniqueId(base.uniqueId);
            if (base.presence.hasOldStatus) setOldStatus(base.oldStatus);
            if (base.presence.hasItem) setItem(base.item);

            setExtraFields(base.extraFields);
            setUnknownIds(base.unknownIds);
            return this;
        }

        /**
         * Time of the action.
         */
        public Builder setTime(Timestamp time) {
            // The flag is set before the value, even when time is null, so toJson will write the
            // key.
            presence.hasTime = true;
            this.time = JsonValues.copy(time);
            return this;
        }

        /**
         * Context associated with the activity.
         */
        public Builder setContext(ActionContext context) {
            presence.hasContext = true;
            this.context = JsonValues.copy(context);
            return this;
        }

        /**
         * Saved item id
         */
        public Builder setItemId(String itemId) {
            presence.hasItemId = true;
            this.itemId = JsonValues.copy(itemId);
            return this;
        }

        /**
         * URL of an item
         */
        public Builder setUrl(Url url) {
            presence.hasUrl = true;
            this.url = JsonValues.copy(url);
            return this;
        }

        /**
         * Unique item id
         */
        public Builder setUniqueId(String uniqueId) {
            presence.hasUniqueId = true;
            this.uniqueId = JsonValues.copy(uniqueId);
            return this;
        }

        /**
         * Previous status of the item
         */
        public Builder setOldStatus(Rating oldStatus) {
            presence.hasOldStatus = true;
            this.oldStatus = JsonValues.copy(oldStatus);
            return this;
        }

        /**
         * The item this action applies to, if included
         */
        public Builder setItem(Item item) {
            presence.hasItem = true;
            this.item = JsonValues.copy(item);
            return this;
        }

        public Builder setExtraFields(ObjectNode extraFields) {
            // Stored as given. The UndoDelete constructor later passes it through
            // JsonValues.copyNode.
            this.extraFields = extraFields;
            return this;
        }

        /**
         * Names of unknown fields held in the extra fields.
         */
        public Builder setUnknownIds(List<String> unknownIds) {
            // Stored as given; the constructor later passes it through JsonValues.copy.
            this.unknownIds = unknownIds;
            return this;
        }

        public UndoDelete build() {
            // Creates the Presence snapshot at this moment from the current flags.
            return new UndoDelete(this, new Presence(presence));
        }

    }
}
