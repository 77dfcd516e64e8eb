/*
 * Account is an immutable model of a user account, built only through its Builder, which records
 * in a FieldSet which fields were explicitly set so that a field set to null can be told apart
 * from one never given. fromJson reads a JSON object into a Builder by removing each known key and
 * keeping whatever keys are left over as extras. toJson writes back only the flagged fields plus
 * extras and the _unknownIds list, and Parcel transport reuses that same JSON text. Copier yields
 * an identity-only copy, and equals and hashCode compare only identity unless given a wider
 * EqualityMode. Mapper writes and reads the fields in schema order and merges a delta into a base
 * through a MergeContext.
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
import com.garlelio.sdk2.api.codec.Privacy;
import com.garlelio.sdk2.api.generated.enums.AccountFeature;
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

public class Account implements Parcelable, NodeAction, Authenticated {

    /**
     * Flags for which public fields were set through the Builder; toJson, mergeFrom and
     * Mapper.write consult it, so a null field that is flagged is still written while an unflagged
     * one is skipped.
     */
    public final Account.FieldSet fieldSet;

    /**
     * The user's email aliases, including whether the alias is 'confirmed' or not
     */
    public final List<EmailAlias> aliases;

    /**
     * Read by fromJson from the "birth" key through JsonValues.asPrivacy and written back under
     * the same key.
     */
    public final Privacy birth;

    /**
     * The user's e-mail address
     */
    public final String email;

    /**
     * The first name of the user
     */
    public final String firstName;

    /**
     * Whether user have highlights enabled or not
     */
    public final Boolean highlightsEnabled;

    /**
     * The last name of the user
     */
    public final String lastName;

    /**
     * Read by fromJson from the "premium_alltime_status" key as an integer.
     */
    public final Integer premiumAlltimeStatus;

    /**
     * A list of Premium Features the user has access to
     */
    public final List<AccountFeature> premiumFeatures;

    /**
     * If the user is currently in the process of a Premium Free Trial.
     */
    public final Boolean premiumOnTrial;

    /**
     * If the user is currently subscribed to Premium.
     */
    public final Boolean premiumStatus;

    /**
     * The user's username
     */
    public final String username;

    /**
     * The user's profile
     */
    public final Profile profile;

    /**
     * The maximum number of annotations the user can add to an article
     */
    public final Integer annotationsPerArticleLimit;

    /**
     * The user's unique identifier
     */
    public final String userId;

    /**
     * JSON keys that fromJson did not recognise; toJson writes them back after the known fields,
     * and in non-identity modes they count in equals and hashCode.
     */
    private final ObjectNode extras;

    /**
     * Names of keys in extras whose values count as part of identity: equals and hashCode look at
     * them before the identity cut-off, and Copier keeps only those extras; read from the
     * "_unknownIds" key.
     */
    private final List<String> unknownIds;

    @Override
    public Map<String, Object> getReferences() {
        // A new map on each call naming the two nested model fields; a value is null when that
        // field was never set.
        Map<String, Object> refs = new HashMap<>();
        refs.put("aliases", aliases);
        refs.put("profile", profile);
        return refs;
    }

    @Override
    public Authenticated.AuthType authType() {
        return Authenticated.AuthType.NONE;
    }

    /**
     * Collects values and set flags; every setter marks its flag even for a null argument, so
     * profile(null) yields a different FieldSet than never calling profile.
     */
    public static class Builder implements ModelBuilder {

        /**
         * Mutable flags that build snapshots into an immutable FieldSet; the builder keeps them
         * afterwards, so reusing it after build carries earlier settings into the next build.
         */
        private FieldSetBuilder fieldSetBuilder = new FieldSetBuilder();

        protected String userId;

        protected List<EmailAlias> aliases;

        protected Privacy birth;

        protected String email;

        protected String firstName;

        protected Boolean highlightsEnabled;

        protected String lastName;

        protected Integer premiumAlltimeStatus;

        protected List<AccountFeature> premiumFeatures;

        protected Boolean premiumOnTrial;

        protected Boolean premiumStatus;

        protected String username;

        protected Profile profile;

        protected Integer annotationsPerArticleLimit;


        private ObjectNode extras;

        private List<String> unknownIds;

        @Override
        public Model buildModel() {
            return build();
        }

        public Builder() {}

        /**
         * Starts from base by copying only its flagged fields, plus its extras and unknownIds.
         */
        public Builder(Account base) {
            mergeFrom(base);
        }

        /**
         * Copies only the fields flagged in base, so a field unset in base keeps this builder's
         * current value; for example, if the builder holds email "a" and base never set email, "a"
         * stays. Merge relies on this to overlay a delta on a base.
         */
        public Account.Builder mergeFrom(Account base) {
            if (base.fieldSet.userId)
                this.userId(base.userId);
            if (base.fieldSet.aliases)
                this.aliases(base.aliases);
            if (base.fieldSet.birth)
                this.birth(base.birth);
            if (base.fieldSet.email)
                this.email(base.email);
            if (base.fieldSet.firstName)
                this.firstName(base.firstName);
            if (base.fieldSet.highlightsEnabled)
                this.highlightsEnabled(base.highlightsEnabled);
            if (base.fieldSet.lastName)
                this.lastName(base.lastName);
            if (base.fieldSet.premiumAlltimeStatus)
                this.premiumAlltimeStatus(base.premiumAlltimeStatus);
            if (base.fieldSet.premiumFeatures)
                this.premiumFeatures(base.premiumFeatures);
            if (base.fieldSet.premiumOnTrial)
                this.premiumOnTrial(base.premiumOnTrial);
            if (base.fieldSet.premiumStatus)
                this.premiumStatus(base.premiumStatus);
            if (base.fieldSet.username)
                this.username(base.username);
            if (base.fieldSet.profile)
                this.profile(base.profile);
            if (base.fieldSet.annotationsPerArticleLimit)
                this.annotationsPerArticleLimit(base.annotationsPerArticleLimit);
            // extras and unknownIds have no flags and are always replaced, so a base whose extras
            // are null clears any extras already in this builder.
            this.extras(base.extras);
            this.unknownIds(base.unknownIds);
            return this;
        }

        /**
         * The user's unique identifier
         */
        public Account.Builder userId(String userId) {
            // The flag is set before the value, so a null argument still counts as set.
            fieldSetBuilder.userId = true;
            this.userId = JsonValues.string(userId);
            return this;
        }

        /**
         * The user's email aliases, including whether the alias is 'confirmed' or not
         */
        public Account.Builder aliases(List<EmailAlias> aliases) {
            fieldSetBuilder.aliases = true;
            this.aliases = JsonValues.value(aliases);
            return this;
        }

        public Account.Builder birth(Privacy birth) {
            fieldSetBuilder.birth = true;
            this.birth = JsonValues.value(birth);
            return this;
        }

        /**
         * The user's e-mail address
         */
        public Account.Builder email(String email) {
            fieldSetBuilder.email = true;
            this.email = JsonValues.string(email);
            return this;
        }

        /**
         * The first name of the user
         */
        public Account.Builder firstName(String firstName) {
            fieldSetBuilder.firstName = true;
            this.firstName = JsonValues.string(firstName);
            return this;
        }

        /**
         * Whether user have highlights enabled or not
         */
        public Account.Builder highlightsEnabled(Boolean highlightsEnabled) {
            fieldSetBuilder.highlightsEnabled = true;
            this.highlightsEnabled = JsonValues.value(highlightsEnabled);
            return this;
        }

        /**
         * The last name of the user
         */
        public Account.Builder lastName(String lastName) {
            fieldSetBuilder.lastName = true;
            this.lastName = JsonValues.string(lastName);
            return this;
        }

        public Account.Builder premiumAlltimeStatus(Integer premiumAlltimeStatus) {
            fieldSetBuilder.premiumAlltimeStatus = true;
            this.premiumAlltimeStatus = JsonValues.value(premiumAlltimeStatus);
            return this;
        }

        /**
         * A list of Premium Features the user has access to
         */
        public Account.Builder premiumFeatures(List<AccountFeature> premiumFeatures) {
            fieldSetBuilder.premiumFeatures = true;
            this.premiumFeatures = JsonValues.value(premiumFeatures);
            return this;
        }

        /**
         * If the user is currently in the process of a Premium Free Trial.
         */
        public Account.Builder premiumOnTrial(Boolean premiumOnTrial) {
            fieldSetBuilder.premiumOnTrial = true;
            this.premiumOnTrial = JsonValues.value(premiumOnTrial);
            return this;
        }

        /**
         * If the user is currently subscribed to Premium.
         */
        public Account.Builder premiumStatus(Boolean premiumStatus) {
            fieldSetBuilder.premiumStatus = true;
            this.premiumStatus = JsonValues.value(premiumStatus);
            return this;
        }

        /**
         * The user's username
         */
        public Account.Builder username(String username) {
            fieldSetBuilder.username = true;
            this.username = JsonValues.string(username);
            return this;
        }

        /**
         * The user's profile
         */
        public Account.Builder profile(Profile profile) {
            fieldSetBuilder.profile = true;
            this.profile = JsonValues.value(profile);
            return this;
        }

        /**
         * The maximum number of annotations the user can add to an article
         */
        public Account.Builder annotationsPerArticleLimit(Integer annotationsPerArticleLimit) {
            fieldSetBuilder.annotationsPerArticleLimit = true;
            this.annotationsPerArticleLimit = JsonValues.value(annotationsPerArticleLimit);
            return this;
        }

        /**
         * Extras have no set flag; they are kept or dropped by whether this value is null.
         */
        public Account.Builder extras(ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        public Account.Builder unknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public Account build() {
            // Snapshots the current flags into a new FieldSet and hands both to the private
            // constructor.
            return new Account(this, new FieldSet(fieldSetBuilder));
        }
    }

    @Override
    public ObjectNode getExtras() {
        // A deep copy is returned so callers cannot alter the node held by this instance.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknownIds() {
        return unknownIds;
    }

    public static Account fromJson(JsonNode node) {
        // Both a Java null and a JSON null node yield a null Account rather than an empty one.
        if (node == null || node.isNull()) return null;
        // The cast throws ClassCastException for a non-object node, and the deep copy keeps the
        // removals below from touching the caller's node.
        ObjectNode obj = ((ObjectNode) node).deepCopy();
        Account.Builder builder = new Account.Builder();
        JsonNode jn;
        // Each known key is removed so only unrecognised keys remain in obj; a key present with a
        // JSON null value returns a null node rather than Java null, so its setter still runs and
        // the field is flagged.
        jn = obj.remove("user_id");
        if (jn != null)
            builder.userId(JsonValues.asString(jn));
        jn = obj.remove("aliases");
        if (jn != null)
            builder.aliases(JsonValues.asList(jn, EmailAlias.factory));
        jn = obj.remove("birth");
        if (jn != null)
            builder.birth(JsonValues.asPrivacy(jn));
        jn = obj.remove("email");
        if (jn != null)
            builder.email(JsonValues.asString(jn));
        jn = obj.remove("first_name");
        if (jn != null)
            builder.firstName(JsonValues.asString(jn));
        jn = obj.remove("highlights_enabled");
        if (jn != null)
            builder.highlightsEnabled(JsonValues.asBoolean(jn));
        jn = obj.remove("last_name");
        if (jn != null)
            builder.lastName(JsonValues.asString(jn));
        jn = obj.remove("premium_alltime_status");
        if (jn != null)
            builder.premiumAlltimeStatus(JsonValues.asInteger(jn));
        jn = obj.remove("premium_features");
        if (jn != null)
            builder.premiumFeatures(JsonValues.asList(jn, AccountFeature.parser));
        jn = obj.remove("premium_on_trial");
        if (jn != null)
            builder.premiumOnTrial(JsonValues.asBoolean(jn));
        jn = obj.remove("premium_status");
        if (jn != null)
            builder.premiumStatus(JsonValues.asBoolean(jn));
        jn = obj.remove("username");
        if (jn != null)
            builder.username(JsonValues.asString(jn));
        jn = obj.remove("profile");
        if (jn != null)
            builder.profile(Profile.fromJson(jn));
        jn = obj.remove("annotations_per_article_limit");
        if (jn != null)
            builder.annotationsPerArticleLimit(JsonValues.asInteger(jn));
        // _unknownIds is removed before the leftover check so it never lands in extras.
        builder.unknownIds(JsonValues.asList(obj.remove("_unknownIds"), JsonValues.stringParser));
        // Extras are set only when keys remain, so an object holding only known keys leaves extras
        // null rather than empty.
        if (obj.size() > 0) {
            builder.extras(obj);
        }
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Keys are added in alphabetical order of their JSON names, the same order Mapper uses.
        ObjectNode obj = JsonValues.json.createObjectNode();
        if (fieldSet.aliases) {
            obj.put("aliases", JsonValues.toJson(aliases));
        }
        if (fieldSet.annotationsPerArticleLimit) {
            obj.put("annotations_per_article_limit", JsonValues.toJson(annotationsPerArticleLimit));
        }
        if (fieldSet.birth) {
            obj.put("birth", JsonValues.toJson(birth));
        }
        if (fieldSet.email) {
            obj.put("email", JsonValues.toJson(email));
        }
        if (fieldSet.firstName) {
            obj.put("first_name", JsonValues.toJson(firstName));
        }
        if (fieldSet.highlightsEnabled) {
            obj.put("highlights_enabled", JsonValues.toJson(highlightsEnabled));
        }
        if (fieldSet.lastName) {
            obj.put("last_name", JsonValues.toJson(lastName));
        }
        if (fieldSet.premiumAlltimeStatus) {
            obj.put("premium_alltime_status", JsonValues.toJson(premiumAlltimeStatus));
        }
        if (fieldSet.premiumFeatures) {
            obj.put("premium_features", JsonValues.toJson(premiumFeatures));
        }
        if (fieldSet.premiumOnTrial) {
            obj.put("premium_on_trial", JsonValues.toJson(premiumOnTrial));
        }
        if (fieldSet.premiumStatus) {
            obj.put("premium_status", JsonValues.toJson(premiumStatus));
        }
        if (fieldSet.profile) {
            obj.put("profile", JsonValues.toJson(profile));
        }
        if (fieldSet.userId) {
            obj.put("user_id", JsonValues.toJson(userId));
        }
        if (fieldSet.username) {
            obj.put("username", JsonValues.toJson(username));
        }
        // putAll replaces existing keys, so an extras entry with a known field name would override
        // that field; extras built by fromJson never clash because known keys were removed first.
        if (extras != null) obj.putAll(extras);
        JsonValues.put(obj, "_unknownIds", JsonValues.toJson(unknownIds));
        return obj;
    }

    @Override
    public String identityKey() {
        // Only user_id is included, and only when flagged; an account with no userId set gives
        // "Account" followed by an empty object.
        ObjectNode obj = JsonValues.json.createObjectNode();
        if (fieldSet.userId) {
            obj.put("user_id", JsonValues.toJson(userId));
        }
        return "Account" + obj.toString();
    }

    @Override
    public String toString() {
        // Builds the full JSON on each call, extras and _unknownIds included.
        return typeName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // Uses IDENTITY, matching the default equals so that equal accounts share a hash.
        return hashCode(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashCode(Model.EqualityMode mode) {
        // A null mode is treated as IDENTITY, as in equals.
        mode = mode == null ? Model.EqualityMode.IDENTITY : mode;
        int result = 0;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        if (unknownIds != null && extras != null) {
            // Values are folded in the order of the unknownIds list; a name missing from extras
            // contributes 0.
            for (String fieldName : unknownIds) {
                JsonNode value = extras.get(fieldName);
                result = result * 31 + (value != null ? value.hashCode() : 0);
            }
        }
            // IDENTITY stops here, after userId and the unknown-id extras, mirroring the early
            // return in equals.
            if (mode == Model.EqualityMode.IDENTITY) return result;
            // aliases and profile go through Equality.hash with the same mode, so nested models
            // are hashed at the same depth as this one; the other fields use their own hashCode.
            result = result * 31 + (aliases != null ? Equality.hash(mode, aliases) : 0);
            result = result * 31 + (birth != null ? birth.hashCode() : 0);
            result = result * 31 + (email != null ? email.hashCode() : 0);
            result = result * 31 + (firstName != null ? firstName.hashCode() : 0);
            result = result * 31 + (highlightsEnabled != null ? highlightsEnabled.hashCode() : 0);
            result = result * 31 + (lastName != null ? lastName.hashCode() : 0);
            result = result * 31 + (premiumAlltimeStatus != null ? premiumAlltimeStatus.hashCode() : 0);
            result = result * 31 + (premiumFeatures != null ? premiumFeatures.hashCode() : 0);
            result = result * 31 + (premiumOnTrial != null ? premiumOnTrial.hashCode() : 0);
            result = result * 31 + (premiumStatus != null ? premiumStatus.hashCode() : 0);
            result = result * 31 + (username != null ? username.hashCode() : 0);
            result = result * 31 + Equality.hash(mode, profile);
            result = result * 31 + (annotationsPerArticleLimit != null ? annotationsPerArticleLimit.hashCode() : 0);
        // The whole extras node counts only in non-identity modes, since IDENTITY returned
        // earlier.
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equals(Model.EqualityMode.IDENTITY, obj);
    }

    @Override
    public boolean equals(Model.EqualityMode mode, Object obj) {
        mode = mode == null ? Model.EqualityMode.IDENTITY : mode;
        if (this == obj) return true;
        // The exact class must match, so an instance of any subclass never equals an Account.
        if (obj == null || getClass() != obj.getClass()) return false;
        Account that = (Account) obj;
        // The names from both sides are unioned, so a key listed by only one account is still
        // compared; each value is looked up in its own extras and compared with JsonComparator in
        // ANY_NUMERICAL mode.
        if (unknownIds != null || that.unknownIds != null) {
            Set<String> fields = new HashSet<>();
            if (unknownIds != null) fields.addAll(unknownIds);
            if (that.unknownIds != null) fields.addAll(that.unknownIds);
            for (String field : fields) {
                JsonNode thisValue = extras != null ? extras.get(field) : null;
                JsonNode thatValue = that.extras != null ? that.extras.get(field) : null;
                if (!JsonComparator.isEqual(thisValue, thatValue, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
            // Under IDENTITY two accounts with the same userId and matching unknown-id extras are
            // equal even when, say, their emails differ.
            if (mode == Model.EqualityMode.IDENTITY) return true;
            // Nested models are compared with the same mode through Equality; the other fields use
            // their own equals.
            if (!Equality.equal(mode, aliases, that.aliases)) return false;
            if (birth != null ? !birth.equals(that.birth) : that.birth != null) return false;
            if (email != null ? !email.equals(that.email) : that.email != null) return false;
            if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null) return false;
            if (highlightsEnabled != null ? !highlightsEnabled.equals(that.highlightsEnabled) : that.highlightsEnabled != null) return false;
            if (lastName != null ? !lastName.equals(that.lastName) : that.lastName != null) return false;
            if (premiumAlltimeStatus != null ? !premiumAlltimeStatus.equals(that.premiumAlltimeStatus) : that.premiumAlltimeStatus != null) return false;
            if (premiumFeatures != null ? !premiumFeatures.equals(that.premiumFeatures) : that.premiumFeatures != null) return false;
            if (premiumOnTrial != null ? !premiumOnTrial.equals(that.premiumOnTrial) : that.premiumOnTrial != null) return false;
            if (premiumStatus != null ? !premiumStatus.equals(that.premiumStatus) : that.premiumStatus != null) return false;
            if (username != null ? !username.equals(that.username) : that.username != null) return false;
            if (!Equality.equal(mode, profile, that.profile)) return false;
            if (annotationsPerArticleLimit != null ? !annotationsPerArticleLimit.equals(that.annotationsPerArticleLimit) : that.annotationsPerArticleLimit != null) return false;
        // The full extras comparison is reached only in non-identity modes.
        if (!JsonComparator.isEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
        return true;
    }

    /**
     * Shared parser that returns null for a null or JSON-null node, as fromJson does.
     */
    public static final Parser<Account> parser = Account::fromJson;

    @Override
    public Parser getParser() {
        return parser;
    }

    /**
     * Private, so Builder.build is the only way to create an instance; every value is passed
     * through JsonValues before being stored.
     */
    private Account(Account.Builder builder, Account.FieldSet fieldSet) {
        this.fieldSet = fieldSet;
            this.userId = JsonValues.string(builder.userId);
            this.aliases = JsonValues.value(builder.aliases);
            this.birth = JsonValues.value(builder.birth);
            this.email = JsonValues.string(builder.email);
            this.firstName = JsonValues.string(builder.firstName);
            this.highlightsEnabled = JsonValues.value(builder.highlightsEnabled);
            this.lastName = JsonValues.string(builder.lastName);
            this.premiumAlltimeStatus = JsonValues.value(builder.premiumAlltimeStatus);
            this.premiumFeatures = JsonValues.value(builder.premiumFeatures);
            this.premiumOnTrial = JsonValues.value(builder.premiumOnTrial);
            this.premiumStatus = JsonValues.value(builder.premiumStatus);
            this.username = JsonValues.string(builder.username);
            this.profile = JsonValues.value(builder.profile);
            this.annotationsPerArticleLimit = JsonValues.value(builder.annotationsPerArticleLimit);
        // new String[0] passes an empty array of key names to copyNode.
        this.extras = JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds = JsonValues.value(builder.unknownIds);
    }

    /**
     * Copies only the identifying fields of an account.
     */
    public static class Copier implements ModelBuilder {

        /**
         * All values go through an inner Builder, so the result carries ordinary set flags.
         */
        private final Account.Builder builder = new Account.Builder();

        @Override
        public Model buildModel() {
            return build();
        }

        public Copier() {
        }

        public Copier(Account base) {
            copy(base);
        }

        /**
         * Sets userId only when base flagged it and always takes base's unknownIds; extras are
         * kept only for the names in that list. For example, base extras {"a":1,"b":2} with
         * unknownIds ["a"] gives a copy whose extras are {"a":1}.
         */
        public Copier copy(Account base) {
            if (base.fieldSet.userId)
                this.userId(base.userId);
            this.unknownIds(base.unknownIds);

            // With null or empty unknownIds, or no extras in base, the copy carries no extras at
            // all.
            if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && base.extras != null) {
                // retain runs on a deep copy, so base's own extras node is not changed.
                this.extras(base.extras.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        /**
         * The user's unique identifier
         */
        public Account.Copier userId(String userId) {
            builder.userId(userId);
            return this;
        }

        public Account.Copier extras(ObjectNode extras) {
            builder.extras(extras);
            return this;
        }

        public Account.Copier unknownIds(List<String> unknownIds) {
            builder.unknownIds(unknownIds);
            return this;
        }

        public Account build() {
            return builder.build();
        }
    }

    @Override
    public boolean hasIdentity() {
        // Every Account reports an identity, which is the userId-based copy returned by identity.
        return true;
    }

    @Override
    public Model identity() {
        return identityCopy();
    }

    public Account identityCopy() {
        // The copy holds userId, unknownIds and the matching extras, exactly what equals and
        // hashCode look at under IDENTITY.
        return new Account.Copier(this).build();
    }

    @Override
    public Model replaceReference(Model reference) {
        return withReference(reference);
    }

    /**
     * Returns a copy with profile replaced only when the reference equals the current profile;
     * otherwise, including when profile is null, it returns null, so callers must check.
     * Builder(this) keeps every other field and its flag.
     */
    public Account withReference(Model reference) {
        if (profile != null && reference.equals(profile)) {
            return new Account.Builder(this)
                .profile((Profile) reference)
                .build();
        }
        return null;
    }

    @Override
    public String typeName() {
        return "Account";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One shared Mapper instance holds the schemas used by merge, write and read.
     */
    public static final Mapper mapper = new Mapper();

    /**
     * Records which fields were explicitly set.
     */
    public static class FieldSet {

        public final boolean userId;

        public final boolean aliases;

        public final boolean birth;

        public final boolean email;

        public final boolean firstName;

        public final boolean highlightsEnabled;

        public final boolean lastName;

        public final boolean premiumAlltimeStatus;

        public final boolean premiumFeatures;

        public final boolean premiumOnTrial;

        public final boolean premiumStatus;

        public final boolean username;

        public final boolean profile;

        public final boolean annotationsPerArticleLimit;

        private FieldSet(Account.FieldSetBuilder builder) {
            userId = builder.userId;
            aliases = builder.aliases;
            birth = builder.birth;
            email = builder.email;
            firstName = builder.firstName;
            highlightsEnabled = builder.highlightsEnabled;
            lastName = builder.lastName;
            premiumAlltimeStatus = builder.premiumAlltimeStatus;
            premiumFeatures = builder.premiumFeatures;
            premiumOnTrial = builder.premiumOnTrial;
            premiumStatus = builder.premiumStatus;
            username = builder.username;
            profile = builder.profile;
            annotationsPerArticleLimit = builder.annotationsPerArticleLimit;
        }
    }

    /**
     * Mutable flags written only by Builder setters and snapshotted into a FieldSet by build.
     */
    private static class FieldSetBuilder {

        private boolean userId;

        private boolean aliases;

        private boolean birth;

        private boolean email;

        private boolean firstName;

        private boolean highlightsEnabled;

        private boolean lastName;

        private boolean premiumAlltimeStatus;

        private boolean premiumFeatures;

        private boolean premiumOnTrial;

        private boolean premiumStatus;

        private boolean username;

        private boolean profile;

        private boolean annotationsPerArticleLimit;
    }

    /**
     * Parcels carry the toJson text, so a parcel round trip matches a JSON round trip, extras and
     * _unknownIds included.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {

        @Override
        public Account createFromParcel(Parcel parcel) {
            return Account.fromJson(JsonValues.parse(parcel.readString()));
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    @Override
    public void visitChildren(Visitable.Visitor visitor) {
        // Only profile is handed to the visitor; nothing is visited when it is null.
        if (profile != null) visitor.visit(profile, false);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(toJson().toString());
    }

    /**
     * Maps Account to and from the field stream described by spec, and merges a delta into a base
     * through a MergeContext.
     */
    public static class Mapper implements ModelMapper<Account, FieldWriter, FieldReader, Mapper.Type> {

        /**
         * Fields are listed alphabetically, and write and read use this same order; read names no
         * field, so it relies on that order to match values to fields. The profile entry carries
         * the "Profile" type name.
         */
        public final Schema spec = Schema.builder("_Account")
            .field("_aliases")
            .field("_annotations_per_article_limit")
            .field("_birth")
            .field("_email")
            .field("_first_name")
            .field("_highlights_enabled")
            .field("_last_name")
            .field("_premium_alltime_status")
            .field("_premium_features")
            .field("_premium_on_trial")
            .field("_premium_status")
            .field("_profile", "Profile")
            .field("_user_id")
            .field("_username").build();

        /**
         * Element schema for the aliases list, serialised through EmailAlias.serializer with
         * fields _confirmed and _email.
         */
        public final Schema aliasesSpec = Schema.builder("_Account__aliases", false, EmailAlias.serializer).field("_confirmed").field("_email").build();

    /**
     * Element schema for the premiumFeatures list, converted through AccountFeature.converter and
     * declaring no fields.
     */
    public final Schema premiumFeaturesSpec = Schema.builder("_Account__premium_features", false, AccountFeature.converter).build();

        /**
         * Bundles the two list schemas so read can pass them to readList.
         */
        final Type type = new Type(aliasesSpec, premiumFeaturesSpec);

        public static class Type extends ObjectType {

            public final Schema aliasesSpec;

        public final Schema premiumFeaturesSpec;

            /**
             * Passes both list schemas to ObjectType and keeps them in fields for read.
             */
            public Type(Schema aliasesSpec, Schema premiumFeaturesSpec) {
                super(aliasesSpec, premiumFeaturesSpec);
                this.aliasesSpec = aliasesSpec;
            this.premiumFeaturesSpec = premiumFeaturesSpec;
            }
        }

        @Override
        public Schema schema() {
            return spec;
        }

        @Override
        public Account merge(Account base, Account delta,
                final MergeContext ctx) {
            // A null base leaves defined null, which forces the first branch and makes the delta
            // itself the result.
            FieldSet defined;
            if (base != null) {
                defined = base.fieldSet;
            } else {
                defined = null;
            }
            // delta is dereferenced here, so it must not be null.
            FieldSet deltaDefined = delta.fieldSet;
            Account result = null;
            // Without a base this branch always runs; with one it runs when JsonValues.isChanged
            // reports a difference in any of the listed fields, and userId is not among them.
            if (defined == null || JsonValues.isChanged(defined.aliases, deltaDefined.aliases, base.aliases, delta.aliases) || JsonValues.isChanged(defined.birth, deltaDefined.birth, base.birth, delta.birth) || JsonValues.isChanged(defined.email, deltaDefined.email, base.email, delta.email) || JsonValues.isChanged(defined.firstName, deltaDefined.firstName, base.firstName, delta.firstName) || JsonValues.isChanged(defined.highlightsEnabled, deltaDefined.highlightsEnabled, base.highlightsEnabled, delta.highlightsEnabled) || JsonValues.isChanged(defined.lastName, deltaDefined.lastName, base.lastName, delta.lastName) || JsonValues.isChanged(defined.premiumAlltimeStatus, deltaDefined.premiumAlltimeStatus, base.premiumAlltimeStatus, delta.premiumAlltimeStatus) || JsonValues.isChanged(defined.premiumFeatures, deltaDefined.premiumFeatures, base.premiumFeatures, delta.premiumFeatures) || JsonValues.isChanged(defined.premiumOnTrial, deltaDefined.premiumOnTrial, base.premiumOnTrial, delta.premiumOnTrial) || JsonValues.isChanged(defined.premiumStatus, deltaDefined.premiumStatus, base.premiumStatus, delta.premiumStatus) || JsonValues.isChanged(defined.username, deltaDefined.username, base.username, delta.username) || JsonValues.isChanged(defined.profile, deltaDefined.profile, base.profile, delta.profile) || JsonValues.isChanged(defined.annotationsPerArticleLimit, deltaDefined.annotationsPerArticleLimit, base.annotationsPerArticleLimit, delta.annotationsPerArticleLimit)) {
                // delta's flagged fields overlay base's, while delta's extras and unknownIds
                // replace base's outright.
                result = base != null ? new Account.Builder(base).mergeFrom(delta).build() : delta;
                // A copy in a local variable so the lambda can capture the result.
                Account finalResult = result;
                ctx.record(result, spec, (FieldWriter writer) ->
                    write(writer, finalResult)
                );
            }
                // The list merges run whether or not the branch above did, so changes inside list
                // elements are also reported to the context.
                ctx.mergeList(aliasesSpec, delta, null,
                    (base != null && base.aliases != null)? base.aliases : null,
                    (delta != null && delta.aliases != null)? delta.aliases : null, EmailAlias.serializer, null);
                ctx.mergeList(premiumFeaturesSpec, delta, null,
                    (base != null && base.premiumFeatures != null)? base.premiumFeatures : null,
                    (delta != null && delta.premiumFeatures != null)? delta.premiumFeatures : null, JsonValues.valueConverter);
            // A value is returned only when the context lists delta as changed; in that case the
            // merged account is built here if the branch above did not build it, and otherwise the
            // method returns null.
            return ctx.changed().contains(delta) ? (result != null ? result : base != null ? new Account.Builder(base).mergeFrom(delta).build() : delta) : null;
        }

        @Override
        public ObjectType objectType() {
            return type;
        }

        /**
         * Each field is written with its set flag in schema order; profile goes through writeModel
         * because it is a nested model.
         */
        @Override
        public void write(FieldWriter out, Account value) {
            out.write(value.aliases, value.fieldSet.aliases);
            out.write(value.annotationsPerArticleLimit, value.fieldSet.annotationsPerArticleLimit);
            out.write(value.birth, value.fieldSet.birth);
            out.write(value.email, value.fieldSet.email);
            out.write(value.firstName, value.fieldSet.firstName);
            out.write(value.highlightsEnabled, value.fieldSet.highlightsEnabled);
            out.write(value.lastName, value.fieldSet.lastName);
            out.write(value.premiumAlltimeStatus, value.fieldSet.premiumAlltimeStatus);
            out.write(value.premiumFeatures, value.fieldSet.premiumFeatures);
            out.write(value.premiumOnTrial, value.fieldSet.premiumOnTrial);
            out.write(value.premiumStatus, value.fieldSet.premiumStatus);
            out.writeModel(value.profile, value.fieldSet.profile);
            out.write(value.userId, value.fieldSet.userId);
            out.write(value.username, value.fieldSet.username);
        }

        /**
         * Each hasField check guards one field in schema order; list and model values arrive
         * through callbacks. A Builder is returned rather than an Account, so the caller decides
         * when to build.
         */
        @Override
        public Account.Builder read(FieldReader in, Type type) {
            Account.Builder builder = new Account.Builder();
            // The raw List cast relies on readList producing EmailAlias elements for aliasesSpec.
            if (in.hasField()) in.readList(type.aliasesSpec, null, value -> builder.aliases((List) value));
            if (in.hasField()) builder.annotationsPerArticleLimit(in.readInteger());
            if (in.hasField()) builder.birth(in.readPrivacy());
            if (in.hasField()) builder.email(in.readString());
            if (in.hasField()) builder.firstName(in.readString());
            if (in.hasField()) builder.highlightsEnabled(in.readBoolean());
            if (in.hasField()) builder.lastName(in.readString());
            if (in.hasField()) builder.premiumAlltimeStatus(in.readInteger());
            // The raw List cast relies on readList producing AccountFeature elements for
            // premiumFeaturesSpec.
            if (in.hasField()) in.readList(type.premiumFeaturesSpec, null, value -> builder.premiumFeatures((List) value));
            if (in.hasField()) builder.premiumOnTrial(in.readBoolean());
            if (in.hasField()) builder.premiumStatus(in.readBoolean());
            // The value is cast to Profile, which relies on the field written by writeModel
            // holding a Profile.
            if (in.hasField()) in.readModel(value -> builder.profile((Profile) value));
            if (in.hasField()) builder.userId(in.readString());
            if (in.hasField()) builder.username(in.readString());
            return builder;
        }

        @Override
        public String typeName() {
            return "Account";
        }
    }
}
