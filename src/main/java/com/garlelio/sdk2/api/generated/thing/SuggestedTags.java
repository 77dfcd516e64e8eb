/*
 * A model for the tags suggested for an item, holding a url, an item id, a list of SuggestedTag
 * values, and any JSON keys it does not recognise. Values come in through fromJson (which the
 * parcel CREATOR also uses) or through Builder. Builder records each field it sets in a
 * PresenceBuilder, and build() turns those flags into an immutable Presence. toJson, cacheKey and
 * the Mapper write a field only when its flag is set, so a field that was never set differs from
 * one set to null. Mapper merges an old and a new model into a MergeContext, writing the root row
 * through write() and passing the tag rows to SuggestedTag.mapper.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tags that have been suggested for an item
 */
public class SuggestedTags implements Parcelable, NodeAction, Authenticated {

    /**
     * The item id. Together with url it forms cacheKey and decides IDENTITY equality and hashing.
     */
    public final String itemId;

    /**
     * extra fields found in the json, but not defined in the schema.
     */
    private final ObjectNode extras;

    /**
     * The fields that `extras` contains
     */
    private final List<String> unknownIds;

    /**
     * The tags
     */
    public final List<com.garlelio.sdk2.api.generated.thing.SuggestedTag> suggestedTags;

    /**
     * Which fields of this model have been set
     */
    public final Presence presence;

    /**
     * The url that the tags are for
     */
    public final String url;

    /**
     * Prefixes cacheKey and toString output and is returned by getTypeName.
     */
    public static final String TYPE_NAME = "suggested_tags";

    /**
     * One shared Mapper, so the root and tag schemas are built once when the class loads.
     */
    public static final Mapper mapper = new Mapper();

