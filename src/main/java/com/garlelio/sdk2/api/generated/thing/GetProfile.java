/*
 * Models the getProfile action as an immutable value with JSON, Parcel and schema-based
 * serialization. A Builder collects fields and marks which were set in a PresenceTracker, and
 * build() freezes those marks into a Presence that toJson, identityKey and copying consult.
 * fromJson maps known JSON keys to fields and keeps every other key as extra fields, which toJson
 * writes back. Equality and hashing have an IDENTITY mode covering the key, version and extra
 * fields named by unknownIds; other modes also compare the profile and all extra fields. The
 * nested Definition writes, reads and merges instances through FieldWriter, FieldReader and
 * MergeContext.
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
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Traversal.Visitor;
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
 * Action: getProfile
 */
@SuppressWarnings("ALL")
public class GetProfile implements Parcelable, NodeAction, Authenticated {

    /**
     * Request key for the profile. It is part of identityKey and of IDENTITY equality; when set
     * through the builder it is passed through JsonValues.copy first.
     */
    public final String profileKey;

    /**
     * The model shape spec version
     */
    public final String version;

    /**
     * The user's Profile, if populated.
     */
    public final Profile profile;

    /**
     * Per-field flags fixed at build time; toJson, identityKey, copyFrom and Definition.write emit
     * or copy a field only when its flag is set.
     */
    public final Presence presence;

    /**
     * JSON keys that fromJson did not map to a field, kept so toJson can write them back.
     */
    private final ObjectNode extraFields;

    /**
     * Names of extra fields that count in IDENTITY equality and hashing, and that Editor keeps
     * when it copies.
     */
    private final List<String> unknownIds;

