/*
 * Holds the immutable data block carried by a notification button, with three string properties,
 * each flagged as supplied or not. Builder setters record those flags in SetFlags, build copies
 * them into Presence, and toJson, writeToParcel and Converter.write emit only flagged properties.
 * fromJson strips known keys from a deep copy of its input and keeps the rest as extraFields, so
 * unknown keys reach toJson again. NotificationButton calls fromJson and converter from this class
 * when it handles its data property.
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

/**
 * Data for a notification button's action.
 */
@SuppressWarnings("all")
public class NotificationButtonData implements NodeAction, Authenticated, Parcelable  {

    /**
     * Keys left over after fromJson consumed the known ones, or null when none remained. They are
     * written back by toJson and included in equals and hashCode.
     */
    private final ObjectNode extraFields;

    /**
     * Ids taken from the "_unknownIds" key. Each id is looked up in extraFields by equals and
     * hashCode.
     */
    private final List<String> unknownIds;

    /**
     * Tells a property set to null apart from one never set, which toJson and Converter.write rely
     * on to decide what to emit.
     */
    public final Presence presence;

    public final String givenUrl;

    public final String shareId;

    public final String uid;

    /**
     * Reachable only from Builder.build, which supplies presence built from the same builder.
     */
    private NotificationButtonData(Builder b, Presence presence) {
        this.presence = presence;
        this.givenUrl = JsonValues.copy(b.givenUrl);
        this.shareId = JsonValues.copy(b.shareId);
        this.uid = JsonValues.copy(b.uid);
        this.extraFields = JsonValues.copyNode(b.extraFields, new String[0]);
        this.unknownIds = JsonValues.copy(b.unknownIds);
    }

    public static class Presence {
        public final boolean hasGivenUrl;

        public final boolean hasShareId;

        public final boolean hasUid;

        /**
         * Copies the flags at build time, so later setter calls on the builder leave this instance
         * unchanged.
         */
        private Presence(SetFlags setFlags ) {
            hasGivenUrl = setFlags.givenUrlSet;
            hasShareId = setFlags.shareIdSet;
            hasUid = setFlags.uidSet;
        }
    }

    /**
     * Builder-side flags. Each setter turns one on, and none is ever turned off.
     */
    private static class SetFlags {
        private boolean givenUrlSet;

        private boolean shareIdSet;

        private boolean uidSet;

    }

    public static class Builder implements ModelBuilder {
        private SetFlags flags = new SetFlags();

        private ObjectNode extraFields;

        private List<String> unknownIds;

        protected String givenUrl;

        protected String shareId;

        protected String uid;

        public Builder setGivenUrl(String val) {
            // Marked as set even for a null value, so toJson still writes "given_url" for an
            // explicit null.
            flags.givenUrlSet = true;
            givenUrl = JsonValues.copy(val);
            return this;
        }

        public Builder setShareId(String val) {
            flags.shareIdSet = true;
            shareId = JsonValues.copy(val);
            return this;
        }

        public Builder setUid(String val) {
            flags.uidSet = true;
            uid = JsonValues.copy(val);
            return this;
        }

