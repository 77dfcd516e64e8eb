/*
 * Holds a recipient record with three optional fields (a friend id, an email and a local friend
 * id) plus any JSON keys it does not recognize, and converts it to and from JSON, Android parcels
 * and a slot-based field codec. Instances come from Builder, whose setters store a value and raise
 * a flag in a PresenceBuilder. build freezes those flags into an immutable Presence. fromJson
 * takes the known keys out of a copy of the input and keeps the rest as extraFields. toJson writes
 * only flagged fields and then the extras, so a field set to null is kept apart from one never
 * set. Equality compares the three fields, the extras, and the extra values named by either side's
 * unknown id list.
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
import com.garlelio.sdk2.api.codec.FriendId;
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
 * Has no identity of its own: hasIdentity returns false, and identityKey does not vary with field
 * values.
 */
public class StfRecipient implements Parcelable, NodeAction, Authenticated {
    public final Presence presence;
    public final FriendId friendId;
    public final String email;
    public final String localFriendId;
    /**
     * JSON keys left over after fromJson removed the known ones; null when nothing was left.
     */
    private final ObjectNode extraFields;
    /**
     * Ids read from the "_unknownIds" key; equality looks up extraFields entries under these
     * names, and toJson writes the list back under the same key.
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


    private StfRecipient(Builder builder, Presence presence) {
        this.presence = presence;
        this.friendId = JsonValues.copy(builder.friendId);
        this.email = JsonValues.copy(builder.email);
        this.localFriendId = JsonValues.copy(builder.localFriendId);
        this.extraFields = JsonValues.copyNode(builder.extraFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Mutable collector for a recipient; each typed setter both stores its value and marks the
     * field present, so setEmail(null) still makes toJson write an "email" key.
     */
    public static class Builder implements ModelBuilder {
        private PresenceBuilder presence = new PresenceBuilder();
        protected FriendId friendId;
        protected String email;
        protected String localFriendId;

        private ObjectNode extraFields;
        private List<String> unknownIds;

        @Override
        public Model buildModel() {
            return build();
        }

        public Builder setFriendId(FriendId friendId) {
            this.presence.hasFriendId = true;
            this.friendId = JsonValues.copy(friendId);
            return this;
        }

        public Builder setEmail(String email) {
            this.presence.hasEmail = true;
            this.email = JsonValues.copy(email);
            return this;
        }

        public Builder setLocalFriendId(String localFriendId) {
            this.presence.hasLocalFriendId = true;
            this.localFriendId = JsonValues.copy(localFriendId);
            return this;
        }

        /**
         * Stores the node as given and leaves presence flags alone; toJson adds these keys after
         * the known fields, so a key here named like a known field replaces that field's output.
         */
        public Builder setExtraFields(ObjectNode node) {
            this.extraFields = node;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Wraps the current flags in a new Presence, so setters called after build do not change
         * the flags of the returned object.
         */
        public StfRecipient build() {
            return new StfRecipient(this, new Presence(presence));
        }

    }

    /**
     * Lets generic code parse this type through the Parser interface without naming fromJson.
     */
    public static final Parser<StfRecipient> parser = json -> StfRecipient.fromJson(json);

