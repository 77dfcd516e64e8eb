/*
 * Holds one link inside a LinkedText, made of a list of integer indices and a URL, with the same
 * JSON, parcel and field-codec handling as its parent. fromJson strips the known keys from a deep
 * copy and keeps the rest in extra. Builder setters set presence flags that build() freezes, and
 * toJson and write emit only flagged fields. LinkedText reads lists of these through
 * LinkedTextLinkSerializer with a fields object that carries the indices schema.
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
import com.garlelio.sdk2.api.codec.Url;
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

@SuppressWarnings("unused")
public class LinkedTextLink implements Parcelable, NodeAction, Authenticated {
    /**
     * Frozen copy of the builder's flags. hasIndices and hasUrl decide whether toJson and write
     * emit each field.
     */
    public final LinkedTextLinkPresence presence;
    /**
     * Keys within extra that equals compares one by one. They round-trip through the "_unknownIds"
     * JSON key.
     */
    private final List<String> unknownIds;

    /**
     * Range of the text in given LinkedText
     */
    public final List<Integer> indices;

    /**
     * URL of linked text snippet
     */
    public final Url url;

    private LinkedTextLink(LinkedTextLinkBuilder builder, LinkedTextLinkPresence presence) {
        this.presence = presence;
        this.indices = JsonValues.copy(builder.indices);
        this.url = JsonValues.copy(builder.url);
        this.extra = JsonValues.copyNode(builder.extra, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * A null or JSON-null input gives null. A node that is not an object fails the cast.
     */
    public static LinkedTextLink fromJson(JsonNode json) {
        if (json == null || json.isNull()) return null;
        ObjectNode node = (ObjectNode) json;
        // The copy is needed because known keys are removed below; without it they would vanish
        // from the caller's node.
        node = node.deepCopy();
        LinkedTextLink.LinkedTextLinkBuilder builder = new LinkedTextLink.LinkedTextLinkBuilder();
        json = node.remove("indices");
        // Each element is parsed with INTEGER_PARSER. A JSON null "indices" value still marks the
        // field present, since remove returns a NullNode.
        if (json != null)
            builder.setIndices(JsonValues.readList(json, JsonValues.INTEGER_PARSER));
        json = node.remove("url");
        if (json != null)
            builder.setUrl(JsonValues.asUrl(json));
        builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Leftover keys become extra. For {"indices":[0,5],"z":true}, indices is [0, 5] and extra
        // is {"z":true}.
        if (node.size() > 0) builder.setExtra(node);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasIndices) node.put("indices", JsonValues.toJsonValue(indices));
        if (presence.hasUrl) node.put("url", JsonValues.toJsonValue(url));
        // putAll overwrites fields already written when extra holds the same key.
        if (extra != null) node.putAll(extra);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String type() {
        return "LinkedTextLink";
    }

    @Override
    public String identityKey() {
        // Appends the text of a new, empty object node, so every LinkedTextLink shares one key.
        return "LinkedTextLink" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // The parcel holds the JSON text, so only what toJson emits survives the trip.
        p.writeString(toJson().toString());
    }

    public static final Parser<LinkedTextLink> parser = LinkedTextLink::fromJson;
    public static final Parcelable.Creator<LinkedTextLink> CREATOR = new Parcelable.Creator<LinkedTextLink>() {

        public LinkedTextLink createFromParcel(Parcel p) {
            return LinkedTextLink.fromJson(JsonValues.parse(p.readString()));
        }

        @Override
        public LinkedTextLink[] newArray(int size) {
            return new LinkedTextLink[size];
        }
    };

    @Override
    public String toString() {
        return type() + toJson().toString();
    }

    public static final LinkedTextLink.LinkedTextLinkSerializer serializer = new LinkedTextLinkSerializer();

    /**
     * Mutable per-builder flags, copied into LinkedTextLinkPresence at build time.
     */
    private static class LinkedTextLinkPresenceBuilder {
        private boolean hasIndices;

        private boolean hasUrl;
    }

    public static class LinkedTextLinkPresence {
        public final boolean hasIndices;

        public final boolean hasUrl;

        private LinkedTextLinkPresence(LinkedTextLink.LinkedTextLinkPresenceBuilder builder) {
            this.hasIndices = builder.hasIndices;
            this.hasUrl = builder.hasUrl;
        }
    }

    /**
     * Setters chain. setExtra and setUnknownIds set no presence flag.
     */
    public static class LinkedTextLinkBuilder implements ModelBuilder {
        protected List<Integer> indices;

        protected Url url;

        private ObjectNode extra;

        private List<String> unknownIds;

        private LinkedTextLink.LinkedTextLinkPresenceBuilder presence = new LinkedTextLink.LinkedTextLinkPresenceBuilder();

        /**
         * Range of the text in given LinkedText
         */
        public LinkedTextLink.LinkedTextLinkBuilder setIndices(List<Integer> value) {
            presence.hasIndices = true;
            indices = JsonValues.copy(value);
            return this;
        }

        /**
         * URL of linked text snippet
         */
        public LinkedTextLink.LinkedTextLinkBuilder setUrl(Url value) {
            presence.hasUrl = true;
            url = JsonValues.copy(value);
            return this;
        }

        public LinkedTextLink.LinkedTextLinkBuilder setExtra(ObjectNode extra) {
            this.extra = extra;
            return this;
        }

        public LinkedTextLink.LinkedTextLinkBuilder setUnknownIds(List<String> ids) {
            this.unknownIds = ids;
            return this;
        }

        /**
         * Build an immutable LinkedTextLink instance
         */
        public LinkedTextLink build() {
            // Each build takes a fresh flag snapshot, so later setter calls leave built instances
            // unchanged.
            return new LinkedTextLink(this, new LinkedTextLink.LinkedTextLinkPresence(presence));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    /**
     * Field-stream codec whose write order, indices then url, is the order read expects.
     */
    public static class LinkedTextLinkSerializer implements Codec<LinkedTextLink, FieldWriter, FieldReader, LinkedTextLink.LinkedTextLinkSerializer.LinkedTextLinkSerializerFields> {
        @Override
        public void write(FieldWriter w, LinkedTextLink m) {
            write(w, m, true);
        }

        /**
         * When not present, three zero flag bits are written and nothing else. A null model is
         * written as a single null value.
         */
        public void write(FieldWriter w, LinkedTextLink m, boolean present) {
            // Unlike LinkedText.write, no nested converter follows, because neither field here is
            // a nested model.
            if (!present) {
                w.writeInt(3);
                return;
            }
            if (m == null) {
                w.write(m, true);
                return;
            }
            w.write(m, true);
            // The order indices, then url, must match the order of the readFlag calls in read().
            w.write(m.indices, m.presence.hasIndices);
            w.write(m.url, m.presence.hasUrl);
        }

        /**
         * Returns the builder unbuilt. Indices are read with f.indices and no nested fields, since
         * each element is a plain integer. The url is read directly with readUrl.
         */
        @Override
        public LinkedTextLink.LinkedTextLinkBuilder read(FieldReader r, LinkedTextLink.LinkedTextLinkSerializer.LinkedTextLinkSerializerFields f) {
            LinkedTextLink.LinkedTextLinkBuilder b = new LinkedTextLink.LinkedTextLinkBuilder();
            // Unlike LinkedText.read, no readFlag(7) call is made here. This reader continues from
            // flags that were already opened.
            if (r.readFlag()) r.readValue(f.indices, null, o -> b.setIndices((List) o));
            if (r.readFlag()) b.setUrl(r.readUrl());
            return b;
        }

        /**
         * Holds only the indices schema, which LinkedTextSerializerFields passes in as its
         * indicesSchema.
         */
        public static class LinkedTextLinkSerializerFields extends ObjectType {
            public final Schema indices;

            public LinkedTextLinkSerializerFields(Schema indices) {
                super(indices);
                this.indices = indices;
            }
        }
    }

    @Override
    public int hashCode() {
        return hashCode(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCode(Model.EqualityMode mode) {
        // A null mode and IDENTITY both become STATE, matching equals.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        int result = 0;
        // Unknown-id values and extra are compared numerically in equals, so they are left out of
        // the hash.
        // Uses List.hashCode, so the order of the indices matters: [0, 5] and [5, 0] hash
        // differently.
        result = 31 * result + (indices != null ? indices.hashCode() : 0);
        // The url is hashed with Url's own hashCode, the same type whose equals is used below.
        result = 31 * result + (url != null ? url.hashCode() : 0);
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
        LinkedTextLink that = (LinkedTextLink) obj;
        // Takes the union of both unknown-id lists. A key missing from one extra is compared as
        // null against the other side's value.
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
        // Uses List.equals, so size and order must both match.
        if (indices != null ? !indices.equals(that.indices) : that.indices != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        // The whole extra is compared too, including keys not listed as unknown ids.
        if (!JsonComparator.areEqual(extra, that.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser getParser() {
        return LinkedTextLink.parser;
    }

    @Override
    public ObjectNode getNode() {
        // A deep copy, so the caller's edits never reach this instance. Null when no leftover keys
        // were parsed.
        return extra != null ? extra.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself.
        return unknownIds;
    }

    @Override
    public Map<String, Object> nestedThings() {
        // Empty because neither indices nor url is a nested model.
        Map<String, Object> m = new HashMap<>();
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
     * JSON keys left after the known fields and "_unknownIds" are removed. Null when none
     * remained.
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

    public LinkedTextLink resolveWith(Model with) {
        return null;
    }

    public LinkedTextLink resolve() {
        return null;
    }
}
