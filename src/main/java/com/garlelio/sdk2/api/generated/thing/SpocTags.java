/*
 * Wraps one optional list of strings, im, read from a JSON object along with a presence flag, any
 * unrecognised keys (kept as extra) and the names listed under _unknownIds. fromJson strips the
 * known keys from a deep copy of the input and feeds them to SpocTagsBuilder. toJson writes im
 * only when its flag is set, then extra, then _unknownIds, and Parcel transport reuses that JSON
 * text. SpocTagsSerializer writes a marker and the flag-guarded list, and reads the list back
 * through the Schema held in its SpocTagsReadContext.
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
import com.garlelio.sdk2.api.model.Traversal;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpocTags implements Parcelable, NodeAction, Authenticated {
    public final List<String> im;
    /**
     * Records whether im was set on the builder; toJson and the serializer emit im only when this
     * is true, even if the list itself is null.
     */
    public final SpocTags.SpocTagsFlags flags;
    private final ObjectNode extra;
    private final List<String> unknownIds;

    /**
     * Method reference to fromJson, handed out by getParser.
     */
    public static final Parser<SpocTags> parser = SpocTags::fromJson;


    public SpocTags convertFrom(Model model) {
        return null;
    }

    @Override
    public boolean isIdentifiable() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Model emptyModel() {
        return empty();
    }

    @Override
    public Model fromModel(Model model) {
        return convertFrom(model);
    }

    public SpocTags empty() {
        return null;
    }

    /**
     * Private; instances come from SpocTagsBuilder.build, which snapshots the builder flags first.
     */
    private SpocTags(
            SpocTagsBuilder builder,
            SpocTagsFlags flags
    ) {
        this.flags = flags;
        this.im = JsonValues.copy(builder.im);
        this.extra = JsonValues.copyNode(builder.extra, new String[] {});
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public static SpocTags fromJson(JsonNode json) {
        // Returns null for a Java null or a JSON null; a node that is not an object throws
        // ClassCastException at the cast.
        if (json == null || json.isNull()) return null;
        ObjectNode obj = (ObjectNode) json;
        // Copies the input first so the removals below leave the caller's node intact.
        obj = obj.deepCopy();

        SpocTagsBuilder builder = new SpocTagsBuilder();

        JsonNode imNode = obj.remove("im");
        // A present key sets the flag and parses the node as a string list. For example,
        // {"im":["a"],"z":true} yields hasIm true and extra {"z":true}.
        if (imNode != null) builder.setIm(JsonValues.readList(imNode, JsonValues.STRING_PARSER));

        JsonNode _unknownIdsNode = obj.remove("_unknownIds");
        builder.setUnknownIds(JsonValues.readList(_unknownIdsNode, JsonValues.STRING_PARSER));

        // Keys that were not removed become extra; if none remain, extra stays null.
        if (obj.size() > 0) builder.setExtra(obj);

        return builder.build();
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes only the JSON text; createFromParcel parses it back through fromJson.
        parcel.writeString(toJson().toString());
    }

    public static final Creator<SpocTags> CREATOR = new Creator<SpocTags>() {

        @Override
        public SpocTags createFromParcel(Parcel parcel) {
            return fromJson(JsonValues.parse(parcel.readString()));
        }

        @Override
        public SpocTags[] newArray(int size) {
            return new SpocTags[size];
        }
    };

    @Override
    public ObjectNode toJson() {
        ObjectNode obj = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Uses the flag rather than a null check, so an explicitly set null list is still written
        // as a key.
        if (flags.hasIm) obj.put("im", JsonValues.toJsonValue(im));
        // Added after im; for parsed instances extra never contains "im" because fromJson removed
        // it.
        if (extra != null) obj.putAll(extra);
        JsonValues.put(obj, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return obj;
    }


    @Override
    public String type() {
        return "SpocTags";
    }

    @Override
    public String identityKey() {
        return "SpocTags" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        return type() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // Defaults to IDENTITY, matching equals(Object).
        return hashCode(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCode(Model.EqualityMode mode) {
        mode = mode != null ? mode : Model.EqualityMode.IDENTITY;
        int result = 0;
        // Hashes the extra nodes named in unknownIds first, in list order, with 0 for any name
        // missing from extra; then im and extra fold in with the 31 multiplier.
        if (unknownIds != null && extra != null) {
            for (String id : unknownIds) {
                JsonNode node = extra.get(id);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }
        if (mode == Model.EqualityMode.IDENTITY) {
        }
        if (mode == Model.EqualityMode.STATE) {
        }
        result = 31 * result + (im != null ? im.hashCode() : 0);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equals(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean equals(Model.EqualityMode mode, Object obj) {
        // A null mode is treated as IDENTITY.
        mode = mode != null ? mode : Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) {
        }
        if (mode == Model.EqualityMode.STATE) {
        }
        if (this == obj) return true;
        // Instances of different classes, subclasses included, are never equal.
        if (obj == null || getClass() != obj.getClass()) return false;
        SpocTags that = (SpocTags) obj;
        // Unknowns
        if (unknownIds != null || that.unknownIds != null) {
            // Merges both sides' unknown names and compares the matching extra nodes, treating a
            // missing node as null.
            Set<String> allUnknownIds = new HashSet<>();
            if (unknownIds != null) allUnknownIds.addAll(unknownIds);
            if (that.unknownIds != null) allUnknownIds.addAll(that.unknownIds);
            for (String id : allUnknownIds) {
                JsonNode thisNode = this.extra != null ? this.extra.get(id) : null;
                JsonNode thatNode =  that.extra != null ? that.extra.get(id) : null;
                if (!JsonComparator.areEqual(thisNode, thatNode, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        // im is compared with List.equals, so order and duplicates matter.
        if (im != null ? !im.equals(that.im) : that.im != null) return false;
        // The full extra objects are then compared with the ANY_NUMERICAL mode.
        if (!JsonComparator.areEqual(this.extra, that.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public void traverse(Traversal.Visitor visitor) {
    }


    /** Provides the parser that can be used to convert a node to this model. */
    @Override
    public Parser getParser() {
        return parser;
    }


    @Override
    public ObjectNode getNode() {
        // Returns a deep copy so callers cannot change this instance's extra.
        return extra != null ? extra.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list, not a copy.
        return unknownIds;
    }


    @Override
    public Map<String, Object> toMap() {
        Map<String,Object> result = new HashMap<>();
        return result;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    public static final SpocTagsSerializer serializer = new SpocTagsSerializer();

    public static class SpocTagsSerializer implements Codec<SpocTags, FieldWriter, FieldReader, SpocTagsSerializer.SpocTagsReadContext> {

        /**
         * Read context that carries the Schema used to decode im; it also passes that Schema to
         * the ObjectType constructor.
         */
        public static class SpocTagsReadContext extends ObjectType {

            public final Schema listReader;

            public SpocTagsReadContext(Schema listReader) {
                super(listReader);
                this.listReader = listReader;
            }
        }

        @Override
        public void write(FieldWriter writer, SpocTags value) {
            write(writer, value, true);
        }

        /**
         * Writes the marker, then im guarded by its flag, in the order read expects. When
         * present is false, two slots are skipped instead.
         */
        public void write(FieldWriter writer, SpocTags value, boolean present) {
            if (!present) {
                writer.skip(2);
                return;
            }
            if (value == null) {
                // For a null value only the marker call is made, and no im entry follows it.
                writer.write(value, true);
                return;
            }
            writer.write(value, true);

            // Paired with read, which reads one flag and, if it is true, one list value.
            writer.write(value.im, value.flags.hasIm);

        }

        @Override
        public SpocTagsBuilder read(FieldReader reader, SpocTagsReadContext readContext) {
            SpocTagsBuilder builder = new SpocTagsBuilder();
            // Call various set* methods as values are read through the reader.
            if (reader.readFlag()) {
                // Decodes the list through the context Schema and stores it via a callback. The
                // value is cast to a raw List before setIm, so element types are not checked here.
                reader.readValue(readContext.listReader, null, value -> builder.setIm((List) value));
            }

            return builder;
        }

    }


    /**
     * Mutable accumulator; setIm records presence, and build snapshots that presence into
     * SpocTagsFlags.
     */
    public static class SpocTagsBuilder implements ModelBuilder {

        protected List<String> im;

        private SpocTagsBuilderFlags flags = new SpocTagsBuilderFlags();
        private ObjectNode extra;
        private List<String> unknownIds;

        @Override
        public Model buildModel() {
            return build();
        }

        public SpocTagsBuilder setIm(List<String> val) {
            // Sets the flag even for a null list, so the built instance still writes an im key.
            flags.hasIm = true;
            im = JsonValues.copy(val);
            return this;
        }

        public SpocTagsBuilder setExtra(ObjectNode extra) {
            this.extra = extra;
            return this;
        }

        public SpocTagsBuilder setUnknownIds(List<String> ids) {
            this.unknownIds = ids;
            return this;
        }


        public SpocTags build() {
            // Copies the flags into an immutable SpocTagsFlags, so later setIm calls do not affect
            // instances already built.
            return new SpocTags(this, new SpocTagsFlags(flags));
        }
    }

    /**
     * Mutable presence flag owned by one builder and read only by the SpocTagsFlags constructor.
     */
    private static class SpocTagsBuilderFlags {

        private boolean hasIm;

    }

    /**
     * Immutable copy of the builder's presence flag, exposed through the public flags field.
     */
    public static class SpocTagsFlags {

        public final boolean hasIm;

        private SpocTagsFlags(
        	SpocTagsBuilderFlags builderFlags
        ) {

            this.hasIm = builderFlags.hasIm;

        }

    }

}
