/*
 * Models a notification impression that carries one optional string, and passes any unrecognized
 * JSON properties through untouched. fromJson takes "cxt_notification_id" and "_unknownIds" out of
 * a deep copy of the input, keeps whatever is left as extras, and hands all of it to
 * ImpressionBuilder. build() freezes the builder's set-flags into an ImpressionPresence, and
 * toJson checks that presence so it only emits fields that were set. Parceling writes toJson() as
 * a single string, and CREATOR feeds it back through fromJson, so those two must stay in step. The
 * adapter is a separate field-by-field path that puts a presence flag before each value.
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

public class NotificationImpression implements Parcelable, NodeAction, Authenticated {

	/**
	 * getFactory hands this parser out, so code holding only a Model can rebuild one of these from
	 * JSON.
	 */
	public final static Parser<NotificationImpression> FROM_JSON = NotificationImpression::fromJson;

	public static class NotificationImpressionAdapter
			implements Codec<NotificationImpression, FieldWriter, FieldReader, ObjectType> {

		@Override
		public void write(FieldWriter modelWriter, NotificationImpression model) {
			writeValue(modelWriter, model, true);
		}

		/**
		 * When present is true, the model is written first and then notificationId paired with its
		 * presence flag. read consumes a flag and then a string, so the field order here must
		 * match read.
		 */
		public void writeValue(FieldWriter writer, NotificationImpression model, boolean present) {
			// When not present, only the version number is written and the field is skipped
			// entirely.
			if (present == false) {
				writer.writeInt(2);
				return;
			}
			if (model == null) {
				writer.write(model, true);
				return;
			}
			writer.write(model, true);
			writer.write(model.notificationId, model.presence.notificationIdSet);
		}

		@Override
		public NotificationImpression.ImpressionBuilder read(FieldReader reader, ObjectType objectType) {
			NotificationImpression.ImpressionBuilder builder = new NotificationImpression.ImpressionBuilder();
			// The string is read only when the flag is true. An absent field therefore never calls
			// the setter, and its presence stays false, which is different from a field that was
			// set to null.
			if (reader.readFlag()) builder.setNotificationId(reader.readString());
			return builder;
		}

	}

	/**
	 * An instance of the PresenceFields grouping for this object, which is useful for evaluating the presence/absence of individual fields at runtime.
	 */
	public final ImpressionPresence presence;

	/**
	 * An optionally set notification_id parameter that is sent when present.
	 */
	public final String notificationId;

	/**
	 * Holds the properties fromJson did not map to a named field, so toJson can write them back.
	 * It is null when nothing was left over.
	 */
	private final ObjectNode extras;

	/**
	 * Taken from "_unknownIds". The keys it names are compared one by one in isEqualTo and folded
	 * into computeHash.
	 */
	private final List<String> unknownIds;

	/**
	 * Reached only through ImpressionBuilder.build(), which passes a presence made from the
	 * builder's flags at that moment.
	 */
	private NotificationImpression(ImpressionBuilder builder, ImpressionPresence presence) {
		this.presence = presence;
		this.notificationId = JsonValues.copy(builder.notificationId);
		this.extras = JsonValues.copyNode(builder.extras, new String[] {
		});
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	public static NotificationImpression fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		// The deep copy lets the recognized keys be removed without changing the caller's node. A
		// node that is not a JSON object fails this cast.
		ObjectNode rest = ((ObjectNode) node).deepCopy();
		NotificationImpression.ImpressionBuilder builder = new NotificationImpression.ImpressionBuilder();
		// Using remove rather than get keeps the key out of extras. Any node under the key, even a
		// JSON null, marks the field as set.
		JsonNode notificationIdNode = rest.remove("cxt_notification_id");
		if (notificationIdNode != null) builder.setNotificationId(JsonValues.asString(notificationIdNode));
		builder.setUnknownIds(JsonValues.readStringList(rest.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// For example, {"cxt_notification_id":"n1","x":5} leaves {"x":5} as extras. An input
		// holding only known keys leaves extras null.
		if (rest.size() > 0) builder.setExtras(rest);
		return builder.build();
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
		// Gated on the presence flag, so a field that was never set is left out instead of being
		// written.
		if (this.presence.notificationIdSet) node.put("cxt_notification_id", JsonValues.toJsonValue(this.notificationId));
		// putAll replaces same-named keys already in node, so an extras entry with the named
		// field's key would override it.
		if (this.extras != null) node.putAll(this.extras);
		JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(this.unknownIds));
		return node;
	}

	@Override
	public String getCacheKey() {
		return "NotificationImpression" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
	}

	@Override
	public String toString() {
		return getTypeName() + toJson().toString();
	}

	@Override
	public int hashCode() {
		return computeHash(Model.EqualityMode.IDENTITY);
	}


	@Override
	public int computeHash(Model.EqualityMode mode) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
		final int prime = 31;
		int result = 0;
		int extrasHash = 0;
		// Folds in the extras values named by unknownIds, in list order. For example, unknownIds
		// ["a"] with extras {"a":1} gives extrasHash = 31*0 + hash of node 1.
		if (this.unknownIds != null && this.extras != null) {
			for (String key : this.unknownIds) {
				JsonNode node = this.extras.get(key);
				extrasHash = prime * extrasHash + (node != null ? node.hashCode() : 0);
			}
		}
		result = prime * result + extrasHash;
		result = prime * result + (this.notificationId != null ? this.notificationId.hashCode() : 0);
		result = prime * result + (this.extras != null ? this.extras.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		return isEqualTo(Model.EqualityMode.IDENTITY, obj);
	}

	@Override
	public boolean isEqualTo(Model.EqualityMode mode, Object obj) {
		if (mode == null) mode = Model.EqualityMode.IDENTITY;
		if (mode == Model.EqualityMode.IDENTITY) mode = Model.EqualityMode.STATE;
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		NotificationImpression other = (NotificationImpression) obj;
		// Checks the union of both sides' unknown ids. A key missing on both sides compares null
		// with null and passes.
		if (unknownIds != null || other.unknownIds != null) {
			Set<String> allFieldIds = new HashSet<>();
			if (unknownIds != null) allFieldIds.addAll(unknownIds);
			if (other.unknownIds != null) allFieldIds.addAll(other.unknownIds);
			for (String id : allFieldIds) {
				JsonNode thisField = extras == null ? null : extras.get(id);
				JsonNode otherField = other.extras == null ? null : other.extras.get(id);
				if (JsonComparator.areEqual(thisField, otherField, JsonComparator.ComparisonMode.ANY_NUMERICAL) == false) {
					return false;
				}
			}
		}
		// This is a null-safe comparison: two null ids are equal, and a null id never equals a
		// non-null one.
		if (this.notificationId == null ? other.notificationId != null : !this.notificationId.equals(other.notificationId)) return false;
		if (JsonComparator.areEqual(extras, other.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL) == false) {
			return false;
		}
		return true;
	}


	public NotificationImpression bind(Model context) {
		return null;
	}

	@Override
	public Model withContext(Model context) {
		return bind(context);
	}

	@Override
	public Model asDraft() {
		return getRef();
	}

	@Override
	public Parser getFactory() {
		return FROM_JSON;
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy, so callers cannot change the extras held by this object.
		return extras == null ? null : extras.deepCopy();
	}

	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}

	@Override
	public Map<String, Object> getAttributes() {
		return new HashMap<>();
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.NONE;
	}

	@Override
	public void collectRefs(Visitable.Visitor collect) {}

	@Override
	public boolean isPending() {
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole state travels as one JSON string. createFromParcel parses it and runs
		// fromJson, so anything toJson leaves out is lost across a parcel.
		dest.writeString(toJson().toString());
	}

	public static final Parcelable.Creator<NotificationImpression> CREATOR = new Parcelable.Creator<NotificationImpression>() {
		@Override
		public NotificationImpression createFromParcel(Parcel source) {
			String jsonStr = source.readString();
			JsonNode json = JsonValues.parse(jsonStr);
			return NotificationImpression.fromJson(json);
		}

		@Override
		public NotificationImpression[] newArray(int size) {
			return new NotificationImpression[size];
		}
	};

	public static final NotificationImpressionAdapter ADAPTER = new NotificationImpressionAdapter();

	public NotificationImpression getRef() {
		return null;
	}

	@Override
	public String getTypeName() {
		return "NotificationImpression";
	}


	/**
	 * Copies the builder's boolean flags when the object is built, so later setter calls on the
	 * builder do not change objects already built.
	 */
	public static class ImpressionPresence {
		public final boolean notificationIdSet;

		private ImpressionPresence(ImpressionFlags flags) {
			this.notificationIdSet = flags.notificationIdSet;
		}

	}

	/**
	 * Setters return this for chaining. buildDraft just delegates to build.
	 */
	public static class ImpressionBuilder implements ModelBuilder {
		protected String notificationId;

		private ObjectNode extras;

		private List<String> unknownIds;

		private ImpressionFlags flags = new ImpressionFlags();

		public ImpressionBuilder() {
		}

		@Override
		public Model buildDraft() {
			return build();
		}

		/**
		 * An optionally set notification_id parameter that is sent when present.
		 * 
		 * @param notificationId The value to set on the field
		 */
		public ImpressionBuilder setNotificationId(String notificationId) {
			// The flag is set even when the argument is null, so setNotificationId(null) still
			// counts as present.
			flags.notificationIdSet = true;
			this.notificationId = JsonValues.copy(notificationId);
			return this;
		}

		public ImpressionBuilder setExtras(ObjectNode extras) {
			this.extras = extras;
			return this;
		}

		public ImpressionBuilder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		public NotificationImpression build() {
			// Each call makes a fresh presence from the current flags, so one builder can produce
			// several independent objects.
			return new NotificationImpression(this, new ImpressionPresence(flags));
		}

	}

	/**
	 * Mutable flags owned by the builder. They reach the model only through the copy made by
	 * ImpressionPresence.
	 */
	private static class ImpressionFlags {
		private boolean notificationIdSet;
	}

}
