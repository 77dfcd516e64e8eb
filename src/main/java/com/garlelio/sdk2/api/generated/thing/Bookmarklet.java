/*
 * Holds a bookmark record with a URL and a title, and converts it to and from JSON, Android
 * parcels and a two-column table. fromJson removes the known keys from a deep copy of the input
 * and passes the rest to a Builder as extras. build snapshots the setters' presence flags, so
 * toJson and Table.write emit only the fields that were set. With no id field, equality and
 * hashing by default look only at the extras named in unknownIds; other modes add url, title and
 * all extras. Table.merge lays an incoming instance over a baseline and records a write when url
 * or title changed.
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
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.ModelGraph.Visitor;
import com.garlelio.sdk2.api.model.Parser;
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

import static com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER;
import static com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER;
import static com.garlelio.sdk2.api.codec.JsonValues.readList;
import static com.garlelio.sdk2.api.codec.JsonValues.asString;
import static com.garlelio.sdk2.api.codec.JsonValues.isChanged;
import static com.garlelio.sdk2.api.codec.JsonValues.parse;
import static com.garlelio.sdk2.api.codec.JsonValues.put;
import static com.garlelio.sdk2.api.codec.JsonValues.toJsonValue;
import static com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY;
import static com.garlelio.util.json.JsonComparator.NumberMode.ANY_NUMERICAL;

/**
 * All fields are final and set once from a Builder, so a changed Bookmarklet is a new build.
 */
public class Bookmarklet implements Parcelable, NodeAction, Authenticated {
    public final String url;
    public final String title;

    /**
     * JSON members with no named field; null when fromJson found none.
     */
    private final ObjectNode extra;
    /**
     * Keys inside extra that take part in IDENTITY equality and hashing; serialized back under
     * "_unknownIds".
     */
    private final List<String> unknownIds;
    /**
     * Records which setters ran, so an explicitly set null differs from an absent field.
     */
    public final Bookmarklet.FieldFlags presence;

