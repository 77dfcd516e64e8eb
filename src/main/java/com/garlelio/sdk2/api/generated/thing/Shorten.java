/*
 * Immutable model of a link-shortening action with url, service and shortUrl, each marked present
 * only when set through the builder. Its identity is url, service and the extras named by
 * unknownIds: IDENTITY-mode equality and hashing, the cache key and the baseline all use just
 * those, while STATE mode adds shortUrl and the full extras. Parsing, JSON output and parcelling
 * follow the same pattern as the other generated models, keeping unrecognised keys in extras. The
 * nested codec names the fields in a schema, writes and reads them in one fixed order, and merges
 * an updated value into a previous one, recording the merge in a MergeContext.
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
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Shorten implements Parcelable, NodeAction, Authenticated {

    public final String url;

    public final String service;

    public final String shortUrl;

    /**
     * Marks which of the three fields were set on the builder; toJson, getCacheKey and both copy
     * paths consult it before using a field.
     */
    public final Flags presence;

    /**
     * Every top-level key not consumed by fromJson, written back by toJson.
     */
    private final ObjectNode extras;

    /**
     * Keys of extras that take part in identity comparisons even in IDENTITY mode.
     */
    private final List<String> unknownIds;

    public static final Parser<Shorten> FACTORY = new Parser<Shorten>() { @Override public Shorten parse(JsonNode node) { return Shorten.fromJson(node); }};

    public static final Creator<Shorten> CREATOR = new Creator<Shorten>() { public Shorten createFromParcel(Parcel source) { return fromJson(JsonValues.parse(source.readString())); } public Shorten[] newArray(int size) { return new Shorten[size]; } };

    public static final ShortenCodec CODEC = new ShortenCodec();

    @Override
    public Model applyChange(Model baseNode) {
        // replaceChild always returns null here, so this does too.
        return replaceChild(baseNode);
    }

    private Shorten(Builder builder, Flags presence) {
        this.presence = presence;
        this.url = JsonValues.copy(builder.url);
        this.service = JsonValues.copy(builder.service);
        this.shortUrl = JsonValues.copy(builder.shortUrl);
        this.extras = JsonValues.copyNode(builder.extras);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public static Shorten fromJson(JsonNode from) {
        if (from == null || from.isNull()) return null;
        ObjectNode json = (ObjectNode) from;
        // Throws ClassCastException above for a non-object node; the deep copy keeps the removals
        // below off the caller's node.
        json = json.deepCopy();
        Builder builder = new Builder();

        JsonNode urlJson = json.remove("url");
        if (urlJson != null) builder.setUrl(JsonValues.asString(urlJson));

        JsonNode serviceJson = json.remove("service");
        if (serviceJson != null) builder.setService(JsonValues.asString(serviceJson));

        JsonNode shortUrlJson = json.remove("shortUrl");
        if (shortUrlJson != null) builder.setShortUrl(JsonValues.asString(shortUrlJson));

        builder.setUnknownIds(JsonValues.readList(json.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Example: {"url":"u","extra":true} sets url and leaves {"extra":true} as extras; with
        // only known keys, extras stays null.
        if (json.size() > 0) builder.setExtras(json);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        // Fields are emitted only when present; extras follow and can replace a field written
        // under the same key.
        if (presence.service) json.put("service", JsonValues.toJsonValue(service));
        if (presence.shortUrl) json.put("shortUrl", JsonValues.toJsonValue(shortUrl));
        if (presence.url) json.put("url", JsonValues.toJsonValue(url));
        if (extras != null) json.putAll(extras);
        JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return json;
    }

    @Override
    public String getCacheKey() {
        // shortUrl is left out, so two instances that differ only in shortUrl share a cache key,
        // matching the IDENTITY comparison.
        ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.service) json.put("service", JsonValues.toJsonValue(service));
        if (presence.url) json.put("url", JsonValues.toJsonValue(url));
        return getTypeName() + json.toString();
    }

    @Override
    public String getTypeName() {
        return "shorten";
    }

    @Override
    public void writeFields(final Visitable.Visitor visitor) {
    }

    public Shorten replaceChild(Model keep) {
        return null;
    }

    @Override
    public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    @Override
    public boolean isTransient() {
        // Reported as transient, unlike the other generated models that return false.
        return true;
    }

    public Shorten baseline() {
        // The CopyBuilder copies url, service and only the extras named in unknownIds, so the
        // baseline drops shortUrl. Example: url "u", shortUrl "s" gives a baseline with url "u"
        // and no shortUrl.
        return new CopyBuilder(this).build();
    }

    @Override
    public Model getBaseline() {
        return baseline();
    }

    @Override
    public int hashCode() {
        return computeHash(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int computeHash(Model.EqualityMode mode) {
        // Unlike SharedToResult, IDENTITY is not promoted to STATE here, so the two modes hash
        // differently.
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        int result = 0;

        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (service != null ? service.hashCode() : 0);

        if (unknownIds != null && extras != null) {
            for (String key : unknownIds) {
                JsonNode value = extras.get(key);
                result = 31 * result + (value != null ? value.hashCode() : 0);
            }
        }
        // IDENTITY stops here so hashCode ignores shortUrl and the rest of extras, matching
        // equals: two instances with the same url and service but different shortUrl are equal and
        // hash alike.
        if (mode == Model.EqualityMode.IDENTITY) return result;
        result = 31 * result + (shortUrl != null ? shortUrl.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equalsWith(Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsWith(Model.EqualityMode mode, Object o) {
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Shorten that = (Shorten) o;

        // Union of both sides' unknown ids; a key known to only one side must still hold equal
        // values on both.
        if (unknownIds != null || that.unknownIds != null) {
            Set<String> differentUnknowns = new HashSet<>();
            if (unknownIds != null) differentUnknowns.addAll(unknownIds);
            if (that.unknownIds != null) differentUnknowns.addAll(that.unknownIds);
            for (String unknown : differentUnknowns) {
                JsonNode extras = this.extras != null ? this.extras.get(unknown) : null;
                JsonNode thatExtras = that.extras != null ? that.extras.get(unknown) : null;
                if (!JsonComparator.areEqual(extras, thatExtras,
                        JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (url != null ? !url.equals(that.url) : that.url != null)
            return false;
        if (service != null ? !service.equals(that.service) : that.service != null)
            return false;
        // equals uses IDENTITY and returns here, so shortUrl and the remaining extras count only
        // in STATE mode.
        if (mode == Model.EqualityMode.IDENTITY) return true;
        if (shortUrl != null ? !shortUrl.equals(that.shortUrl) : that.shortUrl != null)
            return false;
        if (!JsonComparator.areEqual(extras, that.extras,
                JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override
    public Parser getFactory() {
        return FACTORY;
    }

    @Override
    public ObjectNode getNode() {
        // A deep copy is returned so callers cannot change this instance's extras.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
        return unknownIds;
    }

    @Override
    public Map<String, Object> toMap() {
        // Always an empty map; none of the fields are exposed here.
        Map<String, Object> map = new HashMap<>();
        return map;
    }

    @Override
    public AuthType getAuthType() {
        // Requires a user credential, unlike SharedToResult's NONE.
        return AuthType.USER;
    }

    public static class Flags {

        public final boolean url;

        public final boolean service;

        public final boolean shortUrl;

        private Flags(FlagsBuilder builder) {
            this.url = builder.url;
            this.service = builder.service;
            this.shortUrl = builder.shortUrl;
        }
    }

    /**
     * Mutable flags filled by the Builder setters; build snapshots them into Flags.
     */
    private static class FlagsBuilder {

        private boolean url;

        private boolean service;

        private boolean shortUrl;

    }

    public static class Builder implements ModelBuilder {

        protected String url;

        protected String service;

        protected String shortUrl;

        private FlagsBuilder flags = new FlagsBuilder();

        private ObjectNode extras;

        private List<String> unknownIds;

        public Builder() {
        }

        public Builder(Shorten copyFrom) {
            copyFrom(copyFrom);
        }

        public Builder copyFrom(Shorten node) {
            // Only present fields are copied, but extras and unknownIds are always taken, even
            // when null.
            if (node.presence.url) setUrl(node.url);
            if (node.presence.service) setService(node.service);
            if (node.presence.shortUrl) setShortUrl(node.shortUrl);
            setExtras(node.extras);
            setUnknownIds(node.unknownIds);
            return this;
        }

        public Builder setUrl(String url) {
            flags.url = true;
            this.url = JsonValues.copy(url);
            return this;
        }

        public Builder setService(String service) {
            flags.service = true;
            this.service = JsonValues.copy(service);
            return this;
        }

        public Builder setShortUrl(String shortUrl) {
            flags.shortUrl = true;
            this.shortUrl = JsonValues.copy(shortUrl);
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

        public Shorten build() {
            // Each call snapshots the current flags into a new Flags.
            return new Shorten(this, new Flags(flags));
        }

        @Override
        public Model toNode() {
            return build();
        }

    }

    /**
     * Restricted builder used for the baseline: it exposes no shortUrl setter, so what it builds
     * holds only identity fields.
     */
    public static class CopyBuilder implements ModelBuilder {

        private final Builder builder = new Builder();

        public CopyBuilder() {
        }

        public CopyBuilder(Shorten copyFrom) {
            copyFrom(copyFrom);
        }

        public CopyBuilder copyFrom(Shorten node) {
            if (node.presence.url) setUrl(node.url);
            if (node.presence.service) setService(node.service);
            setUnknownIds(node.unknownIds);
            // Keeps only the extras keys listed in unknownIds, on a deep copy. Example: extras
            // {"a":1,"b":2} with unknownIds ["a"] gives {"a":1}; with unknownIds null or empty,
            // extras stays unset.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && node.extras != null) {
                setExtras(node.extras.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        public CopyBuilder setUrl(String url) {
            builder.setUrl(url);
            return this;
        }

        public CopyBuilder setService(String service) {
            builder.setService(service);
            return this;
        }

        public CopyBuilder setExtras(ObjectNode extras) {
            builder.setExtras(extras);
            return this;
        }

        public CopyBuilder setUnknownIds(List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public Shorten build() {
            return builder.build();
        }

        @Override
        public Model toNode() {
            return build();
        }

    }

    public static class ShortenCodec implements ModelMapper<Shorten, FieldWriter, FieldReader, ObjectType> {

        /**
         * The field order here matches the order used by write and read: service, shortUrl, url.
         */
        public final Schema schema = Schema.builder("_shorten")
                .field("_service")
                .field("_shortUrl")
                .field("_url").build();

        final ObjectType objectType = ObjectType.DEFAULT;

        @Override
        public Schema getSchema() {
            return schema;
        }

        @Override
        public Shorten merge(Shorten previous, Shorten updated, MergeContext context) {
            // previous may be null, but updated is dereferenced right away and so must not be.
            Flags previousFlags = previous != null ? previous.presence : null;
            Flags updatedFlags = updated.presence;
            Shorten result;

            // Merges when there is no previous value or shortUrl has changed; otherwise result
            // stays null and only the return expression can supply a value.
            if (previousFlags == null || !JsonValues.isUnchanged(
                        previousFlags.shortUrl, updatedFlags.shortUrl,
                        previous.shortUrl, updated.shortUrl)) {

                // Builder(previous).copyFrom(updated) lets each field present in updated replace
                // previous's value and keeps previous's value for absent ones; extras and
                // unknownIds are always taken from updated.
                result = previous != null ? new Builder(previous).copyFrom(updated).build() : updated;
                // Copied into a final local so the lambda below can capture it.
                final Shorten merged = result;
                context.record(result, schema, (writer) -> write(writer, merged));
            }
            else {
                result = null;
            }
            // Null unless context.changed() contains updated. Otherwise the recorded result is
            // returned, or, when shortUrl was unchanged and nothing was recorded, the same merge
            // is rebuilt without recording it.
            return context.changed().contains(updated) ? result != null ? result : previous != null ? new Builder(previous).copyFrom(updated).build() : updated : null;
        }

        @Override
        public ObjectType getFields() {
            return objectType;
        }

        @Override
        public void write(FieldWriter writer, Shorten data) {
                // Each value is paired with its presence flag, in the order read() expects.
                writer.write(data.service,data.presence.service);
                writer.write(data.shortUrl,data.presence.shortUrl);
                writer.write(data.url,data.presence.url);
        }

        @Override
        public Builder read(FieldReader reader, ObjectType type) {
            Builder builder = new Builder();
            // Reads mirror write(): one flag per field, then the string only when the flag is set.
            if (reader.readFlag())
                builder.setService(reader.readString());
            if (reader.readFlag())
                builder.setShortUrl(reader.readString());
            if (reader.readFlag())
                builder.setUrl(reader.readString());
            return builder;
        }

        @Override
        public String getTypeName() {
            return "shorten";
        }

    }

}
