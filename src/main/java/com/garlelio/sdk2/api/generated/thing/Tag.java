/*
 * Holds one optional string field, tag, plus a record of whether it was set, and carries any other
 * JSON members it received so they survive a round trip. fromJson deep-copies its input and
 * removes the "tag" and "_unknownIds" keys. What is left becomes extra, and toJson puts everything
 * back together. Parcelling works through that same JSON string. Serializer moves the field
 * through FieldWriter and FieldReader, one presence flag per field. equals and hashCode compare
 * tag, the extra members named in unknownIds, and the whole of extra.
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
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Tag implements Parcelable, NodeAction, Authenticated {

    /**
     * getParser returns this, so generic code can turn JSON into a Tag without naming the class.
     */
    public static final Parser<Tag> jsonFactory = Tag::fromJson;

    /**
     * The parcel format is the single JSON string written by writeToParcel, so this must read
     * exactly one string to stay in step with it.
     */
    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        public Tag createFromParcel(Parcel in) {
            return fromJson(JsonValues.parse(in.readString()));
        }
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public static final Serializer serializer = new Serializer();

    /**
     * Mutable flags filled in by Builder setters; build copies them into an immutable Presence, so
     * later setter calls on the same builder do not change an already built Tag.
     */
    private static class PresenceBuilder {
        private boolean tagSet;
    }

    /**
     * Lets a tag that was set to null be told apart from one never set: setTag(null) makes tagSet
     * true, and toJson then writes the "tag" key even though the value is null.
     */
    public static class Presence {
        public final boolean tagSet;
        private Presence(PresenceBuilder builder) {
            this.tagSet = builder.tagSet;
        }
    }

    public final Presence presence;
    public final String tag;

    /**
     * Holds the JSON members fromJson did not consume; unknownIds lists keys inside it that equals
     * and hashCode look up one by one.
     */
    private final ObjectNode extra;
    private final List<String> unknownIds;


    /**
     * Private, so Builder.build is the only way to create an instance.
     */
    private Tag(Builder builder, Presence presence) {
        this.presence = presence;
        this.tag = JsonValues.copy(builder.tag);

        // Json representation
        this.extra = JsonValues.copyNode(builder.extra, "item_id");
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }


    /**
     * Returns null for a missing node or JSON null; a non-object node fails the cast. The deep
     * copy lets keys be removed without touching the caller's node. For example, {"tag":"a","x":1}
     * yields tag "a" with tagSet true, and extra {"x":1}.
     */
    public static Tag fromJson(JsonNode jsonNode) {
        if (jsonNode == null || jsonNode.isNull()) return null;
        ObjectNode node = (ObjectNode) jsonNode;
        node = node.deepCopy();
        Builder builder = new Builder();
        {
            JsonNode child = node.remove("tag");
            if (child != null) {
                builder.setTag(JsonValues.asString(child));
            }
        }
        {
            // Removed here so that "_unknownIds" never ends up among the extra members.
            List<String> unknowns = JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER);
            builder.setUnknownIds(unknowns);
        }
        // With no leftover members, builder.extra stays null rather than becoming an empty object,
        // which is what getNode and the null checks in equals see.
        if (node.size() > 0) builder.setExtra(node);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.tagSet) node.put("tag", JsonValues.toJsonValue(tag));
        if (extra != null) node.putAll(extra);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String getCacheKey() {
        return "Tag" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String getName() {
        return "Tag";
    }

    @Override
    public String toString() {
        // Prefixes the JSON with the type name, e.g. Tag{"tag":"a"}.
        return getName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashCode(Model.EqualityMode.IDENTITY);
    }


    @SuppressWarnings("PointlessArithmeticExpression")
    @Override
    public int hashCode(Model.EqualityMode mode) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        int result = 0;

        if (unknownIds != null && extra != null) {
            for (String unknown: unknownIds) {
                JsonNode unknownNode = extra.get(unknown);
                result = 31 * result + (unknownNode != null ? unknownNode.hashCode() : 0);
            }
        }

        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);

        return result;
    }

    @Override
    public boolean equals(Object other) {
        return equals(Model.EqualityMode.IDENTITY, other);
    }

    @Override
    public boolean equals(Model.EqualityMode mode, Object other) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        Tag that = (Tag) other;


        // Takes the union of both id lists so that a key named by either side is compared. If one
        // side lacks the entry, null is compared against the other side's node.
        if (unknownIds != null || that.unknownIds != null) {
            Set<String> allUnknowns = new HashSet<>();
            if (unknownIds != null) allUnknowns.addAll(unknownIds);
            if (that.unknownIds != null) allUnknowns.addAll(that.unknownIds);

            for (String unknown: allUnknowns) {
                JsonNode mine = extra != null ? extra.get(unknown) : null;
                JsonNode theirs = that.extra != null ? that.extra.get(unknown) : null;
                if (!JsonComparator.areEqual(mine, theirs, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        // Null-safe string comparison: two null tags are equal, and null never equals a non-null
        // tag.
        if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;
        if (!JsonComparator.areEqual(extra, that.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getParser() {
        return jsonFactory;
    }

    @Override
    public Model copyModel() {
        return copy();
    }

    public Tag copy() {
        return null;
    }

    @Override
    public Model convertModel(Model in) {
        return convert(in);
    }

    public Tag convert(Model input) {
        return null;
    }


    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes toJson as one string, including the extra members and _unknownIds, which CREATOR
        // parses back.
        dest.writeString(toJson().toString());
    }
    @Override
    public ObjectNode getNode() {
        // Hands out a deep copy, so callers cannot change this instance's extra members.
        return extra == null ? null : extra.deepCopy();
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return unknownIds;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = new HashMap<>();
        return props;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }
    /**
     * Mutable and not shared; build may be called more than once, and each result gets its own
     * Presence snapshot.
     */
    public static class Builder implements ModelBuilder {

        protected String tag;


        private ObjectNode extra;
        private List<String> unknownIds;

        private PresenceBuilder presence = new PresenceBuilder();

        @Override
        public Model buildModel() {
            return build();
        }

        /**
         * Marks the field present whatever the value, so passing null still counts as set.
         */
        public Builder setTag(String tag) {
            this.presence.tagSet = true;
            this.tag = JsonValues.copy(tag);
            return this;
        }

        public Builder setExtra(ObjectNode extra) {
            // Stored without copying; fromJson passes its own private deep copy here.
            this.extra = extra;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public Tag build()  {
            return new Tag(this, new Presence(presence));
        }
    }



    public static class Serializer implements Codec<Tag, FieldWriter, FieldReader, ObjectType> {
        @Override
        public void write(FieldWriter writer, Tag model) {
            write(writer, model, true);
        }

        /**
         * Three cases. When present is false, only a field count is written. A null model gets
         * just the header. Otherwise the header is followed by the field, together with its
         * presence flag.
         */
        public void write(FieldWriter writer, Tag model, boolean present) {
            // When not present, only a count is written: a base of 1 plus one for the single tag
            // field, which makes 2.
            if (!present) {
                int fieldCount = 1;
                fieldCount++;

                writer.writeInt(fieldCount);
            } else if (model == null) {
                // A null model writes the header alone, with no field data after it.
                writer.writeTag(model, true);
            } else {
                // Header
                writer.writeTag(model, true);

                // Fields
                writer.write(model.tag, model.presence.tagSet);
            }
        }

        @Override
        public Builder read(FieldReader reader, ObjectType schema) {
            Builder builder = new Builder();

            // Must read fields in the same order write() emits them; one readFlag check per
            // field.
            if (reader.readFlag()) {
                builder.setTag(reader.readString());
            }
            return builder;
        }

    }

}
