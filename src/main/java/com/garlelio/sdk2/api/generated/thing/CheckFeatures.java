/*
 * Holds five optional boolean feature flags as an immutable value, with JSON, parcel and
 * field-stream conversion plus a merge step. fromJson strips the known keys from a deep copy of
 * its input, the Builder tracks which setters ran, and build() freezes that record into a FieldSet
 * that controls which keys are emitted. In identity mode, which plain equals and hashCode use,
 * only the unknown entries named by unknownIds are compared, so two instances with different flag
 * values but no unknown ids are equal. Mapper.merge overlays the present fields of an override
 * onto a base and records the result with the context when any field's presence or value changed.
 * The Editor, and copy() built on it, produce an instance that keeps only the unknown data.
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
 * Flags indicating what features to show the user
 */
public class CheckFeatures implements Parcelable, NodeAction, Authenticated {
    /**
     * Each flag is a nullable Boolean; null can mean either never set or explicitly set to null,
     * and only fields tells the two apart.
     */
    public final Boolean showRecs;

    public final Boolean showAndroidMoods;

    public final Boolean showUniteHome;

    public final Boolean showUniteCarousel;

    public final Boolean showIosPremiumUpsells;

    /**
     * Presence snapshot from the builder; it decides which keys toJson and the mapper write, and
     * which fields copyFrom and merge carry over.
     */
    private final FieldSet fields;

    private final ObjectNode unknownFields;

    /**
     * Ids from the _unknownIds key; in identity mode the entries they name are the only data
     * equality and hashing look at.
     */
    private final List<String> unknownIds;

