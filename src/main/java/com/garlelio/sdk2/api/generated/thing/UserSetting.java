/*
 * Models a user setting with seven optional string and enum fields, which can be built, read from
 * and written to JSON, an Android Parcel, and a field-based codec. Values enter through the
 * Builder, whose setters also record in a PresenceBuilder which fields were set. build() freezes
 * those flags into a Presence that travels with the instance. fromJson fills a Builder by removing
 * each known key from a copy of the node and keeps whatever remains as extras; toJson writes back
 * only the present fields plus those extras. The Parcel form is the JSON text, and the Serializer
 * writes and reads fields in one fixed order that both sides must share.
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
import com.garlelio.sdk2.api.generated.enums.LayoutType;
import com.garlelio.sdk2.api.generated.enums.ToggleState;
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
 * Every field is final and assigned only in the private constructor, which is reached only through
 * Builder.build().
 */
public class UserSetting implements Parcelable, NodeAction, Authenticated {

	/**
	 * Parser view of fromJson, returned by getFactory so generic code can rebuild this type from
	 * JSON.
	 */
	public static final Parser<UserSetting> FACTORY = UserSetting::fromJson;

	public static final Serializer SERIALIZER = new Serializer();

	public final String defaultDescription;

	public final String disabledDescription;

	public final String key;

	public final String title;

	public final LayoutType type;

	public final String value;

	public final ToggleState categoryId;

	/**
	 * Holds the keys of the source JSON object that fromJson did not recognise. It is null when
	 * none were left; toJson emits it again and equality compares it.
	 */
	private final ObjectNode extras;
	/**
	 * Read from the _unknownIds key; names the extras entries that equalsFor and hashCodeFor look
	 * at one by one.
	 */
	private final List<String> unknownIds;

	/**
	 * Records which setters were called, which is not the same as a field being non-null: a field
	 * set to null is still present.
	 */
	public final Presence presence;

	@Override
	public String typeName() {
		return "UserSetting";
	}

	public static class Builder implements ModelBuilder {

		/**
		 * Each typed setter flips a flag here, and build() snapshots the flags into an immutable
		 * Presence, so later setter calls on the same builder do not change an instance already
		 * built.
		 */
		private PresenceBuilder presenceBuilder = new PresenceBuilder();
		protected String defaultDescription;
		protected String disabledDescription;
		protected String key;
		protected String title;
		protected LayoutType type;
		protected String value;
		protected ToggleState categoryId;
		private ObjectNode extras;
		private List<String> unknownIds;

		public UserSetting build() {
			return new UserSetting(this, new Presence(this.presenceBuilder));
		}

		@Override
		public Model toModel() {
			return build();
		}

		/**
		 * Each typed setter marks its field present before storing the value, so calling it with
		 * null still makes toJson and the Serializer treat the field as set.
		 */
		public UserSetting.Builder setDefaultDescription(String val) {
			presenceBuilder.hasDefaultDescription = true;
			defaultDescription = JsonValues.copy(val);
			return this;
		}

		public UserSetting.Builder setDisabledDescription(String val) {
			presenceBuilder.hasDisabledDescription = true;
			disabledDescription = JsonValues.copy(val);
			return this;
		}

		public UserSetting.Builder setKey(String val) {
			presenceBuilder.hasKey = true;
			key = JsonValues.copy(val);
			return this;
		}

		public UserSetting.Builder setTitle(String val) {
			presenceBuilder.hasTitle = true;
			title = JsonValues.copy(val);
			return this;
		}

		public UserSetting.Builder setType(LayoutType val) {
			presenceBuilder.hasType = true;
			type = JsonValues.copy(val);
			return this;
		}

		public UserSetting.Builder setValue(String val) {
			presenceBuilder.hasValue = true;
			value = JsonValues.copy(val);
			return this;
		}

		public UserSetting.Builder setCategoryId(ToggleState val) {
			presenceBuilder.hasCategoryId = true;
			categoryId = JsonValues.copy(val);
			return this;
		}

		/** Sets internal property. */
		public UserSetting.Builder setExtras(ObjectNode extras) {
			// Unlike the typed setters, setExtras and setUnknownIds leave the presence flags
			// untouched.
			this.extras = extras;
			return this;
		}

