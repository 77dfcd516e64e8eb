/*
 * Represents the getFollowing request action as an immutable value that converts between JSON,
 * Android parcels and a field-level reader and writer. fromJson takes the known keys (count,
 * profile_key, offset, profiles) out of a copy of the input and puts them into a Builder. It keeps
 * any leftover keys as unknown data. build() freezes the builder's values together with a
 * PresenceFlags snapshot of which setters were called. toJson, cacheKey, copyFrom and the mapper's
 * write all consult those flags, so absent fields stay absent instead of becoming nulls, and
 * GetFollowingMapper merges two instances through a MergeContext.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetFollowing implements Parcelable, NodeAction, Authenticated {

    // Fields

    public final Integer count;
    /**
     * Any of these may be null, either because the key was absent or because it was set to null;
     * presence tells the two cases apart.
     */
    public final String profileKey;
    public final Integer offset;
    public final List<Profile> profiles;
    /**
     * The constructor always sets this to "2", whatever version the input JSON carried.
     */
    public final String version;

    // Parser, Parcelable, and ModelMapper

    public static final Parser<GetFollowing> PARSER = GetFollowing::fromJson;

    /**
     * A parcel carries the JSON text written by writeToParcel, so a parcel round trip goes through
     * fromJson and keeps unknown keys.
     */
    public static final Creator<GetFollowing> CREATOR = new Creator<GetFollowing>() {

        @Override
        public GetFollowing createFromParcel(Parcel parcel) {
            return fromJson(JsonValues.parse(parcel.readString()));
        }

        @Override
        public GetFollowing[] newArray(int i) {
            return new GetFollowing[i];
        }
    };

    public static final GetFollowingMapper MAPPER = new GetFollowingMapper();

    // Utility

    private final ObjectNode unknown;

    /**
     * These are the keys of unknown that were listed under _unknownIds in the source JSON. Their
     * values count toward equality and hashing even in IDENTITY mode, while the rest of unknown
     * does not.
     */
    private final List<String> unknownIds;

    /**
     * Records which builder setters were called, so serialization can omit absent fields instead
     * of writing nulls.
     */
    public final PresenceFlags presence;

    public static class PresenceFlags {

        public final boolean hasVersion;
        public final boolean hasCount;
        public final boolean hasProfileKey;
        public final boolean hasOffset;
        public final boolean hasProfiles;

        private PresenceFlags(PresenceFlagsBuilder builder) {
            this.hasVersion = builder.hasVersion;
            this.hasCount = builder.hasCount;
            this.hasProfileKey = builder.hasProfileKey;
            this.hasOffset = builder.hasOffset;
            this.hasProfiles = builder.hasProfiles;
        }
    }

    /**
     * Builder setters fill in this mutable counterpart; hasVersion is fixed true because version
     * is always set.
     */
    private static class PresenceFlagsBuilder {

        private final boolean hasVersion;
        private boolean hasCount;
        private boolean hasProfileKey;
        private boolean hasOffset;
        private boolean hasProfiles;

        private PresenceFlagsBuilder() {
            this.hasVersion = true;
        }
    }

    /**
     * The builder's values go through JsonValues.copy and copyNode, and version ignores the
     * builder in favour of the constant.
     */
    private GetFollowing(Builder builder, PresenceFlags presenceFlags) {
        version = "2";
        presence = presenceFlags;
        count = JsonValues.copy(builder.count);
        profileKey = JsonValues.copy(builder.profileKey);
        offset = JsonValues.copy(builder.offset);
        profiles = JsonValues.copy(builder.profiles);
        unknown = JsonValues.copyNode(builder.unknown);
        unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Returns null for a missing or JSON-null node; any other non-object node fails the ObjectNode
     * cast with a ClassCastException.
     */
    public static GetFollowing fromJson(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        ObjectNode obj = (ObjectNode) node;
        // Copying first leaves the caller's node intact, since each recognised key is removed so
        // that whatever remains can be stored as unknown.
        obj = obj.deepCopy();
        Builder builder = new Builder();
        JsonNode value;
        // The version is dropped without being read, since the constructor always sets "2".
        obj.remove("version");
        if ((value = obj.remove("count")) != null) {
            builder.setCount(JsonValues.asInteger(value));
        }
        if ((value = obj.remove("profile_key")) != null) {
            builder.setProfileKey(JsonValues.asString(value));
        }
        if ((value = obj.remove("offset")) != null) {
            builder.setOffset(JsonValues.asInteger(value));
        }
        if ((value = obj.remove("profiles")) != null) {
            builder.setProfiles(JsonValues.readList(value, Profile.parser));
        }
        // This key is removed before the size check, so the _unknownIds list itself is not kept
        // among the unknown keys.
        builder.setUnknownIds(JsonValues.readList(obj.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Only a non-empty remainder is kept, so input holding only known keys leaves unknown
        // null.
        if (obj.size() > 0)  {
            builder.setUnknown(obj);
        }
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode obj = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Only fields whose presence flag is set are written; a field set to null is still present
        // and is written as whatever toJsonValue yields for null.
        if (presence.hasCount) {
            obj.put("count", JsonValues.toJsonValue(count));
        }
        if (presence.hasOffset) {
            obj.put("offset", JsonValues.toJsonValue(offset));
        }
        if (presence.hasProfileKey) {
            obj.put("profile_key", JsonValues.toJsonValue(profileKey));
        }
        if (presence.hasProfiles) {
            obj.put("profiles", JsonValues.toJsonValue(profiles));
        }
        // Version is written unconditionally; unknown keys are added afterwards, and putAll
        // replaces any earlier key of the same name.
        obj.put("version", JsonValues.toJsonValue(version));
        if (unknown != null) {
            obj.putAll(unknown);
        }
        JsonValues.put(obj, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return obj;
    }

    @Override
    public String toString() {
        return getName() + toJson().toString();
    }

    @Override
    public String cacheKey() {
         // The key covers only the request parameters and version, leaving out profiles and
         // unknown data, so two requests that differ only in their results share a key. For count
         // 20, offset 0 and profile_key "k" the key is
         // getFollowing{"count":20,"offset":0,"profile_key":"k","version":"2"}.
         ObjectNode obj = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.hasCount) {
            obj.put("count", JsonValues.toJsonValue(count));
        }
        if (presence.hasOffset) {
            obj.put("offset", JsonValues.toJsonValue(offset));
        }
        if (presence.hasProfileKey) {
            obj.put("profile_key", JsonValues.toJsonValue(profileKey));
        }
        obj.put("version", JsonValues.toJsonValue(version));
        return ACTION_NAME + obj.toString();
    }

    @Override
    public int hashCode() {
        return hashCodeFor(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeFor(Model.EqualityMode equality) {
        // A null mode is treated as IDENTITY.
        if (equality == null) {
            equality = Model.EqualityMode.IDENTITY;
        }

        int result = 0;
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (count != null ? count.hashCode() : 0);
        result = 31 * result + (profileKey != null ? profileKey.hashCode() : 0);
        result = 31 * result + (offset != null ? offset.hashCode() : 0);
        // Only unknown values whose keys are listed in unknownIds are mixed in here; a listed key
        // missing from unknown contributes 0.
        if (unknownIds != null && unknown != null) {
            for (String key : unknownIds) {
                JsonNode value = unknown.get(key);
                result = 31 * result + (value != null ? value.hashCode() : 0);
            }
        }
        // IDENTITY stops here, so it hashes the parameters and listed unknowns but neither
        // profiles nor the full unknown object. Other modes add both and hash profiles under the
        // same mode.
        if (equality == Model.EqualityMode.IDENTITY) {
            return result;
        }
        result = 31 * result + (profiles != null ? Equality.hash(equality, profiles) : 0);
        result = 31 * result + (unknown != null ? unknown.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equalsFor(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsFor(Model.EqualityMode equality, Object o) {
        if (equality == null) {
            equality = Model.EqualityMode.IDENTITY;
        }

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GetFollowing that = (GetFollowing) o;

        // Listed unknown keys from either side are compared in every mode, using JsonComparator's
        // ANY_NUMERICAL mode. A key missing on one side is compared against null.
        if (unknownIds != null || that.unknownIds != null) {
            Set<String> allKeys = new HashSet<String>();
            if (unknownIds != null) allKeys.addAll(unknownIds);
            if (that.unknownIds != null) allKeys.addAll(that.unknownIds);
            for (String key : allKeys) {
                JsonNode value1 = unknown != null ? unknown.get(key) : null;
                JsonNode value2 = that.unknown != null ? that.unknown.get(key) : null;
                if (!JsonComparator.areEqual(value1, value2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }

        if (version != null ? !version.equals(that.version) : that.version != null) return false;

        if (count != null ? !count.equals(that.count) : that.count != null) return false;
        if (profileKey != null ? !profileKey.equals(that.profileKey) : that.profileKey != null) return false;
        if (offset != null ? !offset.equals(that.offset) : that.offset != null) return false;
        // IDENTITY mode ignores profiles and the remaining unknown keys, matching what hashCodeFor
        // leaves out.
        if (equality == Model.EqualityMode.IDENTITY) {
            return true;
        }
        if (!Equality.areEqual(equality, profiles, that.profiles)) return false;

        if (!JsonComparator.areEqual(unknown, that.unknown, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser<GetFollowing> getParser() {
        return PARSER;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy so callers cannot alter this instance's unknown object.
        return unknown != null ? unknown.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    /**
     * Goes through FilteredBuilder, so the copy keeps count, profile_key and offset but drops
     * profiles, and keeps only the unknown keys named in unknownIds.
     */
    public GetFollowing copy() {
        return new FilteredBuilder(this).build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        // Only profiles is exposed; a null list is stored as a null value, which HashMap allows.
        map.put("profiles", profiles);

        return map;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(toJson().toString());
    }

    @Override
    public boolean isPersistable() {
        return true;
    }

    @Override
    public void writeProfiles(Visitable.Visitor visitor) {
        // Nothing is visited when profiles is null.
        if (profiles != null) visitor.visit(profiles, false);
    }

    @Override
    public Model replaceChild(Model other) {
        return replaceProfile(other);
    }

    /**
     * Returns null unless other is a Profile equal to an element of profiles. Only the first equal
     * element is swapped: with profiles [a, b] and other equal to b, indexOf gives 1 and the new
     * list is [a, other]. The result is rebuilt from this instance, so the other fields and the
     * unknown data carry over.
     */
    public GetFollowing replaceProfile(Model other) {
        if (!(other instanceof Profile)) return null;
        if (profiles == null || !profiles.contains(other)) return null;
        List<Profile> newList = new ArrayList<>(profiles);
        newList.set(profiles.indexOf(other), (Profile) other);
        return new Builder(this).setProfiles(newList).build();
    }

    @Override
    public Model copyNode() {
        return copy();
    }

    @Override
    public String getName() {
        return ACTION_NAME;
    }

    public static final String ACTION_NAME = "getFollowing";

    /**
     * Each setter marks its field present even when given null. build() snapshots the flags into a
     * new PresenceFlags, so later setter calls on the same builder do not change instances already
     * built.
     */
    public static class Builder implements ModelBuilder {

        private PresenceFlagsBuilder flags = new PresenceFlagsBuilder();

        protected Integer count;
        protected String profileKey;
        protected Integer offset;
        protected List<Profile> profiles;

        private ObjectNode unknown;

        private List<String> unknownIds;

        @Override
        public Model buildAsNode() {
            return build();
        }

        public Builder() {

        }

        public Builder(GetFollowing src) {
            copyFrom(src);
        }

        /**
         * Only fields present on src are copied, so copying onto a builder that already has values
         * overwrites just those. Unknown and unknownIds are always replaced, even with null.
         */
        public Builder copyFrom(GetFollowing src) {
            if (src.presence.hasCount) setCount(src.count);
            if (src.presence.hasProfileKey) setProfileKey(src.profileKey);
            if (src.presence.hasOffset) setOffset(src.offset);
            if (src.presence.hasProfiles) setProfiles(src.profiles);

            setUnknown(src.unknown);

            setUnknownIds(src.unknownIds);

            return this;
        }

        public Builder setCount(Integer value) {
            flags.hasCount = true;
            count = JsonValues.copy(value);
            return this;
        }

        public Builder setProfileKey(String value) {
            flags.hasProfileKey = true;
            profileKey = JsonValues.copy(value);
            return this;
        }

        public Builder setOffset(Integer value) {
            flags.hasOffset = true;
            offset = JsonValues.copy(value);
            return this;
        }

        public Builder setProfiles(List<Profile> value) {
            flags.hasProfiles = true;
            profiles = JsonValues.copy(value);
            return this;
        }

        /**
         * The node is stored as given, unlike the field setters, which pass their values through
         * JsonValues.copy.
         */
        public Builder setUnknown(ObjectNode value) {
            unknown = value;
            return this;
        }

        public Builder setUnknownIds(List<String> value) {
            unknownIds = value;
            return this;
        }

        public GetFollowing build() {
            return new GetFollowing(this, new PresenceFlags(flags));
        }

    }

    /**
     * Wraps a Builder but offers no way to set profiles, so the instances it builds never have
     * profiles present.
     */
    public static class FilteredBuilder implements ModelBuilder {

        private final Builder builder = new Builder();

        @Override
        public Model buildAsNode() {
            return build();
        }

        public FilteredBuilder() {

        }

        public FilteredBuilder(GetFollowing src) {
            copyFrom(src);
        }

        public FilteredBuilder copyFrom(GetFollowing src) {
            if (src.presence.hasCount) setCount(src.count);
            if (src.presence.hasProfileKey) setProfileKey(src.profileKey);
            if (src.presence.hasOffset) setOffset(src.offset);

            setUnknownIds(src.unknownIds);
            // Unknown data is carried only when unknownIds is non-empty, and it is then trimmed
            // with retain to exactly those keys; otherwise unknown stays null. The deep copy
            // matters because retain modifies the node in place.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && src.unknown != null) {
                ObjectNode unknown = src.unknown.deepCopy().retain(builder.unknownIds);
                setUnknown(unknown);
            }

            return this;
        }

        public FilteredBuilder setCount(Integer value) {
            builder.setCount(value);
            return this;
        }

        public FilteredBuilder setProfileKey(String value) {
            builder.setProfileKey(value);
            return this;
        }

        public FilteredBuilder setOffset(Integer value) {
            builder.setOffset(value);
            return this;
        }

        public FilteredBuilder setUnknown(ObjectNode value) {
            builder.setUnknown(value);
            return this;
        }

        public FilteredBuilder setUnknownIds(List<String> value) {
            builder.setUnknownIds(value);
            return this;
        }

        public GetFollowing build() {
            return builder.build();
        }

    }

    public static class GetFollowingMapper implements ModelMapper<GetFollowing, FieldWriter, FieldReader, GetFollowingMapper.Mapping> {

        /**
         * merge records changes against this top-level schema, while profilesSchema describes the
         * profile list handled separately through mergeList and read().
         */
        public final Schema schema = Schema.builder("_getFollowing")
                .field("_count")
                .field("_offset")
                .field("_profile_key")
                .field("_profiles")
                .field("_version")
            .build();
        public final Schema profilesSchema = Schema.builder("_getFollowing__profiles", false, "Profile", Profile.class)
            .build();
        
        /**
         * Keeps the schema it was built with, so read() can reach the profiles schema through
         * mapping.schema.
         */
        public static class Mapping extends ObjectType {

            public Mapping(Schema schema) {
                super(schema);
                this.schema = schema;
            }

            public final Schema schema;
        }

        /**
         * The mapping is built from the profiles reference schema, and read() uses that schema
         * to read the list.
         */
        final Mapping mapping = new Mapping(profilesSchema);

        @Override
        public GetFollowing merge(GetFollowing dst, GetFollowing src, MergeContext ctx) {
            PresenceFlags dstPresence = dst != null ? dst.presence : null;
            PresenceFlags srcPresence = src.presence;
            GetFollowing merged = null;
            // A merge record is made when there is no destination, or when JsonValues.isChanged
            // reports a difference in the presence or contents of profiles. Changes only to count,
            // offset or profile_key do not trigger it here.
            boolean merge = dstPresence == null || JsonValues.isChanged(dstPresence.hasProfiles, srcPresence.hasProfiles, dst.profiles, src.profiles);
            if (merge) {
                // With a destination, copyFrom lets src's present fields overwrite dst's; without
                // one, src is used as it is.
                merged = dst != null ? new Builder(dst).copyFrom(src).build() : src;
                // Copied into an effectively final local because the lambda cannot capture the
                // reassigned merged variable.
                GetFollowing f = merged;
                ctx.record(merged, schema, (writer) -> write(writer, f));
            }
            // The profile lists are merged whether or not the top-level record was made, with
            // dst's list passed when it exists.
            ctx.mergeList(profilesSchema, src, null, dst != null && dst.profiles != null ? dst.profiles : null, src != null && src.profiles != null ? src.profiles : null);
            // A result is returned only when the context marked src as changed, and the merged
            // value is built at this point if the earlier branch did not build it; otherwise the
            // result is null.
            if (ctx.changed().contains(src)) {
                return merged != null ? merged : (dst != null ? new Builder(dst).copyFrom(src).build() : src);
            }
            return null;
        }

        @Override
        public void write(FieldWriter writer, GetFollowing value) {
            // The field order here must match read(): count, offset, profile_key, profiles,
            // then the version.
            writer.write(value.count, value.presence.hasCount);
            writer.write(value.offset, value.presence.hasOffset);
            writer.write(value.profileKey, value.presence.hasProfileKey);
            writer.write(value.profiles, value.presence.hasProfiles);
            writer.write("2", true);
        }

        @Override
        public ObjectType getMapping() {
            return mapping;
        }

        @Override
        public String getName() {
            return ACTION_NAME;
        }

        @Override
        public Schema getSchema() {
            return schema;
        }

        @Override
        public Builder read(FieldReader reader, Mapping mapping) {
            Builder builder = new Builder();
            // Each field is a presence flag followed, only when the flag is set, by the value, in
            // the order write() emits them. Reordering either side misaligns every later field.
            if (reader.readFlag()) builder.setCount(reader.readInteger());
            if (reader.readFlag()) builder.setOffset(reader.readInteger());
            if (reader.readFlag()) builder.setProfileKey(reader.readString());

            if (reader.readFlag()) {
            // Profiles are read through the mapping's profiles schema and handed to the callback,
            // which sets them on the builder.
            reader.readValue(mapping.schema, null, (profiles) -> {
                    builder.setProfiles((List<Profile>) profiles);
            });
            }

            return builder;
        }

    }

}
