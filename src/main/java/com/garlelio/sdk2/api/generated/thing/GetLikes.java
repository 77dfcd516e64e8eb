/*
 * Represents a "getLikes" request for one post, with paging by count and offset and the list of
 * profiles that liked it, as an immutable value that turns into JSON, parcels, a cache key and a
 * schema encoding. Instances come from fromJson, from Builder or Modifier, or from Schema.read and
 * merge. Each field carries a presence flag in FieldFlags, and toJson, cacheKey, copyFrom and
 * Schema.write emit only the flagged fields. JSON keys the parser does not know are kept in
 * extraFields, and _unknownIds names those that also take part in equality and hashing.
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
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetLikes implements Parcelable, NodeAction, Authenticated {
    public static final Parser<GetLikes> PARSER = GetLikes::fromJson;

    /**
     * Parcels hold the JSON text written by writeToParcel, so unparcelling goes back through
     * fromJson and yields an equal model, with extra fields included.
     */
    public static final Parcelable.Creator<GetLikes> CREATOR = new Parcelable.Creator<GetLikes>() {
        @Override
        public GetLikes createFromParcel(Parcel in) {
            return GetLikes.fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public GetLikes[] newArray(int size) {
            return new GetLikes[size];
        }
    };

    public final String postId;
    public final Integer count;
    public final Integer offset;
    /**
     * list of profiles that liked the post
     */
    public final List<Profile> profiles;
    /**
     * Snapshot of which setters were called. A field set to null is flagged, so it differs from a
     * field never set.
     */
    public final FieldFlags flags;
    /**
     * JSON keys left over after fromJson has removed the known ones. Null when nothing was left
     * over.
     */
    private final ObjectNode extraFields;
    private final List<String> unknownIds;

    /**
     * Values pass through JsonValues.copy or copyNode before being stored, and flags is the
     * snapshot taken in Builder.build.
     */
    private GetLikes(Builder builder, FieldFlags flags) {
        this.flags = flags;
        this.postId = JsonValues.copy(builder.postId);
        this.count = JsonValues.copy(builder.count);
        this.offset = JsonValues.copy(builder.offset);
        this.profiles = JsonValues.copy(builder.profiles);
        extraFields = JsonValues.copyNode(builder.extraFields);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Returns null for a missing or JSON-null node. Any other non-object node fails the ObjectNode
     * cast. The deep copy keeps the removals below from changing the caller's node.
     */
    public static GetLikes fromJson(JsonNode json) {
        if(json == null || json.isNull()) return null;
        ObjectNode node = ((ObjectNode) json).deepCopy();
        Builder builder = new GetLikes.Builder();
        JsonNode nv = null;

        // The incoming version is dropped, because version is a constant on every instance.
        node.remove("version");

        // Each known key is removed as it is read, so only unknown keys remain in node afterwards.
        // A key that is present, even with a JSON null value, still calls the setter and sets its
        // flag.
        nv = node.remove("post_id");
        if (nv != null) {
            builder.setPostId(JsonValues.asString(nv));
        }

        nv = node.remove("count");
        if (nv != null) {
            builder.setCount(JsonValues.asInteger(nv));
        }

        nv = node.remove("offset");
        if (nv != null) {
            builder.setOffset(JsonValues.asInteger(nv));
        }

        nv = node.remove("profiles");
        if (nv != null) {
            builder.setProfiles(JsonValues.readList(nv, Profile.parser));
        }

        builder.setUnknownIds(
            JsonValues.readList(
                node.remove("_unknownIds"),
                JsonValues.STRING_PARSER
            )
        );

        // An object with no leftover keys keeps extraFields null rather than empty.
        if(node.size() > 0) builder.setExtraFields(node);

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        // Keys go in a fixed order (count, offset, post_id, profiles, version) and only when
        // flagged. An unflagged field is omitted, not written as null.
        if(flags.hasCount) {
            node.put("count", JsonValues.toJsonValue(this.count));
        }
        if(flags.hasOffset) {
            node.put("offset", JsonValues.toJsonValue(this.offset));
        }
        if(flags.hasPostId) {
            node.put("post_id", JsonValues.toJsonValue(this.postId));
        }
        if(flags.hasProfiles) {
            node.put("profiles", JsonValues.toJsonValue(this.profiles));
        }

        if(flags.hasVersion) {
            node.put("version", JsonValues.toJsonValue(this.version));
        }

        // putAll runs after the known keys, so an extra field with the same name replaces the
        // value written above.
        if(extraFields != null) node.putAll(extraFields);

        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return node;
    }

    @Override
    public String cacheKey() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if(flags.hasCount) {
            node.put("count", JsonValues.toJsonValue(this.count));
        }
        if(flags.hasOffset) {
            node.put("offset", JsonValues.toJsonValue(this.offset));
        }
        if(flags.hasPostId) {
            node.put("post_id", JsonValues.toJsonValue(this.postId));
        }
        if(flags.hasVersion) {
            node.put("version", JsonValues.toJsonValue(this.version));
        }
        String cacheKey = "getLikes" + node.toString();
        return cacheKey;
    }

    @Override
    public String toString() {
        return getOperationName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashCodeFor(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeFor(Model.EqualityMode mode) {
        if(mode == null) mode = Model.EqualityMode.IDENTITY;

        int result = 0;
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (postId != null ? postId.hashCode() : 0);
        result = 31 * result + (count != null ? count.hashCode() : 0);
        result = 31 * result + (offset != null ? offset.hashCode() : 0);

        // Values are looked up by name in extraFields, and a name with no value adds 0. Both the
        // list and the node must be present.
        if(unknownIds != null && extraFields != null) {
            JsonNode nv;
            for(String fieldName : unknownIds) {
                nv = extraFields.get(fieldName);
                result = 31 * result + (nv != null ? nv.hashCode() : 0);
            }
        }

        if(mode != Model.EqualityMode.IDENTITY) {

            result = 31 * result + (profiles != null ? Equality.hash(mode, profiles) : 0);

            result = 31 * result + (extraFields != null ? extraFields.hashCode() : 0);
        }

        return result;
    }

    @Override
    public boolean equals(Object that) {
        return (this.equalsFor(Model.EqualityMode.IDENTITY, that));
    }

    @Override
    public boolean equalsFor(Model.EqualityMode mode, final Object that) {
        if(mode == null) mode = Model.EqualityMode.IDENTITY;

        if (this == that) return true;
        if (that == null) return false;
        if (getClass() != that.getClass()) return false;

        final GetLikes o = (GetLikes) that;
        JsonNode valueThis;
        JsonNode valueThat;

        // The names from both objects' unknownIds lists are merged, so a field known only to one
        // side still has to match. A value missing on one side is compared as null against the
        // other.
        if(unknownIds != null || o.unknownIds != null) {
            Set<String> unknownFieldNames = new HashSet<>();
            if(this.unknownIds != null) unknownFieldNames.addAll(this.unknownIds);
            if(o.unknownIds != null) unknownFieldNames.addAll(o.unknownIds);


            for(String fieldName : unknownFieldNames) {
                valueThis = this.extraFields != null
                    ? this.extraFields.get(fieldName)
                    : null;
                valueThat = o.extraFields != null
                    ? o.extraFields.get(fieldName)
                    : null;
                boolean isEqual = JsonComparator.areEqual(valueThis, valueThat, JsonComparator.Mode.ANY_NUMERICAL);

                if(!isEqual) return false;
            }
        }

        if(version != null) {
            if(!version.equals(o.version)) return false;
        } else if (o.version != null) {
            return false;
        }
        if(postId != null) {
            if(!postId.equals(o.postId)) return false;
        } else if (o.postId != null) {
            return false;
        }
        if(count != null) {
            if(!count.equals(o.count)) return false;
        } else if (o.count != null) {
            return false;
        }
        if(offset != null) {
            if(!offset.equals(o.offset)) return false;
        } else if (o.offset != null) {
            return false;
        }
        if(mode == Model.EqualityMode.IDENTITY) {
            return true;
        }

        if(!Equality.areEqual(mode, profiles, o.profiles)) return false;
        if(!JsonComparator.areEqual(extraFields, o.extraFields, JsonComparator.Mode.ANY_NUMERICAL)) return false;


        return true;
    }

    @Override
    public Parser<GetLikes> getParser() {
        return PARSER;
    }

    @Override
    public ObjectNode getNode() {
        // Callers get a deep copy, so changing the result cannot change this instance.
        return extraFields == null ? null : extraFields.deepCopy();
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Model updateProfile(Model obj) {
        return replaceProfile(obj);
    }

    @Override
    public Model copy() {
        return rebuild();
    }

    /**
     * Goes through Modifier, which has no profiles setter. A rebuilt copy therefore keeps post id,
     * count, offset and unknown ids, plus only those extra fields named in unknownIds.
     */
    public GetLikes rebuild() {
        return new GetLikes.Modifier(this).build();
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("profiles", profiles);
        return map;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is ignored. The whole model goes out as one JSON string, which
        // CREATOR reads back.
        dest.writeString(toJson().toString());
    }

    @Override
    public void visitProfiles(Visitable.Visitor v) {
        if(profiles != null) v.visit(profiles, false);
    }

    /**
     * Returns null when obj is not a Profile or is not equal to any element of profiles. Otherwise
     * the first equal element is replaced in a new list, and the result is a new instance with
     * every other flagged field copied.
     */
    public GetLikes replaceProfile(Model obj) {
        if(obj instanceof Profile) {
            GetLikes.Builder b = null;

            if(profiles != null && profiles.contains(obj)) {
                b = b != null ? b : new GetLikes.Builder(this);
                List<Profile> nl = new ArrayList<>(profiles);
                nl.set(profiles.indexOf(obj), (Profile) obj);
                b.setProfiles(nl);
            }

            if(b != null) return b.build();
        }
        return null;
    }

    @Override
    public String getOperationName() {
        return "getLikes";
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    /**
     * The value is fixed, and hasVersion is always true, so every toJson, cacheKey and
     * Schema.write output includes version "1".
     */
    public final String version = "1";


    /**
     * Every setter sets its flag even for null. build() can be called repeatedly, because each
     * call takes a fresh FieldFlags snapshot.
     */
    public static class Builder implements ModelBuilder {
        private FieldFlagsBuilder flags = new FieldFlagsBuilder();
        private ObjectNode extraFields;
        private List<String> unknownIds;

        protected String postId;
        protected Integer count;
        protected Integer offset;
        /**
         * list of profiles that liked the post
         */
        protected List<Profile> profiles;


        /**
         * Copies only the fields flagged on base, so applying a second model over a first changes
         * just what the second set. Extra fields and unknown ids are always replaced, even with
         * null.
         */
        public Builder copyFrom(GetLikes base) {
            if(base.flags.hasPostId) setPostId(base.postId);
            if(base.flags.hasCount) setCount(base.count);
            if(base.flags.hasOffset) setOffset(base.offset);
            if(base.flags.hasProfiles) setProfiles(base.profiles);
            setExtraFields(base.extraFields);
            setUnknownIds(base.unknownIds);
            return this;
        }

        public Builder setPostId(String val) {
            flags.hasPostId = true;
            this.postId = JsonValues.copy(val);
            return this;
        }

        public Builder setCount(Integer val) {
            flags.hasCount = true;
            this.count = JsonValues.copy(val);
            return this;
        }

        public Builder setOffset(Integer val) {
            flags.hasOffset = true;
            this.offset = JsonValues.copy(val);
            return this;
        }


        @SuppressWarnings("WeakerAccess")
        public Builder setProfiles(List<Profile> val) {
            flags.hasProfiles = true;
            this.profiles = JsonValues.copy(val);
            return this;
        }


        /**
         * Stores the node as given. Copying waits until the GetLikes constructor runs.
         */
        public Builder setExtraFields(ObjectNode extra) {
            this.extraFields = extra;
            return this;
        }

        public Builder setUnknownIds(List<String> ids) {
            this.unknownIds = ids;
            return this;
        }

        public Builder() {}
        public Builder(GetLikes base) {
            copyFrom(base);
        }
        public GetLikes build() {
            return new GetLikes(this, new FieldFlags(flags));
        }


        @Override
        public Model buildNode() {
            return build();
        }

    }

    /**
     * Wraps a Builder but exposes no profiles setter, so a model built here has hasProfiles false.
     */
    public static class Modifier implements ModelBuilder {
        private final Builder builder = new Builder();

        public Modifier setPostId(String val) {
            builder.setPostId(val);
            return this;
        }
        public Modifier setCount(Integer val) {
            builder.setCount(val);
            return this;
        }
        public Modifier setOffset(Integer val) {
            builder.setOffset(val);
            return this;
        }
        public Modifier setExtraFields(ObjectNode extra) {
            builder.setExtraFields(extra);
            return this;
        }
        public Modifier setUnknownIds(List<String> ids) {
            builder.setUnknownIds(ids);
            return this;
        }
        public Modifier() {}
        public Modifier(GetLikes base) {
            copyFrom(base);
        }


        /**
         * unknownIds is set first because the extra-field filter below reads it from the builder.
         */
        public Modifier copyFrom(GetLikes base) {

            if(base.flags.hasPostId) setPostId(base.postId);
            if(base.flags.hasCount) setCount(base.count);
            if(base.flags.hasOffset) setOffset(base.offset);
            setUnknownIds(base.unknownIds);

            // Extra fields are kept only for the unknown ids. A base without extra fields leaves
            // them unset.
            if(builder.unknownIds != null && !builder.unknownIds.isEmpty() && base.extraFields != null) {
                ObjectNode extraFields = base.extraFields.deepCopy();
                // retain drops every key not named in unknownIds. With base extras holding a and b
                // and unknownIds ["a"], only a is kept.
                extraFields.retain(builder.unknownIds);
                setExtraFields(extraFields);
            }

            return this;
        }

        public GetLikes build() {
            return builder.build();
        }


        @Override
        public Model buildNode() {
            return build();
        }
    }

    /**
     * Mutable counterpart of FieldFlags, filled in by the Builder setters and read only when
     * build() takes its snapshot.
     */
    private static class FieldFlagsBuilder {
        private boolean hasPostId;
        private boolean hasCount;
        private boolean hasOffset;
        private boolean hasProfiles;
        private final boolean hasVersion = true;

        private FieldFlagsBuilder() {}
    }

    public static class FieldFlags {
        public final boolean hasPostId;
        public final boolean hasCount;
        public final boolean hasOffset;
        public final boolean hasProfiles;
        public final boolean hasVersion = true;
        private FieldFlags(FieldFlagsBuilder flags) {
            this.hasPostId = flags.hasPostId;
            this.hasCount = flags.hasCount;
            this.hasOffset = flags.hasOffset;
            this.hasProfiles = flags.hasProfiles;
        }
    }

    public static class Schema implements ModelMapper<GetLikes, FieldWriter, FieldReader, Schema.Helper> {

        /**
         * The field order here must match the order used in read() and write(): count,
         * offset, post_id, profiles, version.
         */
        public final com.garlelio.sdk2.api.model.spec.Schema structure = com.garlelio.sdk2.api.model.spec.Schema.builder("_getLikes").field("_count").field("_offset").field("_post_id").field("_profiles").field("_version").build();
        public final com.garlelio.sdk2.api.model.spec.Schema profilesStructure = com.garlelio.sdk2.api.model.spec.Schema.builder("_getLikes__profiles", false, "Profile", Profile.class).build();
        final Helper helper = new Helper(profilesStructure);

        @Override
        public com.garlelio.sdk2.api.model.spec.Schema getStructure() {
            return structure;
        }

        @Override
        public String getTypeName() {
            return "getLikes";
        }

        @Override
        public Builder read(FieldReader reader, Helper helper) {
            Builder builder = new Builder();
            // Each field is a presence flag followed by its value, and the value is read only when
            // the flag is true. Changing this order breaks data written by write().
            if(reader.readFlag()) builder.setCount(reader.readInteger());
            if(reader.readFlag()) builder.setOffset(reader.readInteger());
            if(reader.readFlag()) builder.setPostId(reader.readString());
            // Profiles are decoded through profilesStructure and handed over in a callback, then
            // cast without a check to List of Profile.
            if(reader.readFlag()) reader.readValue(helper.profilesStructure, null, o -> {
                builder.setProfiles((List<Profile>) o);
            });
            return builder;
        }

        @Override
        public void write(FieldWriter writer, GetLikes model) {
            // Writes each value with its presence flag in the order the structure lists: count,
            // offset, post_id, profiles, version.
            writer.write(model.count, model.flags.hasCount);
            writer.write(model.offset, model.flags.hasOffset);
            writer.write(model.postId, model.flags.hasPostId);
            writer.write(model.profiles, model.flags.hasProfiles);
            writer.write(model.version, model.flags.hasVersion);
        }

        @Override
        public ObjectType getHelper() {
            return helper;
        }

        @Override
        public GetLikes merge(GetLikes currentModel, GetLikes nextModel, MergeContext context) {
            FieldFlags currentFlags = currentModel != null ? currentModel.flags : null;
            FieldFlags nextFlags = nextModel.flags;

            GetLikes merged = null;
            if(currentFlags == null || JsonValues.isUnchanged(currentFlags.hasProfiles , nextFlags.hasProfiles  , currentModel.profiles, nextModel.profiles)) {
                // When both models exist, current is copied first and next's flagged fields are
                // laid over it. With no current model, next is used as it is.
                merged = currentModel != null ? new Builder(currentModel).copyFrom(nextModel).build() : nextModel;
                final GetLikes finalModel = merged;
                context.record(merged, structure, writer -> {
                    write(writer, finalModel);
                });
            }

            // Profiles are merged as a list through the context, whatever happened to the scalar
            // fields above.
            context.mergeList(profilesStructure, nextModel, null, currentModel == null || currentModel.profiles == null ? null : currentModel.profiles, nextModel == null || nextModel.profiles == null ? null : nextModel.profiles);


            // Returns a model only when the context lists nextModel as changed. The scalar merge
            // is built here if it was skipped above. Otherwise the result is null.
            if(context.changed().contains(nextModel)) {
                GetLikes model = merged;
                if(model == null) {
                    model = currentModel != null ? new Builder(currentModel).copyFrom(nextModel).build() : nextModel;
                }
                return model;
            }

            return null;
        }

        /**
         * Keeps the profiles schema that was given to ObjectType, so read() can decode the
         * profiles list with it.
         */
        public static class Helper extends ObjectType {
            public final com.garlelio.sdk2.api.model.spec.Schema profilesStructure;

            public Helper(com.garlelio.sdk2.api.model.spec.Schema profilesStructure) {
                super(profilesStructure);
                this.profilesStructure = profilesStructure;
            }
        }
    }

    @SuppressWarnings("unused")
    public static final Schema SCHEMA = new GetLikes.Schema();
}
