/*
 * Models a send_guid action that carries an actions string, a guid and an ordered list of
 * per-action success flags, and converts it to and from JSON, Android parcels and a field-level
 * schema codec. A Builder collects values and records in PresenceBuilder which setters ran. Build
 * snapshots those flags into immutable PresenceFlags, and toJson, copyFrom and Schema.write
 * consult them so that only supplied fields are emitted. JSON keys the model does not recognise
 * are kept as extraFields, and those named in _unknownIds take part in equality and hashing.
 * IDENTITY equality compares actions, guid and the named unknowns, while other modes also compare
 * actionResults and every extra field.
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
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances are built only through Builder or Editor, since the constructor is private.
 */
public class SendGuid implements Parcelable, NodeAction, Authenticated {

	// Model Values
	public final String actions;
	
	public final String guid;
	
	/**
	 * An ordered list of whether each action was successful or not
	 * 
	 */
	public final List<Boolean> actionResults;
	
	// Additional properties
	private final PresenceFlags presence;
	/**
	 * Keys of extraFields whose values count toward IDENTITY equality and hashing; fromJson fills
	 * it from the _unknownIds member.
	 */
	private final List<String> unknownIds;
	/**
	 * Members left in the JSON object after fromJson removed every known key, or whatever a
	 * builder supplied directly.
	 */
	private final ObjectNode extraFields;

