/*
 * Holds one layout action record made of six optional strings, and converts it between JSON,
 * Android parcels and a positional field codec. JSON enters through fromJson, which fills a
 * Builder. Each Builder setter marks its field in a flags builder, and build freezes those flags
 * into PresentFlags, so toJson and the Mapper can tell a field that was never set from one set to
 * null. JSON keys the parser does not know are kept in extras and written back by toJson. Equality
 * and hashing also cover extras and the entries named in _unknownIds. Parceling uses the JSON form
 * in both directions.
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
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LayoutActionData implements Parcelable, NodeAction, Authenticated {
    public final String action;
    public final String event;
    public final String eventType;
    public final String section;
    public final String view;
    public final String version;
    /**
     * JSON members left over after fromJson removes every known key; fromJson sets this only when
     * at least one such member remains.
     */
    private final ObjectNode extras;
    /**
     * Keys of extras read from the _unknownIds list; equalsWith and hashCodeWith compare or hash
     * the extras entries under these keys one by one.
     */
    private final List<String> unknownIds;

    /**
     * Records which setters were called, so a field explicitly set to null is still written by
     * toJson and by the Mapper.
     */
    public final PresentFlags present;

    /**
     * Returned by getParser; LayoutAnalytics also uses it to parse each entry of its actionData
     * list.
     */
    public static final Parser<LayoutActionData> FACTORY = LayoutActionData::fromJson;

    private LayoutActionData(Builder builder, PresentFlags present) {
        this.present = present;
        this.action = JsonValues.copy(builder.action);
        this.event = JsonValues.copy(builder.event);
        this.eventType = JsonValues.copy(builder.eventType);
        this.section = JsonValues.copy(builder.section);
        this.view = JsonValues.copy(builder.view);
        this.version = JsonValues.copy(builder.version);
        this.extras = JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);

    }

    /**
     * The input must be an object node, because any other non-null kind fails the cast below with
     * a ClassCastException. For example, {"action":"tap","foo":1} yields action "tap" with its
     * flag set, the other five flags clear, and extras {"foo":1}.
     */
    public static LayoutActionData fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        // Works on a deep copy so that removing keys leaves the caller's node unchanged.
        ObjectNode fields = ((ObjectNode) node).deepCopy();
        Builder builder = new Builder();
        JsonNode n;
        // remove both returns the value and deletes the key, so after these steps only
        // unrecognised members remain in fields.
        if ((n=fields.remove("action")) != null) {
            builder.setAction(JsonValues.asString(n));
        }
        if ((n=fields.remove("event")) != null) {
            builder.setEvent(JsonValues.asString(n));
        }
        // The JSON key is snake_case even though the field is eventType.
        if ((n=fields.remove("event_type")) != null) {
            builder.setEventType(JsonValues.asString(n));
        }
        if ((n=fields.remove("section")) != null) {
            builder.setSection(JsonValues.asString(n));
        }
        if ((n=fields.remove("view")) != null) {
            builder.setView(JsonValues.asString(n));
        }
        if ((n=fields.remove("version")) != null) {
            builder.setVersion(JsonValues.asString(n));
        }
        // _unknownIds is removed before the leftover check so that it is never kept as an extra.
        builder.setUnknownIds(JsonValues.readList(fields.remove("_unknownIds"), JsonValues.STRING_PARSER));
        if (fields.size() > 0) builder.setExtras(fields);
        return builder.build();
    }

    /**
     * Writes only fields whose present flag is set. A field set to null is written as whatever
     * toJsonValue gives for null, while a field that was never set is left out.
     */
    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (present.action) {
            node.put("action", JsonValues.toJsonValue(action));
        }
        if (present.event) {
            node.put("event", JsonValues.toJsonValue(event));
        }
        if (present.eventType) {
            node.put("event_type", JsonValues.toJsonValue(eventType));
        }
        if (present.section) {
            node.put("section", JsonValues.toJsonValue(section));
        }
        if (present.version) {
            node.put("version", JsonValues.toJsonValue(version));
        }
        if (present.view) {
            node.put("view", JsonValues.toJsonValue(view));
        }
        // Extras go in after the known fields, so putAll replaces any known key that an extras
        // node passed to setExtras also holds.
        if (extras != null) node.putAll(extras);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String cacheKey() {
        return "LayoutActionData" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override public String getTypeName() {
        return "LayoutActionData";
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public void visit(Visitable.Visitor visitor) {
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashCodeWith(EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeWith(EqualityMode equalityMode) {
        // Null and IDENTITY both end up as STATE.
        EqualityMode mode = equalityMode != null ? equalityMode : EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        int result = 0;

        // Entries named in unknownIds are folded in first, in list order, and an id missing from
        // extras adds 0. For example, ids ["a","b"] with only "a" in extras give 31 * hash(a) + 0.
        if (unknownIds != null && extras != null) {
            for (String id : unknownIds) {
                JsonNode node = extras.get(id);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }

        // Standard 31-multiplier fold over the six strings, with null fields counting as 0.
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (event != null ? event.hashCode() : 0);
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (section != null ? section.hashCode() : 0);
        result = 31 * result + (view != null ? view.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
  
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equalsWith(EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsWith(EqualityMode equalityMode, Object o) {
        EqualityMode mode = equalityMode != null ? equalityMode : EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LayoutActionData that = (LayoutActionData) o;

        // Checks the union of both sides' unknown ids. If this side lists ["a"] and the other
        // lists none, "a" is still looked up in both extras, and a missing entry on one side is
        // compared as null.
        if (this.unknownIds != null || that.unknownIds != null) {
            Set<String> set = new HashSet<>();
            if (this.unknownIds != null) set.addAll(this.unknownIds);
            if (that.unknownIds != null) set.addAll(that.unknownIds);
            for (String id : set) {
                JsonNode n1 = this.extras != null ? this.extras.get(id) : null;
                JsonNode n2 = that.extras != null ? that.extras.get(id) : null;
                // ANY_NUMERICAL is the comparison mode used for every JSON comparison here.
                if (!JsonComparator.areEqual(n1, n2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        if (action != null ? !action.equals(that.action) : that.action != null) return false;
        if (event != null ? !event.equals(that.event) : that.event != null) return false;
        if (eventType != null ? !eventType.equals(that.eventType) : that.eventType != null) return false;
        if (section != null ? !section.equals(that.section) : that.section != null) return false;
        if (view != null ? !view.equals(that.view) : that.view != null) return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;
        // After the named entries pass, the whole extras objects must also match under the same
        // numeric mode.
        if (!JsonComparator.areEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
  
        return true;
    }

    @Override
    public Parser getParser() {
        return FACTORY;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so changing the result does not change this instance.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Model resolve(Model src) {
        return resolveWith(src);
    }

    public LayoutActionData resolveWith(Model src) {
        return null;
    }

    @Override
    public Model copy() {
        return copyResolved();
    }

    public LayoutActionData copyResolved() {
        return null;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> data = new HashMap<>();
        return data;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds the object from the single JSON string that writeToParcel stores, so parcel round
     * trips keep the present flags and extras just as a JSON round trip does.
     */
    public static final Creator<LayoutActionData> CREATOR = new Creator<LayoutActionData>() {
        @Override
        public LayoutActionData createFromParcel(Parcel source) {
            return fromJson(JsonValues.parse(source.readString()));
        }

        @Override
        public LayoutActionData[] newArray(int size) {
            return new LayoutActionData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    /**
     * Mutable flags owned by one Builder; each setter switches on its own flag and nothing
     * switches a flag back off.
     */
    private static class PresentFlagsBuilder {
        private boolean action;
        private boolean event;
        private boolean eventType;
        private boolean section;
        private boolean view;
        private boolean version;
  
    }

    /**
     * Frozen copy of the builder flags taken in build.
     */
    public static class PresentFlags {
        public final boolean action;
        public final boolean event;
        public final boolean eventType;
        public final boolean section;
        public final boolean view;
        public final boolean version;
  
        private PresentFlags(PresentFlagsBuilder builder) {
            this.action = builder.action;
            this.event = builder.event;
            this.eventType = builder.eventType;
            this.section = builder.section;
            this.view = builder.view;
            this.version = builder.version;
  
        }
    }

    /**
     * Each setter returns this for chaining, and marks its field present even when the value is
     * null.
     */
    public static class Builder implements ModelBuilder {
        protected String action;
        protected String event;
        protected String eventType;
        protected String section;
        protected String view;
        protected String version;
        private ObjectNode extras;
        private List<String> unknownIds;

        private PresentFlagsBuilder flags = new PresentFlagsBuilder();


        @Override
        public Model buildSelf() {
            return build();
        }

        public Builder setAction(String action) {
            flags.action = true;
            this.action = JsonValues.copy(action);
            return this;
        }

        public Builder setEvent(String event) {
            flags.event = true;
            this.event = JsonValues.copy(event);
            return this;
        }

        public Builder setEventType(String eventType) {
            flags.eventType = true;
            this.eventType = JsonValues.copy(eventType);
            return this;
        }

        public Builder setSection(String section) {
            flags.section = true;
            this.section = JsonValues.copy(section);
            return this;
        }

        public Builder setView(String view) {
            flags.view = true;
            this.view = JsonValues.copy(view);
            return this;
        }

        public Builder setVersion(String version) {
            flags.version = true;
            this.version = JsonValues.copy(version);
            return this;
        }

        /**
         * Extras and unknown ids leave the present flags untouched, so they never decide which
         * known fields toJson writes.
         */
        public Builder setExtras(ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * A new PresentFlags is taken on each call, so setters called later on the same builder do
         * not change instances that were already built.
         */
        public LayoutActionData build() {
            return new LayoutActionData(this, new PresentFlags(flags));
        }
    }

    /**
     * Positional codec: the writer emits a tag and then one slot per field in a fixed order, and
     * the reader must consume the slots in that same order.
     */
    public static class Mapper implements Codec<LayoutActionData, FieldWriter, FieldReader, ObjectType> {
        @Override
        public void write(FieldWriter out, LayoutActionData value) {
            writeWith(out, value, true);
        }

        /**
         * With present false only an absent marker sized for seven slots is written and the value
         * is ignored; read must consume the same layout.
         */
        public void writeWith(FieldWriter out, LayoutActionData value, boolean present) {
            if (!present) {
                out.skip(7);
                return;
            }

            // A null value writes only the tag, with no field slots.
            if (value == null) {
                out.writeTag(value, true);
                return;
            }

            out.writeTag(value, true);
            // The order here is action, event, eventType, section, version, view, which is not
            // declaration order; read follows it exactly.
            out.write(value.action, value.present.action);
            out.write(value.event, value.present.event);
            out.write(value.eventType, value.present.eventType);
            out.write(value.section, value.present.section);
            out.write(value.version, value.present.version);
            out.write(value.view, value.present.view);
        }

        @Override
        public Builder read(FieldReader in, ObjectType type) {
            Builder builder = new Builder();
            if (in.readFlag()) builder.setAction(in.readString());
            if (in.readFlag()) builder.setEvent(in.readString());
            if (in.readFlag()) builder.setEventType(in.readString());
            if (in.readFlag()) builder.setSection(in.readString());
            if (in.readFlag()) builder.setVersion(in.readString());
            if (in.readFlag()) builder.setView(in.readString());
            return builder;
        }
    }

    public static final Mapper MAPPER = new Mapper();
}
