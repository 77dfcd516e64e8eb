/*
 * Models a "scrolled" action as an immutable value that is built through a nested Builder, read
 * from JSON by fromJson and written back by toJson. Each Builder setter stores a value and raises
 * a matching flag in a FieldSetBuilder. build() freezes those flags into a FieldSet, so an
 * instance records which fields were explicitly set, and toJson, toCacheKey and copyFrom emit or
 * copy only those fields. JSON keys that fromJson does not recognise are kept in extraNode and
 * written back unchanged, so a fromJson/toJson round trip keeps them. Parcelling goes through the
 * same JSON text, and equality and hashing compare field values plus the leftover JSON.
 */
package com.garlelio.sdk2.api.generated.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.codec.Url;
import com.garlelio.sdk2.api.generated.enums.Stage;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.generated.thing.Position;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable.Visitor;
import com.garlelio.util.json.JsonComparator;
import com.garlelio.util.json.JsonComparator.ComparisonMode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Scrolled implements android.os.Parcelable, NodeAction, Authenticated, Action {

    /**
     * Instance constant that is identical for every object; toJson writes it under "action", and
     * equalsFor and hashCodeFor include it even though it can never differ.
     */
    public final String action = "scrolled";

    /**
     * Records which fields were set explicitly, which is separate from whether a field is null: a
     * field set to null has its flag true but a null value. Equality and hashing ignore this
     * object.
     */
    public final FieldSet fieldSet;

    public final Timestamp time;

    public final ActionContext context;

    public final String itemId;

    public final Url url;

    public final String uniqueId;

    public final Integer nodeIndex;

    public final Integer page;

    public final Integer percent;

    public final Integer section;

    public final Timestamp timeUpdated;

    public final Integer timeSpent;

    public final Stage view;

    public final Item item;

    public final Position position;

    /**
     * Holds every top-level JSON key that fromJson did not consume, or null when none were left
     * over.
     */
    private final ObjectNode extraNode;

    /**
     * Names of keys inside extraNode that equality and hashing inspect one by one; it is read from
     * the "_unknownIds" key.
     */
    private final List<String> unknownIds;

    /**
     * Private, so instances come only from Builder.build. Every field passes through
     * JsonValues.copy or copyNode; the view value is cast to EnumValue to select that overload of
     * copy.
     */
    private Scrolled(Builder builder, FieldSet fieldSet) {
        this.fieldSet = fieldSet;
        this.time = JsonValues.copy(builder.time);
        this.context = JsonValues.copy(builder.context);
        this.itemId = JsonValues.copy(builder.itemId);
        this.url = JsonValues.copy(builder.url);
        this.uniqueId = JsonValues.copy(builder.uniqueId);
        this.nodeIndex = JsonValues.copy(builder.nodeIndex);
        this.page = JsonValues.copy(builder.page);
        this.percent = JsonValues.copy(builder.percent);
        this.section = JsonValues.copy(builder.section);
        this.timeUpdated = JsonValues.copy(builder.timeUpdated);
        this.timeSpent = JsonValues.copy(builder.timeSpent);
        this.view = (Stage) JsonValues.copy((EnumValue) builder.view);
        this.item = JsonValues.copy(builder.item);
        this.position = JsonValues.copy(builder.position);
        this.extraNode = JsonValues.copyNode(builder.extraNode, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    @Override
    public String getActionName() {
        return "scrolled";
    }

    @Override
    public Parser getParser() {
        return FACTORY;
    }

    /**
     * Method reference so callers can parse this type generically; getParser hands it out.
     */
    public static final Parser<Scrolled> FACTORY = Scrolled::fromJson;

    /**
     * Returns null for a Java null or a JSON null. Any other non-object node fails the ObjectNode
     * cast with a ClassCastException.
     */
    public static Scrolled fromJson(JsonNode src) {
        if (src == null || src.isNull()) return null;
        ObjectNode root = (ObjectNode) src;
        // Keys are removed from root as they are read, and root may later become extraNode, so
        // working on a Jackson deep copy leaves the caller's node unmodified.
        root = root.deepCopy();
        Builder builder = new Builder();
        JsonNode timeNode = root.remove("time");
        // A setter runs only when its key is present, so its flag reflects presence in the source
        // JSON. A key whose value is JSON null still counts as set.
        if (timeNode != null) builder.setTime(JsonValues.toTimestamp(timeNode));
        JsonNode contextNode = root.remove("context");
        if (contextNode != null) builder.setContext(ActionContext.fromJson(contextNode));
        JsonNode itemIdNode = root.remove("item_id");
        if (itemIdNode != null) builder.setItemId(JsonValues.asString(itemIdNode));
        JsonNode urlNode = root.remove("url");
        if (urlNode != null) builder.setUrl(JsonValues.asUrl(urlNode));
        JsonNode uniqueIdNode = root.remove("unique_id");
        if (uniqueIdNode != null) builder.setUniqueId(JsonValues.asString(uniqueIdNode));
        JsonNode nodeIndexNode = root.remove("node_index");
        if (nodeIndexNode != null) builder.setNodeIndex(JsonValues.asInteger(nodeIndexNode));
        JsonNode pageNode = root.remove("page");
        if (pageNode != null) builder.setPage(JsonValues.asInteger(pageNode));
        JsonNode percentNode = root.remove("percent");
        if (percentNode != null) builder.setPercent(JsonValues.asInteger(percentNode));
        JsonNode sectionNode = root.remove("section");
        if (sectionNode != null) builder.setSection(JsonValues.asInteger(sectionNode));
        JsonNode timeUpdatedNode = root.remove("time_updated");
        if (timeUpdatedNode != null) builder.setTimeUpdated(JsonValues.toTimestamp(timeUpdatedNode));
        JsonNode timeSpentNode = root.remove("time_spent");
        if (timeSpentNode != null) builder.setTimeSpent(JsonValues.asInteger(timeSpentNode));
        JsonNode viewNode = root.remove("view");
        if (viewNode != null) builder.setView(Stage.fromJson(viewNode));
        // The action name is fixed, so its value is not read
        root.remove("action");
        JsonNode itemNode = root.remove("item");
        if (itemNode != null) builder.setItem(Item.fromJson(itemNode));
        JsonNode positionNode = root.remove("position");
        if (positionNode != null) builder.setPosition(Position.fromJson(positionNode));
        JsonNode unknownNode = root.remove("_unknownIds");
        // Runs even when the key is absent, in which case it passes a null node to readList.
        builder.setUnknownIds(JsonValues.readList(unknownNode, JsonValues.STRING_PARSER));
        // Whatever is left after all known keys are removed becomes extraNode. With
        // {"page":2,"foo":1}, extraNode is {"foo":1}. If nothing is left, extraNode stays null.
        if (root.size() > 0) builder.setExtraNode(root);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode dest = JsonValues.OBJECT_MAPPER.createObjectNode();
        // The initialized flag is always true, so "action" is always written.
        if (fieldSet.initialized) dest.put("action", JsonValues.toJsonValue(action));
        if (fieldSet.context) dest.put("context", JsonValues.toJsonValue(context));
        if (fieldSet.item) dest.put("item", JsonValues.toJsonValue(item));
        if (fieldSet.itemId) dest.put("item_id", JsonValues.toJsonValue(itemId));
        if (fieldSet.nodeIndex) dest.put("node_index", JsonValues.toJsonValue(nodeIndex));
        if (fieldSet.page) dest.put("page", JsonValues.toJsonValue(page));
        if (fieldSet.percent) dest.put("percent", JsonValues.toJsonValue(percent));
        if (fieldSet.position) dest.put("position", JsonValues.toJsonValue(position));
        if (fieldSet.section) dest.put("section", JsonValues.toJsonValue(section));
        if (fieldSet.time) dest.put("time", JsonValues.toJsonValue(time));
        if (fieldSet.timeSpent) dest.put("time_spent", JsonValues.toJsonValue(timeSpent));
        if (fieldSet.timeUpdated) dest.put("time_updated", JsonValues.toJsonValue(timeUpdated));
        if (fieldSet.uniqueId) dest.put("unique_id", JsonValues.toJsonValue(uniqueId));
        if (fieldSet.url) dest.put("url", JsonValues.toJsonValue(url));
        if (fieldSet.view) dest.put("view", JsonValues.toJsonValue(view));
        // Added after the known fields, so an extraNode key with the same name as a known field
        // replaces that field's value, following Jackson's putAll.
        if (extraNode != null) dest.putAll(extraNode);
        JsonValues.put(dest, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return dest;
    }

    /**
     * Builds a string key from the set scalar and context fields. item, position, the action name,
     * extraNode and unknownIds are left out, so two actions that differ only in item or position
     * produce the same key. The "ScrolledAction" prefix keeps keys apart from other types' keys
     * that have the same JSON body.
     */
    @Override
    public String toCacheKey() {
        ObjectNode dest = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (fieldSet.context) dest.put("context", JsonValues.toJsonValue(context));
        if (fieldSet.itemId) dest.put("item_id", JsonValues.toJsonValue(itemId));
        if (fieldSet.nodeIndex) dest.put("node_index", JsonValues.toJsonValue(nodeIndex));
        if (fieldSet.page) dest.put("page", JsonValues.toJsonValue(page));
        if (fieldSet.percent) dest.put("percent", JsonValues.toJsonValue(percent));
        if (fieldSet.section) dest.put("section", JsonValues.toJsonValue(section));
        if (fieldSet.time) dest.put("time", JsonValues.toJsonValue(time));
        if (fieldSet.timeSpent) dest.put("time_spent", JsonValues.toJsonValue(timeSpent));
        if (fieldSet.timeUpdated) dest.put("time_updated", JsonValues.toJsonValue(timeUpdated));
        if (fieldSet.uniqueId) dest.put("unique_id", JsonValues.toJsonValue(uniqueId));
        if (fieldSet.url) dest.put("url", JsonValues.toJsonValue(url));
        if (fieldSet.view) dest.put("view", JsonValues.toJsonValue(view));
        return "ScrolledAction" + dest.toString();
    }

    /**
     * Prefixes the full toJson output with getTypeName, for example
     * ScrolledAction{"action":"scrolled","page":2}.
     */
    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    /** Collects which fields were explicitly set on a builder. */
    private static class FieldSetBuilder {
        private boolean time;

        private boolean context;

        private boolean itemId;

        private boolean url;

        private boolean uniqueId;

        private boolean nodeIndex;

        private boolean page;

        private boolean percent;

        private boolean section;

        private boolean timeUpdated;

        private boolean timeSpent;

        private boolean view;

        private boolean item;

        private boolean position;

        private final boolean initialized;

        /**
         * Sets initialized to true. FieldSet also sets it to true and does not read it from here.
         */
        private FieldSetBuilder() {
            this.initialized = true;
        }
    }

    /** Which fields of an instance were explicitly set; the action name always is. */
    public static class FieldSet {
        public final boolean initialized;

        public final boolean time;

        public final boolean context;

        public final boolean itemId;

        public final boolean url;

        public final boolean uniqueId;

        public final boolean nodeIndex;

        public final boolean page;

        public final boolean percent;

        public final boolean section;

        public final boolean timeUpdated;

        public final boolean timeSpent;

        public final boolean view;

        public final boolean item;

        public final boolean position;

        /**
         * Copies the flag values at build time. Setter calls made on the Builder afterwards do not
         * change instances that were already built.
         */
        private FieldSet(FieldSetBuilder builder) {
            this.initialized = true;
            this.time = builder.time;
            this.context = builder.context;
            this.itemId = builder.itemId;
            this.url = builder.url;
            this.uniqueId = builder.uniqueId;
            this.nodeIndex = builder.nodeIndex;
            this.page = builder.page;
            this.percent = builder.percent;
            this.section = builder.section;
            this.timeUpdated = builder.timeUpdated;
            this.timeSpent = builder.timeSpent;
            this.view = builder.view;
            this.item = builder.item;
            this.position = builder.position;
        }
    }

    /**
     * Not thread-safe: setters change the builder's fields and flags in place. One Builder can
     * build several instances, and each gets its own FieldSet snapshot.
     */
    public static class Builder implements ModelBuilder {
        protected Timestamp time;

        protected ActionContext context;

        protected String itemId;

        protected Url url;

        protected String uniqueId;

        protected Integer nodeIndex;

        protected Integer page;

        protected Integer percent;

        protected Integer section;

        protected Timestamp timeUpdated;

        protected Integer timeSpent;

        protected Stage view;

        protected Item item;

        protected Position position;

        private FieldSetBuilder flags = new FieldSetBuilder();

        private ObjectNode extraNode;

        private List<String> unknownIds;

        /**
         * Lets generic ModelBuilder code build this type without knowing it.
         */
        @Override
        public Model buildModel() {
            return build();
        }

        public Builder() {
        }

        public Builder(Scrolled base) {
            copyFrom(base);
        }

        /**
         * Copies only fields whose flag is set on base, so the builder's flags match base and
         * toJson on a rebuilt instance emits the same keys. extraNode and unknownIds are taken as
         * they are, without flags.
         */
        public Scrolled.Builder copyFrom(Scrolled base) {
            if (base.fieldSet.time) setTime(base.time);
            if (base.fieldSet.context) setContext(base.context);
            if (base.fieldSet.itemId) setItemId(base.itemId);
            if (base.fieldSet.url) setUrl(base.url);
            if (base.fieldSet.uniqueId) setUniqueId(base.uniqueId);
            if (base.fieldSet.nodeIndex) setNodeIndex(base.nodeIndex);
            if (base.fieldSet.page) setPage(base.page);
            if (base.fieldSet.percent) setPercent(base.percent);
            if (base.fieldSet.section) setSection(base.section);
            if (base.fieldSet.timeUpdated) setTimeUpdated(base.timeUpdated);
            if (base.fieldSet.timeSpent) setTimeSpent(base.timeSpent);
            if (base.fieldSet.view) setView(base.view);
            if (base.fieldSet.item) setItem(base.item);
            if (base.fieldSet.position) setPosition(base.position);
            setExtraNode(base.extraNode);
            setUnknownIds(base.unknownIds);
            return this;
        }

        public Scrolled.Builder setTime(Timestamp val) {
            // The flag is raised even when val is null, so explicitly setting null makes toJson
            // write a JSON null rather than leave the key out.
            flags.time = true;
            this.time = JsonValues.copy(val);
            return this;
        }

        public Scrolled.Builder setContext(ActionContext val) {
            flags.context = true;
            this.context = JsonValues.copy(val);
            return this;
        }

        public Scrolled.Builder setItemId(String val) {
            flags.itemId = true;
            this.itemId = JsonValues.copy(val);
            return this;
        }

        public Scrolled.Builder setUrl(Url val) {
            flags.url = true;
            this.url = JsonValues.copy(val);
            return this;
        }

        public Scrolled.Builder setUniqueId(String val) {
            flags.uniqueId = true;
            this.uniqueId = JsonValues.copy(val);
            return this;
        }

        public Scrolled.Builder setNodeIndex(Integer val) {
            flags.nodeIndex = true;
            this.nodeIndex = JsonValues.copy(val);
            return this;
        }

        public Scrolled.Builder setPage(Integer val) {
            flags.page = true;
            this.page = JsonValues.copy(val);
            return this;
        }

        public Scrolled.Builder setPercent(Integer val) {
            flags.percent = true;
            this.percent = JsonValues.copy(val);
            return this;
        }

        public Scrolled.Builder setSection(Integer val) {
            flags.section = true;
            this.section = JsonValues.copy(val);
            return this;
        }

        public Scrolled.Builder setTimeUpdated(Timestamp val) {
            flags.timeUpdated = true;
            this.timeUpdated = JsonValues.copy(val);
            return this;
        }

        public Scrolled.Builder setTimeSpent(Integer val) {
            flags.timeSpent = true;
            this.timeSpent = JsonValues.copy(val);
            return this;
        }

        /**
         * The value is cast to EnumValue to select that overload of JsonValues.copy, and the
         * result is cast back to Stage.
         */
        public Scrolled.Builder setView(Stage val) {
            flags.view = true;
            this.view = (Stage) JsonValues.copy((EnumValue) val);
            return this;
        }

        public Scrolled.Builder setItem(Item val) {
            flags.item = true;
            this.item = JsonValues.copy(val);
            return this;
        }

        public Scrolled.Builder setPosition(Position val) {
            flags.position = true;
            this.position = JsonValues.copy(val);
            return this;
        }

        /**
         * Stores the node reference as given. The Scrolled constructor passes it through
         * JsonValues.copyNode when build runs.
         */
        public Scrolled.Builder setExtraNode(ObjectNode extraNode) {
            this.extraNode = extraNode;
            return this;
        }

        /**
         * Stores the list reference as given. No flag is raised, because unknownIds is never
         * controlled by the FieldSet.
         */
        public Scrolled.Builder setUnknownIds(List<String> unknowns) {
            this.unknownIds = unknowns;
            return this;
        }

        /**
         * Each call creates a new FieldSet from the current flags.
         */
        public Scrolled build() {
            return new Scrolled(this, new FieldSet(flags));
        }
    }

    /**
     * Uses IDENTITY mode, which hashCodeFor turns into STATE, so the hash depends on field values
     * and not on object identity.
     */
    @Override
    public int hashCode() {
        return hashCodeFor(EqualityMode.IDENTITY);
    }

    /**
     * A null mode or IDENTITY becomes STATE. context, item and position are hashed through
     * Equality.hash with that mode, and the other fields use their own hashCode. FieldSet does not
     * affect the result, so an explicitly set null and an unset field hash the same.
     */
    @Override
    public int hashCodeFor(EqualityMode mode) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        int result = 0;
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, context);
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
        result = 31 * result + (nodeIndex != null ? nodeIndex.hashCode() : 0);
        result = 31 * result + (page != null ? page.hashCode() : 0);
        result = 31 * result + (percent != null ? percent.hashCode() : 0);
        result = 31 * result + (section != null ? section.hashCode() : 0);
        result = 31 * result + (timeUpdated != null ? timeUpdated.hashCode() : 0);
        result = 31 * result + (timeSpent != null ? timeSpent.hashCode() : 0);
        result = 31 * result + (view != null ? view.hashCode() : 0);
        // Mixes in the extraNode value for each listed unknown key, in list order, with 0 for keys
        // that are missing. The whole extraNode is also hashed further down.
        if (unknownIds != null && extraNode != null) {
            for (String key : unknownIds) {
                JsonNode child = extraNode.get(key);
                result = 31 * result + (child != null ? child.hashCode() : 0);
            }
        }
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, item);
        result = 31 * result + Equality.hash(mode, position);
        result = 31 * result + (extraNode != null ? extraNode.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equalsFor(EqualityMode.IDENTITY, obj);
    }

    /**
     * Same mode rule as hashCodeFor. getClass() is compared, so an instance of a subclass never
     * equals a Scrolled.
     */
    @Override
    public boolean equalsFor(EqualityMode mode, Object obj) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Scrolled that = (Scrolled) obj;
        // Checks every key named by either side's unknownIds. A key missing from one side, or that
        // side having no extraNode, counts as null there. With ANY_NUMERICAL, numbers in different
        // forms may compare equal.
        if (unknownIds != null || that.unknownIds != null) {
            Set<String> allUnknowns = new HashSet<>();
            if (unknownIds != null) allUnknowns.addAll(unknownIds);
            if (that.unknownIds != null) allUnknowns.addAll(that.unknownIds);
            for (String key : allUnknowns) {
                JsonNode thisChild = extraNode != null ? extraNode.get(key) : null;
                JsonNode thatChild = that.extraNode != null ? that.extraNode.get(key) : null;
                if (!JsonComparator.areEqual(thisChild, thatChild, ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (time != null ? !time.equals(that.time) : that.time != null) return false;
        // context, item and position are compared through Equality with the chosen mode. The
        // scalar fields use plain equals, where two nulls count as equal.
        if (!Equality.areEqual(mode, context, that.context)) return false;
        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (uniqueId != null ? !uniqueId.equals(that.uniqueId) : that.uniqueId != null) return false;
        if (nodeIndex != null ? !nodeIndex.equals(that.nodeIndex) : that.nodeIndex != null) return false;
        if (page != null ? !page.equals(that.page) : that.page != null) return false;
        if (percent != null ? !percent.equals(that.percent) : that.percent != null) return false;
        if (section != null ? !section.equals(that.section) : that.section != null) return false;
        if (timeUpdated != null ? !timeUpdated.equals(that.timeUpdated) : that.timeUpdated != null) return false;
        if (timeSpent != null ? !timeSpent.equals(that.timeSpent) : that.timeSpent != null) return false;
        if (view != null ? !view.equals(that.view) : that.view != null) return false;
        if (action != null ? !action.equals(that.action) : that.action != null) return false;
        if (!Equality.areEqual(mode, item, that.item)) return false;
        if (!Equality.areEqual(mode, position, that.position)) return false;
        // Compares all leftover JSON as well. FieldSet is never compared, so a field set to null
        // and an unset field count as equal.
        if (!JsonComparator.areEqual(extraNode, that.extraNode, ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, only a string.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The whole object is written as a single JSON string, and flags is ignored. Because
        // toJson emits only the fields that were set, createFromParcel rebuilds the same FieldSet
        // from which keys are present.
        dest.writeString(toJson().toString());
    }

    public static final android.os.Parcelable.Creator<Scrolled> CREATOR = new android.os.Parcelable.Creator<Scrolled>() {
        @Override
        public Scrolled createFromParcel(android.os.Parcel in) {
            // Reverses writeToParcel by parsing the string and going through fromJson, so
            // unrecognised keys come back as extraNode.
            return Scrolled.fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public Scrolled[] newArray(int size) {
            return new Scrolled[size];
        }
    };

    public Timestamp getTime() {
        return time;
    }

    @Override
    public ActionContext getContext() {
        return context;
    }

    /**
     * Returns a Jackson deep copy, so changing the result leaves this instance's extraNode
     * unchanged.
     */
    @Override
    public ObjectNode getNode() {
        return extraNode != null ? extraNode.deepCopy() : null;
    }

    /**
     * Returns the stored list itself; no further copy is made at this point.
     */
    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    /**
     * Contains only the three nested models, including any that are null. Scalar fields are left
     * out.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("context", context);
        result.put("item", item);
        result.put("position", position);
        return result;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.USER;
    }

    /**
     * Reports only item to the visitor. context and position are not visited.
     */
    @Override
    public void collectReferences(Visitor visitor) {
        if (item != null) visitor.visit(item, true);
    }

    /**
     * Returns time, the Timestamp field; Timestamp must be assignable to TimeField for this to
     * compile.
     */
    @Override
    public TimeField getTimeField() {
        return getTime();
    }

    /**
     * Returns null when there is no item or replace does not equal it by replace's own equals.
     * Otherwise it rebuilds this action with all set fields and replace as the new item. A null
     * replace throws NullPointerException when item is non-null, and a replace that is equal but
     * not an Item fails the cast.
     */
    public Scrolled replaceItem(final Model replace) {
        if (item != null && replace.equals(item)) {
            return new Scrolled.Builder(this).setItem((Item) replace).build();
        }
        return null;
    }

    @Override
    public boolean isSimple() {
        return false;
    }

    /**
     * getEmptyBase always returns null, so this does too.
     */
    @Override
    public Model getBase() {
        return getEmptyBase();
    }

    /**
     * Delegates to replaceItem, so the result is null unless base equals the current item.
     */
    @Override
    public Model rebaseOnto(Model base) {
        return replaceItem(base);
    }

    public Scrolled getEmptyBase() {
        return null;
    }

    @Override
    public String getTypeName() {
        return "ScrolledAction";
    }
}
