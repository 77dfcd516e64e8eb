/*
 * Models a user search action as an immutable value that moves between JSON, Android parcels and
 * Java objects. Builder collects field values and presence flags, and build snapshots the flags
 * into a Presence before the private constructor passes each value through JsonValues. parse goes
 * the other way: it deep-copies a JSON object, moves each known key into a Builder, and keeps
 * whatever is left as extra fields. toJson can then write back the same keys, including unknown
 * ones and the "_unknownIds" list. equals and hashCode treat the IDENTITY mode as STATE, and
 * equals compares unknown fields with JsonComparator in ANY_NUMERICAL mode.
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
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances have no setters, so changing any value means building a new Search through Builder or
 * parse; the parcel form is the toJson string.
 */
public class Search implements Parcelable, NodeAction, Authenticated, Action {

    /**
     * The constructor sets this to "search" for every instance, whatever the builder or the parsed
     * JSON held.
     */
    public final String action;

    /**
     * Timestamp when the action was created or done
     */
    public final Timestamp time;

    /**
     * Additional context about this user action. See ActionContext for possible parameters.
     */
    public final ActionContext context;

    /**
     * The state of the search filter for the results the user saw.
     */
    public final String state;

    /**
     * The shared state of the search filter for the results the user saw.
     */
    public final Boolean shared;

    /**
     * The contentType filter of what the user has searched for.
     */
    public final String contentType;

    /**
     * The favorite state of the search filter for the results the user saw.
     */
    public final Boolean favorite;

    /**
     * The sort filter for the results the user saw.
     */
    public final String sort;

    /**
     * A tag_name search was performed for these results
     */
    public final String tag;

    /**
     * A search query was performed where the query had this keyword(s)
     */
    public final String search;

    /**
     * How many results this query produced
     */
    public final Integer resultsCnt;

    /**
     * Present if fields were set beyond the ones supported by this version of the SDK.
     */
    private final com.fasterxml.jackson.databind.node.ObjectNode extra;

    /**
     * Ids of unknown fields, read from "_unknownIds".
     */
    private final List<String> unknownIds;

    /**
     * The flags record which fields were explicitly set or parsed. toJson writes a field only when
     * its flag is on, so a field set to null is written as null while an unset field is left out.
     */
    public final Presence included;

    /**
     * Which fields were present in the object that was parsed. If the object was programmatically created, all fields that were set explicitly on the builder will be present, and everything else will be blank.
     */
    public static class Presence {
        /**
         * The only constructor sets this to true, so every Presence reports complete whichever
         * has-flags are on.
         */
        public final boolean complete;

        /**
         * Each has-flag mirrors the Builder flag of the same name at build time. parse turns a
         * flag on whenever its key is present, even when the value is JSON null.
         */
        public final boolean hasTime;
        public final boolean hasContext;
        public final boolean hasState;
        public final boolean hasShared;
        public final boolean hasContentType;
        public final boolean hasFavorite;
        public final boolean hasSort;
        public final boolean hasTag;
        public final boolean hasSearch;
        public final boolean hasResultsCnt;

        /**
         * The flags are copied as booleans, so setters called on the Builder after build do not
         * change the Presence of a Search already built.
         */
        private Presence(PresenceBuilder builder) {
            this.complete = true;

            this.hasTime = builder.hasTime;
            this.hasContext = builder.hasContext;
            this.hasState = builder.hasState;
            this.hasShared = builder.hasShared;
            this.hasContentType = builder.hasContentType;
            this.hasFavorite = builder.hasFavorite;
            this.hasSort = builder.hasSort;
            this.hasTag = builder.hasTag;
            this.hasSearch = builder.hasSearch;
            this.hasResultsCnt = builder.hasResultsCnt;
        }
    }

    /**
     * build may be called more than once, and each call yields a Search carrying the values and
     * flags as they stand at that moment.
     */
    public static class Builder implements ModelBuilder {
        protected Timestamp time;
        protected ActionContext context;
        protected String state;
        protected Boolean shared;
        protected String contentType;
        protected Boolean favorite;
        protected String sort;
        protected String tag;
        protected String search;
        protected Integer resultsCnt;