    public static StfRecipient fromJson(JsonNode json) {
        // A missing or JSON-null input gives null; any other non-object node fails the ObjectNode
        // cast below.
        if (json == null || json.isNull()) return null;
        ObjectNode node = (ObjectNode) json;
        // Works on a copy because known keys are removed below, which would otherwise alter the
        // caller's node.
        node = node.deepCopy();

        Builder builder = new Builder();

        JsonNode f;
        // Each known key is removed as it is read, and its setter runs only if the key was there,
        // so an absent key leaves its presence flag false.
        f = node.remove("friend_id");
        if (f != null) builder.setFriendId(JsonValues.readFriendId(f));

        f = node.remove("email");
        if (f != null) builder.setEmail(JsonValues.asString(f));

        f = node.remove("local_friend_id");
        if (f != null) builder.setLocalFriendId(JsonValues.asString(f));

        // Removed before the size check so the id list does not end up among the extra fields.
        builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // Whatever remains is unrecognized; for input {"email":"a","x":1} email is set and
        // extraFields becomes {"x":1}, while with nothing left extraFields stays null.
        if (node.size() > 0) {
            builder.setExtraFields(node);
        }

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Only fields whose presence flag is set are written, so a parsed object emits the same
        // known keys it was read from.
        if (presence.hasFriendId) {
            node.put("friend_id", JsonValues.toJsonValue(friendId));
        }
        if (presence.hasEmail) {
            node.put("email", JsonValues.toJsonValue(email));
        }
        if (presence.hasLocalFriendId) {
            node.put("local_friend_id", JsonValues.toJsonValue(localFriendId));
        }
        if (extraFields != null) node.putAll(extraFields);
        // Written under the key fromJson reads it back from, so the list survives a JSON round
        // trip.
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String identityKey() {
      // The appended part is a fresh empty object with no field values, so every instance yields
      // the same key.
      return "StfRecipient" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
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
        // A null mode is treated as IDENTITY; the result is the same for every mode.
        if (eqmode == null) eqmode = Model.EqualityMode.IDENTITY;
        final boolean identitymode = (eqmode == Model.EqualityMode.IDENTITY);
        final boolean statemode = (eqmode == Model.EqualityMode.STATE);

        int result = 0;

        // Extra fields and unknown ids are compared with numerical equivalence in equals, so they
        // are left out of the hash.
        result = 31 * result + (friendId != null ? friendId.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (localFriendId != null ? localFriendId.hashCode() : 0);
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

        StfRecipient m = (StfRecipient) that;

        // For every id listed by either side, the extra values under that id must match in
        // ANY_NUMERICAL mode; if this object lists "a" and the other lists nothing, "a" is still
        // checked in both, and a side without that key contributes null.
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
        if (friendId != null ? !friendId.equals(m.friendId) : m.friendId != null) return false;
        if (email != null ? !email.equals(m.email) : m.email != null) return false;
        if (localFriendId != null ? !localFriendId.equals(m.localFriendId) : m.localFriendId != null) return false;
        // The whole extras nodes are compared too, so a difference under a key that no id list
        // names still breaks equality.
        if (!JsonComparator.areEqual(extraFields, m.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getParser() {
        return StfRecipient.parser;
    }

    public static final Creator<StfRecipient> CREATOR = new Creator<StfRecipient>() {
        @Override
        public StfRecipient createFromParcel(Parcel in) {
            // Rebuilds from the JSON string that writeToParcel wrote, so a parcel round trip keeps
            // what toJson emits, including extras and the id list.
            return StfRecipient.fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public StfRecipient[] newArray(int size) {
            return new StfRecipient[size];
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
     * Moves the three known fields through the FieldWriter and FieldReader slot stream; extras and
     * unknown ids are not written by it.
     */
    public static class Mapper implements Codec<StfRecipient, FieldWriter, FieldReader, ObjectType> {
        @Override
        public void write(FieldWriter writer, StfRecipient m) {
            write(writer, m, true);
        }

        /**
         * When the model is not present, 4 slots are skipped: the model marker plus the three
         * fields. This count must change whenever a field is added to or removed from the else
         * branch.
         */
        public void write(FieldWriter writer, StfRecipient m, boolean present) {
            if (!present) {
                writer.skip(4);
                return;
            }
            // A null model still fills one slot, written as present with a null value, and no
            // field slots follow it.
            if (m == null) {
                writer.write(null, true);
            } else {
                writer.write(m, true);
                // The field order here must match the readFlag order in read(). Passing the
                // presence flag lets an unset field be told apart from one set to null.
                writer.write(m.friendId, m.presence.hasFriendId);
                writer.write(m.email, m.presence.hasEmail);
                writer.write(m.localFriendId, m.presence.hasLocalFriendId);
            }
        }

        @Override
        public StfRecipient.Builder read(FieldReader reader, ObjectType objtype) {
            StfRecipient.Builder m = new StfRecipient.Builder();

            if (reader.readFlag()) {
                m.setFriendId(reader.readFriendId());
            }

            if (reader.readFlag()) {
                m.setEmail(reader.readString());
            }

            if (reader.readFlag()) {
                m.setLocalFriendId(reader.readString());
            }

            return m;
        }
    }

    /**
     * Immutable record of which setters were called before build.
     */
    public static class Presence {
        public final boolean hasFriendId;
        public final boolean hasEmail;
        public final boolean hasLocalFriendId;

        private Presence(PresenceBuilder builder) {
            this.hasFriendId = builder.hasFriendId;
            this.hasEmail = builder.hasEmail;
            this.hasLocalFriendId = builder.hasLocalFriendId;
        }
    }

    /**
     * Mutable flags owned by one Builder, copied into a Presence when build runs.
     */
    private static class PresenceBuilder {
        private boolean hasFriendId;
        private boolean hasEmail;
        private boolean hasLocalFriendId;
    }

    @Override
    public String type() {
        return "StfRecipient";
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

    public StfRecipient resolveWith(Model mock) {
        return null;
    }

    public StfRecipient resolveDefault() {
        return null;
    }

    @Override
    public ObjectNode getNode() {
        // Hands out a deep copy, so callers cannot change this object's extras through it; null
        // when there are none.
        return extraFields != null ? extraFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }
}