    private CheckFeatures(Builder builder, FieldSet fields) {
        this.fields = fields;
        this.showRecs = JsonValues.copy(builder.showRecs);
        this.showAndroidMoods = JsonValues.copy(builder.showAndroidMoods);
        this.showUniteHome = JsonValues.copy(builder.showUniteHome);
        this.showUniteCarousel = JsonValues.copy(builder.showUniteCarousel);
        this.showIosPremiumUpsells = JsonValues.copy(builder.showIosPremiumUpsells);
        this.unknownFields = JsonValues.copyNode(builder.unknownFields);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public static CheckFeatures fromJson(JsonNode json) {
        if (json == null || json.isNull()) return null;
        // The cast throws ClassCastException for a non-object node; the deep copy lets known keys
        // be removed without altering the caller's node.
        ObjectNode node = ((ObjectNode) json).deepCopy();
        Builder builder = new Builder();
        JsonNode $showRecs = node.remove("show_recs");
        if ($showRecs != null) {
            builder.setShowRecs(JsonValues.asBoolean($showRecs));
        }
        JsonNode $showAndroidMoods = node.remove("show_android_moods");
        if ($showAndroidMoods != null) {
            builder.setShowAndroidMoods(JsonValues.asBoolean($showAndroidMoods));
        }
        JsonNode $showUniteHome = node.remove("show_unite_home");
        if ($showUniteHome != null) {
            builder.setShowUniteHome(JsonValues.asBoolean($showUniteHome));
        }
        JsonNode $showUniteCarousel = node.remove("show_unite_carousel");
        if ($showUniteCarousel != null) {
            builder.setShowUniteCarousel(JsonValues.asBoolean($showUniteCarousel));
        }
        JsonNode $showIosPremiumUpsells = node.remove("show_ios_premium_upsells");
        if ($showIosPremiumUpsells != null) {
            builder.setShowIosPremiumUpsells(JsonValues.asBoolean($showIosPremiumUpsells));
        }
        // For {"show_recs":true,"x":1,"_unknownIds":["x"]}, showRecs is true and present, the
        // other four flags are absent, unknownIds is ["x"] and unknownFields is {"x":1}.
        builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // An empty remainder leaves unknownFields null rather than holding an empty node.
        if (node.size() > 0) {
            builder.setUnknownFields(node);
        }
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Keys are emitted in alphabetical order of their JSON names, the same order Mapper uses.
        // A flag set to null is still emitted, because only its presence flag is checked.
        if (fields.hasShowAndroidMoods) {
            node.put("show_android_moods", JsonValues.toJsonValue(showAndroidMoods));
        }
        if (fields.hasShowIosPremiumUpsells) {
            node.put("show_ios_premium_upsells", JsonValues.toJsonValue(showIosPremiumUpsells));
        }
        if (fields.hasShowRecs) {
            node.put("show_recs", JsonValues.toJsonValue(showRecs));
        }
        if (fields.hasShowUniteCarousel) {
            node.put("show_unite_carousel", JsonValues.toJsonValue(showUniteCarousel));
        }
        if (fields.hasShowUniteHome) {
            node.put("show_unite_home", JsonValues.toJsonValue(showUniteHome));
        }
        if (unknownFields != null) {
            // putAll runs last, so an unknown entry that reuses a known key name replaces the
            // known value in the output.
            node.putAll(unknownFields);
        }
        // Writing the ids back out lets fromJson restore them across a JSON or parcel round trip.
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String identityKey() {
        // The appended node is created fresh and empty on each call, so every instance yields the
        // same key.
        return "checkFeatures" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String type() {
        return "checkFeatures";
    }

    @Override
    public String toString() {
        return type() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hash(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hash(Model.EqualityMode mode) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        // A null mode becomes IDENTITY, which hashCode also passes; identity hashes only the
        // unknown entries named by unknownIds, matching what isEqual compares in identity mode.
        boolean lax = mode == Model.EqualityMode.IDENTITY;
        int result = 0;
        if (unknownIds != null && unknownFields != null) {
            for (String id : unknownIds) {
                JsonNode u = unknownFields.get(id);
                result = 31 * result + (u != null ? u.hashCode() : 0);
            }
        }
        // Returning here means identity hashes ignore all five flags, so instances that differ
        // only in flag values hash alike.
        if (lax) return result;
        result = 31 * result + (showRecs != null ? showRecs.hashCode() : 0);
        result = 31 * result + (showAndroidMoods != null ? showAndroidMoods.hashCode() : 0);
        result = 31 * result + (showUniteHome != null ? showUniteHome.hashCode() : 0);
        result = 31 * result + (showUniteCarousel != null ? showUniteCarousel.hashCode() : 0);
        result = 31 * result + (showIosPremiumUpsells != null ? showIosPremiumUpsells.hashCode() : 0);
        // State mode folds every flag and then the whole unknownFields node on top of the identity
        // part.
        result = 31 * result + (unknownFields != null ? unknownFields.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return isEqual(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean isEqual(Model.EqualityMode mode, Object obj) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        // equals passes IDENTITY, so ordinary Java equality, and any hash-based collection, uses
        // only the unknown-id comparison below.
        boolean lax = mode == Model.EqualityMode.IDENTITY;
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        CheckFeatures other = (CheckFeatures) obj;
        // The id lists of both sides are merged, so an id listed on only one side is still
        // compared; an entry missing on one side is passed as null.
        if (unknownIds != null || other.unknownIds != null) {
            Set<String> combinedIds = new HashSet<>();
            if (unknownIds != null) combinedIds.addAll(unknownIds);
            if (other.unknownIds != null) combinedIds.addAll(other.unknownIds);
            for (String id : combinedIds) {
                JsonNode us = unknownFields != null ? unknownFields.get(id) : null;
                JsonNode them = other.unknownFields != null ? other.unknownFields.get(id) : null;
                if (!JsonComparator.areEqual(us, them, JsonComparator.ComparisonMode.ANY_NUMERICAL ))
                    return false;
            }
        }
        // Identity only compares the unknown fields
        if (lax) return true;
        // State mode goes on to each flag, treating two nulls as equal, and then to the full
        // unknown node.
        if (showRecs != null ? !showRecs.equals(other.showRecs) : other.showRecs != null)
            return false;
        if (showAndroidMoods != null ? !showAndroidMoods.equals(other.showAndroidMoods) : other.showAndroidMoods != null)
            return false;
        if (showUniteHome != null ? !showUniteHome.equals(other.showUniteHome) : other.showUniteHome != null)
            return false;
        if (showUniteCarousel != null ? !showUniteCarousel.equals(other.showUniteCarousel) : other.showUniteCarousel != null)
            return false;
        if (showIosPremiumUpsells != null ? !showIosPremiumUpsells.equals(other.showIosPremiumUpsells) : other.showIosPremiumUpsells != null)
            return false;
        if (!JsonComparator.areEqual(unknownFields, other.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    public CheckFeatures projectWith(Model with) {
        return null;
    }

    @Override
    public boolean isIdentifiable() {
        // Reports true, and identity() returns copy(), an instance carrying only the unknown data.
        return true;
    }

    @Override
    public Parser getParser() {
        return parser;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so callers cannot change this instance through it.
        return unknownFields == null ? null : unknownFields.deepCopy();
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself rather than a copy.
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        return new HashMap<>();
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
    }

    @Override
    public Model identity() {
        // copy() keeps only the unknown ids and the unknown fields they name, so the identity
        // model has all five flags absent.
        return copy();
    }

    @Override
    public Model with(Model m) {
        return projectWith(m);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries only the JSON text, so presence flags and unknown data travel as they
        // do through toJson.
        dest.writeString(toJson().toString());
    }

    /**
     * Declared below getParser, which is legal because a method body may refer to a static field
     * declared later in the class.
     */
    public static final Parser<CheckFeatures> parser = CheckFeatures::fromJson;

    public static final Creator<CheckFeatures> CREATOR = new Creator<CheckFeatures>() {
        @Override
        public CheckFeatures createFromParcel(Parcel in) {
            // Parsing the text back through fromJson rebuilds presence from the keys that were
            // written.
            return CheckFeatures.fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public CheckFeatures[] newArray(int size) {
            return new CheckFeatures[size];
        }
    };

    /**
     * Immutable copy of the builder's flags, taken as plain booleans, so later setter calls on the
     * builder do not affect built instances.
     */
    public static class FieldSet {
        public final boolean hasShowRecs;
        public final boolean hasShowAndroidMoods;
        public final boolean hasShowUniteHome;
        public final boolean hasShowUniteCarousel;
        public final boolean hasShowIosPremiumUpsells;

        private FieldSet(PresenceFlags p) {
            hasShowRecs = p.hasShowRecs;
            hasShowAndroidMoods = p.hasShowAndroidMoods;
            hasShowUniteHome = p.hasShowUniteHome;
            hasShowUniteCarousel = p.hasShowUniteCarousel;
            hasShowIosPremiumUpsells = p.hasShowIosPremiumUpsells;
        }
    }

    private static class PresenceFlags {
        private boolean hasShowRecs;
        private boolean hasShowAndroidMoods;
        private boolean hasShowUniteHome;
        private boolean hasShowUniteCarousel;
        private boolean hasShowIosPremiumUpsells;
    }

    public static class Builder implements ModelBuilder {
        protected Boolean showRecs;
        protected Boolean showAndroidMoods;
        protected Boolean showUniteHome;
        protected Boolean showUniteCarousel;
        protected Boolean showIosPremiumUpsells;

        /**
         * Each setter flips its flag even for a null value, which is how an explicit null is told
         * apart from a field never set.
         */
        private PresenceFlags presence = new PresenceFlags();

        private ObjectNode unknownFields;

        private List<String> unknownIds;

        public Builder() {
        }

        public Builder(CheckFeatures copyFrom) {
            copyFrom(copyFrom);
        }

        /**
         * Copies all set values from an instance to this builder
         */
        public Builder copyFrom(CheckFeatures object) {
            // Only fields present on the source are copied, so a field absent there leaves this
            // builder's value and flag as they were; merge relies on this to lay an override over
            // a base.
            if (object.fields.hasShowRecs) {
                setShowRecs(object.showRecs);
            }
            if (object.fields.hasShowAndroidMoods) {
                setShowAndroidMoods(object.showAndroidMoods);
            }
            if (object.fields.hasShowUniteHome) {
                setShowUniteHome(object.showUniteHome);
            }
            if (object.fields.hasShowUniteCarousel) {
                setShowUniteCarousel(object.showUniteCarousel);
            }
            if (object.fields.hasShowIosPremiumUpsells) {
                setShowIosPremiumUpsells(object.showIosPremiumUpsells);
            }
            // Unknown fields and ids are replaced outright, even with null, rather than combined
            // with what the builder already holds.
            setUnknownFields(object.unknownFields);
            setUnknownIds(object.unknownIds);
            return this;
        }

        public Builder setShowRecs(Boolean value) {
            presence.hasShowRecs = true;
            this.showRecs = JsonValues.copy(value);
            return this;
        }

        public Builder setShowAndroidMoods(Boolean value) {
            presence.hasShowAndroidMoods = true;
            this.showAndroidMoods = JsonValues.copy(value);
            return this;
        }

        public Builder setShowUniteHome(Boolean value) {
            presence.hasShowUniteHome = true;
            this.showUniteHome = JsonValues.copy(value);
            return this;
        }

        public Builder setShowUniteCarousel(Boolean value) {
            presence.hasShowUniteCarousel = true;
            this.showUniteCarousel = JsonValues.copy(value);
            return this;
        }

        public Builder setShowIosPremiumUpsells(Boolean value) {
            presence.hasShowIosPremiumUpsells = true;
            this.showIosPremiumUpsells = JsonValues.copy(value);
            return this;
        }

        /**
         * Sets the raw json fields that this version could not map to known fields.
         * That unknown data is accessible via {@link CheckFeatures#getNode()}.
         * This method always replaces <b>all</b> unknown nodes.
         */
        public Builder setUnknownFields(ObjectNode node) {
            // Stores the given reference; the CheckFeatures constructor passes it through
            // JsonValues.copyNode when build() runs.
            this.unknownFields = node;
            return this;
        }

        /**
         * Sets all unknown ids for this object.
         * This method always replaces <b>all</b> unknown ids.
         */
        public Builder setUnknownIds(List<String> unknown) {
            this.unknownIds = unknown;
            return this;
        }

        public CheckFeatures build() {
            // The builder stays usable after build(); each call snapshots the current flags into a
            // new FieldSet.
            return new CheckFeatures(this, new FieldSet(presence));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    public static class Editor implements ModelBuilder {
        /**
         * Only the unknown-data setters are exposed, so an Editor never sets any flag and every
         * instance it builds has all five flags absent.
         */
        private final Builder builder = new Builder();

        public Editor() {
        }

        public Editor(CheckFeatures copyFrom) {
            copyFrom(copyFrom);
        }

        /**
         * Copies the unknown ids of an instance, and the unknown fields they name.
         */
        public Editor copyFrom(CheckFeatures object) {
            // This runs first because the check below reads the ids back from builder, not from
            // the source object.
            setUnknownIds(object.unknownIds);
            // An empty or null id list, or null unknownFields, leaves unknownFields unset.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && object.unknownFields != null) {
                // Keep only the unknown fields listed in the unknown ids
                ObjectNode reference = object.unknownFields.deepCopy().retain(builder.unknownIds);
                // For unknownIds ["a"] and unknownFields {"a":1,"b":2}, the editor keeps {"a":1};
                // the deep copy before retain leaves the source node intact.
                setUnknownFields(reference);
            }
            return this;
        }

        /**
         * @see Builder#setUnknownFields(ObjectNode)
         */
        public Editor setUnknownFields(ObjectNode node) {
            builder.setUnknownFields(node);
            return this;
        }

        /**
         * @see Builder#setUnknownIds(List)
         */
        public Editor setUnknownIds(List<String> unknown) {
            builder.setUnknownIds(unknown);
            return this;
        }

        public CheckFeatures build() {
            return builder.build();
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    public CheckFeatures copy() {
        // Builds through Editor, so the copy carries the unknown data only and none of the flag
        // values.
        return new Editor(this).build();
    }

    public static final Mapper mapper = new Mapper();

    public static class Mapper implements ModelMapper<CheckFeatures, FieldWriter, FieldReader, ObjectType> {
        @Override
        public void write(FieldWriter w, CheckFeatures o) {
            // Field order here is alphabetical by JSON name and must match read() exactly.
            // Only presence flags and values are written; the unknown data is not.
            w.write(o.showAndroidMoods, o.fields.hasShowAndroidMoods);
            // o and its fields are read without a null check, so callers pass a non-null instance.
            w.write(o.showIosPremiumUpsells, o.fields.hasShowIosPremiumUpsells);
            w.write(o.showRecs, o.fields.hasShowRecs);
            w.write(o.showUniteCarousel, o.fields.hasShowUniteCarousel);
            w.write(o.showUniteHome, o.fields.hasShowUniteHome);
        }

        @Override
        public Builder read(FieldReader r, ObjectType ignored) {
            // A flag read as false leaves that setter uncalled, so the field stays absent in the
            // returned builder, which the caller still has to build.
            Builder builder = new Builder();
            // These reads follow the write order in write(). Reordering either method without
            // the other misassigns values.
            if (r.readFlag()) builder.setShowAndroidMoods(r.readBoolean());
            if (r.readFlag()) builder.setShowIosPremiumUpsells(r.readBoolean());
            if (r.readFlag()) builder.setShowRecs(r.readBoolean());
            if (r.readFlag()) builder.setShowUniteCarousel(r.readBoolean());
            if (r.readFlag()) builder.setShowUniteHome(r.readBoolean());
            return builder;
        }

        @Override
        public String getName() {
            // The same string as type() and the prefix of identityKey().
            return "checkFeatures";
        }

        @Override
        public ObjectType getObjectType() {
            return objectType;
        }

        @Override
        public CheckFeatures merge(CheckFeatures base, CheckFeatures override, MergeContext context) {
            // base may be null, but override is dereferenced directly and must be non-null.
            FieldSet baseFields = base != null ? base.fields : null;
            FieldSet overrideFields = override.fields;
            CheckFeatures version = null;
            // A change is recorded only when some field's presence or value differs between base
            // and override, as judged by JsonValues.isChanged.
            if (baseFields == null ||
                    JsonValues.isChanged(baseFields.hasShowRecs, overrideFields.hasShowRecs, base.showRecs, override.showRecs) ||
                    JsonValues.isChanged(baseFields.hasShowAndroidMoods, overrideFields.hasShowAndroidMoods, base.showAndroidMoods, override.showAndroidMoods) ||
                    JsonValues.isChanged(baseFields.hasShowUniteHome, overrideFields.hasShowUniteHome, base.showUniteHome, override.showUniteHome) ||
                    JsonValues.isChanged(baseFields.hasShowUniteCarousel, overrideFields.hasShowUniteCarousel, base.showUniteCarousel, override.showUniteCarousel) ||
                    JsonValues.isChanged(baseFields.hasShowIosPremiumUpsells, overrideFields.hasShowIosPremiumUpsells, base.showIosPremiumUpsells, override.showIosPremiumUpsells)) {
                // Builder(base) takes base's present fields, then copyFrom(override) overwrites
                // only the ones override has present. For base with show_recs true and override
                // with show_unite_home false, the result has both flags present. With no base, the
                // override itself is used.
                version = base != null ? new Builder(base).copyFrom(override).build() : override;
                // version is assigned twice and so is not effectively final; the lambda below
                // needs this final alias.
                CheckFeatures changed = version;
                // The context receives the schema and a callback that writes the merged instance
                // through this mapper's write.
                context.record(version, schema, w -> {
                    write(w, changed);
                });
            }
            // A result is returned only when the context lists override as changed, and null
            // otherwise. If no field differed above, version is still null and the merged instance
            // is built afresh from base and override.
            if (context.changed().contains(override)) {
                return version != null ? version : base != null ? new Builder(base).copyFrom(override).build() : override;
            }
            return null;
        }

        /**
         * The schema lists the fields in the same alphabetical order that write() writes them.
         */
        public final Schema schema = Schema.builder("_checkFeatures").field("_show_android_moods").field("_show_ios_premium_upsells").field("_show_recs").field("_show_unite_carousel").field("_show_unite_home").build();

        @Override
        public Schema getSchema() {
            return schema;
        }

        /**
         * Returned by getObjectType; read ignores the ObjectType passed to it.
         */
        final ObjectType objectType = ObjectType.CHECK_FEATURES;
    }
}
