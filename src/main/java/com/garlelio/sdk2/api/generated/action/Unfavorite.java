/*
 * Immutable model of an "unfavorite" action. It is built through its Builder, read from JSON by
 * fromJson and written back by toJson, and its action name is always "unfavorite". Each setter
 * raises a presence flag in a ChangedFieldsBuilder, and build freezes those flags into
 * ChangedFields. toJson, toKey and copyFrom check those flags, not null, to decide whether a field
 * exists. JSON properties that fromJson does not recognise stay in extra, are written back by
 * toJson, and count in equality and hashing. Instances cross Android parcels as their JSON text,
 * and the one nested Item can be swapped through withItem.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A unfavorite action.
 */
public class Unfavorite implements Parcelable,NodeAction,Authenticated,Action {

    
    /** The action name */
    public final String action;
    
    /** The timestamp when the action was taken */
    public final Timestamp time;
    
    /** The context describing where the action was taken */
    public final ActionContext context;
    
    /** ID of the item the action applies to */
    public final String itemId;
    
    /** URL of the item the action applies to */
    public final Url url;
    
    /** unique_id of the item the action applies to */
    public final String uniqueId;
    
    /**
     * Nested item model. It is the only reference reported to collectReferences and the only field
     * that withItem replaces. It is left out of toKey.
     */
    public final Item item;
    
    
    /** Flags telling which fields were set. */
    public final ChangedFields fields;
    
    /** unknown node to keep */
    private final ObjectNode extra;

    /** unknown field names to keep */
    private final List<String> unknownIds;
    
    /**
     * Frozen presence flags, one per optional field. A flag is true when the matching Builder
     * setter was called, even with a null argument, so "set to null" differs from "never set".
     */
    public static class ChangedFields {
        
        /**
         * Always true, so the action name always counts as present. toJson therefore always writes
         * this.action.
         */
        public final boolean action = true;
        
        public final boolean hasTime;
        
        public final boolean hasContext;
        
        public final boolean hasItemId;
        
        public final boolean hasUrl;
        
        public final boolean hasUniqueId;
        
        public final boolean hasItem;
        
        /**
         * Takes a snapshot of the builder's flags at build time. Setter calls made on the builder
         * afterwards do not reach an instance that is already built.
         */
        private ChangedFields(ChangedFieldsBuilder builder){
            this.hasTime = builder.hasTime;
            this.hasContext = builder.hasContext;
            this.hasItemId = builder.hasItemId;
            this.hasUrl = builder.hasUrl;
            this.hasUniqueId = builder.hasUniqueId;
            this.hasItem = builder.hasItem;
        }
    }
    
    /**
     * Mutable twin of ChangedFields. The Builder owns it and each setter updates it.
     */
    private static class ChangedFieldsBuilder {
        
        private final boolean action = true;
        
        private boolean hasTime;
        
        private boolean hasContext;
        
        private boolean hasItemId;
        
        private boolean hasUrl;
        
        private boolean hasUniqueId;
        
        private boolean hasItem;
    }
    
