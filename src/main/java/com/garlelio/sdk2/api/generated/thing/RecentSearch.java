/*
 * Holds a recent search made of four optional strings (context key, context value, search text and
 * sort id), with presence flags, leftover JSON extras and unknown ids. fromJson strips the known
 * keys from a deep copy, toJson writes back only present fields plus the extras and unknown ids,
 * and a Parcel carries the JSON text. hashCodeFor and equalsFor treat IDENTITY as STATE, so every
 * comparison covers the four strings and all extras. Codec writes the strings with their flags in
 * a fixed order, and read expects that same order.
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
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecentSearch implements Parcelable, NodeAction, Authenticated {

    /**
     * Written only through the builder; toJson and Codec.write check each flag before emitting its
     * field.
     */
    public final PresenceFlags presence;

    // Fields
    public final String contextKey;

    public final String contextValue;

    public final String search;

    public final String sortId;


    public static final Parser<RecentSearch> jsonParser = RecentSearch::fromJson;

    public static final Codec MAPPER = new Codec();


    /**
     * JSON members left after fromJson removed the four known keys; null when nothing remained.
     */
    private final ObjectNode extras;

    /**
     * Ids whose values in extras are mixed into the hash first, and compared first in equalsFor.
     */
    private final List<String> unknownIds;

    private RecentSearch(Builder builder, PresenceFlags presenceFlags) {
        this.presence = presenceFlags;
        // Values are copied again here, as the builder setters already do, so the stored
        // strings always pass through JsonValues.copy.
        this.contextKey = JsonValues.copy(builder.contextKey);
        this.contextValue = JsonValues.copy(builder.contextValue);
        this.search = JsonValues.copy(builder.search);
        this.sortId = JsonValues.copy(builder.sortId);
        this.extras = JsonValues.copyNode(builder.extras);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Throws ClassCastException for a non-object node. Working on a deep copy keeps the caller's
     * node unchanged, and a present key sets its flag even when asString gives null.
     */
    public static RecentSearch fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        ObjectNode json = ((ObjectNode) node).deepCopy();
        RecentSearch.Builder builder = new RecentSearch.Builder();

        JsonNode contextKeyNode = json.remove("context_key");
        if (contextKeyNode != null) {
            builder.setContextKey(JsonValues.asString(contextKeyNode));
        }
        JsonNode contextValueNode = json.remove("context_value");
        if (contextValueNode != null) {
            builder.setContextValue(JsonValues.asString(contextValueNode));
        }
        JsonNode searchNode = json.remove("search");
        if (searchNode != null) {
            builder.setSearch(JsonValues.asString(searchNode));
        }
        JsonNode sortIdNode = json.remove("sort_id");
        if (sortIdNode != null) {
            builder.setSortId(JsonValues.asString(sortIdNode));
        }
        // Always called, so "_unknownIds" is consumed and never kept among the extras.
        builder.setUnknownIds(JsonValues.readList(json.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // An empty remainder leaves extras null.
        if (json.size() > 0) {
            builder.setExtras(json);
        }
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        // A field set to null on the builder is still written here, while a field never set is
        // omitted.
        if (presence.hasContextKey) {
            node.put("context_key", JsonValues.toJsonValue(contextKey));
        }
        if (presence.hasContextValue) {
            node.put("context_value", JsonValues.toJsonValue(contextValue));
        }
        if (presence.hasSearch) {
            node.put("search", JsonValues.toJsonValue(search));
        }
        if (presence.hasSortId) {
            node.put("sort_id", JsonValues.toJsonValue(sortId));
        }
        // Added after the known keys, so an extras member with the same name replaces the value
        // written above.
        if (extras != null) node.putAll(extras);
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));

        return node;
    }

    @Override
    public String cacheKey() {
        // The content does not enter the key: it is the type name plus an empty object's text for
        // every instance.
        return "RecentSearch" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        return typeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashCodeFor(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCodeFor(EqualityMode mode) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        // A null mode, or IDENTITY, becomes STATE, so the fields and extras always count toward
        // the hash.
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        int _hash = 0;

        // hashCode using unknown ids
        if (unknownIds != null && extras != null) {
            // Walks only this instance's unknownIds, adding 0 for a key missing from extras.
            for (String key : unknownIds) {
                JsonNode value = extras.get(key);
                _hash = 31 * _hash + (value == null ? 0 : value.hashCode());
            }
        }

        // hashCode using each field defined by the object
        _hash = 31 * _hash + (contextKey == null ? 0 : contextKey.hashCode());
        _hash = 31 * _hash + (contextValue == null ? 0 : contextValue.hashCode());
        _hash = 31 * _hash + (search == null ? 0 : search.hashCode());
        _hash = 31 * _hash + (sortId == null ? 0 : sortId.hashCode());

        // hashCode using all the extra fields it received
        _hash = 31 * _hash + (extras == null ? 0 : extras.hashCode());


        return _hash;
    }

    @Override
    public boolean equals(Object obj) {
        return equalsFor(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean equalsFor(EqualityMode mode, Object obj) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        // Same promotion as in hashCodeFor, so both methods compare the same set of values.
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        RecentSearch other = (RecentSearch) obj;

        // Compare unknown ids
        if (unknownIds != null || other.unknownIds != null) {
            // Union of both sides' ids, so an id listed by only one side still has to match, with
            // a missing value compared as null.
            Set<String> unknownIdSet = new HashSet<>();
            if (unknownIds != null) unknownIdSet.addAll(unknownIds);
            if (other.unknownIds != null) unknownIdSet.addAll(other.unknownIds);
            for (String unknownId : unknownIdSet) {
                JsonNode thisNode = this.extras != null ? this.extras.get(unknownId) : null;
                JsonNode otherNode = other.extras != null ? other.extras.get(unknownId) : null;
                if (!JsonComparator.areEqual(thisNode, otherNode, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        // Compare all defined fields
        if (contextKey != null ? !contextKey.equals(other.contextKey) : other.contextKey != null) return false;
        if (contextValue != null ? !contextValue.equals(other.contextValue) : other.contextValue != null) return false;
        if (search != null ? !search.equals(other.search) : other.search != null) return false;
        if (sortId != null ? !sortId.equals(other.sortId) : other.sortId != null) return false;

        // Compare all extra fields
        if (!JsonComparator.areEqual(this.extras, other.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;


        return true;
    }


    @Override
    public Parser getFactory() {
        return jsonParser;
    }

    @Override
    public ObjectNode getNode() {
        // Deep copy, so callers cannot modify the stored extras.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Model merge(Model other) {
        return mergeFrom(other);
    }

    @Override
    public Model copy() {
        return rebuild();
    }

    public RecentSearch mergeFrom(Model model) {
        return null;
    }

    public RecentSearch rebuild() {
            return null;
        }

    @Override
    public Map<String, Object> toMap() {
        // Always returns a new empty map; none of the fields are put into it.
        Map<String, Object> map = new HashMap<>();
        return map;
    }

    @Override
    public boolean isSyncable() {
        return false;
    }

    @Override
    public String typeName() {
        return "RecentSearch";
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }
    // Parcelable
    @Override
            public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The model crosses the Parcel as its toJson text, and createFromParcel parses it back
        // through fromJson.
        dest.writeString(toJson().toString());
    }

    public static final Parcelable.Creator<RecentSearch> CREATOR = new Parcelable.Creator<RecentSearch>() {
        @Override
        public RecentSearch createFromParcel(Parcel in) {
            return fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public RecentSearch[] newArray(int size) {
            return new RecentSearch[size];
        }
    };

    

    @Override
    public void bindRefs(Visitable.Visitor visitor) { }

    /**
     * Mutable presence flags, flipped to true when a field is set on the builder
     */
    private static class PresenceFlagsBuilder {

        private boolean hasContextKey;
        private boolean hasContextValue;
        private boolean hasSearch;
        private boolean hasSortId;

    }

    /**
     * Immutable record of which fields were set
     */
    public static class PresenceFlags {

        public final boolean hasContextKey;
        public final boolean hasContextValue;
        public final boolean hasSearch;
        public final boolean hasSortId;

        private PresenceFlags(PresenceFlagsBuilder builder) {
            this.hasContextKey = builder.hasContextKey;
            this.hasContextValue = builder.hasContextValue;
            this.hasSearch = builder.hasSearch;
            this.hasSortId = builder.hasSortId;
        }
    }


    /**
     * RecentSearch builder
     */
    public static class Builder implements ModelBuilder {
        // Fields
        protected String contextKey;

        protected String contextValue;

        protected String search;

        protected String sortId;

        private ObjectNode extras;

        private List<String> unknownIds;

        /**
         * Fresh per builder with all flags false; each setter raises its own flag.
         */
        private PresenceFlagsBuilder presence = new PresenceFlagsBuilder();

        public Builder() { }

        @Override
        public Model buildNode() {
            return build();
        }


        public RecentSearch.Builder setContextKey(String val) {
            // Raised even for a null value, which keeps an explicit null distinct from unset.
            presence.hasContextKey = true;
            this.contextKey = JsonValues.copy(val);
            return this;
        }

        public RecentSearch.Builder setContextValue(String val) {
            presence.hasContextValue = true;
            this.contextValue = JsonValues.copy(val);
            return this;
        }

        public RecentSearch.Builder setSearch(String val) {
            presence.hasSearch = true;
            this.search = JsonValues.copy(val);
            return this;
        }

        public RecentSearch.Builder setSortId(String val) {
            presence.hasSortId = true;
            this.sortId = JsonValues.copy(val);
            return this;
        }

        /**
         * Stored as given, without changing any presence flag.
         */
        public RecentSearch.Builder setExtras(ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        public RecentSearch.Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public RecentSearch build() {
            return new RecentSearch(this, new PresenceFlags(presence));
        }


    }

    /**
     * Encodes the four strings behind their presence flags through FieldWriter and decodes them
     * with FieldReader in the same order.
     */
    public static class Codec implements com.garlelio.sdk2.api.model.spec.Codec<RecentSearch, FieldWriter, FieldReader, ObjectType> {

        public Codec() {}

        @Override
        public void write(FieldWriter writer, RecentSearch model) {
            writeWith(writer, model, true);
        }

        /**
         * Three cases: presence false writes only writeInt(5); a null model goes to writer.write
         * alone; otherwise writer.write(model, presence) is followed by the four strings, each
         * with its flag.
         */
        public void writeWith(FieldWriter writer, RecentSearch model, boolean presence) {
            if (!presence) {
                writer.writeInt(5);
            } else if (model == null) {
                writer.write(model, presence);
            } else {
                writer.write(model, presence);


                // Order contextKey, contextValue, search, sortId has to stay in step with read.
                writer.<String>write(model.contextKey, model.presence.hasContextKey);
                writer.<String>write(model.contextValue, model.presence.hasContextValue);
                writer.<String>write(model.search, model.presence.hasSearch);
                writer.<String>write(model.sortId, model.presence.hasSortId);

            }
        }
        
        @Override
        public RecentSearch.Builder read(FieldReader reader, ObjectType type) {
            Builder builder = new Builder();

            // Each readFlag decides whether a string follows; the field's setter, and so its
            // presence flag, is called only when it does, in the same order write uses.
            if (reader.readFlag()) builder.setContextKey(reader.readString());
            if (reader.readFlag()) builder.setContextValue(reader.readString());
            if (reader.readFlag()) builder.setSearch(reader.readString());
            if (reader.readFlag()) builder.setSortId(reader.readString());

            return builder;
        }
            
    }
}
