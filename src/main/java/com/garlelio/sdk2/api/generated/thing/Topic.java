/*
 * Holds four optional fields: two numbers, confidence and sourceScore, and two strings, groupingId
 * and name. Each has a flag saying whether it was set, and any other JSON members are carried
 * along in extra. fromJson deep-copies its input and removes each known key, mapping source_score
 * and grouping_id to their fields. What is left becomes extra, and toJson rebuilds the object from
 * the set fields and extra. Parcelling works through that JSON string. Serializer writes and reads
 * the four fields in one fixed order, with a presence flag per field.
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

public class Topic implements Parcelable, NodeAction, Authenticated {

    /**
     * getParser returns this, so generic code can parse a Topic from JSON without naming the
     * class.
     */
    public static final Parser<Topic> jsonFactory = Topic::fromJson;

    /**
     * Reads back the single JSON string that writeToParcel writes; both sides must agree on that
     * one-string layout.
     */
    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        public Topic createFromParcel(Parcel in) {
            return fromJson(JsonValues.parse(in.readString()));
        }
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    public static final Serializer serializer = new Serializer();

    /**
     * Builder setters fill these flags in, and build copies them into an immutable Presence, so a
     * built Topic keeps its flags even if the builder is changed afterwards.
     */
    private static class PresenceBuilder {
        private boolean hasConfidence;
        private boolean hasGroupingId;
        private boolean hasName;
        private boolean hasSourceScore;
    }

    /**
     * Keeps "set to null" apart from "never set" for each field; toJson writes a key only when its
     * flag is true.
     */
    public static class Presence {
        public final boolean hasConfidence;
        public final boolean hasGroupingId;
        public final boolean hasName;
        public final boolean hasSourceScore;
        private Presence(PresenceBuilder builder) {
            this.hasConfidence = builder.hasConfidence;
            this.hasGroupingId = builder.hasGroupingId;
            this.hasName = builder.hasName;
            this.hasSourceScore = builder.hasSourceScore;
        }
    }

    public final Presence presence;
    public final Double confidence;
    public final String groupingId;
    public final String name;
    public final Double sourceScore;

    /**
     * Holds the JSON members fromJson did not map to a field; unknownIds names keys in here that
     * equals and hashCode check one by one.
     */
    private final ObjectNode extra;
    private final List<String> unknownIds;


    private Topic(Builder builder, Presence presence) {
        this.presence = presence;
        this.confidence = JsonValues.copy(builder.confidence);
        this.groupingId = JsonValues.copy(builder.groupingId);
        this.name = JsonValues.copy(builder.name);
        this.sourceScore = JsonValues.copy(builder.sourceScore);

        // Json representation
        this.extra = JsonValues.copyNode(builder.extra, "feed_item_id");
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }


    /**
     * Returns null for a missing node or JSON null; a non-object node fails the cast. For example,
     * {"name":"n","confidence":0.5,"foo":true} sets name and confidence, leaves the grouping_id
     * and source_score flags false so toJson omits those keys, and yields extra {"foo":true}.
     */
    public static Topic fromJson(JsonNode jsonNode) {
        if (jsonNode == null || jsonNode.isNull()) return null;
        ObjectNode node = (ObjectNode) jsonNode;
        node = node.deepCopy();
        Builder builder = new Builder();
        {
            JsonNode child = node.remove("confidence");
            if (child != null) {
                builder.setConfidence(JsonValues.asDouble(child));
            }
        }
        {
            JsonNode child = node.remove("grouping_id");
            if (child != null) {
                builder.setGroupingId(JsonValues.asString(child));
            }
        }
        {
            JsonNode child = node.remove("name");
            if (child != null) {
                builder.setName(JsonValues.asString(child));
            }
        }
        {
            JsonNode child = node.remove("source_score");
            if (child != null) {
                builder.setSourceScore(JsonValues.asDouble(child));
            }
        }
        {
            // Removed before the size check so "_unknownIds" never ends up among the extra
            // members.
            List<String> unknowns = JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER);
            builder.setUnknownIds(unknowns);
        }
        // When only known keys were present, builder.extra stays null instead of becoming an empty
        // object.
        if (node.size() > 0) builder.setExtra(node);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Set fields go in first in a fixed order and extra is merged after them, so a same-named
        // key in an extra node supplied through setExtra replaces the field's value.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasConfidence) node.put("confidence", JsonValues.toJsonValue(confidence));
        if (presence.hasGroupingId) node.put("grouping_id", JsonValues.toJsonValue(groupingId));
        if (presence.hasName) node.put("name", JsonValues.toJsonValue(name));
        if (presence.hasSourceScore) node.put("source_score", JsonValues.toJsonValue(sourceScore));
        if (extra != null) node.putAll(extra);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String getCacheKey() {
        return "Topic" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String getName() {
        return "Topic";
    }

    @Override
    public String toString() {
        // Prefixes the JSON with the type name, e.g. Topic{"name":"n"}.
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

        result = 31 * result + (confidence != null ? confidence.hashCode() : 0);
        result = 31 * result + (groupingId != null ? groupingId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (sourceScore != null ? sourceScore.hashCode() : 0);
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
        // Needs an exact class match, so an instance of a subclass is never equal to a Topic.
        if (other == null || getClass() != other.getClass()) return false;

        Topic that = (Topic) other;


        // Compares the union of both sides' ids, so a key listed by only one side still has to
        // match. A missing entry counts as null.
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

        // Double.equals compares bit patterns, so two NaN values count as equal, while 0.0 and
        // -0.0 do not.
        if (confidence != null ? !confidence.equals(that.confidence) : that.confidence != null) return false;
        if (groupingId != null ? !groupingId.equals(that.groupingId) : that.groupingId != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (sourceScore != null ? !sourceScore.equals(that.sourceScore) : that.sourceScore != null) return false;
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

    public Topic copy() {
        return null;
    }

    @Override
    public Model convertModel(Model in) {
        return convert(in);
    }

    public Topic convert(Model input) {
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
        // The whole toJson string, including extra and _unknownIds, is written as one value for
        // CREATOR to parse.
        dest.writeString(toJson().toString());
    }
    @Override
    public ObjectNode getNode() {
        // A deep copy, so callers cannot change this instance's extra members.
        return extra == null ? null : extra.deepCopy();
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself rather than a copy.
        return unknownIds;
    }

    @Override
    public Map<String, Object> getProperties() {
        // Each call returns a new, empty map.
        Map<String, Object> props = new HashMap<>();
        return props;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }
    /**
     * A mutable builder; each call to build takes a fresh Presence snapshot, so builds made
     * earlier are unaffected by later setter calls.
     */
    public static class Builder implements ModelBuilder {

        protected Double confidence;
        protected String groupingId;
        protected String name;
        protected Double sourceScore;


        private ObjectNode extra;
        private List<String> unknownIds;

        private PresenceBuilder presence = new PresenceBuilder();

        @Override
        public Model buildModel() {
            return build();
        }

        /**
         * Each setter marks its field present even when given null; fields whose setter is never
         * called stay absent.
         */
        public Builder setConfidence(Double confidence) {
            this.presence.hasConfidence = true;
            this.confidence = JsonValues.copy(confidence);
            return this;
        }

        public Builder setGroupingId(String groupingId) {
            this.presence.hasGroupingId = true;
            this.groupingId = JsonValues.copy(groupingId);
            return this;
        }

        public Builder setName(String name) {
            this.presence.hasName = true;
            this.name = JsonValues.copy(name);
            return this;
        }

        public Builder setSourceScore(Double sourceScore) {
            this.presence.hasSourceScore = true;
            this.sourceScore = JsonValues.copy(sourceScore);
            return this;
        }

        /**
         * Stored without copying; fromJson passes its own private deep copy here.
         */
        public Builder setExtra(ObjectNode extra) {
            this.extra = extra;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public Topic build()  {
            return new Topic(this, new Presence(presence));
        }
    }



    public static class Serializer implements Codec<Topic, FieldWriter, FieldReader, ObjectType> {
        @Override
        public void write(FieldWriter writer, Topic model) {
            write(writer, model, true);
        }

        /**
         * Three cases. When present is false, only a field count goes out. A null model writes
         * just the header. Otherwise the header is followed by the four fields, each with its
         * presence flag.
         */
        public void write(FieldWriter writer, Topic model, boolean present) {
            if (!present) {
                // When not present, only a count is written: a base of 1 plus one for each of the
                // four fields, which makes 5.
                int fieldCount = 1;
                fieldCount++;
                fieldCount++;
                fieldCount++;
                fieldCount++;

                writer.writeInt(fieldCount);
            } else if (model == null) {
                // A null model writes the header alone, with no field data after it.
                writer.writeTag(model, true);
            } else {
                // Header
                writer.writeTag(model, true);

                // Fields
                writer.write(model.confidence, model.presence.hasConfidence);
                // The field order here fixes the stream layout and must match the order of reads
                // in read().
                writer.write(model.groupingId, model.presence.hasGroupingId);
                writer.write(model.name, model.presence.hasName);
                writer.write(model.sourceScore, model.presence.hasSourceScore);
            }
        }

        @Override
        public Builder read(FieldReader reader, ObjectType schema) {
            Builder builder = new Builder();

            if (reader.readFlag()) {
                // The setter runs only when the stream flag is set, so hasConfidence ends up
                // matching the flag that was written.
                builder.setConfidence(reader.readDouble());
            }
            if (reader.readFlag()) {
                builder.setGroupingId(reader.readString());
            }
            if (reader.readFlag()) {
                builder.setName(reader.readString());
            }
            if (reader.readFlag()) {
                builder.setSourceScore(reader.readDouble());
            }
            return builder;
        }

    }

}
