/*
 * Holds one premium-subscription record of fourteen optional fields and converts it between a JSON
 * object, a field-by-field codec stream and an Android Parcel. Data enters through fromJson, the
 * codec's read method or the Builder setters, and every route ends in Builder.build, which
 * snapshots the values together with a per-field presence record. toJson writes back only the
 * fields marked present, then re-attaches any JSON properties the parser did not recognise.
 * Equality and hashing compare the field values and those unrecognised properties, but not the
 * presence flags. Parcel transport reuses the JSON form, so unrecognised properties survive a
 * round trip.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.Authenticated.AuthType;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Privacy;
import com.garlelio.sdk2.api.generated.enums.AppStore;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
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
 * Instances are built only through Builder, because the constructor is private; every field is
 * final once built.
 */
public class PremiumSubscriptionInfo implements Parcelable, NodeAction, Authenticated {
	/**
	 * Parser for PremiumSubscriptionInfo.
	 */
	public static final Parser<PremiumSubscriptionInfo> PARSER = PremiumSubscriptionInfo::fromJson;

	/**
	 * Rebuilds an instance from the JSON string that writeToParcel stores, so parcel contents are
	 * exactly the toJson output.
	 */
	public static final Parcelable.Creator<PremiumSubscriptionInfo> CREATOR = new Parcelable.Creator<PremiumSubscriptionInfo>() {
		@Override
		public PremiumSubscriptionInfo createFromParcel(Parcel p) {
			// The string is parsed and handed to fromJson, so a parcel holding a JSON null yields
			// null rather than an instance.
			return PremiumSubscriptionInfo.fromJson(JsonValues.parse(p.readString()));
		}

		@Override
		public PremiumSubscriptionInfo[] newArray(int size) {
			return new PremiumSubscriptionInfo[size];
		}
	};

	/**
	 * Mapper for PremiumSubscriptionInfo.
	 */
	public static final PremiumSubscriptionInfoMapper MAPPER = new PremiumSubscriptionInfoMapper();

	/**
	 * Streams the fields in a fixed order, each preceded by its presence flag; read consumes them
	 * in that same order.
	 */
	public static class PremiumSubscriptionInfoMapper implements Codec<PremiumSubscriptionInfo,FieldWriter,FieldReader, ObjectType> {
		@Override
		public void write(FieldWriter out, PremiumSubscriptionInfo data) {
			// The single-argument form always takes the branch that writes the object and its
			// fields.
			write(out, data, true);
		}

		/**
		 * When the flag is false, only the integer 15 is written and no field values follow;
		 * otherwise the object itself is written first.
		 */
		public void write(FieldWriter out, PremiumSubscriptionInfo data, boolean serializePolymorphicType) {
			if (!serializePolymorphicType) {
				out.writeInt(15);

			} else if (data == null) {
				out.write(data, true);

			} else {
				// Each value goes out with its presence flag, so a reader can tell a field that
				// was never set from one set to null.
				out.write(data, true);
				out.write(data.activeUntilDate, data.presence.hasActiveUntilDate);
				out.write(data.displayAmount, data.presence.hasDisplayAmount);
				out.write(data.isActive, data.presence.hasIsActive);
				out.write(data.orderId, data.presence.hasOrderId);
				out.write(data.purchaseDate, data.presence.hasPurchaseDate);
				out.write(data.renewDate, data.presence.hasRenewDate);
				out.write(data.source, data.presence.hasSource);
				out.write(data.sourceDisplay, data.presence.hasSourceDisplay);
				out.write(data.status, data.presence.hasStatus);
				out.write(data.subscriptionId, data.presence.hasSubscriptionId);
				out.write(data.subscriptionSource, data.presence.hasSubscriptionSource);
				out.write(data.subscriptionType, data.presence.hasSubscriptionType);
				out.write(data.subscriptionTypeId, data.presence.hasSubscriptionTypeId);
				out.write(data.usdAmount, data.presence.hasUsdAmount);
			}
		}

