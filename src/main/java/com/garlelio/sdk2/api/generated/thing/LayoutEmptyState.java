/*
 * Holds a layout's empty-state content (action buttons, body text, title text and analytics) in
 * final fields, and moves it between JSON, an Android Parcel and a field codec. fromJson strips
 * each known key from a deep copy of the input and passes it to a Builder, whose setters mark that
 * field present. Leftover keys become extras, and build freezes the marks into PresentFlags.
 * toJson writes back only the marked fields, then the extras and the unknown-id list. The Codec
 * writes the fields in a fixed order and reads them back using the schemas and helpers bundled in
 * its Context2.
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
import com.garlelio.sdk2.api.model.Traversal;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A layout empty state.
 */
public class LayoutEmptyState implements Parcelable, NodeAction, Authenticated {

    /**
     * getFactory returns this method reference so that generic code can rebuild this type from a
     * JsonNode.
     */
    public static final Parser<LayoutEmptyState> parser = LayoutEmptyState::fromJson;

    public final List<LayoutButton> actions;
    public final String bodyText;
    public final String titleText;
    public final LayoutAnalytics analytics;

    /**
     * Only build calls this constructor. presentFlags is a snapshot taken at that moment, so later
     * setter calls on the same Builder leave this object's marks unchanged.
     */
    private LayoutEmptyState(Builder builder, PresentFlags presentFlags) {
        this.actions = JsonValues.copy(builder.actions);
        this.bodyText = JsonValues.copy(builder.bodyText);
        this.titleText = JsonValues.copy(builder.titleText);
        this.analytics = JsonValues.copy(builder.analytics);

        this.extras = JsonValues.copyNode(builder.extras, new String[0]);

        this.unknownIds = JsonValues.copy(builder.unknownIds);

        this.presentFlags = presentFlags;
    }

    /**
     * Java null and JSON null both return null. Any other node that is not an object fails the
     * ObjectNode cast with a ClassCastException. The deep copy lets known keys be removed without
     * touching the caller's node.
     */
    public static LayoutEmptyState fromJson(JsonNode json) {
        if (json == null || json.isNull()) return null;
        ObjectNode extras = ((ObjectNode) json).deepCopy();
        Builder builder = new Builder();

        // Jackson's remove returns null only for a missing key. An explicit JSON null still
        // reaches the setter, so the field is marked present even though it holds no data.
        JsonNode actions = extras.remove("actions");
        if (actions != null) {
            // Each element of the array is turned into a LayoutButton by LayoutButton.parser.
            builder.actions(JsonValues.readList(actions, LayoutButton.parser));
        }

        JsonNode bodyText = extras.remove("bodyText");
        if (bodyText != null) {
            builder.bodyText(JsonValues.asString(bodyText));
        }

        JsonNode titleText = extras.remove("titleText");
        if (titleText != null) {
            builder.titleText(JsonValues.asString(titleText));
        }

        JsonNode analytics = extras.remove("analytics");
        if (analytics != null) {
            builder.analytics(LayoutAnalytics.fromJson(analytics));
        }

        // The id list is read whether or not the key exists. Removing it first keeps it out of the
        // extras.
        JsonNode unknownIds = extras.remove(UNKNOWN_ID_KEY);
        builder.unknownIds(JsonValues.readList(unknownIds, JsonValues.STRING_PARSER));

        // Whatever no branch above removed stays behind. For example, {"titleText":"Hi","badge":2}
        // leaves extras of {"badge":2}. An empty remainder leaves extras null.
        if (extras.size() > 0) {
            builder.extras(extras);
        }

        return builder.build();
    }

    // Unknown properties
    private final ObjectNode extras;
    /**
     * Key under which the list of unknown ids travels. toJson writes the same literal, so fromJson
     * finds it again.
     */
    private static final String UNKNOWN_ID_KEY = "_unknownIds";
    private final List<String> unknownIds;

    @Override
    public ObjectNode toJson() {
        // Jackson's ObjectNode keeps insertion order, so output lists actions, analytics, bodyText
        // and titleText, followed by the extras.
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        // A field is written only if its setter ran, even when the setter was given null. This
        // keeps a field that was set apart from one that was never set.
        if (presentFlags.actions) {
            json.put("actions", JsonValues.toJsonValue(actions));
        }
        if (presentFlags.analytics) {
            json.put("analytics", JsonValues.toJsonValue(analytics));
        }
        if (presentFlags.bodyText) {
            json.put("bodyText", JsonValues.toJsonValue(bodyText));
        }
        if (presentFlags.titleText) {
            json.put("titleText", JsonValues.toJsonValue(titleText));
        }

        // Include unknowns if available
        if (extras != null) {
            // putAll runs after the known fields, so an extras entry that shares a known field's
            // name replaces that field in the output.
            json.putAll(extras);
        }
        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return json;
    }

