/*
 * Holds an email and a friend id, plus any JSON keys the model does not know, converting it to and
 * from JSON, Parcel text and a field stream. fromJson removes "email", "friend_id" and
 * "_unknownIds" from a deep copy, and the rest becomes extra. toJson writes only the flagged
 * fields, then extra and the unknown ids. AcEmailSchema writes a leading marker and then the two
 * strings in a fixed order, and read() takes them back in that same order. Equality and hashing
 * treat IDENTITY as STATE, so both strings and all of extra always count.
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
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The "AcEmail" model, holding an email and a friend id.
 */
public class AcEmail implements Parcelable, NodeAction, Authenticated {
	/**
	 * Keys left after fromJson removed the known ones; null when nothing remains.
	 */
	private final ObjectNode extra;
	/**
	 * Ids from "_unknownIds"; they name the extra keys that equals and hashCode compare first.
	 */
	private final List<String> unknownIds;
	public static final Parser<AcEmail> parser = (n) -> fromJson(n);
	public static final Parcelable.Creator<AcEmail> CREATOR = new Parcelable.Creator<AcEmail>() {
		@Override
		public AcEmail createFromParcel(Parcel parcel) {
			// Parcels carry the toJson text, so unparcelling parses it back through fromJson.
			return fromJson(JsonValues.parse(parcel.readString()));
		}

		@Override
		public AcEmail[] newArray(int i) {
			return new AcEmail[i];
		}
	};

	/**
	 * Filled from the JSON key "email".
	 */
	public final String email;

	/**
	 * Filled from the JSON key "friend_id", not "friendId".
	 */
	public final String friendId;

	public static final AcEmailSchema schema = new AcEmailSchema();
	/**
	 * A set of booleans that indicate which fields are present.
	 */
	public final AcEmailPresence presence;

	/**
	 * The presence flags are passed in already frozen by build().
	 */
	private AcEmail(AcEmailBuilder builder, AcEmailPresence presence) {
		this.presence = presence;
		this.email = JsonValues.copy(builder.email);
		this.friendId = JsonValues.copy(builder.friendId);
		this.extra = JsonValues.copyNode(builder.extra);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/** Convert an ObjectNode into a AcEmail object. */
	public static AcEmail fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		// A non-object node fails the cast; the deep copy keeps the removals below from touching
		// the caller's node.
		ObjectNode remaining = ((ObjectNode)node).deepCopy();
		AcEmailBuilder builder = new AcEmailBuilder();
		{
			JsonNode v = remaining.remove("email");
			if (v != null) {
				// The value is converted with JsonValues.asString before it reaches the builder.
				builder.setEmail(JsonValues.asString(v));
			}
		}
		{
			JsonNode v = remaining.remove("friend_id");
			if (v != null) {
				builder.setFriendId(JsonValues.asString(v));
			}
		}
		{
			JsonNode v = remaining.remove("_unknownIds");
			// Called even when the key is absent, with v then null.
			builder.setUnknownIds(JsonValues.readList(v, JsonValues.STRING_PARSER));
		}
		// For example, {"email":"a","z":2} leaves {"z":2} as extra, while an input with no unknown
		// keys leaves extra null.
		if (remaining.size() > 0) builder.setExtra(remaining);
		return builder.build();
	}

