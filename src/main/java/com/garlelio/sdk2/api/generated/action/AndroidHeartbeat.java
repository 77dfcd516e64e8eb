/*
 * Models a heartbeat action that round-trips through JSON: fromJson removes each known key from a
 * deep copy of the input, hands typed values to Builder setters that also raise presence flags,
 * and build() freezes those flags into Fields. toJson writes back the flagged fields, then any
 * leftover unrecognized keys, then "_unknownIds". cacheKey, equals and hashCode compare or key on
 * the same typed fields, with unrecognized JSON held separately. Parceling stores only the JSON
 * string, so writeToParcel and CREATOR rely on toJson and fromJson agreeing.
 */
package com.garlelio.sdk2.api.generated.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Equality;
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

public class AndroidHeartbeat implements Parcelable, NodeAction, Authenticated, Action {

	/**
	 * Delegates to fromJson, so it yields null for a null or JSON-null node.
	 */
	public static final Parser<AndroidHeartbeat> PARSER = AndroidHeartbeat::fromJson;

	/**
	 * Separates a field that was set, possibly to null, from one never set; toJson and cacheKey
	 * emit a key only when its flag is true.
	 */
	public final Fields fields;
	public final String actionName = "android_heartbeat";
	public final Timestamp time;
	public final ActionContext context;
	public final Timestamp firstRunTime;
	public final Timestamp firstLoginTime;
	public final Timestamp lastLoginTime;
	/**
	 * Holds JSON keys fromJson did not recognize; toJson writes them back and equals compares
	 * them.
	 */
	private final ObjectNode unknowns;
	private final List<String> unknownIds;

	/**
	 * Instances built here always have present set to true; the other flags are copied from
	 * FlagsBuilder when build() runs.
	 */
	public static class Fields {
		public final boolean present;
		public final boolean time;
		public final boolean context;
		public final boolean firstRunTime;
		public final boolean firstLoginTime;
		public final boolean lastLoginTime;

		private Fields(FlagsBuilder flags) {
			present = true;
			time = flags.time;
			context = flags.context;
			firstRunTime = flags.firstRunTime;
			firstLoginTime = flags.firstLoginTime;
			lastLoginTime = flags.lastLoginTime;
		}
	}

	public static class Builder implements ModelBuilder {

		/**
		 * Each setter sets its flag even when passed null, which is what makes an explicit null
		 * count as present.
		 */
		private FlagsBuilder flags = new FlagsBuilder();
		protected Timestamp time;
		protected ActionContext context;
		protected Timestamp firstRunTime;
		protected Timestamp firstLoginTime;
		protected Timestamp lastLoginTime;
		private ObjectNode unknowns;
		private List<String> unknownIds;

		/**
		 * A null argument still marks time as present, so toJson will write a "time" key for it.
		 */
		public Builder setTime(Timestamp time) {
			this.flags.time = true;
			this.time = JsonValues.copy(time);
			return this;
		}

		public Builder setContext(ActionContext context) {
			this.flags.context = true;
			this.context = JsonValues.copy(context);
			return this;
		}

		public Builder setFirstRunTime(Timestamp firstRunTime) {
			this.flags.firstRunTime = true;
			this.firstRunTime = JsonValues.copy(firstRunTime);
			return this;
		}

		public Builder setFirstLoginTime(Timestamp firstLoginTime) {
			this.flags.firstLoginTime = true;
			this.firstLoginTime = JsonValues.copy(firstLoginTime);
			return this;
		}

		public Builder setLastLoginTime(Timestamp lastLoginTime) {
			this.flags.lastLoginTime = true;
			this.lastLoginTime = JsonValues.copy(lastLoginTime);
			return this;
		}

		/**
		 * Stored as given; the constructor passes it through JsonValues.copyNode.
		 */
		public Builder setUnknowns(ObjectNode node) {
			this.unknowns = node;
			return this;
		}

		public Builder setUnknownIds(List<String> ids) {
			this.unknownIds = ids;
			return this;
		}

		@Override
		public Model buildModel() {
			return build();
		}

		/**
		 * Each call snapshots the current flags into a new Fields, so one Builder can build
		 * several instances.
		 */
		public AndroidHeartbeat build() {
			return new AndroidHeartbeat(this, new Fields(flags));
		}
	}

	private static class FlagsBuilder {
		private final boolean present = true;
		private boolean time;
		private boolean context;
		private boolean firstRunTime;
		private boolean firstLoginTime;
		private boolean lastLoginTime;
	}

