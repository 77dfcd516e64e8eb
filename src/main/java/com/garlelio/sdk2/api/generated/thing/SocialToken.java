/*
 * Holds three optional token strings read from a JSON object, each with a presence flag, so a
 * field that was set to null stays distinct from one that was never set. fromJson removes each
 * known key from a deep copy of the input, passes the values to SocialTokenBuilder, and keeps any
 * leftover keys as extra. toJson reverses this: it writes only the flagged fields, then extra,
 * then the _unknownIds list. Parcel transport reuses that JSON text, while SocialTokenSerializer
 * writes a marker and three flag-guarded strings that its read method consumes in the same order.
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
import com.garlelio.sdk2.api.model.Traversal;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** An OAuth token */
public class SocialToken implements Parcelable, NodeAction, Authenticated {
    public final String accessToken;
    public final String oauthToken;
    public final String oauthTokenSecret;
    /**
     * Records which of the three strings were set on the builder; toJson and the serializer
     * consult it, so a flagged field is emitted even when its string is null.
     */
    public final SocialToken.SocialTokenFlags flags;
    /**
     * Holds the keys of the source JSON that fromJson did not consume; toJson merges them back and
     * getNode hands out a deep copy.
     */
    private final ObjectNode extra;
    /**
     * Holds the names read from _unknownIds; equals and hashCode look each name up in extra and
     * compare or hash the node found there.
     */
    private final List<String> unknownIds;

    /**
     * Method reference to fromJson, returned by getParser so generic callers can turn a JsonNode
     * into this type.
     */
    public static final Parser<SocialToken> parser = SocialToken::fromJson;


    public SocialToken convertFrom(Model model) {
        return null;
    }

    @Override
    public boolean isIdentifiable() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Model emptyModel() {
        return empty();
    }

    @Override
    public Model fromModel(Model model) {
        return convertFrom(model);
    }

    public SocialToken empty() {
        return null;
    }

