/*
 * Models a delete-annotation action as an immutable value that round-trips through JSON and
 * Android parcels. fromJson moves each known key from a copy of the payload into a Builder, keeps
 * any leftover keys as extra fields, and build() freezes the builder's presence flags into a Flags
 * snapshot. toJson writes back only the fields whose flag is set, so a field that was never set is
 * told apart from one set to null. Equality and hashing map IDENTITY to STATE and also compare the
 * extra fields named in unknownIds. buildReplacement and collectObjects expose the nested
 * annotation and item to model traversal.
 */
package com.garlelio.sdk2.api.generated.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.codec.Url;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.Annotation;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelTraversal;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Deletes an annotation
 */
@SuppressWarnings("all")
public class DeleteAnnotation implements com.garlelio.sdk2.api.model.Action, com.garlelio.sdk2.api.NodeAction, com.garlelio.sdk2.api.Authenticated, Parcelable {
    /** The data fields that are present. */
    public final DeleteAnnotation.Flags presentFlags;

    /** Id of the Annotation to delete */
    public final String annotationId;

    @Override
    public String getName() {
        // This display name differs from actionName ("delete_annotation"); it prefixes toString()
        // and toKey(), while actionName is what toJson writes under "action".
        return "Delete_annotationAction";
    }

    @Override
    public ObjectNode getNode() {
        // A deep copy is returned so callers can edit the node without changing this action's
        // stored extra fields; with no extra fields the result is null.
        return extraFields != null ? extraFields.deepCopy() : null;
    }

    /**
     * Lets generic code rebuild this type from JSON through fromJson, which returns null for a
     * missing or JSON-null node.
     */
    public static final Parser<DeleteAnnotation> parser = DeleteAnnotation::fromJson;

    /** Keeps track of what fields have been set on a builder. */
    private static class FlagsBuilder {
        @SuppressWarnings("unused")
        private final boolean _placeholder = true;

        /**
         * Each flag is set to true by the matching Builder setter and is never cleared, even when
         * the value passed is null.
         */
        private boolean time;
        private boolean context;
        private boolean annotationId;
        private boolean itemId;
        private boolean url;
        private boolean annotation;
        private boolean item;
    }

    @Override
    public TimeField getTimeValue() {
        return getTime();
    }

    @Override
    public Model getBase() {
        return getSelf();
    }

    /**
     * Returns a copy of this action with the matching annotation or item
     * swapped for the replacement, or null if neither matches.
     */
    @Override
    public Model replaceWith(Model replacement) {
        // Delegates to buildReplacement, so the annotation is tried before the item, and a null
        // result means nothing here matched.
        return buildReplacement(replacement);
    }

    /**
     * These are fields included in the object, but not modeled.
     */
    private final ObjectNode extraFields;

    /**
     * Ids of extra fields that are compared one by one in equality and hashing.
     */
    private final List<String> unknownIds;

    public static class Flags {
        /**
         * The only constructor shown sets this to true, so every instance built through a Builder
         * reports valid.
         */
        public final boolean valid;

        public final boolean time;
        public final boolean context;
        public final boolean annotationId;
        public final boolean itemId;
        public final boolean url;
        public final boolean annotation;
        public final boolean item;

        /**
         * Copies the builder's booleans at build time, so setters called on the same builder
         * afterwards do not change flags of actions already built.
         */
        private Flags(FlagsBuilder flags) {
            valid = true;
            time = flags.time;
            context = flags.context;
            annotationId = flags.annotationId;
            itemId = flags.itemId;
            url = flags.url;
            annotation = flags.annotation;
            item = flags.item;
        }
    }

    /** The time the action is taking place. */
    public final Timestamp time;

    public Timestamp getTime() { return time; }

    /** Holds values with context meta data, regarding how an action is taken. */
    public final ActionContext context;

    @Override
    public ActionContext getContext() { return context; }

    /** Id of the related item. */
    public final String itemId;

    /** Url of the related item. */
    public final Url url;

    /** The annotation being deleted. */
    public final Annotation annotation;

