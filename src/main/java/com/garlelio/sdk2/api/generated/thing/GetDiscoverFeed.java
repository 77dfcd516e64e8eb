/*
 * Models the "getDiscoverFeed" action: a list of feed options, a fixed version of "1", and any
 * JSON attributes outside the schema, kept in extras with their ids listed in unknownIds. A
 * Builder records through FieldFlags whether options was called, and build turns that into the
 * Fields object consulted by toJson, copyFrom and the schema writer. toJson and fromJson are the
 * JSON round trip, and parceling and the parser both go through that pair. GetDiscoverFeedType
 * describes the wire schema and merges a model into a base through a MergeContext.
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

/**
 * Gets the Discover feed.
 */
@SuppressWarnings("all")
public class GetDiscoverFeed implements Parcelable,NodeAction,Authenticated {
  /**
   * Tells whether options was set through the builder, which decides whether "feed" is serialized,
   * written or copied.
   */
  public final Fields fields;

  /**
   * The items of the Discover feed.
   */
  public final List<DiscoverOption> options;

  /**
   * JSON keys that fromJson did not recognise; stays null when nothing was left over.
   */
  private final ObjectNode extras;

  /**
   * Ids of extras entries that take part in equality and hashing even in IDENTITY mode.
   */
  private final List<String> unknownIds;

  /**
   * The fields object is built by Builder.build from its flags, so it reflects only calls made on
   * that builder.
   */
  private GetDiscoverFeed(Builder builder, Fields fields) {
    this.fields = fields;
    this.options = JsonValues.copy(builder.options);
    this.extras = JsonValues.copyNode(builder.extras);
    this.unknownIds = JsonValues.copy(builder.unknownIds);
  }

  /**
   * The fixed version sent with this action.
   */
  public final String version = "1";

  /**
   * Get the action arguments as json
   */
  @Override
  public ObjectNode toJson() {
    ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
    // An unset feed is left out of the JSON entirely, so fromJson will again leave feedSet false.
    if (fields.feedSet) {
      node.put("feed", JsonValues.toJsonValue(options));
    }
    node.put("version", JsonValues.toJsonValue(version));
    // putAll replaces any key already in the node with the same name.
    if (extras != null) node.putAll(extras);
    // Stored under "_unknownIds" so fromJson can restore the list.
    JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
    return node;
  }

  /**
   * Get the action arguments as json, for key generation
   */
  @Override
  public String key() {
    // Only the version goes into the key, so every instance yields "getDiscoverFeed" followed by
    // {"version":"1"}, whatever its options.
    ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
    node.put("version", JsonValues.toJsonValue(version));
    return "getDiscoverFeed" + node.toString();
  }

  public String toString() {
    return action() + toJson().toString();
  }

  public int hashCode() {
    return hashCode(Model.EqualityMode.IDENTITY);
  }

  @Override
  public int hashCode(Model.EqualityMode mode) {
    // A null mode is treated as IDENTITY.
    mode = mode == null ? Model.EqualityMode.IDENTITY : mode;
    int result = 0;
    result = 31 * result + (version != null ? version.hashCode() : 0);
    // Each id in unknownIds is hashed through its extras value; an id with no entry adds 0.
    if (unknownIds != null && extras != null)
    for (String id : unknownIds) {
      JsonNode node = extras.get(id);
      result = 31 * result + (node != null ? node.hashCode() : 0);
    }
    // IDENTITY stops here, matching equals, which also ignores options and the other extras in
    // that mode.
    if (mode == Model.EqualityMode.IDENTITY) return result;
    result = 31 * result + (options != null ? Equality.hash(mode, options) : 0);
    result = 31 * result + (extras != null ? extras.hashCode() : 0);
    return result;
  }

  public boolean equals(Object o) {
    return equals(Model.EqualityMode.IDENTITY, o);
  }