    /**
     * Private, so instances come only from SocialTokenBuilder.build, which first freezes the
     * builder's flags into a SocialTokenFlags.
     */
    private SocialToken(
            SocialTokenBuilder builder,
            SocialTokenFlags flags
    ) {
        this.flags = flags;
        this.accessToken = JsonValues.copy(builder.accessToken);
        this.oauthToken = JsonValues.copy(builder.oauthToken);
        this.oauthTokenSecret = JsonValues.copy(builder.oauthTokenSecret);
        this.extra = JsonValues.copyNode(builder.extra, new String[] {});
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Returns null for a Java null or a JSON null; any other node that is not an object fails the
     * cast below with ClassCastException.
     */
    public static SocialToken fromJson(JsonNode json) {
        if (json == null || json.isNull()) return null;
        ObjectNode obj = (ObjectNode) json;
        // Works on a deep copy because the removals below would otherwise strip keys from the
        // caller's node.
        obj = obj.deepCopy();

        SocialTokenBuilder builder = new SocialTokenBuilder();

        // A key that is present, even with a JSON null value, sets its flag. For example,
        // {"access_token":"a","x":1} gives hasAccessToken true, the other two flags false, and
        // extra {"x":1}.
        JsonNode access_tokenNode = obj.remove("access_token");
        if (access_tokenNode != null) builder.setAccessToken(JsonValues.asString(access_tokenNode));

        JsonNode oauth_tokenNode = obj.remove("oauth_token");
        if (oauth_tokenNode != null) builder.setOauthToken(JsonValues.asString(oauth_tokenNode));

        JsonNode oauth_token_secretNode = obj.remove("oauth_token_secret");
        if (oauth_token_secretNode != null) builder.setOauthTokenSecret(JsonValues.asString(oauth_token_secretNode));

        // setUnknownIds is called even when the key is absent, with whatever readList returns for
        // a null node.
        JsonNode _unknownIdsNode = obj.remove("_unknownIds");
        builder.setUnknownIds(JsonValues.readList(_unknownIdsNode, JsonValues.STRING_PARSER));

        // Only keys left after the removals reach extra, so an input holding only known keys
        // leaves extra null.
        if (obj.size() > 0) builder.setExtra(obj);

        return builder.build();
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The parcel carries only the toJson text, and createFromParcel rebuilds the token through
        // fromJson, so those two methods must agree on key names.
        parcel.writeString(toJson().toString());
    }

    public static final Creator<SocialToken> CREATOR = new Creator<SocialToken>() {

        @Override
        public SocialToken createFromParcel(Parcel parcel) {
            return fromJson(JsonValues.parse(parcel.readString()));
        }

        @Override
        public SocialToken[] newArray(int size) {
            return new SocialToken[size];
        }
    };

    @Override
    public ObjectNode toJson() {
        ObjectNode obj = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Presence flags, not null checks, decide which keys are written, so a field set to null
        // is still written as a key.
        if (flags.hasAccessToken) obj.put("access_token", JsonValues.toJsonValue(accessToken));
        if (flags.hasOauthToken) obj.put("oauth_token", JsonValues.toJsonValue(oauthToken));
        if (flags.hasOauthTokenSecret) obj.put("oauth_token_secret", JsonValues.toJsonValue(oauthTokenSecret));
        // Goes after the known keys; for instances built by fromJson, extra never holds those keys
        // because they were removed first.
        if (extra != null) obj.putAll(extra);
        // Written last, through JsonValues.put rather than ObjectNode.put.
        JsonValues.put(obj, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return obj;
    }


    @Override
    public String type() {
        return "SocialToken";
    }

    @Override
    public String identityKey() {
        return "SocialToken" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
    }

    @Override
    public String toString() {
        return type() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // Uses IDENTITY so the plain hashCode pairs with equals(Object), which also uses IDENTITY.
        return hashCode(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCode(Model.EqualityMode mode) {
        mode = mode != null ? mode : Model.EqualityMode.IDENTITY;
        int result = 0;
        // Hashes the extra nodes named in unknownIds first, in list order; a name missing from
        // extra adds 0. For example, with unknownIds ["a","b"] and only "a" in extra, result is 31
        // * hash(a) + 0 before the field terms.
        if (unknownIds != null && extra != null) {
            for (String id : unknownIds) {
                JsonNode node = extra.get(id);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }
        if (mode == Model.EqualityMode.IDENTITY) {
        }
        if (mode == Model.EqualityMode.STATE) {
        }
        // Each field folds in with the 31 multiplier, and a null field adds 0.
        result = 31 * result + (accessToken != null ? accessToken.hashCode() : 0);
        result = 31 * result + (oauthToken != null ? oauthToken.hashCode() : 0);
        result = 31 * result + (oauthTokenSecret != null ? oauthTokenSecret.hashCode() : 0);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equals(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean equals(Model.EqualityMode mode, Object obj) {
        // A null mode falls back to IDENTITY.
        mode = mode != null ? mode : Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) {
        }
        if (mode == Model.EqualityMode.STATE) {
        }
        if (this == obj) return true;
        // Because the classes are compared with getClass, a subclass instance never equals a
        // SocialToken.
        if (obj == null || getClass() != obj.getClass()) return false;
        SocialToken that = (SocialToken) obj;
        // Unknowns
        if (unknownIds != null || that.unknownIds != null) {
            // Every name listed by either side is looked up in both extras; a name missing on one
            // side compares as null against the other side's node.
            Set<String> allUnknownIds = new HashSet<>();
            if (unknownIds != null) allUnknownIds.addAll(unknownIds);
            if (that.unknownIds != null) allUnknownIds.addAll(that.unknownIds);
            for (String id : allUnknownIds) {
                JsonNode thisNode = this.extra != null ? this.extra.get(id) : null;
                JsonNode thatNode =  that.extra != null ? that.extra.get(id) : null;
                if (!JsonComparator.areEqual(thisNode, thatNode, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (accessToken != null ? !accessToken.equals(that.accessToken) : that.accessToken != null) return false;
        if (oauthToken != null ? !oauthToken.equals(that.oauthToken) : that.oauthToken != null) return false;
        if (oauthTokenSecret != null ? !oauthTokenSecret.equals(that.oauthTokenSecret) : that.oauthTokenSecret != null) return false;
        // After the strings, the whole extra objects are compared with the same ANY_NUMERICAL mode
        // used for the unknown entries.
        if (!JsonComparator.areEqual(this.extra, that.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public void traverse(Traversal.Visitor visitor) {
    }


    /** Provides the parser that can be used to convert a node to this model. */
    @Override
    public Parser getParser() {
        return parser;
    }


    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so a caller who edits the node does not change this instance.
        return extra != null ? extra.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        // Returns the stored list itself rather than a copy.
        return unknownIds;
    }


    @Override
    public Map<String, Object> toMap() {
        Map<String,Object> result = new HashMap<>();
        return result;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    public static final SocialTokenSerializer serializer = new SocialTokenSerializer();

    public static class SocialTokenSerializer implements Codec<SocialToken, FieldWriter, FieldReader, ObjectType> {


        @Override
        public void write(FieldWriter writer, SocialToken value) {
            // Delegates with present set to true, so this overload always writes the value path.
            write(writer, value, true);
        }

        /**
         * Writes the object marker, then one flag-guarded string per field, in a fixed order that
         * read must mirror. When present is false, four slots are skipped instead.
         */
        public void write(FieldWriter writer, SocialToken value, boolean present) {
            if (!present) {
                writer.skip(4);
                return;
            }
            // A null value stops after the single marker call, so no field entries follow it.
            if (value == null) {
                writer.write(value, true);
                return;
            }
            writer.write(value, true);

            writer.write(value.accessToken, value.flags.hasAccessToken);

            writer.write(value.oauthToken, value.flags.hasOauthToken);

            writer.write(value.oauthTokenSecret, value.flags.hasOauthTokenSecret);

        }

        @Override
        public SocialTokenBuilder read(FieldReader reader, ObjectType type) {
            // Starts reading at the first field flag and reads no marker here. It returns a
            // builder rather than a token, so callers must still call build. A false flag skips
            // the setter, which leaves that builder flag false, so the built token omits the
            // field.
            SocialTokenBuilder builder = new SocialTokenBuilder();
            // Call various set* methods as values are read through the reader.
            if (reader.readFlag()) builder.setAccessToken(reader.readString());
            if (reader.readFlag()) builder.setOauthToken(reader.readString());
            if (reader.readFlag()) builder.setOauthTokenSecret(reader.readString());

            return builder;
        }

    }


    /**
     * Mutable accumulator; each setter records presence in SocialTokenBuilderFlags and returns
     * this for chaining.
     */
    public static class SocialTokenBuilder implements ModelBuilder {

        protected String accessToken;
        protected String oauthToken;
        protected String oauthTokenSecret;

        private SocialTokenBuilderFlags flags = new SocialTokenBuilderFlags();
        private ObjectNode extra;
        private List<String> unknownIds;

        @Override
        public Model buildModel() {
            return build();
        }

        public SocialTokenBuilder setAccessToken(String val) {
            flags.hasAccessToken = true;
            // Sets the flag whatever the value, so setAccessToken(null) still marks the field as
            // present.
            accessToken = JsonValues.copy(val);
            return this;
        }

        public SocialTokenBuilder setOauthToken(String val) {
            flags.hasOauthToken = true;
            oauthToken = JsonValues.copy(val);
            return this;
        }

        public SocialTokenBuilder setOauthTokenSecret(String val) {
            flags.hasOauthTokenSecret = true;
            oauthTokenSecret = JsonValues.copy(val);
            return this;
        }

        public SocialTokenBuilder setExtra(ObjectNode extra) {
            // Stores the node reference as given; it goes through JsonValues.copyNode only in the
            // SocialToken constructor.
            this.extra = extra;
            return this;
        }

        public SocialTokenBuilder setUnknownIds(List<String> ids) {
            this.unknownIds = ids;
            return this;
        }


        public SocialToken build() {
            // Copies the flags into an immutable SocialTokenFlags, so later setter calls on this
            // builder do not change the flags of tokens already built.
            return new SocialToken(this, new SocialTokenFlags(flags));
        }
    }

    /**
     * Mutable presence flags owned by one builder and read only by the SocialTokenFlags
     * constructor.
     */
    private static class SocialTokenBuilderFlags {

        private boolean hasAccessToken;
        private boolean hasOauthToken;
        private boolean hasOauthTokenSecret;

    }

    /**
     * Immutable snapshot of the builder's presence flags, exposed through the token's public flags
     * field.
     */
    public static class SocialTokenFlags {

        public final boolean hasAccessToken;
        public final boolean hasOauthToken;
        public final boolean hasOauthTokenSecret;

        private SocialTokenFlags(
        	SocialTokenBuilderFlags builderFlags
        ) {

            this.hasAccessToken = builderFlags.hasAccessToken;
            this.hasOauthToken = builderFlags.hasOauthToken;
            this.hasOauthTokenSecret = builderFlags.hasOauthTokenSecret;

        }

    }

}