    /**
     * Collects values for build. Each typed setter raises its flag, while extras and unknownIds
     * are stored as given and raise no flag.
     */
    public static class Builder implements ModelBuilder {

        protected List<LayoutButton> actions;
        protected String bodyText;
        protected String titleText;
        protected LayoutAnalytics analytics;

        // Unknown properties
        private ObjectNode extras;
        private List<String> unknownIds;

        /**
         * Mutable marks that record which typed setters have run. build copies them into
         * PresentFlags.
         */
        private FlagBuilder flags = new FlagBuilder();

        public Builder actions(List<LayoutButton> actions) {
            flags.actions = true;
            this.actions = JsonValues.copy(actions);
            return this;
        }

        public Builder bodyText(String bodyText) {
            flags.bodyText = true;
            this.bodyText = JsonValues.copy(bodyText);
            return this;
        }

        public Builder titleText(String titleText) {
            flags.titleText = true;
            this.titleText = JsonValues.copy(titleText);
            return this;
        }

        public Builder analytics(LayoutAnalytics analytics) {
            flags.analytics = true;
            this.analytics = JsonValues.copy(analytics);
            return this;
        }

        /**
         * The node is held by reference until build. fromJson passes in its own deep copy.
         */
        public Builder extras(ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        public Builder unknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        @Override
        public LayoutEmptyState build() {
            return new LayoutEmptyState(this, new PresentFlags(flags));
        }

    }

    /**
     * Records which of the four known fields were set. It decides what toJson emits and which flag
     * the codec writes alongside each field.
     */
    public final PresentFlags presentFlags;

    private static class FlagBuilder {
        private boolean actions;
        private boolean bodyText;
        private boolean titleText;
        private boolean analytics;
    }

    /**
     * Read-only copy of the builder's marks, so an object's present flags cannot change after
     * construction.
     */
    public static class PresentFlags {
        private PresentFlags(FlagBuilder flags) {
            this.actions = flags.actions;
            this.bodyText = flags.bodyText;
            this.titleText = flags.titleText;
            this.analytics = flags.analytics;
        }

        public final boolean actions;
        public final boolean bodyText;
        public final boolean titleText;
        public final boolean analytics;
    }

    @Override
    public LayoutEmptyState merge(Model other) {
        return null;
    }

    @Override
    public LayoutEmptyState identity() {
        return null;
    }

    @Override
    public String getName() {
        return "LayoutEmptyState";
    }

    @Override
    public String getTypeName() {
        return "LayoutEmptyState" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        // Built from toJson, so the text shows only present fields, then extras and the unknown-id
        // list.
        return getName() + toJson().toString();
    }


    @Override
    public int hashCode() {
        return hashCodeWith(Model.EqualityMode.IDENTITY);
    }

    /**
     * A null mode and IDENTITY are both treated as STATE. Extras values named by unknownIds come
     * first, then the fields, then the whole extras node. The two strings use String.hashCode,
     * with 0 for null, which matches the plain String equality used in equalsWith. For unknownIds
     * [a, b] the loop leaves 31*hash(a)+hash(b) before the fields are folded in.
     */
    @Override
    public int hashCodeWith(Model.EqualityMode mode) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        int result = 0;

        if (unknownIds != null && extras != null) {
            for (String key : unknownIds) {
                JsonNode val = extras.get(key);
                result = 31 * result + (val == null ? 0 : val.hashCode());
            }
        }
        result = 31 * result + (actions == null ? 0 : Equality.hash(mode, actions));
        result = 31 * result + (bodyText == null ? 0 : bodyText.hashCode());
        result = 31 * result + (titleText == null ? 0 : titleText.hashCode());
        result = 31 * result + Equality.hash(mode, analytics);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equalsWith(Model.EqualityMode.IDENTITY, obj);
    }

    /**
     * Mode handling matches hashCodeWith, and the getClass check rejects subclasses. Extras values
     * under the union of both objects' unknown ids are compared first, and a key missing on one
     * side counts as null there. Then the fields and the full extras node are checked.
     * PresentFlags take no part in the comparison.
     */
    @Override
    public boolean equalsWith(Model.EqualityMode mode, Object obj) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        LayoutEmptyState that = (LayoutEmptyState) obj;

