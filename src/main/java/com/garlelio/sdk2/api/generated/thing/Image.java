/*
 * Models an image record (source, size, caption, credit, id) as an immutable value with per-field
 * presence flags, built through Image.Builder. fromJson strips each known key from a copy of the
 * input and keeps whatever is left as an unknown node, and toJson writes back only present fields
 * plus those leftovers, so unrecognized JSON keys survive a round trip. Parceling reuses that JSON
 * form, while Mapper writes the fields with their presence flags to a FieldWriter and reads them
 * back into a Builder. Equality and hashing cover the field values and the unknown node, but not
 * the presence flags.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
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

@SuppressWarnings({"WeakerAccess", "PointlessArithmeticExpression"})
public class Image implements Parcelable,
        NodeAction,
        Authenticated {

    /**
     * The image source
     */
    public final String src;

    /**
     * The height of the image
     */
    public final Integer height;

    /**
     * The width of the image
     */
    public final Integer width;

    /**
     * The caption associated with an Image
     */
    public final String caption;

    /**
     * The credit for the image
     */
    public final String credit;

    /**
     * The ID of the image
     */
    public final Integer imageId;

    // JSON keys that fromJson did not recognize, kept so toJson can write them back; fromJson
    // leaves it unset when no such keys remain.
    private final ObjectNode unknownNode;

    // Ids read from the "_unknownIds" key; hash and equalsWith look each of them up in
    // unknownNode.
    private final List<String> unknownIds;

    /**
     * Which fields were set.
     */
    public final Presence presence;

    @SuppressWarnings("PointlessBooleanExpression")
    private Image(Image.Builder __builder, Image.Presence __presence) {
        this.presence = __presence;
        this.caption = JsonValues.copy(__builder.caption);
        this.credit = JsonValues.copy(__builder.credit);
        this.height = JsonValues.copy(__builder.height);
        this.imageId = JsonValues.copy(__builder.imageId);
        this.src = JsonValues.copy(__builder.src);
        this.width = JsonValues.copy(__builder.width);
        this.unknownNode = JsonValues.copyNode(__builder.unknownNode, "item_id");
        this.unknownIds = JsonValues.copy(__builder.unknownIds);
    }

    public static Image fromJson(JsonNode __node) {
        // Null input or a JSON null gives a null Image rather than an error.
        if (__node == null || __node.isNull()) return null;
        // Works on a deep copy because the removals below would otherwise strip keys from the
        // caller's node; a non-object node fails this cast with ClassCastException.
        ObjectNode __o = (ObjectNode) __node.deepCopy();
        Image.Builder __builder = new Image.Builder();
        // Each known key is removed as it is read, so only unrecognized keys remain in __o
        // afterwards. A key whose value is JSON null still returns a node here, so its setter runs
        // and the field counts as present. For {"src":"a.png","width":640,"foo":1}, src and width
        // are set, the other four fields stay absent, and {"foo":1} is left over.
        __node = __o.remove("caption");
        if (__node != null) {
            __builder.setCaption(JsonValues.asString(__node));
        }
        __node = __o.remove("credit");
        if (__node != null) {
            __builder.setCredit(JsonValues.asString(__node));
        }
        __node = __o.remove("height");
        if (__node != null) {
            __builder.setHeight(JsonValues.asInteger(__node));
        }
        __node = __o.remove("image_id");
        if (__node != null) {
            __builder.setImageId(JsonValues.asInteger(__node));
        }
        __node = __o.remove("src");
        if (__node != null) {
            __builder.setSrc(JsonValues.asString(__node));
        }
        __node = __o.remove("width");
        if (__node != null) {
            __builder.setWidth(JsonValues.asInteger(__node));
        }
        // The bookkeeping key is removed before the size check so it never ends up among the
        // leftovers.
        __builder.setUnknownIds(JsonValues.readList(__o.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Only a non-empty remainder is stored, so input with no extra keys leaves the unknown
        // node unset.
        if (__o.size() > 0) {
            __builder.setUnknownNode(__o);
        }
        return __builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Keys are added in a fixed order (caption, credit, height, image_id, src, width), and a
        // field whose presence flag is false is left out entirely.
        ObjectNode __o = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasCaption) {
            __o.put("caption", JsonValues.copy(caption));
        }
        if (presence.hasCredit) {
            __o.put("credit", JsonValues.copy(credit));
        }
        if (presence.hasHeight) {
            __o.put("height", JsonValues.copy(height));
        }
        if (presence.hasImageId) {
            __o.put("image_id", JsonValues.copy(imageId));
        }
        if (presence.hasSrc) {
            __o.put("src", JsonValues.copy(src));
        }
        if (presence.hasWidth) {
            __o.put("width", JsonValues.copy(width));
        }
        // Leftover keys go in after the known ones, so an unknown key that shares a known field's
        // name replaces the value written above.
        if (unknownNode != null) {
            __o.putAll(unknownNode);
        }
        JsonValues.put(__o, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return __o;
    }

    @Override
    public String getCacheKey() {
        return "Image" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        // Yields the type name followed by the JSON, for example Image{"src":"a.png","width":640}.
        return getTypeName() + toJson().toString();
    }

    // Uses the same IDENTITY mode that equals passes to equalsWith.
    public int hashCode() {
        return hash(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hash(Model.EqualityMode __mode) {
        if (__mode == null) {
            __mode = Model.EqualityMode.IDENTITY;
        }
        boolean __shallow = __mode == Model.EqualityMode.IDENTITY;
        boolean __state = __mode == Model.EqualityMode.STATE;
        int _result = 0;
        // Unknown fields are mixed in first, in unknownIds order; an id with no entry in the node
        // adds 0. With no ids or no node this step is skipped, and only the named fields and the
        // whole node count.
        if (unknownIds != null && unknownNode != null) {
            for (String f : unknownIds) {
                JsonNode node = unknownNode.get(f);
                _result = 31 * _result + (node == null ? 0 : node.hashCode());
            }
        }
        // Each field folds in as result = 31 * result + field hash, with null counting as 0;
        // presence flags are not included.
        _result = 31 * _result + (caption == null ? 0 : caption.hashCode());
        _result = 31 * _result + (credit == null ? 0 : credit.hashCode());
        _result = 31 * _result + (height == null ? 0 : height.hashCode());
        _result = 31 * _result + (imageId == null ? 0 : imageId.hashCode());
        _result = 31 * _result + (src == null ? 0 : src.hashCode());
        _result = 31 * _result + (width == null ? 0 : width.hashCode());
        _result = 31 * _result + (unknownNode == null ? 0 : unknownNode.hashCode());
        return _result;
    }

    @Override
    public boolean equals(Object _other) {
        return equalsWith(Model.EqualityMode.IDENTITY, _other);
    }

    @Override
    @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
    public boolean equalsWith(Model.EqualityMode __mode, Object _other) {
        if (__mode == null) {
            __mode = Model.EqualityMode.IDENTITY;
        }
        boolean __shallow = __mode == Model.EqualityMode.IDENTITY;
        boolean __state = __mode == Model.EqualityMode.STATE;
        // The identity and exact-class checks come first, so a subclass instance never equals an
        // Image.
        if (this == _other) return true;
        if (_other == null || getClass() != _other.getClass()) return false;

        Image that = (Image) _other;

        // The ids of both sides are merged, so a field listed on only one side is still compared;
        // a side without a node, or without that key, supplies null for it.
        if (this.unknownIds != null || that.unknownIds != null) {
            Set<String> fields = new HashSet<>();
            if (this.unknownIds != null) {
                fields.addAll(this.unknownIds);
            }
            if (that.unknownIds != null) {
                fields.addAll(that.unknownIds);
            }
            for (String f : fields) {
                JsonNode a = null;
                JsonNode b = null;
                if (this.unknownNode != null) {
                    a = this.unknownNode.get(f);
                }
                if (that.unknownNode != null) {
                    b = that.unknownNode.get(f);
                }
                if (!JsonComparator.areEqual(a, b, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }
        // Values are compared with null equal to null. Presence flags are not compared, so a field
        // set explicitly to null matches one that was never set.
        if (caption != null ? !caption.equals(that.caption) : that.caption != null) {
            return false;
        }
        if (credit != null ? !credit.equals(that.credit) : that.credit != null) {
            return false;
        }
        if (height != null ? !height.equals(that.height) : that.height != null) {
            return false;
        }
        if (imageId != null ? !imageId.equals(that.imageId) : that.imageId != null) {
            return false;
        }
        if (src != null ? !src.equals(that.src) : that.src != null) {
            return false;
        }
        if (width != null ? !width.equals(that.width) : that.width != null) {
            return false;
        }
        // The full unknown nodes are compared as well, which covers keys that no id lists.
        if (!JsonComparator.areEqual(unknownNode, that.unknownNode, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
            return false;
        }

        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only the JSON string, so CREATOR restores presence and unknown keys
        // through fromJson from what toJson wrote.
        dest.writeString(toJson().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Method reference to fromJson, returned by getMapper.
    public static final Parser<Image> parser = Image::fromJson;

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return Image.fromJson(JsonValues.parseObject(source.readString()));
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    // Mutable collector for the Image fields and their presence flags. build may be called more
    // than once, and each Image gets its own presence snapshot.
    public static class Builder implements ModelBuilder {
        protected String caption;
        protected String credit;
        protected Integer height;
        protected Integer imageId;
        protected String src;
        protected Integer width;
        private Image.PresenceBuilder presence = new Image.PresenceBuilder();
        private ObjectNode unknownNode;
        private List<String> unknownIds;

        /**
         * Every setter marks its field as present, even for a null value. An explicit null is
         * therefore written by toJson and write(), while a field never set is left out.
         */
        public Builder setCaption(String val) {
            presence.hasCaption = true;
            this.caption = JsonValues.copy(val);
            return this;
        }

        public Builder setCredit(String val) {
            presence.hasCredit = true;
            this.credit = JsonValues.copy(val);
            return this;
        }

        public Builder setHeight(Integer val) {
            presence.hasHeight = true;
            this.height = JsonValues.copy(val);
            return this;
        }

        public Builder setImageId(Integer val) {
            presence.hasImageId = true;
            this.imageId = JsonValues.copy(val);
            return this;
        }

        public Builder setSrc(String val) {
            presence.hasSrc = true;
            this.src = JsonValues.copy(val);
            return this;
        }

        public Builder setWidth(Integer val) {
            presence.hasWidth = true;
            this.width = JsonValues.copy(val);
            return this;
        }

        /**
         * Stores the node reference it is given; fromJson passes its own leftover copy here.
         */
        public Builder setUnknownNode(ObjectNode node) {
            this.unknownNode = node;
            return this;
        }

        public Builder setUnknownIds(List<String> ids) {
            this.unknownIds = ids;
            return this;
        }

        public Image build() {
            // The Presence constructor copies the flags, so setters called after build do not
            // change the presence of an Image already built.
            return new Image(this, new Image.Presence(presence));
        }

        @Override
        public Model buildBase() {
            return this.build();
        }
    }

    @Override
    public String getTypeName() {
        return "Image";
    }

    public Image copyWith(Model _model) {
        return null;
    }

    @Override
    public Model toModel() {
        return emptyCopy();
    }

    public Image emptyCopy() {
        return null;
    }

    @Override
    public Model copyFrom(Model model) {
        return copyWith(model);
    }

    @Override
    public Parser getMapper() {
        return parser;
    }

    @Override
    public ObjectNode getNode() {
        // Hands out a deep copy so that changes made through the result do not reach this
        // instance's unknown keys; null when there are none.
        return this.unknownNode == null ? null : this.unknownNode.deepCopy();
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return this.unknownIds;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    @Override
    public boolean isPlaceholder() {
        return false;
    }

    @Override
    public void collectRefs(Visitable.Visitor __visitor) {
    }

    @Override
    public Map<String, Object> getExtraFields() {
        return new HashMap<>();
    }

    // Immutable record of which fields were set on the Builder; toJson and Mapper read it to
    // decide which values to write.
    public static class Presence {
        public final boolean hasCaption;

        public final boolean hasCredit;

        public final boolean hasHeight;

        public final boolean hasImageId;

        public final boolean hasSrc;

        public final boolean hasWidth;

        private Presence(Image.PresenceBuilder builder) {
            this.hasCaption = builder.hasCaption;
            this.hasCredit = builder.hasCredit;
            this.hasHeight = builder.hasHeight;
            this.hasImageId = builder.hasImageId;
            this.hasSrc = builder.hasSrc;
            this.hasWidth = builder.hasWidth;
        }
    }

    // Mutable flags that the Builder setters switch on. They start false, so a field that is never
    // set stays absent.
    private static class PresenceBuilder {
        private boolean hasCaption;

        private boolean hasCredit;

        private boolean hasHeight;

        private boolean hasImageId;

        private boolean hasSrc;

        private boolean hasWidth;
    }

    public static final Image.Mapper mapper = new Image.Mapper();

    // Codec between Image and the FieldWriter/FieldReader format; read does not use the ObjectType
    // state passed to it.
    public static class Mapper implements Codec<Image, FieldWriter, FieldReader, ObjectType> {
        /**
         * Fields are written in the order caption, credit, height, imageId, src, width, each with
         * its presence flag. read() reads them back in the same order, so the two lists must
         * change together.
         */
        @Override
        public void write(FieldWriter str, Image data) {
            serializeWith(str, data, true);
        }

        @SuppressWarnings({"unchecked"})
        public void serializeWith(FieldWriter str, Image data, boolean present) {
            if (!present) {
                str.writeInt(7);
            } else {
                if (data == null) {
                    str.write(data, true);
                } else {
                    str.write(data, true);
                    str.write(data.caption, data.presence.hasCaption);
                    str.write(data.credit, data.presence.hasCredit);
                    str.write(data.height, data.presence.hasHeight);
                    str.write(data.imageId, data.presence.hasImageId);
                    str.write(data.src, data.presence.hasSrc);
                    str.write(data.width, data.presence.hasWidth);
                }
            }
        }


        @Override
        public Image.Builder read(FieldReader reader, ObjectType state) {
            // Each flag decides whether the matching value follows. When a flag is false the
            // setter is not called and the field stays absent. The result is a Builder, so the
            // caller must call build to get an Image.
            Image.Builder _person = new Image.Builder();
            if (reader.readFlag()) {
                _person.setCaption(reader.readString());
            }
            if (reader.readFlag()) {
                _person.setCredit(reader.readString());
            }
            if (reader.readFlag()) {
                _person.setHeight(reader.readInteger());
            }
            if (reader.readFlag()) {
                _person.setImageId(reader.readInteger());
            }
            if (reader.readFlag()) {
                _person.setSrc(reader.readString());
            }
            if (reader.readFlag()) {
                _person.setWidth(reader.readInteger());
            }
            return _person;
        }
    }
}
