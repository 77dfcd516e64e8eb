/*
 * Holds one immutable "send" model that is parsed from JSON, serialized back to JSON or a Parcel,
 * compared, merged and rebuilt. fromJson takes the known keys out of a copied object node, feeds
 * them to a SendBuilder, and keeps any leftover keys as extra fields alongside the "_unknownIds"
 * list. Each set field is tracked by a presence flag that the builder snapshots at build time, and
 * toJson, copyFrom and the schema writer emit only present fields. Identity (actions, guid and the
 * unknown fields) drives hashCode, equals and cacheKey. SendSchema writes and reads fields in one
 * fixed order and merges old and new instances through a MergeContext.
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
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Traversal;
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

public class Send implements Parcelable, NodeAction, Authenticated {

    /**
     * Delegates to fromJson, so a null reference or a JSON null node parses to null rather than
     * failing.
     */
    public static final Parser<Send> parser = Send::fromJson;
    /**
     * The Parcel form is the toJson text written by writeToParcel, so a round trip goes through
     * toJson and fromJson and keeps the extra fields and "_unknownIds".
     */
    public static final Creator<Send> CREATOR = new Creator<Send>() {
        @Override
        public Send createFromParcel(final Parcel source) { return fromJson(JsonValues.parse(source.readString())); }

        @Override
        public Send[] newArray(final int size) { return new Send[size]; }
    };

    /**
     * Declares which fields are present. Result of merging instances is an instance with fields where
     * present = true if they're present in either of the merged instances.
     */
    public static class FieldPresence {

        public final boolean actionsPresent;
        public final boolean guidPresent;
        public final boolean actionResultsPresent;
        public final boolean resultsPresent;
        public final boolean itemsPresent;
        public final boolean sharesPresent;

        /**
         * Copies the builder's flags at build time, so later setter calls on the same builder do
         * not alter an instance that was already built.
         */
        private FieldPresence(final MutableFieldPresence mutable) {
            actionsPresent = mutable.actionsPresent;
            guidPresent = mutable.guidPresent;
            actionResultsPresent = mutable.actionResultsPresent;
            resultsPresent = mutable.resultsPresent;
            itemsPresent = mutable.itemsPresent;
            sharesPresent = mutable.sharesPresent;
        }
    }

    /**
     * Builder-side flags, each set to true by its matching setter and never reset to false.
     */
    private static class MutableFieldPresence {
        private boolean actionsPresent;
        private boolean guidPresent;
        private boolean actionResultsPresent;
        private boolean resultsPresent;
        private boolean itemsPresent;
        private boolean sharesPresent;
    }


    /**
     * Indicates presence state of this object's fields. Fields with a false value here will have
     * a null value field value.
     */
    public final FieldPresence presence;

    public final String actions;

    public final String guid;

    public final List<Boolean> actionResults;

    public final Map<String, Boolean> results;

    public final Map<String, Item> items;

    public final Map<String, SharedToResult> shares;

    /**
     * JSON keys that fromJson did not consume; fromJson leaves this null when no such keys remain,
     * but setExtraFields can store any node.
     */
    private final ObjectNode extraFields;

    /**
     * Names listed under "_unknownIds"; only these names select which extra fields count toward
     * identity hashing and IDENTITY equality.
     */
    private final List<String> unknownIds;

    /**
     * Each builder value goes through JsonValues.copy (extraFields through copyNode) before it is
     * stored, so the instance keeps its own values rather than the builder's references.
     */
    private Send(SendBuilder builder, FieldPresence presence) {
        this.presence = presence;
        actions = JsonValues.copy(builder.actions);
        guid = JsonValues.copy(builder.guid);
        actionResults = JsonValues.copy(builder.actionResults);
        results = JsonValues.copy(builder.results);
        items = JsonValues.copy(builder.items);
        shares = JsonValues.copy(builder.shares);
        extraFields = JsonValues.copyNode(builder.extraFields, new String[0]);
        unknownIds = JsonValues.copy(builder.unknownIds);
    }

    /**
     * Converts from a JSON representation
     */
    public static Send fromJson(JsonNode node) {
        // Any node that is neither null nor JSON null must be an object node; other node kinds
        // fail this cast with a ClassCastException.
        if (node == null || node.isNull()) return null;
        ObjectNode obj = (ObjectNode)node;
        // Keys are removed below, so working on a deep copy leaves the caller's node unchanged.
        obj = obj.deepCopy();
        SendBuilder builder = new SendBuilder();
        JsonNode temp_actions = obj.remove("actions");
        // remove returns a node whenever the key exists, even one holding JSON null, so a key that
        // is present marks the field present whatever its value.
        if (temp_actions != null) builder.setActions(JsonValues.asString(temp_actions));
        JsonNode temp_guid = obj.remove("guid");
        if (temp_guid != null) builder.setGuid(JsonValues.asString(temp_guid));
        JsonNode temp_action_results = obj.remove("action_results");
        if (temp_action_results != null) builder.setActionResults(JsonValues.readList(temp_action_results, JsonValues.BOOLEAN_PARSER));
        JsonNode temp_results = obj.remove("results");
        if (temp_results != null) builder.setResults(JsonValues.readMap(temp_results, JsonValues.BOOLEAN_PARSER));
        JsonNode temp_items = obj.remove("items");
        if (temp_items != null) builder.setItems(JsonValues.readMap(temp_items, Item.PARSER));
        JsonNode temp_shares = obj.remove("shares");
        if (temp_shares != null) builder.setShares(JsonValues.readMap(temp_shares, SharedToResult.FACTORY));
        // Retain any fields unknown to this schema in the unknownIds field and add them to the model
        builder.setUnknownIds(JsonValues.readList(obj.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Whatever remains after every known key is removed becomes the extra fields; for example
        // {"guid":"g","x":1} yields guid "g" with extra fields {"x":1}.
        if (obj.size() > 0) builder.setExtraFields(obj);
        return builder.build();
    }

    /**
     * Converts to a JSON representation
     */
    @Override
    public ObjectNode toJson() {
        // Absent fields are left out entirely rather than written as null, which lets fromJson
        // restore the same presence flags.
        ObjectNode obj = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.actionResultsPresent) obj.put("action_results", JsonValues.toJsonValue(actionResults));
        if (presence.actionsPresent) obj.put("actions", JsonValues.toJsonValue(actions));
        if (presence.guidPresent) obj.put("guid", JsonValues.toJsonValue(guid));
        if (presence.itemsPresent) obj.put("items", JsonValues.toJsonValue(items));
        if (presence.resultsPresent) obj.put("results", JsonValues.toJsonValue(results));
        if (presence.sharesPresent) obj.put("shares", JsonValues.toJsonValue(shares));
        // Extras are added after the known fields, so an extra key with the same name as a known
        // key replaces the known value.
        if (extraFields != null) obj.putAll(extraFields);
        JsonValues.put(obj, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return obj;
    }

    /**
     * Only actions and guid take part, in that order; for example, a guid of "g1" with no actions
     * gives send{"guid":"g1"}.
     */
    @Override public String cacheKey() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        if (presence.actionsPresent) node.put("actions", JsonValues.toJsonValue(actions));
        if (presence.guidPresent) node.put("guid", JsonValues.toJsonValue(guid));
        return "send" + node.toString();
    }

    @Override public String toString() {
        return getTypeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // Uses IDENTITY, the same mode equals uses, so hashing and equality look at the same
        // fields.
        return computeHash(EqualityMode.IDENTITY);
    }

    @Override
    public int computeHash(EqualityMode mode) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        int result;
        result = (actions != null ? actions.hashCode() : 0);
        result = 31 * result + (guid != null ? guid.hashCode() : 0);
        // Include unknown fields in the hash calculation
        if (unknownIds != null && extraFields != null) {
            for (String id : unknownIds) {
                JsonNode fieldVal = extraFields.get(id);
                result = 31 * result + (fieldVal != null ? fieldVal.hashCode(): 0);
            }
        }
        // Identity hashing stops here; the other modes extend the chain with the payload fields
        // and the whole extra-field node.
        if (mode == EqualityMode.IDENTITY) return result;
        result = 31 * result + (actionResults != null ? actionResults.hashCode() : 0);
        result = 31 * result + (results != null ? results.hashCode() : 0);
        // Items and shares are hashed through Equality with the same mode, so child models follow
        // the caller's mode.
        result = 31 * result + (items != null ? Equality.hash(mode, items) : 0);
        result = 31 * result + (shares != null ? Equality.hash(mode, shares) : 0);
        result = 31 * result + (extraFields != null ? extraFields.hashCode() : 0);
        return result;
    }

    @Override public boolean equals(Object o) {
        return equalsWith(EqualityMode.IDENTITY, o);
    }

    /**
     * The unknown fields are compared first, over the union of both id lists; a name listed on
     * only one side is still compared, and a missing value counts as null.
     */
    @Override public boolean equalsWith(EqualityMode mode, Object o) {
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Send that = (Send)o;
        // Always use the unknownIds, if present, as a prerequisite for equality.  Any different fields in the
        // unknownIds lists will cause the models to be non-equal.
        if (unknownIds != null || that.unknownIds != null) {
            Set<String> fieldNames = new HashSet<>();
            if (unknownIds != null) fieldNames.addAll(this.unknownIds);
            if (that.unknownIds != null) fieldNames.addAll(that.unknownIds);
            for (String fieldName : fieldNames) {
                JsonNode thisUnknownVal = this.extraFields != null ? this.extraFields.get(fieldName) : null;
                JsonNode thatUnknownVal = that.extraFields != null ? that.extraFields.get(fieldName) : null;
                if(!JsonComparator.areEqual(thisUnknownVal, thatUnknownVal, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }
        if (actions != null ? !actions.equals(that.actions) : that.actions != null) return false;
        if (guid != null ? !guid.equals(that.guid) : that.guid != null) return false;
        // Under IDENTITY, two instances with the same actions, guid and unknown fields are equal
        // even when their results, items or shares differ.
        if (mode == EqualityMode.IDENTITY) return true;
        if (actionResults != null ? !actionResults.equals(that.actionResults) : that.actionResults != null) return false;
        if (results != null ? !results.equals(that.results) : that.results != null) return false;
        if (!Equality.areEqual(mode, items, that.items)) return false;
        if (!Equality.areEqual(mode, shares, that.shares)) return false;
        // Outside IDENTITY, the whole extra-field node is compared, not just the fields named in
        // unknownIds.
        if (!JsonComparator.areEqual(this.extraFields, that.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    @Override public Parser getParser() { return parser; }

    /**
     * Returns a deep copy, so a caller that edits the node cannot change this instance's extras.
     */
    @Override public ObjectNode getNode() { return extraFields != null ? extraFields.deepCopy() : null; }

    @Override public List<String> getUnknowns() { return unknownIds; }

    /**
     * Produces an identity-only copy: actions, guid and the unknown extras, with no results, items
     * or shares.
     */
    public Send copy() {
        return new SendCopyBuilder(this).build();
    }

    /**
     * See {@link NodeAction#toFieldMap()}
     */
    @Override
    public Map<String, Object> toFieldMap() {
        // Only items and shares are exposed; absent fields map to null values, which HashMap
        // permits.
        Map<String, Object> out = new HashMap<>();
        out.put("items", items);
        out.put("shares", shares);
        return out;
    }

    @Override
    public AuthType getAuthType() { return AuthType.USER; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    @Override
    public void visitChildren(Traversal.Visitor visitor) {
        // Items are visited with an extra true argument and shares without it; absent collections
        // are skipped.
        if (items != null) visitor.visit(items, true);
        if (shares != null) visitor.visit(shares);
    }

    /**
     * Returns null when the child is not found, since replaceChild does.
     */
    @Override public Model applyChange(Model child) {
        return replaceChild(child);
    }

    @Override public Model copyAsNode() {
        return this.copy();
    }

    /**
     * Returns a copy of this model with the given child replaced, or null if it is not one of its children.
     */
    public Send replaceChild(Model child) {
        // Check items
        if (child instanceof Item && items != null) {
            // The child replaces the first entry, in the map's iteration order, that equals it;
            // the result is a rebuilt instance that keeps every other field.
            for (Map.Entry<String, Item> e : items.entrySet()) {
                if (child.equals(e.getValue())) {
                    Map<String, Item> newMap = new HashMap<>(items);
                    newMap.put(e.getKey(), (Item) child);
                    return new SendBuilder(this)
                            .setItems(newMap)
                            .build();
                }
            }
        }
        // Check shares
        if (shares != null) {
            for (Map.Entry<String, SharedToResult> e : shares.entrySet()) {
                // Each share is asked to replace the child itself; a non-null result means the
                // child belonged to that share.
                SharedToResult newValue = e.getValue() != null ? e.getValue().replaceChild(child) : null;
                if (newValue != null) {
                    // The stored entry is the rebuilt newValue; this keeps only the first match.
                    return new SendBuilder(this)
                            .setShares(JsonValues.copyWith(this.shares, e.getKey(), newValue))
                            .build();
                }
            }
        }
        // Neither the items nor any share held the child.
        return null;
    }

    @Override
    public String getTypeName() { return "send"; }

    @Override
    public boolean isIdentifiable() { return true; }

    /**
     * A single shared schema instance whose field schemas are built once in its constructor.
     */
    static public final SendSchema schema = new SendSchema();
    static public class SendSchema
        implements ModelMapper<Send, FieldWriter, FieldReader, SendSchema.SendFieldBindings> {
        public final Schema actionResultsSchema;
        public final Schema resultsSchema;
        public final Schema itemsSchema;
        public final Schema sharesSchema;
        public final Schema sharedFriendsSchema;
        public final Schema rootSchema;
        final SendFieldBindings bindings;

        /**
         * The root schema lists the six serialized fields. Each collection field also gets its own
         * schema, and the friend list nested inside each share gets sharedFriendsSchema.
         */
        public SendSchema() {
            // Root
            rootSchema = Schema.builder("_send")
                    .field("_action_results")
                    .field("_actions")
                    .field("_guid")
                    .field("_items")
                    .field("_results")
                    .field("_shares")
                    .build();

            // Fields
            actionResultsSchema = Schema.builder("_send__action_results", false, JsonValues.BOOLEAN_PARSER).build();
            itemsSchema = Schema.builder("_send__items", false, "Item", Item.class).build();
            resultsSchema = Schema.builder("_send__results", false, JsonValues.BOOLEAN_PARSER).build();
            // The shares schema declares the _item and _to_friends sub-fields; the friend list
            // inside each share is described separately by sharedFriendsSchema.
            sharesSchema = Schema.builder("_send__shares", false, SharedToResult.CODEC).field("_item", "Item").field("_to_friends").build();
            sharedFriendsSchema = Schema.builder("_send__shares__to_friends", true, "Friend", Friend.class).build();

            // Field bindings
            bindings = new SendFieldBindings(actionResultsSchema, itemsSchema, resultsSchema, sharesSchema, sharedFriendsSchema);
        }

        @Override public Schema getSchema() { return rootSchema; }

        @Override
        public Send merge(Send oldValue, Send newValue, MergeContext mergeContext) {
            // oldValue may be null, but newValue is dereferenced at once and must not be.
            FieldPresence oldPresence = oldValue != null ? oldValue.presence : null;
            FieldPresence newPresence = newValue.presence;
            // A new instance is only created when there is no old value or one of these fields differs
            Send newInstance = null;
            // A root record happens only when there is no old value or when a payload field's
            // presence or value changed; actions and guid are not checked here.
            if (oldPresence == null || JsonValues.isChanged(oldPresence.actionResultsPresent, newPresence.actionResultsPresent, oldValue.actionResults, newValue.actionResults)
                    || JsonValues.isChanged(oldPresence.resultsPresent, newPresence.resultsPresent, oldValue.results, newValue.results)
                    || JsonValues.isChanged(oldPresence.itemsPresent, newPresence.itemsPresent, oldValue.items, newValue.items)
                    || JsonValues.isChanged(oldPresence.sharesPresent, newPresence.sharesPresent, oldValue.shares, newValue.shares)) {
                // Present fields of newValue override oldValue, absent ones keep the old values,
                // and the extras and unknown ids always come from newValue because copyFrom sets
                // them unconditionally.
                newInstance = oldValue != null ? new SendBuilder(oldValue).copyFrom(newValue).build() : newValue;
                final Send finalInstance = newInstance;
                mergeContext.record(newInstance, rootSchema, m -> write(m, finalInstance));
            }
            // Every collection is handed to the context whether or not the root changed, with
            // newValue as the owner, so child-level changes are tracked on their own.
            mergeContext.mergeList(actionResultsSchema, newValue, null, oldValue != null && oldValue.actionResults != null ? oldValue.actionResults : null, newValue != null && newValue.actionResults != null ? newValue.actionResults : null, JsonValues.BOOLEAN_PARSER);
            mergeContext.mergeList(itemsSchema, newValue, null, oldValue != null && oldValue.items != null ? oldValue.items : null, newValue != null && newValue.items != null ? newValue.items : null);
            mergeContext.mergeList(resultsSchema, newValue, null, oldValue != null && oldValue.results != null ? oldValue.results : null, newValue != null && newValue.results != null ? newValue.results : null, JsonValues.BOOLEAN_PARSER);
            // For each pair of matching shares, the nested friend lists are merged under
            // sharedFriendsSchema, with the share passed as the parent.
            mergeContext.mergeList(sharesSchema, newValue, null, oldValue != null && oldValue.shares != null ? oldValue.shares : null, newValue != null && newValue.shares != null ? newValue.shares : null, SharedToResult.CODEC, (s, ov, nv) -> {
                mergeContext.mergeList(sharedFriendsSchema, newValue, s, ov != null && ov.toFriends != null ? ov.toFriends : null, nv != null && nv.toFriends != null ? nv.toFriends : null);
            });
            // Returns null unless the context recorded newValue as changed; otherwise it returns
            // the instance built above or, failing that, old values overlaid with new ones.
            return mergeContext.changed().contains(newValue) ? newInstance != null ? newInstance : oldValue != null ? new SendBuilder(oldValue).copyFrom(newValue).build() : newValue : null;
        }

        @Override
        public ObjectType getBindings() { return bindings; }

        @Override
        public void write(FieldWriter writer, Send value) {
            // This order (action_results, actions, guid, items, results, shares) must match
            // read().
            writer.write(value.actionResults, value.presence.actionResultsPresent);
            writer.write(value.actions, value.presence.actionsPresent);
            writer.write(value.guid, value.presence.guidPresent);
            // Each value is paired with its presence flag, which read() checks with readFlag
            // before it reads that value.
            writer.write(value.items, value.presence.itemsPresent);
            writer.write(value.results, value.presence.resultsPresent);
            writer.write(value.shares, value.presence.sharesPresent);
        }

        @Override
        public SendBuilder read(FieldReader reader, SendFieldBindings bindings) {
            // Returns a builder rather than a Send, so the caller decides when to build; a field
            // whose flag is false stays absent.
            SendBuilder builder = new SendBuilder();
            // Fields must be read in the same order write() writes them; each is read only
            // when the reader marks it present.
            if (reader.readFlag()) reader.readValue(bindings.actionResultsSchema, null, v -> builder.setActionResults((List<Boolean>)v));
            if (reader.readFlag()) builder.setActions(reader.readString());
            if (reader.readFlag()) builder.setGuid(reader.readString());
            if (reader.readFlag()) reader.readValue(bindings.itemsSchema, null, v -> builder.setItems((Map<String, Item>)v));
            if (reader.readFlag()) reader.readValue(bindings.resultsSchema, null, v -> builder.setResults((Map<String, Boolean>)v));
            // Shares are decoded with friendsBinding so the friend list in each share is read with
            // sharedFriendsSchema.
            if (reader.readFlag()) reader.readValue(bindings.sharesSchema, bindings.friendsBinding, v -> builder.setShares((Map<String, SharedToResult>)v));
            return builder;
        }

        @Override
        public String getName() { return "send"; }

        /**
         * Its constructor takes the schemas in the order actionResults, items, results, shares,
         * sharedFriends, which differs from the field declaration order; callers must pass them in
         * that order, as SendSchema does.
         */
        public static class SendFieldBindings extends ObjectType {
            public final Schema actionResultsSchema;
            public final Schema resultsSchema;
            public final Schema itemsSchema;
            public final Schema sharesSchema;
            public final SharedToResult.SharedToResultCodec.Spec friendsBinding;

            public SendFieldBindings(Schema actionResultsSchema, Schema itemsSchema, Schema resultsSchema, Schema sharesSchema, Schema sharedFriendsSchema) {
                super(actionResultsSchema, itemsSchema, resultsSchema, sharesSchema, sharedFriendsSchema);
                this.actionResultsSchema = actionResultsSchema;
                this.resultsSchema = resultsSchema;
                this.itemsSchema = itemsSchema;
                this.sharesSchema = sharesSchema;
                friendsBinding = new SharedToResult.SharedToResultCodec.Spec(sharedFriendsSchema);
            }
        }
    }

    /**
     * Every setter marks its field present and copies the value; flags are never cleared, so
     * setting null still marks a field present.
     */
    static public class SendBuilder implements ModelBuilder {

        private MutableFieldPresence presence = new MutableFieldPresence();
        protected String actions;
        protected String guid;
        protected List<Boolean> actionResults;
        protected Map<String, Boolean> results;
        protected Map<String, Item> items;
        protected Map<String, SharedToResult> shares;

        private ObjectNode extraFields;
        private List<String> unknownIds;

        public SendBuilder() { }

        public SendBuilder(Send base) {
            copyFrom(base);
        }

        /**
         * Copies only the fields present in base, but always replaces the extras and unknown ids,
         * even with null.
         */
        public SendBuilder copyFrom(Send base) {
            FieldPresence presence = base.presence;
            if (presence.actionsPresent) this.setActions(base.actions);
            if (presence.guidPresent) this.setGuid(base.guid);
            if (presence.actionResultsPresent) this.setActionResults(base.actionResults);
            if (presence.resultsPresent) this.setResults(base.results);
            if (presence.itemsPresent) this.setItems(base.items);
            if (presence.sharesPresent) this.setShares(base.shares);
            this.setExtraFields(base.extraFields);
            this.setUnknownIds(base.unknownIds);
            return this;
        }

        public SendBuilder setActions(String actions) {
            this.presence.actionsPresent = true;
            // A null value still marks the field present, so toJson writes the key with a JSON
            // null value.
            this.actions = JsonValues.copy(actions);
            return this;
        }

        public SendBuilder setGuid(String guid) {
            this.presence.guidPresent = true;
            this.guid = JsonValues.copy(guid);
            return this;
        }

        public SendBuilder setActionResults(List<Boolean> actionResults) {
            this.presence.actionResultsPresent = true;
            this.actionResults = JsonValues.copy(actionResults);
            return this;
        }

        public SendBuilder setResults(Map<String, Boolean> results) {
            this.presence.resultsPresent = true;
            this.results = JsonValues.copy(results);
            return this;
        }

        public SendBuilder setItems(Map<String, Item> items) {
            this.presence.itemsPresent = true;
            this.items = JsonValues.copy(items);
            return this;
        }

        public SendBuilder setShares(Map<String, SharedToResult> shares) {
            this.presence.sharesPresent = true;
            this.shares = JsonValues.copy(shares);
            return this;
        }

        public SendBuilder setExtraFields(ObjectNode extraFields) {
            // The node is stored as given; the Send constructor makes the copy.
            this.extraFields = extraFields;
            return this;
        }

        public SendBuilder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * build can be called more than once; each call snapshots the presence flags at that
         * moment.
         */
        public Send build() {
            FieldPresence newPresence = new FieldPresence(presence);
            return new Send(this, newPresence);
        }

        @Override
        public Model toNode() {
            return build();
        }
    }

    /**
     * Wraps a SendBuilder but exposes only the identity setters, so copies never carry results,
     * items or shares.
     */
    static public class SendCopyBuilder implements ModelBuilder {

        private final SendBuilder builder = new SendBuilder();

        public SendCopyBuilder() { }

        public SendCopyBuilder(Send base) {
            copyFrom(base);
        }

        public SendCopyBuilder copyFrom(Send base) {
            FieldPresence presence = base.presence;
            if (presence.actionsPresent) this.setActions(base.actions);
            if (presence.guidPresent) this.setGuid(base.guid);
            // The unknown ids must be set first because the check below reads them from the inner
            // builder.
            this.setUnknownIds(base.unknownIds);
            // Extra fields are kept only for the ids listed as unknown, so a copy carries the
            // identity (actions, guid) plus the unknown fields and nothing else.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && base.extraFields != null) {
                // retain runs on a deep copy, so base is untouched; extras {"a":1,"b":2} with
                // unknown ids ["a"] become {"a":1}.
                this.setExtraFields(base.extraFields.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        public SendCopyBuilder setActions(String actions) {
            builder.setActions(actions);
            return this;
        }

        public SendCopyBuilder setGuid(String guid) {
            builder.setGuid(guid);
            return this;
        }

        public SendCopyBuilder setExtraFields(ObjectNode extraFields) {
            builder.setExtraFields(extraFields);
            return this;
        }

        public SendCopyBuilder setUnknownIds(List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public Send build() {
            return builder.build();
        }

        @Override
        public Model toNode() {
            return build();
        }
    }
}