        if (this.unknownIds != null || that.unknownIds != null) {
            Set<String> keys = new HashSet<>();
            if (this.unknownIds != null) {
                keys.addAll(this.unknownIds);
            }
            if (that.unknownIds != null) {
                keys.addAll(that.unknownIds);
            }
            for (String key : keys) {
                JsonNode val1 = this.extras != null ? this.extras.get(key) : null;
                JsonNode val2 = that.extras != null ? that.extras.get(key) : null;
                if (!JsonComparator.areEqual(val1, val2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        if (!Equality.areEqual(mode, actions, that.actions)) return false;
        // The text fields are compared with plain String equality, so the mode only affects
        // actions and analytics.
        if (bodyText != null ? !bodyText.equals(that.bodyText) : that.bodyText != null) return false;
        if (titleText != null ? !titleText.equals(that.titleText) : that.titleText != null) return false;
        if (!Equality.areEqual(mode, analytics, that.analytics)) return false;
        if (!JsonComparator.areEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser getFactory() {
        return parser;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy so that callers cannot change this object's extras. The result is
        // null when there were no extras.
        return (extras != null) ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return this.unknownIds;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("actions", actions);
        map.put("analytics", analytics);
        return map;
    }

    @Override
    public void visit(Traversal.Visitor visitor) {

    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    /**
     * Rebuilds an object by parsing the JSON string that writeToParcel stored and passing it to
     * fromJson, so the present marks and extras survive the round trip.
     */
    public static final Creator<LayoutEmptyState> CREATOR = new Parcelable.Creator<LayoutEmptyState>() {
        @Override public LayoutEmptyState createFromParcel(Parcel p) { return fromParcel(p); }
        public LayoutEmptyState fromParcel(Parcel p) {
            return LayoutEmptyState.fromJson(JsonValues.parse(p.readString()));
        }
        @Override public LayoutEmptyState[] newArray(int size) { return arrayOf(size); }
        public LayoutEmptyState[] arrayOf(int size) { return new LayoutEmptyState[size]; }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object travels as one JSON string, which CREATOR reads back.
        dest.writeString(toJson().toString());
    }

    public static final Codec codec = new Codec();
    /**
     * Unlike a codec that takes a plain object type, read here needs a Context2, which supplies
     * the schema and helpers for the actions list and the nested analytics.
     */
    public static class Codec implements com.garlelio.sdk2.api.model.spec.Codec<LayoutEmptyState, FieldWriter, FieldReader, Codec.Context2> {

        @Override
        public void write(FieldWriter writer, LayoutEmptyState item) {
            // Writes the object as present.
            write(writer, item, true);
        }

        /**
         * When present is false, only absence markers are written for this object and for the
         * nested analytics. When writing everything, the order is actions, analytics, bodyText,
         * titleText, and read consumes the fields in that same order.
         */
        public void write(FieldWriter writer, LayoutEmptyState item, boolean present) {
            // Analytics is the only nested codec, so it is the only field that still writes its
            // own absence marker in this branch.
            if (!present) {
                writer.skip(4);
                LayoutAnalytics.MAPPER.encode(writer, null, false);
            } else if (item == null) {
                // A null object is written as present with a null value. Analytics still goes out
                // as absent, as it does in the branch above.
                writer.write(item, true);
                LayoutAnalytics.MAPPER.encode(writer, null, false);
            } else {
                writer.write(item, true);
                // actions, bodyText and titleText go straight to the writer with their flags.
                // analytics goes through its mapper. On the read side these correspond to
                // readBoolean and readFlag guards respectively.
                writer.write(item.actions, item.presentFlags.actions);
                LayoutAnalytics.MAPPER.encode(writer, item.analytics, item.presentFlags.analytics);
                writer.write(item.bodyText, item.presentFlags.bodyText);
                writer.write(item.titleText, item.presentFlags.titleText);
            }
        }

        @Override
        public LayoutEmptyState.Builder read(FieldReader reader, Context2 context) {
            LayoutEmptyState.Builder builder = new LayoutEmptyState.Builder();
            if (reader.readBoolean()) {
                reader.readValue(context.schema, context.actionsHolder, value -> builder.actions((List) value));
            }
            if (reader.readFlag(4)) {
                reader.readValue(LayoutAnalytics.MAPPER, context.analyticsResolver, builder::analytics);
            }
            if (reader.readBoolean()) {
                builder.bodyText(reader.readString());
            }
            if (reader.readBoolean()) {
                builder.titleText(reader.readString());
            }
            return builder;
        }

        /**
         * Bundles what read needs: the schema passed to readValue for actions, a button holder
         * built from the actions schema, and an analytics resolver built from the analytics
         * schema. All three schemas are also handed to the ObjectType parent.
         */
        public static class Context2 extends ObjectType {

            public Context2(Schema schema, Schema actions, Schema analytics) {
                super(schema, actions, analytics);
                this.schema = schema;
                this.analyticsResolver = new LayoutAnalytics.Mapper.Resolver(analytics);
                this.actionsHolder = new LayoutButton.Converter.Holder(actions);
            }

            public final Schema schema;
            public final LayoutAnalytics.Mapper.Resolver analyticsResolver;
            public final LayoutButton.Converter.Holder actionsHolder;

        }


    }

}
