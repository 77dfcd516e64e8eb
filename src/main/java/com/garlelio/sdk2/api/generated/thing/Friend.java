/*
 * Immutable model of a friend record that converts between Jackson JSON objects, Android parcels
 * and a positional field stream, and tracks for each of its nine known fields whether it was set
 * at all. fromJson strips the known keys from a deep copy and feeds them to FriendBuilder, which
 * raises a flag in a FieldPresenceBuilder on each setter call; build freezes those flags into a
 * FieldPresence. toJson, the parcel writer and FriendSchema.write emit only flagged fields, and
 * leftover JSON keys travel along as extraFields. Equality and hashing have an identity mode keyed
 * on friendId plus the extras named in unknownIds, and a fuller mode that adds every other field.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.Email;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.codec.Url;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances come only from FriendBuilder or FriendPartialBuilder, since the sole constructor is
 * private, and every instance field is final.
 */
public class Friend implements Parcelable, NodeAction, Authenticated {

    /**
     * Method reference to fromJson, handed out by getParser so generic code can rebuild this type
     * from JSON.
     */
    public static final Parser<Friend> PARSER = Friend::fromJson;

    /**
     * Android's parcel factory, which rebuilds each instance through fromJson.
     */
    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            // The parcel holds one string, the JSON text from writeToParcel; because toJson writes
            // a key for every flagged field, the presence flags come back the same after a round
            // trip.
            JsonNode node = JsonValues.parse(in.readString());
            return Friend.fromJson(node);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

    /*
        Fields
     */

    public static final FriendSchema SCHEMA = new FriendSchema();
    /**
     * Records which known fields were explicitly set; a field can be present while holding null,
     * which differs from being absent.
     */
    public final FieldPresence presence;
    public final String friendId;
    public final Url avatarUrl;
    public final Email email;
    public final String firstName;
    public final String lastName;
    public final String name;
    public final String userId;
    public final String username;
    public final Timestamp timeShared;
    /**
     * Keys from the source JSON that matched no known field, kept so toJson can write them back.
     */
    private final ObjectNode extraFields;
    /**
     * Keys listed under _unknownIds in the source JSON; they choose which extras take part in
     * identity equality, hashing and toMinimal.
     */
    private final List<String> unknownIds;

    /*
        Constructor
     */

    private Friend(final FriendBuilder builder, final FieldPresence presence) {
        this.presence = presence;
        this.friendId = JsonValues.copy(builder.friendId);
        this.avatarUrl = JsonValues.copy(builder.avatarUrl);
        this.email = JsonValues.copy(builder.email);
        this.firstName = JsonValues.copy(builder.firstName);
        this.lastName = JsonValues.copy(builder.lastName);
        this.name = JsonValues.copy(builder.name);
        this.userId = JsonValues.copy(builder.userId);
        this.username = JsonValues.copy(builder.username);
        this.timeShared = JsonValues.copy(builder.timeShared);
        this.extraFields = JsonValues.copyNode(builder.extraFields);
        this.unknownIds = JsonValues.copy(builder.unknownIds);

    }

    /*
        Parser
     */

