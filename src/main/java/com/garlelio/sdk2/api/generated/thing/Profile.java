/*
 * Represents a user profile record that converts between Jackson JSON, a Builder, a flag-prefixed
 * field stream and an Android Parcel. Each instance carries a FieldSet of per-field flags that
 * tells absent fields apart from fields set to null, and every serializer consults those flags.
 * JSON keys outside the known fields are kept as extras, and the ids listed under _unknownIds pick
 * out the extras that count toward identity. Equality, hashing and idkey use identity fields by
 * default (uid plus those extras), while the FULL-style modes also compare every other field.
 * Descriptor drives schema-based merging and the ordered write/read of fields.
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
import com.garlelio.sdk2.api.generated.enums.InviteSource;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Profile implements Parcelable, NodeAction, Authenticated {

	/**
	 * {@link Parser} for converting a {@link JsonNode} to a {@link Profile}.
	 */
	public static final Parser<Profile> parser = input -> Profile.fromJson(input);

	/**
	 * Shared mapper instance used for schema lookup, merging and field-stream encoding of every
	 * Profile.
	 */
	public static final Descriptor descriptor = new Descriptor();

	/**
	 * Converts a {@link JsonNode} into a {@link Profile}.
	 */
	public static Profile fromJson(JsonNode node) {
		// Both a missing node and JSON null yield null rather than an empty Profile; any other
		// non-object node fails the ObjectNode cast with a ClassCastException.
		if(node == null || node.isNull()) return null;
		ObjectNode obj = (ObjectNode) node;
		obj = obj.deepCopy(); // preserve original as we remove the fields from the copy
		Builder builder = new Builder();
		
		// Each known key is removed from the copy as it is read, so only unrecognised keys remain
		// afterwards; a key present with a JSON null value still marks its field as set.
		JsonNode uid = obj.remove("uid");
		if(uid != null) builder.setUid(JsonValues.asString(uid));
		
		JsonNode avatarUrl = obj.remove("avatar_url");
		if(avatarUrl != null) builder.setAvatarUrl(JsonValues.asString(avatarUrl));
		
		JsonNode description = obj.remove("description");
		if(description != null) builder.setDescription(JsonValues.asString(description));
		
		JsonNode followCount = obj.remove("follow_count");
		if(followCount != null) builder.setFollowCount(JsonValues.asInteger(followCount));
		
		JsonNode followerCount = obj.remove("follower_count");
		if(followerCount != null) builder.setFollowerCount(JsonValues.asInteger(followerCount));
		
		JsonNode isFollowing = obj.remove("is_following");
		if(isFollowing != null) builder.setFollowing(JsonValues.asBoolean(isFollowing));
		
		JsonNode name = obj.remove("name");
		if(name != null) builder.setName(JsonValues.asString(name));
		
		JsonNode sortId = obj.remove("sort_id");
		if(sortId != null) builder.setSortId(JsonValues.asInteger(sortId));
		
		JsonNode type = obj.remove("type");
		if(type != null) builder.setType(InviteSource.fromJson(type));
		
		JsonNode username = obj.remove("username");
		if(username != null) builder.setUsername(JsonValues.asString(username));
		
		// for unknown fields
		builder.setUnknownIds(JsonValues.readList(obj.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// Example: input {"uid":"u1","theme":"dark"} leaves {"theme":"dark"} after removals, which
		// becomes extras; input {"uid":"u1"} leaves an empty object and extras stay null.
		if(obj.size() > 0) builder.setExtras(obj);
		
		return builder.build();
	}

	/**
	 * Represents this object as a {@link JsonNode}.
	 */
	@Override
	public ObjectNode toJson() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		
		// Only fields whose set flag is true are emitted, so an unset field is omitted while a
		// field set to null is written as a JSON null.
		if(fieldSet.avatarUrlSet) node.put("avatar_url", JsonValues.toJsonValue(avatarUrl));
		if(fieldSet.descriptionSet) node.put("description", JsonValues.toJsonValue(description));
		if(fieldSet.followCountSet) node.put("follow_count", JsonValues.toJsonValue(followCount));
		if(fieldSet.followerCountSet) node.put("follower_count", JsonValues.toJsonValue(followerCount));
		if(fieldSet.followingSet) node.put("is_following", JsonValues.toJsonValue(following));
		if(fieldSet.nameSet) node.put("name", JsonValues.toJsonValue(name));
		if(fieldSet.sortIdSet) node.put("sort_id", JsonValues.toJsonValue(sortId));
		if(fieldSet.typeSet) node.put("type", JsonValues.toJsonValue(type));
		if(fieldSet.uidSet) node.put("uid", JsonValues.toJsonValue(uid));
		if(fieldSet.usernameSet) node.put("username", JsonValues.toJsonValue(username));
		
		// only adds in the extra fields that aren't defined in the schema
		if(extras != null) node.putAll(extras);
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		
		return node;
	}
	
	@Override
	public String idkey() {
		// only the identity fields are included
		ObjectNode node =  JsonValues.OBJECT_MAPPER.createObjectNode();
		 
		// When uid was never set the key becomes "Profile{}", so all such profiles share one
		// idkey.
		if(fieldSet.uidSet) node.put("uid", JsonValues.toJsonValue(uid));
		
		return "Profile" + node.toString();
	}
	
	@Override
	public String toString() {
		return typeName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		return hashCode(EqualityMode.IDENTITY);
	}

	/**
	 * Hash starts at 0 and folds each value as hash*31 + valueHash, with null contributing 0;
	 * example: uid "a" and no unknown ids gives 0*31 + "a".hashCode() = 97 in identity mode.
	 */
	@Override
	public int hashCode(EqualityMode mode) {
		if(mode == null) mode = EqualityMode.IDENTITY;
		int hash = 0;
		hash = hash * 31 + (uid != null ? uid.hashCode() : 0);
		
		// Only extras named in unknownIds join the identity hash, walked in list order, and an id
		// missing from extras adds 0.
		if(unknownIds != null && extras != null) {
			for(String id : unknownIds) {
				com.fasterxml.jackson.databind.JsonNode fieldValue = extras.get(id);
				hash = hash * 31 + (fieldValue != null ? fieldValue.hashCode() : 0);
			}
		}

		// Identity hashing stops here, which matches equals in identity mode, where only uid and
		// the unknown-id extras decide equality.
		if(mode == EqualityMode.IDENTITY) return hash;

		hash = hash * 31 + (avatarUrl != null ? avatarUrl.hashCode() : 0);
		hash = hash * 31 + (description != null ? description.hashCode() : 0);
		hash = hash * 31 + (followCount != null ? followCount.hashCode() : 0);
		hash = hash * 31 + (followerCount != null ? followerCount.hashCode() : 0);
		hash = hash * 31 + (following != null ? following.hashCode() : 0);
		hash = hash * 31 + (name != null ? name.hashCode() : 0);
		hash = hash * 31 + (sortId != null ? sortId.hashCode() : 0);
		hash = hash * 31 + (type != null ? type.hashCode() : 0);
		hash = hash * 31 + (username != null ? username.hashCode() : 0);
		
		hash = hash * 31 + (extras != null ? extras.hashCode() : 0);
		
		return hash;
	}

	@Override
	public boolean equals(Object other) {
		return equals(EqualityMode.IDENTITY, other);
	}

	/**
	 * A null mode falls back to identity comparison, matching hashCode(EqualityMode).
	 */
	@Override
	public boolean equals(EqualityMode mode, Object other) {
		if(mode == null) mode = EqualityMode.IDENTITY;
		if(this == other) return true;
		if(other == null || getClass() != other.getClass()) return false;

		Profile that = (Profile) other;
		
		// The ids from both sides are unioned so an id listed by only one profile is still
		// compared; if that side lacks the value, null is compared against the other side's value.
		if(this.unknownIds != null || that.unknownIds != null) {
			Set<String> idsToCheck = new HashSet<>();
			if(this.unknownIds != null) idsToCheck.addAll(this.unknownIds);
			if(that.unknownIds != null) idsToCheck.addAll(that.unknownIds);
			for(String id : idsToCheck) {
				com.fasterxml.jackson.databind.JsonNode thisValue = this.extras != null ? this.extras.get(id) : null;
				com.fasterxml.jackson.databind.JsonNode thatValue = that.extras != null ? that.extras.get(id) : null;
				// ANY_NUMERICAL is the comparison mode used for extras, here and for the full
				// extras check below.
				boolean same = com.garlelio.util.json.JsonComparator.areEqual(thisValue, thatValue, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL);
				if(!same) return false;
			}
		}
		
		if(this.uid != null ? !this.uid.equals(that.uid) : that.uid != null) return false;
		
		if(mode == EqualityMode.IDENTITY) return true;

		if(this.avatarUrl != null ? !this.avatarUrl.equals(that.avatarUrl) : that.avatarUrl != null) return false;
		if(this.description != null ? !this.description.equals(that.description) : that.description != null) return false;
		if(this.followCount != null ? !this.followCount.equals(that.followCount) : that.followCount != null) return false;
		if(this.followerCount != null ? !this.followerCount.equals(that.followerCount) : that.followerCount != null) return false;
		if(this.following != null ? !this.following.equals(that.following) : that.following != null) return false;
		if(this.name != null ? !this.name.equals(that.name) : that.name != null) return false;
		if(this.sortId != null ? !this.sortId.equals(that.sortId) : that.sortId != null) return false;
		if(this.type != null ? !this.type.equals(that.type) : that.type != null) return false;
		if(this.username != null ? !this.username.equals(that.username) : that.username != null) return false;
		
		// In full mode the whole extras objects are compared, not only the unknown-id entries
		// checked above.
		if(!com.garlelio.util.json.JsonComparator.areEqual(this.extras, that.extras, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

		return true;
	}

	@Override
	public Parser getParser() {
		return parser;
	}

	@Override
	public String typeName() {
		return "Profile";
	}

	/**
	 * Returns a deep copy of the extra fields that are not defined in the schema, or null if there are none.
	 */
	@Override
	public ObjectNode getNode() {
		return extras != null ? extras.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		// Returns the stored list itself rather than a copy, so callers should not modify it.
		return unknownIds;
	}
	
	/**
	 * Returns a new object holding only the identity fields and the retained extra fields.
	 */
	@Override
	public Profile copy() {
		// Copier keeps uid and only those extras whose keys appear in unknownIds; every other
		// field comes back unset.
		return new Copier(this).build();
	}

	/**
	 * Returns an empty map, as no raw fields are exposed.
	 */
	@Override
	public Map<String, Object> toMap() {
		// The map is always empty regardless of the object's contents.
		Map<String, Object> map = new HashMap<>();

		return map;
	}

	@Override
	public Authenticated.AuthType auth() {
		return Authenticated.AuthType.NONE;
	}
	
	@Override
	public boolean isIdentifiable() {
		return true;
	}

	/**
	 * Keys of extras that take part in identity equality, hashing and copy(); null when the JSON
	 * had no _unknownIds.
	 */
	private final List<String> unknownIds;
	
	/**
	 * JSON keys left over after fromJson removed every known field; null when nothing was left.
	 */
	private final ObjectNode extras; 
	
	/**
	 * Ties Profile to the schema machinery: the schema names the fields, merge combines an old and
	 * an incoming version, and write/read stream the fields in one fixed order.
	 */
	public static class Descriptor implements ModelMapper<Profile, FieldWriter, FieldReader, ObjectType> {
		/**
		 * Schema fields are listed in the same order that write emits and read consumes them; all
		 * three must change together.
		 */
		public final Schema schema = Schema.builder("_Profile")
				.field("_avatar_url")
				.field("_description")
				.field("_follow_count")
				.field("_follower_count")
				.field("_is_following")
				.field("_name")
				.field("_sort_id")
				.field("_type")
				.field("_uid")
				.field("_username")
				.build();
		
		final ObjectType objectType = ObjectType.DEFAULT;

		@Override
		public Schema schema() {
			return schema;
		}

		@Override
		public Profile merge(Profile old, Profile incoming, MergeContext context) {
			// a merged object is only built when a field differs between the old and incoming objects
			Profile merged = null;
			FieldSet oldFieldSet = old != null ? old.fieldSet : null;
			// incoming is dereferenced unconditionally, so it must be non-null; old may be null.
			FieldSet newFieldSet = incoming.fieldSet;
			// When old is null the flag checks are skipped and incoming is treated as changed; uid
			// is not among the compared fields, so a uid-only difference does not trigger a merged
			// object here.
			if(oldFieldSet == null || JsonValues.isChanged(oldFieldSet.avatarUrlSet, newFieldSet.avatarUrlSet, old.avatarUrl, incoming.avatarUrl)
			 || JsonValues.isChanged(oldFieldSet.descriptionSet, newFieldSet.descriptionSet, old.description, incoming.description)
			 || JsonValues.isChanged(oldFieldSet.followCountSet, newFieldSet.followCountSet, old.followCount, incoming.followCount)
			 || JsonValues.isChanged(oldFieldSet.followerCountSet, newFieldSet.followerCountSet, old.followerCount, incoming.followerCount)
			 || JsonValues.isChanged(oldFieldSet.followingSet, newFieldSet.followingSet, old.following, incoming.following)
			 || JsonValues.isChanged(oldFieldSet.nameSet, newFieldSet.nameSet, old.name, incoming.name)
			 || JsonValues.isChanged(oldFieldSet.sortIdSet, newFieldSet.sortIdSet, old.sortId, incoming.sortId)
			 || JsonValues.isChanged(oldFieldSet.typeSet, newFieldSet.typeSet, old.type, incoming.type)
			 || JsonValues.isChanged(oldFieldSet.usernameSet, newFieldSet.usernameSet, old.username, incoming.username)) {
				// Builder(old).copyFrom(incoming) overlays incoming's set fields on old's, so
				// unset incoming fields keep old values; extras and unknownIds are replaced by
				// incoming's even when null. Example: old {uid:"u",name:"a"} and incoming
				// {name:"b"} merge to {uid:"u",name:"b"}.
				merged = old != null ? new Builder(old).copyFrom(incoming).build() : incoming;
				// Copied into a final local so the writer lambda can capture it.
				final Profile finalMerge = merged;
				// The recorded writer serialises the merged object with this descriptor's write,
				// in schema field order.
				context.record(merged, schema, w -> write(w, finalMerge));
			}
			
			// only return a result while the context still holds the incoming object
			if(context.changed().contains(incoming)) {
				// If nothing was merged above but the context still lists incoming, the same
				// overlay of incoming onto old is built here.
				return merged != null ? merged : old != null ? new Builder(old).copyFrom(incoming).build() : incoming;
			}
			return null;
		}

		@Override
		public ObjectType objectType() {
			return objectType;
		}

		/**
		 * For each field the writer gets the value together with its set flag, in schema order;
		 * read depends on exactly this order.
		 */
		@Override
		public void write(FieldWriter w, Profile obj) {
			w.write(obj.avatarUrl, obj.fieldSet.avatarUrlSet);
			w.write(obj.description, obj.fieldSet.descriptionSet);
			w.write(obj.followCount, obj.fieldSet.followCountSet);
			w.write(obj.followerCount, obj.fieldSet.followerCountSet);
			w.write(obj.following, obj.fieldSet.followingSet);
			w.write(obj.name, obj.fieldSet.nameSet);
			w.write(obj.sortId, obj.fieldSet.sortIdSet);
			w.write(obj.type, obj.fieldSet.typeSet);
			w.write(obj.uid, obj.fieldSet.uidSet);
			w.write(obj.username, obj.fieldSet.usernameSet);
		}

		@Override
		public Profile.Builder read(FieldReader r, ObjectType type) {
			Builder builder = new Builder();
			// Each field is read as a flag and then a value only when the flag is true, so the
			// reads must mirror write's order one for one or later fields shift.
			if(r.readFlag()) builder.setAvatarUrl(r.readString());
			if(r.readFlag()) builder.setDescription(r.readString());
			if(r.readFlag()) builder.setFollowCount(r.readInteger());
			if(r.readFlag()) builder.setFollowerCount(r.readInteger());
			if(r.readFlag()) builder.setFollowing(r.readBoolean());
			if(r.readFlag()) builder.setName(r.readString());
			if(r.readFlag()) builder.setSortId(r.readInteger());
			// The type value is read back as a string and resolved through InviteSource.intern,
			// unlike fromJson, which passes the raw node to InviteSource.fromJson.
			if(r.readFlag()) builder.setType(InviteSource.intern(r.readString()));
			if(r.readFlag()) builder.setUid(r.readString());
			if(r.readFlag()) builder.setUsername(r.readString());
			return builder;
		}
		
		@Override
		public String modelName() {
			return "Profile";
		}
	}
	
	/**
	 * Parcelling round-trips through the JSON text from toJson, so extras and _unknownIds survive
	 * along with the set flags implied by which keys are present.
	 */
	public static final Creator<Profile> CREATOR = new Creator<Profile>() {
		@Override
		public Profile createFromParcel(Parcel in) {
			return fromJson(JsonValues.parse(in.readString()));
		}
		
		@Override
		public Profile[] newArray(int size) {
			return new Profile[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toJson().toString());
	}

	
	public final com.garlelio.sdk2.api.generated.enums.InviteSource type;
	
	public final java.lang.String uid;
	
	public final java.lang.Integer sortId;
	
	public final java.lang.Integer followerCount;
	
	public final java.lang.String description;
	
	public final java.lang.Boolean following;
	
	public final java.lang.String avatarUrl;
	
	public final java.lang.String name;
	
	public final java.lang.String username;
	
	public final java.lang.Integer followCount;

	public final FieldSet fieldSet;
		
	/**
	 * Values and the field set are taken from the builder at build time, each passed through
	 * JsonValues copy helpers, so later builder changes do not reach the built Profile's fields.
	 */
	private Profile(Builder builder, FieldSet fieldSet) {
		this.fieldSet = fieldSet;
    this.uid = JsonValues.copy(builder.uid);
		this.avatarUrl = JsonValues.copy(builder.avatarUrl);
		this.description = JsonValues.copy(builder.description);
		this.followCount = JsonValues.copy(builder.followCount);
		this.followerCount = JsonValues.copy(builder.followerCount);
		this.following = JsonValues.copy(builder.following);
		this.name = JsonValues.copy(builder.name);
		this.sortId = JsonValues.copy(builder.sortId);
		this.type = JsonValues.copy(builder.type);
		this.username = JsonValues.copy(builder.username);
		this.extras = JsonValues.copyNode(builder.extras);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}
	
	@Override
	public Profile attach(Model resolver) {
		return null;
	}
	
	@Override
	public void accept(Visitable.Visitor visitor) {
	}


	/**
	 * Mutable per-field flags collected by Builder; each setter flips its flag to true and nothing
	 * ever resets it.
	 */
	private static class FieldSetBuilder {
		private boolean uidSet;
		private boolean avatarUrlSet;
		private boolean descriptionSet;
		private boolean followCountSet;
		private boolean followerCountSet;
		private boolean followingSet;
		private boolean nameSet;
		private boolean sortIdSet;
		private boolean typeSet;
		private boolean usernameSet;
	}

	/**
	 * Immutable snapshot of the builder flags; true means the field was explicitly set, including
	 * set to null, and toJson, write and merge all branch on it.
	 */
	public static class FieldSet {
		public final boolean uidSet;
		public final boolean avatarUrlSet;
		public final boolean descriptionSet;
		public final boolean followCountSet;
		public final boolean followerCountSet;
		public final boolean followingSet;
		public final boolean nameSet;
		public final boolean sortIdSet;
		public final boolean typeSet;
		public final boolean usernameSet;
		
		/**
		 * Flags are copied by value, so a FieldSet is unaffected by setter calls made on the
		 * builder after build.
		 */
		private FieldSet(FieldSetBuilder builder) {
			this.uidSet = builder.uidSet;
			this.avatarUrlSet = builder.avatarUrlSet;
			this.descriptionSet = builder.descriptionSet;
			this.followCountSet = builder.followCountSet;
			this.followerCountSet = builder.followerCountSet;
			this.followingSet = builder.followingSet;
			this.nameSet = builder.nameSet;
			this.sortIdSet = builder.sortIdSet;
			this.typeSet = builder.typeSet;
			this.usernameSet = builder.usernameSet;
		}
	}

	/**
	 * Each setter marks its field as set even when given null, which is how a JSON null key stays
	 * distinct from a missing one.
	 */
	public static class Builder implements ModelBuilder {

		private FieldSetBuilder fieldSetBuilder = new FieldSetBuilder();

		public Builder() {
		}

		public Builder(Profile c) {
			copyFrom(c);
		}
		
		/**
		 * Only fields flagged as set in c are copied, so fields already present in this builder
		 * survive when c leaves them unset; extras and unknownIds are always overwritten.
		 */
		public Builder copyFrom(Profile c) {
			if(c.fieldSet.uidSet) {
				fieldSetBuilder.uidSet = true;
				this.uid = JsonValues.copy(c.uid);
			}
			if(c.fieldSet.avatarUrlSet) {
				fieldSetBuilder.avatarUrlSet = true;
				this.avatarUrl = JsonValues.copy(c.avatarUrl);
			}
			if(c.fieldSet.descriptionSet) {
				fieldSetBuilder.descriptionSet = true;
				this.description = JsonValues.copy(c.description);
			}
			if(c.fieldSet.followCountSet) {
				fieldSetBuilder.followCountSet = true;
				this.followCount = JsonValues.copy(c.followCount);
			}
			if(c.fieldSet.followerCountSet) {
				fieldSetBuilder.followerCountSet = true;
				this.followerCount = JsonValues.copy(c.followerCount);
			}
			if(c.fieldSet.followingSet) {
				fieldSetBuilder.followingSet = true;
				this.following = JsonValues.copy(c.following);
			}
			if(c.fieldSet.nameSet) {
				fieldSetBuilder.nameSet = true;
				this.name = JsonValues.copy(c.name);
			}
			if(c.fieldSet.sortIdSet) {
				fieldSetBuilder.sortIdSet = true;
				this.sortId = JsonValues.copy(c.sortId);
			}
			if(c.fieldSet.typeSet) {
				fieldSetBuilder.typeSet = true;
				this.type = JsonValues.copy(c.type);
			}
			if(c.fieldSet.usernameSet) {
				fieldSetBuilder.usernameSet = true;
				this.username = JsonValues.copy(c.username);
			}
			setExtras(c.extras);
			setUnknownIds(c.unknownIds);
			return this;
		}
		
		protected java.lang.String uid;

		public Builder setUid(java.lang.String uid) {
			fieldSetBuilder.uidSet = true;
			this.uid = JsonValues.copy(uid);
			return this;
		}
		
		protected java.lang.String avatarUrl;

		public Builder setAvatarUrl(java.lang.String avatarUrl) {
			fieldSetBuilder.avatarUrlSet = true;
			this.avatarUrl = JsonValues.copy(avatarUrl);
			return this;
		}
		
		protected java.lang.String description;

		public Builder setDescription(java.lang.String description) {
			fieldSetBuilder.descriptionSet = true;
			this.description = JsonValues.copy(description);
			return this;
		}
		
		protected java.lang.Integer followCount;

		public Builder setFollowCount(java.lang.Integer followCount) {
			fieldSetBuilder.followCountSet = true;
			this.followCount = JsonValues.copy(followCount);
			return this;
		}
		
		protected java.lang.Integer followerCount;

		public Builder setFollowerCount(java.lang.Integer followerCount) {
			fieldSetBuilder.followerCountSet = true;
			this.followerCount = JsonValues.copy(followerCount);
			return this;
		}
		
		protected java.lang.Boolean following;

		public Builder setFollowing(java.lang.Boolean following) {
			fieldSetBuilder.followingSet = true;
			this.following = JsonValues.copy(following);
			return this;
		}
		
		protected java.lang.String name;

		public Builder setName(java.lang.String name) {
			fieldSetBuilder.nameSet = true;
			this.name = JsonValues.copy(name);
			return this;
		}
		
		protected java.lang.Integer sortId;

		public Builder setSortId(java.lang.Integer sortId) {
			fieldSetBuilder.sortIdSet = true;
			this.sortId = JsonValues.copy(sortId);
			return this;
		}
		
		protected com.garlelio.sdk2.api.generated.enums.InviteSource type;

		public Builder setType(com.garlelio.sdk2.api.generated.enums.InviteSource type) {
			fieldSetBuilder.typeSet = true;
			this.type = JsonValues.copy(type);
			return this;
		}
		
		protected java.lang.String username;

		public Builder setUsername(java.lang.String username) {
			fieldSetBuilder.usernameSet = true;
			this.username = JsonValues.copy(username);
			return this;
		}
		
		private ObjectNode extras;
		
		/**
		 * Unlike the field setters, this does not mark any flag; extras and unknownIds are stored
		 * as given until the Profile constructor runs them through JsonValues.
		 */
		public Builder setExtras(ObjectNode extras) {
			this.extras = extras;
			return this;
		}
		
		private List<String> unknownIds;
		
		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}
	
		@Override
		public Profile build() {
			return new Profile(this, new FieldSet(fieldSetBuilder));
		}
	}
	
	/**
	 * Restricted builder that carries only uid, extras and unknownIds, used by copy() to produce
	 * an identity-only profile.
	 */
	public static class Copier implements ModelBuilder {
		
		private final Builder builder = new Builder();
		
		public Copier() {
		}
		
		public Copier(Profile c) {
			copyFrom(c);
		}
		
		public Copier copyFrom(Profile c) {
			if(c.fieldSet.uidSet) withUid(c.uid);
				
			withUnknownIds(c.unknownIds);

			// keep only the extra fields listed as unknown ids
			if(builder.unknownIds != null && !builder.unknownIds.isEmpty()) {
				ObjectNode newExtras = c.extras.deepCopy();
				newExtras.retain(builder.unknownIds);
				withExtras(newExtras);
			}

			return this;
		}

		public Copier withUid(java.lang.String uid) {
			builder.setUid(uid);
			return this;
		}
	
		public Copier withExtras(ObjectNode extras) {
			builder.setExtras(extras);
			return this;
		}
		
		public Copier withUnknownIds(List<String> unknownIds) {
			builder.setUnknownIds(unknownIds);
			return this;
		}
	
		@Override
		public Profile build() {
			return builder.build();
		}
	}
}