		/** Sets internal property. */
		public UserSetting.Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}
	}

	/**
	 * Public read-only copy of the flags; its constructor is private, so only code in UserSetting
	 * can create one.
	 */
	public static class Presence {

		public final boolean hasDefaultDescription;

		public final boolean hasDisabledDescription;

		public final boolean hasKey;

		public final boolean hasTitle;

		public final boolean hasType;

		public final boolean hasValue;

		public final boolean hasCategoryId;

		private Presence(PresenceBuilder builder) {

			this.hasDefaultDescription = builder.hasDefaultDescription;

			this.hasDisabledDescription = builder.hasDisabledDescription;

			this.hasKey = builder.hasKey;

			this.hasTitle = builder.hasTitle;

			this.hasType = builder.hasType;

			this.hasValue = builder.hasValue;

			this.hasCategoryId = builder.hasCategoryId;

		}
	}

	private static class PresenceBuilder {

		private boolean hasDefaultDescription;

		private boolean hasDisabledDescription;

		private boolean hasKey;

		private boolean hasTitle;

		private boolean hasType;

		private boolean hasValue;

		private boolean hasCategoryId;
	}

	private UserSetting(Builder builder, Presence presence) {

		this.presence = presence;
		this.defaultDescription = JsonValues.copy(builder.defaultDescription);
		this.disabledDescription = JsonValues.copy(builder.disabledDescription);
		this.key = JsonValues.copy(builder.key);
		this.title = JsonValues.copy(builder.title);
		this.type = JsonValues.copy(builder.type);
		this.value = JsonValues.copy(builder.value);
		this.categoryId = JsonValues.copy(builder.categoryId);
		this.extras = JsonValues.copyNode(builder.extras);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Creates a UserSetting from a copy of the given node.
	 * Returns null for a missing or JSON null node.
	 */
	public static UserSetting fromJson(JsonNode node) {
		// A missing node and a JSON null both give null rather than an empty instance.
		if (node == null || node.isNull()) return null;

		// The cast throws ClassCastException for a non-object node such as an array or string.
		// Working on a deep copy lets the removals below consume keys without changing the
		// caller's node.
		node = ((ObjectNode) node).deepCopy();
		Builder builder = new Builder();

		// Each recognised key is removed as it is read, so what remains afterwards is only the
		// unrecognised keys. A key whose value is JSON null still returns a node here and so still
		// marks its field present.
		JsonNode remove = ((ObjectNode) node).remove("default_description");
		if (remove != null) builder.setDefaultDescription(JsonValues.asString(remove));
		remove = ((ObjectNode) node).remove("disabled_description");
		if (remove != null) builder.setDisabledDescription(JsonValues.asString(remove));
		remove = ((ObjectNode) node).remove("key");
		if (remove != null) builder.setKey(JsonValues.asString(remove));
		remove = ((ObjectNode) node).remove("title");
		if (remove != null) builder.setTitle(JsonValues.asString(remove));
		remove = ((ObjectNode) node).remove("type");
		if (remove != null) builder.setType(com.garlelio.sdk2.api.generated.enums.LayoutType.fromJson(remove));
		remove = ((ObjectNode) node).remove("value");
		if (remove != null) builder.setValue(JsonValues.asString(remove));
		remove = ((ObjectNode) node).remove("category_id");
		if (remove != null) builder.setCategoryId(com.garlelio.sdk2.api.generated.enums.ToggleState.fromJson(remove));
		// The _unknownIds key is removed whether or not it exists, so it never ends up in extras.
		remove = ((ObjectNode) node).remove("_unknownIds");
		builder.setUnknownIds(JsonValues.readList(remove, JsonValues.STRING_PARSER));

		// Extras stay null when nothing is left. For example {"key":"a","foo":1} gives key "a"
		// with presence.hasKey set and extras {"foo":1}.
		if (((ObjectNode) node).size() > 0) {
			builder.setExtras(((ObjectNode) node));
		}

		return builder.build();

	}

	@Override
	public ObjectNode toJson() {

		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		// Only fields whose presence flag is set are written, so an unset field is omitted while a
		// field explicitly set to null still gets its key.
		if (presence.hasCategoryId) {
			node.put("category_id", JsonValues.toJsonValue(categoryId));
		}
		if (presence.hasDefaultDescription) {
			node.put("default_description", JsonValues.toJsonValue(defaultDescription));
		}
		if (presence.hasDisabledDescription) {
			node.put("disabled_description", JsonValues.toJsonValue(disabledDescription));
		}
		if (presence.hasKey) {
			node.put("key", JsonValues.toJsonValue(key));
		}
		if (presence.hasTitle) {
			node.put("title", JsonValues.toJsonValue(title));
		}
		if (presence.hasType) {
			node.put("type", JsonValues.toJsonValue(type));
		}
		if (presence.hasValue) {
			node.put("value", JsonValues.toJsonValue(value));
		}
		// Extras are added after the known fields, and ObjectNode.putAll replaces existing keys,
		// so an extras entry named like a known field, which only setExtras can supply, overrides
		// that field.
		if (extras != null) {
			node.putAll(extras);
		}
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));

		return node;
	}

	@Override
	public String toCacheKey() {
		// The key is built from the type name and a new empty object node, not from any field, so
		// every instance yields the same key.
		return "UserSetting" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
	}

	@Override
	public String toString() {
		// Shows the same JSON that toJson produces, prefixed with the type name.
		return typeName() + toJson().toString();
	}

	/**
	 * Equals like {@link #equals(Object)} but the mode of comparison can
	 * be chosen. Return true if this object equals <code>object</code>.
	 * This type has no identity fields, so both modes compare the full state.
	 * A <code>null</code> value for the mode means {@link com.garlelio.sdk2.api.model.Model.EqualityMode#IDENTITY}.
	 */
	@Override
	public boolean equalsFor(Model.EqualityMode mode, Object object) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;

		boolean idOnly = mode == Model.EqualityMode.IDENTITY;
		if (idOnly) {
			// Without identity fields an identity comparison falls back to the full state.
			mode = Model.EqualityMode.STATE;
		}
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;

		UserSetting that = (UserSetting) object;
		// For every field name listed in either object's unknowns, the matching extras entries are
		// compared with JsonComparator in ANY_NUMERICAL mode; a name missing from one side's
		// extras counts as null there.
		if (this.getUnknowns() != null || that.getUnknowns() != null) {
			Set<String> fields = new HashSet<String>();
			if (this.getUnknowns() != null) {
				fields.addAll(this.getUnknowns());
			}
			if (that.getUnknowns() != null) {
				fields.addAll(that.getUnknowns());
			}
			for (String field : fields) {
				JsonNode v1 = this.extras != null ? this.extras.get(field) : null;
				JsonNode v2 = that.extras != null ? that.extras.get(field) : null;
				if (!JsonComparator.areEqual(v1, v2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
					return false;
				}
			}
		}

		// Typed fields are compared null-safely by value. Presence flags are not compared, so an
		// unset field and one set to null compare equal.
		if (this.defaultDescription != null ? !this.defaultDescription.equals(that.defaultDescription) : that.defaultDescription != null) return false;
		if (this.disabledDescription != null ? !this.disabledDescription.equals(that.disabledDescription) : that.disabledDescription != null) return false;
		if (this.key != null ? !this.key.equals(that.key) : that.key != null) return false;
		if (this.title != null ? !this.title.equals(that.title) : that.title != null) return false;
		if (this.type != null ? !this.type.equals(that.type) : that.type != null) return false;
		if (this.value != null ? !this.value.equals(that.value) : that.value != null) return false;
		if (this.categoryId != null ? !this.categoryId.equals(that.categoryId) : that.categoryId != null) return false;
		// The whole extras object is compared as well, so entries not listed in unknowns still
		// matter.
		if (!JsonComparator.areEqual(this.extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

		return true;
	}

	/**
	 * Return true if this object equals <code>object</code>, comparing
	 * the full state of both objects.
	 */
	@Override
	public boolean equals(Object object) {
		return equalsFor(Model.EqualityMode.IDENTITY, object);
	}

	/** Creates a hash code for this object */
	@Override
	public int hashCodeFor(Model.EqualityMode mode) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;

		boolean idOnly = mode == Model.EqualityMode.IDENTITY;
		if (idOnly) {
			// Without identity fields an identity hash falls back to the full state.
			mode = Model.EqualityMode.STATE;
		}
		int hash = 0;
		// Only this object's unknowns feed the hash, and only when extras is non-null.
		if (this.getUnknowns() != null && this.extras != null) {
			for (String field : this.getUnknowns()) {
				JsonNode value = this.extras.get(field);
				hash = 31*hash + (value != null ? value.hashCode() : 0);
			}
		}
	// Each field folds in as hash = 31 * hash + fieldHash, with null counting as 0 and int
	// overflow wrapping. For example, with no unknowns and only key set to hash code k, the key
	// step gives k and the five later steps each multiply by 31, ending at 28629151 * k.
	hash = 31 * hash + (defaultDescription != null ? defaultDescription.hashCode() : 0);
	hash = 31 * hash + (disabledDescription != null ? disabledDescription.hashCode() : 0);
	hash = 31 * hash + (key != null ? key.hashCode() : 0);
	hash = 31 * hash + (title != null ? title.hashCode() : 0);
	hash = 31 * hash + (type != null ? type.hashCode() : 0);
	hash = 31 * hash + (value != null ? value.hashCode() : 0);
	hash = 31 * hash + (categoryId != null ? categoryId.hashCode() : 0);
	hash = 31 * hash + (extras != null ? extras.hashCode() : 0);
	return hash;
}

/** Creates a hash code for this object */
	@Override
	public int hashCode() {
		return hashCodeFor(Model.EqualityMode.IDENTITY);
	}

	@Override
	public Parser getFactory() {
		return FACTORY;
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy so callers cannot alter this instance's extras; the result is null
		// when there are none.
		return extras != null ? extras.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}

	@Override
	public Authenticated.AuthType getAuthType() {
		return Authenticated.AuthType.NONE;
	}

	public UserSetting copy() {
		return null;
	}

	@Override
	public void collectReferences(Visitable.Visitor visitor) {

	}


	@Override
	public Model resolve(Model state) {
		return copyWith(state);
	}

	@Override
	public Model toTree() {
		return copy();
	}

	public UserSetting copyWith(Model state) {
		return null;
	}

	@Override
	public Map<String, Object> toMap() {
		return new HashMap<String, Object>();
	}

	@Override
	public boolean isPartial() {
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The parcel holds the JSON text, so it keeps exactly what toJson emits: present fields,
		// extras and _unknownIds.
		out.writeString(toJson().toString());
	}

	public static final Creator<UserSetting> CREATOR = new Creator<UserSetting>() {

		@Override
		public UserSetting createFromParcel(Parcel in) {
			// Parsing the text back through fromJson restores presence from the keys that were
			// written.
			return fromJson(JsonValues.parse(in.readString()));
		}

		@Override
		public UserSetting[] newArray(int size) {
			return new UserSetting[size];
		}

	};

	/**
	 * Codec between UserSetting and the FieldWriter/FieldReader pair; write takes a whole instance
	 * while read returns a Builder that has not yet been built.
	 */
	static public final class Serializer implements Codec<UserSetting, FieldWriter, FieldReader, ObjectType> {

	/** Writes an instance to the FieldWriter */
	@Override
	public void write(FieldWriter out, UserSetting instance) {
		// The two-argument form always writes the instance as present.
		this.write(out, instance, true);
	}

	/** Writes an instance to the FieldWriter */
	public void write(FieldWriter out, UserSetting instance, boolean present) {
		// Writing with present false puts out only the flags and none of the field values.
		if (!present) {
			/** When not present, only the flags are written */
			out.writeInt(8);
		} else {
			// A null instance goes to the writer on its own, with no field values after it.
			if (instance == null) {
				out.write(instance, true);
			} else {
				boolean includeId = true;
				// Every one of the seven fields is then passed on with its presence flag, whether
				// set or not.
				out.write(instance, includeId);
				// The field order here must match the read order in read(), with categoryId
				// first and value last.
				out.write(instance.categoryId, instance.presence.hasCategoryId);
				out.write(instance.defaultDescription, instance.presence.hasDefaultDescription);
				out.write(instance.disabledDescription, instance.presence.hasDisabledDescription);
				out.write(instance.key, instance.presence.hasKey);
				out.write(instance.title, instance.presence.hasTitle);
				out.write(instance.type, instance.presence.hasType);
				out.write(instance.value, instance.presence.hasValue);
			}
		}
	}


	/** Reads an instance from the FieldReader */
	@Override
	public Builder read(FieldReader in, ObjectType type) {
		// Enum fields arrive as strings and are converted with fromString. The caller must call
		// build() on the returned Builder to get an instance.
		Builder builder = new Builder();
		// Each readFlag reads the flag for the next field in write order; reordering either
		// method shifts every later field.
		if (in.readFlag()) builder.setCategoryId(ToggleState.fromString(in.readString()));
		if (in.readFlag()) builder.setDefaultDescription(in.readString());
		if (in.readFlag()) builder.setDisabledDescription(in.readString());
		if (in.readFlag()) builder.setKey(in.readString());
		if (in.readFlag()) builder.setTitle(in.readString());
		if (in.readFlag()) builder.setType(LayoutType.fromString(in.readString()));
		if (in.readFlag()) builder.setValue(in.readString());
		return builder;
	}

	}


}