        public Builder setExtraFields(ObjectNode extraFields) {
            this.extraFields = extraFields;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Builds an instance with the values that have been set on the builder.
         */
        public NotificationButtonData build() {
            // Each call captures the current flags, so one builder can produce several instances
            // that share a presence.
            return new NotificationButtonData(
                    this,
                    new Presence(flags)
            );
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    /**
     * Delegates to fromJson, so parsing through getParser has the same null handling.
     */
    public static final Parser<NotificationButtonData> jsonParser = (JsonNode jsonObject)-> {
        return NotificationButtonData.fromJson(jsonObject);
    };

    public static NotificationButtonData fromJson(JsonNode jsonNode) {
        // Java null and JSON null both give null. A non-object node fails the ObjectNode cast with
        // ClassCastException.
        if (jsonNode == null || jsonNode.isNull()) return null;
        // Copied first because the remove calls below mutate the node, and the caller's JSON must
        // stay untouched.
        ObjectNode jsonObject = ((ObjectNode) jsonNode).deepCopy();
        Builder builder = new Builder();
        JsonNode propertyValue;

        // remove reads and consumes the key. A present key holding JSON null still returns a node,
        // so the setter runs and marks the property as set.
        propertyValue = jsonObject.remove("given_url");
        if (propertyValue != null) {
            builder.setGivenUrl(JsonValues.asString(propertyValue));
        }

        propertyValue = jsonObject.remove("share_id");
        if (propertyValue != null) {
            builder.setShareId(JsonValues.asString(propertyValue));
        }

        propertyValue = jsonObject.remove("uid");
        if (propertyValue != null) {
            builder.setUid(JsonValues.asString(propertyValue));
        }

        // Removed before the size check, so "_unknownIds" never ends up among the extras.
        builder.setUnknownIds(JsonValues.readList(jsonObject.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // Whatever remains becomes extraFields. For example, {"uid":"a","x":1} leaves {"x":1},
        // while input with only known keys leaves extraFields null.
        if (jsonObject.size() > 0) {
            builder.setExtraFields(jsonObject);
        }

        return builder.build();
    }

    /**
     * Only the properties that were set are included, plus any extra fields.
     */
    @Override
    public ObjectNode toJson() {
        // A fresh node: a builder that only called setUid("a") yields "uid":"a" and no other known
        // keys.
        ObjectNode o = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasGivenUrl) {
            o.put("given_url", JsonValues.toJsonValue(givenUrl));
        }
        if (presence.hasShareId) {
            o.put("share_id", JsonValues.toJsonValue(shareId));
        }
        if (presence.hasUid) {
            o.put("uid", JsonValues.toJsonValue(uid));
        }
        if (extraFields != null) {
            // Added after the known keys, so an extra with a known name overwrites the value
            // written above.
            o.putAll(extraFields);
        }
        JsonValues.put(o, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return o;
    }

    @Override public String cacheKey() {
        return getTypeName() + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The parcel holds only this JSON text, and CREATOR.readParcel rebuilds the instance
        // through fromJson, keeping flags and extras.
        String json = toJson().toString();
        parcel.writeString(json);
    }

    @Override
    public int hashCode() {
        return hashCode(null);
    }

    @Override
    public int hashCode(EqualityMode mode) {
        // Null and IDENTITY collapse to STATE, as in equals. No term below uses the mode.
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        final int prime = 31;
        int result = 0;
        // Extra values under the unknown ids are folded in list order first. With all fields null
        // and no extras, every step is 31*0+0, giving 0.
        if(unknownIds != null && extraFields != null) {
            for (String unknown : unknownIds) {
                JsonNode value = extraFields.get(unknown);
                result = result * prime + (value == null ? 0 : value.hashCode());
            }
        }
        result = prime * result + ((uid == null) ? 0 : uid.hashCode());
        result = prime * result + ((givenUrl == null) ? 0 : givenUrl.hashCode());
        result = prime * result + ((shareId == null) ? 0 : shareId.hashCode());
        // Presence is left out of the hash, as it is from equals.
        result = prime * result + ((extraFields == null) ? 0 : extraFields.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equals(null, obj);
    }

    @Override
    public boolean equals(EqualityMode mode, Object obj) {
        // Same normalisation as hashCode(EqualityMode), so equals(Object) and equals(STATE, obj)
        // give the same answer.
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so subclass instances never equal base instances.
        if (getClass() != obj.getClass())
            return false;
        NotificationButtonData other = (NotificationButtonData) obj;
        // Unions the ids from both sides and compares the extra value each side holds under each
        // id, using null for a side without extraFields.
        if(unknownIds != null || other.unknownIds != null) {
            Set<String> allKeys = new HashSet<>();
            if(unknownIds != null) {
                allKeys.addAll(unknownIds);
            }
            if(other.unknownIds != null) {
                allKeys.addAll(other.unknownIds);
            }
            for (String key : allKeys) {
                JsonNode node = extraFields != null ? extraFields.get(key) : null;
                JsonNode node2 = other.extraFields != null ? other.extraFields.get(key) : null;
                if (!(JsonComparator.areEqual(node, node2, JsonComparator.ComparisonMode.ANY_NUMERICAL))) {
                    return false;
                }
            }
        }
        // Plain string equality, where null matches only null. Presence flags are never compared,
        // so unset and null-set properties are equal.
        if (givenUrl == null) {
            if (other.givenUrl != null) return false;
        } else if (!givenUrl.equals(other.givenUrl)) return false;
        if (shareId == null) {
            if (other.shareId != null) return false;
        } else if (!shareId.equals(other.shareId)) return false;
        if (uid == null) {
            if (other.uid != null) return false;
        } else if (!uid.equals(other.uid)) return false;
        if(!(JsonComparator.areEqual(extraFields, other.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL))) return false;
        return true;
    }

    @Override
    public String getTypeName() {
        return "NotificationButtonData";
    }

    @Override
    public Parser getParser() {
        return jsonParser;
    }

    @Override
    public ObjectNode getNode() {
        // A deep copy, so changes made by the caller do not reach this instance's extras.
        return extraFields != null ? extraFields.deepCopy() : null;
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
    }


    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Model merge(Model model) {
        return mergeFrom(model);
    }

    public NotificationButtonData mergeFrom(Model model) {
        return null;
    }

    @Override
    public Model createEmpty() {
        return emptyCopy();
    }

    public NotificationButtonData emptyCopy() {
        return null;
    }

    @Override
    public Map<String,Object> toMap() {
        Map map = new HashMap<>();
        return map;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    /**
     * Pairs with writeToParcel by reading back the one JSON string and parsing it through
     * fromJson.
     */
    public static final Parcelable.Creator<NotificationButtonData> CREATOR = new Parcelable.Creator<NotificationButtonData>() {
        @Override
        public NotificationButtonData createFromParcel(Parcel in) {
            return readParcel(in);
        }
        @Override
        public NotificationButtonData[] newArray(int size) {
            return newArrayOf(size);
        }
        public NotificationButtonData readParcel(Parcel in) {
            String json = in.readString();
            return NotificationButtonData.fromJson(JsonValues.parse(json));
        }
        public NotificationButtonData[] newArrayOf(int size) {
            return new NotificationButtonData[size];
        }
    };

    public static class Converter implements Codec<NotificationButtonData, FieldWriter, FieldReader, ObjectType> {

        @Override
        public void write(FieldWriter writer, NotificationButtonData val) {
            // The one-argument form always treats the value as present.
            write(writer, val, true);
        }

        /**
         * Layout is the object slot followed by givenUrl, shareId and uid, four slots in all,
         * which matches the skip count below. NotificationButton relies on this layout when it
         * calls readFlag(3).
         */
        public void write(FieldWriter writer, NotificationButtonData val, boolean present) {
            if (!present) {
                // Nothing else is written, not even the object slot.
                writer.skip(4);
                return;
            }
            // A null value writes the object slot alone, with no property slots after it.
            if (val == null) {
                writer.write(val, true);
                return;
            }
            // Each property is written with its presence flag, in the same order that read
            // consumes them.
            writer.write(val, true);
            writer.write(val.givenUrl, val.presence.hasGivenUrl);
            writer.write(val.shareId, val.presence.hasShareId);
            writer.write(val.uid, val.presence.hasUid);
        }

        @Override
        public NotificationButtonData.Builder read(FieldReader reader, ObjectType type) {
            // Returns an unbuilt Builder. Properties whose flag reads false are never set, so
            // their Presence flags stay false after build.
            NotificationButtonData.Builder builder = new NotificationButtonData.Builder();
            if (reader.readFlag()) {
                builder.setGivenUrl(reader.readString());
            }
            if (reader.readFlag()) {
                builder.setShareId(reader.readString());
            }
            if (reader.readFlag()) {
                builder.setUid(reader.readString());
            }
            return builder;
        }
    }

    /**
     * Shared stateless instance, used by NotificationButton when it writes its data property.
     */
    public static final Converter converter = new Converter();
}