  @Override
  public boolean equals(Model.EqualityMode mode, Object obj) {
    mode = mode == null ? Model.EqualityMode.IDENTITY : mode;
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    GetDiscoverFeed that = (GetDiscoverFeed) obj;

    // Uses the union of both objects' ids; an id missing on one side compares as null there, so
    // extras {a:1} against none differ if either lists "a". ANY_NUMERICAL is passed to the
    // comparator for these values.
    if (this.unknownIds != null || that.unknownIds != null) {
      Set<String> ids = new HashSet<>();
      if (this.unknownIds != null) ids.addAll(this.unknownIds);
      if (that.unknownIds != null) ids.addAll(that.unknownIds);
      for (String id : ids) {
        JsonNode n1 = this.extras != null ? this.extras.get(id) : null;
        JsonNode n2 = that.extras != null ? that.extras.get(id) : null;
        if (!JsonComparator.areEqual(n1, n2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
      }
    }
    if (this.version != null ? !this.version.equals(that.version) : that.version != null) return false;
    // In IDENTITY mode only the unknown extras and the version are compared.
    if (mode == Model.EqualityMode.IDENTITY) return true;
    if (!Equality.areEqual(mode, this.options, that.options)) return false;
    if (!JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
    return true;
  }

  @Override
  public Parser getParser() {
    return parser;
  }

  @Override
  public ObjectNode getNode() {
    // A deep copy is returned, so callers cannot change this object's extras through it.
    return extras != null ? extras.deepCopy() : null;
  }

  @Override
  public List<String> getUnknowns() {
    // The stored list itself is returned.
    return unknownIds;
  }

  @Override
  public Model merge(Model base) {
    return mergeWith(base);
  }

  @Override
  public GetDiscoverFeed copy() {
    // Editor carries over only unknownIds and the extras they name, so the copy has no options and
    // feedSet false.
    return new Editor(this).build();
  }

  public GetDiscoverFeed mergeWith(Model base) {
    return null;
  }

  @Override
  public String action() {
    return "getDiscoverFeed";
  }

  @Override
  public Map<String,Object> getParams() {
    Map<String, Object> params = new HashMap<>();
    // The options are put under "feed" whether or not they were set.
    params.put("feed", this.options);
    return params;
  }

  @Override
  public Authenticated.AuthType getAuthType() {
    return Authenticated.AuthType.USER;
  }

  @Override
  public boolean isSupported() {
    return true;
  }

  @Override
  public void accept(Visitable.Visitor visitor) {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The parcel holds the toJson string; CREATOR rebuilds the object from it with fromJson.
    dest.writeString(toJson().toString());
  }

  public static final Parcelable.Creator<GetDiscoverFeed> CREATOR = new Creator<GetDiscoverFeed>() {
    @Override
    public GetDiscoverFeed createFromParcel(Parcel source) {
      return fromJson(JsonValues.parse(source.readString()));
    }

    @Override
    public GetDiscoverFeed[] newArray(int size) {
      return new GetDiscoverFeed[size];
    }
  };

  /**
   * Parses through fromJson, so a null or JSON-null node yields null.
   */
  public static final Parser<GetDiscoverFeed> parser = GetDiscoverFeed::fromJson;

  public static final GetDiscoverFeedType type = new GetDiscoverFeedType();

  /**
   * JSON schema for the GetDiscoverFeed action
   */
  public static class GetDiscoverFeedType implements ModelMapper<GetDiscoverFeed,FieldWriter, 
      FieldReader,GetDiscoverFeedType.LookupSchema> {
    public final Schema wrapperSchema;

    public final Schema feedSchema;

    final LookupSchema schemaLookup;

    public GetDiscoverFeedType() {
      // Field order matches write: options first, then version.
      wrapperSchema = Schema.builder("_getDiscoverFeed").field("_feed").field("_version").build();
      // Schema for each DiscoverOption entry, merged as a list in merge.
      feedSchema = Schema.builder("_getDiscoverFeed__feed",false,DiscoverOption.serializer).field("_destination_url").field("_title").field("_type").build();
      schemaLookup = new LookupSchema(feedSchema);
    }

    @Override
    public Schema schema() {
      return wrapperSchema;
    }

    @Override
    public GetDiscoverFeed merge(GetDiscoverFeed base,
        GetDiscoverFeed model, MergeContext ctx) {
      GetDiscoverFeed d = null;
      Fields baseFields = base != null ? base.fields : null;
      // model is dereferenced here, so it must be non-null.
      final Fields fields = model.fields;
      // Only merge the wrapper when there is no base or the feed changed.
      if (baseFields == null || JsonValues.isChanged(baseFields.feedSet, fields.feedSet, base.options, model.options)) {
        // With a base, model's extras and unknownIds replace the base's, and its options do so
        // only when model set them; without a base the model is used as is.
        d = base != null ? new Builder(base).copyFrom(model).build() : model;
        final GetDiscoverFeed result = d;
        // result is a final copy of d so the lambda can capture it; the context calls it to write
        // the wrapper.
        ctx.record(d, wrapperSchema, (w) -> write(w, result));
      }
      // The option list is merged on its own, whether or not the wrapper was recorded.
      ctx.mergeList(feedSchema, model, null, base == null ? null : base.options, model == null ? null : model.options, DiscoverOption.serializer, null);
      // Returns a merged object only when the context marks model as changed, and null otherwise.
      return ctx.changed().contains(model) ? (d != null ? d : (base != null ? new Builder(base).copyFrom(model).build() : model)) : null;
    }

    @Override
    public ObjectType objectType() {
      return schemaLookup;
    }

    @Override
    public String getName() {
      return "getDiscoverFeed";
    }

    @Override
    public void write(FieldWriter __receiver,
        GetDiscoverFeed value) {
      // The flag written before options lets read skip an unset feed; version is always written as
      // present.
      __receiver.write(value.options, value.fields.feedSet);
      __receiver.write(value.version, true);
    }

    @Override
    public Builder read(FieldReader __receiver,
        LookupSchema schema) {
      final Builder builder = new Builder();
      // Only options are read back; version is a constant and needs no reading.
      if (__receiver.readFlag()) __receiver.readValue(schema.schema, null, value -> builder.options((List) value));
      return builder;
    }

    public static class LookupSchema extends ObjectType {
      public final Schema schema;

      public LookupSchema(Schema schema) {
        super(schema);
        this.schema = schema;
      }
    }
  }

  public static GetDiscoverFeed fromJson(JsonNode node) {
    if (node == null || node.isNull()) return null;
    // A deep copy is taken so removing keys leaves the caller's node untouched; the cast requires
    // an object node.
    ObjectNode objectNode = ((ObjectNode) node).deepCopy();
    Builder builder = new Builder();
    // The version is fixed, so it is not read.
    objectNode.remove("version");
    // With no "feed" key options is never called, so feedSet stays false.
    node = objectNode.remove("feed"); if (node != null) {builder.options(JsonValues.readList(node, DiscoverOption.factory));}
    node = objectNode.remove("_unknownIds");
    // Called even when "_unknownIds" is absent, in which case node is null.
    builder.unknownIds(JsonValues.readList(node, JsonValues.STRING_PARSER));
    // Only include the extras node if there is data.
    if (objectNode.size() > 0) builder.extras(objectNode);
    return builder.build();
  }

  public static class Editor implements ModelBuilder {
    private final Builder builder;

    public Editor() {
      builder = new Builder();
    }

    public Editor(GetDiscoverFeed source) {
      builder = new Builder();
      copyFrom(source);
    }

    public Editor copyFrom(GetDiscoverFeed source) {
      // unknownIds are set first because the retain below keeps only the keys they name: extras
      // {a:1,b:2} with ids [a] become {a:1}.
      putUnknownIds(source.unknownIds);
      if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && source.extras != null) {
        putExtras(source.extras.deepCopy().retain(builder.unknownIds));
      }
      return this;
    }

    /**
     * Any attributes not in the schema.
     */
    public Editor putExtras(ObjectNode value) {
      builder.extras(value);
      return this;
    }

    public Editor putUnknownIds(List<String> value) {
      builder.unknownIds(value);
      return this;
    }

    public GetDiscoverFeed build() {
      return builder.build();
    }

    @Override
    public Model buildModel() {
      return build();
    }
  }

  public static class Builder implements ModelBuilder {
    protected List<DiscoverOption> options;

    private ObjectNode extras;

    private List<String> unknownIds;

    private FieldFlags flags = new FieldFlags();

    public Builder() {
    }

    public Builder(GetDiscoverFeed source) {
      copyFrom(source);
    }

    public Builder copyFrom(GetDiscoverFeed source) {
      // Options are copied only when set, so the built object keeps the source's feedSet.
      if (source.fields.feedSet) options(source.options);
      extras(source.extras);
      unknownIds(source.unknownIds);
      return this;
    }

    /**
     * The items of the Discover feed.
     */
    public Builder options(List<DiscoverOption> options) {
      // Any call marks the field set, even with null, so build gives feedSet true.
      flags.dirty = true;
      this.options = JsonValues.copy(options);
      return this;
    }

    /**
     * Any attributes not in the schema.
     */
    public Builder extras(ObjectNode extras) {
      // The node is stored as given here; the constructor passes it through JsonValues.copyNode.
      this.extras = extras;
      return this;
    }

    public Builder unknownIds(List<String> unknownIds) {
      this.unknownIds = unknownIds;
      return this;
    }

    public GetDiscoverFeed build() {
      return new GetDiscoverFeed(this,new Fields(flags));
    }

    @Override
    public Model buildModel() {
      return build();
    }
  }

  private static class FieldFlags {
    /**
     * valid is always true, so feedPresent is always true.
     */
    final boolean valid = true;

    private boolean dirty;
  }

  public static class Fields {
    public final boolean feedPresent;

    public final boolean feedSet;

    private Fields(FieldFlags flags) {
      feedPresent = flags.valid;
      // True exactly when options was called on the builder.
      feedSet = flags.dirty && flags.valid;
    }
  }
}
