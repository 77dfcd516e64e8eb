/*
 * Holds an immutable text snippet with an optional icon and a list of link ranges, and converts it
 * between JSON, Android parcels and a flag-based field codec. JSON enters through fromJson, which
 * fills a LinkedTextBuilder. Each setter records in a presence builder that its field was given,
 * and build() freezes those flags into LinkedTextPresence. toJson and the serializer's write check
 * those flags so that absent fields stay absent, while unrecognized keys are kept in extra and
 * written back. Parcels carry the JSON text, so they pass through the same two methods.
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
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rich text component of given linked text object
 */
@SuppressWarnings("unused")
public class LinkedText implements Parcelable, NodeAction, Authenticated {
    /**
     * Records which of icon, text and textUrls were set on the builder. toJson and the serializer
     * emit a field only when its flag is true, so a field set to null differs from one never set.
     */
    public final LinkedTextPresence presence;
    /**
     * Names of keys inside extra that equals compares one by one. They are read from the
     * "_unknownIds" JSON key and written back under it.
     */
    private final List<String> unknownIds;

    /**
     * Icon of the text snippet
     */
    public final Icon icon;

    /**
     * Text snippet
     */
    public final String text;

    /**
     * Links within given text
     */
    public final List<LinkedTextLink> textUrls;

