/*
 * A display model for a supplementary view, holding a HeaderStyle layout, title and subtitle text,
 * LayoutDisplayAttributes, and any JSON keys it does not recognise. Values come in through
 * fromJson (also used by the parcel CREATOR) or Builder, whose presence flags become an immutable
 * Presence at build time. toJson emits only flagged fields plus extras and _unknownIds. Equality
 * and hashing promote IDENTITY to STATE, so every field counts in every mode. The Mapper codec
 * writes a marker, the display attributes, then the scalar fields, and read() takes them back in
 * that same order.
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
import com.garlelio.sdk2.api.generated.enums.HeaderStyle;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.ModelRef;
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

/**
 * Needs no authentication and reports itself as not synced.
 */
public class SupplementaryView implements Parcelable, NodeAction, Authenticated {

    /**
     * One shared codec used to write and read this model through FieldWriter and FieldReader.
     */
    public static final Mapper codec = new Mapper();

    /**
     * Which fields of this model have been set
     */
    public final Presence presence;

    /**
     * The layout of the view
     */
    public final com.garlelio.sdk2.api.generated.enums.HeaderStyle layout;

    /**
     * The title text
     */
    public final String titleText;

    /**
     * The subtitle text
     */
    public final String subTitleText;

    /**
     * The display attributes of the supplementary view
     */
    public final com.garlelio.sdk2.api.generated.thing.LayoutDisplayAttributes displayAttributes;

    /**
     * extra fields found in the json, but not defined in the schema.
     */
    private final ObjectNode extras;

    /**
     * The fields that `extras` contains
     */
    private final List<String> unknownIds;