    private DeleteAnnotation(DeleteAnnotation.Builder builder, Flags flags) {
        // The action name is fixed here whatever the payload held, which is why fromJson discards
        // the incoming "action" key.
        this.actionName = "delete_annotation";
        // Drives toJson, toKey and Builder.copyFrom, which skip fields whose flag is false.
        this.presentFlags = flags;
        this.time = JsonValues.copy(builder.time);
        this.context = JsonValues.copy(builder.context);
        this.annotationId = JsonValues.copy(builder.annotationId);
        this.itemId = JsonValues.copy(builder.itemId);
        this.url = JsonValues.copy(builder.url);
        this.annotation = JsonValues.copy(builder.annotation);
        this.item = JsonValues.copy(builder.item);
        this.extraFields = JsonValues.copyNode(builder.extraFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /** The related item. */
    public final Item item;

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.USER;
    }

    @Override
    public void collectObjects(ModelTraversal.Visitor visitor) {
        // Only annotation and item are visited, with different flag values; context is not visited
        // even though getObjectFields lists it.
        if (annotation != null) visitor.visit(annotation, false);
        if (item != null) visitor.visit(item, true);
    }

    public com.garlelio.sdk2.api.generated.action.DeleteAnnotation buildReplacement(com.garlelio.sdk2.api.model.Model replacement) {
        // Compares with the replacement's equals and returns a rebuilt copy with only that one
        // field swapped; when the annotation matches, the item is not checked. A null replacement
        // throws here if the annotation is non-null.
        if (this.annotation != null && replacement.equals(this.annotation)) return new com.garlelio.sdk2.api.generated.action.DeleteAnnotation.Builder(this).setAnnotation((Annotation) replacement).build();
        if (this.item != null && replacement.equals(this.item)) return new com.garlelio.sdk2.api.generated.action.DeleteAnnotation.Builder(this).setItem((Item) replacement).build();
        // Neither nested object matched, so callers get null rather than an unchanged copy.
        return null;
    }

    public DeleteAnnotation getSelf() {
        return null;
    }

    @Override
    public String getActionName() {
        return actionName;
    }

    /**
     * Name of the action, written as "action" in its json.
     */
    public final String actionName;

    /** Parses the action from json, or returns null for a missing or null node. */
    public static com.garlelio.sdk2.api.generated.action.DeleteAnnotation fromJson(JsonNode payload) {
        // Both a missing node and an explicit JSON null yield null, not an empty action.
        if (payload == null || payload.isNull()) return null;
        // Working on a deep copy keeps the remove calls below from altering the caller's node; a
        // payload that is not an object fails this cast with ClassCastException.
        payload = ((ObjectNode) payload).deepCopy();
        com.garlelio.sdk2.api.generated.action.DeleteAnnotation.Builder model = new com.garlelio.sdk2.api.generated.action.DeleteAnnotation.Builder();

        // Each known key is removed as it is read, so whatever remains afterwards is exactly the
        // unmodeled data; a key present with a null value still sets its presence flag.
        JsonNode time = ((ObjectNode) payload).remove("time");
        if (time != null) model.setTime(JsonValues.toTimestamp(time));
        JsonNode context = ((ObjectNode) payload).remove("context");
        if (context != null) model.setContext(com.garlelio.sdk2.api.generated.thing.ActionContext.fromJson(context));
        JsonNode annotationId = ((ObjectNode) payload).remove("annotation_id");
        if (annotationId != null) model.setAnnotationId(JsonValues.asString(annotationId));
        JsonNode itemId = ((ObjectNode) payload).remove("item_id");
        if (itemId != null) model.setItemId(JsonValues.asString(itemId));
        JsonNode url = ((ObjectNode) payload).remove("url");
        if (url != null) model.setUrl(JsonValues.asUrl(url));
        ((ObjectNode) payload).remove("action");
        JsonNode annotation = ((ObjectNode) payload).remove("annotation");
        if (annotation != null) model.setAnnotation(com.garlelio.sdk2.api.generated.thing.Annotation.fromJson(annotation));
        JsonNode item = ((ObjectNode) payload).remove("item");
        if (item != null) model.setItem(com.garlelio.sdk2.api.generated.thing.Item.fromJson(item));

        // Removed before the size check so the list of compared ids is stored separately and never
        // lands among the extra fields.
        model.setUnknownIds(JsonValues.readStringList(((ObjectNode) payload).remove("_unknownIds"), JsonValues.STRING_PARSER));

        // Extra fields stay null when nothing is left; for example {"time":…,"annotation_id":"a1"}
        // leaves an empty node and no extras.
        if (payload.size() > 0) {
            model.setExtraFields((ObjectNode) payload);
        }
        return model.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode nd = JsonValues.OBJECT_MAPPER.createObjectNode();
        // The action name is always written, unlike the modeled fields below which depend on
        // presence flags.
        nd.put("action",JsonValues.toJsonValue(actionName));
        // Writes a field only when its flag is set, so an unset field is omitted while one set to
        // null is still emitted under its key.
        if (presentFlags.annotation) nd.put("annotation",JsonValues.toJsonValue(annotation));
        if (presentFlags.annotationId) nd.put("annotation_id",JsonValues.toJsonValue(annotationId));
        if (presentFlags.context) nd.put("context",JsonValues.toJsonValue(context));
        if (presentFlags.item) nd.put("item",JsonValues.toJsonValue(item));
        if (presentFlags.itemId) nd.put("item_id",JsonValues.toJsonValue(itemId));
        if (presentFlags.time) nd.put("time",JsonValues.toJsonValue(time));
        if (presentFlags.url) nd.put("url",JsonValues.toJsonValue(url));
        // putAll runs after the modeled fields, so an extra field given the same key as a modeled
        // one replaces it in the output.
        if (extraFields != null) nd.putAll(extraFields);
        JsonValues.put(nd, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return nd;
    }

    /**
     * Returns a key built from the type name and the identifying fields.
     */
    @Override
    public String toKey() {
        ObjectNode nd = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Only identifying fields go into the key; annotation, item, extra fields and unknownIds
        // are left out, so actions differing only in those share a key.
        if (presentFlags.annotationId) nd.put("annotation_id",JsonValues.toJsonValue(annotationId));
        if (presentFlags.context) nd.put("context",JsonValues.toJsonValue(context));
        if (presentFlags.itemId) nd.put("item_id",JsonValues.toJsonValue(itemId));
        if (presentFlags.time) nd.put("time",JsonValues.toJsonValue(time));
        if (presentFlags.url) nd.put("url",JsonValues.toJsonValue(url));
        // Keys are added in a fixed order, so equal inputs give the same string, for example
        // Delete_annotationAction{"annotation_id":"a1","item_id":"i1"}.
        return "Delete_annotationAction" + nd.toString();
    }

    @Override
    public String toString() {
        // Shows the full JSON form including extra fields, not the shorter key form.
        return this.getName() + this.toJson().toString();
    }

    @Override
    public int hashCode() {
        return computeHash(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int computeHash(Model.EqualityMode mode) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        // IDENTITY is handled as STATE here and in equalsWith, keeping hashCode and equals on the
        // same mode.
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        int hash = 0;

        // Standard 31-multiplier chain; a null field contributes 0, so with time null the first
        // step leaves hash at 0.
        hash = hash * 31 + (time != null ? (time.hashCode()) : 0);
        hash = hash * 31 + (Equality.hash(mode, context));
        hash = hash * 31 + (annotationId != null ? (annotationId.hashCode()) : 0);
        hash = hash * 31 + (itemId != null ? (itemId.hashCode()) : 0);
        hash = hash * 31 + (url != null ? (url.hashCode()) : 0);
        // Each listed id adds the hash of its extra value, or 0 when absent, in list order; no
        // extras or no ids skips this loop.
        if (unknownIds != null && extraFields != null) {
            for (String fi : unknownIds) {
                JsonNode jsn = extraFields.get(fi);
                hash = hash * 31 + (jsn != null ? (jsn.hashCode()) : 0);
            }
        }
        // Mixes in the fixed action name so this type hashes apart from other actions with the
        // same field values.
        hash = hash * 31 + ("delete_annotation" != null ? ("delete_annotation".hashCode()) : 0);
        hash = hash * 31 + (Equality.hash(mode, annotation));
        hash = hash * 31 + (Equality.hash(mode, item));
        // The whole extra-field node is hashed as well, on top of the per-id values above.
        hash = hash * 31 + (extraFields != null ? extraFields.hashCode() : 0);

        return hash;
    }

    @Override
    public boolean equals(Object other) {
        return equalsWith(Model.EqualityMode.IDENTITY, other);
    }

    @Override
    public boolean equalsWith(Model.EqualityMode mode, Object other) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        if (this == other) return true;
        // Requires the exact same runtime class, so a subclass instance is never equal to a plain
        // DeleteAnnotation.
        if (other == null || getClass() != other.getClass()) return false;
        DeleteAnnotation othr = (DeleteAnnotation) other;

        // Uses the union of both id lists, so an id listed on only one side is still checked; for
        // ids ["x"] and ["y"], both "x" and "y" are looked up in each side's extras.
        if (this.unknownIds != null || othr.unknownIds != null) {
            Set<String> fieldIds = new HashSet<String> ();
            if (this.unknownIds != null) {
                fieldIds.addAll(this.unknownIds);
            }
            if (othr.unknownIds != null) {
                fieldIds.addAll(othr.unknownIds);
            }
            for (String fi : fieldIds) {
                JsonNode jsn1 = this.extraFields != null ? this.extraFields.get(fi) : null;
                JsonNode jsn2 = othr.extraFields != null ? othr.extraFields.get(fi) : null;
                // A side without extras contributes null for every id, and the comparison decides
                // whether null matches the other value.
                if (!JsonComparator.areEqual(jsn1, jsn2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        // Plain fields use null-safe equals, so two nulls match and a null never matches a
        // non-null value.
        if (this.time != null ? !this.time.equals(othr.time) : othr.time != null) return false;
        if (!(Equality.areEqual(mode, this.context, othr.context))) return false;
        if (this.annotationId != null ? !this.annotationId.equals(othr.annotationId) : othr.annotationId != null) return false;
        if (this.itemId != null ? !this.itemId.equals(othr.itemId) : othr.itemId != null) return false;
        if (this.url != null ? !this.url.equals(othr.url) : othr.url != null) return false;
        if ("delete_annotation" != null ? !"delete_annotation".equals("delete_annotation") : "delete_annotation" != null) return false;
        if (!(Equality.areEqual(mode, this.annotation, othr.annotation))) return false;
        if (!(Equality.areEqual(mode, this.item, othr.item))) return false;
        // After the per-id checks, the complete extra-field nodes must also match under the same
        // numeric comparison mode.
        if (!JsonComparator.areEqual(this.extraFields, othr.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getParser() {
        return parser;
    }

    @Override
    public List<String> getUnknownIds() {
        return unknownIds;
    }

    /** The fields of this action that hold other things, by json name. */
    @Override
    public Map<String, Object> getObjectFields() {
        // Values may be null when a field is unset; each key is always present.
        Map<String, Object> map = new HashMap<>();
        map.put("context", context);
        map.put("annotation", annotation);
        map.put("item", item);
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries the JSON string, so presence flags, extra fields and unknownIds
        // survive as JSON rather than as separate parcel fields.
        dest.writeString(toJson().toString());
    }

    public static final Creator<DeleteAnnotation> CREATOR = new Creator<DeleteAnnotation>() {
        @Override
        public DeleteAnnotation createFromParcel(Parcel source) {
            // Reverses writeToParcel by parsing the string and running fromJson, so a parcel round
            // trip equals a toJson/fromJson round trip.
            return DeleteAnnotation.fromJson(JsonValues.parse(source.readString()));
        }

        @Override
        public DeleteAnnotation[] newArray(int size) {
            return new DeleteAnnotation[size];
        }
    };

    @Override
    public boolean isSynthetic() {
        return false;
    }

    public static class Builder implements com.garlelio.sdk2.api.model.ModelBuilder {

        /** The data fields that are present. */
        private DeleteAnnotation.FlagsBuilder presentFlags$ = new FlagsBuilder();

        /** The time the action is taking place. */
        protected Timestamp time;

        /** Id of the Annotation to delete */
        protected String annotationId;

        /** Url of the related item. */
        protected Url url;

        /** Holds values with context meta data, regarding how an action is taken. */
        protected ActionContext context;

        /** The annotation being deleted. */
        protected Annotation annotation;

        /** Id of the related item. */
        protected String itemId;

        /** The related item. */
        protected Item item;

        /** These are unrecognized fields found in the data, that we preserve but don't give names to. */
        private ObjectNode extraFields;

        /** Ids of extra fields that are compared one by one in equality and hashing. */
        private List<String> unknownIds;

        public Builder() {
        }

        public Builder(DeleteAnnotation dto) {
            copyFrom(dto);
        }

        public DeleteAnnotation.Builder copyFrom(DeleteAnnotation dto) {
            // Only fields flagged present are copied, so the new builder's flags match the source
            // and toJson output is unchanged; a null dto throws here.
            if (dto.presentFlags.time) {
                setTime(dto.time);
            }
            if (dto.presentFlags.context) {
                setContext(dto.context);
            }
            if (dto.presentFlags.annotationId) {
                setAnnotationId(dto.annotationId);
            }
            if (dto.presentFlags.itemId) {
                setItemId(dto.itemId);
            }
            if (dto.presentFlags.url) {
                setUrl(dto.url);
            }
            if (dto.presentFlags.annotation) {
                setAnnotation(dto.annotation);
            }
            if (dto.presentFlags.item) {
                setItem(dto.item);
            }
            // Extra fields and unknownIds are passed on regardless of flags, including null
            // values.
            setExtraFields(dto.extraFields);
            setUnknownIds(dto.unknownIds);
            return this;
        }

        public DeleteAnnotation build() {
            // A fresh Flags is taken from the current builder flags, so one builder can build
            // several actions that each keep the flags of their build moment.
            return new DeleteAnnotation(this, new DeleteAnnotation.Flags(presentFlags$));
        }

        @Override
        public com.garlelio.sdk2.api.model.Model buildModel() {
            return build();
        }

        /**
         * The time the action is taking place.
         */
        public DeleteAnnotation.Builder setTime(Timestamp value) {
            // The flag is set before the value, and it stays set even for a null value, so toJson
            // later emits the key.
            presentFlags$.time = true;
            this.time = JsonValues.copy(value);
            return this;
        }

        /**
         * Holds values with context meta data, regarding how an action is taken.
         */
        public DeleteAnnotation.Builder setContext(ActionContext value) {
            presentFlags$.context = true;
            this.context = JsonValues.copy(value);
            return this;
        }

        /**
         * Id of the Annotation to delete
         */
        public DeleteAnnotation.Builder setAnnotationId(String value) {
            presentFlags$.annotationId = true;
            this.annotationId = JsonValues.copy(value);
            return this;
        }

        /**
         * Id of the related item.
         */
        public DeleteAnnotation.Builder setItemId(String value) {
            presentFlags$.itemId = true;
            this.itemId = JsonValues.copy(value);
            return this;
        }

        /**
         * Url of the related item.
         */
        public DeleteAnnotation.Builder setUrl(Url value) {
            presentFlags$.url = true;
            this.url = JsonValues.copy(value);
            return this;
        }

        /**
         * The annotation being deleted.
         */
        public DeleteAnnotation.Builder setAnnotation(Annotation value) {
            presentFlags$.annotation = true;
            this.annotation = JsonValues.copy(value);
            return this;
        }

        /**
         * The related item.
         */
        public DeleteAnnotation.Builder setItem(Item value) {
            presentFlags$.item = true;
            this.item = JsonValues.copy(value);
            return this;
        }

        public DeleteAnnotation.Builder setExtraFields(ObjectNode extraFields) {
            // Unlike the modeled setters, no presence flag is touched; the node is stored as given
            // and handed to the constructor's copyNode call.
            this.extraFields = extraFields;
            return this;
        }

        /**
         * Ids of extra fields that are compared one by one in equality and hashing.
         */
        public DeleteAnnotation.Builder setUnknownIds(List<String> unknownIds) {
            // Stored as given; these ids select which extra fields are compared one by one in
            // equalsWith and computeHash.
            this.unknownIds = unknownIds;
            return this;
        }
    }
}
