/*
 * Holds a card's layout traits, meaning optional width, height and layout values, and keeps any
 * other JSON keys as extras. fromJson strips the three known keys and _unknownIds from a private
 * copy of the input, feeds them to a Builder that records which keys appeared, and keeps the rest
 * as extras. build freezes those flags into a Presence, which toJson and the Mapper use so that
 * only present fields are emitted. Parceling writes the JSON string and CREATOR parses it back.
 * The Mapper handles height, layout and width in that fixed order on both the write and read side.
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
import com.garlelio.sdk2.api.generated.enums.CardSize;
import com.garlelio.sdk2.api.generated.enums.CardWidth;
import com.garlelio.sdk2.api.generated.enums.ContentKind;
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
 * Generated
 */
public class LayoutTraits implements Parcelable, NodeAction, Authenticated {

    

    /**
     * Set once by build; it records whether each known key was supplied, which a null value alone
     * cannot show.
     */
    public final Presence presence;

    public final CardWidth width;

    public final CardSize height;

    public final ContentKind layout;

    /**
     * Holds the leftover JSON keys from parsing, or null when nothing was left; getNode hands out
     * deep copies of it.
     */
    private final ObjectNode extras;

    private final List<String> unknownIds;

    /**
     * The Presence arrives as its own argument because build creates it fresh from the builder's
     * flags on every call.
     */
    private LayoutTraits(Builder builder, Presence presence) {
        this.presence = presence;
        this.width = (CardWidth) JsonValues.copy((ModelRef) builder.width);
        this.height = (CardSize) JsonValues.copy((ModelRef) builder.height);
        this.layout = (ContentKind) JsonValues.copy((ModelRef) builder.layout);
        this.extras = JsonValues.copyNode(builder.extras);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public LayoutTraits resolveAgainst(Model model) {
        return null;
    }

    public LayoutTraits resolveEmpty() {
        return null;
    }

    @Override
    public Model resolve(Model resolvedAgainst) {
        return resolveAgainst(resolvedAgainst);
    }

    @Override
    public Model resolveSelf() {
        return resolveEmpty();
    }

    public static final Parser<LayoutTraits> PARSER = LayoutTraits::fromJson;

    /**
     * Any non-null, non-object node fails the ObjectNode cast. The deep copy matters because each
     * known key is removed once it has been read, and whatever survives becomes extras, while the
     * caller's node stays intact.
     */
    public static LayoutTraits fromJson(final JsonNode node) {
        if (node == null || node.isNull()) return null;
        ObjectNode objectNode = (ObjectNode) node;
        ObjectNode parentNode = objectNode.deepCopy();
        LayoutTraits.Builder builder = new LayoutTraits.Builder();


        // A key holding JSON null yields a NullNode here, not null, so it still goes through the
        // setter and its presence flag is set.
        JsonNode widthItem = parentNode.remove("width");
        if (widthItem != null) builder.setWidth(CardWidth.fromJson(widthItem));

        JsonNode heightItem = parentNode.remove("height");
        if (heightItem != null) builder.setHeight(CardSize.fromJson(heightItem));

        JsonNode layoutItem = parentNode.remove("layout");
        if (layoutItem != null) builder.setLayout(ContentKind.fromJson(layoutItem));

        // Removed before the size check below, so the unknown-name list is never also kept inside
        // extras.
        builder.setUnknownIds(JsonValues.readStringList(parentNode.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // For input {"width":…, "layout":…, "theme":"dark"}, the remainder is {"theme":"dark"};
        // hasHeight stays false and extras is that node.
        if (parentNode.size()>0) builder.setExtras(parentNode);

        return builder.build();
    }


    @Override
    public Parser getFactory() {
        return PARSER;
    }

    @Override
    public ObjectNode toJson() {
        // Known fields are emitted only when flagged, so parsing {"width":…} and serializing again
        // yields no height or layout keys.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        if (presence.hasHeight) node.put("height", JsonValues.toJsonValue(height));
        if (presence.hasLayout) node.put("layout", JsonValues.toJsonValue(layout));
        if (presence.hasWidth) node.put("width", JsonValues.toJsonValue(width));
        // Merged after the known fields, so an extras key with a known field's name would
        // overwrite it.
        if (extras != null) node.putAll(extras);


        // Puts back the key that fromJson took out, so the result parses to an equal object.
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    

    @Override
    public ObjectNode getNode() {
        // A deep copy keeps callers from changing this object's extras.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Map<String, Object> asMap() {
        return new HashMap<>();
    }

    @Override
    public String toCacheKey() {
        return "LayoutTraits" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }
    

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    public static final Creator<LayoutTraits> CREATOR = new Creator<LayoutTraits>() {
        @Override
        public LayoutTraits createFromParcel(Parcel in) {
            // Parses the single string stored by writeToParcel, so the trip runs through toJson
            // and fromJson.
            return LayoutTraits.fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public LayoutTraits[] newArray(int size) {
            return new LayoutTraits[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(toJson().toString());
    }

    @Override
    public String toString() {
        return typeName() + toJson().toString();
    }

    @Override
    public String typeName() {
        return "LayoutTraits";
    }

    @Override
    public int hashCode() {
        return identityHash(Model.EqualityMode.IDENTITY);
    }

    @Override
    public boolean equals(Object obj) {
        return equalsWith(Model.EqualityMode.IDENTITY, obj);
    }

    /**
     * Checks, for every name in either side's unknownIds, the matching extras values on both
     * sides, then width, height and layout, then the full extras in ANY_NUMERICAL mode. Presence
     * flags and the order of the unknownIds lists play no part.
     */
    @Override
    public boolean equalsWith(Model.EqualityMode mode, Object obj) {
        mode = mode != null ? mode : Model.EqualityMode.IDENTITY;
        boolean state = mode.equals(Model.EqualityMode.STATE);

        if (this == obj) return true;
        if (obj==null || getClass() != obj.getClass()) return false;

        LayoutTraits that = (LayoutTraits) obj;
        if ((this.unknownIds != null) || (that.unknownIds != null)) {
            Set<String> keys = new HashSet<>();
            if (this.unknownIds != null) keys.addAll(this.unknownIds);
            if (that.unknownIds != null) keys.addAll(that.unknownIds);
            for (String key : keys) {
                JsonNode thisValue = this.extras != null ? this.extras.get(key) : null;
                JsonNode thatValue = that.extras != null ? that.extras.get(key) : null;

                if (!JsonComparator.areEqual(thisValue, thatValue, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (this.width != null ? !this.width.equals(that.width) : that.width != null) return false;
        if (this.height != null ? !this.height.equals(that.height) : that.height != null) return false;
        if (this.layout != null ? !this.layout.equals(that.layout) : that.layout != null) return false;
        if (!JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public int identityHash(Model.EqualityMode mode) {
        mode = mode != null ? mode : Model.EqualityMode.IDENTITY;
        switch (mode) {
            case IDENTITY:
            case STATE:break;
        }
        int hash = 0;
        if (this.unknownIds != null && this.extras != null) {
            for (String key : this.unknownIds) {
                JsonNode value = this.extras.get(key);
                hash = 31 * hash + (value != null ? value.hashCode() : 0);
            }
        }
        hash = 31 * hash + (this.width != null ? this.width.hashCode() : 0);
        hash = 31 * hash + (this.height != null ? this.height.hashCode() : 0);
        hash = 31 * hash + (this.layout != null ? this.layout.hashCode() : 0);
        hash = 31 * hash + (this.extras != null ? this.extras.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void registerRefs(Visitable.Visitor visitor) {
    }

    /**
     * Mutable and owned by one Builder; each of the three setters for known fields sets its flag,
     * and nothing resets it.
     */
    private static class PresenceFlags {
        private boolean hasWidth;

        private boolean hasHeight;

        private boolean hasLayout;
    }

    /**
     * Copies the builder's flags at build time, so a builder changed afterwards cannot alter flags
     * of objects it already produced.
     */
    public static class Presence {
        public final boolean hasWidth;

        public final boolean hasHeight;

        public final boolean hasLayout;

        private Presence(PresenceFlags p) {
            this.hasWidth = p.hasWidth;
            this.hasHeight = p.hasHeight;
            this.hasLayout = p.hasLayout;
        }
    }

    public static class Builder implements ModelBuilder {
        private PresenceFlags presence = new PresenceFlags();

        protected CardWidth width;

        protected CardSize height;

        protected ContentKind layout;

        private ObjectNode extras;

        private List<String> unknownIds;

        public Builder setWidth(CardWidth width) {
            presence.hasWidth = true;
            this.width = (CardWidth) JsonValues.copy((ModelRef) width);
            return this;
        }

        public Builder setHeight(CardSize height) {
            presence.hasHeight = true;
            this.height = (CardSize) JsonValues.copy((ModelRef) height);
            return this;
        }

        public Builder setLayout(ContentKind layout) {
            presence.hasLayout = true;
            this.layout = (ContentKind) JsonValues.copy((ModelRef) layout);
            return this;
        }


        /**
         * Stores the given node reference and touches no presence flag; fromJson hands in its own
         * private copy.
         */
        public Builder setExtras(ObjectNode node) {
            this.extras = node;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Each call makes a new object and a new Presence, so one builder can produce several
         * independent objects.
         */
        public LayoutTraits build() {
            return new LayoutTraits(this, new Presence(presence));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    
    public static final Mapper MAPPER = new Mapper();

    public static class Mapper implements Codec<LayoutTraits, FieldWriter, FieldReader, ObjectType> {

        @Override
        public void write(FieldWriter w, LayoutTraits value) {
            write(w, value, true);
        }

        /**
         * When present is false only an index is written, so the object's fields are skipped. The
         * count 4 equals one for the object itself plus three fields.
         */
        public void write(FieldWriter w, LayoutTraits value, boolean present) {
            if (!present) {
                w.writeInt(4);
                return;
            }

            // A null value gets only the object slot and no field entries.
            if (value == null) {
                w.write(value, true);
                return;
            }

            // After the object slot, fields go in the order height, layout, width, each with its
            // presence flag; read must consume them in exactly this order.
            w.write(value, true);
            w.write(value.height, value.presence.hasHeight);
            w.write(value.layout, value.presence.hasLayout);
            w.write(value.width, value.presence.hasWidth);
        }

        @Override
        public LayoutTraits.Builder read(FieldReader r, ObjectType type) {
            LayoutTraits.Builder builder = new LayoutTraits.Builder();
            // One flag is read per field in the order write used. Extras and unknownIds are not
            // carried by this codec, so a builder from read never has them.
            if (r.readFlag()) builder.setHeight(CardSize.fromJson(r.readNode()));
            if (r.readFlag()) builder.setLayout(ContentKind.fromJson(r.readNode()));
            if (r.readFlag()) builder.setWidth(CardWidth.fromJson(r.readNode()));

            return builder;
        }
    };
}
