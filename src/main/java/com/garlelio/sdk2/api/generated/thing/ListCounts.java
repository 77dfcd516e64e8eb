/*
 * Holds three optional page counts (archived, favorited, with highlights) as an immutable model
 * that can be read from and written back to a JSON object, passed through an Android Parcel as
 * that JSON text, or streamed field by field through a codec. fromJson takes the known keys off a
 * copy of the input and hands their values to a builder, whose setters record which fields were
 * given. build freezes those flags into PresentFields, and both toJson and the codec emit only the
 * flagged fields. Keys the class does not model are kept as an object node and written back out,
 * and a separate "_unknownIds" list names the unknown entries that equality and hashing compare
 * one by one.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ListCounts implements Parcelable, NodeAction, Authenticated {
    public static final Parser<ListCounts> FACTORY = ListCounts::fromJson;
    /**
     * Set apart from the values, so a count that was never supplied can be told from one supplied
     * as null; toJson and the converter read these flags to decide what to emit.
     */
    public final PresentFields presentFields;
    public static final ListCountsConverter CONVERTER = new ListCountsConverter();
    /**
     * The number of archived pages.
     */
    public final Integer archived;
    /**
     * The number of favorited pages
     */
    public final Integer favorites;
    /**
     * The number of pages with highlights
     */
    public final Integer highlights;
    private final ObjectNode unknownFields;
    private final List<String> unknownIds;
    public static final Parcelable.Creator<ListCounts> CREATOR = new Parcelable.Creator<ListCounts>() {
        @Override
        public ListCounts createFromParcel(Parcel parcel) {
            // Reads back the JSON text written by writeToParcel. Absent fields are left out of
            // that text, so their presence flags stay false after the round trip.
            return fromJson(JsonValues.parseObject(parcel.readString()));
        }

        @Override
        public ListCounts[] newArray(int size) {
            return new ListCounts[size];
        }
    };

    private ListCounts(ListCountsBuilder builder, PresentFields presence) {
        this.presentFields = presence;
        // Each value passes through JsonValues.copy here as well as in the builder setters, so the
        // instance does not take the builder's values as they are.
        this.archived = JsonValues.copy(builder.archived);
        this.favorites = JsonValues.copy(builder.favorites);
        this.highlights = JsonValues.copy(builder.highlights);
        this.unknownFields = JsonValues.copyNode(builder.unknownFields);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public static ListCounts fromJson(JsonNode json) {
        if (json == null || json.isNull()) {
            return null;
        }
        // The deep copy lets the known keys be removed without changing the caller's node. A
        // non-object node fails this cast with a ClassCastException.
        ObjectNode temp = ((ObjectNode) json).deepCopy();
        ListCountsBuilder builder = new ListCountsBuilder();
        JsonNode locArchived = temp.remove("archived");
        // remove returns a NullNode for an explicit JSON null, so the field is marked present even
        // when its value is null; only a missing key leaves it unset.
        if (locArchived != null) {
            builder.setArchived(JsonValues.<Integer>asInteger(locArchived));
        }
        JsonNode locFavorites = temp.remove("favorites");
        if (locFavorites != null) {
            builder.setFavorites(JsonValues.<Integer>asInteger(locFavorites));
        }
        JsonNode locHighlights = temp.remove("highlights");
        if (locHighlights != null) {
            builder.setHighlights(JsonValues.<Integer>asInteger(locHighlights));
        }
        // Taken out before the size check, so "_unknownIds" never ends up among the unknown
        // fields. For example, {"archived":3,"x":1} gives archived 3 with its flag set, and
        // unknown fields {"x":1}.
        builder.setUnknownIds(JsonValues.readList(temp.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // An input with only known keys leaves unknownFields null instead of an empty node.
        if (temp.size() > 0) {
            builder.setUnknownFields(temp);
        }
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (this.presentFields.archivedSet) {
            node.put("archived", JsonValues.toJsonValue(this.archived));
        }
        if (this.presentFields.favoritesSet) {
            node.put("favorites", JsonValues.toJsonValue(this.favorites));
        }
        if (this.presentFields.highlightsSet) {
            node.put("highlights", JsonValues.toJsonValue(this.highlights));
        }
        // putAll runs after the known fields, so a same-named key set through setUnknownFields
        // replaces the value written above.
        if (this.unknownFields != null) {
            node.putAll(this.unknownFields);
        }
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(this.unknownIds));
        return node;
    }

    @Override
    public String getTypeName() {
        return "ListCounts";
    }

    @Override
    public String getTypeKey() {
        return "ListCounts" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public void accept(Visitable.Visitor visitor) {
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public int hashCode(EqualityMode equalityMode) {
        // The mode is worked out here, but the hash below does not depend on it.
        EqualityMode mode = equalityMode != null ? equalityMode : EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) {
            mode = EqualityMode.STATE;
        }
        int result = 0;
        if (!((this.unknownIds != null) && (this.unknownFields != null))) {
            result = 0;
        }
        else {
            // Unknown children are folded in the order of unknownIds; a listed name with no entry
            // adds 0.
            for (String x : this.unknownIds) {
                JsonNode child = this.unknownFields.get(x);
                result = ((31 * result) + ((child != null)? child.hashCode(): 0));
            }
        }
        // With no unknowns and only archived = 2: the result starts at 0, then becomes 2, then 62
        // for the null favorites, 1922 for the null highlights, and 59582 for the null
        // unknownFields.
        result = (31 * result) + ((this.archived != null)? this.archived.hashCode(): 0);
        result = (31 * result) + ((this.favorites != null)? this.favorites.hashCode(): 0);
        result = (31 * result) + ((this.highlights != null)? this.highlights.hashCode(): 0);
        if (!(this.unknownFields != null)) {
            result = (31 * result) + 0;
        }
        else {
            result = (31 * result) + this.unknownFields.hashCode();
        }
        return result;
    }

    @Override
    public int hashCode() {
        return hashCode(EqualityMode.IDENTITY);
    }

    @Override
    public boolean equalsWithMode(EqualityMode equalityMode, Object obj) {
        EqualityMode mode = equalityMode != null ? equalityMode : EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) {
            mode = EqualityMode.STATE;
        }
        if (this == obj) return true;
        // Comparing exact classes means a subclass instance never equals a ListCounts.
        if (obj == null || getClass() != obj.getClass()) return false;
        ListCounts that = (ListCounts) obj;
        // Goes over the union of both lists, so a name listed on only one side must still have
        // equal children on both; a child missing on one side is compared as null.
        if ((this.unknownIds != null) || (that.unknownIds != null)) {
            Set<String> totalSet = new HashSet<>();
            if (this.unknownIds != null) {
                totalSet.addAll(this.unknownIds);
            }
            if (that.unknownIds != null) {
                totalSet.addAll(that.unknownIds);
            }
            for (String name : totalSet) {
                JsonNode childThis = (this.unknownFields != null)? this.unknownFields.get(name): null;
                JsonNode childThat = (that.unknownFields != null)? that.unknownFields.get(name): null;
                if (!JsonComparator.areEqual(childThis, childThat, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        // Presence flags are not compared, so an unset count and a count explicitly set to null
        // are equal.
        if (!Objects.equals(this.archived, that.archived)) return false;
        if (!Objects.equals(this.favorites, that.favorites)) return false;
        if (!Objects.equals(this.highlights, that.highlights)) return false;
        // ANY_NUMERICAL lets numbers of different JSON types count as equal when their values
        // match.
        if (!JsonComparator.areEqual(this.unknownFields, that.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        return equalsWithMode(EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean isPartial() {
        return false;
    }

    @Override
    public int describeContents() {
        // No file descriptors go into the parcel, only a string.
        return 0;
    }

    @Override
    public Parser getFactory() {
        return FACTORY;
    }

    @Override
    public ObjectNode getNode() {
        // The deep copy keeps callers from changing the node held by this instance.
        return this.unknownFields != null? this.unknownFields.deepCopy(): null;
    }

    @Override
    public List<String> getUnknowns() {
        return this.unknownIds;
    }

    @Override
    public Map<String, Object> getPropertyMap() {
        return new HashMap<>();
    }

    public ListCounts fromContext(Model context) {
        return null;
    }

    public ListCounts defaultSelf() {
        return null;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument is ignored; the whole state travels as one JSON string that CREATOR
        // parses back.
        parcel.writeString(toJson().toString());
    }

    @Override
    public Model applyContext(Model context) {
        return fromContext(context);
    }

    @Override
    public Model toContext() {
        return defaultSelf();
    }

    /**
     * Mutable flags filled in by the builder setters; PresentFields copies them at build time.
     */
    private static class PresentFieldsBuilder {
        private boolean archivedSet;
        private boolean favoritesSet;
        private boolean highlightsSet;
    }

    public static class PresentFields {
        public final boolean archivedSet;
        public final boolean favoritesSet;
        public final boolean highlightsSet;

        /**
         * Copies the booleans, so setters called on the builder after build do not change an
         * instance that was already built.
         */
        private PresentFields(PresentFieldsBuilder presenceBuilder) {
            this.archivedSet = presenceBuilder.archivedSet;
            this.favoritesSet = presenceBuilder.favoritesSet;
            this.highlightsSet = presenceBuilder.highlightsSet;
        }
    }

    public static class ListCountsBuilder implements ModelBuilder {
        protected Integer archived;
        protected Integer favorites;
        protected Integer highlights;
        private ObjectNode unknownFields;
        private List<String> unknownIds;
        private PresentFieldsBuilder presence = new PresentFieldsBuilder();

        /**
         * Set the number of archived pages.
         */
        public ListCountsBuilder setArchived(Integer archived) {
            // The flag is set before the null check that any caller might expect, so
            // setArchived(null) still makes toJson write the archived key.
            this.presence.archivedSet = true;
            this.archived = JsonValues.copy(archived);
            return this;
        }

        /**
         * Set the number of favorited pages
         */
        public ListCountsBuilder setFavorites(Integer favorites) {
            this.presence.favoritesSet = true;
            this.favorites = JsonValues.copy(favorites);
            return this;
        }

        /**
         * Set the number of pages with highlights
         */
        public ListCountsBuilder setHighlights(Integer highlights) {
            this.presence.highlightsSet = true;
            this.highlights = JsonValues.copy(highlights);
            return this;
        }

        /**
         * Unlike the count setters, this records no presence flag; toJson writes unknown fields
         * whenever the node is non-null.
         */
        public ListCountsBuilder setUnknownFields(ObjectNode unknowns) {
            this.unknownFields = unknowns;
            return this;
        }

        public ListCountsBuilder setUnknownIds(List<String> unknowns) {
            this.unknownIds = unknowns;
            return this;
        }

        public ListCounts build() {
            // The builder stays usable after build, and each call makes a new instance with the
            // flags as they stand at that moment.
            final PresentFields presenceFields = new PresentFields(this.presence);
            return new ListCounts(this, presenceFields);
        }

        @Override
        public Model toContext() {
            // Lets a half-filled builder stand in as a model by building it on the spot.
            return build();
        }
    }

    public static class ListCountsConverter implements Codec<ListCounts, FieldWriter, FieldReader, ObjectType> {
        @Override
        public void write(FieldWriter output, ListCounts obj) {
            write(output, obj, true);
        }

        public void write(FieldWriter output, ListCounts obj, boolean present) {
            // When not present, only tag 4 is written and none of the field values.
            if (!present) {
                output.writeInt(4);
                return;
            }
            // A null object is written with its present flag set but no field values.
            if (obj == null) {
                output.write(obj, true);
                return;
            }
            output.write(obj, true);
            // Each value goes out with its presence flag, so an unset count is marked absent
            // rather than left out.
            output.write(obj.archived, obj.presentFields.archivedSet);
            output.write(obj.favorites, obj.presentFields.favoritesSet);
            output.write(obj.highlights, obj.presentFields.highlightsSet);
        }

        @Override
        public ListCountsBuilder read(FieldReader reader, ObjectType type) {
            // Returns the builder instead of a built instance; the caller must call build. A field
            // whose flag reads false is never set, so its presence flag stays false.
            final ListCountsBuilder resultBuilder = new ListCountsBuilder();
            // Each readFlag check belongs to the next field in write order, so reordering these
            // blocks would assign values to the wrong fields.
            if (reader.readFlag()) {
                resultBuilder.setArchived(reader.<Integer>readInteger());
            }
            if (reader.readFlag()) {
                resultBuilder.setFavorites(reader.<Integer>readInteger());
            }
            if (reader.readFlag()) {
                resultBuilder.setHighlights(reader.<Integer>readInteger());
            }
            return resultBuilder;
        }
    }
}