    public static Friend fromJson(final JsonNode node) {
        // A missing node or JSON null yields null rather than an empty instance; any other
        // non-object node fails the ObjectNode cast with ClassCastException.
        if (node == null || node.isNull()) {
            return null;
        }
        // Works on a deep copy because each known key is removed as it is read; whatever remains
        // afterwards becomes extraFields, and the caller's node is left as it was.
        ObjectNode clone = ((ObjectNode) node).deepCopy();
        Friend.FriendBuilder builder = new Friend.FriendBuilder();
        {
            // remove returns Java null only when the key is absent; a key holding JSON null
            // returns a NullNode, so {"friend_id": null} still marks friendId present.
            JsonNode n = clone.remove("friend_id");
            if (n != null) {
                builder.setFriendId(JsonValues.asString(n));
            }
        }
        {
            JsonNode n = clone.remove("avatar_url");
            if (n != null) {
                builder.setAvatarUrl(JsonValues.asUrl(n));
            }
        }
        {
            JsonNode n = clone.remove("email");
            if (n != null) {
                builder.setEmail(JsonValues.parseEmail(n));
            }
        }
        {
            JsonNode n = clone.remove("first_name");
            if (n != null) {
                builder.setFirstName(JsonValues.asString(n));
            }
        }
        {
            JsonNode n = clone.remove("last_name");
            if (n != null) {
                builder.setLastName(JsonValues.asString(n));
            }
        }
        {
            JsonNode n = clone.remove("name");
            if (n != null) {
                builder.setName(JsonValues.asString(n));
            }
        }
        {
            JsonNode n = clone.remove("user_id");
            if (n != null) {
                builder.setUserId(JsonValues.asString(n));
            }
        }
        {
            JsonNode n = clone.remove("username");
            if (n != null) {
                builder.setUsername(JsonValues.asString(n));
            }
        }
        {
            JsonNode n = clone.remove("time_shared");
            if (n != null) {
                builder.setTimeShared(JsonValues.toTimestamp(n));
            }
        }

        // _unknownIds is removed before the size check below, so it is never kept as an extra
        // field.
        builder.setUnknownIds(JsonValues.readStringList(clone.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // extraFields stays null when nothing is left; for {"friend_id":"f1","color":"red"} the
        // extras are {"color":"red"}.
        if (clone.size() > 0) {
            builder.setExtraFields(clone);
        }

        // build freezes the flags raised by the setter calls above; a key missing from the JSON
        // leaves its flag false.
        return builder.build();
    }

    /*
        Serialization
     */

    @Override
    public ObjectNode toJson() {
        // Keys are written in alphabetical order, the same order FriendSchema uses, and only for
        // flagged fields, so an absent field produces no key at all.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasAvatarUrl) {
            node.put("avatar_url", JsonValues.toJsonValue(this.avatarUrl));
        }
        if (presence.hasEmail) {
            node.put("email", JsonValues.toJsonValue(this.email));
        }
        if (presence.hasFirstName) {
            node.put("first_name", JsonValues.toJsonValue(this.firstName));
        }
        if (presence.hasFriendId) {
            node.put("friend_id", JsonValues.toJsonValue(this.friendId));
        }
        if (presence.hasLastName) {
            node.put("last_name", JsonValues.toJsonValue(this.lastName));
        }
        if (presence.hasName) {
            node.put("name", JsonValues.toJsonValue(this.name));
        }
        if (presence.hasTimeShared) {
            node.put("time_shared", JsonValues.toJsonValue(this.timeShared));
        }
        if (presence.hasUserId) {
            node.put("user_id", JsonValues.toJsonValue(this.userId));
        }
        if (presence.hasUsername) {
            node.put("username", JsonValues.toJsonValue(this.username));
        }
        if (this.extraFields != null) {
            // Extras are added after the known keys; putAll replaces any key already in node with
            // the same name.
            node.putAll(this.extraFields);
        }
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(this.unknownIds));
        return node;
    }

    /*
        Identity
     */

