/*
 * Pv is an immutable "pv" action record that is assembled through Builder, read from JSON by
 * fromJson, and written back by toJson. Each setter both stores a value and raises a matching flag
 * in a shared PresenceBuilder; build() freezes those flags into a Presence, so toJson emits only
 * the keys that were actually set. JSON keys that fromJson does not recognise are kept as extras
 * and written back unchanged. Parcel transport serialises the whole record as a JSON string and
 * restores it through fromJson. equals and hashCode cover every field, with context compared
 * according to an EqualityMode.
 */
package com.garlelio.sdk2.api.generated.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fields are public and final, so an instance never changes after construction. A null field can
 * mean either "never set" or "set to null"; only the matching Presence flag tells these two cases
 * apart.
 */
public class Pv implements Parcelable, NodeAction, Authenticated, Action {
    public final Timestamp time;
    public final ActionContext context;
    public final String section;
    public final String view;
    public final String event;
    public final String version;
    public final Integer eventType;
    public final Integer eventIdX;
    public final Integer eventIdY;
    public final Integer eventIdZ;

    /**
     * Holds the JSON members that fromJson did not map to a field, keyed by their original names;
     * it is null when there were none.
     */
    private final ObjectNode extras;
    private final List<String> unknownIds;
    /**
     * This is an instance constant rather than a static one, so equals and hashCode include it,
     * and toJson writes it under the "action" key.
     */
    public final String actionName = "pv";
    public final Presence presence;