    /**
     * Only Builder.build calls this. Each builder value goes through JsonValues.copy or copyNode,
     * and the presence snapshot is stored as given, so the flags reflect the builder at build
     * time.
     */
    private SuggestedTags(Builder builder, Presence presence) {
        this.presence = presence;
        this.url = JsonValues.copy(builder.url);
        this.itemId = JsonValues.copy(builder.itemId);
        this.suggestedTags = JsonValues.copy(builder.suggestedTags);
        this.extras = JsonValues.copyNode(builder.extras);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    @Override
    public void visitFields(Visitable.Visitor visitor) {
        // no-op
    }

    /**
     * Returns the json for this model
     */
    public ObjectNode toJson() {
        // Only flagged fields are emitted, so a field set to null is still passed to toJsonValue,
        // while a field never set gets no key at all.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasItemId) node.put("item_id", JsonValues.toJsonValue(itemId));
        if (presence.hasSuggestedTags) node.put("suggested_tags", JsonValues.toJsonValue(suggestedTags));
        if (presence.hasUrl) node.put("url", JsonValues.toJsonValue(url));
        // Extras go in after the known fields, so an extras key with a known field's name would
        // replace it. fromJson strips known keys before storing extras, so this only arises
        // through setExtras.
        if (extras != null) node.putAll(extras);
        // Writing _unknownIds lets fromJson read the list back, so toJson followed by fromJson
        // keeps which extras are unknown.
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    /**
     * Returns the identifying fields as a json string, prepended with the type name.
     */
    public String cacheKey() {
        // Uses only item id and url, never the tags. For example, item_id "a" and url "u" give
        // suggested_tags{"item_id":"a","url":"u"}, so models that differ only in tags share one
        // key.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasItemId) node.put("item_id", JsonValues.toJsonValue(itemId));
        if (presence.hasUrl) node.put("url", JsonValues.toJsonValue(url));
        return TYPE_NAME + node.toString();
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // Uses IDENTITY, the same mode as equals, so objects that are equal get equal hashes.
        return hashWithMode(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashWithMode(Model.EqualityMode mode) {
        // A null mode is treated as IDENTITY here and in equalsWithMode.
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }
        int result = 0;

        // Url, item id and each unknown extra are hashed in every mode. IDENTITY stops after them,
        // which matches equalsWithMode returning true once url and item id agree.
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        // Walks this model's own unknown ids. An id with no entry in extras adds 0.
        if (unknownIds != null && extras != null) {
            for (String s : unknownIds) {
                JsonNode n = extras.get(s);
                result = 31 * result + (n != null ? n.hashCode() : 0);
            }
        }

        if (mode == Model.EqualityMode.IDENTITY) {
            return result;
        }

        // Every mode other than IDENTITY also hashes the tag list under that mode and the whole
        // extras object.
        result = 31 * result + (suggestedTags != null ? Equality.hash(mode, suggestedTags) : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equalsWithMode(Model.EqualityMode.IDENTITY, o);
    }

    /**
     * Compares in three stages: the unknown extras, then url and item id, then, except in
     * IDENTITY, the tags and the full extras.
     */
    public boolean equalsWithMode(Model.EqualityMode mode, Object o) {
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // This local shadows the suggestedTags field, which is why the tag comparison below has to
        // spell out this.suggestedTags.
        SuggestedTags suggestedTags = (SuggestedTags) o;

        // Builds the union of both models' unknown ids. An id listed by only one side is looked up
        // on both, and a missing value counts as null, so ["x"] with x=1 against a model with no x
        // is unequal.
        if (unknownIds != null || suggestedTags.unknownIds != null) {
            Set<String> keys = new HashSet<>();
            if (unknownIds != null) keys.addAll(unknownIds);
            if (suggestedTags.unknownIds != null) keys.addAll(suggestedTags.unknownIds);
            for (String s : keys) {
                JsonNode a = extras != null ? extras.get(s) : null;
                JsonNode b = suggestedTags.extras != null ? suggestedTags.extras.get(s) : null;
                if (!JsonComparator.areEqual(a, b, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }

        if (url != null ? !url.equals(suggestedTags.url) : suggestedTags.url != null) return false;
        if (itemId != null ? !itemId.equals(suggestedTags.itemId) : suggestedTags.itemId != null) return false;
        // In IDENTITY mode the tag list and the other extras are ignored.
        if (mode == Model.EqualityMode.IDENTITY) return true;
        if (!Equality.areEqual(mode, this.suggestedTags, suggestedTags.suggestedTags)) return false;
        if (!JsonComparator.areEqual(extras, suggestedTags.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getFactory() {
        return FACTORY;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy so callers cannot change this model's extras. Returns null when the
        // model has none.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return unknownIds;
    }

    /**
     * Returns a copy of this model made with a {@link Merger}
     */
    public com.garlelio.sdk2.api.generated.thing.SuggestedTags copy() {
        // Merger(this) copies the present url and item id, plus the unknown ids with their extras
        // filtered down to those ids.
        return new com.garlelio.sdk2.api.generated.thing.SuggestedTags.Merger(this).build();
    }

    public static final Parser<SuggestedTags> FACTORY = SuggestedTags::fromJson;

    @Override
    public Map<String, Object> toMap() {
        // Holds only the tag list, under the same key name toJson uses.
        Map<String, Object> m = new HashMap<>();
        m.put("suggested_tags", suggestedTags);

        return m;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries the toJson string, and CREATOR parses it back through fromJson, so
        // extras and _unknownIds survive the round trip.
        dest.writeString(toJson().toString());
    }

    public static final Creator<com.garlelio.sdk2.api.generated.thing.SuggestedTags> CREATOR = new Creator<com.garlelio.sdk2.api.generated.thing.SuggestedTags>() {
        @Override
        public com.garlelio.sdk2.api.generated.thing.SuggestedTags createFromParcel(Parcel source) {
            return com.garlelio.sdk2.api.generated.thing.SuggestedTags.fromJson(JsonValues.parse(source.readString()));
        }

        @Override
        public com.garlelio.sdk2.api.generated.thing.SuggestedTags[] newArray(int size) {
            return new com.garlelio.sdk2.api.generated.thing.SuggestedTags[size];
        }
    };

    public static com.garlelio.sdk2.api.generated.thing.SuggestedTags fromJson(JsonNode a) {
        // Java null and JSON null both give null. Any other non-object node fails the ObjectNode
        // cast with a ClassCastException.
        if (a == null || a.isNull()) return null;
        ObjectNode j = ((ObjectNode) a).deepCopy(); // copy object, since we will be clearing fields as we encounter them
        Builder builder = new Builder();
        JsonNode n;
        // Each known key is removed from the copy, so only unrecognised keys are left for extras.
        // A key that exists marks its field present whatever its value is.
        n = j.remove("url");
        if (n != null) builder.setUrl(JsonValues.<String>asString(n));
        n = j.remove("item_id");
        if (n != null) builder.setItemId(JsonValues.<String>asString(n));
        n = j.remove("suggested_tags");
        if (n != null) builder.setSuggestedTags(JsonValues.readList(n, SuggestedTag.parser));
        // _unknownIds is removed here, so it never ends up among the extras.
        n = j.remove("_unknownIds");
        builder.setUnknownIds(JsonValues.readList(n, JsonValues.STRING_PARSER));
        // Only a non-empty remainder is kept. For example, {"url":"u","x":1} leaves extras
        // {"x":1}, while {"url":"u"} leaves extras null.
        if (j.size() > 0) {
            builder.setExtras((ObjectNode) j);
        }
        return builder.build();
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public SuggestedTags projectTo(Model model) {
        return null;
    }

    @Override
    public boolean isSynced() {
        return true;
    }
    /**
     * A merger for SuggestedTags
     */
    public static class Merger implements ModelBuilder {

        /**
         * All setters forward to this builder, so presence flags are kept the same way as in
         * Builder.
         */
        private final Builder builder;

        public Merger() {
            this.builder = new Builder();
        }

        /**
         * Creates a Merger starting with `other` as a base. Fields set on this merger will overwrite those values on `other`.
         */
        public Merger(com.garlelio.sdk2.api.generated.thing.SuggestedTags other) {
            this.builder = new Builder();
            mergeFrom(other);
        }

        /**
         * Overwrite fields on this merger with the present values from `other`
         */
        public Merger mergeFrom(com.garlelio.sdk2.api.generated.thing.SuggestedTags other) {
            // Copies only the fields present on other, so its unset fields do not clear values
            // already on this merger.
            if (other.presence.hasUrl) {
                setUrl(other.url);
            }
            if (other.presence.hasItemId) {
                setItemId(other.itemId);
            }
            // Unknown ids are always replaced, even with null.
            setUnknownIds(other.unknownIds);
            // Extras are taken only when there are unknown ids, and are trimmed to those ids. For
            // example, ids ["a"] and extras {"a":1,"b":2} give {"a":1}. Otherwise extras set
            // earlier are kept.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && other.extras != null) {
                // keep only the extras listed as unknown
                setExtras(other.extras.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }
        public Merger setUrl(String value) {
            builder.setUrl(value);
            return this;
        }

        public Merger setItemId(String value) {
            builder.setItemId(value);
            return this;
        }

        /**
         * A hidden method for copying over unknowns
         */
        public Merger setExtras(ObjectNode value) {
            builder.setExtras(value);
            return this;
        }

        public Merger setUnknownIds(List<String> value) {
            builder.setUnknownIds(value);
            return this;
        }

        @Override
        public Model buildNode() {
            return build();
        }

        public com.garlelio.sdk2.api.generated.thing.SuggestedTags build() {
            com.garlelio.sdk2.api.generated.thing.SuggestedTags model = builder.build();
            return model;
        }
    }

    /**
     * One mutable flag per field. Setters set it to true and nothing resets it.
     */
    private static class PresenceBuilder {
        private boolean hasUrl;
        private boolean hasItemId;
        private boolean hasSuggestedTags;
    }

    /**
     * Which fields of the model have been set.
     */
    public static class Presence {

        /**
         * Copies the flags, so later builder changes do not reach a built model.
         */
        private Presence(PresenceBuilder builder) {
            this.hasUrl = builder.hasUrl;
            this.hasItemId = builder.hasItemId;
            this.hasSuggestedTags = builder.hasSuggestedTags;
        }

        public final boolean hasUrl;
        public final boolean hasItemId;
        public final boolean hasSuggestedTags;
    }

    /**
     * A generated builder for SuggestedTags
     */
    public static class Builder implements ModelBuilder {

        /**
         * extra fields found in the json, but not defined in the schema.
         */
        private ObjectNode extras;

        /**
         * The fields that `extras` contains
         */
        private List<String> unknownIds;

        protected String itemId;

        protected List<com.garlelio.sdk2.api.generated.thing.SuggestedTag> suggestedTags;

        /**
         * The url that the tags are for
         */
        protected String url;

        private PresenceBuilder presence;

        /**
         * A generated builder constructor
         */
        public Builder() {
            this.presence = new PresenceBuilder();
        }

        /**
         * Creates a builder starting with `other` as a base. Fields set on this builder will overwrite those values on `other`.
         */
        public Builder(com.garlelio.sdk2.api.generated.thing.SuggestedTags other) {
            this.presence = new PresenceBuilder();
            mergeFrom(other);
        }

        /**
         * Overwrite fields on this builder with the present values from `other`
         */
        public Builder mergeFrom(com.garlelio.sdk2.api.generated.thing.SuggestedTags other) {
            // Known fields are copied only when present on other. Extras and unknown ids are
            // always overwritten, even with null.
            if (other.presence.hasUrl) {
                setUrl(other.url);
            }
            if (other.presence.hasItemId) {
                setItemId(other.itemId);
            }
            if (other.presence.hasSuggestedTags) {
                setSuggestedTags(other.suggestedTags);
            }
            setExtras(other.extras);
            setUnknownIds(other.unknownIds);
            return this;
        }
        public Builder setUrl(String value) {
            // Marks the field present even when value is null.
            presence.hasUrl = true;
            this.url = JsonValues.copy(value);
            return this;
        }

        public Builder setItemId(String value) {
            presence.hasItemId = true;
            this.itemId = JsonValues.copy(value);
            return this;
        }

        /**
         * The tags
         */
        public Builder setSuggestedTags(List<com.garlelio.sdk2.api.generated.thing.SuggestedTag> value) {
            presence.hasSuggestedTags = true;
            this.suggestedTags = JsonValues.copy(value);
            return this;
        }

        /**
         * A hidden method for copying over unknowns
         */
        public Builder setExtras(ObjectNode value) {
            // Stores the node as given and touches no presence flag. The model constructor passes
            // it through copyNode.
            this.extras = value;
            return this;
        }

        public Builder setUnknownIds(List<String> value) {
            this.unknownIds = value;
            return this;
        }


        @Override
        public Model buildNode() {
            return build();
        }

        public com.garlelio.sdk2.api.generated.thing.SuggestedTags build() {
            // Each build takes a fresh Presence from the current flags, so the builder can keep
            // being changed and built again.
            return new SuggestedTags(this, new Presence(presence));
        }
    }

    public static class Mapper implements ModelMapper<SuggestedTags, FieldWriter, FieldReader, Mapper.Keys> {

        /**
         * Schema for the entire model
         */
        public final Schema rootSchema;

        /**
         * The tag schema
         */
        public final Schema tagSchema;

        /**
         * Keys used when reading
         */
        final Keys keys;

        public Schema getSchema() {
            return rootSchema;
        }

        public Mapper() {
            // Lists the same three fields that write() emits and read() consumes.
            this.rootSchema = Schema.builder("_suggested_tags")
                    .field("_item_id")
                    .field("_suggested_tags")
                    .field("_url")
                    .build();

            // Tag rows get their own schema, tied to SuggestedTag.mapper, and mergeList uses it
            // below.
            this.tagSchema = Schema.builder("_suggested_tags__suggested_tags", false, SuggestedTag.mapper)
                    .field("_score")
                    .field("_tag")
                    .build();

            // Keys carries the tag schema into read(), which reads the tag list with it.
            this.keys = new Keys(tagSchema);
        }

        @Override
        public SuggestedTags merge(SuggestedTags oldModel, SuggestedTags newModel, MergeContext ctx) {
            com.garlelio.sdk2.api.generated.thing.SuggestedTags.Presence oldPresence = oldModel != null ? oldModel.presence : null;
            // newModel must be non-null, because its presence is read here without a check.
            com.garlelio.sdk2.api.generated.thing.SuggestedTags.Presence newPresence = newModel.presence;

            SuggestedTags merged = null;

            // The whole object is merged only when there is no old model or the tag list
            // changed; otherwise only the tag rows are merged below.
            if (oldPresence == null || !JsonValues.isUnchanged(oldPresence.hasSuggestedTags, newPresence.hasSuggestedTags, oldModel.suggestedTags, newModel.suggestedTags)) {
                // Builder(oldModel).mergeFrom(newModel) lets new values win for every field
                // present on newModel, and always takes newModel's extras and unknown ids.
                if (oldModel != null) {
                    merged = new com.garlelio.sdk2.api.generated.thing.SuggestedTags.Builder(oldModel)
                            .mergeFrom(newModel)
                            .build();
                } else {
                    merged = newModel;
                }
                // An effectively final copy for the lambda. The recorded callback writes the root
                // row through write().
                final SuggestedTags o = merged;
                ctx.record(o, rootSchema, codec -> {
                    write(codec, o);
                });
            }

            // Tag rows are merged on every call, even when the root row was not recorded. Either
            // list is passed as null when missing.
            ctx.mergeList(tagSchema, newModel, null,
                    oldModel != null && oldModel.suggestedTags != null ? oldModel.suggestedTags : null,
                    newModel != null && newModel.suggestedTags != null ? newModel.suggestedTags : null,
                    SuggestedTag.mapper, null);

            // Returns a model only when the context lists newModel as changed, otherwise null. If
            // only tag rows changed, the merged model is built here.
            if (ctx.changed().contains(newModel)) {
                if (merged == null) {
                    merged = oldModel != null ?
                            new SuggestedTags.Builder(oldModel).mergeFrom(newModel).build() :
                            newModel;
                }
                return merged;
            }
            return null;
        }

        @Override
        public String getName() {
            return "suggested_tags";
        }

        @Override
        public Keys getKeys() {
            return keys;
        }

        public void write(FieldWriter w, SuggestedTags model) {
            // Field order here must match read(): item id, tags, url.
            w.write(model.itemId, model.presence.hasItemId);
            w.write(model.suggestedTags, model.presence.hasSuggestedTags);
            w.write(model.url, model.presence.hasUrl);
        }

        /**
         * Each field is preceded by a flag. A false flag leaves the field unset, so its presence
         * stays false in the built model.
         */
        public Builder read(FieldReader obj, Keys keys) {
            Builder builder = new Builder();
            if (obj.readFlag()) builder.setItemId(obj.<String>readValue());
            // The tag list is read with the tag schema and given through a callback, so the tags
            // are marked present only if the callback runs.
            if (obj.readFlag()) obj.readValue(keys.schema, null, tags -> {
                builder.setSuggestedTags((List) tags);
            });
            if (obj.readFlag()) builder.setUrl(obj.<String>readValue());
            return builder;
        }

        /**
         * An ObjectType built on the tag schema that also exposes that schema to read().
         */
        public static class Keys extends ObjectType {

            /**
             * The suggested tag schema
             */
            public final Schema schema;

            public Keys(Schema tagSchema) {
                super(tagSchema);
                this.schema = tagSchema;
            }
        }
    }
}