    /**
     * The cast to ModelRef picks the JsonValues.copy overload for that type, and the result is
     * cast back to HeaderStyle.
     */
    private SupplementaryView(Builder builder, Presence presence) {
        this.presence = presence;
        this.layout = (HeaderStyle) JsonValues.copy((ModelRef) builder.layout);
        this.titleText = JsonValues.copy(builder.titleText);
        this.subTitleText = JsonValues.copy(builder.subTitleText);
        this.displayAttributes = JsonValues.copy(builder.displayAttributes);
        this.extras = JsonValues.copyNode(builder.extras);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    @Override
    public void visitFields(Visitable.Visitor visitor) {
        // no-op
    }

    /**
     * Returns the json for this model
     */
    public ObjectNode toJson() {
        // Keys are written in alphabetical order under the same camelCase names that fromJson
        // reads. A field set to null is still written, and an unset field is left out.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasDisplayAttributes) node.put("displayAttributes", JsonValues.toJsonValue(displayAttributes));
        if (presence.hasLayout) node.put("layout", JsonValues.toJsonValue(layout));
        if (presence.hasSubTitleText) node.put("subTitleText", JsonValues.toJsonValue(subTitleText));
        if (presence.hasTitleText) node.put("titleText", JsonValues.toJsonValue(titleText));
        // Extras are added after the known fields and would replace a known key of the same name.
        // fromJson never leaves such keys in extras.
        if (extras != null) node.putAll(extras);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    /**
     * Returns the type name followed by an empty json object.
     */
    public String cacheKey() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        return TYPE_NAME + node.toString();
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashWithMode(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashWithMode(Model.EqualityMode mode) {
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }
        // With IDENTITY promoted to STATE, hashCode covers every field, which matches equals.
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        int result = 0;

        // Unknown extras are hashed first, and the whole extras object is hashed again below.
        if (unknownIds != null && extras != null) {
            for (String s : unknownIds) {
                JsonNode n = extras.get(s);
                result = 31 * result + (n != null ? n.hashCode() : 0);
            }
        }

        result = 31 * result + (layout != null ? layout.hashCode() : 0);
        result = 31 * result + (titleText != null ? titleText.hashCode() : 0);
        result = 31 * result + (subTitleText != null ? subTitleText.hashCode() : 0);
        // Uses the promoted mode, which matches the Equality.areEqual check in equalsWithMode.
        result = 31 * result + (Equality.hash(mode, displayAttributes));
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equalsWithMode(Model.EqualityMode.IDENTITY, o);
    }

    public boolean equalsWithMode(Model.EqualityMode mode, Object o) {
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }
        // The same promotion as in hashWithMode, so equals and hashCode agree.
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SupplementaryView supplementaryView = (SupplementaryView) o;

        // Builds the union of both sides' unknown ids. An id with no value on one side compares as
        // null.
        if (unknownIds != null || supplementaryView.unknownIds != null) {
            Set<String> keys = new HashSet<>();
            if (unknownIds != null) keys.addAll(unknownIds);
            if (supplementaryView.unknownIds != null) keys.addAll(supplementaryView.unknownIds);
            for (String s : keys) {
                JsonNode a = extras != null ? extras.get(s) : null;
                JsonNode b = supplementaryView.extras != null ? supplementaryView.extras.get(s) : null;
                if (!JsonComparator.areEqual(a, b, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }

        // Every mode compares all four fields and the full extras.
        if (layout != null ? !layout.equals(supplementaryView.layout) : supplementaryView.layout != null) return false;
        if (titleText != null ? !titleText.equals(supplementaryView.titleText) : supplementaryView.titleText != null) return false;
        if (subTitleText != null ? !subTitleText.equals(supplementaryView.subTitleText) : supplementaryView.subTitleText != null) return false;
        if (!Equality.areEqual(mode, displayAttributes, supplementaryView.displayAttributes)) return false;
        if (!JsonComparator.areEqual(extras, supplementaryView.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getFactory() {
        return FACTORY;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy of the extras, or null when there are none.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself.
        return unknownIds;
    }

    public com.garlelio.sdk2.api.generated.thing.SupplementaryView copy() {
        return null;
    }

    public static final Parser<SupplementaryView> FACTORY = SupplementaryView::fromJson;

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> m = new HashMap<>();
        // Holds only the display attributes, under their JSON key.
        m.put("displayAttributes", displayAttributes);

        return m;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sends the toJson string, which CREATOR parses back through fromJson.
        dest.writeString(toJson().toString());
    }

    public static final Creator<com.garlelio.sdk2.api.generated.thing.SupplementaryView> CREATOR = new Creator<com.garlelio.sdk2.api.generated.thing.SupplementaryView>() {
        @Override
        public com.garlelio.sdk2.api.generated.thing.SupplementaryView createFromParcel(Parcel source) {
            return com.garlelio.sdk2.api.generated.thing.SupplementaryView.fromJson(JsonValues.parse(source.readString()));
        }

        @Override
        public com.garlelio.sdk2.api.generated.thing.SupplementaryView[] newArray(int size) {
            return new com.garlelio.sdk2.api.generated.thing.SupplementaryView[size];
        }
    };

    public static com.garlelio.sdk2.api.generated.thing.SupplementaryView fromJson(JsonNode a) {
        // Java null and JSON null both give null. Any other non-object node fails the cast. Each
        // known key is removed from the copy, so only unrecognised keys remain.
        if (a == null || a.isNull()) return null;
        ObjectNode j = ((ObjectNode) a).deepCopy(); // copy object, since we will be clearing fields as we encounter them
        Builder builder = new Builder();
        JsonNode n;
        n = j.remove("layout");
        // Nested values are parsed by their own types: the layout by HeaderStyle.fromJson and the
        // display attributes by LayoutDisplayAttributes.fromJson.
        if (n != null) builder.setLayout(HeaderStyle.fromJson(n));
        n = j.remove("titleText");
        if (n != null) builder.setTitleText(JsonValues.<String>asString(n));
        n = j.remove("subTitleText");
        if (n != null) builder.setSubTitleText(JsonValues.<String>asString(n));
        n = j.remove("displayAttributes");
        if (n != null) builder.setDisplayAttributes(LayoutDisplayAttributes.fromJson(n));
        n = j.remove("_unknownIds");
        builder.setUnknownIds(JsonValues.readList(n, JsonValues.STRING_PARSER));
        // Only a non-empty remainder becomes extras, otherwise extras stays null.
        if (j.size() > 0) {
            builder.setExtras((ObjectNode) j);
        }
        return builder.build();
    }

    /**
     * The name of the entity type.
     */
    public static final String TYPE_NAME = "SupplementaryView";
    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public SupplementaryView projectTo(Model model) {
        return null;
    }

    @Override
    public boolean isSynced() {
        return false;
    }
    /**
     * One flag per field. Setters set it to true and nothing clears it.
     */
    private static class PresenceBuilder {
        private boolean hasLayout;
        private boolean hasTitleText;
        private boolean hasSubTitleText;
        private boolean hasDisplayAttributes;
    }

    /**
     * Which fields of the model have been set.
     */
    public static class Presence {

        /**
         * Copies the flags, so later builder changes do not affect a built model.
         */
        private Presence(PresenceBuilder builder) {
            this.hasLayout = builder.hasLayout;
            this.hasTitleText = builder.hasTitleText;
            this.hasSubTitleText = builder.hasSubTitleText;
            this.hasDisplayAttributes = builder.hasDisplayAttributes;
        }

        public final boolean hasLayout;
        public final boolean hasTitleText;
        public final boolean hasSubTitleText;
        public final boolean hasDisplayAttributes;
    }

    /**
     * A generated builder for SupplementaryView
     */
    public static class Builder implements ModelBuilder {

        /**
         * extra fields found in the json, but not defined in the schema.
         */
        private ObjectNode extras;

        /**
         * The fields that `extras` contains
         */
        private List<String> unknownIds;

        /**
         * The layout of the view
         */
        protected com.garlelio.sdk2.api.generated.enums.HeaderStyle layout;

        /**
         * The title text
         */
        protected String titleText;

        /**
         * The subtitle text
         */
        protected String subTitleText;

        /**
         * The display attributes of the supplementary view
         */
        protected com.garlelio.sdk2.api.generated.thing.LayoutDisplayAttributes displayAttributes;

        private PresenceBuilder presence;

        /**
         * A generated builder constructor
         */
        public Builder() {
            this.presence = new PresenceBuilder();
        }
        /**
         * The layout of the view
         */
        public Builder setLayout(HeaderStyle value) {
            // Marks the layout present even for null, using the same ModelRef cast as the model
            // constructor.
            presence.hasLayout = true;
            this.layout = (HeaderStyle) JsonValues.copy((ModelRef) value);
            return this;
        }

        /**
         * The title text
         */
        public Builder setTitleText(String value) {
            presence.hasTitleText = true;
            this.titleText = JsonValues.copy(value);
            return this;
        }

        /**
         * The subtitle text
         */
        public Builder setSubTitleText(String value) {
            presence.hasSubTitleText = true;
            this.subTitleText = JsonValues.copy(value);
            return this;
        }

        /**
         * The display attributes of the supplementary view
         */
        public Builder setDisplayAttributes(com.garlelio.sdk2.api.generated.thing.LayoutDisplayAttributes value) {
            presence.hasDisplayAttributes = true;
            this.displayAttributes = JsonValues.copy(value);
            return this;
        }

        /**
         * A hidden method for copying over unknowns
         */
        public Builder setExtras(ObjectNode value) {
            // Stores the node as given and sets no presence flag.
            this.extras = value;
            return this;
        }

        public Builder setUnknownIds(List<String> value) {
            this.unknownIds = value;
            return this;
        }


        @Override
        public Model buildNode() {
            return build();
        }

        public com.garlelio.sdk2.api.generated.thing.SupplementaryView build() {
            // Each build snapshots the current flags into a new Presence.
            return new SupplementaryView(this, new Presence(presence));
        }
    }

    public static class Mapper implements Codec<SupplementaryView, FieldWriter, FieldReader, ObjectType> {
        @Override
        public void write(FieldWriter w, SupplementaryView model) {
            // The interface write always writes the model as present.
            write(w, model, true /*present*/);
        }

        /**
         * Writes the model's fields into the given writer. If {@code present} is false, only a tag is
         * written and the display attributes are written as absent.
         */
        public void write(FieldWriter w, SupplementaryView model, boolean present) {
            // When absent, a fixed int is written in place of the model's tag.
            if (!present) {
                w.writeInt(4);
            } else {
                w.writeTag(model, true);
            }
            // Display attributes are written before the scalar fields; read() expects the same
            // order.
            LayoutDisplayAttributes.codec.write(w,
                    present && model != null ? model.displayAttributes : null,
                    present && model != null && model.presence.hasDisplayAttributes);
            // Scalars are written only when present, with layout, subtitle, then title, in the
            // order read() reads them.
            if (present && model != null) {
                w.write(model.layout, model.presence.hasLayout);
                w.write(model.subTitleText, model.presence.hasSubTitleText);
                w.write(model.titleText, model.presence.hasTitleText);
            }
        }

        @Override
        public SupplementaryView.Builder read(FieldReader obj, ObjectType type) {
            Builder builder = new Builder();
            // Display attributes are read only when field 10 is there; the scalar fields then
            // follow in the order write() wrote them.
            if (obj.readFlag(10)) {
                // The display attributes are decoded by their own codec, and setDisplayAttributes
                // marks them present.
                obj.readValue(LayoutDisplayAttributes.codec, null, builder::setDisplayAttributes);
            }
            // Each scalar has its own flag, and a false flag leaves that field unset. The layout
            // value is converted through HeaderStyle.fromJson.
            if (obj.readFlag()) builder.setLayout(HeaderStyle.fromJson(obj.readValue()));
            if (obj.readFlag()) builder.setSubTitleText(obj.<String>readValue());
            if (obj.readFlag()) builder.setTitleText(obj.<String>readValue());
            return builder;
        }
    }
}
