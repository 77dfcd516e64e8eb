/*
 * Models the authenticated request for the current user's account, with an optional Account as its
 * result, as an immutable value that can round-trip through JSON, Android parcels and a
 * field-based serializer. fromJson removes the known keys from a copy of the incoming object,
 * hands the user to a Builder and keeps the rest as unknownProperties. Builder setters mark fields
 * present in a PresenceBuilder, and build() freezes that into Presence, which toJson and the
 * spec's write consult. merge swaps in a fresh Account equal to the held one, and GetuserSpec
 * merges a cached instance with a fresh one through MergeContext.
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

import static com.garlelio.sdk2.api.codec.JsonValues.*;
import static com.garlelio.util.json.JsonComparator.Mode.ANY_NUMERICAL;

/**
 * Get account information for the user.
 */
public class Getuser implements
    Parcelable,
    NodeAction,
    Authenticated {
    /**
     * Returned by getFactory; a method reference to fromJson.
     */
    public static final Parser<Getuser> parser = Getuser::fromJson;

    /**
     * Parcels carry the JSON text from writeToParcel, and fromParcel parses it back through
     * fromJson, so leftover keys also survive.
     */
    public static final Creator<Getuser> CREATOR = new Creator<Getuser>() {
        @Override
        public Getuser createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public Getuser[] newArray(int size) {
            return arrayOf(size);
        }

        public Getuser fromParcel(Parcel in) {
            return Getuser.fromJson(parse(in.readString()));
        }

        public Getuser[] arrayOf(int n) {
            return new Getuser[n];
        }
    };

    /**
     * Field-based mapper used for merging; its schema must match the fields written by write.
     */
    public static final GetuserSpec SERIALIZER = new GetuserSpec();

    /**
     * A fixed value shared by every instance: fromJson drops any incoming "hash", and
     * presence.hasHash is always true.
     */
    public final String hash = "9dJDjsla49la";
    
    /**
     * User account information
     */
    public final Account user;

    /**
     * Records whether user was set, even to null; toJson and the spec's write check this rather
     * than nullness.
     */
    public final Presence presence;

    /**
     * JSON keys fromJson did not recognise, kept so they are written back out.
     */
    private final ObjectNode unknownProperties;

    /**
     * Ids from "_unknownIds"; identity hashing and equality compare only the unknownProperties
     * values under these keys.
     */
    private final List<String> unknownIds;

    /**
     * Reached only through Builder.build(), which supplies a Presence snapshot of the builder's
     * flags.
     */
    private Getuser(Builder builder, Presence presence) {
        this.presence = presence;
        this.user = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.user);
        this.unknownProperties = JsonValues.copyNode(builder.unknownProperties);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    @Override
    public Model resolve(Model base) {
        // Delegates to merge, so the result is null unless base equals the held user.
        return merge(base);
    }

    @Override
    public Model toTree() {
        return copy();
    }

    /**
     * A non-object JSON value fails the ObjectNode cast. For example {"hash":h,"user":u,"x":1}
     * sets user from Account.fromJson(u), drops hash and leaves unknownProperties {"x":1}.
     */
    public static Getuser fromJson(JsonNode value) {
        if (value == null || value.isNull()) return null;
        // create a copy of the json object so we can remove fields from it and store the leftovers
        ObjectNode jo = ((ObjectNode) value).deepCopy();

        Builder builder = new Builder();
        // Discarded because hash is a constant field.
        JsonNode __hash = jo.remove("hash");
        JsonNode field_user = jo.remove("user");
        if (field_user != null) builder.setUser(Account.fromJson(field_user));
        JsonNode __unknownIds = jo.remove("_unknownIds");
        // Runs even when "_unknownIds" is absent; readList's result is stored as is.
        builder.setUnknownIds(readList(__unknownIds, STRING_PARSER));
        // Leftovers are stored only when some remain, otherwise unknownProperties stays null.
        if (jo.size() > 0) builder.setUnknownProperties(jo);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode jo = OBJECT_MAPPER.createObjectNode();
        jo.put("hash", toJsonValue(hash));
        if (presence.hasUser) jo.put("user", toJsonValue(user));
        // Added after the known fields, so a leftover key with a known name replaces that field in
        // the output.
        if (unknownProperties != null) jo.putAll(unknownProperties);
        put(jo, "_unknownIds", toJsonValue(unknownIds));
        return jo;
    }

    /**
     * Creates a string representing the internal request. Contains only the internal request props
     * but not the unknown properties or unknown ids.
     */
    @Override
    public String toCacheKey() {
        // Built from the constant hash alone, so every Getuser yields the same key: "getuser"
        // followed by an object holding just the hash.
        ObjectNode jo = OBJECT_MAPPER.createObjectNode();
        jo.put("hash", toJsonValue(hash));
        return "getuser" + jo.toString();
    }

    @Override
    public String toString() {
        return typeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // Uses IDENTITY mode, matching equals().
        return hashCodeFor(EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeFor(EqualityMode equalityMode) {
        // IDENTITY covers the hash and the values under each unknown id in list order; other modes
        // add the user through Equality.hash and the whole unknown node.
        if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
        int result = 0;
        result = result * 31 + (hash != null ? hash.hashCode() : 0);
        if (unknownIds != null && unknownProperties != null) {
            for (String unknownId : unknownIds) {
                JsonNode v = unknownProperties.get(unknownId);
                result = result * 31 + (v != null ? v.hashCode() : 0);
            }
        }
        if (equalityMode == EqualityMode.IDENTITY) return result;
        result = result * 31 + Equality.hash(equalityMode, user);
        result = result * 31 + (unknownProperties != null ? unknownProperties.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equalsFor(EqualityMode.IDENTITY, obj);
    }

    /**
     * Unknown ids are compared over the union from both sides, with a value missing on one side
     * treated as null and numbers compared across numeric types. Under IDENTITY only those and the
     * hash count, so instances with different users are equal; other modes also compare user and
     * the full unknown nodes.
     */
    @Override
    public boolean equalsFor(EqualityMode equalityMode, Object obj) {
        // convert null equality mode to IDENTITY
        if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
        if (this == obj) return true;
        // check type
        if (obj == null || getClass() != obj.getClass()) return false;
        Getuser that = (Getuser) obj;

        // compare unknown properties
        if (unknownIds != null || that.unknownIds != null) {
            // compare all of the unknown ids found in both objects (since it's potentially
            // different in each)
            Set<String> allIds = new HashSet<>();
            if (unknownIds != null) allIds.addAll(unknownIds);
            if (that.unknownIds != null) allIds.addAll(that.unknownIds);
            for (String id : allIds) {
                JsonNode a = unknownProperties != null ? unknownProperties.get(id) : null;
                JsonNode b = that.unknownProperties != null ? that.unknownProperties.get(id) : null;
                if (!JsonComparator.areEqual(a, b, ANY_NUMERICAL)) return false;
            }
        }

        if (hash != null) {
            if (!hash.equals(that.hash)) return false;
        } else {
            if (that.hash != null) return false;
        }
        // shortcut if IDENTITY
        if (equalityMode == EqualityMode.IDENTITY) return true;
        if (!Equality.areEqual(equalityMode, user, that.user)) return false;
        if (!JsonComparator.areEqual(unknownProperties, that.unknownProperties, ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getFactory() {
        return parser;
    }

    /**
     * @return An ObjectNode of the unknown properties for this object.
     */
    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so callers can change it without touching this instance.
        return unknownProperties != null ? unknownProperties.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return unknownIds;
    }

    @Override
    public boolean isPartial() {
        return true;
    }

    public Getuser copy() {
        // Goes through Editor, which copies the unknown ids and only the unknown properties listed
        // by them.
        return new Editor(this).build();
    }

    /**
     * Field values keyed by name.
     */
    @Override
    public Map<String, Object> toMap() {
        // Holds only the user, under the key "user".
        Map<String, Object> data = new HashMap<>();
        data.put("user", user);
        return data;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }

    @Override
    public String typeName() {
        return "getuser";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are ignored; the object travels as one JSON string.
        dest.writeString(this.toJson().toString());
    }

    /**
     * Returns a copy holding {@code fresh} as its user when it equals the current user, otherwise null.
     */
    public Getuser merge(Model fresh) {
        // Only a fresh value equal to the held user is accepted; the cast assumes it is an
        // Account, and a null user always gives null.
        if (user != null && fresh.equals(user)) {
            return new Builder(this).setUser((Account) fresh).build();
        }
        return null;
    }

    @Override
    public void collectReferences(Visitable.Visitor visitor) {
        // Hands the held user to the visitor; nothing is visited when user is null.
        if (user != null) visitor.visit(user, true);
    }

    /**
     * Each setter also marks its field present, which decides whether it is emitted.
     */
    public static class Builder implements ModelBuilder {
        private PresenceBuilder presence = new PresenceBuilder();
        protected Account user;
        private ObjectNode unknownProperties;
        private List<String> unknownIds;

        public Builder() {}

        public Builder(Getuser copyFrom) {
            mergeFrom(copyFrom);
        }

        public Builder mergeFrom(Getuser copyFrom) {
            // user is overwritten only when the source has it, so Builder(con).mergeFrom(fresh)
            // keeps con's user when fresh never set one.
            if (copyFrom.presence.hasUser) setUser(copyFrom.user);
            // Unknown properties and ids are always taken from the source, even when null.
            setUnknownProperties(copyFrom.unknownProperties);
            setUnknownIds(copyFrom.unknownIds);
            return this;
        }

        public Builder setUser(Account user) {
            // Marked present even for a null user, so an explicit null is still emitted.
            this.presence.userSet = true;
            this.user = com.garlelio.sdk2.api.codec.JsonValues.copy(user);
            return this;
        }

        public Builder setUnknownProperties(ObjectNode unknownProperties) {
            this.unknownProperties = unknownProperties;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public Getuser build() {
            // Presence copies the flags now, so later setter calls do not affect instances already
            // built.
            return new Getuser(this, new Presence(this.presence));
        }

        @Override
        public Model buildModel() {
            return (Model) build();
        }
    }

    private static class PresenceBuilder {
        /**
         * Always true, matching the constant hash field.
         */
        private final boolean hashSet = true;
        private boolean userSet;
    }

    public static class Presence {
        public final boolean hasHash;
        public final boolean hasUser;

        private Presence(PresenceBuilder builder) {
            this.hasHash = builder.hashSet;
            this.hasUser = builder.userSet;
        }
    }

    public static class Editor implements ModelBuilder {
        private final Builder builder = new Builder();

        public Editor() {}

        public Editor(Getuser copyFrom) {
            mergeFrom(copyFrom);
        }

        public Editor mergeFrom(Getuser copyFrom) {
            setUnknownIds(copyFrom.unknownIds);
            // Unknown properties are copied only when tracked ids and unknown properties exist, and
            // only those keys are kept.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty()
                && copyFrom.unknownProperties != null) {
                // Keeps only the tracked keys; for example ids ["a"] with {"a":1,"b":2} leaves
                // {"a":1}.
                setUnknownProperties(copyFrom.unknownProperties.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        public Editor setUnknownProperties(ObjectNode unknownProperties) {
            builder.setUnknownProperties(unknownProperties);
            return this;
        }

        public Editor setUnknownIds(List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public Getuser build() {
            return builder.build();
        }

        @Override
        public Model buildModel() {
            return builder.build();
        }
    }

    public static class GetuserSpec
        implements ModelMapper<Getuser, FieldWriter, FieldReader, ObjectType> {
        /**
         * The user field is typed as "Account", which tells MergeContext it holds a nested model.
         */
        public final Schema schema = Schema.builder("_getuser")
            .field("_hash")
            .field("_user", "Account")
            .build();
        /**
         * Uses the shared empty object type, since this mapper declares no nested list schema.
         */
        final ObjectType emptyResult = ObjectType.EMPTY;

        @Override
        public Schema schema() {
            return schema;
        }

        @Override
        public Getuser merge(Getuser con, Getuser fresh, MergeContext context) {
            // True when a cached instance exists and isUnchanged rejects the user presence and
            // value pair of con and fresh; nothing is recorded then.
            boolean removed = con != null
                && !JsonValues.isUnchanged(con.presence.hasUser, fresh.presence.hasUser, con.user, fresh.user);
            // Without a cached instance, fresh is used as is; otherwise fresh's present fields are
            // laid over con.
            Getuser merged = removed ? null
                : (con != null
                ? new Builder(con).mergeFrom(fresh).build()
                : fresh);
            if (!removed) {
                Getuser _merged = merged;
                context.record(merged, schema, writer -> {
                    write(writer, _merged);
                });
            }
            // Gives a result only when the context marks fresh as changed, rebuilding the merge if
            // it was skipped as removed; null means nothing changed.
            return context.changed().contains(fresh) ? (merged == null ? con != null ? new Builder(con).mergeFrom(fresh).build() : fresh : merged) : null;
        }

        @Override
        public ObjectType objectType() {
            return emptyResult;
        }

        @Override
        public void write(FieldWriter writer, Getuser obj) {
            // Each value is written with its presence flag, hash first, then user.
            writer.write(obj.hash, obj.presence.hasHash);
            writer.write(obj.user, obj.presence.hasUser);
        }

        @Override
        public Builder read(FieldReader reader, ObjectType type) {
            Builder builder = new Builder();
            // Only the user is rebuilt here, and only when its flag is set; the value is cast to
            // Account.
            if (reader.readFlag()) reader.readValue(value -> builder.setUser((Account) value));
            return builder;
        }

        @Override
        public String typeName() {
            return "getuser";
        }

    }

}
