/*
 * Holds a purchase status: a list of premium feature statuses and a subscription info, with
 * presence flags that tell a field set to null apart from one never set. Instances come from
 * fromJson, the Builder, Codec.read or a Parcel. fromJson removes the known keys from a deep copy
 * and keeps whatever is left as extras, next to a list of unknown ids. toJson writes only present
 * fields, then the extras and the unknown ids, and the Parcel path round-trips through that JSON
 * text. Codec.merge combines an old and an updated instance through a MergeContext, using the
 * Schema definitions declared in Codec.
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

public class PurchaseStatus implements Parcelable, NodeAction, Authenticated {

    /**
     * Set once from the builder's flags at build time; toJson and Codec.write emit a field only
     * when its flag is true, even if the value is null.
     */
    public final PresenceFlags presence;

    // Fields
    public final List<PremiumFeatureStatus> features;

    public final PremiumSubscriptionInfo subscriptionInfo;


    public static final Parser<PurchaseStatus> jsonParser = PurchaseStatus::fromJson;

    public static final Codec MAPPER = new Codec();


    /**
     * JSON members that fromJson did not map to a known field, kept so they reappear in toJson;
     * null when nothing was left over.
     */
    private final ObjectNode extras;

    /**
     * Keys whose values in extras are the only input to IDENTITY-mode hashing and equality.
     */
    private final List<String> unknownIds;

    /**
     * Each value passes through a JsonValues helper before it is stored, so the instance does not
     * hold the builder's references as passed.
     */
    private PurchaseStatus(Builder builder, PresenceFlags presenceFlags) {
        this.presence = presenceFlags;
        this.features = JsonValues.copyOf(builder.features);
        this.subscriptionInfo = JsonValues.copyOf(builder.subscriptionInfo);
        this.extras = JsonValues.copyFields(builder.extras);
        this.unknownIds = JsonValues.copyOf(builder.unknownIds);
    }

    /**
     * Throws ClassCastException for a non-object node. Removing keys from a deep copy leaves the
     * caller's node intact, and the remainder becomes extras; for example, {"features":[],"x":1}
     * gives features set and extras {"x":1}.
     */
    public static PurchaseStatus fromJson(JsonNode node) {
        if (node == null || node.isNull()) return null;
        ObjectNode json = ((ObjectNode) node).deepCopy();
        PurchaseStatus.Builder builder = new PurchaseStatus.Builder();

        JsonNode featuresNode = json.remove("features");
        if (featuresNode != null) {
            builder.setFeatures(JsonValues.parseList(featuresNode, PremiumFeatureStatus.FACTORY));
        }
        JsonNode subscriptionInfoNode = json.remove("subscription_info");
        if (subscriptionInfoNode != null) {
            builder.setSubscriptionInfo(PremiumSubscriptionInfo.fromJson(subscriptionInfoNode));
        }
        // Called whether or not "_unknownIds" exists, so the key is always consumed and never ends
        // up in extras.
        builder.setUnknownIds(JsonValues.parseList(json.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // An empty remainder leaves extras null rather than an empty object.
        if (json.size() > 0) {
            builder.setExtras(json);
        }
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.MAPPER.createObjectNode();

        // Only fields set on the builder are written, so an unset field is absent from the output
        // while a field set to null is written.
        if (presence.hasFeatures) {
            node.put("features", JsonValues.toJson(features));
        }
        if (presence.hasSubscriptionInfo) {
            node.put("subscription_info", JsonValues.toJson(subscriptionInfo));
        }
        // putAll runs after the known fields, so an extras key with the same name as a known field
        // replaces it.
        if (extras != null) node.putAll(extras);
        JsonValues.putValue(node, "_unknownIds", JsonValues.toJson(unknownIds));

        return node;
    }

    @Override
    public String cacheKey() {
        // Built from the type name and an empty new object, so the key is the same for every
        // instance whatever its contents.
        return "purchase_status" + JsonValues.MAPPER.createObjectNode().toString();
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
        // In IDENTITY mode the hash stops after the unknown-id values; other modes go on to fold
        // in features, subscriptionInfo and the whole extras node.
        if (mode == null) mode = EqualityMode.IDENTITY;
        int _hash = 0;

        // hashCode using unknown ids
        if (unknownIds != null && extras != null) {
            // Only this instance's unknownIds are walked, in list order, each value mixed in as 31
            // * hash + value.hashCode(), with a missing key adding 0.
            for (String key : unknownIds) {
                JsonNode value = extras.get(key);
                _hash = 31 * _hash + (value == null ? 0 : value.hashCode());
            }
        }
        if (mode == EqualityMode.IDENTITY) return _hash;

        // hashCode using each field defined by the object
        _hash = 31 * _hash + (features == null ? 0 : Equality.hashOf(mode, features));
        _hash = 31 * _hash + (Equality.hashOf(mode, subscriptionInfo));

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
        // As with hashing, IDENTITY mode checks only the unknown-id values; other modes also
        // compare both fields and then all extras.
        if (mode == null) mode = EqualityMode.IDENTITY;
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        PurchaseStatus other = (PurchaseStatus) obj;

        // Compare unknown ids
        if (unknownIds != null || other.unknownIds != null) {
            // Takes the union of both sides' ids, so an id known to only one side still has to
            // match; a missing value on a side is compared as null.
            Set<String> unknownIdSet = new HashSet<>();
            if (unknownIds != null) unknownIdSet.addAll(unknownIds);
            if (other.unknownIds != null) unknownIdSet.addAll(other.unknownIds);
            for (String unknownId : unknownIdSet) {
                JsonNode thisNode = this.extras != null ? this.extras.get(unknownId) : null;
                JsonNode otherNode = other.extras != null ? other.extras.get(unknownId) : null;
                if (!JsonComparator.matches(thisNode, otherNode, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (mode == EqualityMode.IDENTITY) return true;

        // Compare all defined fields
        if (!Equality.equalOf(mode, features, other.features)) return false;
        if (!Equality.equalOf(mode, subscriptionInfo, other.subscriptionInfo)) return false;

        // Compare all extra fields
        if (!JsonComparator.matches(this.extras, other.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;


        return true;
    }


    @Override
    public Parser getFactory() {
        return jsonParser;
    }

    @Override
    public ObjectNode getNode() {
        // Returns a deep copy, so a caller cannot change this instance's extras through it.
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

    public PurchaseStatus mergeFrom(Model model) {
        return null;
    }

    /**
     * Rebuild keeping only the unknown ids and their extra values
     */
    public PurchaseStatus rebuild() {
        return new PurchaseStatusMerger(this).build();
    }

    @Override
    public Map<String, Object> toMap() {
        // Both keys are always put, whatever the presence flags say, so an unset field maps to
        // null.
        Map<String, Object> map = new HashMap<>();
        map.put("features", features);
        map.put("subscription_info", subscriptionInfo);
        return map;
    }

    @Override
    public boolean isSyncable() {
        return true;
    }

    @Override
    public String typeName() {
        return "purchase_status";
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.USER;
    }
    // Parcelable
    @Override
            public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole model travels as its toJson text, which includes the extras and "_unknownIds",
        // so createFromParcel can rebuild it with fromJson.
        dest.writeString(toJson().toString());
    }

    public static final Parcelable.Creator<PurchaseStatus> CREATOR = new Parcelable.Creator<PurchaseStatus>() {
        @Override
        public PurchaseStatus createFromParcel(Parcel in) {
            return fromJson(JsonValues.parseJson(in.readString()));
        }

        @Override
        public PurchaseStatus[] newArray(int size) {
            return new PurchaseStatus[size];
        }
    };

    

    @Override
    public void bindRefs(Visitable.Visitor visitor) { }

    /**
     * Mutable presence flags, flipped to true when a field is set on the builder
     */
    private static class PresenceFlagsBuilder {

        private boolean hasFeatures;
        private boolean hasSubscriptionInfo;

    }

    /**
     * Immutable record of which fields were set
     */
    public static class PresenceFlags {

        public final boolean hasFeatures;
        public final boolean hasSubscriptionInfo;

        private PresenceFlags(PresenceFlagsBuilder builder) {
            this.hasFeatures = builder.hasFeatures;
            this.hasSubscriptionInfo = builder.hasSubscriptionInfo;
        }
    }


    /**
     * PurchaseStatus builder
     */
    public static class Builder implements ModelBuilder {
        // Fields
        protected List<PremiumFeatureStatus> features;

        protected PremiumSubscriptionInfo subscriptionInfo;

        private ObjectNode extras;

        private List<String> unknownIds;

        private PresenceFlagsBuilder presence = new PresenceFlagsBuilder();

        public Builder() { }

        /**
         * Fills the builder through mergeFrom, so the new builder carries only the fields present
         * on the source.
         */
        public Builder(PurchaseStatus copyFrom) {
            mergeFrom(copyFrom);
        }

        @Override
        public Model buildNode() {
            return build();
        }

        /**
         * Known fields are copied only when present on the source, but extras and unknown ids are
         * always replaced, so a source with null extras clears them.
         */
        public PurchaseStatus.Builder mergeFrom(PurchaseStatus copyFrom) {
            if (copyFrom.presence.hasFeatures) {
                setFeatures(copyFrom.features);
            }
            if (copyFrom.presence.hasSubscriptionInfo) {
                setSubscriptionInfo(copyFrom.subscriptionInfo);
            }
            setExtras(copyFrom.extras);
            setUnknownIds(copyFrom.unknownIds);
            return this;
        }

        public PurchaseStatus.Builder setFeatures(List<PremiumFeatureStatus> val) {
            // The flag is raised even when val is null, which is how an explicit null stays
            // distinct from unset.
            presence.hasFeatures = true;
            this.features = JsonValues.copyOf(val);
            return this;
        }

        public PurchaseStatus.Builder setSubscriptionInfo(PremiumSubscriptionInfo val) {
            presence.hasSubscriptionInfo = true;
            this.subscriptionInfo = JsonValues.copyOf(val);
            return this;
        }

        /**
         * Stored as passed; the presence flags are not touched, because extras are not tracked as
         * a field.
         */
        public PurchaseStatus.Builder setExtras(ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        public PurchaseStatus.Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public PurchaseStatus build() {
            return new PurchaseStatus(this, new PresenceFlags(presence));
        }


    }

    /**
     * Produces an instance that carries only the unknown ids and the extras values named by them;
     * the known fields are never set, so all their presence flags stay false.
     */
    public static class PurchaseStatusMerger implements ModelBuilder {

        private final Builder builder = new Builder();

        public PurchaseStatusMerger() { }

        public PurchaseStatusMerger(PurchaseStatus copyFrom) {
            mergeFrom(copyFrom);
        }

        @Override
        public Model buildNode() {
            return build();
        }

        public PurchaseStatusMerger mergeFrom(PurchaseStatus copyFrom) {
            putUnknownIds(copyFrom.unknownIds);
            // retain runs on a deep copy, so the source keeps its extras; for example, extras
            // {"a":1,"b":2} with ids ["a"] become {"a":1}. With null or empty ids, extras stay
            // null.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && copyFrom.extras != null) {
                putExtras(copyFrom.extras.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        public PurchaseStatusMerger putExtras(ObjectNode extras) {
            builder.setExtras(extras);
            return this;
        }

        public PurchaseStatusMerger putUnknownIds(List<String> unknownIds) {
            builder.setUnknownIds(unknownIds);
            return this;
        }

        public PurchaseStatus build() {
            return builder.build();
        }



    }

    /**
     * Describes the stored layout through two Schemas, writes and reads the fields in a fixed
     * order, and merges old and updated instances into a MergeContext.
     */
    public static class Codec implements ModelMapper<PurchaseStatus, FieldWriter, FieldReader, Codec.Fields> {

        public static class Fields extends ObjectType {

            public final Schema fields;

            public Fields(Schema fields) {
                super(fields);
                this.fields = fields;
            }

        }

        /**
         * The flat field list for this type, including one entry per subscription info sub-field
         * named with a "__" separator.
         */
        public final Schema fields = Schema.of("_purchase_status")
                .field("_features")
                .field("_subscription_info")
                .field("_subscription_info__active_until_date")
                .field("_subscription_info__display_amount")
                .field("_subscription_info__is_active")
                .field("_subscription_info__order_id")
                .field("_subscription_info__purchase_date")
                .field("_subscription_info__renew_date")
                .field("_subscription_info__source")
                .field("_subscription_info__source_display")
                .field("_subscription_info__status")
                .field("_subscription_info__subscription_id")
                .field("_subscription_info__subscription_source")
                .field("_subscription_info__subscription_type")
                .field("_subscription_info__subscription_type_id")
                .field("_subscription_info__usd_amount")
                .build();
        /**
         * A separate Schema for the feature entries that reads them through
         * PremiumFeatureStatus.MAPPER, and is the one passed to context.mergeWith for the features
         * list.
         */
        public final Schema summaryFields = Schema.of("_purchase_status__features", false, PremiumFeatureStatus.MAPPER)
                .field("_faq_link")
                .field("_name")
                .field("_status")
                .field("_status_text")
                .build();
        final Fields summary = new Fields(summaryFields);

        @Override
        public String typeName() {
            return "purchase_status";
        }

        @Override
        public Schema getFields() {
            return fields;
        }

        @Override
        public ObjectType getSummary() {
            return summary;
        }

        @Override
        public PurchaseStatus merge(PurchaseStatus old, PurchaseStatus update, MergeContext context) {
            PresenceFlags oldPresence = old != null ? old.presence : null;
            PresenceFlags updatePresence = update.presence;
            // Only build a merged instance when there is no previous value or a field differs
            PurchaseStatus merge = null;
            if (oldPresence == null
                    || JsonValues.isSame(oldPresence.hasFeatures, updatePresence.hasFeatures, old.features, update.features)
                    || JsonValues.isSame(oldPresence.hasSubscriptionInfo, updatePresence.hasSubscriptionInfo, old.subscriptionInfo, update.subscriptionInfo)
                    ) {

                // With no old value the update is used as is; otherwise old is copied and the
                // update's present fields are laid over it.
                merge = old == null ? update : new PurchaseStatus.Builder(old).mergeFrom(update).build();
                // The lambda needs an effectively final variable, and merge itself is reassigned
                // above.
                final PurchaseStatus mergeRef = merge;
                context.mergeWith(merge, fields, writer -> write(writer, mergeRef));
            }

            // Merge summary fields
            context.mergeWith(
                    summaryFields,
                    update,
                    null,
                    old == null || old.features == null ? null : old.features,
                    update == null || update.features == null ? null : update.features,
                    PremiumFeatureStatus.MAPPER,
                    null
            );

            // Returns null unless the context records update as merged; then it returns merge, or
            // builds the combined instance now if the block above skipped it. For example, old
            // present and the block skipped but the summary step marks update: a fresh
            // old-plus-update instance is returned.
            return context.merged().contains(update) ? merge == null ? old == null ? update : new PurchaseStatus.Builder(old).mergeFrom(update).build() : merge : null;
        }

        @Override
        public void write(FieldWriter writer, PurchaseStatus model) {


            // Write order, features first and then subscription info, has to match the order in
            // read.
            writer.writeField(model.features, model.presence.hasFeatures);
            PremiumSubscriptionInfo.MAPPER.write(writer, model.subscriptionInfo, model.presence.hasSubscriptionInfo);

        }
        
        @Override
        public PurchaseStatus.Builder read(FieldReader reader, Fields fields) {
            Builder builder = new Builder();

            // Reads features only when the reader has more data, and subscription info only when
            // reader.hasField(14) holds; a skipped field leaves its presence flag false.
            if (reader.hasNext()) reader.readField(fields.fields, null, builder::setFeatures);
            if (reader.hasField(14)) reader.readField(PremiumSubscriptionInfo.MAPPER, null, builder::setSubscriptionInfo);

            return builder;
        }
            
    }
}
