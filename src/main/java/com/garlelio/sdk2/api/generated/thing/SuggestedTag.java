/*
 * Holds a suggested tag with two optional string fields, score and tag, plus any unrecognized JSON
 * keys, and converts it to and from JSON, Android parcels and a slot-based field codec. Builder
 * setters store a value and raise its flag in a PresenceBuilder, and build freezes those flags
 * into a Presence that toJson and the codec read to decide which fields to emit. fromJson strips
 * the known keys and "_unknownIds" from a copy of the input and keeps what is left as extraFields.
 * Equality and hashing both take in the known fields, the extras, and the extra values named in
 * the unknown id list.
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
 * Has no identity of its own: hasIdentity returns false, and identityKey is the same for every
 * instance.
 */
public class SuggestedTag implements Parcelable, NodeAction, Authenticated {
    public final Presence presence;
    /**
     * Kept as a string and compared with String.equals, so "0.5" and "0.50" count as different
     * scores.
     */
    public final String score;
    public final String tag;
    /**
     * JSON keys left over after fromJson removed score, tag and "_unknownIds"; null when nothing
     * was left.
     */
    private final ObjectNode extraFields;
    /**
     * Ids read from "_unknownIds"; they select which extraFields entries get the extra per-key
     * check in matches and the separate term in hash.
     */
    private final List<String> unknownIds;

    @Override
    public Model defaults() {
        return resolveDefault();
    }

    @Override
    public Model resolve(Model mock) {
        return resolveWith(mock);
    }


