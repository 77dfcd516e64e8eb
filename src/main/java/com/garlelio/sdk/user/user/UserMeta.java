package com.garlelio.sdk.user.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.SocialProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The account details the server sends as "user": names, email and its aliases, avatar,
 * premium state and features.
 */
public class UserMeta implements Parcelable {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * This is the live object. toJson returns it, not a copy, and addAlias and removeAlias change
	 * it in place.
	 */
	private final ObjectNode json;

	public UserMeta(ObjectNode json) {
		// Null becomes an empty object, so every getter falls back to its default.
		this.json = json != null ? json : JsonNodeFactory.instance.objectNode();
	}

	/** Reads the "user" object the parser is positioned on. */
	public static UserMeta fromJson(JsonParser parser) throws IOException {
		JsonNode node = MAPPER.readTree(parser);
		// A non-object node gives empty details here, while the String overload gives null.
		return new UserMeta(node instanceof ObjectNode ? (ObjectNode) node : null);
	}

	public static UserMeta fromJson(String json) {
		if (json == null) return null;
		try {
			JsonNode node = MAPPER.readTree(json);
			// Null for null, unreadable or non-object text such as "[]".
			return node instanceof ObjectNode ? new UserMeta((ObjectNode) node) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The fields of update laid over those of base; either may be null.
	 */
	public static UserMeta merge(UserMeta base, UserMeta update) {
		if (base == null) return update;
		if (update == null) return base;
		// Only top-level keys merge. A nested object in update replaces base's whole object, and
		// update's nodes are shared, not copied.
		ObjectNode merged = base.json.deepCopy();
		merged.setAll(update.json);
		return new UserMeta(merged);
	}

	public ObjectNode toJson() {
		return json;
	}

	private String string(String key) {
		JsonNode n = json.get(key);
		// A JSON null counts as missing. Numbers come back as text, so 5 gives "5".
		return n == null || n.isNull() ? null : n.asText();
	}

	public String getUsername() {
		return string("username");
	}

	public String getFirstName() {
		return string("first_name");
	}

	public String getLastName() {
		return string("last_name");
	}

	public String getEmail() {
		return string("email");
	}

	public String getDisplayName() {
		String name = string("display_name");
		if (name != null) return name;
		String first = getFirstName() != null ? getFirstName() : "";
		String last = getLastName() != null ? getLastName() : "";
		// First name "Ann" with no last name gives "Ann". With neither, it gives the username,
		// which may be null.
		name = (first + " " + last).trim();
		return name.isEmpty() ? getUsername() : name;
	}

	public int getAccountType() {
		// A missing value gives 0. Numeric text such as "2" also reads as 2.
		return json.path("account_type").asInt(0);
	}

	public boolean isVerified() {
		return json.path("is_verified").asBoolean(false);
	}

	public boolean hasPhoto() {
		String avatar = string("avatar_url");
		// A missing has_avatar counts as true, but the URL must still be non-empty.
		return avatar != null && !avatar.isEmpty() && json.path("has_avatar").asBoolean(true);
	}

	public SocialProfile getProfile() {
		JsonNode profile = json.get("profile");
		return profile instanceof ObjectNode ? new SocialProfile((ObjectNode) profile) : null;
	}

	/** How many highlights an article may have without premium, as the account says; 0 if it says nothing. */
	public int getAnnotationsPerArticleLimit() {
		return json.path("annotations_per_article_limit").asInt(0);
	}

	public Set<String> getFeatures() {
		Set<String> out = new HashSet<>();
		// A missing key iterates as empty. Repeated names collapse into one.
		for (JsonNode f : json.path("premium_features")) out.add(f.asText());
		return out;
	}

	/** 1 for a premium account, 0 otherwise. */
	public int getPremium() {
		return json.path("is_premium").asInt(0);
	}

	public boolean isTrial() {
		return json.path("premium_on_trial").asBoolean(false);
	}

	public int getPremiumStatus() {
		return json.path("premium_status").asInt(0);
	}

	/** Seconds since the epoch when premium ends, 0 if it does not. */
	public int getPremiumExpiry() {
		return json.path("premium_expiry").asInt(0);
	}

	/** The email aliases, kept as an object of address to {"confirmed": 0|1}. */
	public ArrayList<EmailAlias> getAliases() {
		ArrayList<EmailAlias> out = new ArrayList<>();
		JsonNode aliases = json.get("aliases");
		if (aliases instanceof ObjectNode) {
			Iterator<Map.Entry<String, JsonNode>> it = aliases.fields();
			while (it.hasNext()) {
				Map.Entry<String, JsonNode> e = it.next();
				// An alias is confirmed only when the value is exactly 1.
				out.add(new EmailAlias.Builder(e.getKey(), e.getValue().path("confirmed").asInt(0) == 1).build());
			}
		}
		return out;
	}

	public void addAlias(String email, boolean confirmed) {
		ObjectNode alias = JsonNodeFactory.instance.objectNode();
		alias.put("confirmed", confirmed ? 1 : 0);
		// with() creates "aliases" if needed. Adding the same address again replaces its entry.
		json.with("aliases").set(email, alias);
	}

	public void removeAlias(EmailAlias alias) {
		JsonNode aliases = json.get("aliases");
		if (aliases instanceof ObjectNode) ((ObjectNode) aliases).remove(alias.getEmail());
	}

	@Override
	public String toString() {
		return json.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json.toString());
	}

	public static final Creator<UserMeta> CREATOR = new Creator<UserMeta>() {
		@Override
		public UserMeta createFromParcel(Parcel in) {
			UserMeta meta = fromJson(in.readString());
			// Unreadable text gives empty details rather than null.
			return meta != null ? meta : new UserMeta(null);
		}

		@Override
		public UserMeta[] newArray(int size) {
			return new UserMeta[size];
		}
	};
}