        /**
         * One PresenceBuilder lives as long as the Builder, so flags pile up across setter calls
         * and are never turned off.
         */
        private PresenceBuilder flags = new PresenceBuilder();

        private com.fasterxml.jackson.databind.node.ObjectNode unknownFields;
        private List<String> unknownIds;

        @Override
        public Model buildModel() {
            return build();
        }

        /**
         * The flag goes on even when val is null, and this is how an explicit null is told apart
         * from a field never set. For example, setTime(null) turns hasTime on, so toJson writes
         * "time": null. The other typed setters below follow the same pattern.
         */
        public Builder setTime(Timestamp val) {
            flags.hasTime = true;
            this.time = JsonValues.copy(val);
            return this;
        }
        public Builder setContext(ActionContext val) {
            flags.hasContext = true;
            this.context = JsonValues.copy(val);
            return this;
        }
        public Builder setState(String val) {
            flags.hasState = true;
            this.state = JsonValues.copy(val);
            return this;
        }
        public Builder setShared(Boolean val) {
            flags.hasShared = true;
            this.shared = JsonValues.copy(val);
            return this;
        }
        public Builder setContentType(String val) {
            flags.hasContentType = true;
            this.contentType = JsonValues.copy(val);
            return this;
        }
        public Builder setFavorite(Boolean val) {
            flags.hasFavorite = true;
            this.favorite = JsonValues.copy(val);
            return this;
        }
        public Builder setSort(String val) {
            flags.hasSort = true;
            this.sort = JsonValues.copy(val);
            return this;
        }
        public Builder setTag(String val) {
            flags.hasTag = true;
            this.tag = JsonValues.copy(val);
            return this;
        }
        public Builder setSearch(String val) {
            flags.hasSearch = true;
            this.search = JsonValues.copy(val);
            return this;
        }
        public Builder setResultsCnt(Integer val) {
            flags.hasResultsCnt = true;
            this.resultsCnt = JsonValues.copy(val);
            return this;
        }

        /**
         * Unlike the typed setters, these two touch no presence flag. toJson writes the unknown
         * fields whenever extra is non-null.
         */
        public Builder setUnknownFields(com.fasterxml.jackson.databind.node.ObjectNode extra) {
            this.unknownFields = extra;
            return this;
        }
        public Builder setUnknownIds(List<String> val) {
            this.unknownIds = val;
            return this;
        }

        /**
         * A new Presence is made from the current flags on each call.
         */
        public Search build() {
            return new Search(this, new Presence(flags));
        }
    }

    /**
     * Mutable counterpart of Presence, used only by Builder. Here too, complete is fixed at true.
     */
    private static class PresenceBuilder {
        private final boolean complete;

        private boolean hasTime;
        private boolean hasContext;
        private boolean hasState;
        private boolean hasShared;
        private boolean hasContentType;
        private boolean hasFavorite;
        private boolean hasSort;
        private boolean hasTag;
        private boolean hasSearch;
        private boolean hasResultsCnt;

        private PresenceBuilder() {
            this.complete = true;
        }
    }