    private SuggestedTag(Builder builder, Presence presence) {
        this.presence = presence;
        this.score = JsonValues.copy(builder.score);
        this.tag = JsonValues.copy(builder.tag);
        this.extraFields = JsonValues.copyNode(builder.extraFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Mutable collector for a tag; the typed setters record presence as well as value, while the
     * extras and id-list setters touch no flags.
     */
    public static class Builder implements ModelBuilder {
        private PresenceBuilder presence = new PresenceBuilder();
        protected String score;
        protected String tag;

        private ObjectNode extraFields;
        private List<String> unknownIds;

        @Override
        public Model buildModel() {
            return build();
        }

        /**
         * Setting null still marks score present, so toJson writes a "score" key for it.
         */
        public Builder setScore(String score) {
            this.presence.hasScore = true;
            this.score = JsonValues.copy(score);
            return this;
        }

        public Builder setTag(String tag) {
            this.presence.hasTag = true;
            this.tag = JsonValues.copy(tag);
            return this;
        }

        /**
         * Stored as given; toJson adds these keys after score and tag, so a key named "score" or
         * "tag" here replaces the known field's output.
         */
        public Builder setExtraFields(ObjectNode node) {
            this.extraFields = node;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public SuggestedTag build() {
            // Wraps the flags in a new Presence, so later setter calls on this builder do not
            // alter the returned object.
            return new SuggestedTag(this, new Presence(presence));
        }

    }

    public static final Parser<SuggestedTag> parser = json -> SuggestedTag.fromJson(json);

    public static SuggestedTag fromJson(JsonNode json) {
        // A missing or JSON-null input gives null; any other non-object node fails the ObjectNode
        // cast below.
        if (json == null || json.isNull()) return null;
        ObjectNode node = (ObjectNode) json;
        // Copied first because the removals below would otherwise change the caller's node.
        node = node.deepCopy();

        Builder builder = new Builder();

        JsonNode f;
        // Each known key is removed as it is read and its setter runs only when the key exists,
        // leaving absent fields unflagged.
        f = node.remove("score");
        if (f != null) builder.setScore(JsonValues.asString(f));

        f = node.remove("tag");
        if (f != null) builder.setTag(JsonValues.asString(f));

        // Taken out before the size check so the id list is not kept as an extra field.
        builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // Leftover keys become extras: {"tag":"x","lang":"en"} sets tag and leaves extraFields as
        // {"lang":"en"}, and with nothing left extraFields stays null.
        if (node.size() > 0) {
            builder.setExtraFields(node);
        }

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Presence flags decide which keys appear, so an unset field is absent from the output
        // rather than written as null.
        if (presence.hasScore) {
            node.put("score", JsonValues.toJsonValue(score));
        }
        if (presence.hasTag) {
            node.put("tag", JsonValues.toJsonValue(tag));
        }
        if (extraFields != null) node.putAll(extraFields);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String identityKey() {
      return "SuggestedTag" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        return type() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hash(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hash(Model.EqualityMode eqmode) {
        if (eqmode == null) eqmode = Model.EqualityMode.IDENTITY;
        final boolean identitymode = (eqmode == Model.EqualityMode.IDENTITY);
        final boolean statemode = (eqmode == Model.EqualityMode.STATE);

        int result = 0;

        // Folds the extra values named by this object's id list into one number in list order;
        // with ids ["a","b"] and extras {"a":1}, it is (0*31 + h)*31 + 0, where h is the hash of
        // the node under "a" and the missing "b" adds 0.
        int _unknownshash = 0;
        if (unknownIds != null && extraFields != null) {
            for (String k : unknownIds) {
                JsonNode v = extraFields.get(k);
                _unknownshash = _unknownshash * 31 + (v != null ? v.hashCode() : 0);
            }
        }
        result = 31 * result + (_unknownshash);

        result = 31 * result + (score != null ? score.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        // The whole extras node is hashed as well, so values under keys outside the id list also
        // change the result.
        result = 31 * result + (extraFields != null ? extraFields.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object that) {
        return matches(Model.EqualityMode.IDENTITY, that);
    }

    @Override
    public boolean matches(Model.EqualityMode eqmode, Object that) {
        if (eqmode == null) eqmode = Model.EqualityMode.IDENTITY;
        final boolean identitymode = (eqmode == Model.EqualityMode.IDENTITY);
        final boolean statemode = (eqmode == Model.EqualityMode.STATE);

        if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;

        SuggestedTag m = (SuggestedTag) that;

        // Every id listed by either side is looked up in both extras and compared in ANY_NUMERICAL
        // mode, and a side lacking the key contributes null.
        if (unknownIds != null || m.unknownIds != null) {
            Set<String> allkeys = new HashSet<>();
            if (unknownIds != null) {
                allkeys.addAll(unknownIds);
            }
            if (m.unknownIds != null) {
                allkeys.addAll(m.unknownIds);
            }
            for (String k : allkeys) {
                JsonNode t = extraFields != null ? extraFields.get(k) : null;
                JsonNode w = m.extraFields != null ? m.extraFields.get(k) : null;
                if (!JsonComparator.areEqual(t, w, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        // Known fields use plain equals, with two nulls counting as equal.
        if (score != null ? !score.equals(m.score) : m.score != null) return false;
        if (tag != null ? !tag.equals(m.tag) : m.tag != null) return false;
        // The full extras are compared last, so keys that no id list names must match too.
        if (!JsonComparator.areEqual(extraFields, m.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getParser() {
        return SuggestedTag.parser;
    }

    public static final Creator<SuggestedTag> CREATOR = new Creator<SuggestedTag>() {
        @Override
        public SuggestedTag createFromParcel(Parcel in) {
            // Parses the JSON string written by writeToParcel, so a parcel round trip keeps extras
            // and the id list along with the known fields.
            return SuggestedTag.fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public SuggestedTag[] newArray(int size) {
            return new SuggestedTag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    @Override
    public boolean hasIdentity() {
        return false;
    }

    public static final Mapper mapper = new Mapper();

    /**
     * Moves score and tag through the FieldWriter and FieldReader slot stream; extras and unknown
     * ids are not carried by it.
     */
    public static class Mapper implements Codec<SuggestedTag, FieldWriter, FieldReader, ObjectType> {
        @Override
        public void write(FieldWriter writer, SuggestedTag m) {
            write(writer, m, true);
        }

        /**
         * When present is false, three slots are skipped, matching the three the else branch
         * writes: the model marker plus the two fields. This count must follow any field added to
         * or removed from that branch.
         */
        public void write(FieldWriter writer, SuggestedTag m, boolean present) {
            if (!present) {
                writer.skip(3);
                return;
            }
            // A null model fills one slot, written as present with a null value, and no field
            // slots follow.
            if (m == null) {
                writer.write(null, true);
            } else {
                writer.write(m, true);
                // The field order here must match the readFlag order in read().
                writer.write(m.score, m.presence.hasScore);
                writer.write(m.tag, m.presence.hasTag);
            }
        }

        @Override
        public SuggestedTag.Builder read(FieldReader reader, ObjectType objtype) {
            SuggestedTag.Builder m = new SuggestedTag.Builder();

            if (reader.readFlag()) {
                m.setScore(reader.readString());
            }

            if (reader.readFlag()) {
                m.setTag(reader.readString());
            }

            return m;
        }
    }

    /**
     * Immutable record of which setters were called before build.
     */
    public static class Presence {
        public final boolean hasScore;
        public final boolean hasTag;

        private Presence(PresenceBuilder builder) {
            this.hasScore = builder.hasScore;
            this.hasTag = builder.hasTag;
        }
    }

    /**
     * Mutable flags owned by one Builder and copied into a Presence when build runs.
     */
    private static class PresenceBuilder {
        private boolean hasScore;
        private boolean hasTag;
    }

    @Override
    public String type() {
        return "SuggestedTag";
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.NONE;
    }

    @Override
    public void accept(final Visitable.Visitor visitor) {
    }

    @Override
    public Map<String, Object> toMap() {
        return new HashMap<>();
    }

    public SuggestedTag resolveWith(Model mock) {
        return null;
    }

    public SuggestedTag resolveDefault() {
        return null;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so callers cannot change this object's extras through it; null when
        // there are none.
        return extraFields != null ? extraFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }
}