	/**
	 * The presence flags arrive as a separate snapshot, so later changes to the builder cannot
	 * alter which fields this instance reports as set.
	 */
	private SendGuid(Builder builder, PresenceFlags presence) {
		this.presence = presence;
		actions = JsonValues.copy(builder.actions);
		guid = JsonValues.copy(builder.guid);
		actionResults = JsonValues.copy(builder.actionResults);
		extraFields = JsonValues.copyNode(builder.extraFields, new String[0]);
		unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Creates a new instance by parsing a json node
	 */
	public static SendGuid fromJson(JsonNode node) {
		// Both a Java null and a JSON null yield a null model rather than an empty one.
		if (node == null || node.isNull()) return null;

		// A non-object node fails this cast with ClassCastException; the deep copy lets the
		// removals below leave the caller's tree untouched.
		ObjectNode on = ((ObjectNode) node).deepCopy();

		final Builder builder = new Builder();

		// Removing each known key as it is read leaves only unrecognised members in on, which is
		// what becomes extraFields.
		JsonNode node_actions = on.remove("actions");
		if (node_actions != null) {
			builder.setActions(JsonValues.asString(node_actions));
		}

		JsonNode node_guid = on.remove("guid");
		if (node_guid != null) {
			builder.setGuid(JsonValues.asString(node_guid));
		}

		JsonNode node_actionResults = on.remove("action_results");
		if (node_actionResults != null) {
			builder.setActionResults(JsonValues.readList(node_actionResults, JsonValues.BOOLEAN_PARSER));
		}

		// _unknownIds is removed too, so it is never stored among the extra fields it refers to.
		builder.setUnknownIds(JsonValues.readList(on.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// With no members left, extraFields stays null instead of becoming an empty object.
		if (on.size() > 0) {
			// Extra unknown fields
			builder.setExtraFields(on);
		}

		return builder.build();
	}

	/**
	 * Serializes the model to a person-friendly json tree.
	 */
	@Override
	public ObjectNode toJson() {
		final ObjectNode r = JsonValues.OBJECT_MAPPER.createObjectNode();

		// Keys are written only when their presence flag is set, so a field set explicitly to null
		// still gets a key while a never-set field is omitted.
		if (presence.hasActionResults) {
			r.put("action_results", JsonValues.toJsonValue(actionResults));
		}

		if (presence.hasActions) {
			r.put("actions", JsonValues.toJsonValue(actions));
		}

		if (presence.hasGuid) {
			r.put("guid", JsonValues.toJsonValue(guid));
		}


		// Extra fields
		if (extraFields != null) {
			// Extras are added after the model fields, so an extra with the same name as a model
			// key replaces that key's value.
			r.putAll(extraFields);
		}
		// Writing _unknownIds back lets fromJson rebuild the same unknown-id list after a round
		// trip, for example through a parcel.
		JsonValues.put(r, "_unknownIds", JsonValues.toJsonValue(unknownIds));

		return r;
	}

	/**
	 * A short representation of the action and its identifying fields
	 */
	@Override
	public String toActionString() {
		// Only the identifying fields, actions and guid, appear here; actionResults is left out.
		final ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		
		if (presence.hasActions) {
			node.put("actions", JsonValues.toJsonValue(actions));
		}
		
		if (presence.hasGuid) {
			node.put("guid", JsonValues.toJsonValue(guid));
		}
		
		return "send_guid" + node.toString();
	}

	@Override
	public String type() {
		return "send_guid";
	}

	/**
	 * Uses the full JSON, so unlike toActionString it includes actionResults and the extras.
	 */
	public String toString() {
		return type() + toJson().toString();
	}
	
	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}

	@Override
	public void accept(Visitable.Visitor visitor) {

	}

	@Override
	public int hashCode() {
		return hashCode(EqualityMode.IDENTITY);
	}
	
	@Override
	public int hashCode(EqualityMode kind) {
		// A null mode is treated as IDENTITY, matching hashCode() and equals(Object).
		if (kind == null) kind = EqualityMode.IDENTITY;
		
		// For example, with actions and guid both null and no unknown ids, the IDENTITY hash is 0.
		int hash = 0;

		//Field actions
		hash = hash + (actions != null ? actions.hashCode() : 0);
		//Field guid
		hash = 31 * hash + (guid != null ? guid.hashCode() : 0);

		// Unknown fields
		if (unknownIds != null && extraFields != null) {
			// Each value is looked up in extraFields by id, and a missing id contributes 0, so the
			// order of unknownIds affects the hash.
			for (String id: unknownIds) {
				final JsonNode val = extraFields.get(id);
				hash = 31 * hash + ((val != null) ? val.hashCode() : 0);
			}
		}

		// IDENTITY stops here, so two instances that differ only in actionResults or in extras not
		// named by unknownIds hash alike.
		if (kind == EqualityMode.IDENTITY) {
			return hash;
		}

		//Field actionResults
		hash = 31 * hash + (actionResults != null ? actionResults.hashCode() : 0);
		// Extra properties
		hash = 31 * hash + (extraFields != null ? extraFields.hashCode() : 0);
		
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		return equals(EqualityMode.IDENTITY, obj);
	}

	@Override
	public boolean equals(EqualityMode kind, Object obj) {
		if (kind == null) kind = EqualityMode.IDENTITY;
		
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SendGuid other = (SendGuid) obj;

		// Unknown fields
		if (unknownIds != null || other.unknownIds != null) {
			// Ids from both sides are combined, so an id named by only one instance still has to
			// match a value, or the absence of one, on the other.
			final Set<String> ids = new HashSet<>();
			if (unknownIds != null) ids.addAll(unknownIds);
			if (other.unknownIds != null) ids.addAll(other.unknownIds);
			for (String id: ids) {
				JsonNode val = (extraFields != null) ? extraFields.get(id) : null;
				JsonNode otherval = (other.extraFields != null) ? other.extraFields.get(id) : null;
				// With ANY_NUMERICAL, numbers are compared by the comparator's numeric rule
				// instead of by exact JSON node type.
				if (!JsonComparator.areEqual(val, otherval, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
					return false;
				}
			}
		}
		
		// Field actions
		if (actions != null ? !actions.equals(other.actions) : other.actions
				!= null) {
			return false;
		}

		// Field guid
		if (guid != null ? !guid.equals(other.guid) : other.guid
				!= null) {
			return false;
		}

		// IDENTITY equality ignores actionResults and the unnamed extras, in the same way as the
		// IDENTITY hash.
		if (kind == EqualityMode.IDENTITY) {
			return true;
		}

		// Field actionResults
		if (actionResults != null ? !actionResults.equals(other.actionResults) : other.actionResults
				!= null) {
			return false;
		}
		// Other modes compare all the extra fields, not only those named in unknownIds.
		if (!JsonComparator.areEqual(extraFields, other.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Parses instances from json
	 */
	public static final Parser<SendGuid> FACTORY = new Parser<SendGuid>() {
		@Override
		public SendGuid parse(JsonNode node) {
			return SendGuid.fromJson(node);
		}
	};

	public static final Schema SCHEMA = new Schema();

	@Override
	public Parser getParser() {
		return FACTORY;
	}

	/**
	 * Creates new instances, optionally starting from the values of an existing one.
	 */
	public static class Builder implements ModelBuilder {
		protected String actions;
		protected String guid;
		protected List<Boolean> actionResults;
		private ObjectNode extraFields;
		private List<String> unknownIds;

		private PresenceBuilder presence = new PresenceBuilder();

		public Builder() { }

		public Builder(SendGuid base) {
			copyFrom(base);
		}

		public Builder copyFrom(SendGuid base) {
			// Only fields the base marks as present are copied, so in a merge an absent field in
			// the incoming instance keeps the value already in this builder.
			if (base.presence.hasActions) {
				setActions(base.actions);
			}
			if (base.presence.hasGuid) {
				setGuid(base.guid);
			}
			if (base.presence.hasActionResults) {
				setActionResults(base.actionResults);
			}
			// Extras and unknown ids are replaced wholesale, even by null, not merged key by key.
			setExtraFields(base.extraFields);
			setUnknownIds(base.unknownIds);
			
			return this;
		}

		public Builder setActions(String val) {
			// The flag is set even when val is null, which is how a deliberately null field is
			// told apart from one never set.
			presence.hasActions = true;
			actions = JsonValues.copy(val);
			return this;
		}

		public Builder setGuid(String val) {
			presence.hasGuid = true;
			guid = JsonValues.copy(val);
			return this;
		}

		/**
		 * An ordered list of whether each action was successful or not
		 */
		public Builder setActionResults(List<Boolean> val) {
			presence.hasActionResults = true;
			actionResults = JsonValues.copy(val);
			return this;
		}

		public Builder setExtraFields(ObjectNode extraFields) {
			this.extraFields = extraFields;
			return this;
		}
		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}
		
		@Override
		public Model buildModel() {
			return build();
		}

		public SendGuid build() {
			// The presence flags are copied into a new PresenceFlags at this moment, so one
			// builder can produce several independent instances.
			return new SendGuid(this, new PresenceFlags(presence));
		}
	}

	/**
	 * Copies only the actions, the guid and the unknown fields of a base instance.
	 */
	public static class Editor implements ModelBuilder {

		private final Builder builder = new Builder();

		public Editor() { }

		public Editor(SendGuid base) {
			copyFrom(base);
		}

		@Override
		public Model buildModel() {
			return build();
		}

		public Editor copyFrom(SendGuid base) {
			if (base.presence.hasActions) {
				setActions(base.actions);
			}
			if (base.presence.hasGuid) {
				setGuid(base.guid);
			}
			setUnknownIds(base.unknownIds);
			// Only the extra fields named by the unknown ids are kept; actionResults and all other
			// extras are dropped, which makes copy() keep identity fields alone.
			if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && base.extraFields != null) {
				setExtraFields(base.extraFields.deepCopy().retain(builder.unknownIds));
			}
			
			return this;
		}

		public Editor setActions(String val) {
			builder.setActions(val);
			
			return this;
		}

		public Editor setGuid(String val) {
			builder.setGuid(val);
			
			return this;
		}

		/**
		 * Sets the ids of fields that are not defined in this model.
		 */
		public Editor setUnknownIds(List<String> unknownIds) {
			builder.setUnknownIds(unknownIds);

			return this;
		}

		/**
		 * Sets the values of fields that are not defined in this model.
		 */
		public Editor setExtraFields(ObjectNode extraFields) {
			builder.setExtraFields(extraFields);

			return this;
		}

		public SendGuid build() {
			return builder.build();
		}
	}

	/**
	 * Mutable flags owned by a single Builder; each setter turns one on and nothing turns it off.
	 */
	private static class PresenceBuilder {
		private boolean hasActions;
		private boolean hasGuid;
		private boolean hasActionResults;
		
		private PresenceBuilder() {
			
		}
	}

	/**
	 * Read-only copy of a builder's flags, held by each built instance.
	 */
	public static class PresenceFlags {
		public final boolean hasActions;
		public final boolean hasGuid;
		public final boolean hasActionResults;
		
		private PresenceFlags(PresenceBuilder b) {
			this.hasActions = b.hasActions;
			this.hasGuid = b.hasGuid;
			this.hasActionResults = b.hasActionResults;
		}
	}

	@Override
	public Model applyContext(Model context) {
		return withContext(context);
	}

	@Override
	public Model copyModel() {
		return copy();
	}

	@Override
	public boolean isAction() {
		return true;
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy, so callers cannot change the instance's extras through the result.
		return extraFields != null ? extraFields.deepCopy() : null;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> values = new HashMap<>();
		return values;
	}

	public SendGuid copy() {
		// Runs through Editor, so the copy keeps actions, guid and only the extras named by the
		// unknown ids.
		return new SendGuid.Editor(this).build();
	}

	/**
	 * This model has no values that depend on a context, so this returns null.
	 */
	public SendGuid withContext(Model context) {
		return null;
	}
	
	public static class Schema implements ModelMapper<SendGuid, FieldWriter, FieldReader, Schema.ActionResultsAdapter> {
		/**
		 * The fields are listed in the same order that write() emits them and read() consumes
		 * them.
		 */
		public final com.garlelio.sdk2.api.model.spec.Schema schema = com.garlelio.sdk2.api.model.spec.Schema
			.builder("_send_guid")
			.field("_action_results")
			.field("_actions")
			.field("_guid")
		    .build();

		public final com.garlelio.sdk2.api.model.spec.Schema actionResultsSchema = com.garlelio.sdk2.api.model.spec.Schema
		    .builder("_send_guid__action_results", false, JsonValues.BOOLEAN_PARSER)
		    .build();
		/**
		 * The adapter hands the action-results schema to read(), which uses it to decode the list
		 * value.
		 */
		final ActionResultsAdapter actionResultsAdapter = new ActionResultsAdapter(actionResultsSchema);
		
		@Override
		public String modelType() {
			return "send_guid";
		}

		@Override
		public com.garlelio.sdk2.api.model.spec.Schema getSchema() {
			return schema;
		}

		@Override
		public SendGuid merge(SendGuid existing, SendGuid incoming, MergeContext context) {
			// merged stays null when isUnchanged holds for the actionResults of the two instances.
			SendGuid merged = null;

			// When there is no existing instance, existingPresence stays null and the first branch
			// always runs.
			PresenceFlags existingPresence = existing != null ? existing.presence : null;
			PresenceFlags incomingPresence = incoming.presence;

			if (existingPresence == null || !JsonValues.isUnchanged(existingPresence.hasActionResults, incomingPresence.hasActionResults, existing.actionResults, incoming.actionResults)) {
	
					// Incoming values that are present override existing ones, while existing
					// values that incoming lacks are kept.
					merged = (existing != null) ? new Builder(existing).copyFrom(incoming).build() : incoming;
				final SendGuid finalMerged = merged;
				// The merged instance is recorded against the model schema, with write() supplying
				// its field values.
				context.record(finalMerged, schema, fw -> write(fw, finalMerged));
			}
			// The action-results list is merged separately against its own list schema, using
			// BOOLEAN_PARSER for its elements.
			context.mergeList(actionResultsSchema, incoming, null,
			    existing != null && existing.actionResults != null ? existing.actionResults : null,
			    incoming != null && incoming.actionResults != null ? incoming.actionResults : null,
			    JsonValues.BOOLEAN_PARSER);

			// A null result signals that the context saw no change for incoming; otherwise the
			// merged instance is returned, built at this point if the list merge alone caused the
			// change.
			if (context.changed().contains(incoming)) {
				return merged == null ? existing != null ? new Builder(existing).copyFrom(incoming).build() : incoming : merged;
			}
			
			return null;
		}

		@Override
		public ObjectType getObjectType() {
			return actionResultsAdapter;
		}

		@Override
		public void write(FieldWriter out, SendGuid object) {
			// Each value goes out with its presence flag, letting read() restore which fields were
			// set and not just their values.
			out.write(object.actionResults, object.presence.hasActionResults);
			out.write(object.actions, object.presence.hasActions);
			out.write(object.guid, object.presence.hasGuid);
		}

		@Override
		public Builder read(FieldReader in, ActionResultsAdapter adapter) {
			final Builder builder = new Builder();
			
			// Each readFlag call consumes the flag that write() put before one field, so these
			// blocks must stay in the same order as write().
			if (in.readFlag()) {
				// The list arrives through a callback and is cast to List<Boolean>, which relies
				// on the schema having been built with BOOLEAN_PARSER.
				in.readValue(adapter.schema, null, value -> {
					builder.setActionResults((List<Boolean>) value);
				});
			}
			if (in.readFlag()) {
				builder.setActions(in.readString());
			}
			if (in.readFlag()) {
				builder.setGuid(in.readString());
			}

			return builder;
		}

		public static class ActionResultsAdapter extends ObjectType {
			public final com.garlelio.sdk2.api.model.spec.Schema schema;

			public ActionResultsAdapter(com.garlelio.sdk2.api.model.spec.Schema schema) {
				super(schema);
				this.schema = schema;
			}
		}
	}

	@Override
	public AuthType getAuthType() {
		// Marks this action as authenticated by GUID.
		return AuthType.GUID;
	}

	@Override
	public int describeContents() {
		// Zero declares that the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole model travels as one JSON string, so extras and unknown ids survive the parcel
		// along with the regular fields.
		dest.writeString(toJson().toString());
	}

	public static final Parcelable.Creator<SendGuid> CREATOR = new Parcelable.Creator<SendGuid>() {
		@Override
		public SendGuid createFromParcel(Parcel source) {
			// Reverses writeToParcel by parsing the string and then rebuilding the model, presence
			// flags included, through fromJson.
			return SendGuid.fromJson(JsonValues.parse(source.readString()));
		}

		@Override
		public SendGuid[] newArray(int size) {
			return new SendGuid[size];
		}
	};
}
