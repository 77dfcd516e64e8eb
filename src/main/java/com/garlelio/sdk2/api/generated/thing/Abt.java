/*
 * Keeps a map of A/B tests and any JSON keys the model does not know, and converts it to and from
 * JSON, Parcel text and the schema field format. fromJson removes each known key from a deep copy
 * of the input, and whatever is left becomes extra. toJson writes the flagged fields back, then
 * extra, then the unknown ids. AbtBuilder gathers values and presence flags before the private
 * constructor receives them. AbtSchema merges an original and an update through a MergeContext. In
 * IDENTITY mode, equality and hashing look only at the extra entries named by the unknown ids;
 * other modes also compare tests and all of extra.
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

/**
 * The "abt" model, holding a map of {@link AbTest} values.
 */
public class Abt implements Parcelable, NodeAction, Authenticated {
	/**
	 * Keys left over after fromJson removed the ones it knows; null when none remain.
	 */
	private final ObjectNode extra;
	/**
	 * Read from "_unknownIds"; these ids name the extra keys that equals and hashCode compare even
	 * in IDENTITY mode.
	 */
	private final List<String> unknownIds;
	public static final Parser<Abt> parser = (n) -> fromJson(n);
	public static final Parcelable.Creator<Abt> CREATOR = new Parcelable.Creator<Abt>() {
		@Override
		public Abt createFromParcel(Parcel parcel) {
			// The parcel holds the JSON text from writeToParcel, so a round trip goes through
			// toJson and fromJson.
			return fromJson(JsonValues.parse(parcel.readString()));
		}

		@Override
		public Abt[] newArray(int i) {
			return new Abt[i];
		}
	};

	public final Map<String,AbTest> tests;

	public static final AbtSchema schema = new AbtSchema();
	/**
	 * A set of booleans that indicate which fields are present.
	 */
	public final AbtPresence presence;

	/**
	 * The presence flags arrive separately because build() freezes them into an AbtPresence before
	 * calling here.
	 */
	private Abt(AbtBuilder builder, AbtPresence presence) {
		this.presence = presence;
		this.tests = JsonValues.copy(builder.tests);
		this.extra = JsonValues.copyNode(builder.extra);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/** Convert an ObjectNode into a Abt object. */
	public static Abt fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		// The cast means a non-null node that is not an object throws ClassCastException; the deep
		// copy keeps the removals below from changing the caller's node.
		ObjectNode remaining = ((ObjectNode)node).deepCopy();
		AbtBuilder builder = new AbtBuilder();
		{
			// The key is removed so that it cannot also end up in extra.
			JsonNode v = remaining.remove("tests");
			if (v != null) {
				builder.setTests(JsonValues.readMap(v, AbTest.FACTORY));
			}
		}
		{
			JsonNode v = remaining.remove("_unknownIds");
			// Called even when the key is absent, with v then null.
			builder.setUnknownIds(JsonValues.readList(v, JsonValues.STRING_PARSER));
		}
		// For example, {"tests":{},"x":1} leaves {"x":1} as extra, while an object with only known
		// keys leaves extra null.
		if (remaining.size() > 0) builder.setExtra(remaining);
		return builder.build();
	}