	private AndroidHeartbeat(Builder builder, Fields fields) {
		this.fields = fields;
		this.time = JsonValues.copy(builder.time);
		this.context = JsonValues.copy(builder.context);
		this.firstRunTime = JsonValues.copy(builder.firstRunTime);
		this.firstLoginTime = JsonValues.copy(builder.firstLoginTime);
		this.lastLoginTime = JsonValues.copy(builder.lastLoginTime);
		this.unknowns = JsonValues.copyNode(builder.unknowns);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Non-object input such as an array fails the ObjectNode cast. Example:
	 * {"action":"android_heartbeat","time":…,"foo":1} sets time, drops action and leaves {"foo":1}
	 * as unknowns.
	 */
	public static AndroidHeartbeat fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		// Keys are removed from a deep copy so the caller's node is left intact.
		ObjectNode unparsed = (ObjectNode) node.deepCopy();
		Builder builder = new Builder();

		// remove returns null only when the key is absent; a JSON null value still comes back as a
		// node, so the field is flagged.
		JsonNode time = unparsed.remove("time");
		if (time != null) {
			builder.setTime(JsonValues.toTimestamp(time));
		}

		JsonNode context = unparsed.remove("context");
		if (context != null) {
			builder.setContext(ActionContext.fromJson(context));
		}

		JsonNode firstRunTime = unparsed.remove("first_run_time");
		if (firstRunTime != null) {
			builder.setFirstRunTime(JsonValues.toTimestamp(firstRunTime));
		}

		JsonNode firstLoginTime = unparsed.remove("first_login_time");
		if (firstLoginTime != null) {
			builder.setFirstLoginTime(JsonValues.toTimestamp(firstLoginTime));
		}

		JsonNode lastLoginTime = unparsed.remove("last_login_time");
		if (lastLoginTime != null) {
			builder.setLastLoginTime(JsonValues.toTimestamp(lastLoginTime));
		}

		// The action name is fixed by this class; without this removal "action" would remain among
		// the unknowns.
		unparsed.remove("action");

		// Removed before the size check below so it never counts as an unknown key; when absent,
		// readStringList receives null.
		JsonNode unknownIds = unparsed.remove("_unknownIds");
		builder.setUnknownIds(JsonValues.readStringList(unknownIds, JsonValues.STRING_PARSER));

		// An object with nothing left over leaves unknowns null rather than empty.
		if(unparsed.size() > 0) {
			builder.setUnknowns(unparsed);
		}

		return builder.build();
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

		// "action" is always written; the flagged fields follow in alphabetical key order.
		node.put("action", JsonValues.toJsonValue(actionName));
		if (fields.context) {
			node.put("context", JsonValues.toJsonValue(context));
		}
		if (fields.firstLoginTime) {
			node.put("first_login_time", JsonValues.toJsonValue(firstLoginTime));
		}
		if (fields.firstRunTime) {
			node.put("first_run_time", JsonValues.toJsonValue(firstRunTime));
		}
		if (fields.lastLoginTime) {
			node.put("last_login_time", JsonValues.toJsonValue(lastLoginTime));
		}
		if (fields.time) {
			node.put("time", JsonValues.toJsonValue(time));
		}

		// Applied after the known fields, so an unknown key with a known field's name replaces
		// that field's value.
		if (unknowns != null) {
			node.putAll(unknowns);
		}

		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));

		return node;
	}

	@Override
	public String cacheKey() {
		// Unlike toJson, this omits "action", the unknowns and "_unknownIds", so heartbeats
		// differing only in unrecognized keys share a key, e.g.
		// "Android_heartbeatAction{\"time\":…}".
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

		if (fields.context) {
			node.put("context", JsonValues.toJsonValue(context));
		}
		if (fields.firstLoginTime) {
			node.put("first_login_time", JsonValues.toJsonValue(firstLoginTime));
		}
		if (fields.firstRunTime) {
			node.put("first_run_time", JsonValues.toJsonValue(firstRunTime));
		}
		if (fields.lastLoginTime) {
			node.put("last_login_time", JsonValues.toJsonValue(lastLoginTime));
		}
		if (fields.time) {
			node.put("time", JsonValues.toJsonValue(time));
		}

		return getTypeName() + node.toString();
	}

	@Override
	public String toString() {
		return getTypeName() + toJson().toString();
	}

	@Override
	public void accept(Visitable.Visitor visitor) {
	}

	@Override
	public int hashCode() {
		return hashCode(Model.EqualityMode.IDENTITY);
	}

	@Override
	public int hashCode(Model.EqualityMode mode) {
		// Null and IDENTITY both fall back to STATE; only context's hash depends on the mode.
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

		int result = 0;

		result = 31 * result + (time != null ? time.hashCode() : 0);
		result = 31 * result + Equality.hash(mode, context);
		result = 31 * result + (firstRunTime != null ? firstRunTime.hashCode() : 0);
		result = 31 * result + (firstLoginTime != null ? firstLoginTime.hashCode() : 0);
		result = 31 * result + (lastLoginTime != null ? lastLoginTime.hashCode() : 0);

		// Values of listed unknown ids are mixed in first, then the whole unknowns node further
		// down.
		if (unknownIds != null && unknowns != null) {
			for (String id : unknownIds) {
				JsonNode n = unknowns.get(id);
				result = 31 * result + (n != null ? n.hashCode() : 0);
			}
		}

		result = 31 * result + (actionName != null ? actionName.hashCode() : 0);
		result = 31 * result + (unknowns != null ? unknowns.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return equals(Model.EqualityMode.IDENTITY, o);
	}

	@Override
	public boolean equals(Model.EqualityMode mode, Object o) {
		// Normalized the same way as hashCode so both use the same mode for context.
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;

		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AndroidHeartbeat that = (AndroidHeartbeat) o;

		// Checks the union of both id lists; an id missing from one side's unknowns is compared as
		// null against the other's value.
		if (unknownIds != null || that.unknownIds != null) {
			Set<String> ids = new HashSet<>();

			if (unknownIds != null) {
				ids.addAll(unknownIds);
			}

			if (that.unknownIds != null) {
				ids.addAll(that.unknownIds);
			}

			for (String id : ids) {
				JsonNode theseSettings = unknowns != null ? unknowns.get(id) : null;
				JsonNode thoseSettings = that.unknowns != null ? that.unknowns.get(id) : null;

				if (!JsonComparator.areEqual(theseSettings, thoseSettings, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
					return false;
				}
			}
		}

		// Timestamps use plain equals, with two nulls counting as equal.
		if (time != null ? !time.equals(that.time) : that.time != null) return false;
		if (!Equality.areEqual(mode, context, that.context)) return false;
		if (firstRunTime != null ? !firstRunTime.equals(that.firstRunTime) : that.firstRunTime != null) return false;
		if (firstLoginTime != null ? !firstLoginTime.equals(that.firstLoginTime) : that.firstLoginTime != null)
			return false;
		if (lastLoginTime != null ? !lastLoginTime.equals(that.lastLoginTime) : that.lastLoginTime != null)
			return false;
		if (actionName != null ? !actionName.equals(that.actionName) : that.actionName != null) return false;

		// Compares the entire unknowns objects, including keys not listed in unknownIds, using the
		// ANY_NUMERICAL comparator mode.
		if (!JsonComparator.areEqual(unknowns, that.unknowns, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

		return true;
	}

	@Override
	public Parser getParser() {
		return PARSER;
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy, so changes by the caller do not reach this instance's unknowns.
		return unknowns != null ? unknowns.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		// Returns the stored list itself, not a copy.
		return unknownIds;
	}

	@Override
	public Map<String, Object> toMap() {
		// Only context is exposed here; the timestamps are not included.
		Map<String, Object> map = new HashMap<>();
		map.put("context", context);
		return map;
	}

	@Override
	public AuthType getAuthType() {
		// Declares that sending this action does not require a signed-in user.
		return AuthType.USER_OPTIONAL;
	}

	@Override
	public ActionContext getContext() {
		return context;
	}

	@Override
	public Timestamp getTime() {
		return time;
	}

	@Override
	public String getTypeName() {
		// Used as the prefix in cacheKey and toString.
		return "Android_heartbeatAction";
	}

	// Actions carry no state to merge or identify.
	@Override
	public AndroidHeartbeat merge(Model other) {
		return null;
	}

	@Override
	public AndroidHeartbeat identity() {
		return null;
	}

	@Override
	public boolean isIdentifiable() {
		return false;
	}

	@Override
	public String getActionName() {
		return actionName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flags argument is ignored; the whole model travels as its JSON text.
		dest.writeString(toJson().toString());
	}

	public static final Parcelable.Creator<AndroidHeartbeat> CREATOR = new Parcelable.Creator<AndroidHeartbeat>() {
		@Override
		public AndroidHeartbeat createFromParcel(Parcel source) {
			// Parses the string written by writeToParcel; the presence flags survive because
			// toJson writes exactly the keys that were set.
			return fromJson(JsonValues.parse(source.readString()));
		}

		@Override
		public AndroidHeartbeat[] newArray(int size) {
			return new AndroidHeartbeat[size];
		}
	};
}