    private Bookmarklet(Bookmarklet.Builder builder, Bookmarklet.FieldFlags presence) {
        this.presence = presence;

        url = JsonValues.copy(builder.url);
        title = JsonValues.copy(builder.title);

        extra = JsonValues.copyNode(builder.extra);
        unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Lets generic code decode a Bookmarklet through fromJson.
     */
    public static final Parser<Bookmarklet> PARSER = Bookmarklet::fromJson;

    public static Bookmarklet fromJson(JsonNode node) {
        // A missing or JSON-null node gives null; any other non-object node fails the ObjectNode
        // cast with ClassCastException.
        if (node == null || node.isNull()) {
            return null;
        }

        // Works on a deep copy so the caller's node is not changed by the removals below; leftover
        // keys become the extras.
        ObjectNode extra = ((ObjectNode) node).deepCopy();
        Bookmarklet.Builder builder = new Bookmarklet.Builder();

        JsonNode url = extra.remove("url");
        if (url != null) {
            builder.setUrl(asString(url));
        }

        // The title is read from the JSON key "t", not "title"; toJson writes it back under "t",
        // and Table uses the column "_t".
        JsonNode title = extra.remove("t");
        if (title != null) {
            builder.setTitle(asString(title));
        }

        // "_unknownIds" is removed before the size check so it never lands among the extras.
        builder.setUnknownIds(readList(extra.remove("_unknownIds"), STRING_PARSER));
        // An object holding only "url" and "t" leaves extra null rather than empty.
        if (extra.size() > 0) {
            builder.setExtra(extra);
        }

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = OBJECT_MAPPER.createObjectNode();
        // Absent fields produce no key at all; the title is emitted before the url.
        if (presence.hasTitle) {
            node.put("t", toJsonValue(title));
        }

        if (presence.hasUrl) {
            node.put("url", toJsonValue(url));
        }


        // Added last, so an extra under "t" or "url" replaces the named field in the output.
        if (extra != null) {
            node.putAll(extra);
        }

        put(node, "_unknownIds", toJsonValue(unknownIds));

        return node;
    }

    @Override
    public String type() {
        return "bookmarklet";
    }

    @Override
    public String identityKey() {
        // No field contributes, so every Bookmarklet yields the same key, "bookmarklet{}".
        ObjectNode node = OBJECT_MAPPER.createObjectNode();

        return type()  + node.toString();
    }

    @Override
    public String toString() {
        return type() + toJson().toString();
    }
    
    @Override
    public int hashCode() {
        // Uses IDENTITY mode to match equals(Object).
        return hashCode(IDENTITY);
    }

    @Override
    public int hashCode(EqualityMode mode) {
        if (mode == null) {
            mode = IDENTITY;
        }
        int result = 0;
        // Worked case: unknownIds ["a","b"] with extra {"c":1}. Both listed keys are missing, so
        // the result stays 31*0+0 = 0 twice. Any instance without unknownIds also hashes to 0 in
        // IDENTITY mode.
        if (unknownIds != null && extra != null) {
            for (String key : unknownIds) {
                JsonNode node = extra.get(key);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }
        if (mode == IDENTITY) {
            return result;
        }
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        return equals(IDENTITY, other);
    }

    @Override
    public boolean equals(EqualityMode mode, Object other) {
        if (mode == null) {
            mode = IDENTITY;
        }
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        Bookmarklet that = (Bookmarklet) other;

        // Compares the union of both sides' unknown ids; a key missing on either side is compared
        // as null, and numbers compare by value under ANY_NUMERICAL.
        if (unknownIds != null || that.unknownIds != null) {
            Set<String> toCompare = new HashSet<>();
            if (unknownIds != null) {
                toCompare.addAll(unknownIds);
            }
            if (that.unknownIds != null) {
                toCompare.addAll(that.unknownIds);
            }
            for (String name : toCompare) {
                JsonNode extra1 = extra != null ? extra.get(name) : null;
                JsonNode extra2 = that.extra != null ? that.extra.get(name) : null;
                if (!JsonComparator.areEqual(extra1, extra2, ANY_NUMERICAL)) {
                    return false;
                }
            }
        }
        // IDENTITY equality rests only on the listed extras, so two Bookmarklets with no
        // unknownIds are equal whatever their url and title.
        if (mode == IDENTITY) {
            return true;
        }
        if (url != null ? !url.equals(that.url) : that.url != null) {
            return false;
        }
        if (title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }
        // The full extras, including unlisted keys, are compared only outside IDENTITY mode.
        if (!JsonComparator.areEqual(extra, that.extra, ANY_NUMERICAL)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Goes through Editor, so the copy keeps only unknownIds and the extras they list; url and
     * title are dropped.
     */
    public Bookmarklet copy() {
        return new Editor(this).build();
    }

    public Bookmarklet resolveWith(Model model) {
        // Always returns null, so resolve also yields null.
        return null;
    }

    @Override
    public Model resolve(Model other) {
        return resolveWith(other);
    }

    @Override
    public Model identity() {
        // Returns the same reduced copy as copy().
        return copy();
    }

    @Override
    public Parser parser() {
        return PARSER;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy so callers cannot alter this instance's extras.
        return extra != null ? extra.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Map<String, Object> params() {
        return new HashMap<>();
    }

    @Override
    public Authenticated.Level auth() {
        return Authenticated.Level.USER;
    }

    public static class Builder implements ModelBuilder {
        protected String url;
        protected String title;

        /**
         * Filled by the setters and snapshotted into FieldFlags by build.
         */
        private MutableFieldFlags flags = new MutableFieldFlags();

        private ObjectNode extra;
        private List<String> unknownIds;

        public Builder() { }

        public Builder(Bookmarklet other) {
            copyFrom(other);
        }

        /**
         * Only fields present in other are copied, so a field absent there keeps this builder's
         * value; extra and unknownIds are always replaced, even with null.
         */
        public Builder copyFrom(Bookmarklet other) {
            if (other.presence.hasUrl) {
                setUrl(other.url);
            }

            if (other.presence.hasTitle) {
                setTitle(other.title);
            }

            setExtra(other.extra);
            setUnknownIds(other.unknownIds);
            return this;
        }

        public Builder setUrl(String url) {
            // The flag is set even for a null argument, recording an explicit null as present.
            this.flags.hasUrl = true;
            this.url = JsonValues.copy(url);
            return this;
        }

        public Builder setTitle(String title) {
            this.flags.hasTitle = true;
            this.title = JsonValues.copy(title);
            return this;
        }

        /**
         * Stores the reference as given; the constructor passes it through JsonValues.copyNode.
         */
        public Builder setExtra(ObjectNode exra) {
            this.extra = exra;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public Bookmarklet build() {
            // The flags are copied at this point, so later setter calls do not alter the built
            // instance's presence.
            return new Bookmarklet(this, new Bookmarklet.FieldFlags(flags));
        }

        @Override
        public Model buildModel() {
            return build();
        }

    }

    private static class MutableFieldFlags {
        private boolean hasUrl;
        private boolean hasTitle;
    }

    public static class FieldFlags {
        public final boolean hasUrl;
        public final boolean hasTitle;

        private FieldFlags(MutableFieldFlags flags) {
            hasUrl = flags.hasUrl;
            hasTitle = flags.hasTitle;
        }
    }

    /**
     * Exposes only extras and unknownIds, since a Bookmarklet has no identifying field.
     */
    public static class Editor implements ModelBuilder {
        private final Bookmarklet.Builder builder = new Bookmarklet.Builder();

        public Editor() { }

        public Editor(Bookmarklet other) {
            copyFrom(other);
        }

        // Copies only the extras listed as unknown ids; there are no identifying fields.
        public Editor copyFrom(Bookmarklet other) {

            setUnknownIds(other.unknownIds);
            // Extras are copied only when the other instance has any.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && other.extra != null) {
                // deepCopy leaves other's extras unmodified, and retain keeps only the listed
                // keys; for example {"a":1,"b":2} with unknownIds ["a"] becomes {"a":1}.
                ObjectNode extra = other.extra.deepCopy().retain(builder.unknownIds);
                setExtra(extra);
            }

            return this;
        }

        public Editor setExtra(ObjectNode extra) {
            builder.setExtra(extra);
            return this;
        }

        public Editor setUnknownIds(List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public Bookmarklet build() {
            return builder.build();
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    /**
     * Parcels carry one JSON string, so a round trip passes through toJson and fromJson.
     */
    public static final Creator<Bookmarklet> CREATOR = new Creator<Bookmarklet>() {
        public Bookmarklet fromParcel(Parcel parcel) {
            return Bookmarklet.fromJson(parse(parcel.readString()));
        }

        public Bookmarklet[] array(int size) {
            return new Bookmarklet[size];
        }

        @Override
        public Bookmarklet createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Bookmarklet[] newArray(int size) {
            return array(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // fromParcel parses this string back.
        dest.writeString(toJson().toString());
    }

    /**
     * Visits nothing.
     */
    @Override
    public void accept(Visitor visitor) {
    }

    /**
     * Maps Bookmarklet to two columns; write and read must use the same column order.
     */
    public static class Table implements ModelMapper<Bookmarklet, FieldWriter, FieldReader, ObjectType> {
        public final Schema schema;
        final ObjectType kind;

        public Table() { 
            this.kind = ObjectType.THING;
            // The title column comes before the url column, and write and read follow that order.
            this.schema =  Schema.builder("_bookmarklet")
                    .field("_t")
                    .field("_url")
                    .build();
        }

        @Override
        public String typeName() {
            return "bookmarklet";
        }

        @Override
        public Schema schema() {
            return schema;
        }

        // Writes the merged instance only when a field changed;
        // returns null unless the incoming instance was requested.
        @Override
        public Bookmarklet merge(Bookmarklet baseline, Bookmarklet incoming, MergeContext ctx) {
            // A null baseline always counts as a change. incoming must be non-null because its
            // presence is read directly.
            Bookmarklet.FieldFlags baselineFlags = baseline != null ? baseline.presence : null;
            Bookmarklet.FieldFlags incomingFlags = incoming.presence;
            Bookmarklet toWrite = null;
            if (baselineFlags == null 
                || isChanged(baselineFlags.hasUrl, incomingFlags.hasUrl, baseline.url, incoming.url)
                || isChanged(baselineFlags.hasTitle, incomingFlags.hasTitle, baseline.title, incoming.title)) {
                // Overlays only the fields incoming has set on top of the baseline; extras and
                // unknownIds come from incoming.
                toWrite = baseline != null ? new Bookmarklet.Builder(baseline).copyFrom(incoming).build() : incoming;
                final Bookmarklet writing = toWrite;
                // Copied into a final local so the lambda can capture it.
                ctx.record(toWrite, schema, writer -> this.write(writer, writing));
            }
            // When nothing was recorded but incoming is in the changed set, the merged value is
            // still built for the return.
            if (ctx.changed().contains(incoming)) {
                return toWrite != null ? toWrite : baseline != null ? new Bookmarklet.Builder(baseline).copyFrom(incoming).build() : incoming;
            } else {
                return null;
            }
        }

        @Override
        public ObjectType kind() {
            return kind;
        }

        @Override
        public void write(FieldWriter writer, Bookmarklet item) {
            // Title first, then url, matching the schema; each value carries its presence flag.
            writer.write(item.title, item.presence.hasTitle);
            writer.write(item.url, item.presence.hasUrl);
        }

        @Override
        public Builder read(FieldReader reader, ObjectType type) {
            // Returns a Builder, and a setter runs only for a flagged column, so unflagged fields
            // stay absent after build.
            Builder builder = new Builder();
            if (reader.readFlag()) {
                builder.setTitle(reader.readString());
            }
            if (reader.readFlag()) {
                builder.setUrl(reader.readString());
            }
            return builder;
        }

    }

    /**
     * Shared mapper instance for Bookmarklet.
     */
    public static final Table TABLE = new Table();

}
