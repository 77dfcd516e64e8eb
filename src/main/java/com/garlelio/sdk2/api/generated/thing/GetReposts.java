/*
 * Holds one request for the users who reposted a post, plus the list of profiles that came back,
 * as an immutable value built only through Builder. fromJson turns JSON into a Builder and build()
 * freezes it; toJson, toString and writeToParcel go the other way, writing only the fields whose
 * FieldSet flag is set. Keys the parser does not know are kept in extras and written back out, so
 * a JSON round trip keeps them. equals and hashCode compare the request fields alone in IDENTITY
 * mode and also the profiles and extras in other modes. Mapper combines an earlier and a later
 * instance and records them and their profile list in a MergeContext.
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

/** Lists the users who have reposted a post. */
public class GetReposts implements Parcelable, NodeAction, Authenticated{

    /** Always "1". */
    public final String version;

    /** How many users to return. */
    public final Integer count;

    /** The id of the post to get the reposts for. */
    public final String postId;

    /** The offset to use for paging. */
    public final Integer offset;

    /** The list of users who have reposted the post. */
    public final List<Profile> profiles;

    /**
     * Leftover JSON keys that fromJson did not map to a field, or null when there were none.
     */
    private final ObjectNode extras;
    /**
     * Names of keys inside extras that count toward equality and hashing in every mode, IDENTITY
     * included.
     */
    private final List<String> unknownIds;
    /**
     * Says which fields were set on the Builder, so a field left unset can be told apart from one
     * set to null.
     */
    public final FieldSet fieldSet;

    /**
     * Takes its values from a Builder; version is never read from the builder and is always the
     * constant "1".
     */
    private GetReposts(
        final Builder builder,
        final FieldSet fieldSet) {
        this.version = "1";
        this.fieldSet = fieldSet;
        this.count = JsonValues.copy(builder.count);
        this.postId = JsonValues.copy(builder.postId);
        this.offset = JsonValues.copy(builder.offset);
        this.profiles = JsonValues.copy(builder.profiles);
        // The extras node is passed through JsonValues.copyNode with an empty list of names rather
        // than stored by reference.
        extras = JsonValues.copyNode(builder.extras, new String[0]);
        unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Parser reference used by getParser, so callers can parse this type without naming fromJson.
     */
    public static final Parser<GetReposts> FACTORY = GetReposts::fromJson;

    /**
     * Returns null for a missing or JSON null node; any other node must be an object, or the cast
     * throws ClassCastException.
     */
    public static GetReposts fromJson(JsonNode originalNode) {
        if (originalNode == null || originalNode.isNull()) {
            return null;
        }

        // Works on a deep copy because each known key is removed as it is read, and the caller's
        // node must stay unchanged.
        ObjectNode node = ((ObjectNode) originalNode).deepCopy();
        JsonNode field;
        Builder builder = new Builder();
        // The incoming version is dropped because the constructor always sets "1".
        node.remove("version");
        field = node.remove("count");
        if (field != null) {
            builder.setCount(JsonValues.asInteger(field));
        }
        field = node.remove("post_id");
        if (field != null) {
            builder.setPostId(JsonValues.asString(field));
        }
        field = node.remove("offset");
        if (field != null) {
            builder.setOffset(JsonValues.asInteger(field));
        }
        field = node.remove("profiles");
        if (field != null) {
            builder.setProfiles(JsonValues.readList(field, Profile.parser));
        }

        // _unknownIds is removed before the size check below, so it never ends up inside extras.
        builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Whatever keys remain after every known key is removed become extras; with none left,
        // extras stays null.
        if (node.size() > 0) {
            builder.setExtras(node);
        }

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Only flagged fields are written, so a field that was never set is left out, not written
        // as null.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (fieldSet.hasCount) {
            node.put("count", JsonValues.toJsonValue(count));
        }
        if (fieldSet.hasOffset) {
            node.put("offset", JsonValues.toJsonValue(offset));
        }
        if (fieldSet.hasPostId) {
            node.put("post_id", JsonValues.toJsonValue(postId));
        }
        if (fieldSet.hasProfiles) {
            node.put("profiles", JsonValues.toJsonValue(profiles));
        }
        // version is written on every call, because it is a constant and needs no flag.
        node.put("version", JsonValues.toJsonValue(this.version));

        // extras go in after the known fields, so a key in extras with the same name replaces the
        // value written above.
        if (extras != null) {
            node.putAll(extras);
        }

        // The unknown ids are written under a reserved key, and fromJson reads that key back.
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return node;
    }