    @Override
    public String cacheKey() {
        // Only friendId feeds the key: a friend with a flagged id gives "Friend" followed by a
        // JSON object holding that id, and every friend without a flagged friendId gives Friend{}.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasFriendId) {
            node.put("friend_id", JsonValues.toJsonValue(friendId));
        }
        return "Friend" + node.toString();
    }

    @Override
    public String toString() {
        // Prefixes the full JSON, extras included, with the type name.
        return typeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // Uses identity mode so it agrees with equals(Object), which uses the same mode.
        return hashCode(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCode(Model.EqualityMode mode) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        int result = 0;
        // The identity hash starts from friendId; with id hash h and unknownIds [a, b] it becomes
        // (h*31 + hash of extra a)*31 + hash of extra b, where a missing extra counts as 0, so the
        // order of unknownIds changes the result.
        result += (friendId != null ? friendId.hashCode() : 0);
        if (unknownIds != null && this.extraFields != null) {
            for (String key : unknownIds) {
                JsonNode val = this.extraFields.get(key);
                result *= 31;
                result += (val != null ? val.hashCode() : 0);
            }
        }
        // Identity mode stops here; the other mode folds in each remaining field and then the
        // whole extras object, multiplying by 31 before each one.
        if (mode == Model.EqualityMode.IDENTITY) {
            return result;
        }
        result = 31 * result + (avatarUrl != null ? avatarUrl.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (timeShared != null ? timeShared.hashCode() : 0);
        result = 31 * result + (this.extraFields != null ? this.extraFields.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        return equals(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equals(Model.EqualityMode mode, final Object o) {
        // A null mode is treated as identity, as in hashCode(mode).
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (this == o) return true;
        // Requires an exact class match, so an instance of a subclass never equals a plain Friend.
        if (o == null || getClass() != o.getClass()) return false;

        Friend that = (Friend) o;


        // The extras compared here are those named by either side's unknownIds; a key missing on
        // one side counts as null there, and each pair is judged by JsonComparator in
        // ANY_NUMERICAL mode.
        if (this.unknownIds != null || that.unknownIds != null) {
            Set<String> keys = new HashSet<>();
            if (this.unknownIds != null) {
                keys.addAll(this.unknownIds);
            }
            if (that.unknownIds != null) {
                keys.addAll(that.unknownIds);
            }

            for (String key : keys) {
                JsonNode thisVal = this.extraFields != null ? this.extraFields.get(key) : null;
                JsonNode thatVal = that.extraFields != null ? that.extraFields.get(key) : null;
                if (!JsonComparator.areEqual(thisVal, thatVal, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }

        // Presence flags take no part: an absent friendId and one set to null compare equal.
        if (friendId != null ? !friendId.equals(that.friendId) : that.friendId != null) {
            return false;
        }

        // Identity equality ends here, after friendId and the listed extras.
        if (mode == Model.EqualityMode.IDENTITY) return true;

        if (avatarUrl != null ? !avatarUrl.equals(that.avatarUrl) : that.avatarUrl != null) return false;
        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null) return false;
        if (lastName != null ? !lastName.equals(that.lastName) : that.lastName != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (username != null ? !username.equals(that.username) : that.username != null) return false;
        if (timeShared != null ? !timeShared.equals(that.timeShared) : that.timeShared != null) return false;
        // The fuller mode compares the whole extras object, not only the keys named in unknownIds.
        if (!JsonComparator.areEqual(this.extraFields, that.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    /*
        Interfaces
     */

    @Override
    public Parser getParser() {
        return PARSER;
    }

    @Override
    public ObjectNode getNode() {
        // Hands out a deep copy so callers cannot change this instance's extras; null when there
        // were none.
        return this.extraFields != null ? this.extraFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the list this instance holds; this method makes no copy.
        return this.unknownIds;
    }

    public Friend toMinimal() {
        // The minimal form keeps friendId, unknownIds and only those extras whose keys appear in
        // unknownIds.
        return new Friend.FriendPartialBuilder(this).build();
    }

    @Override
    public Model toMinimalModel() {
        return toMinimal();
    }

    @Override
    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<>();
        return map;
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
        // Writes JSON text, which CREATOR parses back with fromJson.
        dest.writeString(toJson().toString());
    }

    @Override
    public String typeName() {
        return "Friend";
    }

    @Override
    public Model merge(final Model o) {
        return resolve(o);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public Friend resolve(final Model previous) {
        return null;
    }

    @Override
    public void accept(Visitable.Visitor visitor) {

    }

    /**
     * Maps Friend to and from a positional field stream and merges updates; one shared instance is
     * exposed as SCHEMA.
     */
    public static class FriendSchema implements ModelMapper<Friend, FieldWriter, FieldReader, ObjectType> {
        /**
         * Entries follow the same alphabetical order as write and read, each name prefixed with an
         * underscore; this schema is passed to MergeContext.record with each merged value.
         */
        public final Schema fieldNames = Schema.builder("_Friend")
            .field("_avatar_url")
            .field("_email")
            .field("_first_name")
            .field("_friend_id")
            .field("_last_name")
            .field("_name")
            .field("_time_shared")
            .field("_user_id")
            .field("_username")
            .build();
        final ObjectType defaults = ObjectType.TYPE;

        @Override
        public Schema schema() {
            return this.fieldNames;
        }

        @Override
        public Friend merge(final Friend current, final Friend update, final MergeContext conflictContext) {

            // current may be null, meaning there is nothing yet to merge into; update must not be
            // null, since its presence is read unconditionally.
            FieldPresence currentFields = current != null ? current.presence : null;
            FieldPresence updateFields = update.presence;

            final Friend newCurrent;
            // The builder is rebuilt when there is no current value or when any isChanged check
            // over the non-id fields returns true; friend_id takes no part in this test.
            if (currentFields == null || JsonValues.isChanged(currentFields.hasAvatarUrl, updateFields.hasAvatarUrl, current.avatarUrl, update.avatarUrl) || JsonValues.isChanged(currentFields.hasEmail, updateFields.hasEmail, current.email, update.email) || JsonValues.isChanged(currentFields.hasFirstName, updateFields.hasFirstName, current.firstName, update.firstName) || JsonValues.isChanged(currentFields.hasLastName, updateFields.hasLastName, current.lastName, update.lastName) || JsonValues.isChanged(currentFields.hasName, updateFields.hasName, current.name, update.name) || JsonValues.isChanged(currentFields.hasUserId, updateFields.hasUserId, current.userId, update.userId) || JsonValues.isChanged(currentFields.hasUsername, updateFields.hasUsername, current.username, update.username) || JsonValues.isChanged(currentFields.hasTimeShared, updateFields.hasTimeShared, current.timeShared, update.timeShared)) {
                // With a current value, a builder copied from current takes update's flagged
                // fields on top, plus update's extras and unknownIds outright, while fields absent
                // from update keep current's values; without one, update itself is used. The
                // result is recorded with a callback that writes it through write.
                newCurrent = current != null ? new Friend.FriendBuilder(current).copyFrom(update).build() : update;
                conflictContext.record(newCurrent, this.fieldNames, w -> write(w, newCurrent));
            } else {
                // No compared field differs, so nothing is recorded here.
                newCurrent = null;
            }

            // The return depends on whether the context lists update among its changes; if it does
            // not, null is returned even when a value was recorded above, and if it does but
            // nothing was recorded here, the merged value is built the same way as above.
            if (conflictContext.changed().contains(update)) {
                return newCurrent != null ? newCurrent : current != null ? new Friend.FriendBuilder(current).copyFrom(update).build() : update;
            } else {
                return null;
            }
        }

        @Override
        public ObjectType objectType() {
            return this.defaults;
        }

        @Override
        public void write(final FieldWriter w, final Friend o) {

            // Writes each value with its presence flag in alphabetical field order; read consumes
            // them in this same order, so the two lists must change together.
            w.write(o.avatarUrl, o.presence.hasAvatarUrl);
            w.write(o.email, o.presence.hasEmail);
            w.write(o.firstName, o.presence.hasFirstName);
            w.write(o.friendId, o.presence.hasFriendId);
            w.write(o.lastName, o.presence.hasLastName);
            w.write(o.name, o.presence.hasName);
            w.write(o.timeShared, o.presence.hasTimeShared);
            w.write(o.userId, o.presence.hasUserId);
            w.write(o.username, o.presence.hasUsername);

        }

        /**
         * Each readFlag check decides whether the next positional value is present, so a skipped
         * field stays unmarked in the presence flags.
         */
        @Override
        public FriendBuilder read(final FieldReader r, final ObjectType p) {
            // Returns the builder without building it, leaving the caller to add more and call
            // build.
            FriendBuilder builder = new FriendBuilder();
            if (r.readFlag()) builder.setAvatarUrl(r.readUrl());
            if (r.readFlag()) builder.setEmail(r.readEmail());
            if (r.readFlag()) builder.setFirstName(r.readString());
            if (r.readFlag()) builder.setFriendId(r.readString());
            if (r.readFlag()) builder.setLastName(r.readString());
            if (r.readFlag()) builder.setName(r.readString());
            if (r.readFlag()) builder.setTimeShared(r.readTimestamp());
            if (r.readFlag()) builder.setUserId(r.readString());
            if (r.readFlag()) builder.setUsername(r.readString());

            return builder;
        }

        @Override
        public String typeName() {
            return "Friend";
        }
    }

    /**
     * Frozen copy of a builder's flags; since each boolean is copied at build time, later setter
     * calls on that builder do not change an instance already built.
     */
    public static class FieldPresence {

        private FieldPresence(final FieldPresenceBuilder builder) {
            this.hasFriendId = builder.hasFriendId;
            this.hasAvatarUrl = builder.hasAvatarUrl;
            this.hasEmail = builder.hasEmail;
            this.hasFirstName = builder.hasFirstName;
            this.hasLastName = builder.hasLastName;
            this.hasName = builder.hasName;
            this.hasUserId = builder.hasUserId;
            this.hasUsername = builder.hasUsername;
            this.hasTimeShared = builder.hasTimeShared;
        }

        public final boolean hasFriendId;
        public final boolean hasAvatarUrl;
        public final boolean hasEmail;
        public final boolean hasFirstName;
        public final boolean hasLastName;
        public final boolean hasName;
        public final boolean hasUserId;
        public final boolean hasUsername;
        public final boolean hasTimeShared;
    }


    /**
     * Mutable flags owned by one FriendBuilder; each known-field setter sets its flag to true, and
     * nothing here clears it.
     */
    private static class FieldPresenceBuilder {
        private boolean hasFriendId;
        private boolean hasAvatarUrl;
        private boolean hasEmail;
        private boolean hasFirstName;
        private boolean hasLastName;
        private boolean hasName;
        private boolean hasUserId;
        private boolean hasUsername;
        private boolean hasTimeShared;

    }


    /**
     * Collects values and presence flags; it can be built more than once, and each Friend gets its
     * own FieldPresence taken at that moment.
     */
    public static class FriendBuilder implements ModelBuilder {

        protected String friendId;
        protected Url avatarUrl;
        protected Email email;
        protected String firstName;
        protected String lastName;
        protected String name;
        protected String userId;
        protected String username;
        protected Timestamp timeShared;
        private ObjectNode extraFields;
        private List<String> unknownIds;
        private FieldPresenceBuilder presenceBuilder;

        public FriendBuilder() {
            this.presenceBuilder = new FieldPresenceBuilder();

        }

        /**
         * Starts from an existing Friend, carrying over its flags along with its values.
         */
        public FriendBuilder(final Friend copy) {
            this();
            copyFrom(copy);
        }

        /**
         * Copies only flagged fields, so on a builder that already holds values it acts as an
         * overlay and fields absent in copy keep what the builder had; extras and unknownIds are
         * replaced unconditionally, even with null.
         */
        public FriendBuilder copyFrom(final Friend copy) {
            if (copy.presence.hasFriendId) setFriendId(copy.friendId);
            if (copy.presence.hasAvatarUrl) setAvatarUrl(copy.avatarUrl);
            if (copy.presence.hasEmail) setEmail(copy.email);
            if (copy.presence.hasFirstName) setFirstName(copy.firstName);
            if (copy.presence.hasLastName) setLastName(copy.lastName);
            if (copy.presence.hasName) setName(copy.name);
            if (copy.presence.hasUserId) setUserId(copy.userId);
            if (copy.presence.hasUsername) setUsername(copy.username);
            if (copy.presence.hasTimeShared) setTimeShared(copy.timeShared);

            setExtraFields(copy.extraFields);
            setUnknownIds(copy.unknownIds);
            return this;
        }

        public FriendBuilder setFriendId(final String val) {
            // Any call marks the field present, even with a null value; every known-field setter
            // below follows the same rule.
            this.presenceBuilder.hasFriendId = true;
            this.friendId = JsonValues.copy(val);
            return this;
        }

        public FriendBuilder setAvatarUrl(final Url val) {
            this.presenceBuilder.hasAvatarUrl = true;
            this.avatarUrl = JsonValues.copy(val);
            return this;
        }

        public FriendBuilder setEmail(final Email val) {
            this.presenceBuilder.hasEmail = true;
            this.email = JsonValues.copy(val);
            return this;
        }

        public FriendBuilder setFirstName(final String val) {
            this.presenceBuilder.hasFirstName = true;
            this.firstName = JsonValues.copy(val);
            return this;
        }

        public FriendBuilder setLastName(final String val) {
            this.presenceBuilder.hasLastName = true;
            this.lastName = JsonValues.copy(val);
            return this;
        }

        public FriendBuilder setName(final String val) {
            this.presenceBuilder.hasName = true;
            this.name = JsonValues.copy(val);
            return this;
        }

        public FriendBuilder setUserId(final String val) {
            this.presenceBuilder.hasUserId = true;
            this.userId = JsonValues.copy(val);
            return this;
        }

        public FriendBuilder setUsername(final String val) {
            this.presenceBuilder.hasUsername = true;
            this.username = JsonValues.copy(val);
            return this;
        }

        public FriendBuilder setTimeShared(final Timestamp val) {
            this.presenceBuilder.hasTimeShared = true;
            this.timeShared = JsonValues.copy(val);
            return this;
        }

        public FriendBuilder setExtraFields(final ObjectNode val) {
            // Stores the node as given, with no copy made here and no presence flag, since extras
            // are not a tracked field.
            this.extraFields = val;
            return this;
        }

        public FriendBuilder setUnknownIds(final List<String> val) {
            this.unknownIds = val;
            return this;
        }

        public Friend build() {
            // Each build takes a fresh copy of the current flags.
            return new Friend(this, new FieldPresence(presenceBuilder));
        }

        @Override
        public Model buildModel() {
            return build();
        }

    }

    /**
     * Builds the reduced Friend used by toMinimal, exposing only friendId, extras and unknownIds
     * over an inner FriendBuilder.
     */
    public static class FriendPartialBuilder implements ModelBuilder {
        private final FriendBuilder builder;

        public FriendPartialBuilder() {
            this.builder = new FriendBuilder();
        }

        public FriendPartialBuilder(final Friend copy) {
            this();
            copyFrom(copy);
        }

        public FriendPartialBuilder copyFrom(final Friend copy) {
            // Every other known field stays unset, so the result's presence shows only friendId.
            if (copy.presence.hasFriendId) setFriendId(copy.friendId);

            // unknownIds is set first because the test below reads it back from the inner builder.
            setUnknownIds(copy.unknownIds);
            // A null or empty unknownIds list leaves the result without extras; for extras
            // {"a":1,"b":2} and unknownIds [a], only {"a":1} is kept.
            if (this.builder.unknownIds != null && !this.builder.unknownIds.isEmpty() && copy.extraFields != null) {
                // Extras are copied only when the source has any.
                // retain is applied to a deep copy, so the source's extras are left untouched.
                ObjectNode node = copy.extraFields.deepCopy().retain(this.builder.unknownIds);
                setExtraFields(node);
            }
            return this;
        }

        public FriendPartialBuilder setFriendId(final String val) {
            this.builder.setFriendId(val);
            return this;
        }

        public FriendPartialBuilder setExtraFields(final ObjectNode val) {
            this.builder.setExtraFields(val);
            return this;
        }

        public FriendPartialBuilder setUnknownIds(final List<String> val) {
            this.builder.setUnknownIds(val);
            return this;
        }

        public Friend build() {
            return this.builder.build();
        }


        @Override
        public Model buildModel() {
            return build();
        }

    }
}
