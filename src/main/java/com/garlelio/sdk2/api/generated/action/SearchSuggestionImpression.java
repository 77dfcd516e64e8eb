/*
 * Represents a user-scoped analytics action recording which search suggestions were shown, with a
 * time, a context and a list of suggestion contexts. Instances are built only through
 * ImpressionBuilder, which records in FieldFlags which setters were called; build() freezes those
 * flags into PresentFields, and toJson and getKey write only fields marked present. fromJson reads
 * a JSON object back through the builder and keeps any keys it does not recognise as extra JSON,
 * so they survive a round trip. Parcelling writes the JSON string, and CREATOR parses it back
 * through fromJson.
 */
package com.garlelio.sdk2.api.generated.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Traversal.Visitor;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An impression of a search suggestion.
 * User-scoped action
 */
public class SearchSuggestionImpression implements Parcelable, NodeAction, Authenticated, com.garlelio.sdk2.api.model.Action {
    public final Timestamp time;
    /**
     * Context scoping what this action was done in. Details are defined in ActionContext
     */
    public final ActionContext context;
    /**
     * The suggestions shown, each described by its own context.
     */
    public final List<ActionContext> impressions;

    private final ObjectNode extraJson;
    private final java.util.List<String> unknownIds;
    public final PresentFields fields;