    /** The type name followed by the request fields, without the profiles. */
    @Override
    public String identityKey() {
        // Uses the same keys as toJson but leaves out profiles, so a request and its answered copy
        // give the same key; for example count 20 and post_id "p1" give
        // getReposts{"count":20,"post_id":"p1","version":"1"}.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (fieldSet.hasCount) {
            node.put("count", JsonValues.toJsonValue(count));
        }
        if (fieldSet.hasOffset) {
            node.put("offset", JsonValues.toJsonValue(offset));
        }
        if (fieldSet.hasPostId) {
            node.put("post_id", JsonValues.toJsonValue(postId));
        }
        node.put("version", JsonValues.toJsonValue(this.version));

        return type() + node.toString();
    }

    @Override
    public String toString() {
        return type() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // Uses IDENTITY mode, matching equals(Object), so objects that are equal also share a
        // hash.
        return hashCode(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCode(Model.EqualityMode mode) {
        // A null mode is treated as IDENTITY, the same as in equals.
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }
        int result = 0;
        result = result * 31 + (this.version != null ? this.version.hashCode() : 0);
        result = result * 31 + (count != null ? count.hashCode() : 0);
        result = result * 31 + (postId != null ? postId.hashCode() : 0);
        result = result * 31 + (offset != null ? offset.hashCode() : 0);

        // Mixes in only the extras values named in unknownIds; in IDENTITY mode these are the only
        // extras that count.
        if (unknownIds != null && extras != null) {
            for (String id : unknownIds) {
                JsonNode node = this.extras.get(id);
                result = result * 31 + (node != null ? node.hashCode() : 0);
            }
        }

        // IDENTITY mode stops here, so the profiles and the rest of extras leave the hash
        // unchanged.
        if (mode == Model.EqualityMode.IDENTITY) {
            return result;
        }


        // Profiles are hashed by Equality.hash with the same mode, matching how equals compares
        // them with Equality.areEqual.
        result = result * 31 + (profiles != null ? Equality.hash(mode, profiles) : 0);

        result = result * 31 + (extras != null ? extras.hashCode() : 0);

        return result;
    }

    @Override
    public boolean equals(final Object o) {
        return equals(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equals(Model.EqualityMode mode, final Object o) {
        // Checks run in order: same reference, same class, unknown-id extras, request fields, then
        // profiles and all extras unless the mode is IDENTITY.
        if (mode == null) {
            mode = Model.EqualityMode.IDENTITY;
        }
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final GetReposts another = (GetReposts) o;
        // Checks the union of both sides' unknown ids, so an id listed on only one side still must
        // match; a missing value on one side is compared as null.
        if (this.unknownIds != null || another.unknownIds != null) {

            Set<String> ids = new HashSet<>();
            if (this.unknownIds != null) {
                ids.addAll(this.unknownIds);
            }
            if (another.unknownIds != null) {
                ids.addAll(another.unknownIds);
            }

            for (String id : ids) {
                JsonNode n1 = this.extras != null ? this.extras.get(id) : null;
                JsonNode n2 = another.extras != null ? another.extras.get(id) : null;

                // With ANY_NUMERICAL, numbers stored as different JSON numeric kinds can still
                // compare equal.
                if (!JsonComparator.areEqual(n1, n2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }

        if (!(this.version != null ? this.version.equals(another.version) : another.version == null)) {
            return false;
        }
        if (!(count != null ? count.equals(another.count) : another.count == null)) {
            return false;
        }
        if (!(postId != null ? postId.equals(another.postId) : another.postId == null)) {
            return false;
        }
        if (!(offset != null ? offset.equals(another.offset) : another.offset == null)) {
            return false;
        }

        // In IDENTITY mode two instances with the same request fields match even if their profile
        // lists differ.
        if (mode == Model.EqualityMode.IDENTITY) {
            return true;
        }


        if (!Equality.areEqual(mode, profiles, another.profiles)) {
            return false;
        }


        // The whole extras node is compared here, not just the unknown ids checked above.
        if (!JsonComparator.areEqual(extras, another.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
            return false;
        }
		
        return true;
    }

    @Override
    public Parser getParser() {
        return FACTORY;
    }

    /** Get a copy of the unknown fields as a node. */
    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so changing the result leaves this instance unchanged.
        return extras != null ? extras.deepCopy() : null;
    }

    /**
     * Get list of fields that were sent by the server but not recognized by the client.
     * See {@see getNode}
     */
    @Override
    public List<String> getUnknowns() {
        // Returns the list this instance holds, not a copy, unlike getNode.
        return unknownIds;
    }

    /**
     * Goes through CopyBuilder, so the copy keeps count, postId, offset and the unknown ids, but
     * not the profiles and only the extras named in unknownIds.
     */
    public GetReposts copy() {
        return new CopyBuilder(this).build();
    }

    @Override
    public Model copyModel() {
        return copy();
    }

    @Override
    public String type() {
        return "getReposts";
    }


    @Override
    public Map<String, Object> nestedModels() {
        // The map always has the "profiles" key, with a null value when there are no profiles.
        Map<String, Object> urls = new HashMap<>();
        String field;
            field = "profiles";
            urls.put(field, profiles);
        return urls;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.USER;
    }

    @Override
    public boolean isIdentifiable() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parcel holds only the JSON text; the flags argument is ignored, and field flags
        // survive because toJson writes only set fields.
        parcel.writeString(toJson().toString());
    }

    public static final Creator<GetReposts> CREATOR = new Creator<GetReposts>() {
        @Override
        public GetReposts createFromParcel(Parcel parcel) {
            // Reverses writeToParcel by parsing the string and running it through fromJson.
            return fromJson(JsonValues.parse(parcel.readString()));
        }

        @Override
        public GetReposts[] newArray(int size) {
            return new GetReposts[size];
        }
    };

    @Override
    public Model replace(final Model model) {
        return replaceProfile(model);
    }

    @Override
    public void accept(final Visitable.Visitor visitor) {
        if (profiles != null) {
            visitor.visit(this.profiles, false);
        }
    }

    public GetReposts replaceProfile(final Model model) {
        // Returns null when the model is not a Profile or is not in the list; contains and indexOf
        // use the Profile's equals.
        if (model instanceof Profile && profiles != null && profiles.contains(model)) {
            final List<Profile> items = new ArrayList<>(profiles);
            // Only the first matching position is replaced; the new list goes to a Builder seeded
            // from this instance, so every other field and the extras carry over.
            items.set(profiles.indexOf(model), (Profile) model);
            return new Builder(this).setProfiles(items).build();
        }
        return null;
    }

    /**
     * Mutable holder that records, in FieldFlags, every setter that was called; build() copies the
     * values into a new GetReposts.
     */
    public static class Builder implements ModelBuilder {

        protected Integer count;
        protected String postId;
        protected Integer offset;
        protected List<Profile> profiles;

        private ObjectNode extras;
        private List<String> unknownIds;
        /**
         * Each setter sets its flag even for a null value, and build() turns these flags into the
         * FieldSet.
         */
        private FieldFlags flags = new FieldFlags();

        @Override
        public Model buildModel() {
            return build();
        }

        public Builder() {
        }

        public Builder(final GetReposts action) {
            copyFrom(action);
        }

        /**
         * Copies only the fields flagged on the source, so a field the source never set leaves
         * this builder's value as it was.
         */
        public Builder copyFrom(final GetReposts action) {
            if (action.fieldSet.hasCount) {
                setCount(action.count);
            }
            if (action.fieldSet.hasPostId) {
                setPostId(action.postId);
            }
            if (action.fieldSet.hasOffset) {
                setOffset(action.offset);
            }
            if (action.fieldSet.hasProfiles) {
                setProfiles(action.profiles);
            }
            // extras and unknownIds are always replaced, even with null, unlike the flagged fields
            // above.
            setExtras(action.extras);
            setUnknownIds(action.unknownIds);

            return this;
        }

        /** How many users to return. */
        public Builder setCount(final Integer antecedent) {
            // The flag is set before the value is stored, so passing null still marks count as
            // set.
            this.flags.countSet = true;
            this.count = JsonValues.copy(antecedent);
            return this;
        }

        /** The id of the post to get the reposts for. */
        public Builder setPostId(final String antecedent) {
            this.flags.postIdSet = true;
            this.postId = JsonValues.copy(antecedent);
            return this;
        }

        /** The offset to use for paging. */
        public Builder setOffset(final Integer antecedent) {
            this.flags.offsetSet = true;
            this.offset = JsonValues.copy(antecedent);
            return this;
        }

        /** The list of users who have reposted the post. */
        public Builder setProfiles(final List<Profile> antecedent) {
            this.flags.profilesSet = true;
            this.profiles = JsonValues.copy(antecedent);
            return this;
        }

        public Builder setExtras(final ObjectNode node) {
            // Stores the given node directly; fromJson relies on this, handing over the node it
            // already deep-copied.
            this.extras = node;
            return this;
        }

        public Builder setUnknownIds(final List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Each call makes a new FieldSet from the current flags, so later setter calls do not
         * change instances already built.
         */
        public GetReposts build() {
            return new GetReposts(
                this,
                new FieldSet(flags));
        }
    }

    /**
     * Builds a copy that carries the request fields and unknown ids but leaves profiles unset.
     */
    public static class CopyBuilder implements ModelBuilder {
        private final Builder builder = new Builder();

        @Override
        public Model buildModel() {
            return build();
        }

        public CopyBuilder() {
        }

        public CopyBuilder(final GetReposts action) {
            merge(action);
        }

        /**
         * Profiles are not copied, so the built copy has hasProfiles false.
         */
        public CopyBuilder merge(final GetReposts action) {
            if (action.fieldSet.hasCount) {
                setCount(action.count);
            }
            if (action.fieldSet.hasPostId) {
                setPostId(action.postId);
            }
            if (action.fieldSet.hasOffset) {
                setOffset(action.offset);
            }
            // This must come before the check below, which reads builder.unknownIds to decide
            // which extras to keep.
            setUnknownIds(action.unknownIds);

            // Keeps from a deep copy only the extras named in unknownIds; with no unknown ids or
            // no extras, extras stay unset.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && action.extras != null) {
                setExtras(action.extras.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        /** How many users to return. */
        public CopyBuilder setCount(final Integer antecedent) {
            builder.setCount(antecedent);
            return this;
        }

        /** The id of the post to get the reposts for. */
        public CopyBuilder setPostId(final String antecedent) {
            builder.setPostId(antecedent);
            return this;
        }

        /** The offset to use for paging. */
        public CopyBuilder setOffset(final Integer antecedent) {
            builder.setOffset(antecedent);
            return this;
        }


        public CopyBuilder setExtras(final ObjectNode node) {
            builder.setExtras(node);
            return this;
        }

        public CopyBuilder setUnknownIds(final List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public GetReposts build() {
            return builder.build();
        }
    }

    /**
     * Setter flags owned by one Builder; they are mutable until build() copies them into a
     * FieldSet.
     */
    private static class FieldFlags {
        private final boolean versionSet;
        private boolean countSet;
        private boolean postIdSet;
        private boolean offsetSet;
        private boolean profilesSet;

        private FieldFlags() {
            // version is a constant, so its flag starts set and hasVersion is true on every
            // instance.
            this.versionSet = true;
        }
    }

    /**
     * Frozen copy of a Builder's flags; toJson, copyFrom and Mapper.write read it to decide which
     * fields to include.
     */
    public static class FieldSet {
        public final boolean hasVersion;
        public final boolean hasCount;
        public final boolean hasPostId;
        public final boolean hasOffset;
        public final boolean hasProfiles;

        private FieldSet(
            final FieldFlags flags) {
            this.hasVersion = flags.versionSet;
            this.hasCount = flags.countSet;
            this.hasPostId = flags.postIdSet;
            this.hasOffset = flags.offsetSet;
            this.hasProfiles = flags.profilesSet;
        }
    }

    public static class Mapper implements ModelMapper<GetReposts, FieldWriter, FieldReader, Mapper.ProfilesMapper> {
        /**
         * Schema field names are listed in the same order Mapper.write writes the fields.
         */
        public final Schema schema = Schema.builder("_getReposts")
            .field("_count")
            .field("_offset")
            .field("_post_id")
            .field("_profiles")
            .field("_version")
            .build();

        public final Schema profilesSchema = Schema.builder("_getReposts__profiles", false, "Profile", Profile.class)
            .build();

        @Override
        public GetReposts merge(final GetReposts prev, final GetReposts next, final MergeContext context) {
            // A null prev means nothing earlier exists, so next is taken as is and is always
            // recorded.
            final FieldSet pfs = prev != null ? prev.fieldSet : null;
            final FieldSet nfs = next.fieldSet;

            GetReposts newNext = null;

            // The merged model is only saved when the profiles of both sides differ.
            if (pfs == null || !JsonValues.isUnchanged(pfs.hasProfiles, nfs.hasProfiles, prev.profiles, next.profiles)) {
                // next's set fields override prev's, and prev keeps the fields next left unset;
                // for example, prev with count 20 and post_id "p1" plus next with only offset 40
                // gives count 20, post_id "p1", offset 40.
                newNext = prev != null ? new GetReposts.Builder(prev).copyFrom(next).build() : next;

                final GetReposts newNextFinal = newNext;
                // The writer lambda captures the merged model, so the recorded data is the
                // combined one and not next alone.
                context.record(newNext, schema, writer -> write(writer, newNextFinal));
            }

            // The profiles list is saved on every call, even when the merged model was not saved
            // above.
            context.mergeList(profilesSchema, next, null, prev != null && prev.profiles != null ? prev.profiles : null, next != null && next.profiles != null ? next.profiles : null);

            // Only return a model if the context kept the next value.
            if (!context.changed().contains(next)) {
                return null;
            }

            // newNext stays null when the profiles matched and nothing was saved above. The
            // merged result is still built here so the caller gets the combined fields.
            if (newNext == null) {
                // Builds the same combination of prev and next as above.
                return prev != null ? new GetReposts.Builder(prev).copyFrom(next).build() : next;
            }
            return newNext;
        }

        /**
         * Reads each field only when its flag is set, in the order count, offset, postId,
         * profiles; this order must match write.
         */
        @Override
        public Builder read(final FieldReader r, final ProfilesMapper profilesMapper) {
            final Builder b = new Builder();
            if (r.readFlag()) {
                b.setCount(r.readInteger());
            }
            if (r.readFlag()) {
                b.setOffset(r.readInteger());
            }
            if (r.readFlag()) {
                b.setPostId(r.readString());
            }
            if (r.readFlag()) {
                // The profile list is read through the ProfilesMapper schema and passed to the
                // builder by a callback.
                r.readValue(profilesMapper.schema, null, value -> b.setProfiles((List) value));
            }
            return b;
        }

        /**
         * Writes each value with its flag, so the reader can skip fields that were not set.
         */
        @Override
        public void write(final FieldWriter w, final GetReposts m) {
            w.write(m.count, m.fieldSet.hasCount);
            w.write(m.offset, m.fieldSet.hasOffset);
            w.write(m.postId, m.fieldSet.hasPostId);
            w.write(m.profiles, m.fieldSet.hasProfiles);
            w.write(m.version, m.fieldSet.hasVersion);
        }

        @Override
        public ObjectType getObjectType() {
            return profilesMapper;
        }
        /**
         * Built from profilesSchema, so profilesSchema must be set before this field; field
         * initializers run in textual order, and it is declared above.
         */
        final ProfilesMapper profilesMapper = new ProfilesMapper(profilesSchema);

        public static class ProfilesMapper extends ObjectType {

            public final Schema schema;

            public ProfilesMapper(final Schema schema) {
                super(schema);
                this.schema = schema;
            }

        }


        @Override
        public String typeName() {
            return "getReposts";
        }

        @Override
        public Schema getSchema() {
            return schema;
        }
    }

    final public static Mapper MAPPER = new Mapper();
}