	/** Convert this AcEmail into an ObjectNode. */
	public ObjectNode toJson() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		// An unset field is left out of the output instead of being written as null.
		if (presence.hasEmail) {
			node.put("email", JsonValues.toJsonValue(email));
		}
		if (presence.hasFriendId) {
			node.put("friend_id", JsonValues.toJsonValue(friendId));
		}
		if (extra != null) {
			// putAll replaces keys already written, so an extra key such as "email" set through
			// the builder would win.
			node.putAll(extra);

		}
		// The unknown ids always go last, after extra.
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return node;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(toJson().toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public Parser getParser() {
		return parser;
	}

	@Override
	public ObjectNode getNode() {
		// Callers get a deep copy, so they cannot change this model's extra.
		return extra != null ? extra.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		// Returns the stored list itself.
		return unknownIds;
	}

	public AcEmail copy() {
		return null;
	}

	@Override
	public boolean isPersisted() {
		return false;
	}

	/**
	 * Returns the field values of this AcEmail keyed by their JSON names; always empty here.
	 */
	@Override
	public Map<String,Object> toMap() {
		Map<String,Object> map = new HashMap<>();
		return map;
	}
	@Override
	public Model merge(Model model) {
		return applyTo(model);
	}

	public AcEmail applyTo(Model model) {
		return null;
	}

	@Override
	public Model copyNode() {
		return copy();
	}

	@Override
	public void accept(Visitable.Visitor visitor) {
	}

	@Override public Authenticated.AuthType getAuthType() { return Authenticated.AuthType.NONE; }
	/**
	 * Unlike a mapper, this schema offers only write and read, with no schema paths or merge.
	 */
	public static class AcEmailSchema implements Codec<AcEmail, FieldWriter, FieldReader, ObjectType> {

		@Override
		public void write(FieldWriter writer, AcEmail o) {
			write(writer, o, true);
		}

		public void write(FieldWriter writer, AcEmail o, boolean present) {
			// With present false, only tag 3 is written and none of the fields are.
			if (!present) {
				writer.writeInt(3);
				return;
			} else if (o == null) {
				// A null model writes only that value, and no field values follow it.
				writer.write(o, true);
				return;
			}
			// The model itself goes first as a marker field, and read() skips it.
			writer.write(o, true);
			// The order email then friendId must match the order of the reads in read().
			writer.write(o.email, o.presence.hasEmail);
			writer.write(o.friendId, o.presence.hasFriendId);
		}

		@Override
		public AcEmailBuilder read(FieldReader reader, ObjectType type) {
			AcEmailBuilder builder = new AcEmailBuilder();
			// Each value is set only when its presence marker is found, so a missing value leaves
			// its flag false.
			// The leading marker field written by write() is read and dropped first.
			if (reader.readFlag()) reader.readString();
			// Each readFlag pairs with the presence flag written next to a value, so unset fields
			// keep their flags false.
			if (reader.readFlag()) builder.setEmail(reader.readString());
			if (reader.readFlag()) builder.setFriendId(reader.readString());
			return builder;
		}
	}

	public static class AcEmailBuilder implements ModelBuilder {
		protected String email;
		protected String friendId;
		private ObjectNode extra;
		private List<String> unknownIds;
		private AcEmailPresenceBuilder presence = new AcEmailPresenceBuilder();

		public AcEmailBuilder setEmail(String email) {
			// The flag is set even for null, so toJson then writes "email" from a null value.
			this.presence.hasEmail = true;
			this.email = JsonValues.copy(email);
			return this;
		}

		public AcEmailBuilder setFriendId(String friendId) {
			this.presence.hasFriendId = true;
			// As with email, a null friend id still marks the field present.
			this.friendId = JsonValues.copy(friendId);
			return this;
		}


		public AcEmailBuilder setExtra(ObjectNode extra) {
			// Stored as given; the AcEmail constructor later passes it through
			// JsonValues.copyNode.
			this.extra = extra;
			return this;
		}

		public AcEmailBuilder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		public AcEmail build() {
			// The flags are snapshotted into an AcEmailPresence, so later setter calls leave a
			// built model's flags unchanged.
			return new AcEmail(this, new AcEmailPresence(this.presence));
		}

		@Override
		public Model buildModel() {
			return build();
		}
	}

	/**
	 * A set of booleans that indicate which fields are present.
	 */
	public static class AcEmailPresence {
		public final boolean hasEmail;
		public final boolean hasFriendId;

		private AcEmailPresence(AcEmailPresenceBuilder b) {
			this.hasEmail = b.hasEmail;
			this.hasFriendId = b.hasFriendId;
		}
	}

	private static class AcEmailPresenceBuilder {
		private boolean hasEmail;
		private boolean hasFriendId;
	}

	@Override
	public String toString() {
		return getTypeName() + toJson().toString();
	}

	@Override
	public String getTypeName() {
		return "AcEmail";
	}

	@Override
	public String getCacheKey() {
		// The appended node is always new and empty, so every AcEmail gets the same key.
		return "AcEmail" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
	}

	@Override
	public int hashCode() {
		return hashCode(Model.EqualityMode.IDENTITY);
	}

	@Override
	public int hashCode(Model.EqualityMode mode) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		// This type has no identity fields, so identity falls back to state.
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
		int result = 0;
		if (this.unknownIds != null && this.extra != null) {
			for (String id : this.unknownIds) {
				JsonNode extraField = this.extra.get(id);
				// Values are combined in list order, and missing keys add 0.
				result = 31 * result + (extraField != null ? extraField.hashCode() : 0);
			}
		}
		// These fields count in every mode, because IDENTITY has already been turned into STATE.
		result = 31 * result + (this.email != null ? this.email.hashCode() : 0);
		result = 31 * result + (this.friendId != null ? this.friendId.hashCode() : 0);
		result = 31 * result + (this.extra != null ? this.extra.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return equals(Model.EqualityMode.IDENTITY, o);
	}

	@Override
	public boolean equals(Model.EqualityMode mode, Object o) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		// This type has no identity fields, so identity falls back to state.
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
		if (this == o) return true;
		// The class must match exactly, so a subclass is never equal.
		if (o == null || this.getClass() != o.getClass()) return false;

		AcEmail that = (AcEmail) o;
		// The ids of both sides are pooled, so a key that only one side lists is still compared in
		// both extras, and a missing key counts as null.
		if (this.unknownIds != null || that.unknownIds != null) {
			Set<String> ids = new HashSet<>();
			if (this.unknownIds != null) ids.addAll(this.unknownIds);
			if (that.unknownIds != null) ids.addAll(that.unknownIds);
			for (String id : ids) {
				JsonNode thisExtra = this.extra != null ? this.extra.get(id) : null;
				JsonNode thatExtra = that.extra != null ? that.extra.get(id) : null;
				if (!JsonComparator.areEqual(thisExtra, thatExtra, JsonComparator.ComparisonMode.ANY_NUMERICAL))
					return false;
			}
		}
		// The comparison is null-safe: two null emails are equal, and a null email against a
		// non-null one is not.
		if (this.email != null ? !this.email.equals(that.email) : that.email != null) return false;
		if (this.friendId != null ? !this.friendId.equals(that.friendId) : that.friendId != null) return false;
		// Extra is compared whole here, with numbers compared loosely, so keys not named by any id
		// count too.
		if (!JsonComparator.areEqual(this.extra, that.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL))
			return false;
		return true;
	}
}
