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

public class Loginlist implements Parcelable, NodeAction, Authenticated  {

	public static final Parser<Loginlist> factory = Loginlist::fromJson;

	public static final LoginlistSchema schema = new LoginlistSchema();

	public final String hash;
	
	public final Map<String, String> aliases;
	
	public final List<PayWallTemplate> list;

	/**
	 * Which fields of this model have been set.
	 */
	public static class Presence {

		public final boolean hasHash;
		public final boolean hasAliases;
		public final boolean hasList;
		private Presence(PresenceBuilder builder) {
			this.hasHash = builder.hasHash;
			this.hasAliases = builder.hasAliases;
			this.hasList = builder.hasList;

		}
	}

	public final Presence presence;
	
	/**
	 * Contains any properties that were in the source JSON object but not mapped
	 * to a field of this model class.
	 */
	private final ObjectNode unknownFields;

	private final List<String> unknownIds;

	private Loginlist(Builder builder, Presence presence) {
		// hash is always the constant "1", whatever the source JSON held, so every instance shares
		// one identity key and fromJson discards any incoming "hash".
		hash = "1";
		this.presence = presence;
		aliases = JsonValues.copy(builder.aliases);
		list = JsonValues.copy(builder.list);
		unknownFields = JsonValues.copyNode(builder.unknownFields, new String[0]);
		unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Returns a json representation of this object.
	 */
	@Override
	public ObjectNode toJson() {
		final ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (presence.hasAliases)
			node.put("aliases", JsonValues.toJsonValue(aliases));
		if (presence.hasHash)
			node.put("hash", JsonValues.toJsonValue(hash));
		if (presence.hasList)
			node.put("list", JsonValues.toJsonValue(list));
		if (unknownFields != null)
			node.putAll(unknownFields);
		// "_unknownIds" is written alongside the fields so that fromJson can restore the list
		// after a round trip, including through a Parcel.
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return node;
	}

	@Override
	public ObjectNode getNode() {
		// A deep copy is returned so callers cannot mutate the retained unknown fields.
		return unknownFields != null ? unknownFields.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}

	@Override
	public String type() {
		return "loginlist";
	}

	/**
	 * Constructs an object from its json representation.
	 */
	public static Loginlist fromJson(final JsonNode source) {
		// A null or JSON-null source yields null rather than an empty model; any other non-object
		// node fails on the cast.
		if (source == null || source.isNull()) return null;
		// A deep copy is taken because fields are removed from the node below and the rest is kept
		// as unknownFields, so the caller's node is left untouched.
		final ObjectNode node = ((ObjectNode)source).deepCopy();
		final Builder builder = new Builder();
		
		// Remove "hash" from the set of properties to pull from the node for the model.
		node.remove("hash");
		// If the node contained an "aliases" field, pull the field's json out of the node
		// and pass it to Builder#setAliases to set the value in the model.
		JsonNode aliasesNode = node.remove("aliases");
		if (aliasesNode != null) 
			builder.setAliases(JsonValues.parseMap(aliasesNode, JsonValues.STRING_PARSER));
		// If the node contained a "list" field, pull the field's json out of the node
		// and pass it to Builder#setList to set the value in the model.
		JsonNode listNode = node.remove("list");
		if (listNode != null) 
			builder.setList(JsonValues.readList(listNode, PayWallTemplate.PARSER));
		// This runs after the known fields are removed so that "_unknownIds" itself never ends up
		// inside unknownFields.
		builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// Only leftover properties become unknownFields; an empty remainder leaves it null, which
		// toJson and getNode handle.
		if (node.size() > 0) builder.setUnknownFields(node);
		
		return builder.build();
	}

	@Override
	public boolean isCacheable() {
		return true;
	}

	@Override
	public Loginlist rebuild() {
		// rebuild keeps only the listed unknown fields; aliases and list are not carried over, so
		// they end up unset.
		return new RetainingBuilder(this).build();
	}

	@Override
	public String toString() {
		return type() + toJson().toString();
	}

	@Override
	public String idKey() {
		final ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		// Because hasHash is always true, this always yields the same key, so all Loginlist
		// instances map to one cached entry.
		if (presence.hasHash) node.put("hash", JsonValues.toJsonValue(hash));
		return "loginlist" + node.toString();
	}

	@Override
	public int hashCode() {
		return hashCodeFor(Model.EqualityMode.IDENTITY);
	}

	@Override
	public int hashCodeFor(Model.EqualityMode equalityMode) {
		equalityMode = equalityMode != null ? equalityMode : Model.EqualityMode.IDENTITY;
		int result = 0;

		result = result + (hash != null ? hash.hashCode() : 0);
		// Only unknown fields named in unknownIds contribute to the identity hash; other unknown
		// fields count only in non-IDENTITY modes.
		if (unknownIds != null && unknownFields != null) {
			for (String id : unknownIds) {
				final JsonNode fieldNode = unknownFields.get(id);
				result = 31 * result + (fieldNode != null ? fieldNode.hashCode() : 0);
			}
		}
		// IDENTITY mode hashes only hash and listed unknown fields, matching equalsFor, so equal
		// objects in that mode share a hash code.
		if (equalityMode == Model.EqualityMode.IDENTITY) return result;
		result = 31 * result + (aliases != null ? aliases.hashCode() : 0);
		result = 31 * result + (list != null ? Equality.hash(equalityMode, list) : 0);
		result = 31 * result + (unknownFields != null ? unknownFields.hashCode() : 0);

		return result;
	}

	@Override
	public boolean equals(Object o) {
		return equalsFor(Model.EqualityMode.IDENTITY, o);
	}

	@Override
	public boolean equalsFor(Model.EqualityMode equalityMode, Object o) {
		equalityMode = equalityMode != null ? equalityMode : Model.EqualityMode.IDENTITY;
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final Loginlist that = (Loginlist) o;

		// The union of both id lists is checked, so an id present on one side only fails unless
		// its value is missing on both sides.
		if (this.unknownIds != null || that.unknownIds != null) {
			final Set<String> ids = new HashSet<>();
			if (this.unknownIds != null) {
				ids.addAll(this.unknownIds);
			}
			if (that.unknownIds != null) {
				ids.addAll(that.unknownIds);
			}
			for (String id : ids) {
				final JsonNode valueA = this.unknownFields != null ? this.unknownFields.get(id) : null;
				final JsonNode valueB = that.unknownFields != null ? that.unknownFields.get(id) : null;
				// ANY_NUMERICAL treats numerically equal JSON numbers as equal, so 1 and 1.0
				// compare equal here.
				if (!JsonComparator.areEqual(valueA, valueB, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}

		if (this.hash != null) {
			if (!this.hash.equals(that.hash)) return false;
		} else {
			if (that.hash != null) return false;
		}

		// In IDENTITY mode aliases, list and other unknown fields are ignored, so two lists with
		// different content are equal.
		if (equalityMode == Model.EqualityMode.IDENTITY) return true;

		if (this.aliases != null ? !this.aliases.equals(that.aliases) : that.aliases != null) return false;

		if (!Equality.areEqual(equalityMode, this.list, that.list)) return false;

		if (!JsonComparator.areEqual(this.unknownFields, that.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

		return true;
	}

	@Override
	public Loginlist resolve(Model oldModel) {
		// resolve always returns null.
		return null;
	}

	@Override
	public Parser getParser() {
		return factory;
	}

	@Override
	public Map<String, Object> modelFields() {
		Map<String, Object> map = new HashMap<>();
		map.put("list", list);
		return map;
	}

	@Override
	public Authenticated.AuthType authType() {
		return Authenticated.AuthType.NONE;
	}

	private static class PresenceBuilder {
		private final boolean hasHash;
		private boolean hasAliases;
		private boolean hasList;
		private PresenceBuilder() {
			// hasHash is fixed to true, so toJson, idKey and write always emit hash, even for a
			// builder on which nothing was set.
			this.hasHash = true;
		}
	}

	/**
	 * Builder for constructing a immutable Loginlist object by setting a subset
	 * of the fields.
	 */
	public static class Builder implements ModelBuilder {
		private PresenceBuilder presence = new PresenceBuilder();
		protected Map<String, String> aliases;
		protected List<PayWallTemplate> list;
		private ObjectNode unknownFields;
		private List<String> unknownIds;

		public Builder() {
		}

		public Builder(Loginlist copy) {
			copyFrom(copy);
		}

		public Builder copyFrom(Loginlist copy) {
			// Only fields marked present are copied, so an absent field in copy never clears a
			// value already set on this builder; merge relies on this to layer newModel over
			// oldModel.
			if (copy.presence.hasAliases)
				setAliases(copy.aliases);
			if (copy.presence.hasList)
				setList(copy.list);
			// Unknown fields and ids are copied by reference, unlike aliases and list, which are
			// copied through JsonValues.
			setUnknownFields(copy.unknownFields);
			setUnknownIds(copy.unknownIds);
			return this;
		}

		public Builder setAliases(Map<String,String> aliases) {
			this.presence.hasAliases = true;
			this.aliases = JsonValues.copy(aliases);
			return this;
		}

		public Builder setList(List<PayWallTemplate> list) {
			this.presence.hasList = true;
			this.list = JsonValues.copy(list);
			return this;
		}

		public Builder setUnknownFields(ObjectNode unknownFields) {
			this.unknownFields = unknownFields;
			return this;
		}

		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		public Loginlist build() {
			return new Loginlist(this, new Presence(this.presence));
		}

		@Override
		public Model toModel() {
			return build();
		}
	}

	/**
	 * Builder that keeps previously-unknown fields that were previously
	 * retained in the object.
	 */
	public static class RetainingBuilder implements ModelBuilder {
		private final Builder builder;

		public RetainingBuilder() {
			builder = new Builder();
		}

		public RetainingBuilder(Loginlist copy) {
			builder = new Builder();
			copyFrom(copy);
		}
		public RetainingBuilder copyFrom(Loginlist copy) {
			setUnknownIds(copy.unknownIds);
			// unknownFields is only read when unknownIds is non-empty; retain then keeps just the
			// listed properties and drops the rest.
			if (this.builder.unknownIds != null && !this.builder.unknownIds.isEmpty() && copy.unknownFields != null) {
				setUnknownFields(copy.unknownFields.deepCopy().retain(this.builder.unknownIds));
			}
			return this;
		}

		public RetainingBuilder setUnknownFields(ObjectNode unknownFields) {
			builder.setUnknownFields(unknownFields);
			return this;
		}

		public RetainingBuilder setUnknownIds(List<String> unknownIds) {
			builder.setUnknownIds(unknownIds);
			return this;
		}

		public Loginlist build() {
			return builder.build();
		}

		@Override
		public Model toModel() {
			return build();
		}
	}

	public static final Parcelable.Creator<Loginlist> CREATOR =
			new Parcelable.Creator<Loginlist>() {
				@Override
				public Loginlist createFromParcel(Parcel in) {
					return Loginlist.fromJson(JsonValues.parse(in.readString()));
				}
				@Override
				public Loginlist[] newArray(int size) {
					return new Loginlist[size];
				}
			};

	/**
	 * Describes the kinds of special objects contained in this Parcelable's marshaled representation
	 	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Flatten this object in to a Parcel
	 	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The object goes into the Parcel as its JSON string, and CREATOR reads it back through
		// fromJson.
		out.writeString(toJson().toString());
	}
	@Override
	public void accept(Visitable.Visitor visitor) {
	}

	/**
	 * Defines the schema of this object.
	 */
	public static class LoginlistSchema implements ModelMapper<Loginlist, FieldWriter, FieldReader, LoginlistSchema.SchemaSpecs> {

        public static class SchemaSpecs extends ObjectType {

            public final Schema aliasesSpec;
            public final Schema listSpec;
            public final PayWallTemplate.TemplateCodec.TemplateObjectType tokensAdapter;

            public SchemaSpecs(Schema aliasesSpec, Schema listSpec, Schema tokensSpec) {
                super(aliasesSpec, listSpec, tokensSpec);
                this.aliasesSpec = aliasesSpec;
                this.listSpec = listSpec;
                this.tokensAdapter = new PayWallTemplate.TemplateCodec.TemplateObjectType(tokensSpec);
            }
        }

		public final Schema rootSpec = Schema.builder("_loginlist")
			.field("_aliases")
			.field("_hash")
			.field("_list")
		.build();
		public final Schema aliasesSpec = Schema.builder("_loginlist__aliases", false, JsonValues.STRING_PARSER)
		.build();
		public final Schema listSpec = Schema.builder("_loginlist__list", false, PayWallTemplate.CODEC)
			.field("_checkPage")
			.field("_checkVal")
			.field("_checkVar")
			.field("_host")
			.field("_method")
			.field("_name")
			.field("_pass")
			.field("_suffix")
			.field("_target")
			.field("_token_url")
			.field("_tokens")
			.field("_url")
			.field("_user")
			.field("_userLabel")
		.build();
        public final Schema tokensSpec = Schema.builder("_loginlist__list__tokens", true, JsonValues.STRING_PARSER)
        .build();

        final SchemaSpecs specs = new SchemaSpecs(aliasesSpec, listSpec, tokensSpec);

		@Override
	    public Loginlist merge(Loginlist oldModel, Loginlist newModel, MergeContext mergeContext) {
			final Loginlist newObject;
			final Presence oldPresence = oldModel != null ? oldModel.presence : null;
			final Presence newPresence = newModel.presence;
			// When neither aliases nor list changed, the root row is not saved; child tables are
			// still merged below and can still mark the model changed.
			if (oldPresence != null
					&& !JsonValues.isChanged(oldPresence.hasAliases, newPresence.hasAliases, oldModel.aliases, newModel.aliases)
					&& !JsonValues.isChanged(oldPresence.hasList, newPresence.hasList, oldModel.list, newModel.list)) {
				newObject = null;
			} else {
				// The new model's present fields override the old ones, and fields absent in
				// newModel keep their old values.
				newObject = oldModel != null ? new Builder(oldModel)
					.copyFrom(newModel) 
					.build() : newModel;
				Loginlist finalNewObject = newObject;
				mergeContext.record(newObject, rootSpec, schemaWriter -> write(schemaWriter, finalNewObject));
			}
            mergeContext.mergeList(aliasesSpec, newModel, null,

                           oldModel != null ? oldModel.aliases != null ? oldModel.aliases : null : null, newModel != null ? newModel.aliases != null ? newModel.aliases : null : null,
                           JsonValues.STRING_PARSER);

            // For each list entry, its tokens are merged into the nested tokens table via the
            // per-template callback.
            mergeContext.mergeList(listSpec, newModel, null,

                           oldModel != null ? oldModel.list != null ? oldModel.list : null : null, newModel != null ? newModel.list != null ? newModel.list : null : null,
                           PayWallTemplate.CODEC, (schema, oldRepModel, newRepModel) ->

                               mergeContext.mergeList(tokensSpec, newModel, schema,

                                              oldRepModel != null ? oldRepModel.tokens != null ? oldRepModel.tokens : null : null,
                                              newRepModel != null ? newRepModel.tokens != null ? newRepModel.tokens : null : null,
                                              JsonValues.STRING_PARSER));

            // Returns null when the merge changed nothing; otherwise the merged object, rebuilt if
            // the root row was skipped.
            if (mergeContext.changed().contains(newModel)) {
	             return newObject != null ? newObject : oldModel != null ? new Builder(oldModel)
                        .copyFrom(newModel)
                        .build() : newModel;
            } else return null;
	    }

		@Override
		public Schema rootSchema() {
			return rootSpec;
		}

		@Override
		public String typeName() {
			return "loginlist";
		}

        @Override
        public Builder read(FieldReader reader, SchemaSpecs specs) {
            final Builder builder = new Builder();
            // Fields are read in column order, aliases, hash then list; each is read only while the
            // reader has more data, so a shorter record leaves later fields unset. The hash value is
            // discarded because hash is always the constant "1".
            if (reader.readFlag()) {
                reader.readValue(specs.aliasesSpec, null, value -> builder.setAliases((Map) value));
            }
            if (reader.readFlag()) {
                reader.readValue(null, null, value -> { });
            }
            if (reader.readFlag()) {
                reader.readValue(specs.listSpec, specs.tokensAdapter, value -> builder.setList((List) value));
            }
            return builder;
        }

		@Override
        public void write(FieldWriter writer, Loginlist _loginlist) {
			// Write order must match the rootSpec column order: aliases, hash, list.
			writer.write(_loginlist.aliases, _loginlist.presence.hasAliases);
			writer.write(_loginlist.hash, _loginlist.presence.hasHash);
			writer.write(_loginlist.list, _loginlist.presence.hasList);
		}

        @Override
        public ObjectType getSpecs() {
            return specs;
        }
	}
}
