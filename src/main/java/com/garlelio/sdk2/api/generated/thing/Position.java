/*
 * Position is an immutable value with seven optional fields, created only through its Builder,
 * which records in a PresenceBuilder which setters ran and freezes those flags into a Presence
 * when build() is called. fromJson moves the known snake_case keys of a copied object node into a
 * Builder and keeps any leftover keys as extras. toJson reverses this by writing only the present
 * fields, then the extras and the _unknownIds list. Parcelable support sends the object as that
 * JSON string, while the nested Serializer writes and reads the fields through FieldWriter and
 * FieldReader in one fixed order. equals and hashCode look at field values and extras, not at the
 * presence flags.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;

public class Position implements Parcelable, com.garlelio.sdk2.api.Thing, com.garlelio.sdk2.api.Authenticated {

    /**
     * Method reference to fromJson, handed out by getParser so generic code can turn a JSON node
     * into this type; it yields null for a missing or JSON-null node.
     */
    public static final com.garlelio.sdk2.api.model.Parser<com.garlelio.sdk2.api.generated.thing.Position> PARSER = com.garlelio.sdk2.api.generated.thing.Position::fromJson;

    /**
     * The Serializer has no fields, so this one shared instance can serve every caller.
     */
    public static final com.garlelio.sdk2.api.generated.thing.Position.Serializer SERIALIZER = new Serializer();

    @Override
    public com.garlelio.sdk2.api.model.Parser<com.garlelio.sdk2.api.generated.thing.Position> getParser() {
        return PARSER;
    }


    public final java.lang.Integer nodeIndex;

    public final java.lang.Integer page;

    public final java.lang.Integer percent;

    public final java.lang.Integer section;

    public final com.garlelio.sdk2.api.codec.Timestamp timeUpdated;

    public final java.lang.Integer timeSpent;

    public final com.garlelio.sdk2.api.generated.enums.Stage view;

    /**
     * Whether or not this thing has a value or is null for each field
     */
    public final com.garlelio.sdk2.api.generated.thing.Position.Presence presence;

    /**
     * JSON keys that matched no known field in fromJson, kept so toJson can write them back; it
     * stays null when no keys were left over.
     */
    private final com.fasterxml.jackson.databind.node.ObjectNode extras;
    /**
     * Names read from the _unknownIds key; equals and hashCode look up each of these names in
     * extras.
     */
    private final java.util.List<java.lang.String> unknownIds;

    /**
     * One flag per field, set once the matching Builder setter has run, even with a null argument;
     * toJson and Serializer.write consult these flags to decide what to emit.
     */
    public static class Presence {
        public final boolean nodeIndex;
        public final boolean page;
        public final boolean percent;
        public final boolean section;
        public final boolean timeUpdated;
        public final boolean timeSpent;
        public final boolean view;

        private Presence(com.garlelio.sdk2.api.generated.thing.Position.PresenceBuilder builder) {
            this.nodeIndex = builder.nodeIndex;
            this.page = builder.page;
            this.percent = builder.percent;
            this.section = builder.section;
            this.timeUpdated = builder.timeUpdated;
            this.timeSpent = builder.timeSpent;
            this.view = builder.view;
        }
    }

    /**
     * Mutable counterpart of Presence owned by a Builder; the Presence constructor copies its
     * flags, so a built object is unaffected by later setter calls.
     */
    private static class PresenceBuilder {
        private boolean nodeIndex;
        private boolean page;
        private boolean percent;
        private boolean section;
        private boolean timeUpdated;
        private boolean timeSpent;
        private boolean view;
    }

    /**
     * Reachable only from Builder.build, which passes a newly made Presence for this object alone;
     * each value is taken through the JsonValues copy helpers rather than read straight from the
     * builder.
     */
    private Position(com.garlelio.sdk2.api.generated.thing.Position.Builder builder, com.garlelio.sdk2.api.generated.thing.Position.Presence presence) {
        this.presence = presence;
        this.nodeIndex = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.nodeIndex);
        this.page = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.page);
        this.percent = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.percent);
        this.section = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.section);
        this.timeUpdated = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.timeUpdated);
        this.view = (com.garlelio.sdk2.api.generated.enums.Stage) com.garlelio.sdk2.api.codec.JsonValues.copy(builder.view);
        this.timeSpent = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.timeSpent);
        this.extras = com.garlelio.sdk2.api.codec.JsonValues.copyNode(builder.extras, "item_id");
        this.unknownIds = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.unknownIds);
    }

    @Override
    public void describeFields(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public com.garlelio.sdk2.api.generated.thing.Position asNull() {
        return null;
    }

    @Override
    public com.garlelio.sdk2.api.model.Model asNode() {
        return asNull();
    }

    public com.garlelio.sdk2.api.generated.thing.Position convertOrNull(com.garlelio.sdk2.api.model.Model model) {
        return null;
    }

    @Override
    public com.garlelio.sdk2.api.model.Model convert(com.garlelio.sdk2.api.model.Model model) {
        return convertOrNull(model);
    }

    @Override
    public String getTypeName() {
        // Also the prefix of toString, so a Position holding only page 3 prints as
        // Position{"page":3}.
        return "Position";
    }

    @Override
    public com.garlelio.sdk2.api.Authenticated.AuthType getAuthType() {
        return com.garlelio.sdk2.api.Authenticated.AuthType.NONE;
    }

    public static com.garlelio.sdk2.api.generated.thing.Position fromJson(com.fasterxml.jackson.databind.JsonNode node) {
        // Missing input and JSON null both give null rather than an empty Position; any other node
        // that is not an object fails the ObjectNode cast with a ClassCastException.
        if (node == null || node.isNull()) return null;

        // Works on a deep copy because each known key is removed as it is read; removing keys from
        // the caller's node would strip fields from it.
        com.fasterxml.jackson.databind.node.ObjectNode src = ((ObjectNode) node).deepCopy();
        com.garlelio.sdk2.api.generated.thing.Position.Builder builder = new com.garlelio.sdk2.api.generated.thing.Position.Builder();

        // Known Fields
        com.fasterxml.jackson.databind.JsonNode nodeIndex = src.remove("node_index");
        // A key present with a JSON null value still returns a non-null NullNode here, so the
        // setter runs and the field is marked present even though its value may be null.
        if (nodeIndex != null) {
            builder.setNodeIndex(com.garlelio.sdk2.api.codec.JsonValues.asInteger(nodeIndex));
        }
        com.fasterxml.jackson.databind.JsonNode page = src.remove("page");
        if (page != null) {
            builder.setPage(com.garlelio.sdk2.api.codec.JsonValues.asInteger(page));
        }
        com.fasterxml.jackson.databind.JsonNode percent = src.remove("percent");
        if (percent != null) {
            builder.setPercent(com.garlelio.sdk2.api.codec.JsonValues.asInteger(percent));
        }
        com.fasterxml.jackson.databind.JsonNode section = src.remove("section");
        if (section != null) {
            builder.setSection(com.garlelio.sdk2.api.codec.JsonValues.asInteger(section));
        }
        com.fasterxml.jackson.databind.JsonNode timeUpdated = src.remove("time_updated");
        if (timeUpdated != null) {
            builder.setTimeUpdated(com.garlelio.sdk2.api.codec.JsonValues.toTimestamp(timeUpdated));
        }
        com.fasterxml.jackson.databind.JsonNode view = src.remove("view");
        if (view != null) {
            builder.setView(com.garlelio.sdk2.api.generated.enums.Stage.fromJson(view));
        }
        com.fasterxml.jackson.databind.JsonNode timeSpent = src.remove("time_spent");
        if (timeSpent != null) {
            builder.setTimeSpent(com.garlelio.sdk2.api.codec.JsonValues.asInteger(timeSpent));
        }

        // Unknown Fields
        builder.setUnknownIds(com.garlelio.sdk2.api.codec.JsonValues.readList(src.remove("_unknownIds"), com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER));
        // _unknownIds and every known key have already been removed, so only unmatched keys
        // remain: input {"page":3,"foo":1} leaves extras as {"foo":1}, and input with only known
        // keys leaves extras null.
        if (src.size() > 0) {
            builder.setExtras(src);
        }
        return builder.build();
    }

    @Override
    public com.fasterxml.jackson.databind.node.ObjectNode toJson() {
        com.fasterxml.jackson.databind.node.ObjectNode dst = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();

        // Only fields whose presence flag is set are written, so a field that was never set is
        // left out while one set to null still gets its key; fromJson therefore restores the same
        // presence flags.
        if (this.presence.nodeIndex) {
            dst.put("node_index", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.nodeIndex));
        }
        if (this.presence.page) {
            dst.put("page", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.page));
        }
        if (this.presence.percent) {
            dst.put("percent", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.percent));
        }
        if (this.presence.section) {
            dst.put("section", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.section));
        }
        if (this.presence.timeSpent) {
            dst.put("time_spent", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.timeSpent));
        }
        if (this.presence.timeUpdated) {
            dst.put("time_updated", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.timeUpdated));
        }
        if (this.presence.view) {
            dst.put("view", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.view));
        }
        // Extras are merged after the known fields, so an extras key with the same name as a known
        // field replaces the value written above.
        if (this.extras != null) {
            dst.putAll(this.extras);
        }
        // fromJson removes and reads back this key, so the unknown-id list survives a Parcel round
        // trip.
        com.garlelio.sdk2.api.codec.JsonValues.put(dst, "_unknownIds", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.unknownIds));
        return dst;
    }

    @Override
    public int hashCode() {
        // Routes through hashCodeFor so that hashCode and equals, which also routes through its
        // For variant, share one entry point.
        return hashCodeFor(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeFor(Model.EqualityMode equalityMode) {
        if (equalityMode == null) {
            equalityMode = Model.EqualityMode.IDENTITY;
        }
        if (equalityMode == Model.EqualityMode.IDENTITY) {
            equalityMode = Model.EqualityMode.STATE;
        }

        // Each step is hash = 31 * hash + part, with a null part counting as 0; with no unknown
        // ids, no extras and only page = 5, the running value goes 5, 155, 4805, 148955, 4617605,
        // 143145755 and then 4437518405, which int overflow wraps to 142551109.
        int hash = 0;
        // Values stored under the unknown-id keys are mixed in first, in list order, and only when
        // both the list and extras exist.
        if (unknownIds != null && extras != null) {
            for (String k : unknownIds) {
                com.fasterxml.jackson.databind.JsonNode v = extras.get(k);
                hash = 31 * hash + (v != null ? v.hashCode() : 0);
            }
        }
        hash = 31 * hash + (nodeIndex != null ? nodeIndex.hashCode() : 0);
        hash = 31 * hash + (page != null ? page.hashCode() : 0);
        hash = 31 * hash + (percent != null ? percent.hashCode() : 0);
        hash = 31 * hash + (section != null ? section.hashCode() : 0);
        hash = 31 * hash + (timeUpdated != null ? timeUpdated.hashCode() : 0);
        hash = 31 * hash + (view != null ? view.hashCode() : 0);
        hash = 31 * hash + (timeSpent != null ? timeSpent.hashCode() : 0);
        hash = 31 * hash + (extras != null ? extras.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        return equalsFor(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsFor(Model.EqualityMode equalityMode, Object o) {
        if (equalityMode == null) {
            equalityMode = Model.EqualityMode.IDENTITY;
        }
        if (equalityMode == Model.EqualityMode.IDENTITY) {
            equalityMode = Model.EqualityMode.STATE;
        }

        if (this == o) return true;
        // An exact class match is required, so an instance of any other class is never equal to a
        // Position.
        if (o == null || getClass() != o.getClass()) return false;
        com.garlelio.sdk2.api.generated.thing.Position t = (com.garlelio.sdk2.api.generated.thing.Position) o;
        // Both objects' unknown-id lists are merged into one set, so a key named on either side
        // must hold equal values in both extras, compared with ANY_NUMERICAL.
        if (unknownIds != null || t.unknownIds != null) {
            java.util.Set<java.lang.String> k = new java.util.HashSet<>();
            if (unknownIds != null) k.addAll(unknownIds);
            if (t.unknownIds != null) k.addAll(t.unknownIds);
            for (String kk : k) {
                com.fasterxml.jackson.databind.JsonNode value = (extras != null ? extras.get(kk) : null);
                com.fasterxml.jackson.databind.JsonNode otherValue = (t.extras != null ? t.extras.get(kk) : null);
                if (!com.garlelio.util.json.JsonComparator.areEqual(value, otherValue, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        // Fields are compared by value only and the presence flags are never consulted, so a field
        // set to null and a field never set count as equal.
        if (nodeIndex != null ? !nodeIndex.equals(t.nodeIndex) : t.nodeIndex != null) return false;
        if (page != null ? !page.equals(t.page) : t.page != null) return false;
        if (percent != null ? !percent.equals(t.percent) : t.percent != null) return false;
        if (section != null ? !section.equals(t.section) : t.section != null) return false;
        if (timeUpdated != null ? !timeUpdated.equals(t.timeUpdated) : t.timeUpdated != null) return false;
        if (view != null ? !view.equals(t.view) : t.view != null) return false;
        if (timeSpent != null ? !timeSpent.equals(t.timeSpent) : t.timeSpent != null) return false;
        if (!com.garlelio.util.json.JsonComparator.areEqual(extras, t.extras, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public java.lang.String toLogString() {
        return "Position" + com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public java.util.List<java.lang.String> getUnknowns() {
        return this.unknownIds;
    }

    @Override
    public com.fasterxml.jackson.databind.node.ObjectNode getNode() {
        // Hands out a deep copy so a caller cannot change this object's extras through it; null
        // when extras is null.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public java.util.Map<String, Object> toMap() {
    return new java.util.HashMap<>();
    }

    /**
     * Boilerplate Parcelable implementation
     */
    public static final Parcelable.Creator<com.garlelio.sdk2.api.generated.thing.Position> CREATOR = new Parcelable.Creator<com.garlelio.sdk2.api.generated.thing.Position>() {
        @Override
        public com.garlelio.sdk2.api.generated.thing.Position createFromParcel(Parcel in) { return fromParcel(in); }
        @Override
        public com.garlelio.sdk2.api.generated.thing.Position[] newArray(int size) { return newArrayOf(size); }
        public com.garlelio.sdk2.api.generated.thing.Position fromParcel(Parcel in) {
            // Reads back the single string written by writeToParcel and runs it through fromJson,
            // so a parcel carries exactly what toJson produced, extras and _unknownIds included.
            return com.garlelio.sdk2.api.generated.thing.Position.fromJson(com.garlelio.sdk2.api.codec.JsonValues.parse(in.readString()));
        }
        public com.garlelio.sdk2.api.generated.thing.Position[] newArrayOf(int size) {
            return new com.garlelio.sdk2.api.generated.thing.Position[size];
        }
    };

    /**
     * Boilerplate Parcelable implementation
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Boilerplate Parcelable implementation
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The whole object travels as one JSON string, and the flags argument plays no part.
        out.writeString(toJson().toString());
    }

    /**
     * Serializer for a model of this type, that can handle all field values.
     */
    public static class Serializer implements Codec<Position, FieldWriter, FieldReader, ObjectType> {

        @Override
        public void write(FieldWriter writer, Position position) {
            // The two-argument form always treats the value as present.
            write(writer, position, true);
        }

        @Override
        public Builder read(FieldReader reader, ObjectType schema) {
            // Each field is read as a boolean followed, when true, by its value, in the same order
            // write emits them (timeSpent before timeUpdated, unlike toJson), so adding or
            // reordering a field means changing both methods together; extras and unknown ids are
            // not restored here, and the caller receives the unbuilt Builder.
            Builder t = new Position.Builder();
            if (reader.readBoolean()) {
                t.setNodeIndex(reader.readInteger());
            }
            if (reader.readBoolean()) {
                t.setPage(reader.readInteger());
            }
            if (reader.readBoolean()) {
                t.setPercent(reader.readInteger());
            }
            if (reader.readBoolean()) {
                t.setSection(reader.readInteger());
            }
            if (reader.readBoolean()) {
                t.setTimeSpent(reader.readInteger());
            }
            if (reader.readBoolean()) {
                t.setTimeUpdated(reader.readTimestamp());
            }
            if (reader.readBoolean()) {
                // view arrives as a string and is turned back into a Stage through Stage.intern.
                t.setView(com.garlelio.sdk2.api.generated.enums.Stage.intern(reader.readString()));
            }
            return t;
        }

        public void write(FieldWriter writer, Position position, boolean present) {
            if (!present) {
                // When not present, the field writer is told 8 slots are empty, which corresponds to
                // the thing tag plus 7 fields.
                writer.skip(8);
            } else if (position == null) {
                // A present but null value writes only the tag and no field values.
                writer.writeTag(position, true);
            } else {
                writer.writeTag(position, true);
                // Each value goes out with its presence flag, and this order must match the reads
                // in read.
                writer.write(position.nodeIndex, position.presence.nodeIndex);
                writer.write(position.page, position.presence.page);
                writer.write(position.percent, position.presence.percent);
                writer.write(position.section, position.presence.section);
                writer.write(position.timeSpent, position.presence.timeSpent);
                writer.write(position.timeUpdated, position.presence.timeUpdated);
                writer.write(position.view, position.presence.view);
            }
        }
    }


    /**
     * Builder allows creating a new Position object.
     * Once it is built, it cannot be altered.
     */
    public static class Builder implements com.garlelio.sdk2.api.model.ModelBuilder {

        /**
         * Created in the constructor and handed to Presence at each build; every setter switches
         * its own flag on here.
         */
        private com.garlelio.sdk2.api.generated.thing.Position.PresenceBuilder presenceBuilder;

        protected java.lang.Integer nodeIndex;
        protected java.lang.Integer page;
        protected java.lang.Integer percent;
        protected java.lang.Integer section;
        protected com.garlelio.sdk2.api.codec.Timestamp timeUpdated;
        protected com.garlelio.sdk2.api.generated.enums.Stage view;
        protected java.lang.Integer timeSpent;

        private com.fasterxml.jackson.databind.node.ObjectNode extras;
        private java.util.List<java.lang.String> unknownIds;

        public Builder() {
            presenceBuilder = new com.garlelio.sdk2.api.generated.thing.Position.PresenceBuilder();
        }

        @Override
        public com.garlelio.sdk2.api.model.Model buildModel() {
            return build();
        }

        public Builder setNodeIndex(java.lang.Integer nodeIndex) {
            // The flag turns on even for a null argument, which is how an explicit null is told
            // apart from a field never set.
            this.presenceBuilder.nodeIndex = true;
            this.nodeIndex = com.garlelio.sdk2.api.codec.JsonValues.copy(nodeIndex);
            return this;
        }

        public Builder setPage(java.lang.Integer page) {
            this.presenceBuilder.page = true;
            this.page = com.garlelio.sdk2.api.codec.JsonValues.copy(page);
            return this;
        }

        public Builder setPercent(java.lang.Integer percent) {
            this.presenceBuilder.percent = true;
            this.percent = com.garlelio.sdk2.api.codec.JsonValues.copy(percent);
            return this;
        }

        public Builder setSection(java.lang.Integer section) {
            this.presenceBuilder.section = true;
            this.section = com.garlelio.sdk2.api.codec.JsonValues.copy(section);
            return this;
        }

        public Builder setTimeUpdated(com.garlelio.sdk2.api.codec.Timestamp timeUpdated) {
            this.presenceBuilder.timeUpdated = true;
            this.timeUpdated = com.garlelio.sdk2.api.codec.JsonValues.copy(timeUpdated);
            return this;
        }

        public Builder setView(com.garlelio.sdk2.api.generated.enums.Stage view) {
            this.presenceBuilder.view = true;
            this.view = (com.garlelio.sdk2.api.generated.enums.Stage) com.garlelio.sdk2.api.codec.JsonValues.copy(view);
            return this;
        }

        public Builder setTimeSpent(java.lang.Integer timeSpent) {
            this.presenceBuilder.timeSpent = true;
            this.timeSpent = com.garlelio.sdk2.api.codec.JsonValues.copy(timeSpent);
            return this;
        }

        /**
         * Extra, unknown fields.
         */
        public Builder setExtras(com.fasterxml.jackson.databind.node.ObjectNode extras) {
            // Stores the node as given; fromJson passes its working copy here only after every
            // known key has been removed.
            this.extras = extras;
            return this;
        }

        /**
         * Names of the unknown fields
         */
        public Builder setUnknownIds(java.util.List<java.lang.String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Builds the Position.
         */
        public com.garlelio.sdk2.api.generated.thing.Position build() {
            // A new Presence is taken on every call, so a Builder can be reused: two calls give
            // two objects, and setters used between the calls affect only the second.
            return new Position(this, new Presence(presenceBuilder));
        }
    }
}
