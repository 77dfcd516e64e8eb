/*
 * Models the update_user_setting action as an immutable record of a time, a context, a setting key
 * and its value, plus any extra JSON fields it was parsed with. A Builder collects fields and
 * marks each setter call in a PresenceBuilder. build() snapshots those marks into a Presence,
 * which toJson and identityKey check so that a field never set is left out rather than emitted.
 * fromJson removes each known field from a copy of the input and keeps the rest as extra. Parcels
 * carry the toJson string back through fromJson, and equality and hashing cover the fields, extra
 * and the listed unknown ids.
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
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdateUserSetting implements Parcelable, NodeAction, Authenticated, Action {
	public final String actionName;
	/**
	 * Keys of extra named by the input's _unknownIds list; equals and hashCode compare the extra
	 * values under these keys one by one, and toJson writes the list back out.
	 */
	private final List<String> unknownIds;
	/**
	 * Records which setters were called; a field set to null still counts as present, so toJson
	 * and identityKey still emit its key.
	 */
	public final Presence presence;
	public final com.garlelio.sdk2.api.codec.Timestamp time;
	public final ActionContext context;
	public final String key;
	public final String value;
	/**
	 * JSON fields fromJson did not recognise, or null when none were left over; toJson merges them
	 * back in after the known fields.
	 */
	private final ObjectNode extra;

	@Override
	public TimeField actionTime() {
		return getTime();
	}

	@Override
	public Model defaultModel() {
		return buildDefault();
	}

	public UpdateUserSetting resolve(Model model) {
		return null;
	}

	@Override
	public Model resolveModel(Model model) {
		return resolve(model);
	}

	public UpdateUserSetting buildDefault() {
		return null;
	}

	private UpdateUserSetting(Builder builder, Presence presence) {
		// Always this constant, whatever the input held: fromJson discards the action field, and
		// toJson writes this value in its place.
		this.actionName = "update_user_setting";
		this.presence = presence;
		this.time = JsonValues.copy(builder.time);
		this.context = JsonValues.copy(builder.context);
		this.key = JsonValues.copy(builder.key);
		this.value = JsonValues.copy(builder.value);
		this.extra = JsonValues.copyNode(builder.extra, new String[0]);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}



	public static class Builder implements com.garlelio.sdk2.api.model.ModelBuilder {
		protected com.garlelio.sdk2.api.codec.Timestamp time;
		protected ActionContext context;
		protected String key;
		protected String value;
		private ObjectNode extra;
		private List<String> unknownIds;

		/**
		 * Mutable flags shared by all setters; build() copies them into a new Presence, so setter
		 * calls made after build() do not change objects already built.
		 */
		private PresenceBuilder presenceFlags = new PresenceBuilder();

		public Builder setTime(com.garlelio.sdk2.api.codec.Timestamp time) {
			presenceFlags.hasTime = true;
			this.time = JsonValues.copy(time);
			return this;
		}

		public Builder setContext(ActionContext context) {
			presenceFlags.hasContext = true;
			this.context = JsonValues.copy(context);
			return this;
		}

		public Builder setKey(String key) {
			presenceFlags.hasKey = true;
			this.key = JsonValues.copy(key);
			return this;
		}

		public Builder setValue(String value) {
			presenceFlags.hasValue = true;
			this.value = JsonValues.copy(value);
			return this;
		}

		/**
		 * Unlike the field setters, this sets no presence flag and stores the node as given; the
		 * constructor later runs it through copyNode.
		 */
		public Builder setExtra(ObjectNode node) {
			this.extra = node;
			return this;
		}

		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		public UpdateUserSetting build() {
			return new UpdateUserSetting(this, new Presence(presenceFlags));
		}

		@Override
		public Model buildModel() {
			return build();
		}
	}

	public static class Presence {
		public final boolean hasAction;
		public final boolean hasTime;
		public final boolean hasContext;
		public final boolean hasKey;
		public final boolean hasValue;

		private Presence(PresenceBuilder builder) {
			// No setter exists for the action name, so it is marked present unconditionally.
			hasAction = true;
			this.hasTime = builder.hasTime;
			this.hasContext = builder.hasContext;
			this.hasKey = builder.hasKey;
			this.hasValue = builder.hasValue;
		}
	}

	private static class PresenceBuilder {
		private final boolean hasAction;
		private boolean hasTime;
		private boolean hasContext;
		private boolean hasKey;
		private boolean hasValue;

		private PresenceBuilder() {
			hasAction = true;
		}
	}

	@Override
	public String typeName() {
		// Type label that differs from the action name; toString and identityKey put this string
		// in front of their JSON.
		return "Update_user_settingAction";
	}

	public static final Parser<UpdateUserSetting> FACTORY = UpdateUserSetting::fromJson;

	@Override
	public String getActionName() {
		return "update_user_setting";
	}

	public static UpdateUserSetting fromJson(JsonNode jsonNode) {
		if (jsonNode == null || jsonNode.isNull()) {
			return null;
		}
		// The cast throws ClassCastException for a non-object node; working on a deep copy lets
		// the removals below strip fields without touching the caller's node.
		ObjectNode node = ((ObjectNode) jsonNode).deepCopy();
		Builder builder = new Builder();
		JsonNode f;
		// Each known field is removed as it is read so only unrecognised ones remain; for
		// {"key":"k","action":"update_user_setting","x":1} key is set with hasKey true, hasTime
		// stays false, action is dropped and extra becomes {"x":1}.
		f = node.remove("time");
		if (f != null) builder.setTime(JsonValues.toTimestamp(f));
		f = node.remove("context");
		if (f != null) builder.setContext(ActionContext.fromJson(f));
		f = node.remove("key");
		if (f != null) builder.setKey(JsonValues.asString(f));
		f = node.remove("value");
		if (f != null) builder.setValue(JsonValues.asString(f));
		node.remove("action");
		// Removed before the size check so the list itself never lands in extra.
		builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// Whatever fields are left over are kept as they came
		if (node.size() > 0) {
			builder.setExtra(node);
		}
		return builder.build();
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		// Written unconditionally, unlike the presence-guarded fields that follow.
		node.put("action", JsonValues.toJsonValue(this.actionName));
		if (presence.hasContext) node.put("context", JsonValues.toJsonValue(this.context));
		if (presence.hasKey) node.put("key", JsonValues.toJsonValue(this.key));
		if (presence.hasTime) node.put("time", JsonValues.toJsonValue(this.time));
		if (presence.hasValue) node.put("value", JsonValues.toJsonValue(this.value));
		// Merged last, so an extra entry named like a known field replaces the value written
		// above; fromJson never produces such an entry because it removes those names first.
		if (this.extra != null) node.putAll(this.extra);
		com.garlelio.sdk2.api.codec.JsonValues.put(node, "_unknownIds", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.unknownIds));
		return node;
	}

	@Override
	public String identityKey() {
		// Built only from the present fields in a fixed order, leaving out extra and the unknown
		// ids; an action with only key set yields the type label followed by a JSON object holding
		// key alone.
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (presence.hasContext) node.put("context", JsonValues.toJsonValue(this.context));
		if (presence.hasKey) node.put("key", JsonValues.toJsonValue(this.key));
		if (presence.hasTime) node.put("time", JsonValues.toJsonValue(this.time));
		if (presence.hasValue) node.put("value", JsonValues.toJsonValue(this.value));
		return "Update_user_settingAction" + node.toString();
	}

	@Override
	public String toString() {
		return typeName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		return hashCode(EqualityMode.IDENTITY);
	}

	@Override
	public int hashCode(EqualityMode equalityMode) {
		// A null mode falls back to IDENTITY and IDENTITY is treated as STATE, so hashCode() and
		// hashCode(IDENTITY) equal hashCode(STATE); context is the only field hashed through the
		// mode.
		if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
		if (equalityMode == EqualityMode.IDENTITY) equalityMode = EqualityMode.STATE;
		int result = 0;
		result = 31 * result + (time != null ? time.hashCode() : 0);
		result = 31 * result + Equality.hash(equalityMode, context);
		result = 31 * result + (key != null ? key.hashCode() : 0);
		result = 31 * result + (value != null ? value.hashCode() : 0);
		// Each listed unknown id adds the extra value under that key, in list order, with 0 for an
		// absent key; extra is also hashed whole further down.
		if (unknownIds != null && extra != null) {
			for (String id : unknownIds) {
				JsonNode node = extra.get(id);
				result = 31 * result + (node != null ? node.hashCode() : 0);
			}
		}
		result = 31 * result + (actionName != null ? actionName.hashCode() : 0);
		result = 31 * result + (extra != null ? extra.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		return equals(EqualityMode.IDENTITY, obj);
	}

	@Override
	public boolean equals(EqualityMode equalityMode, Object obj) {
		// Same mode mapping as hashCode, so plain equals compares context with STATE semantics.
		if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
		if (equalityMode == EqualityMode.IDENTITY) equalityMode = EqualityMode.STATE;
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		UpdateUserSetting that = (UpdateUserSetting) obj;

		// Takes the union of both objects' unknown ids and compares the extra value under each
		// with the same ANY_NUMERICAL comparison later used for extra as a whole; a key missing on
		// both sides compares null with null.
		if (unknownIds != null || that.unknownIds != null) {
			Set<String> unknowns = new HashSet<>();
			if (unknownIds != null) unknowns.addAll(unknownIds);
			if (that.unknownIds != null) unknowns.addAll(that.unknownIds);
			for (String unknown : unknowns) {
				JsonNode a = extra != null ? extra.get(unknown) : null;
				JsonNode b = that.extra != null ? that.extra.get(unknown) : null;
				if (!JsonComparator.areEqual(a, b, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}
		// Presence flags are not compared, so a field set to null and a field never set count as
		// equal.
		if (time != null ? !time.equals(that.time) : that.time != null) return false;
		if (!Equality.areEqual(equalityMode, context, that.context))
			return false;
		if (key != null ? !key.equals(that.key) : that.key != null)
			return false;
		if (value != null ? !value.equals(that.value) : that.value != null)
			return false;
		if (actionName != null ? !actionName.equals(that.actionName) : that.actionName != null)
			return false;
		if (!JsonComparator.areEqual(extra, that.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL))
			return false;

		return true;
	}

	@Override
	public Parser<UpdateUserSetting> getParser() {
		return FACTORY;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean isPartial() {
		return false;
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy, so callers cannot alter this object's extra; getUnknowns, by
		// contrast, returns the stored list itself.
		return extra != null ? extra.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}

	@Override
	public Map<String, Object> fieldMap() {
		// Only context is exposed; time, key and value are not put in the map.
		HashMap<String, Object> idMap = new HashMap<>();
		idMap.put("context", context);
		return idMap;
	}

	@Override
	public void accept(Visitable.Visitor visitor) {

	}

	@Override
	public AuthType getAuthType() {
		return AuthType.USER;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole action travels as one JSON string and flags are ignored; CREATOR parses it
		// back through fromJson, so presence survives only through which keys the JSON contains.
		dest.writeString(toJson().toString());
	}
	public static final Creator<UpdateUserSetting> CREATOR = new Creator<UpdateUserSetting>() {
		@Override
		public UpdateUserSetting createFromParcel(Parcel parcel) {
			return fromJson(JsonValues.parse(parcel.readString()));
		}

		@Override
		public UpdateUserSetting[] newArray(int i) {
			return new UpdateUserSetting[i];
		}
	};
	@Override
	public ActionContext getContext() {
		return context;
	}

	public Timestamp getTime() {
		return time;
	}

}
