package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.codec.Url;
import com.garlelio.sdk2.api.generated.enums.*;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;

import java.util.List;
import java.util.Map;

/**
 * The answer to a plain "get": the user's list counts and a message for the user.
 * Fields the type does not know are kept as extras, so the json it was parsed from is what
 * toJson gives back.
 */
public class Get implements Parcelable, NodeAction, Authenticated, com.garlelio.sdk2.api.Thing {

	/**
	 * Bound to fromJson, so a null input or a json null gives null rather than an empty Get.
	 */
	public static final Parser<Get> PARSER = Get::fromJson;

	public final ListCounts listCounts;
	public final UserMessage userMessage;

	/** Which fields were given, even as null. */
	public final Presence presence;

	private final ObjectNode extras;
	private final List<String> unknownIds;

	/**
	 * Filled only from the builder's has-flags. A field given as null is present here, and a field
	 * never set is not.
	 */
	public static class Presence {
		public final boolean listCounts;
		public final boolean userMessage;

		private Presence(Builder b) {
			this.listCounts = b.hasListCounts;
			this.userMessage = b.hasUserMessage;
		}
	}

	private Get(Builder builder) {
		this.listCounts = JsonValues.copy(builder.listCounts);
		this.userMessage = JsonValues.copy(builder.userMessage);
		this.presence = new Presence(builder);
		this.extras = JsonValues.copyNode(builder.extras);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * The input must be an object node, or the cast fails. It is deep-copied first, so removing
	 * the known keys leaves the caller's node unchanged and leaves only the unread keys for the
	 * extras. A key holding json null still counts as given: {"user_message": null} gives a null
	 * userMessage with presence.userMessage true.
	 */
	public static Get fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		ObjectNode src = ((ObjectNode) json).deepCopy();
		Builder builder = new Builder();
		JsonNode value;
		if ((value = src.remove("list_counts")) != null) builder.setListCounts(ListCounts.fromJson(value));
		if ((value = src.remove("user_message")) != null) builder.setUserMessage(UserMessage.fromJson(value));
		builder.setUnknownIds(JsonValues.readList(src.remove("_unknownIds"), JsonValues.STRING_PARSER));
		if (src.size() > 0) builder.setExtras(src);
		return builder.build();
	}

	public static Get parse(JsonNode json) {
		return fromJson(json);
	}

	@Override
	public ObjectNode toJson() {
		// Only present fields are written, and a present null is written as json null, so a
		// missing key stays missing. Extras are added after the fields, so an extras key with a
		// field's name replaces that field. _unknownIds is put last.
		ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (presence.listCounts) json.set("list_counts", JsonValues.toJsonValue(listCounts) != null ? JsonValues.toJsonValue(listCounts) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (presence.userMessage) json.set("user_message", JsonValues.toJsonValue(userMessage) != null ? JsonValues.toJsonValue(userMessage) : com.fasterxml.jackson.databind.node.NullNode.getInstance());
		if (extras != null) json.setAll(extras);
		JsonValues.put(json, "_unknownIds", unknownIds);
		return json;
	}

	@Override
	public Parser getParser() {
		return PARSER;
	}

	@Override
	public String getTypeName() {
		return "Get";
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.USER;
	}

	/**
	 * Returns a deep copy, so changing it does not change this object.
	 */
	@Override
	public ObjectNode getNode() {
		return extras != null ? extras.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}

	@Override
	public void accept(Visitable.Visitor visitor) {
		if (listCounts != null) visitor.visit(listCounts, false);
		if (userMessage != null) visitor.visit(userMessage, false);
	}

	@Override
	public int hashCode() {
		return hashCode(EqualityMode.IDENTITY);
	}

	@Override
	public boolean equals(Object o) {
		return equals(EqualityMode.IDENTITY, o);
	}

	/**
	 * IDENTITY looks only at the identifying fields (all fields where the type has none);
	 * STATE and FLAT_SIZED at every field and the extras.
	 */
	@Override
	public int hashCode(EqualityMode mode) {
		// A null mode means IDENTITY. Every mode hashes both fields and then the extras. With a
		// and b as the field hashes and c as the extras hash, h = 961a + 31b + c, wrapping on int
		// overflow.
		if (mode == null) mode = EqualityMode.IDENTITY;
		int h = 0;
		h = 31 * h + Equality.hash(mode, listCounts);
		h = 31 * h + Equality.hash(mode, userMessage);
		if (mode != EqualityMode.IDENTITY || true) h = 31 * h + (extras != null ? extras.hashCode() : 0);
		return h;
	}

	@Override
	public boolean equals(EqualityMode mode, Object o) {
		// A null mode means IDENTITY. Every mode compares both fields and the extras, as
		// hashCode(mode) hashes them; a change to one must be made in the other.
		if (mode == null) mode = EqualityMode.IDENTITY;
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Get that = (Get) o;
		if (!Equality.areEqual(mode, listCounts, that.listCounts)) return false;
		if (!Equality.areEqual(mode, userMessage, that.userMessage)) return false;
		if ((mode != EqualityMode.IDENTITY || true) && !JsonComparator.areEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
		return true;
	}

	@Override
	public String toString() {
		return getTypeName() + toJson();
	}

	public static final Parcelable.Creator<Get> CREATOR = new Parcelable.Creator<Get>() {
		@Override
		public Get createFromParcel(Parcel in) {
			// The parcel carries only the toJson string, so presence, extras and unknown ids
			// survive the trip.
			return fromJson(JsonValues.parse(in.readString()));
		}

		@Override
		public Get[] newArray(int size) {
			return new Get[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(toJson().toString());
	}

	/** What a generic reader sets on a get under construction. */
	public interface GetBuilder {
		GetBuilder setListCounts(ListCounts listCounts);

		GetBuilder setUserMessage(UserMessage userMessage);
	}

	public static class Builder implements ModelBuilder, Get.GetBuilder {

		protected ListCounts listCounts;
		private boolean hasListCounts;
		protected UserMessage userMessage;
		private boolean hasUserMessage;
		private ObjectNode extras;
		private List<String> unknownIds;

		public Builder() {
		}

		/**
		 * Only fields marked present in base are set, so base's presence carries over. Extras and
		 * unknown ids are taken as they are and copied when the object is built.
		 */
		public Builder(Get base) {
			if (base == null) return;
			if (base.presence.listCounts) setListCounts(base.listCounts);
			if (base.presence.userMessage) setUserMessage(base.userMessage);
			extras = base.extras;
			unknownIds = base.unknownIds;
		}

		public Builder setListCounts(ListCounts listCounts) {
			// The flag is set even for a null value; that is how "given as null" is recorded.
			this.hasListCounts = true;
			this.listCounts = JsonValues.copy(listCounts);
			return this;
		}

		public Builder setUserMessage(UserMessage userMessage) {
			this.hasUserMessage = true;
			this.userMessage = JsonValues.copy(userMessage);
			return this;
		}

		public Builder setExtras(ObjectNode extras) {
			this.extras = extras;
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

		@Override
		public Get build() {
			return new Get(this);
		}
	}
}
