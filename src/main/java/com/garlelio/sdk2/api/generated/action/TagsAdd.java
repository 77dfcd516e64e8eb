/*
 * Models a "tags_add" action as an immutable value that round-trips through JSON. fromJson removes
 * each known key from a deep copy of the input and feeds it to a Builder, and any keys left over
 * are kept as extras. The Builder records which setters ran in FieldFlags, and build freezes those
 * flags into PresentFields, so toJson and identityKey write only fields that were set, not every
 * non-null one. Parcel transport goes through the JSON string, so writeToParcel and CREATOR rely
 * on toJson and fromJson agreeing. Equality and hashing take a mode, with IDENTITY treated as
 * STATE.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagsAdd implements Parcelable, NodeAction, Authenticated, Action {

    /**
     * Parser used by getParser and CREATOR; it returns null for a null node or a JSON null.
     */
    public static final Parser<TagsAdd> FACTORY = TagsAdd::fromJson;

    /**
     * Fixed for every instance: fromJson drops any incoming "action" value, so toJson always
     * writes "tags_add" back.
     */
    public final String actionName = "tags_add";

    public final Timestamp time;

    public final ActionContext context;

    public final String itemId;

    public final Url url;

    public final String uniqueId;

    public final List<String> tags;

    public final Item item;

    /**
     * Flags for which fields were set on the builder; only those are written to JSON.
     */
    private final PresentFields presentFields;
    /**
     * Snapshot of the builder's FieldFlags taken at build time; the constructor is private, so
     * instances come only from Builder.build, and because alwaysSet is constant true, toJson
     * always writes the action key.
     */
    public static class PresentFields {
        public final boolean alwaysSet = true;
        public final boolean time;
        public final boolean context;
        public final boolean itemId;
        public final boolean url;
        public final boolean uniqueId;
        public final boolean tags;
        public final boolean item;

        private PresentFields(FieldFlags flags) {
            time = flags.timeSet;
            context = flags.contextSet;
            itemId = flags.itemIdSet;
            url = flags.urlSet;
            uniqueId = flags.uniqueIdSet;
            tags = flags.tagsSet;
            item = flags.itemSet;
        }
    }
    /**
     * Per-builder flags flipped by each setter even when the value passed is null, so an explicit
     * null still counts as present and its key is still written.
     */
    private static class FieldFlags {
        private final boolean alwaysSet = true;
        private boolean timeSet;
        private boolean contextSet;
        private boolean itemIdSet;
        private boolean urlSet;
        private boolean uniqueIdSet;
        private boolean tagsSet;
        private boolean itemSet;
    }

    /**
     * Holds the JSON keys fromJson did not recognise, while unknownIds comes from the
     * "_unknownIds" key and names extras that modeEquals checks one by one.
     */
    private final ObjectNode extras;
    private final List<String> unknownIds;

    @Override
    public Authenticated.AuthType getAuthType() {
        return AuthType.USER;
    }

    /**
     * Every builder value goes through JsonValues.copy, and extras through copyNode with an empty
     * key array; presentFields is built separately so the flags match what the builder had at that
     * moment.
     */
    private TagsAdd(Builder builder, PresentFields presentFields) {
        this.presentFields = presentFields;
        time = JsonValues.copy(builder.time);
        context = JsonValues.copy(builder.context);
        itemId = JsonValues.copy(builder.itemId);
        url = JsonValues.copy(builder.url);
        uniqueId = JsonValues.copy(builder.uniqueId);
        tags = JsonValues.copy(builder.tags);
        item = JsonValues.copy(builder.item);
        extras = JsonValues.copyNode(builder.extras, new String[0]);
        unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * A non-null node that is not an object fails the cast. The deep copy lets each remove both
     * read a key and drop it without touching the caller's node, so whatever is left afterwards is
     * exactly the unknown part; for example {"action":"tags_add","tags":["a"],"foo":1} sets tags,
     * drops action and leaves extras {"foo":1}.
     */
    public static TagsAdd fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        ObjectNode json = ((ObjectNode) node).deepCopy();

        Builder builder = new Builder();
        JsonNode field;

        field = json.remove("time");
        if (field != null) builder.setTime(JsonValues.toTimestamp(field));

        field = json.remove("context");
        if (field != null) builder.setContext(ActionContext.fromJson(field));

        field = json.remove("item_id");
        if (field != null) builder.setItemId(JsonValues.asString(field));

        field = json.remove("url");
        if (field != null) builder.setUrl(JsonValues.asUrl(field));

        field = json.remove("unique_id");
        if (field != null) builder.setUniqueId(JsonValues.asString(field));

        field = json.remove("tags");
        if (field != null) builder.setTags(JsonValues.readList(field, JsonValues.STRING_PARSER));

        // The action name is fixed, so its value is dropped.
        json.remove("action");

        field = json.remove("item");
        if (field != null) builder.setItem(Item.fromJson(field));

        // Removing "_unknownIds" here keeps it out of the extras gathered below.
        builder.setUnknownIds(JsonValues.readList(json.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // Extras stay null when nothing unrecognised remains, so getNode returns null and toJson
        // adds nothing.
        if (json.size() > 0) builder.setExtras(json);

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();

        // Known keys are written in alphabetical order, each only if its flag is set.
        if (presentFields.alwaysSet) json.put("action", JsonValues.toJsonValue(actionName));
        if (presentFields.context) json.put("context", JsonValues.toJsonValue(context));
        if (presentFields.item) json.put("item", JsonValues.toJsonValue(item));
        if (presentFields.itemId) json.put("item_id", JsonValues.toJsonValue(itemId));
        if (presentFields.tags) json.put("tags", JsonValues.toJsonValue(tags));
        if (presentFields.time) json.put("time", JsonValues.toJsonValue(time));
        if (presentFields.uniqueId) json.put("unique_id", JsonValues.toJsonValue(uniqueId));
        if (presentFields.url) json.put("url", JsonValues.toJsonValue(url));

        // Extras are added after the known keys, so an extras key that shares a known name,
        // possible only through setExtras, replaces it.
        if (extras != null) json.putAll(extras);
        // Written under the same key fromJson reads, so the unknown-id list survives a round trip.
        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole action travels as one JSON string, read back by CREATOR below.
        dest.writeString(toJson().toString());
    }
    public static final Parcelable.Creator<TagsAdd> CREATOR = new Parcelable.Creator<TagsAdd>() {
        @Override public TagsAdd createFromParcel(Parcel source) { return fromJson(JsonValues.parse(source.readString())); }
        @Override public TagsAdd[] newArray(int size) { return new TagsAdd[size]; }
    };

    @Override
    public Model replaceNested(Model model) {
        // Delegates to withItem, so a model that does not equal the current item yields null
        // rather than a copy.
        return withItem(model);
    }

    /**
     * Returns a copy with the given item if it equals the current item, otherwise null.
     */
    public TagsAdd withItem(Model model) {
        // The comparison uses the argument's equals; on a match the copy keeps every other present
        // flag through copyFrom, and a model that is not an Item fails the cast.
        if (item == null || !model.equals(item)) return null;
        return new Builder(this).setItem((Item) model).build();
    }


    @Override
    public ObjectNode getNode() {
        // A deep copy, so callers cannot change this instance's extras through the result.
        return extras != null ? extras.deepCopy() : null;
    }
    @Override
    public String getActionName() { return actionName; }

    @Override
    public Map<String, Object> getNested() {
        // Both keys are always present, with null values when context or item is absent.
        Map<String, Object> map = new HashMap<>();
        map.put("context", context);
        map.put("item", item);
        return map;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Parser getParser() {
        return FACTORY;
    }

    @Override
    public Model toPlainModel() {
        return copyPlain();
    }

    public TagsAdd copyPlain() {
        return null;
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
        // Only item is visited; context is not passed to the visitor.
        if (item != null) visitor.visit(item, true);
    }

    @Override
    public int hashCode() {
        // Routes through modeHashCode, where IDENTITY becomes STATE, so it matches equals.
        return modeHashCode(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int modeHashCode(Model.EqualityMode mode) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        // The first term is added to zero without a multiplier; each later field folds in as 31
        // times the running result plus its hash, and context and item hash by mode through
        // Equality.
        int result = 0;
        result = result + (time != null ? time.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, context);
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        // Extras values are hashed as an order-free sum that does not depend on the unknown-id
        // list, since modeEquals compares all extras whichever ids are listed.
        if (extras != null) {
            int unknownHash = 0;
            for (Iterator<String> it = extras.fieldNames(); it.hasNext(); ) {
                JsonNode field = extras.get(it.next());
                unknownHash += (field != null ? field.hashCode() : 0);
            }
            result = 31 * result + unknownHash;
        }
        result = 31 * result + (actionName != null ? actionName.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, item);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object that) {
        return modeEquals(Model.EqualityMode.IDENTITY, that);
    }

    @Override
    public boolean modeEquals(Model.EqualityMode mode, Object that) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;

        TagsAdd other = (TagsAdd) that;

        // Builds the union of both unknown-id lists and compares the extras entry under each id,
        // treating a missing entry as null, using JsonComparator's ANY_NUMERICAL mode.
        if (unknownIds != null || other.unknownIds != null) {
            Set<String> ids = new HashSet<>();
            if (unknownIds != null) ids.addAll(unknownIds);
            if (other.unknownIds != null) ids.addAll(other.unknownIds);
            for (String id : ids) {
                JsonNode thisField = this.extras != null ? this.extras.get(id) : null;
                JsonNode thatField = other.extras != null ? other.extras.get(id) : null;
                if (!JsonComparator.areEqual(thisField, thatField, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }

        if (time != null ? !time.equals(other.time) : other.time != null) return false;
        if (!Equality.areEqual(mode, context, other.context)) return false;
        if (itemId != null ? !itemId.equals(other.itemId) : other.itemId != null) return false;
        if (url != null ? !url.equals(other.url) : other.url != null) return false;
        if (uniqueId != null ? !uniqueId.equals(other.uniqueId) : other.uniqueId != null) return false;
        if (tags != null ? !tags.equals(other.tags) : other.tags != null) return false;
        // actionName is the same constant on every instance, so this check never fails for two
        // TagsAdd objects.
        if (actionName != null ? !actionName.equals(other.actionName) : other.actionName != null) return false;
        if (!Equality.areEqual(mode, item, other.item)) return false;
        // Compares the whole extras object, including keys not named in either unknown-id list.
        if (!JsonComparator.areEqual(extras, other.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public String typeName() {
        return "Tags_addAction";
    }

    @Override
    public String identityKey() {
        // Built like toJson but without action, item and extras, so two actions that differ only
        // in those parts share a key; the type name is prefixed to the JSON text.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        if (presentFields.context) node.put("context", JsonValues.toJsonValue(context));
        if (presentFields.itemId) node.put("item_id", JsonValues.toJsonValue(itemId));
        if (presentFields.tags) node.put("tags", JsonValues.toJsonValue(tags));
        if (presentFields.time) node.put("time", JsonValues.toJsonValue(time));
        if (presentFields.uniqueId) node.put("unique_id", JsonValues.toJsonValue(uniqueId));
        if (presentFields.url) node.put("url", JsonValues.toJsonValue(url));
        return typeName() + node.toString();
    }

    @Override
    public String toString() {
        // The same JSON toJson gives, prefixed with the type name.
        return typeName() + toJson().toString();
    }

    @Override
    public TimeField getTimeField() {
        // Returns the Timestamp field directly, which the return type requires to be a TimeField.
        return getTime();
    }

    public Timestamp getTime() {
        return time;
    }

    @Override
    public ActionContext getContext() {
        return context;
    }

    @Override
    public boolean isLocalOnly() {
        return false;
    }

    public static class Builder implements ModelBuilder {

        /**
         * Since PresentFields copies these booleans, setter calls after build do not change
         * instances already built.
         */
        private FieldFlags flags = new FieldFlags();

        protected Timestamp time;
        protected ActionContext context;
        protected String itemId;
        protected Url url;
        protected String uniqueId;
        protected List<String> tags;
        protected Item item;
        private ObjectNode extras;
        private List<String> unknownIds;

        public Builder() {
        }

        public Builder(TagsAdd from) {
            copyFrom(from);
        }

        /**
         * Sets only fields flagged present on the source, so a field that was never set stays
         * unset in the copy instead of becoming an explicit null; extras and unknownIds are passed
         * on unconditionally.
         */
        public Builder copyFrom(TagsAdd from) {
            if (from.presentFields.time) setTime(from.time);
            if (from.presentFields.context) setContext(from.context);
            if (from.presentFields.itemId) setItemId(from.itemId);
            if (from.presentFields.url) setUrl(from.url);
            if (from.presentFields.uniqueId) setUniqueId(from.uniqueId);
            if (from.presentFields.tags) setTags(from.tags);
            if (from.presentFields.item) setItem(from.item);
            setExtras(from.extras);
            setUnknownIds(from.unknownIds);
            return this;
        }

        public Builder setTime(Timestamp time) {
            flags.timeSet = true;
            this.time = JsonValues.copy(time);
            return this;
        }
        public Builder setContext(ActionContext context) {
            flags.contextSet = true;
            this.context = JsonValues.copy(context);
            return this;
        }
        public Builder setItemId(String itemId) {
            flags.itemIdSet = true;
            this.itemId = JsonValues.copy(itemId);
            return this;
        }
        public Builder setUrl(Url url) {
            flags.urlSet = true;
            this.url = JsonValues.copy(url);
            return this;
        }
        public Builder setUniqueId(String uniqueId) {
            flags.uniqueIdSet = true;
            this.uniqueId = JsonValues.copy(uniqueId);
            return this;
        }
        public Builder setTags(List<String> tags) {
            flags.tagsSet = true;
            this.tags = JsonValues.copy(tags);
            return this;
        }
        public Builder setItem(Item item) {
            flags.itemSet = true;
            this.item = JsonValues.copy(item);
            return this;
        }

        /**
         * Stores the given node without setting any flag; the constructor later passes it through
         * copyNode.
         */
        public Builder setExtras(ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Stores the list as given; the constructor later passes it through JsonValues.copy.
         */
        public Builder setUnknownIds(List<String> unknowns) {
            this.unknownIds = unknowns;
            return this;
        }

        public TagsAdd build() {
            // Each call makes a new PresentFields from the current flags, so one builder can yield
            // several instances.
            return new TagsAdd(this, new PresentFields(flags));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }
}
