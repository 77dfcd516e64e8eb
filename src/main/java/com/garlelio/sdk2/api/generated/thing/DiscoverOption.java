/*
 * Holds three optional string fields taken from a JSON object, with a Presence record of which
 * ones were set, and keeps every unrecognised key in extras so it can be written back out. JSON
 * comes in through fromJson, which strips the known keys from a deep copy and feeds them to a
 * Builder; build then freezes the builder's flags into an immutable Presence. toJson emits only
 * the present fields plus the extras, and both toString and the Parcelable support go through that
 * JSON form. equals and hashCode combine the typed fields with the extras, and the nested
 * Serializer moves the fields through a FieldWriter/FieldReader in one fixed order.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("ALL")
public class DiscoverOption implements Parcelable, NodeAction, Authenticated {

    /**
     * Tells which fields were explicitly set, so a field that was set to null can be told apart
     * from one that never appeared; toJson and the Serializer consult it.
     */
    public final Presence presence;

    public final String type;

    public final String destinationUrl;

    public final String title;

    /**
     * Leftover keys from the parsed JSON that are not one of the known fields, or null when there
     * were none.
     */
    private final ObjectNode extras;
    /**
     * Keys read from the "_unknownIds" entry; equals and hashCode look these keys up in extras.
     */
    private final List<String> unknownIds;

    /**
     * Method reference to fromJson, returned by getParser so callers can parse this type without
     * naming the static method.
     */
    public static final Parser<DiscoverOption> factory = DiscoverOption::fromJson;


    
    @Override
    public Model merge(Model model) {
        return copyWith(model);
    }


    @Override
    public Model asModel() {
        return copy();
    }


    private DiscoverOption(Builder builder, Presence presence) {
        this.presence = presence;

        this.type = JsonValues.copy(builder.type);
        this.destinationUrl = JsonValues.copy(builder.destinationUrl);
        this.title = JsonValues.copy(builder.title);

        this.extras = JsonValues.copyNode(builder.extras);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public static DiscoverOption fromJson(JsonNode _node) {
        // Both a missing node and a JSON null produce a null result rather than an empty instance.
        if (_node == null || _node.isNull()) return null;

        // The cast assumes an object node; an array or scalar node throws ClassCastException here.
        ObjectNode node = (ObjectNode) _node;
        // Deep-copies first because the remove calls below mutate the node, and the caller's tree
        // must stay unchanged.
        node = node.deepCopy();
        DiscoverOption.Builder builder = new DiscoverOption.Builder();
        {
            // remove both reads the key and drops it from the copy, so whatever is left after the
            // known keys is exactly the extras. A key present with any value sets the presence
            // flag. For example, {"type":"a","foo":1} sets hasType and leaves {"foo":1}.
            JsonNode v = node.remove("type");
            if (v != null) builder.setType(JsonValues.asString(v));
        }
        {
            JsonNode v = node.remove("destination_url");
            if (v != null) builder.setDestinationUrl(JsonValues.asString(v));
        }
        {
            JsonNode v = node.remove("title");
            if (v != null) builder.setTitle(JsonValues.asString(v));
        }
        // "_unknownIds" is removed before the size check, so it never ends up inside extras.
        builder.setUnknownIds(JsonValues.readStringList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // extras is only set when keys remain, so input holding nothing but known keys leaves
        // extras null rather than an empty object.
        if (node.size() > 0) {
            builder.setExtras(node);
        }
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        // Only fields whose presence flag is set are emitted, so an absent field stays absent on a
        // fromJson/toJson round trip.
        if (presence.hasDestinationUrl) node.put("destination_url", JsonValues.toJsonValue(destinationUrl));
        if (presence.hasTitle) node.put("title", JsonValues.toJsonValue(title));
        if (presence.hasType) node.put("type", JsonValues.toJsonValue(type));

        // Extras are merged after the typed fields, so an extras key that shares a name with a
        // field replaces that field's value. fromJson never produces such a key, but a Builder
        // given one through setExtras can.
        if (extras != null) node.putAll(extras);
        JsonValues.put(node,"_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String typeKey() {
        return "DiscoverOption" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        return getName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        return hashCode(EqualityMode.IDENTITY);
    }

    @Override
    public int hashCode(EqualityMode mode) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;

        // With unknownIds null, extras null and all three strings null, every step adds 31 times
        // zero, so the hash is 0.
        int result = 0;
        {
            int extrasHash = 0;
            // Folds in the extras values for the keys listed in unknownIds, in list order. A
            // listed key that is missing from extras contributes 0.
            if (this.unknownIds != null) {
                if (this.extras != null)
                for (String key : unknownIds) {
                    JsonNode val = extras.get(key);
                    extrasHash = 31 * extrasHash + (val != null ? val.hashCode() : 0);
                }
            }

            result = 31 * result + extrasHash;
        }

        result = 31 * result + (this.type != null ? this.type.hashCode() : 0);
        result = 31 * result + (this.destinationUrl != null ? this.destinationUrl.hashCode() : 0);
        result = 31 * result + (this.title != null ? this.title.hashCode() : 0);
        result = 31 * result + (this.extras != null ? this.extras.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equals(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean equals(Model.EqualityMode mode, Object obj) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

        if (this == obj) return true;
        // Uses the exact class rather than instanceof, so an instance of a subclass never equals
        // an instance of this class.
        if (obj == null || getClass() != obj.getClass()) return false;
        
        {

            // Checks the union of both objects' unknownIds first. A key named by only one side
            // must map to the same extras value on both, with a missing value compared as null.
            if (unknownIds != null || ((DiscoverOption) obj).unknownIds != null) {
                Set<String> keys = new HashSet<>();
                if (unknownIds != null) keys.addAll(unknownIds);
                if (((DiscoverOption) obj).unknownIds != null) keys.addAll(((DiscoverOption) obj).unknownIds);
                for (String key : keys) {
                    JsonNode myUnknown = this.extras != null ? this.extras.get(key) : null;
                    JsonNode otherUnknown = ((DiscoverOption) obj).extras != null ? ((DiscoverOption) obj).extras.get(key) : null;
                    if (!JsonComparator.areEqual(myUnknown, otherUnknown, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
                }
            }

        }

        DiscoverOption that = (DiscoverOption) obj;

          
            // Each string field is compared null-safely: two nulls match, and one null and one
            // non-null value do not.
            if (this.type != null ? !this.type.equals(that.type) : that.type != null) return false;
          
            if (this.destinationUrl != null ? !this.destinationUrl.equals(that.destinationUrl) : that.destinationUrl != null) return false;
          
            if (this.title != null ? !this.title.equals(that.title) : that.title != null) return false;
          
        // Compares the whole extras tree as well, using numeric-tolerant JSON comparison, so keys
        // not listed in unknownIds also affect equality.
        if (!JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    
    @Override
    public void accept(Visitable.Visitor v) {
    }
    

    @Override
    public Parser getParser() {
        return factory;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so callers cannot change this instance's extras through the result.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself, not a copy.
        return unknownIds;
    }

    @Override
    public Map<String, Object> getFields() {
        // no fields to return
        return new HashMap<>();
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    @Override
    public String getName() {
        return "DiscoverOption";
    }
    
    @Override
    public boolean isEmpty() {
        return false;
    }
    
    public DiscoverOption copy() {
        return null;
    }
    
    public DiscoverOption copyWith(Model model) {
        return null;
    }
    

    /**
     * Parcels carry the object as its JSON text; fromParcel parses that text and rebuilds the
     * object through fromJson.
     */
    public static final Parcelable.Creator<DiscoverOption> CREATOR = new Parcelable.Creator<DiscoverOption>() {

        public DiscoverOption createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        public DiscoverOption fromParcel(Parcel in) {
            return fromJson(JsonValues.parse(in.readString()));
        }

        public DiscoverOption[] newArray(int size) {
            return arrayOf(size);
        }

        public DiscoverOption[] arrayOf(int size) {
            return new DiscoverOption[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes toJson's string, so presence flags survive the parcel only through which keys
        // appear in that JSON.
        dest.writeString(toJson().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * Mutable flags that the Builder flips as setters run; they are never exposed outside this
     * class.
     */
    private static class PresenceFlags {
        private boolean hasType;

        private boolean hasDestinationUrl;

        private boolean hasTitle;
    }

    /**
     * Read-only snapshot of the flags taken when the object is built; later setter calls on the
     * same Builder do not change instances already built.
     */
    public static class Presence {
        public final boolean hasType;
        public final boolean hasDestinationUrl;
        public final boolean hasTitle;

        private Presence(PresenceFlags flags) {
            this.hasType = flags.hasType;
            this.hasDestinationUrl = flags.hasDestinationUrl;
            this.hasTitle = flags.hasTitle;
        }
    }

    /**
     * Builder
     */
    public static class Builder implements ModelBuilder {
        /**
         * One flags object lives for the whole Builder, so every build call snapshots all the
         * setters called so far.
         */
        private PresenceFlags flags = new PresenceFlags();

        protected String type;

        protected String destinationUrl;

        protected String title;

        private ObjectNode extras;
        private List<String> unknownIds;

        @Override
        public Model buildModel() {
            return build();
        }
        

        /**
         * The flag is set even when the argument is null, which records the field as present with
         * a null value.
         */
        public Builder setType(String type) {
            this.flags.hasType = true;
            this.type = JsonValues.copy(type);
            return this;
        }
        
        public Builder setDestinationUrl(String destinationUrl) {
            this.flags.hasDestinationUrl = true;
            this.destinationUrl = JsonValues.copy(destinationUrl);
            return this;
        }
        
        public Builder setTitle(String title) {
            this.flags.hasTitle = true;
            this.title = JsonValues.copy(title);
            return this;
        }

        public Builder setExtras(ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }


        /**
         * Each call creates a new instance and a new Presence from the builder's current state;
         * the Builder can be reused afterwards.
         */
        public DiscoverOption build() {
            return new DiscoverOption(this, new Presence(flags));
        }
    }

    public static final Serializer serializer = new Serializer();

    public static class Serializer 
        implements com.garlelio.sdk2.api.model.spec.Codec
            <DiscoverOption,com.garlelio.sdk2.api.codec.FieldWriter,com.garlelio.sdk2.api.codec.FieldReader,com.garlelio.sdk2.api.model.spec.objecttype.ObjectType> 
    {

        @Override
        public void write(com.garlelio.sdk2.api.codec.FieldWriter w, DiscoverOption v) {
            write(w, v, true);
        }

        public void write(com.garlelio.sdk2.api.codec.FieldWriter w, DiscoverOption v, boolean writePresence) {
            // expected field count
            if (!writePresence) {
                w.writeInt(4);
                return;
            }

            if (v == null) {
                w.write(v, true);
                return;
            }

            w.write(v, true);
          
            // Fields are written as value plus presence flag, in the order destinationUrl, title,
            // type; read must consume them in this same order.
            w.write(v.destinationUrl, v.presence.hasDestinationUrl);
          
            w.write(v.title, v.presence.hasTitle);
          
            w.write(v.type, v.presence.hasType);
          
        }

        @Override
        public DiscoverOption.Builder read(com.garlelio.sdk2.api.codec.FieldReader r, com.garlelio.sdk2.api.model.spec.objecttype.ObjectType type) {
            DiscoverOption.Builder b = new DiscoverOption.Builder();
          
            // Each field is guarded by its flag, and its setter runs only when the flag is true,
            // so fields that were not written stay unset in the returned Builder.
            if (r.readFlag())
            b.setDestinationUrl(r.readString());
          
            if (r.readFlag())
            b.setTitle(r.readString());
          
            if (r.readFlag())
            b.setType(r.readString());
          
            return b;
        }
    }

}
