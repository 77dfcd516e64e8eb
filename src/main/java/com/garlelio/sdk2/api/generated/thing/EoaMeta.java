/*
 * Holds one immutable model with four optional fields: a call-to-action text and URL, a header
 * text and a save-visibility boolean. The nested Builder records which setters were called in a
 * FlagsBuilder, and build() freezes that record into Flags. fromJson feeds known keys into a
 * Builder and keeps any leftover keys as an extra node. toJson writes back only the flagged
 * fields, then the leftovers, then the unknown-id list. Parceling goes through that JSON string,
 * while Serializer writes and reads a flag-prefixed field form through FieldWriter and
 * FieldReader.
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

public class EoaMeta implements Parcelable, NodeAction, Authenticated {
    /**
     * Records which fields were explicitly set, including to null, so toJson and Serializer write
     * a field set to null but omit one that was never set.
     */
    public final Flags flags;

    public final String ctaText;

    public final String ctaUrl;

    public final String headerText;

    public final Boolean showSave;

    /**
     * JSON keys that none of the four fields consumed during parsing; toJson writes them back, and
     * equality and hashing include them.
     */
    private final ObjectNode extraNode;

    /**
     * Ids read from "_unknownIds"; equalsFor compares the extraNode entries stored under these
     * keys.
     */
    private final List<String> unknownIds;

    /**
     * Only called from Builder.build(), which supplies Flags built from the same builder, so the
     * flags match the fields copied here.
     */
    private EoaMeta(EoaMeta.Builder builder, EoaMeta.Flags flags) {
        this.flags = flags;
        this.ctaText = JsonValues.copy(builder.ctaText);
        this.ctaUrl = JsonValues.copy(builder.ctaUrl);
        this.headerText = JsonValues.copy(builder.headerText);
        this.showSave = JsonValues.copy(builder.showSave);
        this.extraNode = JsonValues.copyNode(builder.extraNode, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    @Override
    public Parser getParser() {
        return jsonFactory;
    }

    public static final Parser<EoaMeta> jsonFactory = EoaMeta::fromJson;

    @SuppressWarnings("ConstantConditions")
    public static EoaMeta fromJson(JsonNode _node) {
        if (_node == null || _node.isNull())  return null;
        final ObjectNode __node = ((ObjectNode) _node).deepCopy();
        Builder builder = new Builder();
        JsonNode _ctaText = __node.remove("cta_text");
        if (_ctaText != null) {
            builder.setCtaText(JsonValues.asString(_ctaText));
        }
        JsonNode _ctaUrl = __node.remove("cta_url");
        if (_ctaUrl != null) {
            builder.setCtaUrl(JsonValues.asString(_ctaUrl));
        }
        JsonNode _headerText = __node.remove("header_text");
        if (_headerText != null) {
            builder.setHeaderText(JsonValues.asString(_headerText));
        }
        JsonNode _showSave = __node.remove("show_save");
        if (_showSave != null) {
            builder.setShowSave(JsonValues.asBoolean(_showSave));
        }
        // Removed before the leftover check so the id list never ends up inside extraNode.
        JsonNode _ids = __node.remove("_unknownIds");
        builder.setUnknownIds(JsonValues.readList(_ids, JsonValues.STRING_PARSER));
        // A fully consumed input leaves extraNode null, which toJson, getNode and the equality
        // code treat as absent.
        if (__node.size() > 0) builder.setExtraNode(__node);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        final ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (flags.ctaTextFlag) node.put("cta_text", JsonValues.toJsonValue(ctaText));
        if (flags.ctaUrlFlag) node.put("cta_url", JsonValues.toJsonValue(ctaUrl));
        if (flags.headerTextFlag) node.put("header_text", JsonValues.toJsonValue(headerText));
        if (flags.showSaveFlag) node.put("show_save", JsonValues.toJsonValue(showSave));
        // Added after the known fields, so a key in extraNode that matches a field name replaces
        // that field's value in the output.
        if (extraNode != null) node.putAll(extraNode);
        // Written under the same key fromJson removes, so a parse of this output restores the
        // list.
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String typeName() {
        return "EoaMeta";
    }

    @Override
    public String cacheKey() {
        return "EoaMeta" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public void accept(final Visitable.Visitor visitor) {
    }

    public EoaMeta emptyCopy() {
        return null;
    }

    @Override
    public Model newEmpty() {
        return emptyCopy();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public EoaMeta applyDelta(Model model) {
        return null;
    }

    @Override
    public Model mergeDelta(Model model) {
        return applyDelta(model);
    }

    @Override
    public String toString() {
        // Uses the full JSON form, e.g. EoaMeta{"cta_text":"Go"}.
        return typeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashCodeFor(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeFor(Model.EqualityMode modeOrNull) {
        Model.EqualityMode mode = modeOrNull == null ? Model.EqualityMode.IDENTITY : modeOrNull;
        int result = 0;
        boolean _annotatedMode = mode == Model.EqualityMode.IDENTITY || mode == Model.EqualityMode.STATE;
        if (unknownIds != null && extraNode != null) {
            for (String id : unknownIds) {
                JsonNode node = extraNode.get(id);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }
        result = 31 * result + (ctaText != null ? ctaText.hashCode() : 0);
        result = 31 * result + (ctaUrl != null ? ctaUrl.hashCode() : 0);
        result = 31 * result + (headerText != null ? headerText.hashCode() : 0);
        result = 31 * result + (showSave != null ? showSave.hashCode() : 0);
        result = 31 * result + (extraNode != null ? extraNode.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equalsFor(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsFor(Model.EqualityMode modeOrNull, Object o) {
        Model.EqualityMode mode = modeOrNull == null ? Model.EqualityMode.IDENTITY : modeOrNull;
        boolean _annotatedMode = mode == Model.EqualityMode.IDENTITY || mode == Model.EqualityMode.STATE;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final EoaMeta that = (EoaMeta) o;
        if (this.unknownIds != null || that.unknownIds != null) {
            final Set<String> ids = new HashSet<>();
            if (this.unknownIds != null) ids.addAll(this.unknownIds);
            if (that.unknownIds != null) ids.addAll(that.unknownIds);
            for (String id : ids) {
                JsonNode thisNode = this.extraNode != null ? this.extraNode.get(id) : null;
                JsonNode otherNode = that.extraNode != null ? that.extraNode.get(id) : null;
                if (!JsonComparator.areEqual(thisNode, otherNode, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        if (!(ctaText != null ? ctaText.equals(that.ctaText) : that.ctaText == null)) return false;
        if (!(ctaUrl != null ? ctaUrl.equals(that.ctaUrl) : that.ctaUrl == null)) return false;
        if (!(headerText != null ? headerText.equals(that.headerText) : that.headerText == null)) return false;
        if (!(showSave != null ? showSave.equals(that.showSave) : that.showSave == null)) return false;
        if (!JsonComparator.areEqual(extraNode, that.extraNode, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    /**
     * Reads the single JSON string that writeToParcel writes and rebuilds the model with fromJson.
     */
    public static final Creator<EoaMeta> CREATOR = new Creator<EoaMeta>() {

        @Override
        public EoaMeta createFromParcel(Parcel in) {
            return fromJson (JsonValues.parse(in.readString()));
        }

        @Override
        public EoaMeta[] newArray(int size) {
            return new EoaMeta[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole model travels as one JSON string, so the parcel holds exactly what toJson
        // produces.
        dest.writeString(toJson().toString());
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy so callers cannot change this model's stored extra keys.
        return extraNode != null ? extraNode.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself rather than a copy.
        return unknownIds;
    }

    @Override
    public Map<String, Object> getFields() {
        return new HashMap<>();
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return AuthType.NONE;
    }

    public static class Serializer implements Codec<EoaMeta, FieldWriter, FieldReader, ObjectType> {

        @Override
        public void write(FieldWriter gen, EoaMeta model) {
            write(gen, model, true);
        }

        /**
         * When present is false, the model is not written; a count of 5 is skipped instead. When
         * present is true, write comes first and is followed by the four fields, each written
         * with its flag.
         */
        public void write(FieldWriter gen, EoaMeta model, boolean present) {
            if (!present) {
                gen.skip(5);
                return;
            }
            if (model == null) {
                gen.write(model, true);
                return;
            }
            gen.write(model, true);
            gen.write(model.ctaText, model.flags.ctaTextFlag);
            gen.write(model.ctaUrl, model.flags.ctaUrlFlag);
            gen.write(model.headerText, model.flags.headerTextFlag);
            gen.write(model.showSave, model.flags.showSaveFlag);
        }

        @Override
        public EoaMeta.Builder read(FieldReader p, ObjectType type) {
            EoaMeta.Builder builder = new EoaMeta.Builder();
            if (p.readFlag()) {
                builder.setCtaText(p.readString());
            }
            if (p.readFlag()) {
                builder.setCtaUrl(p.readString());
            }
            if (p.readFlag()) {
                builder.setHeaderText(p.readString());
            }
            if (p.readFlag()) {
                builder.setShowSave(p.readBoolean());
            }
            return builder;
        }

    }

    /**
     * One shared instance, usable by any caller.
     */
    public static final Serializer serializer = new Serializer();

    /**
     * Mutable staging area: each field setter also marks its flag, and build() snapshots those
     * marks into a new Flags.
     */
    public static class Builder implements ModelBuilder {

        private FlagsBuilder flagsBuilder = new FlagsBuilder();

        protected String ctaText = null;

        protected String ctaUrl = null;

        protected String headerText = null;

        protected Boolean showSave = null;

        private ObjectNode extraNode;

        private List<String> unknownIds;

        @Override
        public Model buildModel() {
            return build();
        }

        /**
         * The flag is set even when ctaText is null, which is how an explicit null is told apart
         * from an unset field.
         */
        public EoaMeta.Builder setCtaText(String ctaText) {
            this.flagsBuilder.ctaTextSet = true;
            this.ctaText = JsonValues.copy(ctaText);
            return this;
        }

        public EoaMeta.Builder setCtaUrl(String ctaUrl) {
            this.flagsBuilder.ctaUrlSet = true;
            this.ctaUrl = JsonValues.copy(ctaUrl);
            return this;
        }

        public EoaMeta.Builder setHeaderText(String headerText) {
            this.flagsBuilder.headerTextSet = true;
            this.headerText = JsonValues.copy(headerText);
            return this;
        }

        public EoaMeta.Builder setShowSave(Boolean showSave) {
            this.flagsBuilder.showSaveSet = true;
            this.showSave = JsonValues.copy(showSave);
            return this;
        }

        /**
         * Stored as given; the EoaMeta constructor makes the copy.
         */
        public EoaMeta.Builder setExtraNode(ObjectNode extraNode) {
            this.extraNode = extraNode;
            return this;
        }

        /**
         * Stored as given; the EoaMeta constructor copies it through JsonValues.copy.
         */
        public EoaMeta.Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public EoaMeta build() {
            // Each call builds a fresh Flags from the current marks, so the builder can keep being
            // changed and built again.
            return new EoaMeta(this, new Flags(this.flagsBuilder));
        }
    }

    /**
     * Immutable snapshot of which fields were set, taken at build time.
     */
    public static class Flags {
        public final boolean ctaTextFlag;

        public final boolean ctaUrlFlag;

        public final boolean headerTextFlag;

        public final boolean showSaveFlag;

        private Flags(EoaMeta.FlagsBuilder builder) {
            this.ctaTextFlag = builder.ctaTextSet;
            this.ctaUrlFlag = builder.ctaUrlSet;
            this.headerTextFlag = builder.headerTextSet;
            this.showSaveFlag = builder.showSaveSet;
        }
    }

    /**
     * Mutable counterpart of Flags that the Builder setters update.
     */
    private static class FlagsBuilder {
        private boolean ctaTextSet;

        private boolean ctaUrlSet;

        private boolean headerTextSet;

        private boolean showSaveSet;

    }
}
