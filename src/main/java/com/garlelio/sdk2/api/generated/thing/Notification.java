/*
 * Holds one notification record as an immutable model whose ten fields each carry a presence flag,
 * which records whether the field was set apart from whether its value is null. fromJson and the
 * Builder fill the fields and flags, and toJson writes back the flagged fields, leftover keys and
 * the unknown-ID list. Parcel transport round-trips through that JSON string. NotificationMapper
 * stores the same fields in a fixed binary order through FieldWriter and FieldReader, and merges
 * an incoming version into a previous one while recording changes in a MergeContext. Equality and
 * hashing have an identity mode that looks only at the ID and at extras named by unknownIds, and
 * fuller modes that compare every field.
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
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.generated.enums.PushChannel;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Traversal;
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

import static com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER;
import static com.garlelio.sdk2.api.codec.JsonValues.INTEGER_PARSER;
import static com.garlelio.sdk2.api.codec.JsonValues.isChanged;
import static com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER;
import static com.garlelio.sdk2.api.codec.JsonValues.put;
import static com.garlelio.sdk2.api.codec.JsonValues.readList;
import static com.garlelio.sdk2.api.codec.JsonValues.asString;
import static com.garlelio.sdk2.api.codec.JsonValues.toTimestamp;
import static com.garlelio.sdk2.api.codec.JsonValues.toJsonValue;

@SuppressWarnings({"unchecked", "deprecation"})
public class Notification implements Parcelable, NodeAction, Authenticated  {
    // Snapshot of which fields were set when the Builder ran. toJson, getCacheKey, Builder.set,
    // Modifier.set and the mapper's write test these flags instead of testing values for null, so
    // a field explicitly set to null still counts as present.
    public final PresenceFlags presence;

    public final String userNotificationId;
    public final String destinationUrl;
    public final List<PushChannel> displayLocs;
    public final NotificationItem item;
    public final List<NotificationButton> notificationActions;
    public final LinkedText notificationText;
    public final Post post;
    public final Profile profile;
    public final Timestamp timeAdded;
    public final Timestamp updatedAt;


    // JSON keys from the source object that match none of the known fields, kept so toJson can
    // emit them again; null when fromJson found none.
    private final ObjectNode extras;
    // Keys into extras whose values take part in identity equality and hashing, and which Modifier
    // keeps when it makes an identity copy.
    private final List<String> unknownIds;

    @Override
    public Model replaceChildren(Model replacer) {
        // Delegates to replaceChild, which yields null when replacer matches neither post nor
        // profile.
        return replaceChild(replacer);
    }

    @Override
    public Model identityCopy() {
        // Returns rebuild(), which keeps only the ID and the extras named by unknownIds rather
        // than the full model.
        return rebuild();
    }

    // Reached only from Builder.build. The flags arrive as a separate PresenceFlags snapshot, so
    // later changes to the Builder's MutablePresence don't alter this instance.
    private Notification(Builder builder, PresenceFlags flags) {
        this.presence = flags;
        userNotificationId = JsonValues.copy(builder.userNotificationId);
        destinationUrl = JsonValues.copy(builder.destinationUrl);
        displayLocs = JsonValues.copy(builder.displayLocs);
        item = JsonValues.copy(builder.item);
        notificationActions = JsonValues.copy(builder.notificationActions);
        notificationText = JsonValues.copy(builder.notificationText);
        post = JsonValues.copy(builder.post);
        profile = JsonValues.copy(builder.profile);
        timeAdded = JsonValues.copy(builder.timeAdded);
        updatedAt = JsonValues.copy(builder.updatedAt);

        extras = JsonValues.copyNode(builder.extras, new String[0]);
        unknownIds = JsonValues.copy(builder.unknownIds);
    }

    // Returns null for a missing or JSON-null node. Any other node must be an object, since the
    // cast to ObjectNode throws ClassCastException otherwise.
    public static Notification fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        // Works on a deep copy because each recognised key is removed as it is read. The caller's
        // node is left untouched, and whatever remains at the end becomes extras.
        ObjectNode deepCopy = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();

        // A key that is present sets the field and its presence flag even when its value is JSON
        // null. An absent key leaves the flag false, which is how toJson later knows to omit it.
        JsonNode userNotificationIdNode = deepCopy.remove("user_notification_id");
        if (userNotificationIdNode != null) {
            builder.setUserNotificationId(asString(userNotificationIdNode));
        }
        JsonNode destinationUrlNode = deepCopy.remove("destination_url");
        if (destinationUrlNode != null) {
            builder.setDestinationUrl(asString(destinationUrlNode));
        }
        JsonNode displayLocsNode = deepCopy.remove("display_locs");
        if (displayLocsNode != null) {
            builder.setDisplayLocs(readList(displayLocsNode, PushChannel.parser));
        }
        JsonNode itemNode = deepCopy.remove("item");
        if (itemNode != null) {
            builder.setItem(NotificationItem.fromJson(itemNode));
        }
        JsonNode notificationActionsNode = deepCopy.remove("notification_actions");
        if (notificationActionsNode != null) {
            builder.setNotificationActions(readList(notificationActionsNode, NotificationButton.jsonParser));
        }
        JsonNode notificationTextNode = deepCopy.remove("notification_text");
        if (notificationTextNode != null) {
            builder.setNotificationText(LinkedText.fromJson(notificationTextNode));
        }
        JsonNode postNode = deepCopy.remove("post");
        if (postNode != null) {
            builder.setPost(Post.parse(postNode));
        }
        JsonNode profileNode = deepCopy.remove("profile");
        if (profileNode != null) {
            builder.setProfile(Profile.fromJson(profileNode));
        }
        JsonNode timeAddedNode = deepCopy.remove("time_added");
        if (timeAddedNode != null) {
            builder.setTimeAdded(toTimestamp(timeAddedNode));
        }
        JsonNode updatedAtNode = deepCopy.remove("updated_at");
        if (updatedAtNode != null) {
            builder.setUpdatedAt(toTimestamp(updatedAtNode));
        }

        // unknowns
        JsonNode unknownsNode = deepCopy.remove("_unknownIds");
        // The _unknownIds entry is removed before the size check below, so it never lands in
        // extras; the parsed list is stored on the builder as given.
        List<String> unknownIds = JsonValues.readList(unknownsNode, JsonValues.STRING_PARSER);
        builder.setUnknownIds(unknownIds);

        // Extras are set only when unmapped keys remain, so a fully recognised object yields null
        // extras rather than an empty node. Example: an input holding user_notification_id and a
        // custom key foo ends with extras holding only foo.
        if (deepCopy.size() > 0) {
            builder.setExtras(deepCopy);
        }

        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Keys are emitted in alphabetical JSON-name order, each guarded by its presence flag. An
        // unset field is left out, while a field set to null is still written.
        ObjectNode json = OBJECT_MAPPER.createObjectNode();
        if (presence.destinationUrl) {
            json.put("destination_url", toJsonValue(destinationUrl));
        }
        if (presence.displayLocs) {
            json.put("display_locs", toJsonValue(displayLocs));
        }
        if (presence.item) {
            json.put("item", toJsonValue(item));
        }
        if (presence.notificationActions) {
            json.put("notification_actions", toJsonValue(notificationActions));
        }
        if (presence.notificationText) {
            json.put("notification_text", toJsonValue(notificationText));
        }
        if (presence.post) {
            json.put("post", toJsonValue(post));
        }
        if (presence.profile) {
            json.put("profile", toJsonValue(profile));
        }
        if (presence.timeAdded) {
            json.put("time_added", toJsonValue(timeAdded));
        }
        if (presence.updatedAt) {
            json.put("updated_at", toJsonValue(updatedAt));
        }
        if (presence.userNotificationId) {
            json.put("user_notification_id", toJsonValue(userNotificationId));
        }
        if (extras != null) {
            // Extras are added after the known fields, and Jackson's putAll replaces existing
            // keys, so an extras entry sharing a known key name would win. fromJson removes known
            // keys before filling extras, so parsed models carry none of them.
            json.putAll(extras);
        }

        // _unknownIds is written without a presence check, letting fromJson restore the list when
        // the JSON is read back.
        put(json, "_unknownIds", toJsonValue(unknownIds));

        return json;
    }

    @Override
    public String getCacheKey() {
        // Only the ID goes into the key. With an ID the key has the form
        // Notification{"user_notification_id":...}; without one, every such notification gets the
        // same key, Notification{}.
        ObjectNode key = OBJECT_MAPPER.createObjectNode();
        if (presence.userNotificationId) {
            key.put("user_notification_id", toJsonValue(userNotificationId));
        }
        return "Notification" + key.toString();
    }

    @Override
    public boolean isIdentifiable() {
        // Returns true whether or not an ID was set.
        return true;
    }

    @Override
    public String toString() {
        // Builds the full JSON on each call, so it costs as much as toJson.
        return typeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // Uses identity mode so hashCode stays consistent with equals, which also uses identity
        // mode.
        return computeHash(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int computeHash(Model.EqualityMode equalityMode) {
        // In identity mode the hash covers the ID and then the extras value of each unknown ID, in
        // list order. Other modes go on to fold in every remaining field and then the whole extras
        // node. Example: ID "a" with no unknown IDs hashes to "a".hashCode() in identity mode.
        if (equalityMode == null) equalityMode = Model.EqualityMode.IDENTITY;
        int result = userNotificationId != null ? userNotificationId.hashCode() : 0;
        if (unknownIds != null && extras != null) {
            for (String k : unknownIds) {
                JsonNode val = extras.get(k);
                result = 31 * result + (val != null ? val.hashCode() : 0);
            }
        }
        if (equalityMode == Model.EqualityMode.IDENTITY) return result;
        result = 31 * result + (destinationUrl != null ? destinationUrl.hashCode() : 0);
        result = 31 * result + (displayLocs != null ? displayLocs.hashCode() : 0);
        // Nested models hash through Equality.hash with the same mode, so the chosen mode carries
        // down into them.
        result = 31 * result + Equality.hash(equalityMode, item);
        result = 31 * result + (notificationActions != null ? Equality.hash(equalityMode, notificationActions) : 0);
        result = 31 * result + Equality.hash(equalityMode, notificationText);
        result = 31 * result + Equality.hash(equalityMode, post);
        result = 31 * result + Equality.hash(equalityMode, profile);
        result = 31 * result + (timeAdded != null ? timeAdded.hashCode() : 0);
        result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return isEqualTo(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean isEqualTo(Model.EqualityMode equalityMode, Object o) {
        // A null mode falls back to IDENTITY, matching computeHash.
        if (equalityMode == null) equalityMode = Model.EqualityMode.IDENTITY;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Notification that = (Notification) o;
        // Unknown keys are gathered from both sides' lists, so a key listed by only one model is
        // still compared. A missing extras node or key reads as null, and numbers are compared
        // under ANY_NUMERICAL.
        if (this.unknownIds != null || that.unknownIds != null) {
            Set<String> unknownKeys = new HashSet<>();
            if (this.unknownIds != null) {
                unknownKeys.addAll(this.unknownIds);
            }
            if (that.unknownIds != null) {
                unknownKeys.addAll(that.unknownIds);
            }
            for (String key : unknownKeys) {
                JsonNode a = this.extras != null ? this.extras.get(key) : null;
                JsonNode b = that.extras != null ? that.extras.get(key) : null;
                if (!JsonComparator.areEqual(a, b, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }

        }
        // Identity equality stops after this ID check, so two notifications with the same ID and
        // matching unknown values are equal even when every other field differs.
        if (userNotificationId != null ? !userNotificationId.equals(that.userNotificationId) : that.userNotificationId != null)	return false;
        if (equalityMode == Model.EqualityMode.IDENTITY) return true;
        if (destinationUrl != null ? !destinationUrl.equals(that.destinationUrl) : that.destinationUrl != null)	return false;
        if (displayLocs != null ? !displayLocs.equals(that.displayLocs) : that.displayLocs != null)	return false;
        if (!Equality.areEqual(equalityMode, this.item, that.item))	return false;
        if (!Equality.areEqual(equalityMode, this.notificationActions, that.notificationActions))	return false;
        if (!Equality.areEqual(equalityMode, this.notificationText, that.notificationText))	return false;
        if (!Equality.areEqual(equalityMode, this.post, that.post))	return false;
        if (!Equality.areEqual(equalityMode, this.profile, that.profile))	return false;
        if (timeAdded != null ? !timeAdded.equals(that.timeAdded) : that.timeAdded != null)	return false;
        if (updatedAt != null ? !updatedAt.equals(that.updatedAt) : that.updatedAt != null)	return false;
        // Full modes end by comparing all of extras, not only the unknown keys checked above.
        if(!JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    // The method reference lets callers parse through the Parser interface, and it inherits
    // fromJson's null result for missing input.
    public static final Parser<Notification> parser = Notification::fromJson;
    @Override
    public Parser getParser() {
        return parser;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so changes made by the caller never reach this model's extras; null
        // when parsing left nothing over.
        return extras == null ? null : extras.deepCopy();
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }


    // Goes through Modifier, so the result carries only the ID and the extras values named by
    // unknownIds. Every other presence flag is false, and toJson on the copy omits those fields.
    public Notification rebuild() {
        return new Modifier(this)
                .build();
    }

    @Override
    public Map<String, Object> toMap() {
        // Holds the nested model fields and the button list, keyed by JSON name; the ID, URL,
        // display locations and timestamps are left out. Null fields still get entries, since
        // HashMap accepts null values.
        Map<String, Object> map = new HashMap<>();
        map.put("item", item);
        map.put("notification_actions", notificationActions);
        map.put("notification_text", notificationText);
        map.put("post", post);
        map.put("profile", profile);
        return map;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        // Reports that no authentication is required for this type.
        return Authenticated.AuthType.NONE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only the toJson string, so presence flags, extras and unknown IDs
        // survive exactly as far as that JSON round trip carries them.
        dest.writeString(this.toJson().toString());
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {

        @Override
        public Notification createFromParcel(Parcel in) {
            // Reverses writeToParcel by parsing the string and running fromJson on the result.
            return Notification.fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    @Override
    public void visitChildren(Traversal.Visitor visitor) {
        // Null children are skipped. Post is visited before profile, passing true for post and
        // false for profile.
        if (post != null) {
            visitor.visit(post, true);
        }
        if (profile != null) {
            visitor.visit(profile, false);
        }
    }

    public Notification replaceChild(Model child) {
        // Matches by equals and checks post first, so a child equal to both is applied to post
        // only; returns null when neither matches. The cast assumes the matching child has that
        // field's type.
        if (post != null && child.equals(post)) {
            return (new Builder(this)).setPost((Post) child).build();
        } else if (profile != null && child.equals(profile)) {
            return (new Builder(this)).setProfile((Profile) child).build();
        }
        return null;
    }

    @Override
    public String typeName() {
        return "Notification";
    }

    // A single static mapper instance shared by all callers.
    public static final NotificationMapper mapper = new NotificationMapper();

    public static class NotificationMapper implements ModelMapper<Notification, FieldWriter, FieldReader, NotificationMapper.MapperSpecs> {
        /**
         * Field names mirror the JSON keys with a leading underscore, and double underscores join
         * a parent key to a sub-key, as in _notification_text__icon. Post and profile carry a
         * second argument naming their model type.
         */
        public final Schema schema = Schema.builder("_Notification")
                .field("_destination_url")
                .field("_display_locs")
                .field("_item")
                .field("_item__domain")
                .field("_item__title")
                .field("_notification_actions")
                .field("_notification_text")
                .field("_notification_text__icon")
                .field("_notification_text__icon__1_33x")
                .field("_notification_text__icon__1_5x")
                .field("_notification_text__icon__1x")
                .field("_notification_text__icon__2x")
                .field("_notification_text__icon__3x")
                .field("_notification_text__icon__4x")
                .field("_notification_text__icon__pdf")
                .field("_notification_text__text")
                .field("_notification_text__text_urls")
                .field("_post", "Post")
                .field("_profile", "Profile")
                .field("_time_added")
                .field("_updated_at")
                .field("_user_notification_id")
                .build();

        /**
         * Each list field gets its own child schema, so merge can handle list elements apart from
         * the main record.
         */
        public final Schema displayLocsSchema = Schema.builder("_Notification__display_locs", false, PushChannel.converter)
                .build();

        public final Schema actionsSchema = Schema.builder("_Notification__notification_actions", false, NotificationButton.converter)
                .field("_action_name")
                .field("_data")
                .field("_data__given_url")
                .field("_data__share_id")
                .field("_data__uid")
                .field("_enabled")
                .field("_taken_text")
                .field("_text")
                .build();

        /**
         * Text URL links get a child schema of their own, and their indices sit one level further
         * down in indicesSchema.
         */
        public final Schema textUrlsSchema = Schema.builder("_Notification__notification_text__text_urls", false, LinkedTextLink.serializer)
                .field("_indices")
                .field("_url")
                .build();

        /**
         * Indices are a child of the text URL schema. Together with the other child schemas, it is
         * handed to MapperSpecs so read() can read nested lists.
         */
        public final Schema indicesSchema = Schema.builder("_Notification__notification_text__text_urls__indices", true, INTEGER_PARSER)
                .build();

        /**
         * Built once from the four child schemas and returned by objectType().
         */
        final MapperSpecs objectType = new MapperSpecs(displayLocsSchema, actionsSchema, textUrlsSchema, indicesSchema);

        @Override
        public Schema schema() {
            return schema;
        }

        @Override
        public Notification merge(Notification previous, Notification next, MergeContext context) {
            // next must be non-null, since its flags are read directly, while previous may be null
            // for a first insert, which also skips the unchanged check below.
            PresenceFlags previousFlags = previous != null ? previous.presence : null;
            PresenceFlags nextFlags = next.presence;
            Notification merged;
            // Nothing to record when an earlier version exists and no field changed
            if (previousFlags != null
                    && !isChanged(previousFlags.destinationUrl, nextFlags.destinationUrl, previous.destinationUrl, next.destinationUrl)
                    && !isChanged(previousFlags.displayLocs, nextFlags.displayLocs, previous.displayLocs, next.displayLocs)
                    && !isChanged(previousFlags.item, nextFlags.item, previous.item, next.item)
                    && !isChanged(previousFlags.notificationActions, nextFlags.notificationActions, previous.notificationActions, next.notificationActions)
                    && !isChanged(previousFlags.notificationText, nextFlags.notificationText, previous.notificationText, next.notificationText)
                    && !isChanged(previousFlags.post, nextFlags.post, previous.post, next.post)
                    && !isChanged(previousFlags.profile, nextFlags.profile, previous.profile, next.profile)
                    && !isChanged(previousFlags.timeAdded, nextFlags.timeAdded, previous.timeAdded, next.timeAdded)
                    && !isChanged(previousFlags.updatedAt, nextFlags.updatedAt, previous.updatedAt, next.updatedAt)) {
                // Null here means no record is written for the main schema, but the list merges
                // below still run.
                merged = null;
            } else {
                if (previous != null) {
                    // Fields present in next overwrite previous, and fields next never set keep
                    // their previous values. Extras and unknownIds come from next in every case,
                    // because Builder.set assigns them without a presence check. Example: previous
                    // has URL u and post p, next has only URL v, so merged has URL v and post p.
                    merged = new Builder(previous).set(next).build();
                } else {
                    merged = next;
                }
                // Copied to a new local because merged is reassigned later, and a lambda may only
                // capture effectively final variables.
                Notification changed = merged;
                context.record(merged, schema, (FieldWriter writer) -> write(writer, changed));
            }
            // Each list is merged against its previous version under its own child schema, keyed
            // to next; a missing side is passed as null.
            context.mergeList(displayLocsSchema, next, null,
                    previous != null ? previous.displayLocs : null,
                    next.displayLocs,
                    STRING_PARSER);
            context.mergeList(actionsSchema, next, null,
                    previous != null ? previous.notificationActions : null,
                    next.notificationActions,
                    NotificationButton.converter, null);
            // Text URLs live inside notification text. For each pair of links, the callback merges
            // their index lists under indicesSchema, using that link's key.
            context.mergeList(textUrlsSchema, next, null,
                    previous != null && previous.notificationText != null ? previous.notificationText.textUrls : null,
                    next.notificationText != null ? next.notificationText.textUrls : null,
                    LinkedTextLink.serializer,
                    (key, previousLink, nextLink) -> context.mergeList(indicesSchema, next, key,
                            previousLink != null ? previousLink.indices : null,
                            nextLink != null ? nextLink.indices : null,
                            INTEGER_PARSER));
            // A model is returned only if the context reports next as changed. If the field check
            // above skipped building merged, it is built here the same way.
            if (context.changed().contains(next)) {
                if (merged == null) {
                    if (previous != null) {
                        merged = new Builder(previous).set(next).build();
                    } else {
                        merged = next;
                    }
                }
                return merged;
            }
            // Null tells the caller that nothing was changed.
            return null;
        }

        @Override
        public ObjectType objectType() {
            return objectType;
        }

        @Override
        public void write(FieldWriter writer, Notification model) {
            // Write order is the stored layout and must stay in step with read(). Reordering
            // either side corrupts every stored Notification.
            writer.write(model.destinationUrl, model.presence.destinationUrl);
            // Each call passes the presence flag along with the value, and read() checks a marker
            // before each field. Extras and unknown IDs are not written, so a model read back has
            // neither.
            writer.write(model.displayLocs, model.presence.displayLocs);
            // Item and notification text go through their own encoders rather than writer.write.
            NotificationItem.ADAPTER.encode(writer, model.item, model.presence.item);
            writer.write(model.notificationActions, model.presence.notificationActions);
            LinkedText.serializer.write(writer, model.notificationText, model.presence.notificationText);
            writer.write(model.post, model.presence.post);
            writer.write(model.profile, model.presence.profile);
            writer.write(model.timeAdded, model.presence.timeAdded);
            writer.write(model.updatedAt, model.presence.updatedAt);
            writer.write(model.userNotificationId, model.presence.userNotificationId);
        }

        @Override
        public Notification.Builder read(FieldReader reader, MapperSpecs specs) {
            // Returns the Builder rather than a built model, leaving build to the caller. Fields
            // whose marker is false stay unset, with their presence flag false.
            Notification.Builder builder = new Notification.Builder();
            // Reads must follow the exact order of write(): destination URL, display locations,
            // item, actions, text, post, profile, time added, updated at, ID. Each field is
            // preceded by its presence marker.
            if (reader.readBoolean()) {
                builder.setDestinationUrl(reader.readString());
            }
            if (reader.readBoolean()) {
                // List values arrive through callbacks untyped and are cast to List; their element
                // type comes from the child schema used to read them.
                reader.readValue(specs.displayLocsSchema, null, value -> builder.setDisplayLocs((List) value));
            }
            // Item and notification text use readFlag with a width, not readBoolean. The widths
            // must match what NotificationItem.ADAPTER.write and LinkedText.serializer.write emit in
            // write(), or every field read after them shifts.
            if (reader.readFlag(2)) {
                reader.readValue(NotificationItem.ADAPTER, null, builder::setItem);
            }
            if (reader.readBoolean()) {
                reader.readValue(specs.actionsSchema, null, value -> builder.setNotificationActions((List) value));
            }
            if (reader.readFlag(10)) {
                // Notification text is read with the LinkedText specs built in MapperSpecs, which
                // hold the text URL and index schemas.
                reader.readValue(LinkedText.serializer, specs.notificationText, builder::setNotificationText);
            }
            if (reader.readBoolean()) {
                // Post and profile are read with no schema argument, and the casts assume the
                // stored value has that type.
                reader.readValue(value -> builder.setPost((Post) value));
            }
            if (reader.readBoolean()) {
                reader.readValue(value -> builder.setProfile((Profile) value));
            }
            if (reader.readBoolean()) {
                builder.setTimeAdded(reader.readTimestamp());
            }
            if (reader.readBoolean()) {
                builder.setUpdatedAt(reader.readTimestamp());
            }
            if (reader.readBoolean()) {
                builder.setUserNotificationId(reader.readString());
            }
            return builder;
        }

        @Override
        public String getTypeName() {
            return "Notification";
        }

        /**
         * Extends ObjectType with typed handles on the child schemas that read() uses directly;
         * all four schemas also go to the superclass.
         */
        public static class MapperSpecs extends ObjectType {

            public final Schema displayLocsSchema;
            public final Schema actionsSchema;
            public final LinkedText.LinkedTextSerializer.LinkedTextSerializerFields notificationText;

            public MapperSpecs(Schema displayLocsSchema, Schema actionsSchema, Schema textUrlsSchema, Schema indicesSchema) {
                super(displayLocsSchema, actionsSchema, textUrlsSchema, indicesSchema);
                this.displayLocsSchema = displayLocsSchema;
                this.actionsSchema = actionsSchema;
                // The text URL and index schemas are only used through the LinkedText specs, and
                // read() passes those when reading the notification text.
                this.notificationText = new LinkedText.LinkedTextSerializer.LinkedTextSerializerFields(textUrlsSchema, indicesSchema);
            }
        }
    }

    // Read-only copy of MutablePresence, taken in Builder.build, with one flag per field.
    public static class PresenceFlags {
        public final boolean userNotificationId;
        public final boolean destinationUrl;
        public final boolean displayLocs;
        public final boolean item;
        public final boolean notificationActions;
        public final boolean notificationText;
        public final boolean post;
        public final boolean profile;
        public final boolean timeAdded;
        public final boolean updatedAt;

        private PresenceFlags(MutablePresence flags) {
            userNotificationId = flags.userNotificationId;
            destinationUrl = flags.destinationUrl;
            displayLocs = flags.displayLocs;
            item = flags.item;
            notificationActions = flags.notificationActions;
            notificationText = flags.notificationText;
            post = flags.post;
            profile = flags.profile;
            timeAdded = flags.timeAdded;
            updatedAt = flags.updatedAt;
        }
    }

    // Setter side of the presence flags; only the Builder writes it.
    private static class MutablePresence {
        private boolean userNotificationId;
        private boolean destinationUrl;
        private boolean displayLocs;
        private boolean item;
        private boolean notificationActions;
        private boolean notificationText;
        private boolean post;
        private boolean profile;
        private boolean timeAdded;
        private boolean updatedAt;
    }

    /** Builds a copy that keeps only the identifying fields and the unknown values. */
    public static class Modifier implements ModelBuilder {
        /**
         * Wraps a plain Builder but exposes only setters for identity data, so a Modifier never
         * marks any other field present.
         */
        private final Builder builder = new Builder();

        @Override
        public Model buildModel() {
            return build();
        }

        public Modifier() {}

        public Modifier(Notification notification) {
            set(notification);
        }

        public Modifier set(Notification notification) {
            // The ID is copied only when present, so its flag stays false otherwise.
            if (notification.presence.userNotificationId) {
                setUserNotificationId(notification.userNotificationId);
            }
            setUnknownIds(notification.unknownIds);
            // Extras are cut down to the unknown keys on a deep copy, so the source model keeps
            // its full node. With no unknown IDs or no extras the copy has no extras at all.
            // Example: extras {a:1,b:2} with unknownIds [a] leaves {a:1}.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && notification.extras != null) {
                setExtras(notification.extras.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        public Modifier setUserNotificationId(String userNotificationId) {
            builder.setUserNotificationId(userNotificationId);
            return this;
        }

        public Modifier setExtras(ObjectNode extras) {
            builder.setExtras(extras);
            return this;
        }

        public Modifier setUnknownIds(List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    // Mutable staging area for Notification. Each typed setter marks its field present, while
    // setExtras and setUnknownIds store their value without touching any flag.
    public static class Builder implements ModelBuilder {
        protected String userNotificationId;
        protected String destinationUrl;
        protected List<PushChannel> displayLocs;
        protected NotificationItem item;
        protected List<NotificationButton> notificationActions;
        protected LinkedText notificationText;
        protected Post post;
        protected Profile profile;
        protected Timestamp timeAdded;
        protected Timestamp updatedAt;
        private ObjectNode extras;
        private List<String> unknownIds;
        /**
         * Flags are never cleared once set, so a reused builder keeps every field it has marked,
         * and each build snapshots them all.
         */
        private MutablePresence presence = new MutablePresence();

        @Override
        public Model buildModel() {
            return build();
        }

        public Builder() {}

        public Builder(Notification notification) {
            set(notification);
        }

        /**
         * Copies only the fields whose presence flag is set, so calling set on a partly filled
         * builder overlays the present fields and keeps the rest. Extras and unknownIds are always
         * replaced, even with null.
         */
        public Builder set(Notification notification) {
            if (notification.presence.userNotificationId) {
                setUserNotificationId(notification.userNotificationId);
            }
            if (notification.presence.destinationUrl) {
                setDestinationUrl(notification.destinationUrl);
            }
            if (notification.presence.displayLocs) {
                setDisplayLocs(notification.displayLocs);
            }
            if (notification.presence.item) {
                setItem(notification.item);
            }
            if (notification.presence.notificationActions) {
                setNotificationActions(notification.notificationActions);
            }
            if (notification.presence.notificationText) {
                setNotificationText(notification.notificationText);
            }
            if (notification.presence.post) {
                setPost(notification.post);
            }
            if (notification.presence.profile) {
                setProfile(notification.profile);
            }
            if (notification.presence.timeAdded) {
                setTimeAdded(notification.timeAdded);
            }
            if (notification.presence.updatedAt) {
                setUpdatedAt(notification.updatedAt);
            }
            setExtras(notification.extras);
            setUnknownIds(notification.unknownIds);
            return this;
        }

        public Builder setUserNotificationId(String value) {
            // Presence is marked before the value is stored, so passing null still makes the field
            // present, and toJson will emit its key.
            presence.userNotificationId = true;
            userNotificationId = JsonValues.copy(value);
            return this;
        }

        public Builder setDestinationUrl(String value) {
            presence.destinationUrl = true;
            destinationUrl = JsonValues.copy(value);
            return this;
        }

        public Builder setDisplayLocs(List<PushChannel> value) {
            presence.displayLocs = true;
            displayLocs = JsonValues.copy(value);
            return this;
        }

        public Builder setItem(NotificationItem value) {
            presence.item = true;
            item = JsonValues.copy(value);
            return this;
        }

        public Builder setNotificationActions(List<NotificationButton> value) {
            presence.notificationActions = true;
            notificationActions = JsonValues.copy(value);
            return this;
        }

        public Builder setNotificationText(LinkedText value) {
            presence.notificationText = true;
            notificationText = JsonValues.copy(value);
            return this;
        }

        public Builder setPost(Post value) {
            presence.post = true;
            post = JsonValues.copy(value);
            return this;
        }

        public Builder setProfile(Profile value) {
            presence.profile = true;
            profile = JsonValues.copy(value);
            return this;
        }

        public Builder setTimeAdded(Timestamp value) {
            presence.timeAdded = true;
            timeAdded = JsonValues.copy(value);
            return this;
        }

        public Builder setUpdatedAt(Timestamp value) {
            presence.updatedAt = true;
            updatedAt = JsonValues.copy(value);
            return this;
        }

        public Builder setExtras(ObjectNode value) {
            // The node is kept as given here and only goes through JsonValues.copyNode when the
            // constructor runs.
            extras = value;
            return this;
        }

        public Builder setUnknownIds(List<String> value) {
            unknownIds = value;
            return this;
        }

        public Notification build() {
            // Each call yields a new Notification with its own flag snapshot, so the builder can
            // be changed and built again.
            return new Notification(this, new PresenceFlags(presence));
        }
    }
}
