/*
 * Holds an optional boxed confirmed flag and an optional EmailAddress read from a JSON object,
 * with a Presence record of which were set, and keeps unrecognised keys in extras for output.
 * fromJson removes the two known keys from a deep copy, converts them, and fills a Builder whose
 * flags become an immutable Presence at build time. toJson writes only the present fields plus
 * extras, and Parcel transport sends that JSON text. equals and hashCode mix the typed fields with
 * the extras, and the Serializer writes and reads confirmed and then email.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.EmailAddress;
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
public class EmailAlias implements Parcelable, NodeAction, Authenticated {

    /**
     * Records whether confirmed and email were set, even to null, which toJson and the Serializer
     * use to decide what to emit.
     */
    public final Presence presence;

    /**
     * Boxed, so null is possible; combined with Presence, an absent field and a present null are
     * two separate states.
     */
    public final Boolean confirmed;

    /**
     * Built by fromJson through JsonValues.asEmailAddress from the "email" JSON value.
     */
    public final EmailAddress email;

    private final ObjectNode extras;
    private final List<String> unknownIds;

    /**
     * Method reference to fromJson, returned by getParser.
     */
    public static final Parser<EmailAlias> factory = EmailAlias::fromJson;


    
    @Override
    public Model merge(Model model) {
        return copyWith(model);
    }


    @Override
    public Model asModel() {
        return copy();
    }


    private EmailAlias(Builder builder, Presence presence) {
        this.presence = presence;

        this.confirmed = JsonValues.copy(builder.confirmed);
        this.email = JsonValues.copy(builder.email);

        this.extras = JsonValues.copyNode(builder.extras);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public static EmailAlias fromJson(JsonNode _node) {
        // A null reference or a JSON null node gives null, not an instance with nothing set.
        if (_node == null || _node.isNull()) return null;

        ObjectNode node = (ObjectNode) _node;
        // The copy absorbs the remove calls below, so the caller's node keeps all its keys.
        node = node.deepCopy();
        EmailAlias.Builder builder = new EmailAlias.Builder();
        {
            JsonNode v = node.remove("confirmed");
            // Any value under "confirmed", including JSON null, marks the field present; the
            // conversion is left to JsonValues.asBoolean.
            if (v != null) builder.setConfirmed(JsonValues.asBoolean(v));
        }
        {
            JsonNode v = node.remove("email");
            // The email value goes through JsonValues.asEmailAddress, so the stored type is
            // EmailAddress, not the raw string.
            if (v != null) builder.setEmail(JsonValues.asEmailAddress(v));
        }
        // Removing "_unknownIds" here keeps it out of extras; its string list feeds the key-by-key
        // extras checks in equals and hashCode.
        builder.setUnknownIds(JsonValues.readStringList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Only keys other than confirmed, email and _unknownIds remain. Input such as
        // {"email":"x","extra":true} leaves extras as {"extra":true}, and with no leftovers extras
        // stays null.
        if (node.size() > 0) {
            builder.setExtras(node);
        }
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

        // Fields missing from Presence are skipped, which keeps "not supplied" distinct from an
        // explicit value in the output JSON.
        if (presence.hasConfirmed) node.put("confirmed", JsonValues.toJsonValue(confirmed));
        if (presence.hasEmail) node.put("email", JsonValues.toJsonValue(email));

        // Extras go in after the typed fields and replace any same-named key already written.
        if (extras != null) node.putAll(extras);
        JsonValues.put(node,"_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String typeKey() {
        return "EmailAlias" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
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

        int result = 0;
        {
            // Hashes the extras values for each listed unknown key in order, with a missing value
            // counting as 0; all fields null and no extras hash to 0.
            int extrasHash = 0;
            if (this.unknownIds != null) {
                if (this.extras != null)
                for (String key : unknownIds) {
                    JsonNode val = extras.get(key);
                    extrasHash = 31 * extrasHash + (val != null ? val.hashCode() : 0);
                }
            }

            result = 31 * result + extrasHash;
        }

        // Fields are mixed in the order confirmed, email, then the whole extras node, each step
        // multiplying the running result by 31.
        result = 31 * result + (this.confirmed != null ? this.confirmed.hashCode() : 0);
        result = 31 * result + (this.email != null ? this.email.hashCode() : 0);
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
        // Exact class match is required, so subclass instances are never equal to this class.
        if (obj == null || getClass() != obj.getClass()) return false;
        
        {

            // For every key in either object's unknownIds, both extras must hold numerically equal
            // JSON; a key missing on one side only matches a missing or null value on the other.
            if (unknownIds != null || ((EmailAlias) obj).unknownIds != null) {
                Set<String> keys = new HashSet<>();
                if (unknownIds != null) keys.addAll(unknownIds);
                if (((EmailAlias) obj).unknownIds != null) keys.addAll(((EmailAlias) obj).unknownIds);
                for (String key : keys) {
                    JsonNode myUnknown = this.extras != null ? this.extras.get(key) : null;
                    JsonNode otherUnknown = ((EmailAlias) obj).extras != null ? ((EmailAlias) obj).extras.get(key) : null;
                    if (!JsonComparator.areEqual(myUnknown, otherUnknown, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
                }
            }

        }

        EmailAlias that = (EmailAlias) obj;

          
            if (this.confirmed != null ? !this.confirmed.equals(that.confirmed) : that.confirmed != null) return false;
          
            if (this.email != null ? !this.email.equals(that.email) : that.email != null) return false;
          
        // The full extras trees must also match, so leftover keys outside unknownIds count as
        // well.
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
        // A deep copy protects this instance's extras from changes the caller makes.
        return extras != null ? extras.deepCopy() : null;
    }

    @Override
    public List<String> getUnknowns() {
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
        return "EmailAlias";
    }
    
    @Override
    public boolean isEmpty() {
        return false;
    }
    
    public EmailAlias copy() {
        return null;
    }
    
    public EmailAlias copyWith(Model model) {
        return null;
    }
    

    public static final Parcelable.Creator<EmailAlias> CREATOR = new Parcelable.Creator<EmailAlias>() {

        public EmailAlias createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        public EmailAlias fromParcel(Parcel in) {
            // The parcel string is the JSON from writeToParcel; it is parsed and passed through
            // fromJson, so both null rules and the extras split apply again.
            return fromJson(JsonValues.parse(in.readString()));
        }

        public EmailAlias[] newArray(int size) {
            return arrayOf(size);
        }

        public EmailAlias[] arrayOf(int size) {
            return new EmailAlias[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sends toJson as text, so only present fields and the extras travel through the parcel.
        dest.writeString(toJson().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * Builder-side mutable flags, flipped to true by setConfirmed and setEmail and never reset.
     */
    private static class PresenceFlags {
        private boolean hasConfirmed;

        private boolean hasEmail;
    }

    public static class Presence {
        public final boolean hasConfirmed;
        public final boolean hasEmail;

        private Presence(PresenceFlags flags) {
            this.hasConfirmed = flags.hasConfirmed;
            this.hasEmail = flags.hasEmail;
        }
    }

    /**
     * Builder
     */
    public static class Builder implements ModelBuilder {
        /**
         * Shared by every build call on this Builder, since each Presence only copies the flag
         * values at that moment.
         */
        private PresenceFlags flags = new PresenceFlags();

        protected Boolean confirmed;

        protected EmailAddress email;

        private ObjectNode extras;
        private List<String> unknownIds;

        @Override
        public Model buildModel() {
            return build();
        }
        

        /**
         * Passing null still marks confirmed as present.
         */
        public Builder setConfirmed(Boolean confirmed) {
            this.flags.hasConfirmed = true;
            this.confirmed = JsonValues.copy(confirmed);
            return this;
        }
        
        /**
         * Marks email present whatever the argument is, so a null email is still emitted by
         * toJson.
         */
        public Builder setEmail(EmailAddress email) {
            this.flags.hasEmail = true;
            this.email = JsonValues.copy(email);
            return this;
        }

        /**
         * Keeps the given node reference; the EmailAlias constructor takes its own value through
         * JsonValues.copyNode.
         */
        public Builder setExtras(ObjectNode extras) {
            this.extras = extras;
            return this;
        }

        public Builder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }


        /**
         * Builds a fresh instance from the current fields with a new Presence snapshot; the
         * Builder stays usable.
         */
        public EmailAlias build() {
            return new EmailAlias(this, new Presence(flags));
        }
    }

    public static final Serializer serializer = new Serializer();

    public static class Serializer 
        implements com.garlelio.sdk2.api.model.spec.Codec
            <EmailAlias,com.garlelio.sdk2.api.codec.FieldWriter,com.garlelio.sdk2.api.codec.FieldReader,com.garlelio.sdk2.api.model.spec.objecttype.ObjectType> 
    {

        @Override
        public void write(com.garlelio.sdk2.api.codec.FieldWriter w, EmailAlias v) {
            write(w, v, true);
        }

        public void write(com.garlelio.sdk2.api.codec.FieldWriter w, EmailAlias v, boolean writePresence) {
            // expected field count
            if (!writePresence) {
                w.writeInt(3);
                return;
            }

            if (v == null) {
                w.write(v, true);
                return;
            }

            w.write(v, true);
          
            // Each field is written with its presence flag, confirmed before email; read relies on
            // the same order.
            w.write(v.confirmed, v.presence.hasConfirmed);
          
            w.write(v.email, v.presence.hasEmail);
          
        }

        @Override
        public EmailAlias.Builder read(com.garlelio.sdk2.api.codec.FieldReader r, com.garlelio.sdk2.api.model.spec.objecttype.ObjectType type) {
            EmailAlias.Builder b = new EmailAlias.Builder();
          
            // A false flag skips the field, leaving it unset and its presence flag false in the
            // Builder.
            if (r.readFlag())
            b.setConfirmed(r.readBoolean());
          
            // Email is read with readEmailAddress, matching the EmailAddress value the writer
            // sends for this field.
            if (r.readFlag())
            b.setEmail(r.readEmailAddress());
          
            return b;
        }
    }

}