    /**
     * The constructor is reached only through Builder.build(). It passes every builder value
     * through JsonValues.copy (and copyNode for extras), so this instance does not hold the
     * builder's fields directly. The exception is unknownIds, whose handling depends on what
     * JsonValues.copy does with a list.
     */
    private Pv(Builder builder, Presence presence) {
        this.presence = presence;
        time = JsonValues.copy(builder.time);
        context = JsonValues.copy(builder.context);
        section = JsonValues.copy(builder.section);
        view = JsonValues.copy(builder.view);
        event = JsonValues.copy(builder.event);
        version = JsonValues.copy(builder.version);
        eventType = JsonValues.copy(builder.eventType);
        eventIdX = JsonValues.copy(builder.eventIdX);
        eventIdY = JsonValues.copy(builder.eventIdY);
        eventIdZ = JsonValues.copy(builder.eventIdZ);
        extras = JsonValues.copyNode(builder.extras, new String[0]);
        unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Presence records which fields were explicitly set. This lets toJson leave a key out entirely
     * instead of writing it as JSON null.
     */
    public static class Presence {
        /**
         * built is a constant true, so toJson always writes the "action" key.
         */
        public final boolean built = true;
        public final boolean hasTime;
        public final boolean hasContext;
        public final boolean hasSection;
        public final boolean hasView;
        public final boolean hasEvent;
        public final boolean hasVersion;
        public final boolean hasEventType;
        public final boolean hasEventIdX;
        public final boolean hasEventIdY;
        public final boolean hasEventIdZ;

        /**
         * The flags are copied as booleans. If a setter is called again on the same Builder after
         * build(), the Presence already built does not change.
         */
        private Presence(Pv.PresenceBuilder builder) {
            this.hasTime = builder.hasTime;
            this.hasContext = builder.hasContext;
            this.hasSection = builder.hasSection;
            this.hasView = builder.hasView;
            this.hasEvent = builder.hasEvent;
            this.hasVersion = builder.hasVersion;
            this.hasEventType = builder.hasEventType;
            this.hasEventIdX = builder.hasEventIdX;
            this.hasEventIdY = builder.hasEventIdY;
            this.hasEventIdZ = builder.hasEventIdZ;
        }
    }

    /**
     * PresenceBuilder is the mutable flag set that each Builder setter updates. Presence later
     * takes a snapshot of it.
     */
    private static class PresenceBuilder {
        private final boolean built = true;
        private boolean hasTime;
        private boolean hasContext;
        private boolean hasSection;
        private boolean hasView;
        private boolean hasEvent;
        private boolean hasVersion;
        private boolean hasEventType;
        private boolean hasEventIdX;
        private boolean hasEventIdY;
        private boolean hasEventIdZ;
    }

    public static class Builder implements ModelBuilder {
        protected Timestamp time;
        protected ActionContext context;
        protected String section;
        protected String view;
        protected String event;
        protected String version;
        protected Integer eventType;
        protected Integer eventIdX;
        protected Integer eventIdY;
        protected Integer eventIdZ;

        private ObjectNode extras;
        private List<String> unknownIds;

        /**
         * A single flag object lives for the whole life of the Builder. A flag, once raised, stays
         * raised; calling setX(null) still marks X as present.
         */
        private Pv.PresenceBuilder flags = new Pv.PresenceBuilder();

        public Pv.Builder setTime(Timestamp val) {
            flags.hasTime = true;
            this.time = JsonValues.copy(val);
            return this;
        }

        public Pv.Builder setContext(ActionContext val) {
            flags.hasContext = true;
            this.context = JsonValues.copy(val);
            return this;
        }

        public Pv.Builder setSection(String val) {
            flags.hasSection = true;
            this.section = JsonValues.copy(val);
            return this;
        }

        public Pv.Builder setView(String val) {
            flags.hasView = true;
            this.view = JsonValues.copy(val);
            return this;
        }

        public Pv.Builder setEvent(String val) {
            flags.hasEvent = true;
            this.event = JsonValues.copy(val);
            return this;
        }

        public Pv.Builder setVersion(String val) {
            flags.hasVersion = true;
            this.version = JsonValues.copy(val);
            return this;
        }

        public Pv.Builder setEventType(Integer val) {
            flags.hasEventType = true;
            this.eventType = JsonValues.copy(val);
            return this;
        }

        public Pv.Builder setEventIdX(Integer val) {
            flags.hasEventIdX = true;
            this.eventIdX = JsonValues.copy(val);
            return this;
        }

        public Pv.Builder setEventIdY(Integer val) {
            flags.hasEventIdY = true;
            this.eventIdY = JsonValues.copy(val);
            return this;
        }

        public Pv.Builder setEventIdZ(Integer val) {
            flags.hasEventIdZ = true;
            this.eventIdZ = JsonValues.copy(val);
            return this;
        }

        /**
         * Unlike the field setters, setExtras and setUnknownIds raise no flag and store the
         * reference they are given. toJson writes extras whenever they are non-null.
         */
        public Pv.Builder setExtras(ObjectNode val) {
            this.extras = val;
            return this;
        }

        public Pv.Builder setUnknownIds(List<String> val) {
            this.unknownIds = val;
            return this;
        }

        @Override
        public Pv build() {
            return new Pv(this, new Presence(flags));
        }
    }

    /**
     * PARSER exposes fromJson as a Parser; getParser returns it.
     */
    public static final Parser<Pv> PARSER = Pv::fromJson;

    /**
     * A null reference or a JSON null yields null. Any other non-object node fails the cast with a
     * ClassCastException. The input is deep-copied first so that the removals below do not change
     * the caller's tree.
     */
    public static Pv fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        ObjectNode container = ((ObjectNode) node).deepCopy();
        Pv.Builder builder = new Pv.Builder();
        // Each known key is removed as it is read, so only unrecognised keys remain in the
        // container afterwards. A key that is present with an explicit JSON null still gives a
        // non-null node here, which sets its flag.
        JsonNode timeNode = container.remove("time");
        if (timeNode != null) builder.setTime(JsonValues.toTimestamp(timeNode));
        JsonNode contextNode = container.remove("context");
        if (contextNode != null) builder.setContext(ActionContext.fromJson(contextNode));
        JsonNode sectionNode = container.remove("section");
        if (sectionNode != null) builder.setSection(JsonValues.asString(sectionNode));
        JsonNode viewNode = container.remove("view");
        if (viewNode != null) builder.setView(JsonValues.asString(viewNode));
        JsonNode eventNode = container.remove("event");
        if (eventNode != null) builder.setEvent(JsonValues.asString(eventNode));
        JsonNode versionNode = container.remove("version");
        if (versionNode != null) builder.setVersion(JsonValues.asString(versionNode));
        JsonNode eventTypeNode = container.remove("event_type");
        if (eventTypeNode != null) builder.setEventType(JsonValues.asInteger(eventTypeNode));
        JsonNode eventIdXNode = container.remove("event_id_x");
        if (eventIdXNode != null) builder.setEventIdX(JsonValues.asInteger(eventIdXNode));
        JsonNode eventIdYNode = container.remove("event_id_y");
        if (eventIdYNode != null) builder.setEventIdY(JsonValues.asInteger(eventIdYNode));
        JsonNode eventIdZNode = container.remove("event_id_z");
        if (eventIdZNode != null) builder.setEventIdZ(JsonValues.asInteger(eventIdZNode));
        // "action" is dropped so it does not become an extra; toJson writes it again from
        // actionName. For example, {"action":"pv","view":"home","foo":1} sets view to "home",
        // leaves extras as {"foo":1}, and hasView is the only flag raised.
        container.remove("action");
        builder.setUnknownIds(JsonValues.readList(container.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // The leftover object becomes extras only when it still has at least one member. Otherwise
        // extras stays null.
        if (container.size() > 0) builder.setExtras(container);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Keys are written in alphabetical order. Because each field is guarded by its Presence
        // flag, a record read by fromJson writes back the same set of known keys it arrived with.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        // Model fields in alphabetical order
        if (presence.built) node.put("action", JsonValues.toJsonValue(actionName));
        if (presence.hasContext) node.put("context", JsonValues.toJsonValue(context));
        if (presence.hasEvent) node.put("event", JsonValues.toJsonValue(event));
        if (presence.hasEventIdX) node.put("event_id_x", JsonValues.toJsonValue(eventIdX));
        if (presence.hasEventIdY) node.put("event_id_y", JsonValues.toJsonValue(eventIdY));
        if (presence.hasEventIdZ) node.put("event_id_z", JsonValues.toJsonValue(eventIdZ));
        if (presence.hasEventType) node.put("event_type", JsonValues.toJsonValue(eventType));
        if (presence.hasSection) node.put("section", JsonValues.toJsonValue(section));
        if (presence.hasTime) node.put("time", JsonValues.toJsonValue(time));
        if (presence.hasVersion) node.put("version", JsonValues.toJsonValue(version));
        if (presence.hasView) node.put("view", JsonValues.toJsonValue(view));

        // Extra fields not explicitly defined.
        if (extras != null) node.putAll(extras);
        // The unknown-id list is written through JsonValues.put rather than node.put. Whether the
        // key appears when the list is null is decided inside JsonValues.
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return node;
    }
    @Override
    public String toDebugString() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        // Model fields in alphabetical order
        if (presence.hasContext) node.put("context", JsonValues.toJsonValue(context));
        if (presence.hasEvent) node.put("event", JsonValues.toJsonValue(event));
        if (presence.hasEventIdX) node.put("event_id_x", JsonValues.toJsonValue(eventIdX));
        if (presence.hasEventIdY) node.put("event_id_y", JsonValues.toJsonValue(eventIdY));
        if (presence.hasEventIdZ) node.put("event_id_z", JsonValues.toJsonValue(eventIdZ));
        if (presence.hasEventType) node.put("event_type", JsonValues.toJsonValue(eventType));
        if (presence.hasSection) node.put("section", JsonValues.toJsonValue(section));
        if (presence.hasTime) node.put("time", JsonValues.toJsonValue(time));
        if (presence.hasVersion) node.put("version", JsonValues.toJsonValue(version));
        if (presence.hasView) node.put("view", JsonValues.toJsonValue(view));

        return "PvAction" + node.toString();
    }

    @Override
    public String toString() {
        return getModelName() + toJson().toString();
    }

    /**
     * Both hash methods default to IDENTITY, which is then treated as STATE. The same mode
     * handling appears in equals, which keeps the two consistent for context.
     */
    @Override public int hashCode() {
        return hashCode(Model.EqualityMode.IDENTITY);
    }
    @Override public int hashCode(Model.EqualityMode _mode) {
        // A null mode becomes IDENTITY and then STATE. The mode affects only the hash of context;
        // every other field uses its own hashCode, with 0 for null.
        if (_mode == null) _mode = Model.EqualityMode.IDENTITY;
        Model.EqualityMode mode = _mode == Model.EqualityMode.IDENTITY ? Model.EqualityMode.STATE : _mode;

        int result = 0;

        // Model fields
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, context);
        result = 31 * result + (section != null ? section.hashCode() : 0);
        result = 31 * result + (view != null ? view.hashCode() : 0);
        result = 31 * result + (event != null ? event.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (eventIdX != null ? eventIdX.hashCode() : 0);
        result = 31 * result + (eventIdY != null ? eventIdY.hashCode() : 0);
        result = 31 * result + (eventIdZ != null ? eventIdZ.hashCode() : 0);

        // Extra fields in the JSON that were not explicitly defined.
        if (unknownIds != null && extras != null) {
            for (String unknown: unknownIds) {
                JsonNode value = extras.get(unknown);
                result = 31 * result + (value != null ? value.hashCode() : 0);
            }
        }
        result = 31 * result + (actionName != null ? actionName.hashCode() : 0);

        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }
    @Override public boolean equals(Object _other) {
        return equals(Model.EqualityMode.IDENTITY, _other);
    }
    /**
     * The mode is resolved in the same way as in hashCode. A different runtime class, including a
     * subclass, is never equal.
     */
    @Override public boolean equals(Model.EqualityMode _mode, Object _other) {
        if (_mode == null) _mode = Model.EqualityMode.IDENTITY;
        Model.EqualityMode mode = _mode == Model.EqualityMode.IDENTITY ? Model.EqualityMode.STATE : _mode;
        if (this == _other) return true;
        if (_other == null || getClass() != _other.getClass()) return false;

        Pv that = (Pv) _other;

        // Extra fields in the JSON that were not explicitly defined.
        Set<String> combinedUnknowns = new HashSet<>();
        if (this.unknownIds != null) combinedUnknowns.addAll(this.unknownIds);
        if (that.unknownIds != null) combinedUnknowns.addAll(that.unknownIds);
        for (String unknown : combinedUnknowns) {
            JsonNode thisJson = this.extras != null ? this.extras.get(unknown) : null;
            JsonNode thatJson = that.extras != null ? that.extras.get(unknown) : null;
            if (!JsonComparator.areEqual(thisJson, thatJson, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                return false;
            }
        }

        // Model fields
        if (!(time != null ? time.equals(that.time) : that.time == null)) return false;
        // context is the only field compared through Equality with the resolved mode. The
        // remaining fields use plain null-safe equals.
        if (!Equality.areEqual(mode, context, that.context)) return false;
        if (!(section != null ? section.equals(that.section) : that.section == null)) return false;
        if (!(view != null ? view.equals(that.view) : that.view == null)) return false;
        if (!(event != null ? event.equals(that.event) : that.event == null)) return false;
        if (!(version != null ? version.equals(that.version) : that.version == null)) return false;
        if (!(eventType != null ? eventType.equals(that.eventType) : that.eventType == null)) return false;
        if (!(eventIdX != null ? eventIdX.equals(that.eventIdX) : that.eventIdX == null)) return false;
        if (!(eventIdY != null ? eventIdY.equals(that.eventIdY) : that.eventIdY == null)) return false;
        if (!(eventIdZ != null ? eventIdZ.equals(that.eventIdZ) : that.eventIdZ == null)) return false;
        if (!(actionName != null ? actionName.equals(that.actionName) : that.actionName == null)) return false;

        // After all named fields match, the complete extras objects must also match in
        // JsonComparator's ANY_NUMERICAL mode. Two null extras count as equal.
        return JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL);
    }

    @Override public Pv apply(Model _model) {
        return null;
    }
    @Override public Pv empty() {
        return null;
    }

    @Override
    public boolean isIdentifiable() {
        return false;
    }

    @Override
    public void accept(Visitable.Visitor v) {
    }

    @Override public Parser getParser() {
        return PARSER;
    }
    /**
     * A deep copy is returned, so callers cannot change this record's extras through it.
     */
    @Override public ObjectNode getNode() {
        return extras != null ? extras.deepCopy() : null;
    }
    /**
     * Unlike getNode, this returns the stored list itself.
     */
    @Override public List<String> getUnknowns() {
        return unknownIds;
    }

    /**
     * The map always holds a "context" entry, even when context is null, because HashMap accepts
     * null values.
     */
    @Override public Map<String, Object> getReferencedModels() {
        Map<String, Object> map = new HashMap<>();
        map.put("context", context);
        return map;
    }

    @Override public Timestamp getTime() {
        return time;
    }
    @Override public Authenticated.AuthType getAuthType() {
        return AuthType.GUID;
    }
    @Override public String getModelName() {
        return "PvAction";
    }
    @Override public String getActionName() {
        return "pv";
    }
    @Override public ActionContext getContext() {
        return context;
    }

    /**
     * The parcel holds only a string, so no special contents are reported.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * The whole record travels as its toJson string, and the flags argument is ignored. Because
     * toJson writes only the flagged keys plus extras, createFromParcel rebuilds the same presence
     * flags.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    public static final Parcelable.Creator<Pv> CREATOR = new Parcelable.Creator<Pv>() {
        @Override
        public Pv createFromParcel(Parcel source) {
            // The string read back is parsed and passed to fromJson. A record written by
            // writeToParcel comes back as an object node, so the cast inside fromJson succeeds.
            return Pv.fromJson(JsonValues.parse(source.readString()));
        }

        @Override
        public Pv[] newArray(int size) {
            return new Pv[size];
        }
    };
}
