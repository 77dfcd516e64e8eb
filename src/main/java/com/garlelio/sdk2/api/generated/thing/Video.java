/*
 * Immutable video model with seven optional fields, each paired with a presence flag recording
 * whether it was set at all, so an explicit null differs from an absent key. Instances come only
 * from VideoBuilder, which fromJson, the codec's read and the Parcelable creator all feed. toJson
 * and the codec's write emit only flagged fields, while keys outside the schema survive a JSON
 * round trip in extraFields. The _unknownIds list names extra keys whose values also take part in
 * equality and hashing, and parcels carry the JSON text rather than separate fields.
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
import com.garlelio.sdk2.api.generated.enums.GridPosition;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.ModelRef;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Video implements Parcelable, NodeAction, Authenticated {
	/**
	 * Snapshot of which fields were set on the builder; a flag can be true while its value is
	 * null, and toJson and the codec's write use these flags rather than null checks.
	 */
	public final VideoFieldPresence presence;
	
	public final GridPosition type;
	
	public final Integer height;
	
	public final Integer length;
	
	public final Integer videoId;
	
	public final String src;
	
	public final Integer width;
	
	public final String vid;
	
	/**
	 *	Custom fields that aren't yet listed in the spec
	 */
	private final ObjectNode extraFields;
	
	/**
	 *	The unknown ids
	 */
	private final List<String> unknownIds;
	
	
	
	/**
	 *	This model has no updated version
	 */
	public Video upgrade(Model fresher) {
		return null;
	}
	
	@Override
	public Model resolve(Model fresher) {
		// Ignores fresher: upgrade always returns null, so resolve does too.
		return upgrade(fresher);
	}

	/**
	 *	This model has no fallback
	 */
	public Video fallback() {
		return null;
	}
	
	@Override
	public Model fallbackModel() {
		// Always null, because fallback returns null.
		return fallback();
	}
	


	
	/**
	 * Read-only copy of the builder's flags, made anew on each build call, so later setter calls
	 * on the same builder do not change a Video already built.
	 */
	public static class VideoFieldPresence {
		public final boolean hasHeight;
		
		public final boolean hasLength;
		
		public final boolean hasVideoId;
		
		public final boolean hasSrc;
		
		public final boolean hasWidth;
		
		public final boolean hasVid;
		
		public final boolean hasType;
		
		
		
		private VideoFieldPresence(VideoFieldPresenceBuilder builder) {
			this.hasHeight = builder.hasHeight;
			this.hasLength = builder.hasLength;
			this.hasVideoId = builder.hasVideoId;
			this.hasSrc = builder.hasSrc;
			this.hasWidth = builder.hasWidth;
			this.hasVid = builder.hasVid;
			this.hasType = builder.hasType;
		}
	}
	
	/**
	 * Mutable flag holder owned by VideoBuilder; each setter turns its flag on and nothing turns
	 * it off, so a field once set stays present even if later set to null.
	 */
	private static class VideoFieldPresenceBuilder {
		private boolean hasHeight;
		
		private boolean hasLength;
		
		private boolean hasVideoId;
		
		private boolean hasSrc;
		
		private boolean hasWidth;
		
		private boolean hasVid;
		
		private boolean hasType;
		
		
		
	}
	
	/**
	 *	A builder that produces Video instances.
	 */
	public static class VideoBuilder implements ModelBuilder {
		
		
		/**
		 *	The unknown ids
		 */
		private List<String> unknownIds;
		
		/**
		 *	The presence of each field
		 */
		private VideoFieldPresenceBuilder presence = new VideoFieldPresenceBuilder();
		
		
		protected Integer height;
		
		/**
		 *	Sets height
		 */
		public VideoBuilder setHeight(Integer height) {
			// The flag is raised regardless of the value, so setHeight(null) still makes toJson
			// write a height key.
			this.presence.hasHeight = true;
			this.height = JsonValues.copy(height);
			return this;
		}
		
		protected Integer length;
		
		/**
		 *	Sets length
		 */
		public VideoBuilder setLength(Integer length) {
			this.presence.hasLength = true;
			this.length = JsonValues.copy(length);
			return this;
		}
		
		protected Integer videoId;
		
		/**
		 *	Sets videoId
		 */
		public VideoBuilder setVideoId(Integer videoId) {
			this.presence.hasVideoId = true;
			this.videoId = JsonValues.copy(videoId);
			return this;
		}
		
		protected String src;
		
		/**
		 *	Sets src
		 */
		public VideoBuilder setSrc(String src) {
			this.presence.hasSrc = true;
			this.src = JsonValues.copy(src);
			return this;
		}
		
		protected Integer width;
		
		/**
		 *	Sets width
		 */
		public VideoBuilder setWidth(Integer width) {
			this.presence.hasWidth = true;
			this.width = JsonValues.copy(width);
			return this;
		}
		
		protected String vid;
		
		/**
		 *	Sets vid
		 */
		public VideoBuilder setVid(String vid) {
			this.presence.hasVid = true;
			this.vid = JsonValues.copy(vid);
			return this;
		}
		
		protected GridPosition type;
		
		/**
		 *	Sets type
		 */
		public VideoBuilder setType(GridPosition type) {
			this.presence.hasType = true;
			// Passes the value to JsonValues.copy as a ModelRef and casts the result back to
			// GridPosition; as with the other setters, the flag is raised even for null.
			this.type = (GridPosition) JsonValues.copy((ModelRef) type);
			return this;
		}
		
		
		
		/**
		 *	Custom fields that aren't yet listed in the spec
		 */
		private ObjectNode extraFields;
		
		/**
		 *	Sets the custom fields that are not yet specified in the schema.
		 */
		public VideoBuilder setExtraFields(ObjectNode extraFields) {
			// Unlike the typed fields, this sets no presence flag; fromJson calls it only when
			// unrecognised keys remain after all schema keys are removed.
			this.extraFields = extraFields;
			return this;
		}
		
		/**
		 * Sets the list of unknown ids.
		 */
		public VideoBuilder setUnknownIds(List<String> unknownIds) {
			// fromJson always calls this, with whatever readStringList returns for the _unknownIds
			// key, present or not.
			this.unknownIds = unknownIds;
			return this;
		}
		
		public Video build() {
			// Each call freezes the current flags into a new VideoFieldPresence, so one builder
			// can produce several Video instances that differ in what was set between calls.
			return new Video(this, new VideoFieldPresence(this.presence));
		}
		@Override
		public Model buildModel() {
			return build();
		}
		
	}
	
	/**
	 * Private, so build is the only way to create a Video; presence arrives as a separate, already
	 * frozen argument.
	 */
	private Video(VideoBuilder builder, VideoFieldPresence presence) {
		this.presence = presence;
		this.height = JsonValues.copy(builder.height);
		this.src = JsonValues.copy(builder.src);
		this.type = (GridPosition) JsonValues.copy((ModelRef) builder.type);
		this.vid = JsonValues.copy(builder.vid);
		this.videoId = JsonValues.copy(builder.videoId);
		this.width = JsonValues.copy(builder.width);
		this.length = JsonValues.copy(builder.length);
		this.extraFields = JsonValues.copyNode(builder.extraFields, "item_id");
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}
	
	/**
	 * Field codec: write emits a header and then seven value-and-flag pairs, and read consumes the
	 * flags in that order into a VideoBuilder. It holds no state.
	 */
	public static class VideoCodec implements Codec<Video, FieldWriter, FieldReader, ObjectType> {
		@Override
		public void write(FieldWriter out, Video value) {
			// The two-argument form treats the value as present.
			write(out, value, true);
		}

		/**
		 * With present false only tag 8 is written and the value is ignored; a null value writes
		 * just the null marker and no fields.
		 */
		public void write(FieldWriter out, Video value, boolean present) {
			if (!present) {
				out.writeInt(8);
				return;
			} else if (value == null) {
				out.write(value, true);
				return;
			}

			// For a real value the header comes first, then the fields in alphabetical key order
			// height, length, src, type, vid, videoId, width, each with its flag; this differs
			// from declaration order, and read depends on it.
			out.write(value, true);

			out.write(value.height, value.presence.hasHeight);
			out.write(value.length, value.presence.hasLength);
			out.write(value.src, value.presence.hasSrc);
			out.write(value.type, value.presence.hasType);
			out.write(value.vid, value.presence.hasVid);
			out.write(value.videoId, value.presence.hasVideoId);
			out.write(value.width, value.presence.hasWidth);
		}
		
		@Override
		public VideoBuilder read(FieldReader fields, ObjectType type) {
			// Returns the builder rather than a Video, so the caller decides when to build; a
			// field whose flag reads false keeps its presence flag false.
			VideoBuilder builder = new VideoBuilder();
			
			// Each readFlag check consumes the presence slot written by write, so these blocks
			// must stay in the same order as write.
			if (fields.readFlag()) {
				builder.setHeight(fields.readInteger());
			}
			
			if (fields.readFlag()) {
				builder.setLength(fields.readInteger());
			}
			
			if (fields.readFlag()) {
				builder.setSrc(fields.readString());
			}
			
			if (fields.readFlag()) {
				// type travels as a string and is rebuilt with GridPosition.fromString, not the
				// fromJson used on the JSON path.
				builder.setType(GridPosition.fromString(fields.readString()));
			}
			
			if (fields.readFlag()) {
				builder.setVid(fields.readString());
			}
			
			if (fields.readFlag()) {
				builder.setVideoId(fields.readInteger());
			}
			
			if (fields.readFlag()) {
				builder.setWidth(fields.readInteger());
			}
			
			return builder;
		}
	}
	
	@Override
	public int describeContents() {
		// Nothing in the parcel needs special handling such as file descriptors, so the contents
		// mask is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole model, extras and _unknownIds included, goes into the parcel as one JSON
		// string, so CREATOR must read exactly one string back.
		dest.writeString(toJson().toString());
	}
	
	/**
	 *	Parses the JSON representation into the in-memory model.
	 */
	public static final Parser<Video> serializer = new Parser<Video>() {
		@Override
		public Video parse(JsonNode value) {
			// Delegates to fromJson, so a null or JSON-null node yields null.
			return Video.fromJson(value);
		}
	};
	
	public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>()  {
		@Override
		public Video createFromParcel(Parcel source) {
			// Reverses writeToParcel by parsing the string and rebuilding through fromJson, so
			// presence flags are recovered from which keys the JSON holds.
			return Video.fromJson(JsonValues.parse(source.readString()));
		}

		@Override
		public Video[] newArray(int size) {
			return new Video[size];
		}
	};
	
	public static final VideoCodec codec = new VideoCodec();
	
			
	/**
	 *	Parses a JSON representation
	 */
	public static Video fromJson(JsonNode json) {
		// Null input and a JSON null both give null; any other node that is not an object fails
		// the ObjectNode cast.
		if (json == null || json.isNull()) return null;
		ObjectNode node = (ObjectNode) json;
		// The caller's node is left unchanged even though every recognised key is removed from
		// this copy below.
		node = node.deepCopy();			// So we can modify it
		VideoBuilder builder = new VideoBuilder();
		
		{
			// height
			JsonNode field = node.remove("height");
			// Removing each known key is what leaves only unrecognised keys for extraFields; a key
			// holding JSON null returns a null node, not Java null, so it still counts as present.
			if (field != null) {
				// This value represents `int`
				builder.setHeight(JsonValues.asInteger(field));
			}
		}
		
		{
			// length
			JsonNode field = node.remove("length");
			if (field != null) {
				// This value represents `int`
				builder.setLength(JsonValues.asInteger(field));
			}
		}
		
		{
			// src
			JsonNode field = node.remove("src");
			if (field != null) {
				builder.setSrc(JsonValues.asString(field));
			}
		}
		
		{
			// type
			JsonNode field = node.remove("type");
			if (field != null) {
				builder.setType(GridPosition.fromJson(field));
			}
		}
		
		{
			// vid
			JsonNode field = node.remove("vid");
			if (field != null) {
				builder.setVid(JsonValues.asString(field));
			}
		}
		
		{
			// video_id
			JsonNode field = node.remove("video_id");
			// The JSON key is video_id while the Java field is videoId.
			if (field != null) {
				// This value represents `int`
				builder.setVideoId(JsonValues.asInteger(field));
			}
		}
		
		{
			// width
			JsonNode field = node.remove("width");
			if (field != null) {
				// This value represents `int`
				builder.setWidth(JsonValues.asInteger(field));
			}
		}
		
		
		
		{
			// Unknown ids
			List<String> unknownIds = JsonValues.readStringList(node.remove("_unknownIds"), JsonValues.STRING_PARSER);
			builder.setUnknownIds(unknownIds);
		}
		
		// extraFields stays null when nothing is left; for example {"height":720,"foo":1} keeps
		// {"foo":1} as extras, while {"height":720} keeps none.
		if (node.size() > 0) {
			builder.setExtraFields(node);
		}
		
		return builder.build();
	}

	@Override
	public ObjectNode toJson() {
		// Builds a fresh object holding only flagged fields, in the same alphabetical key order as
		// fromJson reads them.
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		
		if (presence.hasHeight) {
			node.put("height", JsonValues.toJsonValue(height)); // int
		}
		
		if (presence.hasLength) {
			node.put("length", JsonValues.toJsonValue(length)); // int
		}
		
		if (presence.hasSrc) {
			node.put("src", JsonValues.toJsonValue(src));
		}
		
		if (presence.hasType) {
			node.put("type", JsonValues.toJsonValue(type));
		}
		
		if (presence.hasVid) {
			node.put("vid", JsonValues.toJsonValue(vid));
		}
		
		if (presence.hasVideoId) {
			node.put("video_id", JsonValues.toJsonValue(videoId)); // int
		}
		
		if (presence.hasWidth) {
			node.put("width", JsonValues.toJsonValue(width)); // int
		}
				
		// putAll replaces entries with the same key, so an extra key named like a schema field
		// would override that field; fromJson never leaves such keys, but setExtraFields can
		// supply them.
		if (this.extraFields != null) {
			// Includes only the extra fields that weren't present in the schema
			node.putAll(this.extraFields);
		}
		
		JsonNode unknownIds = JsonValues.toJsonValue(this.unknownIds);
		// Written last under the same _unknownIds key that fromJson removes and reads as a string
		// list.
		JsonValues.put(node, "_unknownIds", unknownIds);
		
		return node;
	}
	
	@Override
	public String getTypeName() {
		return "Video";
	}
	
	@Override
	public String getKey() {
		// No fields are put into the node, so it stays empty and every Video gets the same key,
		// the type name followed by {}.
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		
		return "Video" + node.toString();
	}
	
	@Override
	public String toString() {
		// Type name followed by the JSON text, for example Video{"height":720}.
		return getTypeName() + toJson().toString();
	}
	
	@Override
	public int hashCode() {
		// Uses identity mode so hashCode agrees with equals, which also uses identity mode.
		return hashWithMode(Model.EqualityMode.IDENTITY);
	}

	/**
	 *	The hash code for the given equality mode.
	 */
	@Override
	public int hashWithMode(Model.EqualityMode mode) {
		// A null mode is treated as IDENTITY.
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		boolean identityMode = mode == Model.EqualityMode.IDENTITY;

		int result = 0;
		
		// Values of the unknown ids held in the extra fields
		if (unknownIds != null && extraFields != null) {
			// Runs only when both unknownIds and extraFields are set; values are folded in list
			// order, and a listed id missing from extraFields contributes 0.
			int hash = 0;
			for (String id : unknownIds) {
				JsonNode value = extraFields.get(id);
				hash = hash * 31 + (value != null ? value.hashCode() : 0);
			}
			result = result * 31 + hash;
		}
		
		// Presence flags are not hashed, and each field adds one multiply-by-31 step; a Video
		// built with only setLength(5) and no extras hashes to 5 * 31 = 155, since every earlier
		// term is 0 and the extras step multiplies once more.
		result = result * 31 + (this.height != null ? this.height.hashCode() : 0);
		result = result * 31 + (this.src != null ? this.src.hashCode() : 0);
		result = result * 31 + (this.type != null ? this.type.hashCode() : 0);
		result = result * 31 + (this.vid != null ? this.vid.hashCode() : 0);
		result = result * 31 + (this.videoId != null ? this.videoId.hashCode() : 0);
		result = result * 31 + (this.width != null ? this.width.hashCode() : 0);
		result = result * 31 + (this.length != null ? this.length.hashCode() : 0);
		
		// Extra fields as a whole collection
		result = result * 31 + (this.extraFields != null ? this.extraFields.hashCode() : 0);
		
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		return isEqualTo(Model.EqualityMode.IDENTITY, obj);
	}
	
	/**
	 *	Tests for equality with the given mode.
	 */
	@Override
	public boolean isEqualTo(Model.EqualityMode mode, Object obj) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		boolean identityMode = mode == Model.EqualityMode.IDENTITY;

		// The same reference is equal at once; otherwise the runtime classes must match exactly,
		// so a subclass instance never equals a Video.
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		
		Video other = (Video) obj;
		
		// If either object has unknown ids, their values are compared in both objects.
		if (unknownIds != null || other.unknownIds != null) {
			// Ids from both sides are merged, so an id listed by only one object still requires
			// equal values in both, with a value missing on either side compared as null.
			Set<String> allFields = new HashSet<>();
			if (unknownIds != null) allFields.addAll(unknownIds);
			if (other.unknownIds != null) allFields.addAll(other.unknownIds);
			
			for (String id : allFields) {
				JsonNode thisValue = extraFields != null ? extraFields.get(id) : null;
				JsonNode otherValue = other.extraFields != null ? other.extraFields.get(id) : null;
				if (!JsonComparator.areEqual(thisValue, otherValue, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}
		
		// Presence flags are not compared, so a field explicitly set to null equals the same field
		// never set.
		if (this.height != null ? !this.height.equals(other.height) : other.height != null) return false;
		if (this.src != null ? !this.src.equals(other.src) : other.src != null) return false;
		if (this.type != null ? !this.type.equals(other.type) : other.type != null) return false;
		if (this.vid != null ? !this.vid.equals(other.vid) : other.vid != null) return false;
		if (this.videoId != null ? !this.videoId.equals(other.videoId) : other.videoId != null) return false;
		if (this.width != null ? !this.width.equals(other.width) : other.width != null) return false;
		if (this.length != null ? !this.length.equals(other.length) : other.length != null) return false;
		
		// Extra fields
		if (!JsonComparator.areEqual(extraFields, other.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
			return false;
		}
		
		return true;
	}

	@Override
	public Parser getFactory() {
		// Returns the shared serializer, which parses through fromJson.
		return serializer;
	}

	@Override
	public ObjectNode getNode() {
		// A deep copy, so changes to the result do not reach this model's extras; null when there
		// are none.
		return extraFields != null ? extraFields.deepCopy() : null;
	}
		
	@Override
	public List<String> getUnknowns() {
		// Returns the stored list itself, which may be null.
		return unknownIds;
	}
	
	/**
	 * No nested models are held, so there is nothing to visit.
	 */
	@Override
	public void visit(Visitable.Visitor visitor) {}

	@Override
	public boolean isDiscardable() {
		return false;
	}
	
	@Override
	public Map<String, Object> toMap() {
		// No fields are put into the map, so the result is always empty.
		Map<String, Object> result = new HashMap<>();
		
		return result;
	}
		
	/**
	 *	The auth type of this model.
	 */
	@Override
	public Authenticated.AuthType getAuthType() {
		return Authenticated.AuthType.NONE;
	}
}
