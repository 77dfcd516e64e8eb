/*
 * Holds seven optional URL strings, one per scale plus a pdf entry, as an immutable value created
 * through Builder. An Icon comes from JSON through parse, from a Parcel through CREATOR, or as a
 * Builder from a FieldReader through Converter.read. Each setter raises a flag in a
 * FieldMaskBuilder, and build freezes those flags into a FieldMask. toJson and Converter.write
 * emit only flagged fields, so a field set to null is treated apart from one never set. parse
 * keeps any keys it does not recognise in unknownNode, and toJson writes them back, so a JSON
 * round trip preserves data this class does not model.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.model.Children;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A basic thumbnail
 */
public class Icon implements Parcelable, NodeAction, Authenticated {

    /**
     * icon url at 1.333x width
     */
    public final String url1_33x;

    /**
     * icon url at 1.5x width
     */
    public final String url1_5x;

    /**
     * icon url at 1x width
     */
    public final String url1x;

    /**
     * icon url at 2x width
     */
    public final String url2x;

    /**
     * icon url at 3x width
     */
    public final String url3x;

    /**
     * icon url at 4x width
     */
    public final String url4x;

    /**
     * pdf url
     */
    public final String urlPdf;

    /**
     * Snapshot of which setters ran on the Builder; serialisation checks these flags instead of
     * testing for null.
     */
    public final FieldMask fieldMask;

    /**
     * Keys left over after parse removed every known field, or null when none remained.
     */
    private final ObjectNode unknownNode;

    /**
     * Names that equals and hashCode look up in unknownNode; parse fills it from the "_unknownIds"
     * key.
     */
    private final List<String> unknownIds;

    /**
     * Method reference to parse, returned by getParser so generic code can decode an Icon from
     * JSON without naming this class.
     */
    public static final Parser<Icon> parser = Icon::parse;