    /**
     * Field values come from the builder through JsonValues.copy, and extra comes through
     * JsonValues.copyNode with an empty String array. action ignores the builder entirely.
     */
    private Search(Builder builder, Presence included) {
        action = "search";

        this.included = included;
        this.time = JsonValues.copy(builder.time);
        this.context = JsonValues.copy(builder.context);
        this.state = JsonValues.copy(builder.state);
        this.shared = JsonValues.copy(builder.shared);
        this.contentType = JsonValues.copy(builder.contentType);
        this.favorite = JsonValues.copy(builder.favorite);
        this.sort = JsonValues.copy(builder.sort);
        this.tag = JsonValues.copy(builder.tag);
        this.search = JsonValues.copy(builder.search);
        this.resultsCnt = JsonValues.copy(builder.resultsCnt);
        extra = JsonValues.copyNode(builder.unknownFields, new String[0]);
        unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Pairs with writeToParcel, which writes toJson().toString() as a single string.
     */
    public static final Parcelable.Creator<Search> CREATOR
            = new Parcelable.Creator<Search>() {
        @Override
        public Search createFromParcel(Parcel source) {
            // Parcels carry the toJson JSON string, so unknown fields and presence flags survive
            // the trip. A null string yields a null result through parse.
            return parse(JsonValues.parse(source.readString()));
        }

        @Override
        public Search[] newArray(int size) {
            return new Search[size];
        }
    };

    /**
     * Returns null for a Java null or a JSON null node. Any other node is cast to ObjectNode, so
     * an array or scalar node throws ClassCastException.
     */
    public static Search parse(JsonNode node) {
        if (node == null || node.isNull()) return null;

        // deepCopy leaves the caller's node untouched while keys are removed one by one. Whatever
        // remains after every removal becomes the set of unknown fields.
        com.fasterxml.jackson.databind.node.ObjectNode unknowns = ((com.fasterxml.jackson.databind.node.ObjectNode) node).deepCopy();
        Builder builder = new Builder();

        JsonNode value;

        // remove returns null only when the key is absent, so an absent key leaves its flag off,
        // while a key holding JSON null still calls the setter. Trace: {"tag": null, "foo": 1}
        // turns on hasTag alone and leaves {"foo": 1} to become extra.
        value = unknowns.remove("time");
        if (value != null) builder.setTime(JsonValues.toTimestamp(value));

        value = unknowns.remove("context");
        // The context object is decoded by ActionContext.fromJson rather than by a JsonValues
        // helper.
        if (value != null) builder.setContext(ActionContext.fromJson(value));

        value = unknowns.remove("state");
        if (value != null) {
            /*nullable*/ String element = JsonValues.asString(value);
            builder.setState(element);
        }

        value = unknowns.remove("shared");
        if (value != null) {
            /*nullable*/ Boolean element = JsonValues.asBoolean(value);
            builder.setShared(element);
        }

        value = unknowns.remove("contentType");
        if (value != null) {
            /*nullable*/ String element = JsonValues.asString(value);
            builder.setContentType(element);
        }

        value = unknowns.remove("favorite");
        if (value != null) {
            /*nullable*/ Boolean element = JsonValues.asBoolean(value);
            builder.setFavorite(element);
        }

        value = unknowns.remove("sort");
        if (value != null) {
            /*nullable*/ String element = JsonValues.asString(value);
            builder.setSort(element);
        }

        value = unknowns.remove("tag");
        if (value != null) {
            /*nullable*/ String element = JsonValues.asString(value);
            builder.setTag(element);
        }

        value = unknowns.remove("search");
        if (value != null) {
            /*nullable*/ String element = JsonValues.asString(value);
            builder.setSearch(element);
        }

        value = unknowns.remove("resultsCnt");
        if (value != null) {
            /*nullable*/ Integer element = JsonValues.asInteger(value);
            builder.setResultsCnt(element);
        }

        // "action" is dropped rather than kept as an unknown field, because the constructor always
        // sets it to "search" and toJson always writes it back. If it were kept in extra,
        // re-parsing toJson output would carry a duplicate and equality would change.
        unknowns.remove("action");
        // "_unknownIds" is removed before the size check, so it never lands in extra; toJson
        // writes it back as a key of its own.
        builder.setUnknownIds(JsonValues.readList(unknowns.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // An empty remainder leaves unknownFields null. A Search parsed from known keys only
        // therefore has a null extra, and toJson adds nothing from it.
        if (unknowns.size() > 0) {
            builder.setUnknownFields(unknowns);
        }

        return builder.build();
    }

    /**
     * Writes action first, then each flagged field in alphabetical key order, then the unknown
     * fields, and finally "_unknownIds".
     */
    @Override
    public com.fasterxml.jackson.databind.node.ObjectNode toJson() {
        com.fasterxml.jackson.databind.node.ObjectNode result = JsonValues.OBJECT_MAPPER.createObjectNode();

        result.put("action", JsonValues.toJsonValue("search"));

        if (included.hasContentType) result.put("contentType",
            JsonValues.toJsonValue(contentType));

        if (included.hasContext) result.put("context",
            JsonValues.toJsonValue(context));

        if (included.hasFavorite) result.put("favorite",
            JsonValues.toJsonValue(favorite));

        if (included.hasResultsCnt) result.put("resultsCnt",
            JsonValues.toJsonValue(resultsCnt));

        if (included.hasSearch) result.put("search",
            JsonValues.toJsonValue(search));

        if (included.hasShared) result.put("shared",
            JsonValues.toJsonValue(shared));

        if (included.hasSort) result.put("sort",
            JsonValues.toJsonValue(sort));

        if (included.hasState) result.put("state",
            JsonValues.toJsonValue(state));

        if (included.hasTag) result.put("tag",
            JsonValues.toJsonValue(tag));

        if (included.hasTime) result.put("time",
            JsonValues.toJsonValue(time));

        // putAll runs after the known fields, so an extra entry named like a known field replaces
        // the value written above. Such an entry can only come from Builder.setUnknownFields,
        // because parse removes known keys first.
        if (extra != null) result.putAll(extra);

        JsonValues.put(result, "_unknownIds",
            JsonValues.toJsonValue(unknownIds));

        return result;
    }

    /**
     * Gives "SearchAction" followed by the flagged fields only; unlike toJson, it leaves out
     * action, the unknown fields and "_unknownIds". For example, with only tag set to "x" the
     * result is SearchAction{"tag":"x"}.
     */
    @Override
    public String toJsonString() {
        com.fasterxml.jackson.databind.node.ObjectNode result = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (included.hasContentType) result.put("contentType", JsonValues.toJsonValue(contentType));
            if (included.hasContext) result.put("context", JsonValues.toJsonValue(context));
            if (included.hasFavorite) result.put("favorite", JsonValues.toJsonValue(favorite));
            if (included.hasResultsCnt) result.put("resultsCnt", JsonValues.toJsonValue(resultsCnt));
            if (included.hasSearch) result.put("search", JsonValues.toJsonValue(search));
            if (included.hasShared) result.put("shared", JsonValues.toJsonValue(shared));
            if (included.hasSort) result.put("sort", JsonValues.toJsonValue(sort));
            if (included.hasState) result.put("state", JsonValues.toJsonValue(state));
            if (included.hasTag) result.put("tag", JsonValues.toJsonValue(tag));
            if (included.hasTime) result.put("time", JsonValues.toJsonValue(time));
        return "SearchAction" + result.toString();
    }

    /**
     * Builds on the full toJson object, so unlike toJsonString it includes action, the unknown
     * fields and "_unknownIds".
     */
    @Override
    public String toString() {
        return actionName() + toJson().toString();
    }

    /**
     * Both null and IDENTITY become STATE before hashing, and the mode reaches only context,
     * through Equality.hash. The other fields use their own hashCode, with 0 for null, and are
     * folded in a fixed order with the usual multiplier of 31.
     */
    @Override
    public int hashCode(Model.EqualityMode equality) {
        if (equality == null) equality = Model.EqualityMode.IDENTITY;
        if (equality == Model.EqualityMode.IDENTITY) {
            equality = Model.EqualityMode.STATE;
        }
        int result = 0;
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (Equality.hash(equality, context));
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (shared != null ? shared.hashCode() : 0);
        result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
        result = 31 * result + (favorite != null ? favorite.hashCode() : 0);
        result = 31 * result + (sort != null ? sort.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (search != null ? search.hashCode() : 0);
        result = 31 * result + (resultsCnt != null ? resultsCnt.hashCode() : 0);

        // Values in extra are mixed in a second time, on top of the whole extra hash below. They
        // are summed, so neither the unknownIds list nor the field order affects the result.
        if (extra != null) {
            int unknownHash = 0;
            for (JsonNode element : extra) {
                unknownHash += (element != null ? element.hashCode() : 0);
            }
            result = 31 * result + unknownHash;
        }
        // This term is the same constant for every instance, so it shifts all hashes alike without
        // telling any two apart.
        result = 31 * result + ("search" != null ? "search".hashCode() : 0);

        // This adds Jackson's hash of the whole extra node on top of the summed values above.
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        return result;
    }

    /**
     * Uses IDENTITY, which maps to STATE, matching equals(Object).
     */
    @Override
    public int hashCode() {
        return hashCode(Model.EqualityMode.IDENTITY);
    }

    /**
     * First, for each id listed in either side's unknownIds, the extra values under that id are
     * compared, and a missing entry counts as null. Then each known field is compared, and finally
     * the whole extra objects. The included flags are never compared, so an unset field equals a
     * field explicitly set to null.
     */
    @Override
    public boolean equals(Model.EqualityMode equality, Object o) {
        if (equality == null) equality = Model.EqualityMode.IDENTITY;
        if (equality == Model.EqualityMode.IDENTITY) {
            equality = Model.EqualityMode.STATE;
        }
        if (this == o) return true;
        // Because the check uses getClass, an instance of a subclass never equals a Search, even
        // with equal fields.
        if (o == null || getClass() != o.getClass()) return false;
        Search that = (Search) o;

        // Skipped when neither side lists unknown ids; the whole-extra comparison at the end still
        // runs.
        if (this.unknownIds != null || that.unknownIds != null) {
            // Collecting the ids into a set means an id listed on both sides is compared only
            // once.
            Set<String> allUnknowns = new HashSet<>();

            if (unknownIds != null) {
                allUnknowns.addAll(unknownIds);
            }
            if (that.unknownIds != null) {
                allUnknowns.addAll(that.unknownIds);
            }
            for (String id : allUnknowns) {
                JsonNode n1 = null;
                JsonNode n2 = null;

                n1 = extra != null ? extra.get(id) : null;
                n2 = that.extra != null ? that.extra.get(id) : null;

                if (!JsonComparator.areEqual(n1, n2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        if (time != null ? !time.equals(that.time) : that.time != null) return false;
        if (!Equality.areEqual(equality, context, that.context)) return false;
        if (state != null ? !state.equals(that.state) : that.state != null) return false;
        if (shared != null ? !shared.equals(that.shared) : that.shared != null) return false;
        if (contentType != null ? !contentType.equals(that.contentType) : that.contentType != null) return false;
        if (favorite != null ? !favorite.equals(that.favorite) : that.favorite != null) return false;
        if (sort != null ? !sort.equals(that.sort) : that.sort != null) return false;
        if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;
        if (search != null ? !search.equals(that.search) : that.search != null) return false;
        if (resultsCnt != null ? !resultsCnt.equals(that.resultsCnt) : that.resultsCnt != null) return false;
        // The constructor sets that.action to "search" for every instance, so any Search that gets
        // this far passes this check.
        if ("search" != null ? !"search".equals(that.action) : that.action != null) return false;

        if (!JsonComparator.areEqual(extra, that.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return equals(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public Model apply(Model model) {
        return applyTo(model);
    }

    @Override
    public Model getFallbackModel() {
        return fallback();
    }

    public Search applyTo(Model model) {
        Search result = null;

        return result;
    }

    public Search fallback() {
        return null;
    }

    /**
     * Returns false for every instance, including one built with no field set.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Zero means the parcel carries no file descriptors, since it holds only one string.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not read. All state travels as the toJson string, and CREATOR rebuilds
     * it through parse.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    /**
     * This name differs both from getTypeName, which returns "search", and from the "action" value
     * written to JSON.
     */
    @Override
    public String actionName() {
        return "SearchAction";
    }

    @Override
    public TimeField getTimeField() {
        return getTime();
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return AuthType.USER;
    }

    /**
     * Only context goes into the map, under the key "context", and it is put even when null;
     * HashMap accepts null values.
     */
    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> result = new HashMap<>();
        result.put("context", context);
        return result;
    }

    /**
     * Returns the stored list itself without copying, so callers share it with this instance.
     */
    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Parser getParser() {
        return PARSER;
    }

    /**
     * deepCopy hands out a separate tree, so changes made by the caller do not reach this
     * instance's extra.
     */
    @Override
    public ObjectNode getNode() {
        return extra != null ? extra.deepCopy() : null;
    }

    @Override
    public void accept(Visitable.Visitor v) {
    }

    public Timestamp getTime() {
        return time;
    }

    @Override
    public ActionContext getContext() {
        return context;
    }

    @Override
    public String getTypeName() {
        return "search";
    }

    /**
     * A method reference to parse, so it returns null for null or JSON-null input, just as parse
     * does.
     */
    public static final Parser<Search> PARSER = Search::parse;
}
