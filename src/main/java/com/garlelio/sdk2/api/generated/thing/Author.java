/*
 * Holds an author record with an integer id, a name and a URL, and converts it to and from JSON,
 * Android parcels and a column table. fromJson removes the known keys from a deep copy of the
 * input and hands what is left to a Builder as extras. build freezes the builder's presence flags
 * into a FieldFlags, so toJson and Table.write emit only the fields that were set. Equality and
 * hashing by default look only at the id and at the extras named in unknownIds; other modes also
 * compare name, url and all extras. Table.merge lays an incoming instance over a baseline and
 * records a write when name or url changed.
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
import static com.garlelio.sdk2.api.codec.JsonValues.asInteger;
import static com.garlelio.sdk2.api.codec.JsonValues.readList;
import static com.garlelio.sdk2.api.codec.JsonValues.asString;
import static com.garlelio.sdk2.api.codec.JsonValues.isChanged;
import static com.garlelio.sdk2.api.codec.JsonValues.toJsonValue;
import static com.garlelio.sdk2.api.codec.JsonValues.parse;
import static com.garlelio.sdk2.api.codec.JsonValues.put;
import static com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY;
import static com.garlelio.util.json.JsonComparator.NumberMode.ANY_NUMERICAL;

/**
 * All fields are final and set once from a Builder, so a changed Author is a new build from
 * Builder or Editor.
 */
public class Author implements Parcelable, NodeAction, Authenticated {
    public final Integer authorId;
    public final String name;
    public final String url;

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
     * Records which setters ran, so an explicitly set null differs from an absent field in toJson,
     * write and copyFrom.
     */
    public final Author.FieldFlags presence;