		@Override
		public Builder read(FieldReader in, ObjectType type) {
			Builder builder = new Builder();
			if (in.readPresence()) {
				builder.setActiveUntilDate(in.readString());
			}

			if (in.readPresence()) {
				builder.setDisplayAmount(in.readString());
			}

			if (in.readPresence()) {
				builder.setIsActive(in.readBoolean());
			}

			if (in.readPresence()) {
				builder.setOrderId(in.readString());
			}

			if (in.readPresence()) {
				builder.setPurchaseDate(in.readPrivacy());
			}

			if (in.readPresence()) {
				builder.setRenewDate(in.readPrivacy());
			}

			if (in.readPresence()) {
				// The stream carries the store as a string and converts it with fromString, while
				// the JSON path uses AppStore.fromJson on the node.
				builder.setSource(AppStore.fromString(in.readString()));
			}

			if (in.readPresence()) {
				builder.setSourceDisplay(in.readString());
			}

			if (in.readPresence()) {
				builder.setStatus(in.readInteger());
			}

			if (in.readPresence()) {
				builder.setSubscriptionId(in.readInteger());
			}

			if (in.readPresence()) {
				builder.setSubscriptionSource(in.readInteger());
			}

			if (in.readPresence()) {
				builder.setSubscriptionType(in.readString());
			}

			if (in.readPresence()) {
				builder.setSubscriptionTypeId(in.readInteger());
			}

			if (in.readPresence()) {
				builder.setUsdAmount(in.readString());
			}


			// Returns the Builder rather than a built instance, so the caller decides when to call
			// build.
			return builder;
		}
	}

	/**
	 * Presence of all fields.
	 */
	public final FieldPresence presence;

	/**
	 * A field holds null both when it was never set and when it was set to null; the matching
	 * presence flag tells the two cases apart.
	 */
	public final String activeUntilDate;

	public final String displayAmount;

	public final Boolean isActive;

	public final String orderId;

	public final Privacy purchaseDate;

	public final Privacy renewDate;

	public final AppStore source;

	public final String sourceDisplay;

	public final Integer status;

	public final Integer subscriptionId;

	public final Integer subscriptionSource;

	public final String subscriptionType;

	public final Integer subscriptionTypeId;

	public final String usdAmount;

	/**
	 * Holds the JSON properties left over after fromJson removed every known key, or null when
	 * none remained.
	 */
	private final ObjectNode unknownFields;
	/**
	 * Property names read from the "_unknownIds" entry; they drive the per-key checks in
	 * computeHash and computeEquals.
	 */
	private final List<String> unknownIds;

	/**
	 * @param builder The builder to build this object from. The builder will not be changed.
	 * @param presence The presence info of every field.
	 */
	private PremiumSubscriptionInfo(Builder builder, FieldPresence presence) {
		// Every value passes through JsonValues.immutable, and the presence object is created
		// fresh by build, so later setter calls on the same builder do not reach this instance.
		this.presence = presence;

		this.activeUntilDate = JsonValues.immutable(builder.activeUntilDate);
		this.displayAmount = JsonValues.immutable(builder.displayAmount);
		this.isActive = JsonValues.immutable(builder.isActive);
		this.orderId = JsonValues.immutable(builder.orderId);
		this.purchaseDate = JsonValues.immutable(builder.purchaseDate);
		this.renewDate = JsonValues.immutable(builder.renewDate);
		this.source = JsonValues.immutable(builder.source);
		this.sourceDisplay = JsonValues.immutable(builder.sourceDisplay);
		this.status = JsonValues.immutable(builder.status);
		this.subscriptionId = JsonValues.immutable(builder.subscriptionId);
		this.subscriptionSource = JsonValues.immutable(builder.subscriptionSource);
		this.subscriptionType = JsonValues.immutable(builder.subscriptionType);
		this.subscriptionTypeId = JsonValues.immutable(builder.subscriptionTypeId);
		this.usdAmount = JsonValues.immutable(builder.usdAmount);

		// The empty array is passed as the second argument of JsonValues.immutable for the
		// leftover-properties node.
		this.unknownFields = JsonValues.immutable(builder.unknownFields, new String[0]);
		this.unknownIds = JsonValues.immutable(builder.unknownIds);
	}