	/** Convert this Abt into an ObjectNode. */
	public ObjectNode toJson() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		// Without the flag, tests is left out entirely rather than written as null.
		if (presence.hasTests) {
			node.put("tests", JsonValues.toJsonValue(tests));
		}
		if (extra != null) {
			// putAll replaces existing keys, so an extra key named "tests" set through a builder
			// would overwrite the value written above.
			node.putAll(extra);

		}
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
		// A deep copy, so callers cannot change this model's extra.
		return extra != null ? extra.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		// Returns the stored list itself, not a new one.
		return unknownIds;
	}

	public Abt copy() {
		return new AbtModifier(this).build();
	}

	@Override
	public boolean isPersisted() {
		return true;
	}

	/**
	 * Returns the field values of this Abt keyed by their JSON names.
	 */
	@Override
	public Map<String,Object> toMap() {
		Map<String,Object> map = new HashMap<>();
		// The entry is added whatever the presence flag says, so an absent tests maps to null.
		map.put("tests", tests);
		return map;
	}
	@Override
	public Model merge(Model model) {
		return applyTo(model);
	}

	public Abt applyTo(Model model) {
		return null;
	}

	@Override
	public Model copyNode() {
		return copy();
	}

	@Override
	public void accept(Visitable.Visitor visitor) {
	}

	@Override public Authenticated.AuthType getAuthType() { return Authenticated.AuthType.USER; }
	/**
	 * abtPath describes the model, and testsPath describes each test entry encoded with
	 * AbTest.CODEC.
	 */
	public static class AbtSchema implements ModelMapper<Abt, FieldWriter, FieldReader, AbtSchema.AbtSchemaFields> {
		public final Schema abtPath;
		{
			abtPath = Schema.builder("_abt")
					.field("_tests")
					.build();
		}
		public final Schema testsPath;
		{
			testsPath = Schema.builder("_abt__tests", false, AbTest.CODEC)
					.field("_option")
					.field("_value")
					.build();
		}
		/**
		 * Java runs field initializers and initializer blocks in textual order, so this line must
		 * stay below the blocks that assign testsPath.
		 */
		final AbtSchemaFields fields = new AbtSchemaFields(testsPath);

		@Override public Schema getSpec() { return abtPath; }
		@Override public String getName() { return "abt"; }
		@Override public ObjectType getObjectType() { return fields; }

		@Override
		public void write(FieldWriter writer, Abt o) {
			// The value and its presence flag are written together, and read() checks that flag.
			writer.write(o.tests, o.presence.hasTests);
		}

		@Override
		public AbtBuilder read(FieldReader reader, AbtSchemaFields abtSchemaFields) {
			AbtBuilder builder = new AbtBuilder();
			// When the flag is false, setTests is never called, so the built model has hasTests
			// false.
			if (reader.readFlag()) {
				reader.readValue(abtSchemaFields.path, null, (v) -> builder.setTests((Map<String,AbTest>)v));
			}
			return builder;
		}

		@Override
		public Abt merge(Abt orig, Abt update, MergeContext context) {
			AbtPresence origPresence = (orig != null) ? orig.presence : null;
			// The update must not be null, because its presence is read without a check.
			AbtPresence updatePresence = update.presence;
			Abt instance = null;
			// Only take the combined model when the tests field may be merged.
			if (origPresence == null || JsonValues.isUnchanged(origPresence.hasTests, updatePresence.hasTests, orig.tests, update.tests)) {
				{
					// The builder starts from orig; copyFrom then replaces tests only if the
					// update has them, and always replaces extra and unknownIds. For example, orig
					// tests {a} with an update that has no tests yields tests {a} and the update's
					// extra.
					Abt newValue = (orig != null) ? new AbtBuilder(orig).copyFrom(update).build() : update;
					instance = newValue;
					// Registers the combined model under abtPath, with a callback that writes it
					// through this schema's write().
					context.record(newValue, abtPath,  (o) -> write((FieldWriter)o, newValue));
				}
			}
			// Merges the two tests maps entry by entry with AbTest.CODEC, passing null for a side
			// that has no map.
			context.mergeList(testsPath,
					update, null,
					(orig != null) && (orig.tests != null) ? orig.tests : null,
					(update != null) && (update.tests != null) ? update.tests : null,
					AbTest.CODEC,
					null);
			// Discard the update if the context did not accept it.
			if (!context.changed().contains(update)) {
				return null;
			}
			// No combined model was made above, so build one from both models.
			if (instance == null) {
				return (orig != null) ? new AbtBuilder(orig).copyFrom(update).build() : update;
			}
			return instance;
		}

		/**
		 * An ObjectType that also keeps the schema it was built from, which read() uses as the
		 * path for tests.
		 */
		public static class AbtSchemaFields extends ObjectType {
			public final Schema path;
			public AbtSchemaFields(Schema path) {
				super(path);
				this.path = path;
			}
		}
	}

	public static class AbtModifier implements ModelBuilder {
		/**
		 * Only extra and unknownIds can be set through a modifier.
		 */
		private final AbtBuilder builder = new AbtBuilder();

		public AbtModifier() {
		}

		public AbtModifier(Abt existing) {
			copyFrom(existing);
		}

		/**
		 * Only unknown ids and the extra keys they name are carried over; tests is not copied. If
		 * the existing model has null extra, extra is left unset.
		 */
		public AbtModifier copyFrom(Abt existing) {
			setUnknownIds(existing.unknownIds);
			if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && existing.extra != null) {
				// Works on a deep copy, so retain does not change the existing model. For example,
				// extra {"x":1,"y":2} with unknownIds ["x"] becomes {"x":1}.
				setExtra(existing.extra.deepCopy().retain(builder.unknownIds));
			}
			return this;
		}

		public AbtModifier setExtra(ObjectNode extra) {
			this.builder.setExtra(extra);
			return this;
		}

		public AbtModifier setUnknownIds(List<String> unknownIds) {
			this.builder.setUnknownIds(unknownIds);
			return this;
		}

		public Abt build() {
			return this.builder.build();
		}

		@Override
		public Model buildModel() {
			return build();
		}
	}

	public static class AbtBuilder implements ModelBuilder {
		protected Map<String,AbTest> tests;
		private ObjectNode extra;
		private List<String> unknownIds;
		private AbtPresenceBuilder presence = new AbtPresenceBuilder();

		public AbtBuilder() {
		}

		public AbtBuilder(Abt existing) {
			copyFrom(existing);
		}

		public AbtBuilder copyFrom(Abt existing) {
			// Tests are taken only when present, so a builder's earlier tests survive a copyFrom
			// of a model without them; extra and unknownIds are always overwritten, even with
			// null.
			if (existing.presence.hasTests) setTests(existing.tests);
			setExtra(existing.extra);
			setUnknownIds(existing.unknownIds);
			return this;
		}

		public AbtBuilder setTests(Map<String,AbTest> tests) {
			// The flag is set even for a null map, so toJson then writes "tests" from a null
			// value.
			this.presence.hasTests = true;
			this.tests = JsonValues.copy(tests);
			return this;
		}

		public AbtBuilder setExtra(ObjectNode extra) {
			this.extra = extra;
			return this;
		}

		public AbtBuilder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		public Abt build() {
			// The flags are snapshotted, so later setter calls on this builder do not change the
			// built model's presence.
			return new Abt(this, new AbtPresence(this.presence));
		}

		@Override
		public Model buildModel() {
			return build();
		}
	}

	/**
	 * A set of booleans that indicate which fields are present.
	 */
	public static class AbtPresence {
		public final boolean hasTests;

		private AbtPresence(AbtPresenceBuilder b) {
			this.hasTests = b.hasTests;
		}
	}

	private static class AbtPresenceBuilder {
		private boolean hasTests;
	}

	@Override
	public String toString() {
		return getTypeName() + toJson().toString();
	}

	@Override
	public String getTypeName() {
		return "abt";
	}

	@Override
	public String getCacheKey() {
		// The appended node is always new and empty, so every Abt gets the same key.
		return "abt" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
	}

	@Override
	public int hashCode() {
		// Uses IDENTITY, so this matches equals(Object), which compares only the extras named by
		// unknown ids.
		return hashCode(Model.EqualityMode.IDENTITY);
	}

	@Override
	public int hashCode(Model.EqualityMode mode) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		int result = 0;
		if (this.unknownIds != null && this.extra != null) {
			for (String id : this.unknownIds) {
				JsonNode extraField = this.extra.get(id);
				// Entries are combined in list order, and ids missing from extra add 0.
				result = 31 * result + (extraField != null ? extraField.hashCode() : 0);
			}
		}
		// Other modes go on to fold in tests through Equality.hash and then the whole of extra.
		if (mode == Model.EqualityMode.IDENTITY)
			return result;
		result = 31 * result + (this.tests != null ? Equality.hash(mode, this.tests) : 0);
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
		if (this == o) return true;
		// The class check is exact, so a subclass instance is never equal.
		if (o == null || this.getClass() != o.getClass()) return false;

		Abt that = (Abt) o;
		// The ids of both sides are pooled, and each named key is compared in both extras with
		// numbers compared loosely; if this lists "x" and that has no ids, a missing "x" in that's
		// extra counts as null.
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
		if (mode == Model.EqualityMode.IDENTITY)
			return true;
		if (!Equality.areEqual(mode, this.tests, that.tests)) return false;
		if (!JsonComparator.areEqual(this.extra, that.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL))
			return false;
		return true;
	}
}