    private Author(Author.Builder builder, Author.FieldFlags presence) {
        this.presence = presence;

        authorId = JsonValues.copy(builder.authorId);
        name = JsonValues.copy(builder.name);
        url = JsonValues.copy(builder.url);

        extra = JsonValues.copyNode(builder.extra, "item_id");
        unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Lets generic code decode an Author through fromJson.
     */
    public static final Parser<Author> PARSER = Author::fromJson;

    public static Author fromJson(JsonNode node) {
        // A missing or JSON-null node gives null rather than an empty Author; any other non-object
        // node fails the ObjectNode cast with ClassCastException.
        if (node == null || node.isNull()) {
            return null;
        }

        // Works on a deep copy, so removing the known keys below leaves the caller's node
        // untouched; whatever remains afterwards becomes the extras.
        ObjectNode extra = ((ObjectNode) node).deepCopy();
        Author.Builder builder = new Author.Builder();

        // The setter runs only when the key exists, so a missing "author_id" stays absent, while a
        // key holding JSON null still calls setAuthorId and marks it present.
        JsonNode authorId = extra.remove("author_id");
        if (authorId != null) {
            builder.setAuthorId(asInteger(authorId));
        }

        JsonNode name = extra.remove("name");
        if (name != null) {
            builder.setName(asString(name));
        }

        JsonNode url = extra.remove("url");
        if (url != null) {
            builder.setUrl(asString(url));
        }

        // "_unknownIds" is removed before the size check so it never lands among the extras.
        builder.setUnknownIds(readList(extra.remove("_unknownIds"), STRING_PARSER));
        // An object with only known keys leaves extra null rather than empty; for example
        // {"author_id":3,"name":"x"} has size 0 here.
        if (extra.size() > 0) {
            builder.setExtra(extra);
        }

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = OBJECT_MAPPER.createObjectNode();
        // A field whose presence flag is unset produces no key at all, not a null value.
        if (presence.hasAuthorId) {
            node.put("author_id", toJsonValue(authorId));
        }

        if (presence.hasName) {
            node.put("name", toJsonValue(name));
        }

        if (presence.hasUrl) {
            node.put("url", toJsonValue(url));
        }


        // Extras are added after the named fields, so an extra under the same key as a field
        // replaces that field in the output.
        if (extra != null) {
            node.putAll(extra);
        }

        // Writes the unknown ids under the key fromJson reads them from.
        put(node, "_unknownIds", toJsonValue(unknownIds));

        return node;
    }

    @Override
    public String type() {
        return "Author";
    }

    @Override
    public String identityKey() {
        // Only the id goes into the key, so an Author without an id gets "Author{}" and all such
        // Authors share it.
        ObjectNode node = OBJECT_MAPPER.createObjectNode();
        if (presence.hasAuthorId) {
            node.put("author_id", toJsonValue(authorId));
        }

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
        // Worked case: authorId 7, unknownIds ["x"], extra {"y":1}. The result starts at 7, and
        // "x" is missing from extra, so the loop gives 31*7+0 = 217.
        result += (authorId != null ? authorId.hashCode() : 0);
        // Only extras listed in unknownIds feed the IDENTITY hash. A listed key that is absent
        // from extra contributes 0.
        if (unknownIds != null && extra != null) {
            for (String key : unknownIds) {
                JsonNode node = extra.get(key);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }
        // IDENTITY stops here, so name, url and unlisted extras do not affect the hash in that
        // mode.
        if (mode == IDENTITY) {
            return result;
        }
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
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

        Author that = (Author) other;

        // Compares the union of both sides' unknown ids. A key listed on only one side, or missing
        // from an extra, is compared as null, and numbers compare by value under ANY_NUMERICAL.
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
        // The id check runs in every mode; two null ids count as equal.
        if (authorId != null ? !authorId.equals(that.authorId) : that.authorId != null) {
            return false;
        }
        // In IDENTITY mode, Authors with equal id and equal listed extras are equal even if name
        // or url differ.
        if (mode == IDENTITY) {
            return true;
        }
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        if (url != null ? !url.equals(that.url) : that.url != null) {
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
     * Goes through Editor, so the copy keeps only authorId, unknownIds and the extras they list;
     * name and url are dropped.
     */
    public Author copy() {
        return new Editor(this).build();
    }

    public Author resolveWith(Model model) {
        // Always returns null, so resolve also yields null for any argument.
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
        // Returns a deep copy so callers cannot change this instance's extras.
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
        return Authenticated.Level.NONE;
    }

    public static class Builder implements ModelBuilder {
        protected Integer authorId;
        protected String name;
        protected String url;

        /**
         * Filled by the setters and snapshotted into FieldFlags by build.
         */
        private MutableFieldFlags flags = new MutableFieldFlags();

        private ObjectNode extra;
        private List<String> unknownIds;

        public Builder() { }

        public Builder(Author other) {
            copyFrom(other);
        }

        /**
         * Only fields present in other are copied, so a field absent there keeps this builder's
         * current value. Extra and unknownIds are always replaced, even with null.
         */
        public Builder copyFrom(Author other) {
            if (other.presence.hasAuthorId) {
                setAuthorId(other.authorId);
            }

            if (other.presence.hasName) {
                setName(other.name);
            }

            if (other.presence.hasUrl) {
                setUrl(other.url);
            }

            setExtra(other.extra);
            setUnknownIds(other.unknownIds);
            return this;
        }

        public Builder setAuthorId(Integer authorId) {
            // The flag is set even for a null argument; this is how an explicit null is recorded
            // as present.
            this.flags.hasAuthorId = true;
            this.authorId = JsonValues.copy(authorId);
            return this;
        }

        public Builder setName(String name) {
            this.flags.hasName = true;
            this.name = JsonValues.copy(name);
            return this;
        }

        public Builder setUrl(String url) {
            this.flags.hasUrl = true;
            this.url = JsonValues.copy(url);
            return this;
        }

        /**
         * Stores the node reference as given; the Author constructor passes it through
         * JsonValues.copyNode.
         */
        public Builder setExtra(ObjectNode exra) {
            this.extra = exra;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public Author build() {
            // FieldFlags copies the current flag values, so later setter calls on this builder do
            // not change the built Author's presence.
            return new Author(this, new Author.FieldFlags(flags));
        }

        @Override
        public Model buildModel() {
            return build();
        }

    }

    private static class MutableFieldFlags {
        private boolean hasAuthorId;
        private boolean hasName;
        private boolean hasUrl;
    }

    /**
     * Read-only snapshot exposed on each Author as presence.
     */
    public static class FieldFlags {
        public final boolean hasAuthorId;
        public final boolean hasName;
        public final boolean hasUrl;

        private FieldFlags(MutableFieldFlags flags) {
            hasAuthorId = flags.hasAuthorId;
            hasName = flags.hasName;
            hasUrl = flags.hasUrl;
        }
    }

    /**
     * Builds reduced Authors: it exposes setters only for authorId, extras and unknownIds.
     */
    public static class Editor implements ModelBuilder {
        private final Author.Builder builder = new Author.Builder();

        public Editor() { }

        public Editor(Author other) {
            copyFrom(other);
        }

        // Copies only the identifying fields and the extras listed as unknown ids.
        public Editor copyFrom(Author other) {
            if (other.presence.hasAuthorId) {
                setAuthorId(other.authorId);
            }

            setUnknownIds(other.unknownIds);
            // Extras are copied only when other has extras and lists unknown ids.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && other.extra != null) {
                // deepCopy keeps other's extras unmodified, and retain then keeps only the listed
                // keys; for example extras {"a":1,"b":2} with unknownIds ["a"] become {"a":1}.
                ObjectNode extra = other.extra.deepCopy().retain(builder.unknownIds);
                setExtra(extra);
            }

            return this;
        }

        public Editor setAuthorId(Integer authorId) {
            builder.setAuthorId(authorId);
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

        public Author build() {
            return builder.build();
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    /**
     * Parcels carry the instance as one JSON string, so a round trip goes through toJson and
     * fromJson and keeps presence only as JSON can express it.
     */
    public static final Creator<Author> CREATOR = new Creator<Author>() {
        public Author fromParcel(Parcel parcel) {
            return Author.fromJson(parse(parcel.readString()));
        }

        public Author[] array(int size) {
            return new Author[size];
        }

        @Override
        public Author createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Author[] newArray(int size) {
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
     * Maps Author to three schema columns; write and read must use the same column order.
     */
    public static class Table implements ModelMapper<Author, FieldWriter, FieldReader, ObjectType> {
        public final Schema schema;
        final ObjectType kind;

        public Table() { 
            this.kind = ObjectType.THING;
            // The column order is author id, name, url, the same order that write emits and read
            // consumes.
            this.schema =  Schema.builder("_Author")
                    .field("_author_id")
                    .field("_name")
                    .field("_url")
                    .build();
        }

        @Override
        public String typeName() {
            return "Author";
        }

        @Override
        public Schema schema() {
            return schema;
        }

        // Writes the merged instance only when a non-identity field changed;
        // returns null unless the incoming instance was requested.
        @Override
        public Author merge(Author baseline, Author incoming, MergeContext ctx) {
            // A null baseline means nothing is stored yet, which always counts as a change.
            // incoming must be non-null because its presence is read directly.
            Author.FieldFlags baselineFlags = baseline != null ? baseline.presence : null;
            Author.FieldFlags incomingFlags = incoming.presence;
            Author toWrite = null;
            // authorId is not checked, so an incoming instance that differs only in id does not by
            // itself trigger a write.
            if (baselineFlags == null 
                || isChanged(baselineFlags.hasName, incomingFlags.hasName, baseline.name, incoming.name)
                || isChanged(baselineFlags.hasUrl, incomingFlags.hasUrl, baseline.url, incoming.url)) {
                // Starts from the baseline and overlays only the fields incoming has set, so
                // baseline values survive where incoming has none; extras and unknownIds come from
                // incoming.
                toWrite = baseline != null ? new Author.Builder(baseline).copyFrom(incoming).build() : incoming;
                final Author writing = toWrite;
                // Copied into a final local so the lambda can capture it; the write runs when the
                // context invokes the recorded writer.
                ctx.record(toWrite, schema, writer -> this.write(writer, writing));
            }
            // When no write was recorded but incoming is among the changed set, the same merged
            // value is still built for the return.
            if (ctx.changed().contains(incoming)) {
                return toWrite != null ? toWrite : baseline != null ? new Author.Builder(baseline).copyFrom(incoming).build() : incoming;
            } else {
                return null;
            }
        }

        @Override
        public ObjectType kind() {
            return kind;
        }

        @Override
        public void write(FieldWriter writer, Author item) {
            // Each value is paired with its presence flag so read can tell an unset field from a
            // null one.
            writer.write(item.authorId, item.presence.hasAuthorId);
            writer.write(item.name, item.presence.hasName);
            writer.write(item.url, item.presence.hasUrl);
        }

        /**
         * Each readFlag call reads the next column in schema order. The columns must be read in
         * exactly the order write produced them.
         */
        @Override
        public Builder read(FieldReader reader, ObjectType type) {
            // Returns a Builder rather than an Author, so the caller builds it.
            Builder builder = new Builder();
            // A setter runs only for a flagged column, so an unflagged field stays absent in the
            // built presence.
            if (reader.readFlag()) {
                builder.setAuthorId(reader.readInteger());
            }
            if (reader.readFlag()) {
                builder.setName(reader.readString());
            }
            if (reader.readFlag()) {
                builder.setUrl(reader.readString());
            }
            return builder;
        }

    }

    /**
     * Shared mapper instance for Author.
     */
    public static final Table TABLE = new Table();

}
