/*
 * Model with final fields that holds an optional LinkedText header plus any JSON keys it does not
 * recognize, and converts to and from JSON, an Android Parcel and a field stream. fromJson and the
 * Builder create instances. Presence records which fields were set, and toJson writes only those
 * keys. A Parcel carries the toJson text and reads it back through fromJson. Equality and hashing
 * cover the header and the leftover JSON, and Codec writes and reads the header through
 * LinkedText.serializer.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated.AuthType;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Traversal;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PostFormat implements Parcelable, com.garlelio.sdk2.api.NodeAction, com.garlelio.sdk2.api.Authenticated {
	public final Presence presence;
	public final LinkedText header;
	/**
	 * JSON keys left after fromJson removes the ones it knows; this stays null rather than empty
	 * when no keys remain.
	 */
	private final ObjectNode extras;
	/**
	 * Ids listed under _unknownIds in the source JSON; equals and hashCode look each one up in
	 * extras.
	 */
	private final List<String> unknownIds;

	public static final Parser<PostFormat> FACTORY = PostFormat::fromJson;
	public static final Parcelable.Creator<PostFormat> CREATOR 
			= new Parcelable.Creator<PostFormat>() {
        @Override
        public PostFormat createFromParcel(Parcel in) {
        	// Reverses writeToParcel by parsing the single JSON string it wrote and passing the
        	// result to fromJson.
        	return fromJson(com.garlelio.sdk2.api.codec.JsonValues.parse(in.readString()));
        }
        @Override
        public PostFormat[] newArray(int length) {
        	return new PostFormat[length];
        }
    };

    public static PostFormat fromJson(JsonNode node) {
    	// A missing node or a JSON null gives null; any other non-object node fails the ObjectNode
    	// cast with ClassCastException.
    	if (node==null || node.isNull()) return null;

		// Clone hierarchical data
		ObjectNode jsonData = ((ObjectNode) node).deepCopy();

		// Works on the copy made above, because each recognized key is removed from it, so the
		// caller's node keeps all its keys.
		PostFormat.Builder b = new PostFormat.Builder();

		// setHeader runs only when post_header is present, so an absent key leaves Presence.header
		// false and toJson later omits it.
		JsonNode postHeaderNode = jsonData.remove("post_header");
		if (postHeaderNode != null) {
			b.setHeader(LinkedText.fromJson(postHeaderNode));
		}
		b.setUnknownIds(com.garlelio.sdk2.api.codec.JsonValues.readList(jsonData.remove("_unknownIds"), com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER));
		// Runs after _unknownIds is removed, so that key never lands in extras;
		// {"post_header":h,"x":1} leaves extras {"x":1}, while a node holding only post_header
		// leaves extras null.
		if (jsonData.size() > 0) b.setExtras(jsonData);
		return b.build();
	}

	@Override
    public ObjectNode toJson() {
		ObjectNode result = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();
		// The key is written only when Presence marks the field as set, which keeps an absent
		// field apart from one that was set.
		if (presence.header) result.put("post_header", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(header));
		// Added after the known field, so an extras entry named post_header, which only
		// Builder.setExtras could supply, would replace it.
		if (extras != null) result.putAll(extras);
		com.garlelio.sdk2.api.codec.JsonValues.put(result, "_unknownIds", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(unknownIds));
		return result;
	}

	@Override
	public String identityKey() {
		return "PostFormat"+com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode().toString();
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
	    // Null and IDENTITY both become STATE, so the default hashCode() and equals() compare by
	    // state.
	    if (mode == null) mode = EqualityMode.IDENTITY;  if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
		int result = 0;
		// Each listed id adds the hash of its extras entry, or 0 when extras lacks that key; the
		// order of the list changes the result.
		if (unknownIds!=null && extras!=null) {
			for (String id : unknownIds) {
				JsonNode n = extras.get(id);
				result = 31 * result + (n != null ? n.hashCode() : 0);
			}
		}
		result = 31 * result + Equality.hash(mode, header);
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
		PostFormat that = (PostFormat) o;

		// Ids from both sides are merged, and each one's extras entry is compared with
		// ANY_NUMERICAL; the unknownIds lists themselves are never compared, only the values they
		// name.
		if (unknownIds != null || that.unknownIds != null) {
			HashSet<String> uids = new HashSet<String>();
			if (unknownIds != null) uids.addAll(unknownIds);
			if (that.unknownIds!=null) uids.addAll(that.unknownIds);
			for (String uid : uids) {
				JsonNode a = extras!=null?extras.get(uid):null;
				JsonNode b = that.extras!=null?that.extras.get(uid):null;
				if (!JsonComparator.areEqual(a, b, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}
		if (!Equality.areEqual(mode, header, that.header)) return false;
		if (!JsonComparator.areEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
		return true;
	}

	@Override
	public Parser getParser() {
		return FACTORY;
	}

	@Override
	public ObjectNode getNode() {
		// Hands out a deep copy so callers cannot change this instance's extras; getUnknowns, by
		// contrast, returns the stored list itself.
		return extras!=null ? extras.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
	    return unknownIds;
	}

	@Override
    public Map<String,Object> references() {
		Map<String, Object> result = new HashMap<String, Object>();
		// The entry is added even when header is null.
		result.put("post_header", header);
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
        // The whole object travels as its toJson text, which CREATOR reads back.
        out.writeString(toJson().toString());
	}

	@Override
    public String type() {
		return "PostFormat";
	}

	@Override
	public void traverse(Traversal.Visitor v) {
	}

    public PostFormat copyWith(Model _changing) {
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

    public PostFormat copy() {
    	return null;
    }

	public static class Presence {
	    public final boolean header;
	    private Presence(MutablePresence mp) {
	        this.header = mp.header;
	    }
	}

	private static class MutablePresence {
	    private boolean header;
	}

    /**
     * Setters record presence in a MutablePresence, and build snapshots it into a new Presence, so
     * later setter calls on the same builder leave objects already built unchanged.
     */
    public static class Builder implements ModelBuilder {
    	/**
    	 * Protected, so a subclass can assign it directly; that skips setHeader and leaves
    	 * presence.header false, so toJson would omit the value.
    	 */
    	protected LinkedText header;
    	private ObjectNode extras;
    	private List<String> unknownIds;

        private MutablePresence presence = new MutablePresence();

        @Override
        public Model buildModel() {
            return build();
        }

        public Builder setHeader(LinkedText header) {
    		this.presence.header = true;
            this.header = com.garlelio.sdk2.api.codec.JsonValues.copy(header);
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
        public PostFormat build() {
        	return new PostFormat(this, new Presence(presence));
        }
    }

    private PostFormat(Builder builder, Presence presence) {
		this.presence = presence;
		this.header = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.header);
        this.extras = com.garlelio.sdk2.api.codec.JsonValues.copyNode(builder.extras, new String[0]);
        this.unknownIds = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.unknownIds);
    }

    public static class Codec implements com.garlelio.sdk2.api.model.spec.Codec<PostFormat,FieldWriter,FieldReader,Codec.PostFormatType> {

    	@Override
		public void write(FieldWriter so, PostFormat o) {
            write(so,o,true);
        }

        /**
         * All three branches end with a LinkedText.serializer.write call; only the last one passes
         * the real header and its presence flag.
         */
        public void write(FieldWriter so, PostFormat v, boolean present) {
				if (!present) {
					// With present false, one slot is skipped and an empty header is written in
					// place of a key.
					so.skip(1);
					LinkedText.serializer.write(so, null, false);
				}
				else if (v == null) {
					so.writeTag(v, true);
					LinkedText.serializer.write(so, null, false);
				}
				else {
					so.writeTag(v, true);
					LinkedText.serializer.write(so, v.header, v.presence.header);
				}
		}

		@Override
		public Builder read(FieldReader si, PostFormatType _spec) {
	    	Builder _b = new Builder();
			final int __key = 10;
			// The header is read only when the flag for key 10 is set, and setHeader is the
			// callback, so a header that is read also marks its presence.
			if (si.readFlag(__key)) 
			si.readValue(LinkedText.serializer, _spec.header, _b::setHeader);

			return _b;
		}

		/**
		 * Spec passed to read; its header field supplies the LinkedText field descriptors built
		 * from the two schemas.
		 */
		public static class PostFormatType extends ObjectType {
		    public final LinkedText.LinkedTextSerializer.LinkedTextSerializerFields header;
		    public PostFormatType(Schema s, Schema c) {
		        super(s, c);
		        this.header = new LinkedText.LinkedTextSerializer.LinkedTextSerializerFields(s, c);
		    }
		}
    }

	/**
	 * Codec holds no fields, so this single instance can be reused for every write and read.
	 */
	public static final Codec MAPPER = new Codec();
}
