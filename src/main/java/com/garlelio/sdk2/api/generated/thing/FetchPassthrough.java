/*
 * An immutable model carrying two optional Integer chunk sizes, flags telling which were set, JSON
 * fields it does not know (extras) and a list of unknown ids. Instances come from Builder:
 * directly, from JSON through fromJson, from a Parcel holding the JSON text, or from a FieldReader
 * through Serializer.read and then build. fromJson strips the two known keys from a deep copy and
 * keeps the rest as extras; toJson writes only flagged fields, then the extras and _unknownIds.
 * Serializer writes fetchChunkSize before firstChunkSize and read takes them in that same order,
 * so the two must change together.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable.Visitor;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetchPassthrough implements
        Parcelable
                ,
        NodeAction
                ,
        Authenticated {

    // Fields

    public final Integer firstChunkSize;
    public final Integer fetchChunkSize;
    /**
     * Records which chunk sizes were set on the builder; toJson and Serializer.write include a
     * field only when its flag is true, even if its value is null.
     */
    public final Flags flags;

    /**
     * Keys whose extras values are compared and hashed on their own in equalsFor and hashCodeFor;
     * getUnknowns returns this same list.
     */
    private final List<String> unknownIds;
    /**
     * JSON fields left after fromJson removed the known ones, emitted again by toJson; null when
     * none remained.
     */
    private final ObjectNode extras;
    public static final Parser<FetchPassthrough> factory = FetchPassthrough::fromJson;
    public static final Serializer serializer = new Serializer();


    // Resolver

    public FetchPassthrough resolveWith(Model resolver) {
        return null;
    }

    // Flags

    public static class Flags {
        public final boolean hasFirstChunkSize;
        public final boolean hasFetchChunkSize;

        /**
         * Copies the builder flags at build time, so later setter calls on the builder leave built
         * instances unchanged.
         */
        private Flags(BuilderFlags b) {
            this.hasFirstChunkSize = b.hasFirstChunkSize;
            this.hasFetchChunkSize = b.hasFetchChunkSize;
        }

    }

    private static class BuilderFlags {

        private boolean hasFirstChunkSize;
        private boolean hasFetchChunkSize;}

    // Builder

    public static class Builder implements
                    ModelBuilder
                    {

        protected Integer firstChunkSize;
        protected Integer fetchChunkSize;

        private ObjectNode extras;
        private List<String> unknownIds;
        private BuilderFlags flags = new BuilderFlags();

        public Builder() {

        }

        
        public Builder setFirstChunkSize(Integer firstChunkSize) {
            // The flag is set whatever the value, so setFirstChunkSize(null) still marks the field
            // present and toJson will write it.
            flags.hasFirstChunkSize = true;
            this.firstChunkSize = JsonValues.copy(firstChunkSize);
            return this;
        }
        
        public Builder setFetchChunkSize(Integer fetchChunkSize) {
            // Same rule as setFirstChunkSize: any call, even with null, marks fetchChunkSize
            // present.
            flags.hasFetchChunkSize = true;
            this.fetchChunkSize = JsonValues.copy(fetchChunkSize);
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


        public FetchPassthrough build() {
            // Each build gets its own Flags snapshot of the current builder flags.
            return new FetchPassthrough(this, new Flags(flags));
        }

        @Override
        public Model buildResolved() {
            return build();
        }

    }

    // Constructor

    private FetchPassthrough(Builder builder, Flags flags) {
                // Builder values are read once here and the builder itself is not referenced
                // afterwards.
                this.flags = flags;
        this.firstChunkSize = JsonValues.copy(builder.firstChunkSize);
        this.fetchChunkSize = JsonValues.copy(builder.fetchChunkSize);

        this.extras = JsonValues.copy(builder.extras, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    // Parsers

    public static FetchPassthrough fromJson(com.fasterxml.jackson.databind.JsonNode node) {
        // A missing node or JSON null gives null instead of an empty instance.
        if (node == null || node.isNull()) return null;
// A node that is not a JSON object fails this cast with a ClassCastException.
com.fasterxml.jackson.databind.node.ObjectNode x = (com.fasterxml.jackson.databind.node.ObjectNode) node;
            // The removals below act on this copy, so the caller's node is untouched and only
            // unrecognized keys remain for extras.
            x = x.deepCopy();
            Builder builder = new Builder();

                            {
                com.fasterxml.jackson.databind.JsonNode v = x.remove("firstChunkSize");
                // An absent key leaves the field unset; any present value, converted by
                // JsonValues.asInteger, sets the flag.
                if (v != null)

                    builder.setFirstChunkSize(
                            
                                    JsonValues.asInteger(v));
            }
                            {
                // Handled like firstChunkSize; for example {"firstChunkSize":512} sets only the
                // first flag and leaves fetchChunkSize unset.
                com.fasterxml.jackson.databind.JsonNode v = x.remove("fetchChunkSize");
                if (v != null)

                    builder.setFetchChunkSize(
                            
                                    JsonValues.asInteger(v));
            }
            {
                com.fasterxml.jackson.databind.JsonNode v = x.remove("_unknownIds");
                builder.setUnknownIds(JsonValues.readStringList(v, JsonValues.STRING_PARSER));
            }
             {
            // Leftover keys become extras only when there is at least one; for example
            // {"fetchChunkSize":64,"x":true} leaves {"x":true}.
            if (x.size() > 0) {
                builder.setExtras(x);
            }
        }
                return builder.build();
    }

    // Converter to JSON

    @Override
    public ObjectNode toJson() {
        com.fasterxml.jackson.databind.node.ObjectNode n = JsonValues.OBJECT_MAPPER.createObjectNode();
                                            // Each field is written only when flagged, so a model
                                            // built from {"firstChunkSize":512} writes
                                            // firstChunkSize but no fetchChunkSize.
                                            if (flags.hasFetchChunkSize) {
            n.put("fetchChunkSize",
                    
                    JsonValues.toJsonValue(fetchChunkSize));
        }
                                                if (flags.hasFirstChunkSize) {
            n.put("firstChunkSize",
                    
                    JsonValues.toJsonValue(firstChunkSize));
        }
                        
        // Extras are merged after the known fields, so an extras entry named firstChunkSize or
        // fetchChunkSize given through setExtras would overwrite it.
        if (extras != null) n.putAll(extras);
        JsonValues.put(n, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return n;
    }

    // Persist string

    @Override
    public String cacheKey() {
        final java.lang.StringBuilder sb = new java.lang.StringBuilder();
        sb.append("FetchPassthrough");
        
        // No identity fields, so the key is the type name with an empty object.
        sb.append(JsonValues.OBJECT_MAPPER.createObjectNode().toString());
        // Every instance therefore has the key FetchPassthrough{}.
        return sb.toString();
    }

    // Object methods

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }
    @Override
    public int hashCode() {
        return hashCodeFor(Model.EqualityMode.IDENTITY);
    }
    @Override
    public int hashCodeFor(Model.EqualityMode mode) {
        // A null mode becomes IDENTITY and IDENTITY becomes STATE, so all three give one hash; the
        // mode is not read later in this method.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
                int result = 0;
            if (mode == Model.EqualityMode.IDENTITY) {
                mode = Model.EqualityMode.STATE;
            }
            // Only with both a list and extras: each listed key mixes in its extras value in list
            // order, 0 where extras lacks it.
            if (unknownIds != null && extras != null) {
            for (String key : unknownIds) {
                    final com.fasterxml.jackson.databind.JsonNode v = extras.get(key);
                    result = 31 * result + (v != null
                                    ? v.hashCode()
                                    : 0);
                }
            }
                        // Integer.hashCode is the int value itself, so sizes 512 and 64 contribute
                        // 512 and 64 before the extras hash is mixed in.
                        result = 31 * result + (firstChunkSize != null ? firstChunkSize.hashCode() : 0);
            result = 31 * result + (fetchChunkSize != null ? fetchChunkSize.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equalsFor(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean equalsFor(Model.EqualityMode mode, Object obj) {
        // Modes map as in hashCodeFor; the mode is not consulted for the Integer fields, which use
        // plain equals.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
                
            if (mode == Model.EqualityMode.IDENTITY) {
                mode = Model.EqualityMode.STATE;
            }
            if (this == obj) return true;
            // An exact class match is required, so a subclass instance is never equal.
            if (obj == null || getClass() != obj.getClass()) return false;
            final FetchPassthrough that = (FetchPassthrough) obj;
            // The union of both lists is checked; a key absent from one side's extras is compared
            // as null against the other side's value.
            if (unknownIds != null || that.unknownIds != null) {
            final java.util.Set<String> keys = new java.util.HashSet<>();
            if (unknownIds != null) {
                keys.addAll(unknownIds);
            }
            if (that.unknownIds != null) {
                keys.addAll(that.unknownIds);
            }
            for (final String key : keys) {
                final com.fasterxml.jackson.databind.JsonNode aValue = this.extras != null ? this.extras.get(key) : null;
                final com.fasterxml.jackson.databind.JsonNode bValue = that.extras != null ? that.extras.get(key) : null;
                if (!JsonComparator.areEqual(aValue, bValue, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
                            // Null only equals null and values are compared with Integer.equals,
                            // so a null size and a size of 0 differ.
                            if (this.firstChunkSize != null ? !this.firstChunkSize.equals(that.firstChunkSize) : that.firstChunkSize != null) return false;
                    if (this.fetchChunkSize != null ? !this.fetchChunkSize.equals(that.fetchChunkSize) : that.fetchChunkSize != null) return false;

                // The full extras objects must also match under ANY_NUMERICAL for the models to be
                // equal.
                if (JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return true;
                else return false;


    }

    // NodeAction

    @Override
    public Parser getFactory() {
        return factory;
    }

    @Override
    public ObjectNode getNode() {
        // A deep copy, so the caller cannot change this instance's extras through it; null when
        // none.
        return extras != null ? extras.deepCopy() : null;
    }

    // Toplevel Model methods

    @Override
    public String getTypeName() {
        return "FetchPassthrough";
    }

    @Override
    public Model resolved() {
        return resolvedDefault();
    }

    @Override
    public Model resolve(Model resolver) {
        return resolveWith(resolver);
    }

    @Override
    public void visit(Visitor visitor) {
    }
    @Override
    public boolean isFresh() {
        return false;
    }

    public FetchPassthrough resolvedDefault() {
        return null;
    }

    @Override
    public Map<String, Object> toMap() {
        final Map<String, Object> m = new HashMap<>();
        
        return m;
    }

    // Authenticated

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }


    // Unknowns

    @Override
    public List<String> getUnknowns() {
        // The stored list itself, not a copy.
        return unknownIds;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The model travels as its JSON text; the Parcel flags argument is not used.
        dest.writeString(toJson().toString());
    }

    public static final Parcelable.Creator<FetchPassthrough> CREATOR = new Parcelable.Creator<FetchPassthrough>() {
        @Override
        public FetchPassthrough createFromParcel(Parcel in) {
            // Parses the text written by writeToParcel and rebuilds through fromJson, restoring
            // flagged fields and extras.
            return FetchPassthrough.fromJson(JsonValues.parse(in.readString()));
        }

        @Override
        public FetchPassthrough[] newArray(int size) {
            return new FetchPassthrough[size];
        }
    };


                
                    /**
                     * Codec whose read takes a plain ObjectType, which it does not use; both sizes
                     * are read straight from the FieldReader.
                     */
                    public static class Serializer implements Codec<FetchPassthrough, FieldWriter, FieldReader, ObjectType> {

            @Override
            public void write(FieldWriter w, FetchPassthrough s) {
                write(w, s, true);
            }

            /**
             * The present branch writes s and then both sizes, each with its own flag,
             * fetchChunkSize first; read consumes them in this order, so swapping the two writes
             * breaks decoding.
             */
            public void write(FieldWriter w, FetchPassthrough s, boolean present) {
                if (!present) {
                                        // When not present, only tag 3 is written and no field
                                        // values follow.
                                        w.writeInt(3);
                } else if (s == null) {
                    // A null model is written as present with no field values after it.
                    w.write(s, true);
                    
                } else {
                    w.write(s, true);

                    w.write(s.fetchChunkSize, s.flags.hasFetchChunkSize);
                    w.write(s.firstChunkSize, s.flags.hasFirstChunkSize);
                }
            }

            @Override
            public FetchPassthrough.Builder read(FieldReader r, ObjectType objectType) {
                FetchPassthrough.Builder b = new FetchPassthrough.Builder();
                
                    // Each flag is read before its value; a false flag leaves the field unset on
                    // the builder, and a true one sets both value and flag through the setter.
                    if (r.readFlag()) b.setFetchChunkSize(r.readInteger());
                

                    if (r.readFlag()) b.setFirstChunkSize(r.readInteger());
                
                // The caller gets a builder and must call build to obtain the model.
                return b;
            }


        
        }
}
