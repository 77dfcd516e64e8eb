/*
 * Model of a feature's state with four optional fields (faqLink, name, status and statusText) plus
 * leftover JSON keys, convertible to and from JSON, an Android Parcel and a sequential field
 * stream. fromJson and the Builder fill fields through setters that flag each one in a
 * MutablePresence, and build freezes those flags into Presence. toJson and the codec writer
 * consult the flags. A Parcel carries the toJson string and reads it back through fromJson. The
 * Codec writer and reader must visit the four fields in the same order, or the stream falls out of
 * step.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated.AuthType;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.Url;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Traversal;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PremiumFeatureStatus implements Parcelable, com.garlelio.sdk2.api.NodeAction, com.garlelio.sdk2.api.Authenticated {
	public final Presence presence;
	public final Url faqLink;
	public final String name;
	public final Integer status;
	public final String statusText;
	/**
	 * Leftover JSON keys from fromJson; null, not empty, when every key was recognized.
	 */
	private final ObjectNode extras;
	/**
	 * Ids read from _unknownIds; equality compares the extras values they name.
	 */
	private final List<String> unknownIds;

	public static final Parser<PremiumFeatureStatus> FACTORY = PremiumFeatureStatus::fromJson;
	public static final Parcelable.Creator<PremiumFeatureStatus> CREATOR 
			= new Parcelable.Creator<PremiumFeatureStatus>() {
        @Override
        public PremiumFeatureStatus createFromParcel(Parcel in) {
        	// Parses the single string that writeToParcel stored and rebuilds the object with
        	// fromJson.
        	return fromJson(com.garlelio.sdk2.api.codec.JsonValues.parse(in.readString()));
        }
        @Override
        public PremiumFeatureStatus[] newArray(int length) {
        	return new PremiumFeatureStatus[length];
        }
    };

    public static PremiumFeatureStatus fromJson(JsonNode node) {
    	// A missing node or a JSON null gives null; a non-object node fails the ObjectNode cast
    	// with ClassCastException.
    	if (node==null || node.isNull()) return null;

		// Clone hierarchical data
		ObjectNode jsonData = ((ObjectNode) node).deepCopy();

		// Uses the copy above because recognized keys are removed from it; the caller's node keeps
		// all its keys.
		PremiumFeatureStatus.Builder b = new PremiumFeatureStatus.Builder();

		// Each known key follows the same pattern: it is removed, converted and passed to its
		// setter only when present, so a missing key leaves its presence flag false.
		JsonNode faqLinkNode = jsonData.remove("faq_link");
		if (faqLinkNode != null) {
			b.setFaqLink(com.garlelio.sdk2.api.codec.JsonValues.toUrl(faqLinkNode));
		}
		JsonNode nameNode = jsonData.remove("name");
		if (nameNode != null) {
			b.setName(com.garlelio.sdk2.api.codec.JsonValues.toStringValue(nameNode));
		}
		JsonNode statusNode = jsonData.remove("status");
		if (statusNode != null) {
			b.setStatus(com.garlelio.sdk2.api.codec.JsonValues.toInteger(statusNode));
		}
		JsonNode statusTextNode = jsonData.remove("status_text");
		if (statusTextNode != null) {
			b.setStatusText(com.garlelio.sdk2.api.codec.JsonValues.toStringValue(statusTextNode));
		}
		b.setUnknownIds(com.garlelio.sdk2.api.codec.JsonValues.toList(jsonData.remove("_unknownIds"), com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER));
		// Leftover keys become extras only if at least one remains; {"name":"a","beta":true} ends
		// with extras {"beta":true}, while {"name":"a"} leaves extras null.
		if (jsonData.size() > 0) b.setExtras(jsonData);
		return b.build();
	}

	@Override
    public ObjectNode toJson() {
		ObjectNode result = com.garlelio.sdk2.api.codec.JsonValues.NODE_FACTORY.createObjectNode();
		// Keys are emitted only for flagged fields; a field passed to its setter, even with null,
		// still has its key put, while a field never set is left out.
		if (presence.faqLink) result.put("faq_link", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(faqLink));
		if (presence.name) result.put("name", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(name));
		if (presence.status) result.put("status", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(status));
		if (presence.statusText) result.put("status_text", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(statusText));
		// Merged after the known fields, so an extras entry sharing a field's key, which only
		// Builder.setExtras could supply, replaces that field's output.
		if (extras != null) result.putAll(extras);
		com.garlelio.sdk2.api.codec.JsonValues.put(result, "_unknownIds", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(unknownIds));
		return result;
	}

	@Override
	public String identityKey() {
		return "PremiumFeatureStatus"+com.garlelio.sdk2.api.codec.JsonValues.NODE_FACTORY.createObjectNode().toString();
	}
	
	@Override
	public String toString() {
		return type() + toJson().toString();
	}
    
	@Override
	public int hashCode() {
		return hashCode(EqualityMode.IDENTITY);
	}	
	
	@Override
	public int hashCode(EqualityMode mode) {
	    // Null and IDENTITY are both turned into STATE, so the no-argument hashCode and equals use
	    // state comparison.
	    if (mode == null) mode = EqualityMode.IDENTITY;  if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
		int result = 0;
		// Each listed id folds in the hash of its extras entry, or 0 when extras has no such key,
		// so the order of the list matters.
		if (unknownIds!=null && extras!=null) {
			for (String id : unknownIds) {
				JsonNode n = extras.get(id);
				result = 31 * result + (n != null ? n.hashCode() : 0);
			}
		}
		// Fields fold in a fixed order with multiplier 31; with only status=5 set and no
		// unknownIds or extras, the running value goes 0, 0, 5, 155, then 4805.
		result = 31 * result + (faqLink != null ? faqLink.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (status != null ? status.hashCode() : 0);
		result = 31 * result + (statusText != null ? statusText.hashCode() : 0);
		result = 31 * result + (extras != null ? extras.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return equals(EqualityMode.IDENTITY, o);
	}
	
	@Override
	public boolean equals(EqualityMode mode, Object o) {
	    if (mode == null) mode = EqualityMode.IDENTITY;  if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		PremiumFeatureStatus that = (PremiumFeatureStatus) o;

		// Ids from both objects are merged, and the extras value under each is compared with
		// ANY_NUMERICAL; the id lists themselves are not compared.
		if (unknownIds != null || that.unknownIds != null) {
			HashSet<String> uids = new HashSet<String>();
			if (unknownIds != null) uids.addAll(unknownIds);
			if (that.unknownIds!=null) uids.addAll(that.unknownIds);
			for (String uid : uids) {
				JsonNode a = extras!=null?extras.get(uid):null;
				JsonNode b = that.extras!=null?that.extras.get(uid):null;
				if (!JsonComparator.isEqual(a, b, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}
		// Each of the four fields is compared with equals, where null matches only null.
		if (faqLink != null ? !faqLink.equals(that.faqLink) : that.faqLink != null) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		if (status != null ? !status.equals(that.status) : that.status != null) return false;
		if (statusText != null ? !statusText.equals(that.statusText) : that.statusText != null) return false;
		// This whole-object comparison runs even when both id lists are null, so leftover keys
		// always take part in equality.
		if (!JsonComparator.isEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
		return true;
	}

	@Override
	public Parser getParser() {
		return FACTORY;
	}

	@Override
	public ObjectNode getNode() {
		// A deep copy, so callers cannot alter this instance's extras; getUnknowns returns the
		// stored list itself.
		return extras!=null ? extras.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
	    return unknownIds;
	}

	@Override
    public Map<String,Object> references() {
		// A new empty map on every call; none of the four fields is reported as a reference.
		Map<String, Object> result = new HashMap<String, Object>();
		return result;
	}

	@Override
    public Model mergeWith(Model a) {
		return copyWith(a);
	}

	@Override
    public Model copyModel() {
		return copy();
	}

	@Override
    public AuthType getAuthType() {
		return AuthType.NONE;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
        // The whole object is sent as its toJson text, which CREATOR parses back.
        out.writeString(toJson().toString());
	}

	@Override
    public String type() {
		return "PremiumFeatureStatus";
	}

	@Override
	public void traverse(Traversal.Visitor v) {
	}

    public PremiumFeatureStatus copyWith(Model _changing) {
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

    public PremiumFeatureStatus copy() {
    	return null;
    }

	public static class Presence {
	    public final boolean faqLink;
	    public final boolean name;
	    public final boolean status;
	    public final boolean statusText;
	    private Presence(MutablePresence mp) {
	        this.faqLink = mp.faqLink;
	        this.name = mp.name;
	        this.status = mp.status;
	        this.statusText = mp.statusText;
	    }
	}

	private static class MutablePresence {
	    private boolean faqLink;
	    private boolean name;
	    private boolean status;
	    private boolean statusText;
	}

    /**
     * Setters flag presence in a MutablePresence, and build copies the flags into a new Presence,
     * so later setter calls do not change objects already built.
     */
    public static class Builder implements ModelBuilder {
    	protected Url faqLink;
    	protected String name;
    	protected Integer status;
    	protected String statusText;
    	private ObjectNode extras;
    	private List<String> unknownIds;

        private MutablePresence presence = new MutablePresence();

        @Override
        public Model buildModel() {
            return build();
        }

        public Builder setFaqLink(Url faqLink) {
    		this.presence.faqLink = true;
            // The flag is set even for a null argument, so setFaqLink(null) still makes toJson put
            // the faq_link key.
            this.faqLink = com.garlelio.sdk2.api.codec.JsonValues.immutable(faqLink);
            return this;
        }
        public Builder setName(String name) {
    		this.presence.name = true;
            this.name = com.garlelio.sdk2.api.codec.JsonValues.stringOf(name);
            return this;
        }
        public Builder setStatus(Integer status) {
    		this.presence.status = true;
            this.status = com.garlelio.sdk2.api.codec.JsonValues.immutable(status);
            return this;
        }
        public Builder setStatusText(String statusText) {
    		this.presence.statusText = true;
            this.statusText = com.garlelio.sdk2.api.codec.JsonValues.stringOf(statusText);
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
        public PremiumFeatureStatus build() {
        	return new PremiumFeatureStatus(this, new Presence(presence));
        }
    }

    /**
     * Each field passes through the JsonValues helpers again here, which also covers values a
     * subclass assigned to the protected builder fields directly; those values still carry no
     * presence flag.
     */
    private PremiumFeatureStatus(Builder builder, Presence presence) {
		this.presence = presence;
		this.faqLink = com.garlelio.sdk2.api.codec.JsonValues.immutable(builder.faqLink);
		this.name = com.garlelio.sdk2.api.codec.JsonValues.stringOf(builder.name);
		this.status = com.garlelio.sdk2.api.codec.JsonValues.immutable(builder.status);
		this.statusText = com.garlelio.sdk2.api.codec.JsonValues.stringOf(builder.statusText);
        this.extras = com.garlelio.sdk2.api.codec.JsonValues.immutableNode(builder.extras, new String[0]);
        this.unknownIds = com.garlelio.sdk2.api.codec.JsonValues.immutable(builder.unknownIds);
    }

    public static class Codec implements com.garlelio.sdk2.api.model.spec.Codec<PremiumFeatureStatus,FieldWriter,FieldReader,ObjectType> {

    	@Override
		public void write(FieldWriter so, PremiumFeatureStatus o) {
            write(so,o,true);
        }

        /**
         * With includeKey false, five slots are skipped and nothing else is written; a null v
         * writes only the header; otherwise the header is followed by faqLink, name, status and
         * statusText, each with its presence flag.
         */
        public void write(FieldWriter so, PremiumFeatureStatus v, boolean includeKey) {
				if (!includeKey) so.skip(5);
				else if (v == null) so.writeHeader(v, true);
				else {
					so.writeHeader(v, true);
					so.writeUrl(v.faqLink, v.presence.faqLink);
					so.writeString(v.name, v.presence.name);
					so.writeInteger(v.status, v.presence.status);
					so.writeString(v.statusText, v.presence.statusText);
				}
		}

		@Override
		public Builder read(FieldReader si, ObjectType _spec) {
	    	Builder _b = new Builder();
			if (si.readFlag()) 
			{
				_b.setFaqLink(si.readUrl());
			}
			if (si.readFlag()) 
			{
				_b.setName(si.readString());
			}
			if (si.readFlag()) 
			{
				_b.setStatus(si.readInteger());
			}
			if (si.readFlag()) 
			{
				_b.setStatusText(si.readString());
			}

			return _b;
		}

    }

	/**
	 * Codec holds no fields, so this one shared instance is reused for every write and read.
	 */
	public static final Codec MAPPER = new Codec();
}
