/*
 * Models the getNotifications node action. It is an immutable value holding an optional list of
 * Notification children and a version that is always "1". JSON keys it does not recognise are kept
 * in extra, and the subset named under "_unknownIds" is tracked separately. Instances come only
 * from NotificationsBuilder, whose presence flags record whether notifications were set; fromJson,
 * the parcel CREATOR and the mapper's read all end in that builder. toJson and writeToParcel go
 * the other way, so a parcel holds the JSON text. NotificationsMapper records the value into a
 * MergeContext and merges its child list, and replaceNotification swaps one updated child into a
 * new instance.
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

public class GetNotifications implements Parcelable, NodeAction, Authenticated {
    /**
     * Says which optional fields were set on the builder; toJson, the mapper's write and the
     * builders' copyFrom test these flags rather than testing for null.
     */
    public final NotificationsPresence presence;

    /**
     * Always "1", because the constructor sets it whatever the builder or the parsed JSON held.
     */
    public final String version;

    public final List<Notification> notifications;

    /**
     * Keys of the source JSON that fromJson did not consume, or null when there were none; toJson
     * merges them back into its output.
     */
    private final ObjectNode extra;

    /**
     * Names of the extra keys that take part in IDENTITY hashing and equality, read from
     * "_unknownIds"; may be null.
     */
    private final List<String> unknownIds;

    public static final NotificationsMapper mapper = new NotificationsMapper();

    @Override
    public Model copyModel() {
        return copy();
    }

    /**
     * Private so that instances come only from NotificationsBuilder.build; presence is built
     * separately from the builder's flags and passed in.
     */
    private GetNotifications(NotificationsBuilder builder, NotificationsPresence presence) {
        // Set unconditionally, so a "version" value in parsed JSON never reaches this field.
        this.version = "1";
        this.presence = presence;
        this.notifications = JsonValues.copy(builder.notifications);
        this.extra = JsonValues.copyNode(builder.extra, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }
    public static GetNotifications fromJson(JsonNode node) {
        // A missing node or JSON null yields null rather than an empty instance; any other
        // non-object node fails the cast below.
        if (node == null || node.isNull()) return null;
        ObjectNode obj = (ObjectNode) node;
        // Works on a deep copy because each recognised key is removed as it is read, and the
        // caller's node must stay intact.
        obj = obj.deepCopy();
        NotificationsBuilder builder = new NotificationsBuilder();

        // Dropped without reading, since the constructor fixes the version.
        obj.remove("version");

        JsonNode notifications = obj.remove("notifications");
        // Only a present key calls setNotifications, so hasNotifications stays false when
        // "notifications" is absent.
        if (notifications != null) builder.setNotifications(JsonValues.readList(notifications, Notification.parser));

        // Removing "_unknownIds" before the size check keeps it out of extra.
        builder.setUnknownIds((JsonValues.readList(obj.remove("_unknownIds"), JsonValues.STRING_PARSER)));
        // Whatever keys remain become extra; for {"version":"1","notifications":[],"a":1} only
        // {"a":1} is left, and with no keys left extra stays null.
        if (obj.size() > 0) builder.setExtra(obj);

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        // Absent notifications produce no key, so a round trip through fromJson keeps
        // hasNotifications false.
        if (presence.hasNotifications) node.put("notifications", JsonValues.toJsonValue(notifications));

        node.put("version", JsonValues.toJsonValue(version));
        // Extra keys are added after the known ones, so an extra key with a known name replaces
        // the value written above.
        if (extra != null) node.putAll(extra);

        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    /**
     * The key is built from version alone, which is always "1", so every GetNotifications gets the
     * same cache key whatever notifications it holds.
     */
    @Override
    public String cacheKey() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        node.put("version", JsonValues.toJsonValue(version));
        return "getNotifications" + node.toString();
    }

    @Override
    public String toString() {
        return typeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hash(EqualityMode.IDENTITY);
    }

    /**
     * IDENTITY mixes in the version and the extra values named by unknownIds; any other mode also
     * adds the notifications and the whole extra node. A null mode is treated as IDENTITY.
     */
    @Override
    public int hash(EqualityMode equalityMode) {
        if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
        int result = 0;
        result = 31 * result + (this.version != null ? this.version.hashCode() : 0);
        // Unknown values count only when both the id list and extra exist; a listed name missing
        // from extra contributes 0.
        if (unknownIds != null && extra != null) {
            for (String field : unknownIds) {
                JsonNode n = extra.get(field);
                result = 31 * result + (n != null ? n.hashCode() : 0);
            }
        }
        if (equalityMode == EqualityMode.IDENTITY) return result;
        result = 31 * result + (this.notifications != null ? Equality.hash(equalityMode, this.notifications) : 0);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        return equalsWith(EqualityMode.IDENTITY, other);
    }

    @Override
    public boolean equalsWith(EqualityMode equalityMode, Object other) {
        if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        GetNotifications getNotifications = (GetNotifications) other;

        if (unknownIds != null || getNotifications.unknownIds != null) {
            // for the special case of extra values, fields in the unknown ids should
            // be collected from both records, in case each has a field the other doesn't
            Set<String> unknowns = new HashSet<>();
            if (unknownIds != null) unknowns.addAll(unknownIds);
            if (getNotifications.unknownIds != null) unknowns.addAll(getNotifications.unknownIds);

            // if any of the unknown fields don't match, then we aren't equal
            for (String field : unknowns) {
                JsonNode field1 = extra != null ? extra.get(field) : null;
                JsonNode field2 = getNotifications.extra != null ? getNotifications.extra.get(field) : null;

                // A name present in one extra node and absent from the other compares a value
                // against null.
                if (!JsonComparator.areEqual(field1, field2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        // The version is compared in every mode.
        if (this.version != null ? !this.version.equals(getNotifications.version) : getNotifications.version != null)
            return false;

        // IDENTITY stops here, so two instances with different notification lists but matching
        // unknown values are equal and hash alike through hashCode.
        if (equalityMode == EqualityMode.IDENTITY) return true;
        if (!Equality.areEqual(equalityMode, this.notifications, getNotifications.notifications)) return false;
        if (!JsonComparator.areEqual(this.extra, getNotifications.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser getParser() {
        return parser;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so callers cannot change this instance's extra node through it.
        return extra != null ? extra.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the field itself rather than a fresh list.
        return unknownIds;
    }

    /**
     * NotificationsCopyBuilder carries over only the unknown ids and the extra keys they name.
     * Notifications are never set, so the copy has hasNotifications false.
     */
    public GetNotifications copy() {
        return new NotificationsCopyBuilder(this).build();
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        // Put even when hasNotifications is false.
        map.put("notifications", notifications);

        return map;
    }

    public static final Parser<GetNotifications> parser = GetNotifications::fromJson;

    public static final Parcelable.Creator<GetNotifications> CREATOR = new Parcelable.Creator<GetNotifications>() {
        @Override
        public GetNotifications createFromParcel(Parcel source) {
            // Reads back the JSON text written by writeToParcel and parses it with fromJson.
            return fromJson(JsonValues.parse(source.readString()));
        }

        @Override
        public GetNotifications[] newArray(int size) {
            return new GetNotifications[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }

    public static class NotificationsPresence {
        public final boolean hasNotifications;
        public final boolean hasVersion;

        private NotificationsPresence(NotificationsPresenceBuilder builder) {
            this.hasNotifications = builder.hasNotifications;
            // Fixed to true rather than taken from the builder, since the version is always set.
            this.hasVersion = true;
        }
    }

    private static class NotificationsPresenceBuilder {
        private boolean hasNotifications;
        private final boolean hasVersion = true;
    }

    public static class NotificationsCopyBuilder implements ModelBuilder {
        private final NotificationsBuilder builder = new NotificationsBuilder();

        public NotificationsCopyBuilder() {
        }

        public NotificationsCopyBuilder(GetNotifications base) {
            copyFrom(base);
        }

        /**
         * Extra is copied only when the id list is non-empty and base has an extra node, and is
         * then trimmed with retain to those names; extra {"a":1,"b":2} with ids ["a"] becomes
         * {"a":1}.
         */
        public NotificationsCopyBuilder copyFrom(GetNotifications base) {
            setUnknownIds(base.unknownIds);

            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && base.extra != null) {
                setExtra(base.extra.deepCopy().retain(builder.unknownIds));
            }

            return this;
        }

        public NotificationsCopyBuilder setExtra(ObjectNode node) {
            builder.setExtra(node);
            return this;
        }

        public NotificationsCopyBuilder setUnknownIds(List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public GetNotifications build() {
            return builder.build();
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    public static class NotificationsBuilder implements ModelBuilder {
        protected List<Notification> notifications;

        private ObjectNode extra;
        private List<String> unknownIds;
        private NotificationsPresenceBuilder presence = new NotificationsPresenceBuilder();

        public NotificationsBuilder() {
        }

        public NotificationsBuilder(GetNotifications base) {
            copyFrom(base);
        }

        /**
         * Notifications are copied only when present in base, but extra and unknownIds always
         * overwrite what this builder held, even with null. merge relies on this when it layers
         * newInstance over oldInstance.
         */
        public NotificationsBuilder copyFrom(GetNotifications base) {
            if (base.presence.hasNotifications) setNotifications(base.notifications);

            setExtra(base.extra);

            setUnknownIds(base.unknownIds);

            return this;
        }

        public NotificationsBuilder setNotifications(List<Notification> notifications) {
            // Calling this marks the list present even when the argument is null.
            this.presence.hasNotifications = true;
            this.notifications = JsonValues.copy(notifications);
            return this;
        }

        public NotificationsBuilder setExtra(ObjectNode node) {
            // Stored as given; the constructor passes it through JsonValues.copyNode when
            // building.
            extra = node;
            return this;
        }

        public NotificationsBuilder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public GetNotifications build() {
            // Each build takes a new NotificationsPresence holding the current flag values, so
            // later setter calls do not alter instances already built.
            return new GetNotifications(this, new NotificationsPresence(presence));
        }

        @Override
        public Model buildModel() {
            return build();
        }
    }

    public static class NotificationsMapper implements ModelMapper<GetNotifications, FieldWriter, FieldReader, NotificationsMapper.NotificationsFields> {

        /**
         * The record schema lists the notifications and version fields. notificationsSchema
         * describes the child list and reaches mergeList directly and read through fields.
         */
        public final Schema schema = Schema
                .builder("_getNotifications")
                .field("_notifications")
            .field("_version").build();

        public final Schema notificationsSchema = Schema
            .builder("_getNotifications__notifications", false, "Notification", Notification.class).build();

        /**
         * Wraps notificationsSchema so that read can hand it to readValue as fields.schema.
         */
        final NotificationsFields fields = new NotificationsFields(notificationsSchema);

        @Override
        public Schema getSchema() {
            return schema;
        }

        @Override
        public String getTypeName() {
            return "getNotifications";
        }

        public static class NotificationsFields extends ObjectType {
            public final Schema schema;
            public NotificationsFields(Schema rootSchema) {
                super(rootSchema);
                this.schema = rootSchema;
            }

        }

        @Override
        public NotificationsFields getFields() {
            return fields;
        }

        @Override
        public void write(FieldWriter out, GetNotifications instance) {
            // The notifications flag and value go first, which is the position read expects them
            // in.
            out.write(instance.notifications, instance.presence.hasNotifications);

            out.write(instance.version, instance.presence.hasVersion);

        }

        /**
         * Only the notifications field is read; no version needs reading because build sets it.
         */
        @Override
        public NotificationsBuilder read(FieldReader in, NotificationsFields fields) {
            NotificationsBuilder instance = new NotificationsBuilder();
            // notifications
            if (in.readFlag()) in.readValue(fields.schema, null, (notifications) -> { instance.setNotifications((List<Notification>)notifications); });

            return instance;
        }

        /**
         * newInstance must be non-null, since its presence is read without a check. When an old
         * instance exists and the notifications are unchanged, model stays null and nothing is
         * recorded for the record itself.
         */
        @Override
        @SuppressWarnings("unchecked")
        public GetNotifications merge(GetNotifications oldInstance, GetNotifications newInstance, MergeContext context) {
            // if old instance is passed in, compare presence and handle conflicts
            NotificationsPresence oldPresence = oldInstance != null ? oldInstance.presence : null;
            NotificationsPresence newPresence = newInstance.presence;
            GetNotifications model;
            // When the notifications are unchanged, nothing is recorded for this model, but
            // children are still merged below.
            if (oldPresence != null && JsonValues.isUnchanged(oldPresence.hasNotifications, newPresence.hasNotifications, oldInstance.notifications, newInstance.notifications)) {
                // nothing changed
                model = null;
            } else {
                // otherwise, start building
                if (oldInstance != null) {
                    // Layers new over old: old notifications stay unless newInstance has them, and
                    // newInstance's extra and unknownIds replace the old ones.
                    model = new GetNotifications.NotificationsBuilder(oldInstance).copyFrom(newInstance).build();
                } else {
                    model = newInstance;
                } // if we weren't given an oldInstance to start from, then just use the newInstance as is

                // call this method via a lambda to write into the passed in collection
                GetNotifications finalModel = model;
                // Records the model under the record schema and defers writing through the lambda;
                // finalModel exists because the lambda needs an effectively final variable.
                context.record(model, schema, (out) -> write(out, finalModel));
            }

            // merge composite children
            List<? extends Model> oldNotifications = oldInstance != null ? oldInstance.notifications : null;
            List<? extends Model> newNotifications = newInstance != null ? newInstance.notifications : null;
            // if at least one of the instances had an object here, then merge the objects.
            // if one of the merge instances is null, this just ends up adding the other model to
            // the merge collector (which is the merge result behavior we want)
            context.mergeList(notificationsSchema, newInstance, null, oldNotifications, newNotifications);

            // if this was nested, then the new instance would be output
            if (context.changed().contains(newInstance)) {
                // A result is returned only when the context lists newInstance as changed. If the
                // record itself was unchanged, model is null, so the combined instance is rebuilt
                // here, or newInstance is used when there was no old one.
                return model == null ? (oldInstance != null ? new NotificationsBuilder(oldInstance).copyFrom(newInstance).build() : newInstance) : model;
            } else return null;
        }
    }
    /**
     * Delegates to replaceNotification and returns null when the child is not one of this
     * instance's notifications.
     */
    @Override
    public Model merge(Model child) { return replaceNotification(child); }

    @Override
    public void visit(Visitable.Visitor visitor) {
        // Visits the whole list in one call; a null list visits nothing.
        if (notifications != null) visitor.visit(notifications, true);
    }

    public GetNotifications replaceNotification(Model model) {
        // Matching uses the list's contains and indexOf, so only the first equal element is
        // replaced: with [a, b] and a model equal to b, the new list is [a, model].
        if (model instanceof Notification && notifications != null && notifications.contains(model)) {
            List<Notification> updated = new ArrayList<>(notifications);
            updated.set(notifications.indexOf(model), (Notification) model);
            // The rebuilt instance keeps this one's extra and unknownIds, since the builder starts
            // from this.
            return new NotificationsBuilder(this).setNotifications(updated).build();
        } else {
            return null;
        }
    }

    /**
     * Writes the JSON text form; CREATOR reads it back through fromJson.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(toJson().toString()); }


    @Override
    public String typeName() {
        return "getNotifications";
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