    /**
     * Fields are filled from the builder's current values through JsonValues helpers; presence
     * comes from the separate PresentFields snapshot taken in build().
     */
    private SearchSuggestionImpression(ImpressionBuilder builder, PresentFields presentFields) {
        fields = presentFields;
        time = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.time);
        context = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.context);
        impressions = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.impressions);
        extraJson = com.garlelio.sdk2.api.codec.JsonValues.copyNode(builder.extras, new String[0]);
        unknownIds = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.unknownIds);
    }

    /**
     * Returns null for a Java null or a JSON null; any other non-object node fails the ObjectNode
     * cast with a ClassCastException.
     */
    public static SearchSuggestionImpression fromJson(JsonNode v) {
        if (v == null || v.isNull()) return null;
        // Make a copy because we do lots of destructive reading to find unknowns
        ObjectNode json = ((ObjectNode) v).deepCopy();
        ImpressionBuilder builder = new ImpressionBuilder();
        {
            JsonNode node = json.remove("time");
            // A key holding JSON null is still returned as a node rather than Java null, so the
            // setter still runs and the field counts as present; only a missing key leaves it
            // absent.
            if (node != null) {
                builder.setTime(com.garlelio.sdk2.api.codec.JsonValues.toTimestamp(node));
            }
        }
        {
            JsonNode node = json.remove("context");
            if (node != null) {
                builder.setContext(com.garlelio.sdk2.api.generated.thing.ActionContext.fromJson(node));
            }
        }
        {
            JsonNode node = json.remove("impressions");
            if (node != null) {
                builder.setImpressions(com.garlelio.sdk2.api.codec.JsonValues.readList(node, com.garlelio.sdk2.api.generated.thing.ActionContext.PARSER));
            }
        }
        {
            // The action name is a constant rather than a normal field. It is removed here
            // only so it doesn't get preserved as an unknown field
            json.remove("action");
        }
        {
            JsonNode node = json.remove("_unknownIds");
            // Runs whether or not the key was found; when it is absent, remove returns null and
            // that null is passed to readList.
            builder.setUnknownIds(com.garlelio.sdk2.api.codec.JsonValues.readList(node, com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER));
        }
        // For example, {"action":"search_suggestion_impression","time":...,"foo":1} leaves only
        // {"foo":1} here, so size is 1 and extras are set; with no leftovers extras stay null.
        int unknownsCount = json.size();
        if (unknownsCount > 0) {
            builder.setExtras(json);
        }
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode v = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();
        // The constant action name of the action is written first in each object
        v.put("action", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(actionName));
        // Fields are written in the fixed order context, impressions, time, and only if their
        // setter was called; a field set to null is still written.
        if (fields.hasContext) {
            v.put("context", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(context));
        }
        if (fields.hasImpressions) {
            v.put("impressions", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(impressions));
        }
        if (fields.hasTime) {
            v.put("time", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(time));
        }
        if (extraJson != null) {
            // Extras are merged after the known fields, so an extras key with the same name as a
            // known field would replace it.
            v.putAll(extraJson);
        }
        com.garlelio.sdk2.api.codec.JsonValues.put(v, "_unknownIds", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(unknownIds));
        return v;
    }

    @Override
    public String getKey() {
        // Builds the same field JSON as toJson but leaves out the action name, extras and unknown
        // ids, so two actions with the same known fields share a key even when their extra JSON
        // differs.
        ObjectNode node = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();
        if (fields.hasContext) {
            node.put("context", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(context));
        }
        if (fields.hasImpressions) {
            node.put("impressions", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(impressions));
        }
        if (fields.hasTime) {
            node.put("time", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(time));
        }
        // The key has the form "Search_suggestion_impressionAction{...}", with the fields in the
        // order context, impressions, time.
        return getName() + node.toString();
    }

    @Override
    public String toString() {
        return getName() + toJson().toString();
    }

    @Override
    public com.garlelio.sdk2.api.model.Model copy(com.garlelio.sdk2.api.model.Model changes) {
        return copyWith(changes);
    }

    public SearchSuggestionImpression copyWith(com.garlelio.sdk2.api.model.Model changes) {
        // Copying is not supported
        return null;
    }

    @Override
    public com.garlelio.sdk2.api.model.Model modelNoChanges() {
        return noChanges();
    }

    public SearchSuggestionImpression noChanges() {
        return null;
    }

    @Override
    public com.garlelio.sdk2.api.model.TimeField timeField() {
        return getTime();
    }

    @Override
    public int hashCode() { // IDENTITY
        return hashWithMode(com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashWithMode(com.garlelio.sdk2.api.model.Model.EqualityMode equalityMode) {
        // A null mode and IDENTITY are both handled as STATE here, so this method and hashCode
        // give the same result as an explicit STATE hash.
        if (equalityMode == null) equalityMode = com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY;
        if (equalityMode == com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY) {
            equalityMode = com.garlelio.sdk2.api.model.Model.EqualityMode.STATE;
        }
        // The hash folds in, with factor 31: time, context, impressions, the extra-JSON values
        // named in unknownIds, the action name and then all extra JSON. This order must stay the
        // same for hashes to be stable.
        int result = 0;
        {
            // Time is hashed through its own hashCode, so the equality mode does not affect it,
            // while context and impressions go through Equality with the mode.
            int hash = (time != null) ? time.hashCode() : 0;
            result = result * 31 + hash;
        }
        {
            int hash = com.garlelio.sdk2.api.model.Equality.hash(equalityMode, context);
            result = result * 31 + hash;
        }
        {
            int hash = (impressions != null) ? com.garlelio.sdk2.api.model.Equality.hash(equalityMode, impressions) : 0;
            result = result * 31 + hash;
        }
        // unknown Ids
        if (unknownIds != null && extraJson != null) {
            // Each listed id adds the hash of its value in extras, or 0 when the value is missing;
            // duplicate ids are counted again each time.
            for (String key : unknownIds) {
                JsonNode node = extraJson.get(key);
                int hash = node != null ? node.hashCode() : 0;
                result = result * 31 + hash;
            }
        }
        // action name
        {
            int hash = (actionName != null)
                    ? actionName.hashCode() : 0;
            result = result * 31 + hash;
        }
        {
            // Catch-all for extra JSON properties
            int hash = (extraJson != null) ? extraJson.hashCode() : 0;
            result = result * 31 + hash;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) { // IDENTITY
        return equalsWithMode(com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean equalsWithMode(com.garlelio.sdk2.api.model.Model.EqualityMode equalityMode, Object obj) {
        // Uses the same mode mapping as hashWithMode, so equals and equalsWithMode(STATE) agree.
        if (equalityMode == null) equalityMode = com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY;
        if (equalityMode == com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY) {
            equalityMode = com.garlelio.sdk2.api.model.Model.EqualityMode.STATE;
        }
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        SearchSuggestionImpression other = (SearchSuggestionImpression) obj;
        // unknown Ids
        if (unknownIds != null || other.unknownIds != null) {
            // The union of both unknown-id lists is checked. For example, ["a"] on this side and
            // null on the other gives the key set {"a"}, so each side's extras value for "a" (or
            // null) is compared.
            Set<String> keys = new HashSet<>();
            if (unknownIds != null) keys.addAll(unknownIds);
            if (other.unknownIds != null) keys.addAll(other.unknownIds);
            for (String key : keys) {
                JsonNode thisNode = extraJson != null ? extraJson.get(key) : null;
                JsonNode otherNode = other.extraJson != null ? other.extraJson.get(key) : null;
                // ANY_NUMERICAL compares numbers by value, so 1 and 1.0 in extra JSON count as
                // equal.
                if (!JsonComparator.areEqual(thisNode, otherNode, JsonComparator.ComparisonMode.ANY_NUMERICAL))
                    return false;
            }
        }
        // Time uses plain equals without the equality mode, the same way hashWithMode treats it.
        if (time != null ? !time.equals(other.time) : other.time != null)
            return false;
        if (!com.garlelio.sdk2.api.model.Equality.areEqual(equalityMode, this.context, other.context))
            return false;
        if (!com.garlelio.sdk2.api.model.Equality.areEqual(equalityMode, this.impressions, other.impressions))
                return false;
        if (actionName != null) {
            if (!actionName.equals(other.actionName)) {
                return false;
            }
        } else {
            if (other.actionName != null) {
                return false;
            }
        }
        {
            // Catch-all for extra JSON properties, comparing numbers by value regardless of their type
            if (!JsonComparator.areEqual(extraJson, other.extraJson, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Parser getParser() {
        return parser;
    }

    @Override
    public String getActionName() {
        return actionName;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy so callers cannot change this instance's extra JSON; returns null
        // when there were no unknown keys.
        return extraJson != null ? extraJson.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, or null if none was set.
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        // Only context and impressions go into the map, each even when null or never set; time is
        // not included.
        Map<String, Object> m = new HashMap<>();
        m.put("context", context);
        m.put("impressions", impressions);
        return m;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The flags argument is ignored; the whole action is written as one JSON string, so
        // presence flags and extras travel with it.
        parcel.writeString(toJson().toString());
    }

    @Override
    public ActionContext getContext() {
        return context;
    }

    public Timestamp getTime() {
        return time;
    }

    @Override
    public String getName() {
        return "Search_suggestion_impressionAction";
    }

    @Override
    public boolean isSensitive() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void visit(Visitor visitor) {
        // Nothing to visit
    }

    /**
     * Reading the parcel reverses writeToParcel: the string is parsed and passed to fromJson, so
     * keys written by toJson come back marked present.
     */
    public static final Creator<SearchSuggestionImpression> CREATOR = new Creator<SearchSuggestionImpression>() {
        @Override
        public SearchSuggestionImpression createFromParcel(Parcel source) {
            return SearchSuggestionImpression.fromJson(com.garlelio.sdk2.api.codec.JsonValues.parse(source.readString()));
        }

        @Override
        public SearchSuggestionImpression[] newArray(int size) {
            return new SearchSuggestionImpression[size];
        }
    };

    /**
     * Describes which fields were set on the builder.
     * If a field has never been set, it is "absent"
     * If a field has been set to null, or a value, it is "present"
     */
    public static class PresentFields {
        /**
         * Takes a copy of the builder's boolean flags, so setter calls made on the builder after
         * build() do not change an instance already built.
         */
        private PresentFields(FieldFlags builder) {
            this.hasTime = builder.timeSet;
            this.hasContext = builder.contextSet;
            this.hasImpressions = builder.impressionsSet;
        }

        public final boolean hasTime;
        public final boolean hasContext;
        public final boolean hasImpressions;
        /**
         * The constant action name is always present.
         */
        public final boolean actionPresent = true;
    }

    /**
     * Mutable per-builder record of which setters have run; each setter sets its flag to true, and
     * nothing resets it.
     */
    private static class FieldFlags {
        private boolean timeSet;        private final boolean actionSet = true;

        private boolean contextSet;
        private boolean impressionsSet;
    }

    public static class ImpressionBuilder implements ModelBuilder {
        /**
         * Each builder has its own flags, so calling build() again on the same builder gives
         * instances that share the same presence set.
         */
        private FieldFlags flags = new FieldFlags();
        private ObjectNode extras;
        private List<String> unknownIds;
        protected Timestamp time;
        /**
         * Context scoping what this action was done in. Details are defined in ActionContext
         */
        protected ActionContext context;
        /**
         * The suggestions shown, each described by its own context.
         */
        protected List<ActionContext> impressions;

        
        @Override
        public Model buildModel() {
            return build();
        }

        public ImpressionBuilder setTime(Timestamp value) {
                    // The flag is set before the value is stored, so even setTime(null) marks time
                    // as present.
                    flags.timeSet = true;
                    time = com.garlelio.sdk2.api.codec.JsonValues.copy(value);
            return this;
        }

        public ImpressionBuilder setContext(ActionContext value) {
                    flags.contextSet = true;
                    context = com.garlelio.sdk2.api.codec.JsonValues.copy(value);
            return this;
        }

        public ImpressionBuilder setImpressions(List<ActionContext> value) {
                    flags.impressionsSet = true;
                    impressions = com.garlelio.sdk2.api.codec.JsonValues.copy(value);
            return this;
        }

        public ImpressionBuilder setExtras(ObjectNode value) {
            // Stored as given; fromJson passes the working copy of the input object, with known
            // keys already removed.
            this.extras = value;
            return this;
        }

        public ImpressionBuilder setUnknownIds(List<String> list) {
            // Stored as given and used later as the list of extras keys that hashWithMode and
            // equalsWithMode check one by one.
            this.unknownIds = list;
            return this;
        }

        public SearchSuggestionImpression build() {
            return new SearchSuggestionImpression(this, new PresentFields(flags));
        }
    }

    /**
     * Written first by toJson under the key "action" and compared in equals and hashWithMode;
     * fromJson removes the incoming "action" key without checking its value.
     */
    public final String actionName = "search_suggestion_impression";
    /**
     * Exposed through getParser and wraps fromJson, so parsing through it follows the same null
     * handling and extras rules.
     */
    public static final Parser<SearchSuggestionImpression> parser = SearchSuggestionImpression::fromJson;
}