    /**
     * Reached only through LinkedTextBuilder.build, which passes a presence snapshot taken at
     * build time.
     */
    private LinkedText(LinkedTextBuilder builder, LinkedTextPresence presence) {
        this.presence = presence;
        this.icon = JsonValues.copy(builder.icon);
        this.text = JsonValues.copy(builder.text);
        this.textUrls = JsonValues.copy(builder.textUrls);
        this.extra = JsonValues.copyNode(builder.extra, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * A missing or JSON-null input gives null. Any other node that is not an object fails the
     * ObjectNode cast with a ClassCastException.
     */
    public static LinkedText fromJson(JsonNode json) {
        if (json == null || json.isNull()) return null;
        ObjectNode node = (ObjectNode) json;
        // Works on a deep copy because the known keys are removed below; without it the caller's
        // node would lose them.
        node = node.deepCopy();
        LinkedText.LinkedTextBuilder builder = new LinkedText.LinkedTextBuilder();
        // A key present with a JSON null value still marks the field present, because remove
        // returns a NullNode rather than null.
        json = node.remove("icon");
        if (json != null)
            builder.setIcon(Icon.parse(json));
        json = node.remove("text");
        if (json != null)
            builder.setText(JsonValues.asString(json));
        json = node.remove("text_urls");
        if (json != null)
            builder.setTextUrls(JsonValues.readList(json, LinkedTextLink.parser));
        // "_unknownIds" is removed before the size check so it never ends up in extra.
        builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Keys left after the known ones are removed become extra. For input {"text":"hi","x":1},
        // text is set and extra is {"x":1}. An empty remainder leaves extra null.
        if (node.size() > 0) builder.setExtra(node);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasIcon) node.put("icon", JsonValues.toJsonValue(icon));
        if (presence.hasText) node.put("text", JsonValues.toJsonValue(text));
        if (presence.hasTextUrls) node.put("text_urls", JsonValues.toJsonValue(textUrls));
        // putAll replaces keys already written, so an extra given through setExtra with a key such
        // as "text" overrides the field's value.
        if (extra != null) node.putAll(extra);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String type() {
        return "LinkedText";
    }

    @Override
    public String identityKey() {
        // The appended part is the JSON text of a freshly created, empty object node, so every
        // LinkedText gets the same key.
        return "LinkedText" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // A parcel holds only the JSON text, so it keeps exactly what toJson emits and fromJson
        // reads back.
        p.writeString(toJson().toString());
    }

    public static final Parser<LinkedText> parser = LinkedText::fromJson;
    public static final Parcelable.Creator<LinkedText> CREATOR = new Parcelable.Creator<LinkedText>() {

        public LinkedText createFromParcel(Parcel p) {
            return LinkedText.fromJson(JsonValues.parse(p.readString()));
        }

        @Override
        public LinkedText[] newArray(int size) {
            return new LinkedText[size];
        }
    };

    @Override
    public String toString() {
        return type() + toJson().toString();
    }

    public static final LinkedText.LinkedTextSerializer serializer = new LinkedTextSerializer();

    /**
     * Mutable flags owned by one builder. LinkedTextPresence copies them, so later setter calls on
     * the builder leave instances already built unchanged.
     */
    private static class LinkedTextPresenceBuilder {
        private boolean hasIcon;

        private boolean hasText;

        private boolean hasTextUrls;
    }

    public static class LinkedTextPresence {
        public final boolean hasIcon;

        public final boolean hasText;

        public final boolean hasTextUrls;

        private LinkedTextPresence(LinkedText.LinkedTextPresenceBuilder builder) {
            this.hasIcon = builder.hasIcon;
            this.hasText = builder.hasText;
            this.hasTextUrls = builder.hasTextUrls;
        }
    }

    /**
     * Setters return the builder for chaining. setExtra and setUnknownIds set no presence flag,
     * since those keys are not model fields.
     */
    public static class LinkedTextBuilder implements ModelBuilder {
        protected Icon icon;

        protected String text;

        protected List<LinkedTextLink> textUrls;

        private ObjectNode extra;

        private List<String> unknownIds;

        private LinkedText.LinkedTextPresenceBuilder presence = new LinkedText.LinkedTextPresenceBuilder();

        /**
         * Icon of the text snippet
         */
        public LinkedText.LinkedTextBuilder setIcon(Icon value) {
            presence.hasIcon = true;
            icon = JsonValues.copy(value);
            return this;
        }

        /**
         * Text snippet
         */
        public LinkedText.LinkedTextBuilder setText(String value) {
            presence.hasText = true;
            text = JsonValues.copy(value);
            return this;
        }

        /**
         * Links within given text
         */
        public LinkedText.LinkedTextBuilder setTextUrls(List<LinkedTextLink> value) {
            presence.hasTextUrls = true;
            textUrls = JsonValues.copy(value);
            return this;
        }

        public LinkedText.LinkedTextBuilder setExtra(ObjectNode extra) {
            this.extra = extra;
            return this;
        }

        public LinkedText.LinkedTextBuilder setUnknownIds(List<String> ids) {
            this.unknownIds = ids;
            return this;
        }

        /**
         * Build an immutable LinkedText instance
         */
        public LinkedText build() {
            // Each call takes a new flag snapshot, so a builder can be changed and built again
            // without affecting earlier results.
            return new LinkedText(this, new LinkedText.LinkedTextPresence(presence));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    /**
     * Codec for the field-stream format. write and read must handle icon, text and textUrls in the
     * same order, each guarded by its presence flag.
     */
    public static class LinkedTextSerializer implements Codec<LinkedText, FieldWriter, FieldReader, LinkedTextSerializer.LinkedTextSerializerFields> {
        @Override
        public void write(FieldWriter w, LinkedText m) {
            // The two-argument form treats the model as present.
            write(w, m, true);
        }

        /**
         * When not present, three zero flag bits are written with no values. A null model is
         * written as a single null value. In both cases the nested Icon converter still writes its
         * empty form, so readers stay aligned.
         */
        public void write(FieldWriter w, LinkedText m, boolean present) {
            if (!present) {
                w.writeInt(3);
                Icon.converter.write(w, null, false);
                return;
            }
            if (m == null) {
                w.write(m, true);
                Icon.converter.write(w, null, false);
                return;
            }
            // Writes the model-level value, then each field with its own presence flag. Icon goes
            // through its own converter because it is a nested model with its own layout.
            w.write(m, true);
            Icon.converter.write(w, m.icon, m.presence.hasIcon);
            w.write(m.text, m.presence.hasText);
            w.write(m.textUrls, m.presence.hasTextUrls);
        }

        /**
         * Returns the builder unbuilt, leaving build to the caller. A field whose flag reads false
         * keeps its presence false in the builder.
         */
        @Override
        public LinkedText.LinkedTextBuilder read(FieldReader r, LinkedText.LinkedTextSerializer.LinkedTextSerializerFields f) {
            LinkedText.LinkedTextBuilder b = new LinkedText.LinkedTextBuilder();
            // readFlag(7) opens the flag block. Each following readFlag call consumes one
            // presence bit, in the same order as write().
            if (r.readFlag(7)) r.readValue(Icon.converter, null, b::setIcon);
            if (r.readFlag()) b.setText(r.readString());
            // Passes f.textUrlsSchema as the item schema and f.textUrls as the nested field set for each
            // LinkedTextLink.
            if (r.readFlag()) r.readValue(f.textUrlsSchema, f.textUrls, o -> b.setTextUrls((List) o));
            return b;
        }

        /**
         * Carries what is needed to read the nested list: textUrlsSchema describes the list, and
         * textUrls holds the per-element LinkedTextLink fields.
         */
        public static class LinkedTextSerializerFields extends ObjectType {
            public final Schema textUrlsSchema;

            public final LinkedTextLink.LinkedTextLinkSerializer.LinkedTextLinkSerializerFields textUrls;

            public LinkedTextSerializerFields(Schema textUrlsSchema, Schema indicesSchema) {
                super(textUrlsSchema, indicesSchema);
                this.textUrlsSchema = textUrlsSchema;
                // Wraps the indices schema so that each list element is read with
                // LinkedTextLink's own field layout.
                this.textUrls = new LinkedTextLink.LinkedTextLinkSerializer.LinkedTextLinkSerializerFields(indicesSchema);
            }
        }
    }

    @Override
    public int hashCode() {
        return hashCode(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCode(Model.EqualityMode mode) {
        // A null mode and IDENTITY both become STATE, as in equals, so the two methods agree on
        // which mode applies.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        int result = 0;
        // Folds in the extra value under each unknown id, in list order. This is skipped when
        // either the id list or extra is null.
        if (unknownIds != null && extra != null) {
            for (String s : unknownIds) {
                JsonNode js = extra.get(s);
                result = 31 * result + (js != null ? js.hashCode() : 0);
            }
        }
        // Icon and textUrls go through Equality so their hash follows the chosen mode.
        result = 31 * result + Equality.hash(mode, icon);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (textUrls != null ? Equality.hash(mode, textUrls) : 0);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equals(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean equals(Model.EqualityMode mode, Object obj) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        LinkedText that = (LinkedText) obj;
        // Takes the union of both unknown-id lists. With ["a"] here and null there, the value
        // under "a" in each extra is compared, and a missing value on one side counts as null.
        if (unknownIds != null || that.unknownIds != null) {
            Set<String> all = new HashSet<>();
            if (unknownIds != null) all.addAll(unknownIds);
            if (that.unknownIds != null) all.addAll(that.unknownIds);
            for (String s : all) {
                JsonNode js1 = extra == null ? null : extra.get(s);
                JsonNode js2 = that.extra == null ? null : that.extra.get(s);
                if (!JsonComparator.areEqual(js1, js2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (!Equality.areEqual(mode, icon, that.icon)) return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (!Equality.areEqual(mode, textUrls, that.textUrls)) return false;
        // The whole extra is compared as well, so keys not listed as unknown ids also count.
        if (!JsonComparator.areEqual(extra, that.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser getParser() {
        return LinkedText.parser;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so changes made by the caller do not reach this instance. Returns
        // null when no leftover keys were parsed.
        return extra != null ? extra.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself.
        return unknownIds;
    }

    @Override
    public Map<String, Object> nestedThings() {
        // Keys use the JSON field names, and a value is null when that field was never set.
        Map<String, Object> m = new HashMap<>();
        m.put("icon", icon);
        m.put("text_urls", textUrls);
        return m;
    }

    @Override
    public boolean isIdentifiable() {
        return false;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.NONE;
    }

    /**
     * JSON keys that are not model fields, without "_unknownIds". Null when none remained after
     * parsing.
     */
    private final ObjectNode extra;

    @Override
    public Model resolveModel() {
        return resolve();
    }

    @Override
    public Model resolveModelWith(Model m) {
        return resolveWith(m);
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
    }

    public LinkedText resolveWith(Model with) {
        return null;
    }

    public LinkedText resolve() {
        return null;
    }
}