    /**
     * The version is fixed at "2" whatever the input held, which is why fromJson and
     * Definition.read ignore any incoming version.
     */
    private GetProfile(Builder builder, Presence presence) {
        version = "2";
        this.presence = presence;
        this.profileKey = JsonValues.copy(builder.profileKey);
        this.profile = JsonValues.copy(builder.profile);
        this.extraFields = JsonValues.copyNode(builder.extraFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Extra fields are added after the known keys, so an extra entry with the same name as a known
     * key replaces it in the output.
     */
    public ObjectNode toJson() {
        ObjectNode result = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.profile) result.put("profile", JsonValues.toJsonValue(profile));
        if (presence.profileKey) result.put("profile_key", JsonValues.toJsonValue(profileKey));

        if (presence.version) {
            result.put("version", JsonValues.toJsonValue(version));
        }

        if (extraFields != null) result.putAll(extraFields);
        JsonValues.put(result, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return result;
    }

    public boolean hasIdentity() {
        return true;
    }

    /**
     * Built from the action name plus the JSON text of profile_key (when present) and version, so
     * the profile and extra fields never affect the key.
     */
    public String identityKey() {
        ObjectNode tracker = JsonValues.OBJECT_MAPPER.createObjectNode();

        if (presence.profileKey) tracker.put("profile_key", JsonValues.toJsonValue(profileKey));

        if (presence.version) {
            tracker.put("version", JsonValues.toJsonValue(version));
        }

        return getName() + tracker.toString();
    }

    public String getName() {
        return "getProfile";
    }

    public String toString() {
        return getName() + toJson().toString();
    }

    public int hashCode() {
        return hashCode(EqualityMode.IDENTITY);
    }

    /**
     * A null mode is treated as IDENTITY. The identity part hashes version, profileKey and each
     * unknown-id extra field in list order; any other mode also folds in the profile and the whole
     * extraFields node.
     */
    public int hashCode(EqualityMode mode) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        int result = 0;
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (profileKey != null ? profileKey.hashCode() : 0);
        if (unknownIds != null && extraFields != null) {
            for (String id : unknownIds) {
                JsonNode f = extraFields.get(id);
                result = 31 * result + (f != null ? f.hashCode() : 0);
            }
        }
        if (mode == EqualityMode.IDENTITY) return result;
        result = 31 * result + Equality.hash(mode, profile);
        result = 31 * result + (extraFields != null ? extraFields.hashCode() : 0);
        return result;
    }

    public boolean equals(Object o) {
        return equals(EqualityMode.IDENTITY, o);
    }

    public boolean equals(EqualityMode mode, Object o) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GetProfile r = (GetProfile) o;

        // Takes the union of both id lists, so an id listed on only one side must still match; an
        // id missing from both extraFields compares as null against null.
        if (unknownIds != null || r.unknownIds != null) {
            Set<String> allIds = new HashSet<>();
            if (unknownIds != null) allIds.addAll(unknownIds);
            if (r.unknownIds != null) allIds.addAll(r.unknownIds);
            for (String id : allIds) {
                JsonNode f1 = extraFields != null ? extraFields.get(id) : null;
                JsonNode f2 = r.extraFields != null ? r.extraFields.get(id) : null;
                if (!JsonComparator.areEqual(f1, f2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (version != null ? !version.equals(r.version) : r.version != null)
            return false;

        if (profileKey != null ? !profileKey.equals(r.profileKey) : r.profileKey != null)
            return false;
        // IDENTITY ends here, so two instances that differ only in profile or in extra fields not
        // named by unknownIds are equal.
        if (mode == EqualityMode.IDENTITY) return true;
        if (!Equality.areEqual(mode, profile, r.profile)) return false;
        if (!JsonComparator.areEqual(extraFields, r.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL))
            return false;
        return true;
    }

    public Parser getParser() {
        return parser;
    }

    public ObjectNode getExtraFields() {
        // Returns a deep copy, so callers cannot change this instance's extra fields through the
        // result.
        return extraFields != null ? extraFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknownIds() {
        // Returns the held list itself rather than a copy.
        return unknownIds;
    }

    @Override
    public Model identity() {
        return copy();
    }

    public GetProfile copy() {
        return new GetProfile.Editor(this).build();
    }

    public Map<String, Object> getChildren() {
        Map<String, Object> map = new HashMap<>();
        map.put("profile", profile);
        return map;
    }

    @Override
    public Model withChild(Model model) {
        return withProfile(model);
    }

    public GetProfile withProfile(Model model) {
        // Returns null when there is no current profile or the model does not equal it; otherwise
        // rebuilds with the model cast to Profile.
        return profile != null && model.equals(profile) ? new Builder(this).setProfile((Profile) model).build() : null;
    }

    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.USER;
    }

    /**
     * Mutable flags filled in by the Builder setters; version is a constant true, so every built
     * instance reports version as present.
     */
    private static class PresenceTracker {
        private final boolean version = true;
        private boolean profileKey;
        private boolean profile;

        private PresenceTracker() {
        }
    }

    @Override
    public void visitChildren(Visitor visitor) {
        if (profile != null) visitor.visit(profile, false);
    }

    public static class Builder implements ModelBuilder {
        private PresenceTracker presence = new PresenceTracker();
        protected String profileKey;
        protected Profile profile;
        private ObjectNode extraFields;

        private List<String> unknownIds;

        public Builder() {
            super();
        }

        public Builder(GetProfile prototype) {
            copyFrom(prototype);
        }

        /**
         * Only fields flagged present in val are copied, so absent ones leave the builder's values
         * as they were; extraFields and unknownIds are always replaced, even with null.
         */
        public Builder copyFrom(GetProfile val) {
            if (val.presence.profileKey) setProfileKey(val.profileKey);
            if (val.presence.profile) setProfile(val.profile);
            setExtraFields(val.extraFields);
            setUnknownIds(val.unknownIds);
            return this;
        }

        public Builder setProfileKey(String val) {
            presence.profileKey = true;
            profileKey = JsonValues.copy(val);
            return this;
        }

        public Builder setProfile(Profile val) {
            presence.profile = true;
            profile = JsonValues.copy(val);
            return this;
        }

        public Builder setExtraFields(ObjectNode extraFields) {
            // Stored as given; the GetProfile constructor runs it through JsonValues.copyNode when
            // building.
            this.extraFields = extraFields;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public GetProfile build() {
            // Each build takes a new Presence snapshot, so setting more fields on this builder
            // later does not change flags of instances already built.
            return new GetProfile(this, new Presence(presence));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }
    /**
     * Builds a copy that keeps only the identity fields.
     */
    public static class Editor implements ModelBuilder {

        private final Builder builder = new Builder();

        public Editor() {
            super();
        }

        public Editor(GetProfile prototype) {
            copyFrom(prototype);
        }

        public Editor copyFrom(GetProfile val) {
            if (val.presence.profileKey) setProfileKey(val.profileKey);
            setUnknownIds(val.unknownIds);

            // Extra fields are kept only when unknownIds is non-empty, and then only the keys it
            // names; deepCopy leaves val's own node unchanged.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && val.extraFields != null) setExtraFields(val.extraFields.deepCopy().retain(builder.unknownIds));
            return this;
        }

        public Editor setProfileKey(String val) {
            builder.setProfileKey(val);
            return this;
        }

        public Editor setExtraFields(ObjectNode extraFields) {
            builder.setExtraFields(extraFields);
            return this;
        }

        public Editor setUnknownIds(List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public GetProfile build() {
            return builder.build();
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }
    /**
     * Read-only snapshot of a PresenceTracker, exposed so callers can tell an unset field from one
     * set to null.
     */
    public static class Presence {
        public final boolean version;
        public final boolean profileKey;
        public final boolean profile;

        private Presence(PresenceTracker tracker) {
            this.version = tracker.version;
            this.profileKey = tracker.profileKey;
            this.profile = tracker.profile;
        }
    }
    public static final Parser<GetProfile> parser = GetProfile::fromJson;

    /**
     * Returns null for a missing or JSON-null source. Known keys are removed as they are read, so
     * for {"profile_key":"a","x":1} the result has profileKey "a" and extra fields {"x":1}.
     */
    public static GetProfile fromJson(JsonNode source) {
        if (source == null || source.isNull()) return null;

        // A source that is not a JSON object fails this cast with a ClassCastException.
        ObjectNode node = (ObjectNode) source;
        node = node.deepCopy(); // Clone for mutability and to avoid changing the original

        Builder builder = new Builder();

        // Any incoming version is dropped because the constructor always sets "2".
        node.remove("version");

        JsonNode profileKey = node.remove("profile_key");
        if (profileKey != null) builder.setProfileKey(JsonValues.asString(profileKey));

        JsonNode profile = node.remove("profile");
        if (profile != null) builder.setProfile(Profile.fromJson(profile));

        // Removed before the size check so _unknownIds never ends up among the extra fields.
        builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Extra fields stay null when no unknown keys remain, rather than becoming an empty
        // object.
        if (node.size() > 0) builder.setExtraFields(node);
        return builder.build();
    }

    public static final Parcelable.Creator<GetProfile> CREATOR = new Parcelable.Creator<GetProfile>() {
        @Override
        public GetProfile createFromParcel(Parcel source) {
            // Reverses writeToParcel: the parcel holds a single string of toJson output, parsed
            // back through fromJson.
            return fromJson(JsonValues.parse(source.readString()));
        }

        @Override
        public GetProfile[] newArray(int size) {
            return new GetProfile[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    public static final Definition definition = new Definition();

    public static class Definition implements ModelMapper<GetProfile, FieldWriter, FieldReader, ObjectType> {
        /**
         * Field names here carry a leading underscore, unlike the JSON keys used by toJson and
         * fromJson.
         */
        public final Schema schema = Schema.builder("_getProfile")

                .field("_profile", "Profile")
                .field("_profile_key")
                .field("_version")

                .build();

        final ObjectType kind = ObjectType.ACTION;

        @Override
        final public Schema getSchema() {
            return schema;
        }

        @Override
        final public ObjectType getObjectType() {
            return kind;
        }


        @Override
        public String getTypeName() {
            return "getProfile";
        }

        @Override
        public void write(FieldWriter writer, GetProfile model) {
            // The order profile, then profileKey, must match Definition.read; version is always
            // written as present but is not read back.
            writer.write(model.profile, model.presence.profile);
            writer.write(model.profileKey, model.presence.profileKey);

            writer.write(model.version, true);

        }

        @Override
        public GetProfile merge(GetProfile current, GetProfile replacement, MergeContext context) {
            Presence currentPresence = current != null ? current.presence : null;
            Presence replacementPresence = replacement.presence;


            GetProfile merged;

            if (currentPresence != null && JsonValues.isUnchanged(currentPresence.profile, replacementPresence.profile, current.profile, replacement.profile)) {
                merged = null;
            } else {
                // Overlays replacement onto current: with current {profileKey "a", profile P} and
                // replacement with only profile Q set, the result has profileKey "a", profile Q
                // and the replacement's extra fields and unknownIds.
                merged = current != null ? new Builder(current).copyFrom(replacement).build() : replacement;
                GetProfile finalMerged = merged;
                context.record(merged, schema, writer -> write(writer, finalMerged));
            }

            // The merged instance is rebuilt here if the record step was skipped, and discarded
            // when the replacement is not among the changed models.
            if (context.changed().contains(replacement)) {
                merged = merged == null ?
                        (current != null ? new Builder(current).copyFrom(replacement).build() : replacement)
                        : merged;
            } else {
                merged = null;
            }

            return merged;
        }

        @Override
        public Builder read(FieldReader reader, ObjectType type) {
            Builder builder = new Builder();

            if (reader.readFlag()) reader.readValue(o -> builder.setProfile((Profile) o));
            if (reader.readFlag()) builder.setProfileKey(reader.readString());
            return builder;
        }
    }

}