	/**
	 * Returns null for a missing or JSON-null tree; a tree that is not an object fails at the
	 * ObjectNode cast with a ClassCastException.
	 */
	public static PremiumSubscriptionInfo fromJson(JsonNode tree) {
		if (tree == null || tree.isNull()) {
			return null;
		}

		// Grab a copy of the tree that we can remove all of the properties we
		// consider known, so that we can tell if there are unknown fields left.
		ObjectNode copy = (ObjectNode) tree.deepCopy();
		// Only keys actually found in the JSON are passed to a setter, so only those fields end up
		// marked present.
		Builder builder = new Builder();

		{
			// remove both returns the value and deletes the key from the copy, which is what
			// leaves only unrecognised keys behind at the end.
			JsonNode instance = copy.remove("active_until_date");
			if (instance != null) {
				builder.setActiveUntilDate(JsonValues.asString(instance));
			}
		}

		{
			JsonNode instance = copy.remove("display_amount");
			if (instance != null) {
				builder.setDisplayAmount(JsonValues.asString(instance));
			}
		}

		{
			JsonNode instance = copy.remove("is_active");
			if (instance != null) {
				builder.setIsActive(JsonValues.asBoolean(instance));
			}
		}

		{
			JsonNode instance = copy.remove("order_id");
			if (instance != null) {
				builder.setOrderId(JsonValues.asString(instance));
			}
		}

		{
			JsonNode instance = copy.remove("purchase_date");
			if (instance != null) {
				builder.setPurchaseDate(JsonValues.asPrivacy(instance));
			}
		}

		{
			JsonNode instance = copy.remove("renew_date");
			if (instance != null) {
				builder.setRenewDate(JsonValues.asPrivacy(instance));
			}
		}

		{
			JsonNode instance = copy.remove("source");
			if (instance != null) {
				// Store values are converted by the enum's own JSON parser rather than through
				// JsonValues.
				builder.setSource(AppStore.fromJson(instance));
			}
		}

		{
			JsonNode instance = copy.remove("source_display");
			if (instance != null) {
				builder.setSourceDisplay(JsonValues.asString(instance));
			}
		}

		{
			JsonNode instance = copy.remove("status");
			if (instance != null) {
				builder.setStatus(JsonValues.asInteger(instance));
			}
		}

		{
			JsonNode instance = copy.remove("subscription_id");
			if (instance != null) {
				builder.setSubscriptionId(JsonValues.asInteger(instance));
			}
		}

		{
			JsonNode instance = copy.remove("subscription_source");
			if (instance != null) {
				builder.setSubscriptionSource(JsonValues.asInteger(instance));
			}
		}

		{
			JsonNode instance = copy.remove("subscription_type");
			if (instance != null) {
				builder.setSubscriptionType(JsonValues.asString(instance));
			}
		}

		{
			JsonNode instance = copy.remove("subscription_type_id");
			if (instance != null) {
				builder.setSubscriptionTypeId(JsonValues.asInteger(instance));
			}
		}

		{
			JsonNode instance = copy.remove("usd_amount");
			if (instance != null) {
				builder.setUsdAmount(JsonValues.asString(instance));
			}
		}


		// The "_unknownIds" entry is removed before the size check, so it never counts as an
		// unrecognised property itself.
		builder.setUnknownIds(JsonValues.asList(copy.remove("_unknownIds"), JsonValues.STRING_CONVERTER));
		// For example, {"status":3,"extra":1} sets status to 3 with hasStatus true and leaves
		// {"extra":1} as the unknown fields; {"status":3} leaves nothing, so unknownFields stays
		// null.
		if (copy.size() > 0) builder.setUnknownFields(copy);

		// Presence is snapshotted at this point, so only keys that were found in the JSON are
		// marked present.
		return builder.build();
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode result = JsonValues.NODE_FACTORY.createObjectNode();
		// A field set explicitly to null is still present and so is still written under its key.
		if (presence.hasActiveUntilDate) {
			result.put("active_until_date", JsonValues.toJsonValue(activeUntilDate));
		}

		if (presence.hasDisplayAmount) {
			result.put("display_amount", JsonValues.toJsonValue(displayAmount));
		}

		if (presence.hasIsActive) {
			result.put("is_active", JsonValues.toJsonValue(isActive));
		}

		if (presence.hasOrderId) {
			result.put("order_id", JsonValues.toJsonValue(orderId));
		}

		if (presence.hasPurchaseDate) {
			result.put("purchase_date", JsonValues.toJsonValue(purchaseDate));
		}

		if (presence.hasRenewDate) {
			result.put("renew_date", JsonValues.toJsonValue(renewDate));
		}

		if (presence.hasSource) {
			result.put("source", JsonValues.toJsonValue(source));
		}

		if (presence.hasSourceDisplay) {
			result.put("source_display", JsonValues.toJsonValue(sourceDisplay));
		}

		if (presence.hasStatus) {
			result.put("status", JsonValues.toJsonValue(status));
		}

		if (presence.hasSubscriptionId) {
			result.put("subscription_id", JsonValues.toJsonValue(subscriptionId));
		}

		if (presence.hasSubscriptionSource) {
			result.put("subscription_source", JsonValues.toJsonValue(subscriptionSource));
		}

		if (presence.hasSubscriptionType) {
			result.put("subscription_type", JsonValues.toJsonValue(subscriptionType));
		}

		if (presence.hasSubscriptionTypeId) {
			result.put("subscription_type_id", JsonValues.toJsonValue(subscriptionTypeId));
		}

		if (presence.hasUsdAmount) {
			result.put("usd_amount", JsonValues.toJsonValue(usdAmount));
		}


		// Leftover properties are added after the known keys, so a leftover key with the same name
		// as a known key replaces the value written above.
		if (unknownFields != null) result.putAll(unknownFields);
		// The "_unknownIds" entry is written back through JsonValues.put, which lets fromJson read
		// it again on the next parse.
		JsonValues.put(result, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return result;
	}

	@Override
	public String describe() {
		// The output contains only the type name and a freshly created empty object, never the
		// field values; toString is the call that shows them.
		return "PremiumSubscriptionInfo" + JsonValues.NODE_FACTORY.createObjectNode().toString();
	}

	@Override
	public String toString() {
		// Combines name() with the full toJson output, leftover properties included.
		return name() + toJson().toString();
	}

	@Override
	public int hashCode() {
		// Delegates with IDENTITY, which computeHash treats as STATE.
		return computeHash(EqualityMode.IDENTITY);
	}

	@Override
	public int computeHash(EqualityMode mode) {
		// A null mode becomes IDENTITY and then STATE; no other use of the mode follows, so every
		// mode yields the same hash.
		if (mode == null) mode = EqualityMode.IDENTITY;
		if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;

		int result = 0;
		// The per-key hash runs over unknownIds in list order, so two instances whose ids are the
		// same but listed in a different order can hash differently.
		if (unknownIds != null && unknownFields != null) {
			int unknownHash = 0;
			for (String id : unknownIds) {
				JsonNode field = unknownFields.get(id);
				unknownHash = 31 * unknownHash + (field != null ? field.hashCode() : 0);
			}
			result = 31 * result + unknownHash;
		}

		// Each field folds in as result = 31 * result + hash, with 0 for null; with only status =
		// 3 set and no unknowns, 3 is multiplied by 31 six more times, wrapping on int overflow.
		result = 31 * result + (activeUntilDate != null ? activeUntilDate.hashCode() : 0);
		result = 31 * result + (displayAmount != null ? displayAmount.hashCode() : 0);
		result = 31 * result + (isActive != null ? isActive.hashCode() : 0);
		result = 31 * result + (orderId != null ? orderId.hashCode() : 0);
		result = 31 * result + (purchaseDate != null ? purchaseDate.hashCode() : 0);
		result = 31 * result + (renewDate != null ? renewDate.hashCode() : 0);
		result = 31 * result + (source != null ? source.hashCode() : 0);
		result = 31 * result + (sourceDisplay != null ? sourceDisplay.hashCode() : 0);
		result = 31 * result + (status != null ? status.hashCode() : 0);
		result = 31 * result + (subscriptionId != null ? subscriptionId.hashCode() : 0);
		result = 31 * result + (subscriptionSource != null ? subscriptionSource.hashCode() : 0);
		result = 31 * result + (subscriptionType != null ? subscriptionType.hashCode() : 0);
		result = 31 * result + (subscriptionTypeId != null ? subscriptionTypeId.hashCode() : 0);
		result = 31 * result + (usdAmount != null ? usdAmount.hashCode() : 0);

		// The whole leftover node is hashed as well, in addition to the per-id values folded in
		// above.
		result = 31 * result + (unknownFields != null ? unknownFields.hashCode() : 0);

		// Presence flags never enter the hash, which keeps it in line with computeEquals, which
		// also ignores them.
		return result;
	}

	@Override
	public boolean equals(Object other) {
		return computeEquals(EqualityMode.IDENTITY, other);
	}

	@Override
	public boolean computeEquals(EqualityMode mode, Object other) {
		if (mode == null) mode = EqualityMode.IDENTITY;
		if (mode == EqualityMode.IDENTITY) mode = EqualityMode.STATE;
		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;
		PremiumSubscriptionInfo casted = (PremiumSubscriptionInfo) other;

		// Checks the union of both id lists, so an id named on only one side is still compared
		// against the other's value for that key.
		if (unknownIds != null || casted.unknownIds != null) {
			Set<String> keys = new HashSet<>();
			if (unknownIds != null) keys.addAll(unknownIds);
			if (casted.unknownIds != null) keys.addAll(casted.unknownIds);
			for (String key : keys) {
				JsonNode value = unknownFields != null ? unknownFields.get(key) : null;
				JsonNode otherValue = casted.unknownFields != null ? casted.unknownFields.get(key) : null;
				if (!JsonComparator.areEqual(value, otherValue, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}

		// Each field is compared with null-safe equals; a field set to null and a field never set
		// compare equal, because presence is not checked.
		if (activeUntilDate != null ? !activeUntilDate.equals(casted.activeUntilDate) : casted.activeUntilDate != null) return false;
		if (displayAmount != null ? !displayAmount.equals(casted.displayAmount) : casted.displayAmount != null) return false;
		if (isActive != null ? !isActive.equals(casted.isActive) : casted.isActive != null) return false;
		if (orderId != null ? !orderId.equals(casted.orderId) : casted.orderId != null) return false;
		if (purchaseDate != null ? !purchaseDate.equals(casted.purchaseDate) : casted.purchaseDate != null) return false;
		if (renewDate != null ? !renewDate.equals(casted.renewDate) : casted.renewDate != null) return false;
		if (source != null ? !source.equals(casted.source) : casted.source != null) return false;
		if (sourceDisplay != null ? !sourceDisplay.equals(casted.sourceDisplay) : casted.sourceDisplay != null) return false;
		if (status != null ? !status.equals(casted.status) : casted.status != null) return false;
		if (subscriptionId != null ? !subscriptionId.equals(casted.subscriptionId) : casted.subscriptionId != null) return false;
		if (subscriptionSource != null ? !subscriptionSource.equals(casted.subscriptionSource) : casted.subscriptionSource != null) return false;
		if (subscriptionType != null ? !subscriptionType.equals(casted.subscriptionType) : casted.subscriptionType != null) return false;
		if (subscriptionTypeId != null ? !subscriptionTypeId.equals(casted.subscriptionTypeId) : casted.subscriptionTypeId != null) return false;
		if (usdAmount != null ? !usdAmount.equals(casted.usdAmount) : casted.usdAmount != null) return false;

		// The final comparison of the whole leftover node uses ANY_NUMERICAL mode, the same mode
		// as the per-key check above.
		if (!JsonComparator.areEqual(unknownFields, casted.unknownFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
			return false;
		}

		return true;
	}

	public PremiumSubscriptionInfo withState(Model model) {
		return null;
	}

	@Override
	public Parser getParser() {
		return PARSER;
	}

	@Override
	public Model applyState(Model model) {
		return this.withState(model);
	}

	@Override
	public ObjectNode getNode() {
		// Returns a deep copy, so changes the caller makes to the node never reach this instance.
		return unknownFields != null ? unknownFields.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		// Returns the stored list reference itself, not a copy made here.
		return unknownIds;
	}

	@Override
	public Model toModel() {
		return copy();
	}

	public PremiumSubscriptionInfo copy() {
		return null;
	}

	@Override
	public Map<String,Object> getExtras() {
		// A new empty map is built on every call, so the result holds no state of this instance.
		return new HashMap<>();
	}

	@Override
	public AuthType getAuthType() {
		// Reports AuthType.NONE for this type.
		return AuthType.NONE;
	}

	@Override
	public int describeContents() {
		// Zero tells Android that the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The whole object is stored as one JSON string, which CREATOR parses back through
		// fromJson.
		parcel.writeString(toJson().toString());
	}

	@Override
	public void accept(Visitable.Visitor visitor) {

	}

	@Override
	public boolean isPartial() {
		return false;
	}

	@Override
	public String name() {
		// Also the prefix that toString places before the JSON.
		return "PremiumSubscriptionInfo";
	}

	/**
	 * Tracks which fields were set on a builder.
	 */
	private static class FieldPresenceBuilder {
		/**
		 * Mutable flags, one per field, set to true by the matching Builder setter and never
		 * cleared.
		 */
		private boolean hasActiveUntilDate;

		private boolean hasDisplayAmount;

		private boolean hasIsActive;

		private boolean hasOrderId;

		private boolean hasPurchaseDate;

		private boolean hasRenewDate;

		private boolean hasSource;

		private boolean hasSourceDisplay;

		private boolean hasStatus;

		private boolean hasSubscriptionId;

		private boolean hasSubscriptionSource;

		private boolean hasSubscriptionType;

		private boolean hasSubscriptionTypeId;

		private boolean hasUsdAmount;

	}

	public static class Builder implements ModelBuilder {
		/**
		 * Holds the mutable flags until build copies them into an immutable FieldPresence.
		 */
		private FieldPresenceBuilder presence = new FieldPresenceBuilder();

		protected String activeUntilDate;

		protected String displayAmount;

		protected Boolean isActive;

		protected String orderId;

		protected Privacy purchaseDate;

		protected Privacy renewDate;

		protected AppStore source;

		protected String sourceDisplay;

		protected Integer status;

		protected Integer subscriptionId;

		protected Integer subscriptionSource;

		protected String subscriptionType;

		protected Integer subscriptionTypeId;

		protected String usdAmount;

		private ObjectNode unknownFields;
		private List<String> unknownIds;

		public PremiumSubscriptionInfo.Builder setActiveUntilDate(String value) {
			// The flag is set even when value is null, so an explicit null is marked present and
			// later written by toJson.
			this.presence.hasActiveUntilDate = true;
			this.activeUntilDate = JsonValues.immutable(value);
			return this;
		}

		public PremiumSubscriptionInfo.Builder setDisplayAmount(String value) {
			this.presence.hasDisplayAmount = true;
			this.displayAmount = JsonValues.immutable(value);
			return this;
		}

		public PremiumSubscriptionInfo.Builder setIsActive(Boolean value) {
			this.presence.hasIsActive = true;
			this.isActive = JsonValues.immutable(value);
			return this;
		}

		public PremiumSubscriptionInfo.Builder setOrderId(String value) {
			this.presence.hasOrderId = true;
			this.orderId = JsonValues.immutable(value);
			return this;
		}

		public PremiumSubscriptionInfo.Builder setPurchaseDate(Privacy value) {
			this.presence.hasPurchaseDate = true;
			this.purchaseDate = JsonValues.immutable(value);
			return this;
		}

		public PremiumSubscriptionInfo.Builder setRenewDate(Privacy value) {
			this.presence.hasRenewDate = true;
			this.renewDate = JsonValues.immutable(value);
			return this;
		}

		public PremiumSubscriptionInfo.Builder setSource(AppStore value) {
			this.presence.hasSource = true;
			this.source = JsonValues.immutable(value);
			return this;
		}

		public PremiumSubscriptionInfo.Builder setSourceDisplay(String value) {
			this.presence.hasSourceDisplay = true;
			this.sourceDisplay = JsonValues.immutable(value);
			return this;
		}

		public PremiumSubscriptionInfo.Builder setStatus(Integer value) {
			this.presence.hasStatus = true;
			this.status = JsonValues.immutable(value);
			return this;
		}

		public PremiumSubscriptionInfo.Builder setSubscriptionId(Integer value) {
			this.presence.hasSubscriptionId = true;
			this.subscriptionId = JsonValues.immutable(value);
			return this;
		}

		public PremiumSubscriptionInfo.Builder setSubscriptionSource(Integer value) {
			this.presence.hasSubscriptionSource = true;
			this.subscriptionSource = JsonValues.immutable(value);
			return this;
		}

		public PremiumSubscriptionInfo.Builder setSubscriptionType(String value) {
			this.presence.hasSubscriptionType = true;
			this.subscriptionType = JsonValues.immutable(value);
			return this;
		}

		public PremiumSubscriptionInfo.Builder setSubscriptionTypeId(Integer value) {
			this.presence.hasSubscriptionTypeId = true;
			this.subscriptionTypeId = JsonValues.immutable(value);
			return this;
		}

		public PremiumSubscriptionInfo.Builder setUsdAmount(String value) {
			this.presence.hasUsdAmount = true;
			this.usdAmount = JsonValues.immutable(value);
			return this;
		}

		/**
		 * The node reference is stored as given; it passes through JsonValues.immutable only when
		 * build calls the constructor.
		 */
		public PremiumSubscriptionInfo.Builder setUnknownFields(ObjectNode value) {
			this.unknownFields = value;
			return this;
		}

		public PremiumSubscriptionInfo.Builder setUnknownIds(List<String> ids) {
			this.unknownIds = ids;
			return this;
		}

		/**
		 * Each call creates a new FieldPresence from the current flags, so one builder can produce
		 * several instances, and later setter calls only affect later builds.
		 */
		public PremiumSubscriptionInfo build() {
			return new PremiumSubscriptionInfo(this, new FieldPresence(presence));
		}

		@Override
		public Model toModel() {
			return build();
		}
	}

	/**
	 * Presence of each field, copied from a builder.
	 */
	public static class FieldPresence {
		/**
		 * Copies every flag once; the fields are final, so a built instance's presence cannot
		 * change afterwards.
		 */
		private FieldPresence(FieldPresenceBuilder from) {
			this.hasActiveUntilDate = from.hasActiveUntilDate;
			this.hasDisplayAmount = from.hasDisplayAmount;
			this.hasIsActive = from.hasIsActive;
			this.hasOrderId = from.hasOrderId;
			this.hasPurchaseDate = from.hasPurchaseDate;
			this.hasRenewDate = from.hasRenewDate;
			this.hasSource = from.hasSource;
			this.hasSourceDisplay = from.hasSourceDisplay;
			this.hasStatus = from.hasStatus;
			this.hasSubscriptionId = from.hasSubscriptionId;
			this.hasSubscriptionSource = from.hasSubscriptionSource;
			this.hasSubscriptionType = from.hasSubscriptionType;
			this.hasSubscriptionTypeId = from.hasSubscriptionTypeId;
			this.hasUsdAmount = from.hasUsdAmount;

		}

		public final boolean hasActiveUntilDate;

		public final boolean hasDisplayAmount;

		public final boolean hasIsActive;

		public final boolean hasOrderId;

		public final boolean hasPurchaseDate;

		public final boolean hasRenewDate;

		public final boolean hasSource;

		public final boolean hasSourceDisplay;

		public final boolean hasStatus;

		public final boolean hasSubscriptionId;

		public final boolean hasSubscriptionSource;

		public final boolean hasSubscriptionType;

		public final boolean hasSubscriptionTypeId;

		public final boolean hasUsdAmount;

	}
}
