/*
 * Immutable model for an attribution type, with five optional fields, a list of unknown ids, and a
 * JSON object of extras that carries keys not mapped to a named field. Instances come from
 * fromJson, a Parcel, the mapper's read, or the builder, and every path ends in
 * ExtendedAttributionTypeBuilder.build. The builder records which setters ran, and toJson and the
 * mapper's write emit only those fields, so "absent" and "set to null" stay distinct through a
 * round trip. Equality and hashing in IDENTITY mode look only at attributionTypeId and the extras
 * named by unknownIds. Other modes also compare the remaining fields and all extras. The mapper
 * merges an original with an update and records the result in a MergeContext.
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
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Traversal;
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

public class ExtendedAttributionType implements Parcelable, NodeAction, Authenticated {

    /**
     * Delegates to fromJson, so a null or JSON-null node yields null rather than an instance.
     */
    public final static Parser<ExtendedAttributionType> PARSER = ExtendedAttributionType::fromJson;

    /**
     * Parcels carry the model as a JSON string. A round trip through writeToParcel and
     * createFromParcel keeps exactly the keys toJson emitted, including presence and extras.
     */
    public static final Parcelable.Creator<ExtendedAttributionType> CREATOR = new Creator<ExtendedAttributionType>() {
        @Override
        public ExtendedAttributionType createFromParcel(Parcel source) {
            return ExtendedAttributionType.fromJson(JsonValues.parse(source.readString()));
        }

        @Override
        public ExtendedAttributionType[] newArray(int size) {
            return new ExtendedAttributionType[size];
        }

    };

    /**
     * Shared stateless mapper; its schema and path sets are built once here and reused by every
     * merge, write and read.
     */
    public final static ExtendedAttributionTypeMapper MAPPER = new ExtendedAttributionTypeMapper();

        /**
         * The only named field used by IDENTITY equality, IDENTITY hashing, cacheKey and the
         * updater's copy.
         */
        public final Integer attributionTypeId;

        public final ExtendedAttributionButton actions;

        public final ExtendedAttributionButton logoAction;

        public final String name;

        public final Icon ovalLogo;

    /**
     * Leftover JSON keys not consumed by fromJson. They are written back verbatim by toJson, and
     * may be null when nothing was left over.
     */
    private final ObjectNode extras;
    /**
     * Names of extras keys that count towards identity. equals and hashCode look up these keys in
     * extras even in IDENTITY mode.
     */
    private final List<String> unknownIds;

    @Override
    public Model copyWith(Model origModel) {
        return resolve(origModel);
    }

    /**
     * Returns copy(), which goes through the updater, so the result holds only attributionTypeId,
     * unknownIds and the extras those ids name.
     */
    @Override
    public Model toModel() {
        return copy();
    }

    /**
     * Immutable snapshot of which fields were explicitly set. A field can be present with a null
     * value, and toJson then writes it as a null.
     */
    public final PresentFields presence;
    /**
     * Private, so instances come only from the builder. Values pass through JsonValues.copy, so
     * later changes on the builder do not reach this instance through these fields.
     */
    private ExtendedAttributionType(ExtendedAttributionTypeBuilder builder,
                                    PresentFields presence) {

        this.presence = presence;
        this.attributionTypeId = JsonValues.copy(builder.attributionTypeId);
        this.actions = JsonValues.copy(builder.actions);
        this.logoAction = JsonValues.copy(builder.logoAction);
        this.name = JsonValues.copy(builder.name);
        this.ovalLogo = JsonValues.copy(builder.ovalLogo);
        this.extras = JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds =
                JsonValues.copy(builder.unknownIds);
    }

    /**
     * Parses a JSON object by removing each known key from a copy, leaving only unrecognised keys
     * in extras. For example, {"name":"x","foo":1} gives name "x" with presence.name true, and
     * extras {"foo":1}. A key that is present with a JSON null value still marks its field
     * present. The node must be an object, or the cast fails.
     */
    public static ExtendedAttributionType fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;

        // The deep copy lets the removals below consume keys without modifying the caller's node.
        ObjectNode copy = (ObjectNode) node.deepCopy();
        ExtendedAttributionTypeBuilder builder = new ExtendedAttributionTypeBuilder();
        JsonNode parsedId = copy.remove("attribution_type_id");
        if (parsedId != null) builder.setAttributionTypeId(JsonValues.asInteger(parsedId));
        JsonNode parsedActions = copy.remove("actions");
        if (parsedActions != null) builder.setActions(ExtendedAttributionButton.fromJson(parsedActions));
        JsonNode parsedLogoAction = copy.remove("logo_action");
        if (parsedLogoAction != null) builder.setLogoAction(ExtendedAttributionButton.fromJson(parsedLogoAction));
        JsonNode parsedName = copy.remove("name");
        if (parsedName != null) builder.setName(JsonValues.asString(parsedName));
        JsonNode parsedOvalLogo = copy.remove("oval_logo");
        if (parsedOvalLogo != null) builder.setOvalLogo(Icon.parse(parsedOvalLogo));

        // Removed before the size check, so "_unknownIds" never ends up inside extras.
        builder.setUnknownIds(JsonValues.readList(copy.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // Extras stay null when every key was recognised, rather than holding an empty object.
        if (copy.size() > 0) builder.setExtras(copy);

        return builder.build();
    }

    /**
     * Writes only fields whose presence flag is set, so a field never set on the builder is
     * omitted rather than written as null.
     */
    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.actions) node.put("actions", JsonValues.toJsonValue(actions));
        if (presence.attributionTypeId) node.put("attribution_type_id", JsonValues.toJsonValue(attributionTypeId));
        if (presence.logoAction) node.put("logo_action", JsonValues.toJsonValue(logoAction));
        if (presence.name) node.put("name", JsonValues.toJsonValue(name));
        if (presence.ovalLogo) node.put("oval_logo", JsonValues.toJsonValue(ovalLogo));

        // Extras are added after the named fields, so an extras key with the same name as a named
        // field replaces it in the output.
        if (extras != null) node.putAll(extras);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

   /**
    * The key depends only on attributionTypeId. Instances that share an id share a key, whatever
    * their other fields hold. For example, an id of 5 gives
    * ExtendedAttributionType{"attribution_type_id":5}, and an absent id gives
    * ExtendedAttributionType{}.
    */
   @Override
   public String cacheKey() {
        ObjectNode key = JsonValues.OBJECT_MAPPER.createObjectNode();
                if (presence.attributionTypeId) key.put("attribution_type_id", JsonValues.toJsonValue(attributionTypeId));
        return "ExtendedAttributionType" + key.toString();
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
     * Builds a 31-multiplier hash in stages: first the id and the extras values named by this
     * instance's unknownIds, then stopping in IDENTITY mode, otherwise adding the other fields and
     * all extras. A null mode is treated as IDENTITY.
     */
    @Override
    public int hashCode(EqualityMode mode) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        int result = 0;

        result = 31 * result + (attributionTypeId != null ? attributionTypeId.hashCode() : 0);
        // Only keys listed in unknownIds contribute at this stage. With unknownIds ["a"] and
        // extras {"a":1,"b":2}, only the node for "a" is hashed here.
        if (unknownIds != null && extras != null) {
            for (String u : unknownIds) {
                JsonNode node = extras.get(u);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }

        // IDENTITY mode stops here, matching equals, which also ignores the remaining fields in
        // that mode.
        if (mode == EqualityMode.IDENTITY) return result;

        result = 31 * result + Equality.hash(mode, actions);
        result = 31 * result + Equality.hash(mode, logoAction);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, ovalLogo);

        result = 31 * result + (extras != null ? extras.hashCode() : 0);

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equals(EqualityMode.IDENTITY, obj);
    }


    /**
     * Compares in the same two stages as hashCode: identity parts first, then, outside IDENTITY
     * mode, the nested models through Equality, the name, and the whole extras object. A null mode
     * is treated as IDENTITY.
     */
    @Override
    public boolean equals(EqualityMode mode, Object obj) {
        if (mode == null) mode = EqualityMode.IDENTITY;

        if (this == obj) return true;
        // Exact class match, so an instance of a subclass is never equal to an instance of this
        // class.
        if (obj == null || getClass() != obj.getClass()) return false;

        ExtendedAttributionType that = (ExtendedAttributionType) obj;

        // Uses the union of both instances' unknown ids, so a key listed on only one side must
        // still hold equal values in both extras. A side without extras counts as null for that
        // key. Values are compared with JsonComparator in ANY_NUMERICAL mode.
        if (this.unknownIds != null || that.unknownIds != null) {
            Set<String> allUnknownIds = new HashSet<>();
            if (this.unknownIds != null) allUnknownIds.addAll(this.unknownIds);
            if (that.unknownIds != null) allUnknownIds.addAll(that.unknownIds);
            for (String f : allUnknownIds) {
                JsonNode a = this.extras != null ? this.extras.get(f) : null;
                JsonNode b = that.extras != null ? that.extras.get(f) : null;
                if (!JsonComparator.areEqual(a, b, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        // Null-safe comparison: two null ids are equal, and a null id never equals a non-null one.
        if (this.attributionTypeId != null ? !this.attributionTypeId.equals(that.attributionTypeId) : that.attributionTypeId != null) return false;

        if (mode == EqualityMode.IDENTITY) return true;

        if (!Equality.areEqual(mode, this.actions, that.actions)) return false;
        if (!Equality.areEqual(mode, this.logoAction, that.logoAction)) return false;
        if (this.name != null ? !this.name.equals(that.name) : that.name != null) return false;
        if (!Equality.areEqual(mode, this.ovalLogo, that.ovalLogo)) return false;

        if (!JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Parser getParser() {
        return PARSER;
    }

    @Override
    public void accept(Traversal.Visitor visitor) {

    }

    public ExtendedAttributionType resolve(Model model) {
        return null;
    }

    /**
     * Returns a deep copy, so callers cannot modify this instance's extras through the result.
     */
    @Override
    public ObjectNode getNode() {
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * The updater carries over only attributionTypeId, unknownIds and the matching extras, so
     * actions, logoAction, name and ovalLogo are absent in the copy.
     */
    public ExtendedAttributionType copy() {
        return new ExtendedAttributionTypeUpdater(this).build();
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> fields = new HashMap<>();
        fields.put("actions", actions);
        fields.put("logo_action", logoAction);
        fields.put("oval_logo", ovalLogo);
        return fields;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.NONE;
    }

    /**
     * Serialises through toJson, so only present fields, extras and _unknownIds reach the parcel.
     * The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    @Override
    public String getTypeName() {
        return "ExtendedAttributionType";
    }

    /**
     * Builder limited to identity data: the id, the unknown ids and the extras those ids name. It
     * wraps a full builder, so build still goes through the private constructor.
     */
    public static class ExtendedAttributionTypeUpdater implements com.garlelio.sdk2.api.model.ModelBuilder {
        private final ExtendedAttributionTypeBuilder builder = new ExtendedAttributionTypeBuilder();

        public ExtendedAttributionTypeUpdater() {
        }

        public ExtendedAttributionTypeUpdater(ExtendedAttributionType origModel) {
            from(origModel);
        }

        /**
         * Copies the id only if present. unknownIds are always copied, even when null, and extras
         * are reduced to the keys in unknownIds. For example, extras {"a":1,"b":2} with unknownIds
         * ["a"] becomes {"a":1}. Retaining works on a deep copy, so origModel's extras are left
         * unchanged.
         */
        public ExtendedAttributionTypeUpdater from(ExtendedAttributionType origModel) {
            if (origModel.presence.attributionTypeId) setAttributionTypeId(origModel.attributionTypeId);
            setUnknownIds(origModel.unknownIds);
            // retain is only reached with a non-empty id list and non-null extras.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && origModel.extras != null) {
                setExtras(origModel.extras.deepCopy().retain(builder.unknownIds));
            }

            return this;
        }

        public ExtendedAttributionTypeUpdater setAttributionTypeId(Integer val) {
            builder.setAttributionTypeId(val);
            return this;
        }

        public ExtendedAttributionTypeUpdater setExtras(ObjectNode val) {
            builder.setExtras(val);
            return this;
        }

        public ExtendedAttributionTypeUpdater setUnknownIds(List<String> val) {
            builder.setUnknownIds(val);
            return this;
        }

        public ExtendedAttributionType build() {
            return builder.build();
        }

        @Override
        public Model toModel() {
            return build();
        }
    }


    /**
     * A helper class to make creating instances of ExtendedAttributionType easier.
     */
    public static class ExtendedAttributionTypeBuilder implements ModelBuilder {
        /**
         * Mutable flags that each typed setter turns on. build snapshots them into PresentFields,
         * so later setter calls do not change already built instances.
         */
        private PresenceFlags flags = new PresenceFlags();

        protected Integer attributionTypeId;
        protected ExtendedAttributionButton actions;
        protected ExtendedAttributionButton logoAction;
        protected String name;
        protected Icon ovalLogo;

        private ObjectNode extras;
        private List<String> unknownIds;

        public ExtendedAttributionTypeBuilder() {
        }

        public ExtendedAttributionTypeBuilder(ExtendedAttributionType origModel) {
            from(origModel);
        }

        /**
         * Applies only the fields marked present on origModel, so calling from twice overlays the
         * second model's present fields onto the first.
         */
        public ExtendedAttributionTypeBuilder from(ExtendedAttributionType origModel) {
            if (origModel.presence.attributionTypeId) setAttributionTypeId(origModel.attributionTypeId);
            if (origModel.presence.actions) setActions(origModel.actions);
            if (origModel.presence.logoAction) setLogoAction(origModel.logoAction);
            if (origModel.presence.name) setName(origModel.name);
            if (origModel.presence.ovalLogo) setOvalLogo(origModel.ovalLogo);
            // Extras and unknownIds are replaced regardless of presence, so a second from call can
            // overwrite them with null.
            setExtras(origModel.extras);
            setUnknownIds(origModel.unknownIds);

            return this;
        }

        /**
         * Marks the field present before storing it, so passing null still makes toJson write the
         * key with a null value.
         */
        public ExtendedAttributionTypeBuilder setAttributionTypeId(Integer val) {
            flags.attributionTypeId = true;
            this.attributionTypeId = JsonValues.copy(val);
            return this;
        }

        public ExtendedAttributionTypeBuilder setActions(ExtendedAttributionButton val) {
            flags.actions = true;
            this.actions = JsonValues.copy(val);
            return this;
        }

        public ExtendedAttributionTypeBuilder setLogoAction(ExtendedAttributionButton val) {
            flags.logoAction = true;
            this.logoAction = JsonValues.copy(val);
            return this;
        }

        public ExtendedAttributionTypeBuilder setName(String val) {
            flags.name = true;
            this.name = JsonValues.copy(val);
            return this;
        }

        public ExtendedAttributionTypeBuilder setOvalLogo(Icon val) {
            flags.ovalLogo = true;
            this.ovalLogo = JsonValues.copy(val);
            return this;
        }

        /**
         * Stores the reference without copying and sets no presence flag; the constructor copies
         * it through JsonValues.copyNode when build runs.
         */
        public ExtendedAttributionTypeBuilder setExtras(ObjectNode val) {
            this.extras = val;
            return this;
        }

        public ExtendedAttributionTypeBuilder setUnknownIds(List<String> val) {
            this.unknownIds = val;
            return this;
        }

        /**
         * Each call creates a new PresentFields from the current flags, so one builder can produce
         * several instances.
         */
        public ExtendedAttributionType build() {
            return new ExtendedAttributionType(this, new PresentFields(flags));
        }

        @Override
        public Model toModel() {
            return build();
        }
    }

    /**
     * Mutable counterpart of PresentFields, private to the builder so presence can only change
     * through the typed setters.
     */
    private static class PresenceFlags {
        private boolean attributionTypeId;
        private boolean actions;
        private boolean logoAction;
        private boolean name;
        private boolean ovalLogo;
    }

    /**
     * A helper class to store what fields are present.
     */
    public static class PresentFields {
        public final boolean attributionTypeId;
        public final boolean actions;
        public final boolean logoAction;
        public final boolean name;
        public final boolean ovalLogo;

        /**
         * Copies each boolean, fixing presence at build time.
         */
        private PresentFields(PresenceFlags flags) {
            this.attributionTypeId = flags.attributionTypeId;
            this.actions = flags.actions;
            this.logoAction = flags.logoAction;
            this.name = flags.name;
            this.ovalLogo = flags.ovalLogo;
        }
    }

    /**
     * Connects this model to the schema-based merge and field serialisation used by MergeContext.
     * The schema lists flattened field paths, and the two list schemas cover the required_vars
     * string lists inside actions and logoAction.
     */
    public static class ExtendedAttributionTypeMapper implements ModelMapper<ExtendedAttributionType, FieldWriter, FieldReader, ExtendedAttributionTypeMapper.PathSets> {
        /**
         * Flattened paths, with a double underscore between a parent field and its child, covering
         * every named field and the nested button and icon fields.
         */
        public final Schema schema = Schema.builder("_ExtendedAttributionType")
                .field("_actions")
                .field("_actions__action")
                .field("_actions__android_package")
                .field("_actions__icons")
                .field("_actions__icons__1_33x")
                .field("_actions__icons__1_5x")
                .field("_actions__icons__1x")
                .field("_actions__icons__2x")
                .field("_actions__icons__3x")
                .field("_actions__icons__4x")
                .field("_actions__icons__pdf")
                .field("_actions__name")
                .field("_actions__required_vars")
                .field("_attribution_type_id")
                .field("_logo_action")
                .field("_logo_action__action")
                .field("_logo_action__android_package")
                .field("_logo_action__icons")
                .field("_logo_action__icons__1_33x")
                .field("_logo_action__icons__1_5x")
                .field("_logo_action__icons__1x")
                .field("_logo_action__icons__2x")
                .field("_logo_action__icons__3x")
                .field("_logo_action__icons__4x")
                .field("_logo_action__icons__pdf")
                .field("_logo_action__name")
                .field("_logo_action__required_vars")
                .field("_name")
                .field("_oval_logo")
                .field("_oval_logo__1_33x")
                .field("_oval_logo__1_5x")
                .field("_oval_logo__1x")
                .field("_oval_logo__2x")
                .field("_oval_logo__3x")
                .field("_oval_logo__4x")
                .field("_oval_logo__pdf")
                .build();

        /**
         * List schemas parsed with STRING_PARSER. merge uses them for mergeList, and PathSets
         * passes them to the nested button holders.
         */
        public final Schema actionsRequiredVars = Schema.builder("_ExtendedAttributionType__actions__required_vars", false,
                JsonValues.STRING_PARSER).build();
        public final Schema logoActionRequiredVars = Schema.builder("_ExtendedAttributionType__logo_action__required_vars", false,
                JsonValues.STRING_PARSER).build();

        /**
         * Built from the two list schemas above and returned by objectType; read uses it to locate
         * the nested list paths.
         */
        final PathSets pathSets = new PathSets(actionsRequiredVars, logoActionRequiredVars);


        /**
         * The first schema goes to the actions holder and the second to the logoAction holder, so
         * the constructor arguments must keep that order.
         */
        public static class PathSets extends ObjectType {
            public final ExtendedAttributionButton.Serializer.Holder actions;
            public final ExtendedAttributionButton.Serializer.Holder logoAction;
            public PathSets(Schema schema, Schema schema2) {
                super(schema, schema2);

                actions = new ExtendedAttributionButton.Serializer.Holder(schema);
                logoAction = new ExtendedAttributionButton.Serializer.Holder(schema2);
            }
        }

        @Override
        public Schema schema()  {
            return schema;
        }

        /**
         * Returns the merged model when the context records a change to update, and null when it
         * does not. The update must be non-null, because its presence is read immediately.
         */
        @Override
        public ExtendedAttributionType merge(final ExtendedAttributionType original, final ExtendedAttributionType update, MergeContext mergeContext) {
            // A null op stands for "no original", which makes the check below take the merge
            // branch without comparing fields.
            final PresentFields op = original != null ? original.presence : null;
            final PresentFields up = update.presence;
            ExtendedAttributionType merged = null;
            // A merge is only needed when there is no original or a non-identity field changed
            if (op == null || JsonValues.isChanged(op.actions, up.actions, original.actions, update.actions) || JsonValues.isChanged(op.logoAction, up.logoAction, original.logoAction, update.logoAction) || JsonValues.isChanged(op.name, up.name, original.name, update.name) || JsonValues.isChanged(op.ovalLogo, up.ovalLogo, original.ovalLogo, update.ovalLogo)) {
                // Overlays the update's present fields onto the original. Without an original, the
                // update itself is the result.
                merged = original != null ? new ExtendedAttributionTypeBuilder(original).from(update).build() : update;
                final ExtendedAttributionType finalMerged = merged;
                // The writer lambda captures the merged model, so the context can serialise the
                // final values when it needs them.
                mergeContext.record(merged, schema, (FieldWriter writer) -> write(writer, finalMerged));
            }

            // The required_vars lists are merged element-wise in separate steps, even when the
            // fields above were unchanged. A missing button or list on either side is passed as
            // null.
            mergeContext.mergeList(actionsRequiredVars, update, null,
                    original != null && original.actions != null  && original.actions.requiredVars != null ? original.actions.requiredVars : null,
                    update != null && update.actions != null  && update.actions.requiredVars != null ? update.actions.requiredVars : null,
                    JsonValues.STRING_PARSER);

            mergeContext.mergeList(logoActionRequiredVars, update, null,
                    original != null && original.logoAction != null  && original.logoAction.requiredVars != null ? original.logoAction.requiredVars : null,
                    update != null && update.logoAction != null  && update.logoAction.requiredVars != null ? update.logoAction.requiredVars : null,
                    JsonValues.STRING_PARSER);

            // A change can come from the field check above or from either list merge, so merged is
            // built here if only a list changed.
            if (mergeContext.changed().contains(update)) {
                if (merged == null) {
                    merged = original != null ? new ExtendedAttributionTypeBuilder(original).from(update).build() : update;
                }
                return merged;
            }
            // Null tells the caller that the original needs no replacement.
            return null;
        }

        @Override
        public ObjectType objectType() {
            return pathSets;
        }

        /**
         * Writes the five fields in a fixed order: actions, attributionTypeId, logoAction, name,
         * ovalLogo. read consumes them in the same order, so reordering one method without the
         * other misaligns every later field. Each write passes the field's presence flag.
         */
        @Override
        public void write(FieldWriter writer, ExtendedAttributionType val) {
            ExtendedAttributionButton.SERIALIZER.write(writer, val.actions, val.presence.actions);
            writer.write(val.attributionTypeId, val.presence.attributionTypeId);
            ExtendedAttributionButton.SERIALIZER.write(writer, val.logoAction, val.presence.logoAction);
            writer.write(val.name, val.presence.name);
            Icon.converter.write(writer, val.ovalLogo, val.presence.ovalLogo);
        }

        /**
         * Mirrors write: each field is guarded by a flag read from the stream, and its value is
         * read only when that flag is set. The builder's setters then mark those fields present,
         * so presence survives the round trip. Returns the builder rather than a built model, so
         * the caller can adjust it before build.
         */
        @Override
        public ExtendedAttributionTypeBuilder read(FieldReader reader, PathSets paths) {
            ExtendedAttributionTypeBuilder builder = new ExtendedAttributionTypeBuilder();
            if (reader.readFlag(12)) {
                reader.readValue(ExtendedAttributionButton.SERIALIZER, paths.actions, builder::setActions);
            }
            if (reader.readFlag()) {
                builder.setAttributionTypeId(reader.readInteger());
            }
            if (reader.readFlag(12)) {
                reader.readValue(ExtendedAttributionButton.SERIALIZER, paths.logoAction, builder::setLogoAction);
            }
            if (reader.readFlag()) {
                builder.setName(reader.readString());
            }
            if (reader.readFlag(7)) {
                reader.readValue(Icon.converter, null, builder::setOvalLogo);
            }

            return builder;
        }

        /**
         * Matches the outer class's getTypeName, which toString uses as the prefix of its output.
         */
        @Override
        public String getTypeName() {
            return "ExtendedAttributionType";
        }
    }

}
