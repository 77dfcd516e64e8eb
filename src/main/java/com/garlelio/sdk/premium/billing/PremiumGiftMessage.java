/*
 * Holds a gift notice's title, message, button, disclaimer and type, read from a JSON object whose
 * text is kept as the form used for storage and parceling. Static helpers keep at most one pending
 * gift under ApiPreferences.pendingGift in DataStore, and storing null clears it. When the enabled
 * flag is true at class load, a sample gift is written there, but only in internal app mode.
 */
package com.garlelio.sdk.premium.billing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.app.AppMode;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.util.json.JsonComparator;

import java.io.IOException;

public class PremiumGiftMessage implements Parcelable {

	/**
	 * Computed once at class load; the static block below runs only when this is true.
	 */
	private static final boolean enabled = Log2.andEnabled(false);

	static {
		if (enabled) saveSamsungGift();
	}


	private final String title;

	private final String message;

	private final String button;

	private final String disclaimer;

	private final String type;


	private final String json;


	public static void saveSamsungGift() {
		if (AppMode.isInternal()) {
			ObjectNode json = JsonComparator.newObjectNode();
			json.put("title", "Thank you!");
			json.put("message", "You\u2019re going to love Pocket with your new Samsung Note 4. You\u2019ve been upgrade to a free 6 month Premium subscription ($30 value)*");
			json.put("button", "Get Started");
			json.put("disclaimer", "*Only available 1x per device and for new Premium users only.");
			json.put("type", "samsung");

			// Writes through the preference's own setter, replacing any pending gift.
			ApiPreferences.pendingGift.set(json.toString());
		}
	}

	public static boolean hasStoredGift() {
		// True only for a non-null stored string; clearStoredGift stores null.
		return DataStore.getString(ApiPreferences.pendingGift) != null;
	}

	public static PremiumGiftMessage loadStoredGift() {
		String json = DataStore.getString(ApiPreferences.pendingGift);
		if (json != null) {
			return new PremiumGiftMessage(json);
		} else {
			return null;
		}
	}

	public static void store(PremiumGiftMessage gift) {
		String json = null;
		if (gift != null) {
			json = gift.toJson();
		}
		DataStore.setString(ApiPreferences.pendingGift, json);
	}

	public static void clearStoredGift() {
		store(null);
	}


	/**
	 * Reads one full JSON tree from the parser, then takes the fields from it.
	 */
	public PremiumGiftMessage(JsonParser p) throws JsonProcessingException, IOException {
		this((JsonNode) JsonComparator.getObjectMapper().readTree(p));
	}

	public PremiumGiftMessage(String json) {
		this(JsonComparator.parse(json));
	}

	/**
	 * Absent keys leave their field null; the node's text is kept so toJson, store and parceling
	 * rebuild the message from that same text.
	 */
	public PremiumGiftMessage(JsonNode json) {
		title = JsonComparator.getString(json, "title", null);
		message = JsonComparator.getString(json, "message", null);
		button = JsonComparator.getString(json, "button", null);
		disclaimer = JsonComparator.getString(json, "disclaimer", null);
		type = JsonComparator.getString(json, "type", null);
		this.json = json.toString();
	}


	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getButton() {
		return button;
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public String getType() {
		return type;
	}

	public String toJson() {
		return json;
	}


	public PremiumGiftMessage(Parcel in) {
		this(in.readString());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the JSON text is written; the Parcel constructor re-parses it to restore every
		// field.
		dest.writeString(json);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PremiumGiftMessage> CREATOR
	= new Creator() {
		public PremiumGiftMessage createFromParcel(Parcel in) {
			return new PremiumGiftMessage(in);
		}

		public PremiumGiftMessage[] newArray(int size) {
			return new PremiumGiftMessage[size];
		}
	};

}