    /**
     * Reached only through Builder.build, which passes a FieldMask built from the builder's flags
     * at that moment; setter calls made after build do not change it.
     */
    private Icon(Builder builder, FieldMask fieldMask) {
        this.fieldMask = fieldMask;
        this.url1_33x = JsonValues.copy(builder.url1_33x);
        this.url1_5x = JsonValues.copy(builder.url1_5x);
        this.url1x = JsonValues.copy(builder.url1x);
        this.url2x = JsonValues.copy(builder.url2x);
        this.url3x = JsonValues.copy(builder.url3x);
        this.url4x = JsonValues.copy(builder.url4x);
        this.urlPdf = JsonValues.copy(builder.urlPdf);
        this.unknownNode = JsonValues.copy(builder.unknownNode, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Returns null for Java null or a JSON null node; any other non-object node fails the
     * ObjectNode cast with ClassCastException. The deep copy lets the remove calls below consume
     * keys without altering the caller's node.
     */
    public static Icon parse(JsonNode in) {
        if (in == null || in.isNull()) return null;
        ObjectNode node = (ObjectNode) in;
        node = node.deepCopy();

        Icon.Builder builder = new Icon.Builder();
        JsonNode subNode;
        // Each known key is removed as it is read, so for input {"1x":"a","foo":1} only {"foo":1}
        // is left once all seven checks have run. A key present with a JSON null value is not a
        // Java null here, so its setter still runs and flags the field.
        subNode = node.remove("1_33x");
        if (subNode != null) {
            builder.setUrl1_33x(JsonValues.asString(subNode));
        }
        subNode = node.remove("1_5x");
        if (subNode != null) {
            builder.setUrl1_5x(JsonValues.asString(subNode));
        }
        subNode = node.remove("1x");
        if (subNode != null) {
            builder.setUrl1x(JsonValues.asString(subNode));
        }
        subNode = node.remove("2x");
        if (subNode != null) {
            builder.setUrl2x(JsonValues.asString(subNode));
        }
        subNode = node.remove("3x");
        if (subNode != null) {
            builder.setUrl3x(JsonValues.asString(subNode));
        }
        subNode = node.remove("4x");
        if (subNode != null) {
            builder.setUrl4x(JsonValues.asString(subNode));
        }
        subNode = node.remove("pdf");
        if (subNode != null) {
            builder.setUrlPdf(JsonValues.asString(subNode));
        }
        // "_unknownIds" is removed before the size check below, so it never counts as an unknown
        // field itself.
        builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Only a non-empty remainder is kept, e.g. input {"2x":"b"} leaves size 0 and unknownNode
        // stays null.
        if (node.size() > 0) {
            builder.setUnknownNode(node);
        }
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Output keys are the wire names read by parse ("1_33x", "1x", "pdf"), not the Java field
        // names, so parse(toJson()) restores the same flagged fields.
        ObjectNode result = JsonValues.OBJECT_MAPPER.createObjectNode();

        if (this.fieldMask.has1_33x) {
            result.put("1_33x", JsonValues.toJsonValue(this.url1_33x));
        }

        if (this.fieldMask.has1_5x) {
            result.put("1_5x", JsonValues.toJsonValue(this.url1_5x));
        }

        if (this.fieldMask.has1x) {
            result.put("1x", JsonValues.toJsonValue(this.url1x));
        }

        if (this.fieldMask.has2x) {
            result.put("2x", JsonValues.toJsonValue(this.url2x));
        }

        if (this.fieldMask.has3x) {
            result.put("3x", JsonValues.toJsonValue(this.url3x));
        }

        if (this.fieldMask.has4x) {
            result.put("4x", JsonValues.toJsonValue(this.url4x));
        }

        if (this.fieldMask.hasPdf) {
            result.put("pdf", JsonValues.toJsonValue(this.urlPdf));
        }

        // putAll runs after the known fields, so a same-named key in unknownNode would replace the
        // value written above.
        if (this.unknownNode != null) result.putAll(this.unknownNode);
        // Written under the same key that parse reads, so the unknown-id list survives a JSON or
        // Parcel round trip.
        JsonValues.put(result, "_unknownIds", JsonValues.toJsonValue(this.unknownIds));
        return result;
    }

    @Override
    public String identityKey() {
        return "Icon" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public Model reconcile(Model state) {
        return resolve(state);
    }

    @Override
    public Model state() {
        return toState();
    }

    @Override
    public String toString() {
        // Prints "Icon" followed by the toJson text, so only flagged fields and unknown keys
        // appear.
        return type() + this.toJson().toString();
    }

    public Icon resolve(Model state) {
        return null;
    }

    public Icon toState() {
        return null;
    }

    @Override
    public int hashCode() {
        return hashCode(EqualityMode.IDENTITY);
    }

    /**
     * Combines, in order, the unknown entries named by unknownIds, then each of the seven URLs,
     * then the whole unknownNode, multiplying by 31 at each step. The unknown part runs only when
     * both unknownIds and unknownNode are non-null. With every field null and no unknown data each
     * step adds 0, so the result is 0.
     */
    @Override
    public int hashCode(EqualityMode equalityMode) {
        // A null mode counts as IDENTITY, and IDENTITY is then mapped to STATE.
        if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
        if (equalityMode == EqualityMode.IDENTITY) equalityMode = EqualityMode.STATE;
        int result = 0;
        if (this.unknownIds != null && this.unknownNode != null) {
            int hash = 0;
            // The running hash follows list order, so the same ids in another order give a
            // different value.
            for (String s : this.unknownIds) {
                JsonNode node = this.unknownNode.get(s);
                hash = 31 * hash + (node != null ? node.hashCode() : 0);
            }
            result = hash;
        }
        result = 31 * result + (this.url1_33x != null ? this.url1_33x.hashCode() : 0);
        result = 31 * result + (this.url1_5x != null ? this.url1_5x.hashCode() : 0);
        result = 31 * result + (this.url1x != null ? this.url1x.hashCode() : 0);
        result = 31 * result + (this.url2x != null ? this.url2x.hashCode() : 0);
        result = 31 * result + (this.url3x != null ? this.url3x.hashCode() : 0);
        result = 31 * result + (this.url4x != null ? this.url4x.hashCode() : 0);
        result = 31 * result + (this.urlPdf != null ? this.urlPdf.hashCode() : 0);
        result = 31 * result + (this.unknownNode != null ? this.unknownNode.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equals(EqualityMode.IDENTITY, o);
    }

    /**
     * Needs the exact same runtime class, so a subclass instance never equals a plain Icon. The
     * FieldMask is not compared, so a field never set and one set to null compare equal.
     */
    @Override
    public boolean equals(EqualityMode equalityMode, Object o) {
        if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
        if (equalityMode == EqualityMode.IDENTITY) equalityMode = EqualityMode.STATE;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Icon that = (Icon) o;
        // Checks the union of both id lists, so an id listed on only one side is still compared;
        // an entry missing from one side's node is read as null there.
        if (this.unknownIds != null || that.unknownIds != null) {
            Set<String> ids = new HashSet<String>();
            if (this.unknownIds != null) ids.addAll(this.unknownIds);
            if (that.unknownIds != null) ids.addAll(that.unknownIds);
            for (String s : ids) {
                JsonNode thisNode = this.unknownNode != null ? this.unknownNode.get(s) : null;
                JsonNode thatNode = that.unknownNode != null ? that.unknownNode.get(s) : null;
                if (!JsonComparator.areEqual(thisNode, thatNode, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }
        // Null-safe comparison: two nulls are equal, while null against a value is not.
        if (this.url1_33x != null ? !this.url1_33x.equals(that.url1_33x) : that.url1_33x != null)
            return false;
        if (this.url1_5x != null ? !this.url1_5x.equals(that.url1_5x) : that.url1_5x != null)
            return false;
        if (this.url1x != null ? !this.url1x.equals(that.url1x) : that.url1x != null) return false;
        if (this.url2x != null ? !this.url2x.equals(that.url2x) : that.url2x != null) return false;
        if (this.url3x != null ? !this.url3x.equals(that.url3x) : that.url3x != null) return false;
        if (this.url4x != null ? !this.url4x.equals(that.url4x) : that.url4x != null) return false;
        if (this.urlPdf != null ? !this.urlPdf.equals(that.urlPdf) : that.urlPdf != null)
            return false;
        // The whole unknownNode is compared as well, so keys not named in unknownIds still affect
        // equality.
        if (!JsonComparator.areEqual(this.unknownNode, that.unknownNode, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
            return false;
        }
        return true;
    }

    @Override
    public Parser getParser() {
        return parser;
    }

    @Override
    public boolean hasIdentity() {
        // Returns false for any instance, so an Icon has no identity of its own to match on.
        return false;
    }

    @Override
    public void visitChildren(Children.Visitor visitor) {}

    /**
     * Returns a deep copy, so changes the caller makes to the result do not reach this instance;
     * null when parse found no unknown keys.
     */
    @Override
    public ObjectNode getNode() {
        return this.unknownNode != null ? this.unknownNode.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return this.unknownIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a single string, the JSON form, and ignores flags; createFromParcel reverses it, so a
     * Parcel round trip behaves like parse(toJson()).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.toJson().toString());
    }

    public static final Parcelable.Creator<Icon> CREATOR = new Parcelable.Creator<Icon>() {
        @Override
        public Icon createFromParcel(Parcel source) {
            // Reads exactly the one string that writeToParcel wrote, then decodes it through
            // JsonValues.parse and parse.
            return parse(JsonValues.parse(source.readString()));
        }

        @Override
        public Icon[] newArray(int size) {
            return new Icon[size];
        }
    };

    @Override
    public String type() {
        return "Icon";
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        return result;
    }

    @Override
    public AuthType getAuthType() {
        // Declares that this type needs no authentication.
        return Authenticated.AuthType.NONE;
    }

    /**
     * Shared instance; Converter holds no fields, so one object can serve every caller.
     */
    public static final Converter converter = new Converter();

    public static class Converter implements Codec<Icon, FieldWriter, FieldReader, ObjectType> {

        /**
         * Two-argument form; always writes a present model, including its tag and fields.
         */
        @Override
        public void write(FieldWriter writer, Icon model) {
            write(writer, model, true);
        }

        /**
         * With present false only the 8-bit marker is written and no fields follow, so a
         * reader must not expect field data after it.
         */
        public void write(FieldWriter writer, Icon model, boolean present) {
            if (!present) {
                writer.writeInt(8);
                return;
            }
            // A null model gets only its tag, with no field entries after it.
            if (model == null) {
                writer.writeTag(model, true);
                return;
            }
            writer.writeTag(model, true);
            // The seven values go out in the same order read consumes them, each paired with its
            // mask flag, so unset fields are marked absent rather than written as null.
            writer.write(model.url1_33x, model.fieldMask.has1_33x);
            writer.write(model.url1_5x, model.fieldMask.has1_5x);
            writer.write(model.url1x, model.fieldMask.has1x);
            writer.write(model.url2x, model.fieldMask.has2x);
            writer.write(model.url3x, model.fieldMask.has3x);
            writer.write(model.url4x, model.fieldMask.has4x);
            writer.write(model.urlPdf, model.fieldMask.hasPdf);
        }

        /**
         * Returns a Builder rather than a built Icon, so the caller can set more before build.
         * This path never sets unknownNode or unknownIds, so data kept only in those fields is not
         * carried through the FieldWriter format.
         */
        @Override
        public Icon.Builder read(FieldReader fieldReader, ObjectType type) {
            // Reads the seven fields in the same order write emits them: one presence boolean per
            // field, then its string only when the flag was true. Reordering either side breaks
            // every record after the change. No thing header is consumed here, so the caller reads
            // the header that write emits through writeTag.
            Icon.Builder builder = new Icon.Builder();
            if (fieldReader.readBoolean()) builder.setUrl1_33x(fieldReader.readString());
            if (fieldReader.readBoolean()) builder.setUrl1_5x(fieldReader.readString());
            if (fieldReader.readBoolean()) builder.setUrl1x(fieldReader.readString());
            if (fieldReader.readBoolean()) builder.setUrl2x(fieldReader.readString());
            if (fieldReader.readBoolean()) builder.setUrl3x(fieldReader.readString());
            if (fieldReader.readBoolean()) builder.setUrl4x(fieldReader.readString());
            if (fieldReader.readBoolean()) builder.setUrlPdf(fieldReader.readString());
            return builder;
        }
    }

    /**
     * Mutable and reusable: each build call makes a new Icon from the current values and a fresh
     * FieldMask, so later setter calls affect only Icons built afterwards.
     */
    public static class Builder implements ModelBuilder {

        protected String url1_33x;

        protected String url1_5x;

        protected String url1x;

        protected String url2x;

        protected String url3x;

        protected String url4x;

        protected String urlPdf;

        /**
         * Flags are set by the setters and never cleared, so once a field is set it stays flagged
         * even if set again to null.
         */
        private FieldMaskBuilder maskBuilder = new FieldMaskBuilder();

        private ObjectNode unknownNode;

        private List<String> unknownIds;

        /**
         * Same result as build, typed as Model for generic callers of ModelBuilder.
         */
        @Override
        public Model buildModel() {
            return build();
        }

        /**
         * icon url at 1.333x width
         */
        public Builder setUrl1_33x(String url1_33x) {
            this.maskBuilder.has1_33x = true;
            this.url1_33x = JsonValues.copy(url1_33x);
            return this;
        }

        /**
         * icon url at 1.5x width
         */
        public Builder setUrl1_5x(String url1_5x) {
            this.maskBuilder.has1_5x = true;
            this.url1_5x = JsonValues.copy(url1_5x);
            return this;
        }

        /**
         * icon url at 1x width
         */
        public Builder setUrl1x(String url1x) {
            this.maskBuilder.has1x = true;
            this.url1x = JsonValues.copy(url1x);
            return this;
        }

        /**
         * icon url at 2x width
         */
        public Builder setUrl2x(String url2x) {
            this.maskBuilder.has2x = true;
            this.url2x = JsonValues.copy(url2x);
            return this;
        }

        /**
         * icon url at 3x width
         */
        public Builder setUrl3x(String url3x) {
            this.maskBuilder.has3x = true;
            this.url3x = JsonValues.copy(url3x);
            return this;
        }

        /**
         * icon url at 4x width
         */
        public Builder setUrl4x(String url4x) {
            this.maskBuilder.has4x = true;
            this.url4x = JsonValues.copy(url4x);
            return this;
        }

        /**
         * pdf url
         */
        public Builder setUrlPdf(String urlPdf) {
            this.maskBuilder.hasPdf = true;
            this.urlPdf = JsonValues.copy(urlPdf);
            return this;
        }

        /**
         * A place to store unknown fields. Not recommended that you use this directly, since unknown fields are automatically stored in it.
         */
        public Builder setUnknownNode(ObjectNode unknownNode) {
            this.unknownNode = unknownNode;
            return this;
        }

        /**
         * Unlike the URL setters, this and setUnknownNode raise no mask flag; toJson writes
         * unknown data without consulting FieldMask.
         */
        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Takes the current flags into an immutable FieldMask and passes both to the private
         * constructor.
         */
        public Icon build() {
            return new Icon(this, new FieldMask(this.maskBuilder));
        }
    }

    /**
     * Immutable flag set, one flag per URL field; its constructor is private, so only code inside
     * Icon creates one.
     */
    public static class FieldMask {

        public final boolean has1_33x;

        public final boolean has1_5x;

        public final boolean has1x;

        public final boolean has2x;

        public final boolean has3x;

        public final boolean has4x;

        public final boolean hasPdf;

        private FieldMask(FieldMaskBuilder builder) {
            this.has1_33x = builder.has1_33x;
            this.has1_5x = builder.has1_5x;
            this.has1x = builder.has1x;
            this.has2x = builder.has2x;
            this.has3x = builder.has3x;
            this.has4x = builder.has4x;
            this.hasPdf = builder.hasPdf;
        }
    }

    /**
     * Mutable flags held by each Builder; FieldMask copies all seven when build runs.
     */
    private static class FieldMaskBuilder {

        private boolean has1_33x;

        private boolean has1_5x;

        private boolean has1x;

        private boolean has2x;

        private boolean has3x;

        private boolean has4x;

        private boolean hasPdf;
    }
}