    /**
     * The action is fixed here whatever the input was. A parsed "action" property is thrown away,
     * so every instance reports "unfavorite".
     */
    private Unfavorite(Builder builder, ChangedFields fields) {
        // Overwritten field [action]  with custom default value
        this.action = "unfavorite";
        this.fields = fields;
        // Each value passes through JsonValues.copy again, on top of the copy made in the setter.
        this.time = JsonValues.copy(builder.time);
        this.context = JsonValues.copy(builder.context);
        this.itemId = JsonValues.copy(builder.itemId);
        this.url = JsonValues.copy(builder.url);
        this.uniqueId = JsonValues.copy(builder.uniqueId);
        this.item = JsonValues.copy(builder.item);
        // The unknown-property node is copied through JsonValues.copyNode. Later changes to the
        // builder's node do not reach this field.
        this.extra = JsonValues.copyNode(builder.extra, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Always returns null. asNode hands this result back.
     */
    public Unfavorite placeholder() {
        return null;
    }
    
    /** Instantiate from json */
    public static Unfavorite fromJson(JsonNode json) {
        // A null reference and a JSON null both give null. Any other input must be an object node,
        // or the ObjectNode cast throws ClassCastException.
        if (json == null || json.isNull()) return null;

        // Copy and remove known fields
        ObjectNode node = ((ObjectNode) json).deepCopy();
        // Each known key is removed from a deep copy as it is read, and "action" is dropped
        // without being stored. Whatever is left over counts as unknown. A key that is absent
        // leaves its flag false, while a key present with a JSON null still calls the setter and
        // so raises the flag.
        Builder builder = new Builder();
        
        JsonNode jsonNode = node.remove("time"); 
        if (jsonNode != null) builder.setTime(JsonValues.toTimestamp(jsonNode));
        
        jsonNode = node.remove("context"); 
        if (jsonNode != null) builder.setContext(ActionContext.fromJson(jsonNode));
        
        jsonNode = node.remove("item_id"); 
        if (jsonNode != null) builder.setItemId(JsonValues.asString(jsonNode));
        
        jsonNode = node.remove("url"); 
        if (jsonNode != null) builder.setUrl(JsonValues.asUrl(jsonNode));
        
        jsonNode = node.remove("unique_id"); 
        if (jsonNode != null) builder.setUniqueId(JsonValues.asString(jsonNode));
        
        //Fixed field: action
        node.remove("action");
        
        jsonNode = node.remove("item"); 
        if (jsonNode != null) builder.setItem(Item.fromJson(jsonNode));
        
        // "_unknownIds" comes out before the leftover check, so it is never kept as an unknown
        // property itself. It is passed to readList even when the key is absent.
        jsonNode = node.remove("_unknownIds");
        builder.setUnknownIds(JsonValues.readList(jsonNode, JsonValues.STRING_PARSER));

        // Store unknown property
        if (node.size() > 0) {
            // Extra is set only when at least one unrecognised key remains. An input holding only
            // known keys leaves extra null.
            builder.setExtra(node);
        }

        return builder.build();
    }

    /**
     * Mutable builder. Setters copy their argument and raise the matching presence flag; setExtra
     * and setUnknownIds store the reference they are given.
     */
    public static class Builder implements ModelBuilder {

        protected Timestamp time;
        
        protected ActionContext context;
        
        protected String itemId;
        
        protected Url url;
        
        protected String uniqueId;
        
        protected Item item;
        
        private ObjectNode extra;
        
        private List<String> unknownIds;
        
        private ChangedFieldsBuilder flags = new ChangedFieldsBuilder();
        
        /** Create a new instance of Builder */
        public Builder() { }

        /** Create a new instance of Builder by copying an existing object. */
        public Builder(Unfavorite copyFrom) {
            // Delegates to copyFrom, so the new builder starts with the source's values and the
            // same presence flags.
            copyFrom(copyFrom);
        }

        /** Copy all field values from an existing object into this builder */
        public Builder copyFrom(Unfavorite copyFrom) {
            // A field is copied only when the source flagged it. A field the source never set
            // stays unflagged here too, and it will not appear in the rebuilt instance's JSON or
            // key.
            if (copyFrom.fields.hasTime) {
                setTime(copyFrom.time);
            }
            if (copyFrom.fields.hasContext) {
                setContext(copyFrom.context);
            }
            if (copyFrom.fields.hasItemId) {
                setItemId(copyFrom.itemId);
            }
            if (copyFrom.fields.hasUrl) {
                setUrl(copyFrom.url);
            }
            if (copyFrom.fields.hasUniqueId) {
                setUniqueId(copyFrom.uniqueId);
            }
            if (copyFrom.fields.hasItem) {
                setItem(copyFrom.item);
            }
            // Extra and unknown ids are copied with no condition, so unknown JSON properties
            // survive a rebuild.
            setExtra(copyFrom.extra);
            setUnknownIds(copyFrom.unknownIds);
            return this;
        }

        /** The timestamp when the action was taken */
        public Builder setTime(Timestamp time) {
            // The flag is raised before the value is stored and even when time is null. From then
            // on toJson and toKey include the "time" key.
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

        /** ID of the item the action applies to */
        public Builder setItemId(String itemId) {
            this.flags.hasItemId = true;
            this.itemId = JsonValues.copy(itemId);
            return this;
        }

        /** URL of the item the action applies to */
        public Builder setUrl(Url url) {
            this.flags.hasUrl = true;
            this.url = JsonValues.copy(url);
            return this;
        }

        /** unique_id of the item the action applies to */
        public Builder setUniqueId(String uniqueId) {
            this.flags.hasUniqueId = true;
            this.uniqueId = JsonValues.copy(uniqueId);
            return this;
        }

        public Builder setItem(Item item) {
            this.flags.hasItem = true;
            this.item = JsonValues.copy(item);
            return this;
        }

        /** (internal for unknown json properties) */
        public Builder setExtra(ObjectNode extra) {
            // Stores the given node itself. The constructor copies it later through copyNode.
            this.extra = extra;
            return this;
        }

        /** (internal for unknown ids) */
        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /** Build a new instance of Unfavorite */
        public Unfavorite build() {
            // Each call takes a fresh snapshot of the flags, so one builder can produce several
            // instances.
            return new Unfavorite(this, new ChangedFields(flags));
        }

        @Override
        public Model buildNode() {
            return build();
        }
    }

    @Override
    public String toKey() {
        // Builds an identity key from the flagged scalar fields and context only, in alphabetical
        // key order. Item, extra and unknown ids are left out, so two actions that differ only in
        // those fields share a key. The key is "UnfavoriteAction" followed by the JSON text.
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (fields.hasContext) {
            json.put("context", JsonValues.toJsonValue(this.context));
        }
        if (fields.hasItemId) {
            json.put("item_id", JsonValues.toJsonValue(this.itemId));
        }
        if (fields.hasTime) {
            json.put("time", JsonValues.toJsonValue(this.time));
        }
        if (fields.hasUniqueId) {
            json.put("unique_id", JsonValues.toJsonValue(this.uniqueId));
        }
        if (fields.hasUrl) {
            json.put("url", JsonValues.toJsonValue(this.url));
        }
        return "UnfavoriteAction" + json.toString();
    }
    
    @Override
    public String toString() {
        return getName() + toJson().toString();
    }
    
    @Override
    public int hashCode() {
        // Uses IDENTITY, which computeHash treats as STATE.
        return computeHash(Model.EqualityMode.IDENTITY);
    }
    
    @Override
    public int computeHash(Model.EqualityMode equalMode) {
        // A null mode falls back to IDENTITY, and IDENTITY is then narrowed to STATE. Only context
        // and item are hashed by mode through Equality.hash; the other fields use their plain
        // hashCode.
        if (equalMode == null) equalMode = Model.EqualityMode.IDENTITY;
        if (equalMode == Model.EqualityMode.IDENTITY) {
            equalMode = Model.EqualityMode.STATE;
        }

        int result = 0;
        result = 31*result + (this.time != null ? this.time.hashCode() : 0);
        result = 31*result + Equality.hash(equalMode, this.context);
        result = 31*result + (this.itemId != null ? this.itemId.hashCode() : 0);
        result = 31*result + (this.url != null ? this.url.hashCode() : 0);
        result = 31*result + (this.uniqueId != null ? this.uniqueId.hashCode() : 0);
        // The values of listed unknown ids are hashed in list order, and a missing value adds 0.
        // The whole extra node is hashed again at the end, so each unknown value counts twice.
        if (this.unknownIds != null && this.extra != null) {
            for (String key : this.unknownIds) {
                JsonNode value = this.extra.get(key);
                result = 31*result + (value!=null ? value.hashCode() : 0);
            }
        }
        // The literal is never null, so this always adds the hash of "unfavorite". Every instance
        // gets the same contribution here.
        result = 31*result + ("unfavorite" != null ? "unfavorite".hashCode() : 0);
        result = 31*result + Equality.hash(equalMode, this.item);
        result = 31*result + (extra != null ? extra.hashCode() : 0);
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Uses the same IDENTITY-to-STATE mode as hashCode, so equals and hashCode pick the same
        // mode.
        return equalsWith(Model.EqualityMode.IDENTITY, obj);
    }
    
    @Override
    public boolean equalsWith(Model.EqualityMode equalMode, Object obj) {
        if (equalMode == null) equalMode = Model.EqualityMode.IDENTITY;
        if (equalMode == Model.EqualityMode.IDENTITY) {
            equalMode = Model.EqualityMode.STATE;
        }

        // Same reference short-circuits to true. A null or a different runtime class, including a
        // subclass, gives false.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Unfavorite other = (Unfavorite) obj;
        
        // Checks the union of both instances' unknown ids. An id that one side lacks compares a
        // null against the other side's value. ANY_NUMERICAL lets numbers stored with different
        // JSON number types still count as equal.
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
        // Time, itemId, url and uniqueId compare with null-safe equals. Presence flags are not
        // compared, so an unset field and a field set to null count as equal.
        if (this.time != null ? !this.time.equals(other.time) : other.time != null) return false;
        if (!Equality.areEqual(equalMode, this.context, other.context)) return false;
        if (this.itemId != null ? !this.itemId.equals(other.itemId) : other.itemId != null) return false;
        if (this.url != null ? !this.url.equals(other.url) : other.url != null) return false;
        if (this.uniqueId != null ? !this.uniqueId.equals(other.uniqueId) : other.uniqueId != null) return false;
        // The literal is never null, so this reduces to checking that other's action is
        // "unfavorite".
        if ("unfavorite" != null ? !"unfavorite".equals(other.getAction()) : "unfavorite" != null) return false;
        if (!Equality.areEqual(equalMode, this.item, other.item)) return false;
        // Finally all unknown properties are compared as whole nodes, again with numeric
        // tolerance. A null extra equals another null extra.
        if (!JsonComparator.areEqual(extra, other.extra, JsonComparator.NumberMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getFactory() {
        return FACTORY;
    }

    // Parcelable
    public static final Creator<Unfavorite> CREATOR = new Creator<Unfavorite>() {
        @Override
        public Unfavorite createFromParcel(Parcel in) {
            // Rebuilds the instance by parsing the JSON string that writeToParcel wrote, so
            // values, flags and unknown properties come back through fromJson.
            return fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public Unfavorite[] newArray(int length) {
            return new Unfavorite[length];
        }
    };
    
    
    /** Parses an instance from json. */
    public static final Parser<Unfavorite> FACTORY = Unfavorite::fromJson;

    @Override
    public ObjectNode toJson() {
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        
        // Fields.action is always true, so this writes this.action, which is always "unfavorite".
        json.put("action", JsonValues.toJsonValue(fields.action ? this.action : "unfavorite"));
        
        if (fields.hasContext) {
            json.put("context", JsonValues.toJsonValue(this.context));
        }
        
        if (fields.hasItem) {
            json.put("item", JsonValues.toJsonValue(this.item));
        }
        
        if (fields.hasItemId) {
            json.put("item_id", JsonValues.toJsonValue(this.itemId));
        }
        
        if (fields.hasTime) {
            json.put("time", JsonValues.toJsonValue(this.time));
        }
        
        if (fields.hasUniqueId) {
            json.put("unique_id", JsonValues.toJsonValue(this.uniqueId));
        }
        
        if (fields.hasUrl) {
            json.put("url", JsonValues.toJsonValue(this.url));
        }
        
        // Store unknown property
        if (this.extra != null) {
            // Unknown properties are merged last. An unknown key with the same name as a known
            // field replaces the value written above.
            json.putAll(this.extra);
        }
        // The unknown-id list is written under "_unknownIds", which fromJson reads back.
        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(this.unknownIds));
        return json;
    }

    /** (internal for library) */
    @Override public ObjectNode getNode() {
        // Returns a deep copy, so callers cannot change this instance's extra node. Returns null
        // when no unknown properties were kept.
        return this.extra != null ? this.extra.deepCopy() : null;
    }

    /** (internal for library) */
    @Override public List<String> getUnknowns() {
        // Returns the stored list reference itself.
        return this.unknownIds;
    }

    /** (internal for library) */
    @Override public int describeContents() {
        return 0;
    }

    /** (internal for library) */
    @Override public void writeToParcel(Parcel out, int flags) {
        // The JSON text is the whole parcel format. The flags argument is not used.
        out.writeString(toJson().toString());
    }

    /** Passes the referenced models to the visitor */
    @Override
    public void collectReferences(Visitable.Visitor output) {
        
        // Item is the only reference reported, and the true flag is passed to the visitor along
        // with it.
        if (this.item != null) {
            output.visitModel(this.item, true);
        }
        
    }

    /** Create a new model to replace the current instance by applying the new model. */
    @Override public Model applyItem(Model newValue) {
        // Returns null when the new value does not replace the current item.
        return withItem(newValue);
    }

    /** Create a new model to replace the current instance by replacing a specific object, or null if it is not referenced */
    public Unfavorite withItem(Model newValue) {
        // A new instance comes back only when an item is set and newValue equals it under equals.
        // Otherwise the result is null, meaning nothing here was replaced.
        if (
            this.item != null &&
            newValue.equals(this.item)) {
            // Copies every flagged field through the copy constructor and then puts newValue in as
            // the item.
            return new Builder(this).setItem((Item) newValue).build();
        } else {
            return null;
        }
    }

    @Override
    public Map<String, Object> toMap() {
        // Holds only the two nested model fields, context and item, and stores a null value when
        // one is unset. The scalar fields are left out.
        Map<String, Object> map = new HashMap<>();
        map.put("context", context);
        
        map.put("item", item);
        
        return map;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        // Reports that this action needs user authentication.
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
        // Same prefix that toKey and toString use.
        return "UnfavoriteAction";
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
        // Returns the Timestamp directly as the TimeField, and that may be null when time was
        // never set.
        return getTime();
    }



}
