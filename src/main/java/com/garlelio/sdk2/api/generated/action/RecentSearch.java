/*
 * Represents a "recent_search" user action as an immutable value holding a timestamp, context, a
 * search string and two strings stored under "scxt_key" and "scxt_val", plus any top-level JSON
 * fields it does not recognise. Only RecentSearchBuilder creates instances; its setters raise
 * presence flags, and build() snapshots them into RecentSearchPresence so toJson and getCacheKey
 * emit only fields that were set. fromJson deep-copies the input, strips each known key while
 * parsing, and keeps the remainder as extra fields that survive toJson and parcelling. The action
 * references no item: applyTo and withItem return null and collectItems visits nothing.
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
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecentSearch implements Parcelable, NodeAction, Authenticated, Action {

    /**
     * Which fields were set on the builder.
     */
    public final RecentSearchPresence presence;
    /**
     * Fixed to "recent_search" by the constructor; the incoming JSON value is thrown away.
     */
    public final String action;
    public final Timestamp time;
    public final ActionContext context;
    public final String search;
    public final String scxtKey;
    public final String scxtValue;
    /**
     * Leftover top-level JSON keys from fromJson, null when none remained; written by toJson,
     * copied out by getNode and compared in full by equality and hashing.
     */
    private final ObjectNode extraFields;
    /**
     * Ids taken from the "_unknownIds" key; equality and hashing look each one up in extraFields.
     */
    private final List<String> unknownIds;

    /**
     * Reached only through build(); presence holds the flag snapshot while values pass through
     * JsonValues.copy.
     */
    private RecentSearch(RecentSearchBuilder builder, RecentSearchPresence presence) {
        this.action = "recent_search";
        this.presence = presence;
        this.time = JsonValues.copy(builder.time);
        this.context = JsonValues.copy(builder.context);
        this.search = JsonValues.copy(builder.search);
        this.scxtKey = JsonValues.copy(builder.scxtKey);
        this.scxtValue = JsonValues.copy(builder.scxtValue);
        this.extraFields = JsonValues.copyNode(builder.extraFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public ActionContext getContext() {
        return context;
    }

    public Timestamp getTime() {
        return time;
    }

    public static RecentSearch fromJson(JsonNode value) {
        // ensure the node were given is an object or null
        if (value == null || value.isNull()) {
            return null;
        }

        // Make a copy because we're mutating the tree as we go to detect unknowns
        ObjectNode copyTree = ((ObjectNode) value).deepCopy();

        RecentSearchBuilder builder = new RecentSearchBuilder();

        // parse the properties, removing them from the tree as they're parsed. Any that are left are toplevel unknowns
        JsonNode _time = copyTree.remove("time");
        // A key holding JSON null still yields a non-null node, so the field is marked as set.
        if (_time != null) builder.setTime(JsonValues.toTimestamp(_time));

        JsonNode _context = copyTree.remove("context");
        if (_context != null) builder.setContext(ActionContext.fromJson(_context));

        JsonNode _search = copyTree.remove("search");
        if (_search != null) builder.setSearch(JsonValues.asString(_search));

        JsonNode _scxtKey = copyTree.remove("scxt_key");
        if (_scxtKey != null) builder.setScxtKey(JsonValues.asString(_scxtKey));

        // The JSON key is "scxt_val" while the Java field is scxtValue; toJson and getCacheKey use
        // the same key.
        JsonNode _scxtValue = copyTree.remove("scxt_val");
        if (_scxtValue != null) builder.setScxtValue(JsonValues.asString(_scxtValue));

        // Dropped so it is not kept as an extra field; the constructor supplies the action.
        copyTree.remove("action");

        // init extra fields from the nodes that were not parsed out
        builder.setUnknownIds(JsonValues.readList(copyTree.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Left null unless keys remain; for example {"search":"x","bar":true} gives search "x" and
        // extra fields {"bar":true}.
        if (copyTree.size() > 0) builder.setExtraFields(copyTree);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // After "action", known keys follow in alphabetical order; putAll then lays extra fields
        // on top, replacing a known key of the same name if setExtraFields supplied one.
        ObjectNode ret = JsonValues.OBJECT_MAPPER.createObjectNode();

        ret.put("action", JsonValues.toJsonValue(this.action));
        if (presence.hasContext) {
            ret.put("context", JsonValues.toJsonValue(this.context));
        }
        if (presence.hasScxtKey) {
            ret.put("scxt_key", JsonValues.toJsonValue(this.scxtKey));
        }
        if (presence.hasScxtValue) {
            ret.put("scxt_val", JsonValues.toJsonValue(this.scxtValue));
        }
        if (presence.hasSearch) {
            ret.put("search", JsonValues.toJsonValue(this.search));
        }
        if (presence.hasTime) {
            ret.put("time", JsonValues.toJsonValue(this.time));
        }

        if (this.extraFields != null) ret.putAll(this.extraFields);

        // Written back so that a later fromJson restores the same id list.
        JsonValues.put(ret, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return ret;
    }

    @Override
    public String getCacheKey() {
        // Uses every flagged typed field but skips action, extra fields and unknown ids; the key
        // is "Recent_searchAction" followed by that JSON, so searches differing only in extra data
        // share it.
        ObjectNode keyData = JsonValues.OBJECT_MAPPER.createObjectNode();

        if (presence.hasContext) {
            keyData.put("context", JsonValues.toJsonValue(this.context));
        }
        if (presence.hasScxtKey) {
            keyData.put("scxt_key", JsonValues.toJsonValue(this.scxtKey));
        }
        if (presence.hasScxtValue) {
            keyData.put("scxt_val", JsonValues.toJsonValue(this.scxtValue));
        }
        if (presence.hasSearch) {
            keyData.put("search", JsonValues.toJsonValue(this.search));
        }
        if (presence.hasTime) {
            keyData.put("time", JsonValues.toJsonValue(this.time));
        }

        return this.getTypeName() + keyData.toString() ;
    }

    public String toString() {
        return this.getTypeName()+this.toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashWith(EqualityMode.IDENTITY);
    }

    @Override
    public int hashWith(EqualityMode mode) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        // Null and IDENTITY are both treated as STATE, matching equalsWith.
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;

        int result = this.time != null ? this.time.hashCode() : 0;
        result = 31 * result + Equality.hash(mode, this.context);
        result = 31 * result + (this.search != null ? this.search.hashCode() : 0);
        result = 31 * result + (this.scxtKey != null ? this.scxtKey.hashCode() : 0);
        result = 31 * result + (this.scxtValue != null ? this.scxtValue.hashCode() : 0);

        //hash unknowns
        if (unknownIds != null && extraFields != null) {
            for (String unknown : unknownIds) {
                JsonNode node = extraFields.get(unknown);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }

        result = 31 * result + ("recent_search".hashCode());
        result = 31 * result + (this.extraFields != null ? this.extraFields.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // Routes through equalsWith with IDENTITY, which is compared as STATE.
        return (this == other) || (other != null && this.equalsWith(EqualityMode.IDENTITY, other));
    }

    @Override
    public boolean equalsWith(EqualityMode mode, Object other) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;

        if (this == other) return true;
        // Only the exact same class can be equal; subclasses are rejected.
        if (other == null || getClass() != other.getClass()) return false;

        RecentSearch that = (RecentSearch) other;

        // unknown fields
        if (unknownIds != null || that.unknownIds != null) {
            Set<String> allUnknowns = new HashSet<>(); //all unknowns to compare across both
            if (this.unknownIds != null) allUnknowns.addAll(this.unknownIds);
            if (that.unknownIds != null) allUnknowns.addAll(that.unknownIds);
            for (String unknown : allUnknowns) {
                //check unknowns
                JsonNode thisUnknown = this.extraFields != null ? this.extraFields.get(unknown) : null;
                JsonNode thatUnknown = that.extraFields != null ? that.extraFields.get(unknown) : null;
                if (!JsonComparator.areEqual(thisUnknown, thatUnknown, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }

        if (this.time != null ? !this.time.equals(that.time) : that.time != null) return false;
        // Context is compared through Equality with the mode; search and the two scxt strings use
        // null-safe equals.
        if (!Equality.areEqual(mode, this.context, that.context)) return false;
        if (this.search != null ? !this.search.equals(that.search) : that.search != null) return false;
        if (this.scxtKey != null ? !this.scxtKey.equals(that.scxtKey) : that.scxtKey != null) return false;
        if (this.scxtValue != null ? !this.scxtValue.equals(that.scxtValue) : that.scxtValue != null) return false;
        if ("recent_search" != null ? !"recent_search".equals("recent_search") : "recent_search" != null) return false;
        if (!JsonComparator.areEqual(this.extraFields, that.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Sent as a single JSON string and rebuilt by CREATOR through fromJson, so extra fields
        // and unknown ids survive; flags are ignored.
        dest.writeString(toJson().toString());
    }

    public static final Creator<RecentSearch> CREATOR = new Creator<RecentSearch>() {
        public RecentSearch createFromParcel(Parcel source) {
            return RecentSearch.fromJson(JsonValues.parse(source.readString()));
        }

        public RecentSearch[] newArray(int size) {
            return new RecentSearch[size];
        }
    };

    public boolean isRetryable() {
        return false;
    }

    /**
     * Returns this action's timestamp.
     */
    @Override
    public TimeField getTimeValue() {
        return getTime();
    }

    @Override
    public Model getReplacement() {
        // computeReplacement returns null, so no replacement model is ever offered.
        return computeReplacement();
    }

    @Override
    public Model applyTo(Model model) {
        // withItem returns null for every model, so applying this action to a model yields null.
        return withItem(model);
    }

    public RecentSearch withItem(Model model) {
        return null;
    }

    public static final Parser<RecentSearch> parser = RecentSearch::fromJson;

    @Override
    public Parser getParser() {
        return parser;
    }

    public String getTypeName() {
        // Prefix used by toString and getCacheKey.
        return "Recent_searchAction";
    }

    @Override
    public ObjectNode getNode() {
        // A deep copy, so callers cannot alter the stored tree.
        return this.extraFields != null ? this.extraFields.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // The stored list is returned as is, not copied.
        return this.unknownIds != null ? unknownIds : null;
    }

    @Override
    public Map<String, Object> toMap() {
        // Contains only the context entry, which may be null.
        Map<String, Object> map = new HashMap<>();
        map.put("context", this.context);
        return map;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }

    /**
     * Mutable, chainable builder with only the implicit no-argument constructor; each typed setter
     * raises its presence flag first, so setting a field to null still marks it as set.
     */
    public static class RecentSearchBuilder implements ModelBuilder {
        private RecentSearchPresenceBuilder presence = new RecentSearchPresenceBuilder();
        protected Timestamp time;
        protected ActionContext context;
        protected String search;
        protected String scxtKey;
        protected String scxtValue;
        private ObjectNode extraFields;
        private List<String> unknownIds;

        @Override
        public Model toAction() {
            return build();
        }

        public RecentSearchBuilder setTime(Timestamp time) {
            this.presence.timeSet = true;
            this.time = JsonValues.copy(time);
            return this;
        }

        public RecentSearchBuilder setContext(ActionContext context) {
            this.presence.contextSet = true;
            this.context = JsonValues.copy(context);
            return this;
        }

        public RecentSearchBuilder setSearch(String search) {
            this.presence.searchSet = true;
            this.search = JsonValues.copy(search);
            return this;
        }

        public RecentSearchBuilder setScxtKey(String scxtKey) {
            this.presence.scxtKeySet = true;
            this.scxtKey = JsonValues.copy(scxtKey);
            return this;
        }

        public RecentSearchBuilder setScxtValue(String scxtValue) {
            this.presence.scxtValueSet = true;
            this.scxtValue = JsonValues.copy(scxtValue);
            return this;
        }

        /**
         * No presence flag is involved; the node is kept as given and passed through copyNode by
         * the constructor.
         */
        public RecentSearchBuilder setExtraFields(ObjectNode extraFields) {
            this.extraFields = extraFields;
            return this;
        }

        public RecentSearchBuilder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Each call copies the current flags into a fresh RecentSearchPresence, so later setter
         * calls leave actions already built unchanged.
         */
        public RecentSearch build() {
            return new RecentSearch(this, new RecentSearchPresence(this.presence));
        }
    }

    /**
     * Immutable flags used by toJson and getCacheKey to decide which keys to write; alwaysAction
     * is always true since the action is constant.
     */
    public static class RecentSearchPresence {
        public final boolean alwaysAction;
        public final boolean hasTime;
        public final boolean hasContext;
        public final boolean hasSearch;
        public final boolean hasScxtKey;
        public final boolean hasScxtValue;

        private RecentSearchPresence(RecentSearchPresenceBuilder b) {
            this.alwaysAction = true;
            this.hasTime = b.timeSet;
            this.hasContext = b.contextSet;
            this.hasSearch = b.searchSet;
            this.hasScxtKey = b.scxtKeySet;
            this.hasScxtValue = b.scxtValueSet;
        }
    }

    /**
     * Mutable flags written by the builder's setters and read once per build().
     */
    private static class RecentSearchPresenceBuilder {
        private final boolean actionSet = true;
        private boolean timeSet;
        private boolean contextSet;
        private boolean searchSet;
        private boolean scxtKeySet;
        private boolean scxtValueSet;
    }

    /**
     * Always null; getReplacement returns this directly.
     */
    public RecentSearch computeReplacement() {
        return null;
    }

    /**
     * Collects items that are subjects of this action
     */
    @Override
    public void collectItems(Visitable.Visitor visitor) {
    }

    @Override
    public String getActionType() {
        // Matches the constant stored in the action field.
        return "recent_search";
    }

}
