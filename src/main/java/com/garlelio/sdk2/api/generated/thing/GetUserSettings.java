/*
 * Models the authenticated request for a user's settings, optionally filtered by a category, as an
 * immutable value that can round-trip through JSON, Android parcels and a field-based serializer.
 * fromJson pulls the known keys out of a copy of the incoming object and passes them to a Builder;
 * whatever is left becomes unknownProperties. The Builder records which setters ran in a
 * PresenceBuilder, and build() freezes that into Presence, which toJson, toCacheKey and the spec's
 * write use to emit only the fields that were set. GetUserSettingsSpec merges a cached instance
 * with a fresh one and merges the settings list entry by entry.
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
import com.garlelio.sdk2.api.generated.enums.ToggleState;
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
 * Get user account settings.
 */
public class GetUserSettings implements
    Parcelable,
    NodeAction,
    Authenticated {
    public static final Parser<GetUserSettings> parser = GetUserSettings::fromJson;

    /**
     * Parcels carry the JSON text written by writeToParcel, and fromParcel parses it back through
     * fromJson, so known fields and leftover keys both survive the trip.
     */
    public static final Creator<GetUserSettings> CREATOR = new Creator<GetUserSettings>() {
        @Override
        public GetUserSettings createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public GetUserSettings[] newArray(int size) {
            return arrayOf(size);
        }

        public GetUserSettings fromParcel(Parcel in) {
            return GetUserSettings.fromJson(parse(in.readString()));
        }

        public GetUserSettings[] arrayOf(int n) {
            return new GetUserSettings[n];
        }
    };

    /**
     * Field-based mapper used for merging; its schema and write order must stay in step with the
     * fields declared here.
     */
    public static final GetUserSettingsSpec SERIALIZER = new GetUserSettingsSpec();

    /**
     * A constant: fromJson drops any incoming "version", so every instance reports "1", and
     * presence.hasVersion is always true.
     */
    public final String version = "1";
    
    /**
     * The list of settings available
     */
    public final List<UserSetting> settings;

    /**
     * Category for the settings being returned.
     */
    public final ToggleState category;

    /**
     * Tells a field that was never set apart from one explicitly set, possibly to null;
     * serialization checks these flags rather than nullness.
     */
    public final Presence presence;

    /**
     * JSON keys that fromJson did not recognise, kept so they can be written back out.
     */
    private final ObjectNode unknownProperties;

    /**
     * Ids read from "_unknownIds"; identity hashing and equality look only at the
     * unknownProperties values under these keys.
     */
    private final List<String> unknownIds;

    /**
     * Reached only through Builder.build(), which passes a Presence snapshot taken from the
     * builder's flags.
     */
    private GetUserSettings(Builder builder, Presence presence) {
        this.presence = presence;
        this.category = JsonValues.copy(builder.category);
        this.settings = JsonValues.copy(builder.settings);
        this.unknownProperties = JsonValues.copyNode(builder.unknownProperties);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * merge always returns null here, so resolve does too, whatever base is.
     */
    @Override
    public Model resolve(Model base) {
        return merge(base);
    }

    @Override
    public Model toTree() {
        return copy();
    }

    /**
     * A non-object JSON value fails the ObjectNode cast. Each recognised key is removed from the
     * copy before the leftovers are stored; for example {"version":"1","category_id":c,"x":5} sets
     * only category, and unknownProperties becomes {"x":5}.
     */
    public static GetUserSettings fromJson(JsonNode value) {
        if (value == null || value.isNull()) return null;
        // create a copy of the json object so we can remove fields from it and store the leftovers
        ObjectNode jo = ((ObjectNode) value).deepCopy();

        Builder builder = new Builder();
        // Read and discarded because version is a constant field.
        JsonNode __version = jo.remove("version");
        JsonNode field_category = jo.remove("category_id");
        if (field_category != null) builder.setCategory(ToggleState.fromJson(field_category));
        JsonNode field_settings = jo.remove("settings");
        if (field_settings != null) builder.setSettings(readList(field_settings, UserSetting.FACTORY));
        JsonNode __unknownIds = jo.remove("_unknownIds");
        // Called even when "_unknownIds" is absent, and readList's result is stored as is.
        builder.setUnknownIds(readList(__unknownIds, STRING_PARSER));
        // Leftovers are kept only when something remains, so an object holding only known keys
        // ends with null unknownProperties.
        if (jo.size() > 0) builder.setUnknownProperties(jo);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Unknown properties are added after the known fields, so a leftover key matching a known
        // name replaces that field in the output.
        ObjectNode jo = OBJECT_MAPPER.createObjectNode();
        if (presence.hasCategory) jo.put("category_id", toJsonValue(category));
        if (presence.hasSettings) jo.put("settings", toJsonValue(settings));
        jo.put("version", toJsonValue(version));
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
        // settings and the unknown fields are left out, so two requests that differ only in those
        // share a key, for example "getUserSettings" followed by an object holding category_id and
        // version "1".
        ObjectNode jo = OBJECT_MAPPER.createObjectNode();
        if (presence.hasCategory) jo.put("category_id", toJsonValue(category));
        jo.put("version", toJsonValue(version));
        return "getUserSettings" + jo.toString();
    }

    @Override
    public String toString() {
        return typeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // Uses IDENTITY mode, matching equals(), so equal objects hash alike.
        return hashCodeFor(EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeFor(EqualityMode equalityMode) {
        // Mixes in version, category and the values under each unknown id, which are the fields
        // IDENTITY equality compares; other modes go on to add settings and the whole unknown
        // node. Since the ids are visited in list order, reordering them changes the hash.
        if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
        int result = 0;
        result = result * 31 + (version != null ? version.hashCode() : 0);
        result = result * 31 + (category != null ? category.hashCode() : 0);
        if (unknownIds != null && unknownProperties != null) {
            for (String unknownId : unknownIds) {
                JsonNode v = unknownProperties.get(unknownId);
                result = result * 31 + (v != null ? v.hashCode() : 0);
            }
        }
        if (equalityMode == EqualityMode.IDENTITY) return result;
        result = result * 31 + (settings != null ? Equality.hash(equalityMode, settings) : 0);
        result = result * 31 + (unknownProperties != null ? unknownProperties.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equalsFor(EqualityMode.IDENTITY, obj);
    }

    /**
     * Unknown ids are compared over the union from both sides, treating a value absent on one side
     * as null, with numbers equal across numeric types; for example ids ["a"] with a=1 against an
     * object with no ids compares 1 with null and fails.
     */
    @Override
    public boolean equalsFor(EqualityMode equalityMode, Object obj) {
        // convert null equality mode to IDENTITY
        if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
        if (this == obj) return true;
        // check type
        if (obj == null || getClass() != obj.getClass()) return false;
        GetUserSettings that = (GetUserSettings) obj;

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

        if (version != null) {
            if (!version.equals(that.version)) return false;
        } else {
            if (that.version != null) return false;
        }
        // Under IDENTITY the check ends after version and category, so settings do not affect
        // plain equals().
        if (category != null ? !category.equals(that.category) : that.category != null) return false;
        // shortcut if IDENTITY
        if (equalityMode == EqualityMode.IDENTITY) return true;
        // Other modes also compare settings through Equality and the full unknown-property nodes.
        if (!Equality.areEqual(equalityMode, settings, that.settings)) return false;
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

    public GetUserSettings copy() {
        // Goes through Editor, which copies the category and unknown ids and keeps only the
        // unknown properties listed by those ids.
        return new Editor(this).build();
    }

    /**
     * Field values keyed by name.
     */
    @Override
    public Map<String, Object> toMap() {
        // Holds only settings; category is not included.
        Map<String, Object> data = new HashMap<>();
        data.put("settings", settings);
        return data;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }

    @Override
    public String typeName() {
        return "getUserSettings";
    }

    @Override
    public void collectReferences(Visitable.Visitor visitor) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are ignored; the whole object travels as one JSON string.
        dest.writeString(this.toJson().toString());
    }

    /**
     * Each setter also marks its field present, which decides whether toJson and the spec's write
     * emit it.
     */
    public static class Builder implements ModelBuilder {
        private PresenceBuilder presence = new PresenceBuilder();
        protected List<UserSetting> settings;
        protected ToggleState category;
        private ObjectNode unknownProperties;
        private List<String> unknownIds;

        public Builder() {}

        public Builder(GetUserSettings copyFrom) {
            mergeFrom(copyFrom);
        }

        public Builder mergeFrom(GetUserSettings copyFrom) {
            // Only fields present in the source overwrite this builder, so
            // Builder(con).mergeFrom(fresh) keeps con's category when fresh never set one.
            if (copyFrom.presence.hasCategory) setCategory(copyFrom.category);
            if (copyFrom.presence.hasSettings) setSettings(copyFrom.settings);
            // Unknown properties and ids are always taken from the source, even when it has null
            // for them.
            setUnknownProperties(copyFrom.unknownProperties);
            setUnknownIds(copyFrom.unknownIds);
            return this;
        }

        public Builder setCategory(ToggleState category) {
            // Marked present even when category is null, so an explicit null is still emitted.
            this.presence.categorySet = true;
            this.category = JsonValues.copy(category);
            return this;
        }

        public Builder setSettings(List<UserSetting> settings) {
            this.presence.settingsSet = true;
            this.settings = JsonValues.copy(settings);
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

        public GetUserSettings build() {
            // Presence copies the flags at this point, so later setter calls on this builder do
            // not change instances already built.
            return new GetUserSettings(this, new Presence(this.presence));
        }

        @Override
        public Model buildModel() {
            return (Model) build();
        }
    }

    private static class PresenceBuilder {
        /**
         * Always true, matching the constant version field.
         */
        private final boolean versionSet = true;
        private boolean settingsSet;
        private boolean categorySet;
    }

    public static class Presence {
        public final boolean hasVersion;
        public final boolean hasSettings;
        public final boolean hasCategory;

        private Presence(PresenceBuilder builder) {
            this.hasVersion = builder.versionSet;
            this.hasSettings = builder.settingsSet;
            this.hasCategory = builder.categorySet;
        }
    }

    public static class Editor implements ModelBuilder {
        private final Builder builder = new Builder();

        public Editor() {}

        public Editor(GetUserSettings copyFrom) {
            mergeFrom(copyFrom);
        }

        public Editor mergeFrom(GetUserSettings copyFrom) {
            if (copyFrom.presence.hasCategory) setCategory(copyFrom.category);
            setUnknownIds(copyFrom.unknownIds);
            // Unknown properties are copied only when tracked ids and unknown properties exist, and
            // only those keys are kept.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && copyFrom.unknownProperties != null) {
                // Keeps only the tracked keys; for example ids ["a"] with properties {"a":1,"b":2}
                // leaves {"a":1}.
                setUnknownProperties(copyFrom.unknownProperties.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        public Editor setCategory(ToggleState category) {
            builder.setCategory(category);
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

        public GetUserSettings build() {
            return builder.build();
        }

        @Override
        public Model buildModel() {
            return builder.build();
        }
    }

    /**
     * This action never merges with another model, so this always returns null.
     */
    public GetUserSettings merge(Model fresh) {
        return null;
    }

    /**
     * Maps the action to named schema fields for MergeContext, and reads and writes it through
     * FieldWriter/FieldReader.
     */
    public static class GetUserSettingsSpec
        implements ModelMapper<GetUserSettings, FieldWriter, FieldReader, GetUserSettingsSpec.SettingsObjectType> {
        public final Schema schema = Schema.builder("_getUserSettings")
            .field("_category_id")
            .field("_settings")
            .field("_version")
            .build();
        /**
         * Describes each entry of the settings list, serialized through UserSetting.SERIALIZER;
         * mergeList uses it to merge entries one by one.
         */
        public final Schema settingsSchema = Schema.builder("_getUserSettings__settings", false, UserSetting.SERIALIZER)
            .field("_category_id")
            .field("_default_description")
            .field("_disabled_description")
            .field("_key")
            .field("_title")
            .field("_type")
            .field("_value")
            .build();
        /**
         * Carries settingsSchema so read can hand it to readValue when decoding the settings list.
         */
        final SettingsObjectType cache = new SettingsObjectType(settingsSchema);

        @Override
        public Schema schema() {
            return schema;
        }

        @Override
        public GetUserSettings merge(GetUserSettings con, GetUserSettings fresh, MergeContext context) {
            // True when a cached instance exists and isUnchanged rejects the settings presence and
            // value pair of con and fresh; in that case nothing is recorded for this object.
            boolean removed = con != null
                && !JsonValues.isUnchanged(con.presence.hasSettings, fresh.presence.hasSettings, con.settings, fresh.settings);
            // Without a cached instance, fresh is used as is; otherwise fresh's present fields are
            // laid over con.
            GetUserSettings merged = removed ? null
                : (con != null
                ? new Builder(con).mergeFrom(fresh).build()
                : fresh);
            if (!removed) {
                GetUserSettings _merged = merged;
                context.record(merged, schema, writer -> {
                    write(writer, _merged);
                });
            }
            // merge the entries of the settings list
            context.mergeList(settingsSchema, fresh, null, (con == null || con.settings == null) ? null : con.settings, (fresh == null || fresh.settings == null) ? null : fresh.settings, UserSetting.SERIALIZER, null);
            // Returns a result only when the context marks fresh as changed; if the merge was
            // skipped as removed, it is rebuilt here from con and fresh, and otherwise null tells
            // the caller nothing changed.
            return context.changed().contains(fresh) ? (merged == null ? con != null ? new Builder(con).mergeFrom(fresh).build() : fresh : merged) : null;
        }

        @Override
        public ObjectType objectType() {
            return cache;
        }

        @Override
        public void write(FieldWriter writer, GetUserSettings obj) {
            // Each value goes with its presence flag; category, then settings, then version.
            writer.write(obj.category, obj.presence.hasCategory);
            writer.write(obj.settings, obj.presence.hasSettings);
            writer.write(obj.version, obj.presence.hasVersion);
        }

        @Override
        public Builder read(FieldReader reader, SettingsObjectType type) {
            Builder builder = new Builder();
            // A flag precedes each value; category is read first, then settings, which is decoded
            // through the settings schema.
            if (reader.readFlag()) builder.setCategory(ToggleState.fromString(reader.readString()));
            if (reader.readFlag()) reader.readValue(type.schema, null, value -> builder.setSettings((List) value));
            return builder;
        }

        @Override
        public String typeName() {
            return "getUserSettings";
        }

        public static class SettingsObjectType extends ObjectType {
            public final Schema schema;

            public SettingsObjectType(Schema schema) {
                super(schema);
                this.schema = schema;
            }

        }
    }

}
