/*
 * Holds one layout description as final fields, each paired with a flag in Presence that records
 * whether it was explicitly set. Instances come only from Builder.build(), which fills Builder
 * from fromJson, from Serializer.read, or from another instance through copyFrom. fromJson removes
 * each known key from a copy of the input and keeps whatever is left as unknown fields; toJson
 * writes back only the fields whose presence flag is set, then the unknown fields. Parceling,
 * toString and the Android CREATOR all go through that JSON form. Serializer writes the fields to
 * a FieldWriter in a fixed order that its read method must consume flag by flag.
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
import com.garlelio.sdk2.api.generated.enums.ContentSource;
import com.garlelio.sdk2.api.generated.enums.ReadingFeature;
import com.garlelio.sdk2.api.generated.enums.ViewType;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LayoutData implements Parcelable, NodeAction, Authenticated {

    /**
     * Method reference to fromJson; getParser hands it out, so any caller parsing through it gets
     * the same null handling and unknown-field capture as fromJson.
     */
    public static final Parser<LayoutData> JSON_PARSER = LayoutData::fromJson;

    /**
     * Parcel round trip is a JSON round trip: writeToParcel stores toJson() as one string and
     * readFromParcel parses it back. Presence survives because toJson emits exactly the present
     * keys and fromJson marks each key it finds.
     */
    public static final Creator<LayoutData> CREATOR = new Creator<LayoutData>() {
        @Override
        public LayoutData createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public LayoutData[] newArray(int size) {
            return createArray(size);
        }

        public LayoutData readFromParcel(Parcel parcel) {
            return LayoutData.fromJson(JsonValues.parse(parcel.readString()));
        }

        public LayoutData[] createArray(int size) {
            return new LayoutData[size];
        }
    };

    public static final Serializer SERIALIZER = new Serializer();

    /**
     * Tells an unset field apart from one set to null. toJson, copyFrom and Serializer.write
     * consult it; equals and hashCode do not.
     */
    public final Presence presence;

    public final ContentSource connectionType;

    public final String contentType;

    public final Map<String, String> params;

    public final ViewType model;

    public final LayoutRefresh refreshType;

    public final LayoutAnalytics analytics;

    public final List<LayoutButton> actions;

    public final List<FeedItem> feedItems;

    public final List<Item> items;

    public final List<Profile> profiles;

    public final List<Search> lists;

    public final String bodyText;

    public final String titleText;

    public final List<ReadingFeature> flags;

    /**
     * JSON members that fromJson did not recognise; toJson merges them back into the output and
     * equals compares them as JSON.
     */
    private final ObjectNode unknownFields;

    /**
     * Read from the "_unknownIds" key. hashCode hashes the matching unknownFields entries in this
     * list's order, and equals checks the union of both sides' ids.
     */
    private final List<String> unknownIds;

    /**
     * Private, so Builder.build() is the only way in; presence arrives as a snapshot separate from
     * the builder's values.
     */
    private LayoutData(Builder builder, Presence presence) {
        this.presence = presence;
        this.connectionType = (ContentSource) JsonValues.copy(builder.connectionType);
        this.contentType = JsonValues.copy(builder.contentType);
        this.params = JsonValues.copy(builder.params);
        this.model = (ViewType) JsonValues.copy(builder.model);
        this.refreshType = JsonValues.copy(builder.refreshType);
        this.analytics = JsonValues.copy(builder.analytics);
        this.actions = JsonValues.copy(builder.actions);
        this.feedItems = JsonValues.copy(builder.feedItems);
        this.items = JsonValues.copy(builder.items);
        this.profiles = JsonValues.copy(builder.profiles);
        this.lists = JsonValues.copy(builder.lists);
        this.bodyText = JsonValues.copy(builder.bodyText);
        this.titleText = JsonValues.copy(builder.titleText);
        this.flags = JsonValues.copy(builder.flags);

        this.unknownFields = JsonValues.copyNode(builder.unknownFields);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    @Override
    public Model resolve(Model oldModel) {
        return replaceItem(oldModel);
    }

    @Override
    public Model identity() {
        return toIdentity();
    }

    /**
     * Always returns null, so identity() also yields null for every instance.
     */
    public LayoutData toIdentity() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null or a JSON null gives null; any other node is cast to ObjectNode, so a non-object input
     * throws ClassCastException. The deep copy lets the removals below run without changing the
     * caller's node.
     */
    public static LayoutData fromJson(JsonNode __node) {
        if (__node == null || __node.isNull()) return null;
        ObjectNode node = (ObjectNode) __node;
        node = node.deepCopy();
        Builder b = new Builder();

        // Each known key is removed before its setter runs, and a setter runs only when the key
        // exists, so presence mirrors the input keys. Example: {"contentType":"x","extra":1}
        // yields contentType present, every other field absent, and unknownFields {"extra":1}.
        __node = node.remove("connectionType");
        if (__node != null) {
            b.setConnectionType(ContentSource.fromJson(__node));
        }

        __node = node.remove("contentType");
        if (__node != null) {
            b.setContentType(JsonValues.asString(__node));
        }

        __node = node.remove("params");
        if (__node != null) {
            b.setParams(JsonValues.readMap(__node, JsonValues.STRING_PARSER));
        }

        __node = node.remove("model");
        if (__node != null) {
            b.setModel(ViewType.fromJson(__node));
        }

        __node = node.remove("refreshType");
        if (__node != null) {
            b.setRefreshType(LayoutRefresh.fromJson(__node));
        }

        __node = node.remove("analytics");
        if (__node != null) {
            b.setAnalytics(LayoutAnalytics.fromJson(__node));
        }

        __node = node.remove("actions");
        if (__node != null) {
            b.setActions(JsonValues.readList(__node, LayoutButton.parser));
        }

        // JSON keys for the four child lists are singular ("feedItem", "item", "profile", "list")
        // while the fields are plural; toJson and toMap use the same singular keys.
        __node = node.remove("feedItem");
        if (__node != null) {
            b.setFeedItems(JsonValues.readList(__node, FeedItem.WITH_CHILD_READER));
        }

        __node = node.remove("item");
        if (__node != null) {
            b.setItems(JsonValues.readList(__node, Item.PARSER));
        }

        __node = node.remove("profile");
        if (__node != null) {
            b.setProfiles(JsonValues.readList(__node, Profile.parser));
        }

        __node = node.remove("list");
        if (__node != null) {
            b.setLists(JsonValues.readList(__node, Search.parser));
        }

        __node = node.remove("bodyText");
        if (__node != null) {
            b.setBodyText(JsonValues.asString(__node));
        }

        __node = node.remove("titleText");
        if (__node != null) {
            b.setTitleText(JsonValues.asString(__node));
        }

        __node = node.remove("flags");
        if (__node != null) {
            b.setFlags(JsonValues.readList(__node, ReadingFeature.parser));
        }

        // Removed before the size check so the id list itself never lands among the unknown
        // fields.
        __node = node.remove("_unknownIds");
        b.setUnknownIds(JsonValues.readList(__node, JsonValues.STRING_PARSER));

        // Only a non-empty remainder is stored, so input with known keys only leaves unknownFields
        // null.
        if (node.size() > 0) {
            b.setUnknownFields(node);
        }

        return b.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode o = JsonValues.OBJECT_MAPPER.createObjectNode();

        if (presence.actions) o.put("actions", JsonValues.toJsonValue(actions));
        if (presence.analytics) o.put("analytics", JsonValues.toJsonValue(analytics));
        if (presence.bodyText) o.put("bodyText", JsonValues.toJsonValue(bodyText));
        if (presence.connectionType) o.put("connectionType", JsonValues.toJsonValue(connectionType));
        if (presence.contentType) o.put("contentType", JsonValues.toJsonValue(contentType));
        if (presence.feedItems) o.put("feedItem", JsonValues.toJsonValue(feedItems));
        if (presence.flags) o.put("flags", JsonValues.toJsonValue(flags));
        if (presence.items) o.put("item", JsonValues.toJsonValue(items));
        if (presence.lists) o.put("list", JsonValues.toJsonValue(lists));
        if (presence.model) o.put("model", JsonValues.toJsonValue(model));
        if (presence.params) o.put("params", JsonValues.toJsonValue(params));
        if (presence.profiles) o.put("profile", JsonValues.toJsonValue(profiles));
        if (presence.refreshType) o.put("refreshType", JsonValues.toJsonValue(refreshType));
        if (presence.titleText) o.put("titleText", JsonValues.toJsonValue(titleText));

        // putAll runs after the known fields, so an unknown key with a known key's name would
        // replace it; fromJson never keeps such a key because it removes every known key first.
        if (unknownFields != null) o.putAll(unknownFields);
        JsonValues.put(o, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return o;
    }

    @Override
    public String getTypeName() {
        return "LayoutData";
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public String toCacheKey() {
        // Built from the type name and a fresh empty object node, so the key does not depend on
        // any field and is the same for every instance.
        return getTypeName() + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        // Uses the full toJson output, so unknown fields appear in the text too.
        return getTypeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // Uses IDENTITY, which hashCodeWith treats as STATE, so hashCode equals
        // hashCodeWith(STATE).
        return hashCodeWith(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeWith(Model.EqualityMode mode) {
        // null falls to IDENTITY and IDENTITY to STATE, so these three modes give one hash; only
        // other modes reach the nested Equality.hash calls differently.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
        int result=0;

        // Unknown values listed in unknownIds are folded in first in list order; the whole
        // unknownFields node is folded in again at the end.
        if (unknownIds != null && unknownFields != null) {
            for (String key : unknownIds) {
                JsonNode v = unknownFields.get(key);
                result = 31 * result + (v != null ? v.hashCode() : 0);
            }
        }

        // Standard 31-multiplier fold: each step is 31 * result + fieldHash, with 0 for null.
        // Nested model fields and lists go through Equality.hash so the mode reaches them.
        result = 31 * result + (connectionType != null ? connectionType.hashCode() : 0);
        result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
        result = 31 * result + (params != null ? params.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, refreshType);
        result = 31 * result + Equality.hash(mode, analytics);
        result = 31 * result + (actions != null ? Equality.hash(mode, actions) : 0);
        result = 31 * result + (feedItems != null ? Equality.hash(mode, feedItems) : 0);
        result = 31 * result + (items != null ? Equality.hash(mode, items) : 0);
        result = 31 * result + (profiles != null ? Equality.hash(mode, profiles) : 0);
        result = 31 * result + (lists != null ? Equality.hash(mode, lists) : 0);
        result = 31 * result + (bodyText != null ? bodyText.hashCode() : 0);
        result = 31 * result + (titleText != null ? titleText.hashCode() : 0);
        result = 31 * result + (flags != null ? flags.hashCode() : 0);
        result = 31 * result + (unknownFields != null ? unknownFields.hashCode() : 0);

        return result;
    }

    @Override
    public boolean equals(Object that) {
        // Same IDENTITY-to-STATE mapping as hashCode, which keeps equals and hashCode on the same
        // mode.
        return equalsWith(Model.EqualityMode.IDENTITY, that);
    }

    @Override
    public boolean equalsWith(Model.EqualityMode mode, Object that) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        if (this == that) return true;
        // Exact class match, so an instance of a subclass never equals a LayoutData.
        if (that == null || getClass() != that.getClass()) return false;

        LayoutData thatObject = (LayoutData) that;

        // Keys come from both sides; a key listed on one side only compares that side's value with
        // null, so it fails unless the value is also missing there.
        if (unknownIds != null || thatObject.unknownIds != null) {
            Set<String> keys = new HashSet<>();
            if (unknownIds != null) keys.addAll(unknownIds);
            if (thatObject.unknownIds != null) keys.addAll(thatObject.unknownIds);
            for (String key : keys) {
                JsonNode node = unknownFields != null ? unknownFields.get(key) : null;
                JsonNode node2 = thatObject.unknownFields != null ? thatObject.unknownFields.get(key) : null;
                if (!JsonComparator.areEqual(node, node2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }

        // Presence is not compared: an unset field and a field set to null are equal here.
        if (connectionType != null ? !connectionType.equals(thatObject.connectionType) : thatObject.connectionType != null) return false;
        if (contentType != null ? !contentType.equals(thatObject.contentType) : thatObject.contentType != null) return false;
        if (params != null ? !params.equals(thatObject.params) : thatObject.params != null) return false;
        if (model != null ? !model.equals(thatObject.model) : thatObject.model != null) return false;
        if (!Equality.areEqual(mode, refreshType, thatObject.refreshType)) return false;
        if (!Equality.areEqual(mode, analytics, thatObject.analytics)) return false;
        if (!Equality.areEqual(mode, actions, thatObject.actions)) return false;
        if (!Equality.areEqual(mode, feedItems, thatObject.feedItems)) return false;
        if (!Equality.areEqual(mode, items, thatObject.items)) return false;
        if (!Equality.areEqual(mode, profiles, thatObject.profiles)) return false;
        if (!Equality.areEqual(mode, lists, thatObject.lists)) return false;
        if (bodyText != null ? !bodyText.equals(thatObject.bodyText) : thatObject.bodyText != null) return false;
        if (titleText != null ? !titleText.equals(thatObject.titleText) : thatObject.titleText != null) return false;
        if (flags != null ? !flags.equals(thatObject.flags) : thatObject.flags != null) return false;

        // Compares the whole unknownFields nodes in ANY_NUMERICAL mode, so two null nodes pass and
        // unknown keys outside unknownIds are still checked.
        if (!JsonComparator.areEqual(unknownFields, thatObject.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getParser() {
        return JSON_PARSER;
    }

    @Override
    public ObjectNode getNode() {
        // Hands out a deep copy, so callers cannot change this instance's unknown fields through
        // it.
        return unknownFields != null ? unknownFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("refreshType", refreshType);
        map.put("analytics", analytics);
        map.put("actions", actions);
        map.put("feedItem", feedItems);
        map.put("item", items);
        map.put("profile", profiles);
        map.put("list", lists);
        return map;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.NONE;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The flags argument is ignored; the whole object travels as its JSON string.
        out.writeString(toJson().toString());
    }

    @Override
    public void visit(Visitable.Visitor visitor) {
        if (feedItems != null) visitor.visit(feedItems, true);
        if (items != null) visitor.visit(items, true);
        if (profiles != null) visitor.visit(profiles, false);
    }

    /**
     * Checks FeedItem, Item, then Profile, and only the first list whose type matches and that
     * contains oldModel is changed. contains and indexOf use equals, so oldModel replaces the
     * first element equal to it: items [a, b, c] with oldModel equal to b give [a, oldModel, c].
     * The result comes from Builder(this), so all other fields, presence and unknown data carry
     * over; with no match the result is null.
     */
    public LayoutData replaceItem(Model oldModel) {
        if (oldModel instanceof FeedItem && feedItems != null && feedItems.contains(oldModel)) {
            List<FeedItem> newValue = new ArrayList<>(feedItems);
            newValue.set(feedItems.indexOf(oldModel), ((FeedItem) oldModel));
            return new Builder(this).setFeedItems(newValue).build();
        } else if (oldModel instanceof Item && items != null && items.contains(oldModel)) {
            List<Item> newValue = new ArrayList<>(items);
            newValue.set(items.indexOf(oldModel), ((Item) oldModel));
            return new Builder(this).setItems(newValue).build();
        } else if (oldModel instanceof Profile && profiles != null && profiles.contains(oldModel)) {
            List<Profile> newValue = new ArrayList<>(profiles);
            newValue.set(profiles.indexOf(oldModel), ((Profile) oldModel));
            return new Builder(this).setProfiles(newValue).build();
        } else {
            return null;
        }
    }

    /**
     * Mutable flags set by Builder setters; build() freezes them into a Presence.
     */
    private static class PresenceBuilder {
        private boolean connectionType;
        private boolean contentType;
        private boolean params;
        private boolean model;
        private boolean refreshType;
        private boolean analytics;
        private boolean actions;
        private boolean feedItems;
        private boolean items;
        private boolean profiles;
        private boolean lists;
        private boolean bodyText;
        private boolean titleText;
        private boolean flags;
    }

    /**
     * Each setter marks its field present before storing it, so calling a setter with null still
     * makes the field present. Flags are never cleared, and the builder can be built more than
     * once.
     */
    public static class Builder implements ModelBuilder {
        protected ContentSource connectionType;

        protected String contentType;

        protected Map<String, String> params;

        protected ViewType model;

        protected LayoutRefresh refreshType;

        protected LayoutAnalytics analytics;

        protected List<LayoutButton> actions;

        protected List<FeedItem> feedItems;

        protected List<Item> items;

        protected List<Profile> profiles;

        protected List<Search> lists;

        protected String bodyText;

        protected String titleText;

        protected List<ReadingFeature> flags;

        private ObjectNode unknownFields;

        private List<String> unknownIds;

        private PresenceBuilder presence = new PresenceBuilder();

        public Builder() { }

        /**
         * Same as new Builder() followed by copyFrom.
         */
        public Builder(LayoutData copyFrom) {
            copyFrom(copyFrom);
        }

        /**
         * Only fields present in the source are set, so presence carries over exactly; fields
         * unset in the source keep whatever this builder already holds. Unknown fields and ids are
         * stored by reference here, with no presence flag.
         */
        public Builder copyFrom(LayoutData copyFrom) {
            if (copyFrom.presence.connectionType) setConnectionType(copyFrom.connectionType);
            if (copyFrom.presence.contentType) setContentType(copyFrom.contentType);
            if (copyFrom.presence.params) setParams(copyFrom.params);
            if (copyFrom.presence.model) setModel(copyFrom.model);
            if (copyFrom.presence.refreshType) setRefreshType(copyFrom.refreshType);
            if (copyFrom.presence.analytics) setAnalytics(copyFrom.analytics);
            if (copyFrom.presence.actions) setActions(copyFrom.actions);
            if (copyFrom.presence.feedItems) setFeedItems(copyFrom.feedItems);
            if (copyFrom.presence.items) setItems(copyFrom.items);
            if (copyFrom.presence.profiles) setProfiles(copyFrom.profiles);
            if (copyFrom.presence.lists) setLists(copyFrom.lists);
            if (copyFrom.presence.bodyText) setBodyText(copyFrom.bodyText);
            if (copyFrom.presence.titleText) setTitleText(copyFrom.titleText);
            if (copyFrom.presence.flags) setFlags(copyFrom.flags);

            setUnknownFields(copyFrom.unknownFields);
            setUnknownIds(copyFrom.unknownIds);
            return this;
        }

        @Override
        public Model buildModel() {
            return build();
        }

        /**
         * Every setter below follows this pattern: set the presence flag, then store the value
         * through JsonValues.copy.
         */
        public Builder setConnectionType(ContentSource val) {
            this.presence.connectionType = true;
            this.connectionType = (ContentSource) JsonValues.copy(val);
            return this;
        }

        public Builder setContentType(String val) {
            this.presence.contentType = true;
            this.contentType = JsonValues.copy(val);
            return this;
        }

        public Builder setParams(Map<String, String> val) {
            this.presence.params = true;
            this.params = JsonValues.copy(val);
            return this;
        }

        public Builder setModel(ViewType val) {
            this.presence.model = true;
            this.model = (ViewType) JsonValues.copy(val);
            return this;
        }

        public Builder setRefreshType(LayoutRefresh val) {
            this.presence.refreshType = true;
            this.refreshType = JsonValues.copy(val);
            return this;
        }

        public Builder setAnalytics(LayoutAnalytics val) {
            this.presence.analytics = true;
            this.analytics = JsonValues.copy(val);
            return this;
        }

        public Builder setActions(List<LayoutButton> val) {
            this.presence.actions = true;
            this.actions = JsonValues.copy(val);
            return this;
        }

        public Builder setFeedItems(List<FeedItem> val) {
            this.presence.feedItems = true;
            this.feedItems = JsonValues.copy(val);
            return this;
        }

        public Builder setItems(List<Item> val) {
            this.presence.items = true;
            this.items = JsonValues.copy(val);
            return this;
        }

        public Builder setProfiles(List<Profile> val) {
            this.presence.profiles = true;
            this.profiles = JsonValues.copy(val);
            return this;
        }

        public Builder setLists(List<Search> val) {
            this.presence.lists = true;
            this.lists = JsonValues.copy(val);
            return this;
        }

        public Builder setBodyText(String val) {
            this.presence.bodyText = true;
            this.bodyText = JsonValues.copy(val);
            return this;
        }

        public Builder setTitleText(String val) {
            this.presence.titleText = true;
            this.titleText = JsonValues.copy(val);
            return this;
        }

        public Builder setFlags(List<ReadingFeature> val) {
            this.presence.flags = true;
            this.flags = JsonValues.copy(val);
            return this;
        }

        /**
         * Stored as given; the LayoutData constructor passes it through JsonValues.copyNode.
         */
        public Builder setUnknownFields(ObjectNode unknownFields) {
            this.unknownFields = unknownFields;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * A new Presence per call, so setters used on this builder after build() do not change the
         * flags of instances already built.
         */
        public LayoutData build() {
            return new LayoutData(this, new Presence(presence));
        }
    }

    /**
     * Final per-field flags, one for each data field of LayoutData; true means the field was
     * explicitly set, even if its value is null.
     */
    public static class Presence {

        public final boolean connectionType;

        public final boolean contentType;

        public final boolean params;

        public final boolean model;

        public final boolean refreshType;

        public final boolean analytics;

        public final boolean actions;

        public final boolean feedItems;

        public final boolean items;

        public final boolean profiles;

        public final boolean lists;

        public final boolean bodyText;

        public final boolean titleText;

        public final boolean flags;

        /**
         * Private, so only code inside LayoutData, in practice Builder.build(), can create one.
         */
        private Presence(PresenceBuilder builder) {

            this.connectionType = builder.connectionType;
            this.contentType = builder.contentType;
            this.params = builder.params;
            this.model = builder.model;
            this.refreshType = builder.refreshType;
            this.analytics = builder.analytics;
            this.actions = builder.actions;
            this.feedItems = builder.feedItems;
            this.items = builder.items;
            this.profiles = builder.profiles;
            this.lists = builder.lists;
            this.bodyText = builder.bodyText;
            this.titleText = builder.titleText;
            this.flags = builder.flags;
        }
    }

    /**
     * The order of writes in write() has to match the order of reads in read field by field,
     * because the reader uses each flag in sequence.
     */
    public static class Serializer implements Codec<LayoutData, FieldWriter, FieldReader, Serializer.ReadState> {

        @Override
        public void write(FieldWriter writer, LayoutData value) {
            write(writer, value, true);
        }

        /**
         * Writes the fields of the value; when presence is false, every field is written as absent.
         */
        public void write(FieldWriter writer, LayoutData value, boolean presence) {
            // 13 slots are skipped: one for the value itself plus the twelve plain fields; the two
            // nested mappers still run with presence false so they write their own absent markers.
            if (!presence) {
                writer.skip(13);
                LayoutAnalytics.MAPPER.writeWith(writer, null, false);
                LayoutRefresh.MAPPER.write(writer, null, false);
                return;
            }

            // A null value is handed to write and the nested mappers get null. The remaining
            // fields are skipped.
            if (value == null) {
                writer.write(value, true);
                LayoutAnalytics.MAPPER.writeWith(writer, null, false);
                LayoutRefresh.MAPPER.write(writer, null, false);
                return;
            }

            // Order after the value slot is alphabetical by field name: actions, analytics,
            // bodyText, connectionType, contentType, feedItems, flags, items, lists, model,
            // params, profiles, refreshType, titleText. read consumes flags in exactly this order.
            writer.write(value, true);
            writer.write(value.actions, value.presence.actions);
            LayoutAnalytics.MAPPER.writeWith(writer, value.analytics, value.presence.analytics);
            writer.write(value.bodyText, value.presence.bodyText);
            writer.write(value.connectionType, value.presence.connectionType);
            writer.write(value.contentType, value.presence.contentType);
            writer.write(value.feedItems, value.presence.feedItems);
            writer.write(value.flags, value.presence.flags);
            writer.write(value.items, value.presence.items);
            writer.write(value.lists, value.presence.lists);
            writer.write(value.model, value.presence.model);
            writer.write(value.params, value.presence.params);
            writer.write(value.profiles, value.presence.profiles);
            LayoutRefresh.MAPPER.write(writer, value.refreshType, value.presence.refreshType);
            writer.write(value.titleText, value.presence.titleText);
        }

        @Override
        public Builder read(FieldReader reader, ReadState state) {
            Builder b = new Builder();

            if (reader.readFlag()) {
                // Actions need two inputs from state: the actions schema and the converter holder
                // made from the second actions schema.
                reader.readValue(state.actions, state.actionButtons, value -> b.setActions((List) value));
            }
            if (reader.readFlag(4)) {
                reader.readValue(
                        LayoutAnalytics.MAPPER,
                        state.analytics,
                        b::setAnalytics
                );
            }
            if (reader.readFlag()) {
                b.setBodyText(reader.readString());
            }
            if (reader.readFlag()) {
                // connectionType and model arrive as plain strings and are turned into enum values
                // through intern.
                b.setConnectionType(ContentSource.intern(reader.readString()));
            }
            if (reader.readFlag()) {
                b.setContentType(reader.readString());
            }
            if (reader.readFlag()) {
                reader.readValue(state.feedItems, null, value -> b.setFeedItems((List) value));
            }
            if (reader.readFlag()) {
                reader.readValue(state.flags, null, value -> b.setFlags((List) value));
            }
            if (reader.readFlag()) {
                reader.readValue(state.items, null, value -> b.setItems((List) value));
            }
            if (reader.readFlag()) {
                reader.readValue(state.lists, null, value -> b.setLists((List) value));
            }
            if (reader.readFlag()) {
                b.setModel(ViewType.intern(reader.readString()));
            }
            if (reader.readFlag()) {
                reader.readValue(state.params, null, value -> b.setParams((Map) value));
            }
            if (reader.readFlag()) {
                reader.readValue(state.profiles, null, value -> b.setProfiles((List) value));
            }
            // Unlike analytics, which uses its resolver from state, refreshType is read with a
            // null state.
            if (reader.readFlag(2)) {
                reader.readValue(
                        LayoutRefresh.MAPPER,
                        null,
                        b::setRefreshType
                );
            }
            if (reader.readFlag()) {
                b.setTitleText(reader.readString());
            }

            return b;
        }

        /**
         * Holds the schemas each list or map field needs during read, plus wrappers for analytics
         * and action buttons. The constructor takes its nine schemas in alphabetical order, which
         * differs from the field order, so callers must pass them by that position.
         */
        public static class ReadState extends ObjectType {
            public final Schema params;
            public final Schema actions;
            public final Schema feedItems;
            public final Schema items;
            public final Schema profiles;
            public final Schema lists;
            public final Schema flags;
            public final LayoutAnalytics.Mapper.Resolver analytics;
            public final LayoutButton.Converter.Holder actionButtons;

            public ReadState(Schema actions, Schema actions2, Schema analytics, Schema feedItems, Schema flags, Schema items, Schema lists, Schema params, Schema profiles) {
                // All nine schemas, including both actions schemas, go to ObjectType in the same
                // order they were received.
                super(actions, actions2, analytics, feedItems, flags, items, lists, params, profiles);
                this.params = params;
                this.actions = actions;
                this.feedItems = feedItems;
                this.items = items;
                this.profiles = profiles;
                this.lists = lists;
                this.flags = flags;
                // The analytics schema is kept only inside this resolver, and the second actions
                // schema only inside the button converter holder.
                this.analytics = new LayoutAnalytics.Mapper.Resolver(analytics);
                this.actionButtons = new LayoutButton.Converter.Holder(actions2);
            }
        }
    }
}
