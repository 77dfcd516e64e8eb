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

public class Group
        implements Parcelable, NodeAction, Authenticated
{

    public final String groupId;
    public final Color color;
    public final Color darkColor;
    public final LocalizedString desc;
    public final Color hoverColor;
    public final Icon icons;
    public final LocalizedString name;

    public final Presence presence;

    private final ObjectNode unknown;
    private final List<String> unknownIds;


    public static class Presence {
        public final boolean groupId;
        public final boolean color;
        public final boolean darkColor;
        public final boolean desc;
        public final boolean hoverColor;
        public final boolean icons;
        public final boolean name;

        private Presence(PresenceBuilder builder) {
            this.groupId = builder.groupId;
            this.color = builder.color;
            this.darkColor = builder.darkColor;
            this.desc = builder.desc;
            this.hoverColor = builder.hoverColor;
            this.icons = builder.icons;
            this.name = builder.name;
        }
    }

    private static class PresenceBuilder {
        private boolean groupId;
        private boolean color;
        private boolean darkColor;
        private boolean desc;
        private boolean hoverColor;
        private boolean icons;
        private boolean name;
    }

    /**
     * Used to build instances of {@link Group} from JSON.
     */
    public static final Parser<Group> factory = Group::fromJson;

    private Group(Builder builder, Presence presence) {
        this.presence = presence;
        this.groupId = JsonValues.copy(builder.groupId);
        this.color = JsonValues.copy(builder.color);
        this.darkColor = JsonValues.copy(builder.darkColor);
        this.desc = JsonValues.copy(builder.desc);
        this.hoverColor = JsonValues.copy(builder.hoverColor);
        this.icons = JsonValues.copy(builder.icons);
        this.name = JsonValues.copy(builder.name);
        this.unknown = JsonValues.copyNode(builder.unknown);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Builds an instance with the provided data.
     *
     * Shorthand for {@link #factory} parser.
     */
    public static Group fromJson(JsonNode value) {
        // A missing or JSON-null input yields null rather than an empty group.
        if (value == null || value.isNull()) return null;
        // This cast throws ClassCastException for any non-object JSON node such as an array or a
        // string. The input is deep-copied so that the removals below leave the caller's node
        // untouched.
        ObjectNode copy = ((ObjectNode) value).deepCopy();

        Builder b = new Group.Builder();

        // Each recognized key is removed from the copy, so whatever remains afterwards is exactly
        // the unrecognized data. A key present with a JSON null is still marked present.
        JsonNode groupId = copy.remove("group_id");
        if (groupId != null) b.setGroupId(JsonValues.asString(groupId));

        JsonNode color = copy.remove("color");
        if (color != null) b.setColor(Color.fromJson(color));

        JsonNode darkColor = copy.remove("dark_color");
        if (darkColor != null) b.setDarkColor(Color.fromJson(darkColor));

        JsonNode desc = copy.remove("desc");
        if (desc != null) b.setDesc(LocalizedString.fromJson(desc));

        JsonNode hoverColor = copy.remove("hover_color");
        if (hoverColor != null) b.setHoverColor(Color.fromJson(hoverColor));

        JsonNode icons = copy.remove("icons");
        if (icons != null) b.setIcons(Icon.parse(icons));

        // name and desc both parse as localized strings, and the three colors share Color parsing.
        JsonNode name = copy.remove("name");
        if (name != null) b.setName(LocalizedString.fromJson(name));

        // _unknownIds is stripped before the size check so it never lands in unknown itself.
        b.setUnknownIds(JsonValues.readStringList(copy.remove("_unknownIds"), JsonValues.STRING_PARSER));

        // An empty remainder leaves unknown null, not an empty node, so toJson and equality see no
        // unknown data.
        if (copy.size() > 0) b.setUnknown(copy);

        return b.build();
    }

    /**
     * Serializes the object to a JSON object
     */
    @Override
    public ObjectNode toJson() {
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();

        // Only fields flagged present are written. A field explicitly set to null is emitted as a
        // JSON null, while an absent field is omitted entirely, so a round trip through fromJson
        // keeps the difference.
        if (presence.color)
            json.put("color", JsonValues.toJsonValue(color));

        if (presence.darkColor)
            json.put("dark_color", JsonValues.toJsonValue(darkColor));

        if (presence.desc)
            json.put("desc", JsonValues.toJsonValue(desc));

        if (presence.groupId)
            json.put("group_id", JsonValues.toJsonValue(groupId));

        if (presence.hoverColor)
            json.put("hover_color", JsonValues.toJsonValue(hoverColor));

        if (presence.icons)
            json.put("icons", JsonValues.toJsonValue(icons));

        if (presence.name)
            json.put("name", JsonValues.toJsonValue(name));

        // Unknown fields are added after the known ones, so an unknown key with the same name
        // would replace a known value in the output.
        if (unknown != null) json.putAll(unknown);
        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return json;
    }

    /**
     * Constructs a {@link String} that includes the keys needed
     * to uniquely identify this object.
     */
    @Override
    public String keyString() {
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();

        // The key includes only groupId. Without it present the key is just "Group{}", shared by
        // every group lacking an id.
        if (presence.groupId)
            json.put("group_id", JsonValues.toJsonValue(groupId));

        // For example, groupId "g1" gives Group{"group_id":"g1"}.
        return "Group" + json.toString();
    }

    /**
     * Returns a string that contains the type name and JSON representation of the object.
     */
    @Override
    public String toString() {
        return typeName() + toJson().toString();
    }

    /**
     * @see #hashCode(com.garlelio.sdk2.api.model.Model.EqualityMode)
     */
    @Override
    public int hashCode() {
        return hashCode(Model.EqualityMode.IDENTITY);
    }

    /**
     * Generates a hash code based on the data values of the object.
     *
     * {@link com.garlelio.sdk2.api.model.Model.EqualityMode#IDENTITY} mode only considers
     * {@link #groupId} and the values of the unknown fields listed in the unknown ids.
     * Other modes also consider the remaining fields.
     */
    @Override
    public int hashCode(EqualityMode mode) {
        // A null mode is treated as IDENTITY, matching equals(Object) and hashCode().
        if (mode == null) mode = EqualityMode.IDENTITY;
        int result = 0;
        // hashCode must agree with equals. IDENTITY therefore hashes only groupId and the listed
        // unknown values, and stops before the display fields.
        result = result + (this.groupId != null ? this.groupId.hashCode() : 0);
        // Each listed key folds into the hash in unknownIds order. A key missing from unknown
        // contributes 0 but still shifts the result by the factor 31.
        if (unknownIds != null && unknown != null) {
            for (String key: unknownIds) {
                JsonNode value = unknown.get(key);
                result = 31 * result + (value != null ? value.hashCode() : 0);
            }
        }
        if (mode == EqualityMode.IDENTITY) return result;
        result = 31 * result + Equality.hash(mode, this.color);
        result = 31 * result + Equality.hash(mode, this.darkColor);
        result = 31 * result + Equality.hash(mode, this.desc);
        result = 31 * result + Equality.hash(mode, this.hoverColor);
        result = 31 * result + Equality.hash(mode, this.icons);
        result = 31 * result + Equality.hash(mode, this.name);
        result = 31 * result + (unknown != null ? unknown.hashCode() : 0);
        return result;
    }

    /**
     * @see #equals(com.garlelio.sdk2.api.model.Model.EqualityMode, Object)
     */
    @Override
    public boolean equals(Object obj) {
        return equals(Model.EqualityMode.IDENTITY, obj);
    }

    /**
     * Compares the data values of the object.
     *
     * {@link com.garlelio.sdk2.api.model.Model.EqualityMode#IDENTITY} mode only compares
     * {@link #groupId} and the values of the unknown fields listed in the unknown ids.
     * Other modes also compare the remaining fields.
     */
    @Override
    public boolean equals(EqualityMode mode, Object obj) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Group other = (Group) obj;

        // Unknown keys are the union of both sides' unknownIds. A key listed on only one side
        // still fails unless the other side also lacks a value for it (both null). Numbers compare
        // by value regardless of numeric type.
        if ((unknownIds != null || other.unknownIds != null)) {
            Set<String> keys = new HashSet<>();
            if (this.unknownIds != null) keys.addAll(this.unknownIds);
            if (other.unknownIds != null) keys.addAll(other.unknownIds);
            for (String key: keys) {
                JsonNode thisValue = this.unknown != null ? this.unknown.get(key) : null;
                JsonNode otherValue = other.unknown != null ? other.unknown.get(key) : null;
                if (!JsonComparator.areEqual(thisValue, otherValue, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        // In IDENTITY mode, groupId and the listed unknown values are all that decide equality.
        // Display fields such as color and name are ignored, so two versions of the same group are
        // equal.
        if (this.groupId != null ? !this.groupId.equals(other.groupId) : other.groupId != null) return false;

        if (mode == EqualityMode.IDENTITY) {
            return true;
        }
        if (!Equality.areEqual(mode, this.color, other.color)) return false;
        if (!Equality.areEqual(mode, this.darkColor, other.darkColor)) return false;
        if (!Equality.areEqual(mode, this.desc, other.desc)) return false;
        if (!Equality.areEqual(mode, this.hoverColor, other.hoverColor)) return false;
        if (!Equality.areEqual(mode, this.icons, other.icons)) return false;
        if (!Equality.areEqual(mode, this.name, other.name)) return false;
        if (!JsonComparator.areEqual(this.unknown, other.unknown, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    /**
     * Returns the parser used to build this object.
     */
    @Override
    public Parser getParser() {
        return Group.factory;
    }

    /**
     * Returns a copy of the portion of the JSON data
     * that this object doesn't recognize and couldn't include
     * when it was deserialized from JSON.
     */
    @Override
    public ObjectNode getNode() {
        // A deep copy is returned so callers cannot change this instance's unknown data.
        return unknown != null ? unknown.deepCopy() : null;
    }

    /**
     * Returns keys in the JSON deserialization source that this object doesn't
     * recognize.
     */
    @Override
    public List<String> getUnknowns() {
        // The stored list itself is returned, not a copy.
        return unknownIds;
    }

    /**
     * Resolves this object against the given model; this type always returns null.
     */
    @Override
    public Group resolve(Model model) {
        return null;
    }

    /**
     * Returns a copy holding only the identity field and the unknown fields.
     */
    @Override
    public Group copy() {
        // A Merger copy keeps groupId and the listed unknown fields only; all display fields come
        // back absent.
        return new Group.Merger(this).build();
    }

    /**
     * Returns a map of the object's field ids to that field's data.
     */
    @Override
    public Map<String, Object> fieldMap() {
        // groupId and unknown data are left out of this map; it lists only the display fields.
        Map<String, Object> map = new HashMap<>();
        map.put("color", this.color);
        map.put("dark_color", this.darkColor);
        map.put("desc", this.desc);
        map.put("hover_color", this.hoverColor);
        map.put("icons", this.icons);
        map.put("name", this.name);
        return map;
    }

    /**
     * Returns the auth type this object requires.
     */
    @Override
    public AuthType getAuthType() {
        // No authentication is needed for this type.
        return AuthType.NONE;
    }

    @Override
    public String typeName() {
        return "Group";
    }

    // Group holds no nested things to visit.
    @Override
    public void visitChildren(Visitable.Visitor visitor) {
    }

    @Override
    public boolean hasIdentity() {
        // A group is always identified by groupId, even when groupId is absent.
        return true;
    }

    /**
     * Mapper that maps a {@link Group} data
     * to a collection of fields.
     */
    public static class GroupMapper
            implements ModelMapper<Group, FieldWriter, FieldReader, ObjectType>
    {

        public final Schema schema = Schema.builder("_Group")
                .field("_color").field("_color__b").field("_color__g").field("_color__r")
                .field("_dark_color").field("_dark_color__b").field("_dark_color__g").field("_dark_color__r")
                .field("_desc").field("_desc__de_DE").field("_desc__en_US").field("_desc__es_ES").field("_desc__es_LA").field("_desc__fr_CA").field("_desc__fr_FR").field("_desc__it_IT").field("_desc__ja_JP").field("_desc__ko_KR").field("_desc__nl_NL").field("_desc__pl_PL").field("_desc__pt_BR").field("_desc__pt_PT").field("_desc__ru_RU").field("_desc__zh_CN").field("_desc__zh_TW")
                .field("_group_id")
                .field("_hover_color").field("_hover_color__b").field("_hover_color__g").field("_hover_color__r")
                .field("_icons").field("_icons__1_33x").field("_icons__1_5x").field("_icons__1x").field("_icons__2x").field("_icons__3x").field("_icons__4x").field("_icons__pdf")
                .field("_name").field("_name__de_DE").field("_name__en_US").field("_name__es_ES").field("_name__es_LA").field("_name__fr_CA").field("_name__fr_FR").field("_name__it_IT").field("_name__ja_JP").field("_name__ko_KR").field("_name__nl_NL").field("_name__pl_PL").field("_name__pt_BR").field("_name__pt_PT").field("_name__ru_RU").field("_name__zh_CN").field("_name__zh_TW")
                .build();

        final ObjectType version = ObjectType.GROUP;

        /**
         * Returns the schema of the mapped fields.
         */
        @Override
        public Schema getSchema() {
            return schema;
        }

        /**
         * Merges a model instance onto a target instance,
         * and reports the merged value to the context.
         */
        @Override
        public Group merge(Group target, Group toMerge, MergeContext ctx) {
            Group result = null;
            Presence targetPresence = target != null ? target.presence : null;
            Presence toMergePresence = toMerge.presence;
            boolean mergeNeeded = false;
            Group merged = null;

            // With no target, every field counts as new, so a merge is always needed. With a
            // target, only fields whose presence or value differ trigger one; groupId is not
            // compared because it is the identity both sides share.
            if (targetPresence != null) {
                if (JsonValues.isChanged(targetPresence.color, toMergePresence.color, target.color, toMerge.color)) mergeNeeded = true;
                if (JsonValues.isChanged(targetPresence.darkColor, toMergePresence.darkColor, target.darkColor, toMerge.darkColor)) mergeNeeded = true;
                if (JsonValues.isChanged(targetPresence.desc, toMergePresence.desc, target.desc, toMerge.desc)) mergeNeeded = true;
                if (JsonValues.isChanged(targetPresence.hoverColor, toMergePresence.hoverColor, target.hoverColor, toMerge.hoverColor)) mergeNeeded = true;
                if (JsonValues.isChanged(targetPresence.icons, toMergePresence.icons, target.icons, toMerge.icons)) mergeNeeded = true;
                if (JsonValues.isChanged(targetPresence.name, toMergePresence.name, target.name, toMerge.name)) mergeNeeded = true;
            } else mergeNeeded = true;

            if (mergeNeeded) {
                // Builder(target) seeds from target, then mergeFrom(toMerge) overwrites only the
                // fields toMerge marks present. Fields absent in toMerge keep target's values, and
                // unknown/unknownIds are always taken from toMerge.
                merged = target != null ? new Group.Builder(target).mergeFrom(toMerge).build() : toMerge;
                // The lambda needs an effectively final local, and merged is reassigned above, so
                // the value is captured through this copy.
                Group mergedCopy = merged;
                ctx.record(merged, schema, w-> write(w, mergedCopy));
            }

            // A result is returned only when the context reports toMerge as merged. If no merge
            // was needed it is rebuilt here from target plus toMerge, so a caller never gets back
            // an object missing toMerge's present fields.
            if (ctx.changed().contains(toMerge)) {
                result = merged != null ? merged : (target != null ? new Group.Builder(target).mergeFrom(toMerge).build() : toMerge);
            }

            return result;
        }

        /**
         * Returns the current model mapper version.
         */
        @Override
        public ObjectType getVersion() {
            return version;
        }

        /**
         * Returns the type of object to which these mappers
         * relate.
         */
        @Override
        public String getTypeName() {
            return "Group";
        }


        /**
         * Assigns the provided {@link Group} data
         * to the {@link FieldWriter}.
         */
        @Override
        public void write(FieldWriter writer, Group data) {
            // This order must stay in step with read() and with the schema's field order.
            Color.SERIALIZER.write(writer, data.color, data.presence.color);
            Color.SERIALIZER.write(writer, data.darkColor, data.presence.darkColor);
            LocalizedString.converter.write(writer, data.desc, data.presence.desc);
            writer.write(data.groupId, data.presence.groupId);
            Color.SERIALIZER.write(writer, data.hoverColor, data.presence.hoverColor);
            Icon.converter.write(writer, data.icons, data.presence.icons);
            LocalizedString.converter.write(writer, data.name, data.presence.name);
        }

        /**
         * Reads the {@link Group} fields from the provided {@link FieldReader}.
         */
        @Override
        public Builder read(FieldReader reader, ObjectType type) {
            Builder builder = new Group.Builder();

            // The reader must be asked in the same field order that write() emits (color,
            // darkColor, desc, groupId, hoverColor, icons, name). Reordering either side misaligns
            // every later field. The counts match the sub-fields listed per field in the schema: 3
            // for each color, 16 for each localized string, 7 for icons.
            if (reader.readFlag(3)) {
                reader.readValue(Color.SERIALIZER, null, builder::setColor);
            }

            if (reader.readFlag(3)) {
                reader.readValue(Color.SERIALIZER, null, builder::setDarkColor);
            }

            if (reader.readFlag(16)) {
                reader.readValue(LocalizedString.converter, null, builder::setDesc);
            }

            // groupId is a single plain value, so it uses a presence check instead of a sub-field
            // count.
            if (reader.readFlag())
                builder.setGroupId(reader.readString());

            if (reader.readFlag(3)) {
                reader.readValue(Color.SERIALIZER, null, builder::setHoverColor);
            }

            if (reader.readFlag(7)) {
                reader.readValue(Icon.converter, null, builder::setIcons);
            }

            if (reader.readFlag(16)) {
                reader.readValue(LocalizedString.converter, null, builder::setName);
            }
            return builder;
        }

    }

    /**
     * Mapper singleton that maps {@link Group} data
     * to a flat set of field values.
     */
    public static final GroupMapper MAPPER = new GroupMapper();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel carries the full JSON text, including unknown fields, and CREATOR rebuilds the
        // group through fromJson. Both directions must stay JSON-based.
        dest.writeString(toJson().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Group> CREATOR =
            new Parcelable.Creator<Group>()
            {
                public Group createFromParcel(Parcel in)
                {
                    // A parcel written by writeToParcel always holds an object, so fromJson's cast
                    // holds for it.
                    JsonNode json = JsonValues.parse(in.readString());
                    return Group.fromJson(json);
                }

                public Group[] newArray(int size)
                {
                    return new Group[size];
                }
            };


    /**
     * Builds instances of {@link Group}.
     */
    public static class Builder
            implements ModelBuilder
    {

        protected String groupId;
        protected Color color;
        protected Color darkColor;
        protected LocalizedString desc;
        protected Color hoverColor;
        protected Icon icons;
        protected LocalizedString name;
        private ObjectNode unknown;
        private List<String> unknownIds;

        private PresenceBuilder flags = new PresenceBuilder();

        public Builder() {
        }

        public Builder(Group copy) {
            mergeFrom(copy);
        }

        /**
         * Merges the present fields of another object of the same type.
         */
        public Builder mergeFrom(Group copy) {

            // Presence is copied along with values, so an absent field stays absent rather than
            // becoming a present null.
            if (copy.presence.groupId)
                setGroupId(copy.groupId);

            if (copy.presence.color)
                setColor(copy.color);

            if (copy.presence.darkColor)
                setDarkColor(copy.darkColor);

            if (copy.presence.desc)
                setDesc(copy.desc);

            if (copy.presence.hoverColor)
                setHoverColor(copy.hoverColor);

            if (copy.presence.icons)
                setIcons(copy.icons);

            if (copy.presence.name)
                setName(copy.name);

            // Unknown data is always replaced, even by null, unlike the present-only field copies
            // above.
            setUnknown(copy.unknown);
            setUnknownIds(copy.unknownIds);
            return this;
        }

        /**
         * Group id
         */
        public Builder setGroupId(String val) {
            // Any setter call marks the field present, even with null. That is what separates
            // "explicitly null" from "not provided" in toJson and merge.
            flags.groupId = true;
            this.groupId = JsonValues.copy(val);
            return this;
        }

        /**
         * Group color
         */
        public Builder setColor(Color val) {
            flags.color = true;
            this.color = JsonValues.copy(val);
            return this;
        }

        /**
         * Dark group color
         */
        public Builder setDarkColor(Color val) {
            flags.darkColor = true;
            this.darkColor = JsonValues.copy(val);
            return this;
        }

        /**
         * Group description
         */
        public Builder setDesc(LocalizedString val) {
            flags.desc = true;
            this.desc = JsonValues.copy(val);
            return this;
        }

        /**
         * Hover color
         */
        public Builder setHoverColor(Color val) {
            flags.hoverColor = true;
            this.hoverColor = JsonValues.copy(val);
            return this;
        }

        /**
         * Group icons
         */
        public Builder setIcons(Icon val) {
            flags.icons = true;
            this.icons = JsonValues.copy(val);
            return this;
        }

        /**
         * Group name
         */
        public Builder setName(LocalizedString val) {
            flags.name = true;
            this.name = JsonValues.copy(val);
            return this;
        }

        /**
         * Fulfills unrecognized fields parsed from JSON, and
         * includes the nodes in future JSON serializations.
         */
        public Builder setUnknown(ObjectNode val) {
            // The node is stored by reference here; Group's constructor is what copies it.
            this.unknown = val;
            return this;
        }

        /**
         * Fulfills a list of field names that are present in the JSON data
         * parsed into the object, but aren't reflected by any of the object's fields.
         */
        public Builder setUnknownIds(List<String> val) {
            this.unknownIds = val;
            return this;
        }

        /**
         * Returns a new instance of {@link Group}.
         */
        public Group build() {
            // The presence flags are snapshotted at build time, so later setter calls on this
            // builder don't affect groups already built.
            return new Group(this, new Presence(flags));
        }

        /**
         * Returns a new instance of {@link Group} as a {@link Model}.
         */
        @Override
        public Model toModel() {
            return build();
        }
    }

    /**
     * Builds instances of {@link Group} holding only the identity field and unknown fields.
     */
    public static class Merger
            implements ModelBuilder
    {

        private final Builder builder;

        public Merger() {
            builder = new Builder();
        }

        public Merger(Group copy) {
            builder = new Builder();
            mergeFrom(copy);
        }

        /**
         * Copies the identity field and the unknown fields of another object of the same type.
         */
        public Merger mergeFrom(Group copy) {

            if (copy.presence.groupId)
                setGroupId(copy.groupId);

            setUnknownIds(copy.unknownIds);
            // Only the keys named in unknownIds are kept from a deep copy, so the source's node is
            // never changed. A null copy.unknown leaves unknown unset.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && copy.unknown != null) setUnknown(copy.unknown.deepCopy().retain(builder.unknownIds));
            return this;
        }

        /**
         * Group id
         */
        public Merger setGroupId(String val) {
            builder.setGroupId(val);
            return this;
        }

        /**
         * Fulfills unrecognized fields parsed from JSON, and
         * includes the nodes in future JSON serializations.
         */
        public Merger setUnknown(ObjectNode val) {
            builder.setUnknown(val);
            return this;
        }

        /**
         * Fulfills a list of field names that are present in the JSON data
         * parsed into the object, but aren't reflected by any of the object's fields.
         */
        public Merger setUnknownIds(List<String> val) {
            builder.setUnknownIds(val);
            return this;
        }

        /**
         * Returns a new instance of {@link Group}.
         */
        public Group build() {
            return builder.build();
        }

        /**
         * Returns a new instance of {@link Group} as a {@link Model}.
         */
        @Override
        public Model toModel() {
            return build();
        }
    }
}
