package com.garlelio.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.app.AppMode;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.StringField;
import com.garlelio.util.json.JsonComparator;
import com.garlelio.util.android.AbsObjectNodeParcelable;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a user's profile
 */
public class SocialProfile extends AbsObjectNodeParcelable {

	public static final Parcelable.Creator<SocialProfile> CREATOR = new Parcelable.Creator<SocialProfile>() {
		@Override
		public SocialProfile createFromParcel(Parcel src) {
			return new SocialProfile(src);
		}

		@Override
		public SocialProfile[] newArray(int size) {
			return new SocialProfile[size];
		}
	};

	private final StringField descriptionField;
	private final StringField nameField;

	public SocialProfile(Parcel src) {
		super(src);
		this.descriptionField = new StringField(data, "description");
		this.nameField = new StringField(data, "name");
	}

	public SocialProfile(ObjectNode node) {
		super(node);
		this.descriptionField = new StringField(data, "description");
		this.nameField = new StringField(data, "name");
	}

	public SocialProfile(String json) {
		this(JsonComparator.parseObject(json));
	}

	/** a unique identifier for this account */
	public String getUid() {
		return data.get("uid").asText();
	}

	/**
	 * The user's username handle.
	 * It is possible that the user has no username, in which case this will return null.
	 */
	public String getUsername() {
		return StringUtils.defaultIfBlank(JsonComparator.getString(data, "username", null), null);
	}


	/** The name to show for this profile: the username, or the uid if there is none */
	public String getDisplayName() {
		String name = getUsername();
		// Falls back to uid when there is no username.
		if (name == null) name = getUid();
		return name;
	}

	/** The type of social profile */
	public String getType() {
		return data.get("type").asText();
	}

	public boolean isPocketProfile() {
		return "pocket".equals(getType());
	}

	/** The user's name */
	public String getName() {
		return nameField.get();
	}

	/** The user's description */
	public String getDescription() {
		return descriptionField.get();
	}

	/** The url to the user's avatar image */
	public String getAvatarUrl() {
		return JsonComparator.getString(data, "avatar_url", null);
	}

	/** The index of this item within the feed that this profile was returned */
	public int getSortId() {
		return data.get("sort_id").asInt();
	}

	/** Indicates if this user is being followed by the current user */
	public boolean isFollowing() {
		return JsonComparator.getBoolean(data, "is_following", false);
	}

	/** The number of pocket users that follow this user. */
	public int getFollowerCount() {
		return JsonComparator.getInt(data, "follower_count", 0);
	}

	/** The number of pocket users that this user follows. */
	public int getFollowCount() {
		// Only internal builds can hide the current user's follow count, and only through the
		// preference.
		if (AppMode.isInternal() && isCurrentUser() && ApiPreferences.hideFollowCount.get()) {
			return 0;
		}
		return JsonComparator.getInt(data, "follow_count", 0);
	}

	public ObjectNode getNode() {
		return data;
	}

	/**
	 * @return true if this profile's uid matches the current user in
	 * the session.
	 */
	public boolean isCurrentUser() {
		SocialProfile sp;
		sp = UserSession.getProfile();
		// Uses the account's social profile uid when there is one, otherwise the session email.
		String myId = sp != null ? sp.getUid() : UserSession.getEmail();

		// False when neither id is known, so a null id never matches.
		return myId != null && getUid().equals(myId);
	}



	///
	// Overlays, each returns a modified copy of the profile
	///

	public static SocialProfile withFollowing(SocialProfile profile, boolean _true) {
		// Returns the same instance when nothing changes; callers can compare references to detect
		// a change.
		if (_true == profile.isFollowing()) return profile;
		// Copies the fields into a new node so the original profile's data is left unchanged.
		ObjectNode modified = JsonComparator.newObjectNode();
		modified.putAll(profile.getNode());
		modified.put("is_following", _true);
		return new SocialProfile(modified);
	}

	public static SocialProfile withDescription(SocialProfile profile, String description) {
		if (StringUtils.equals(description, profile.getDescription())) return profile;
		ObjectNode modified = JsonComparator.newObjectNode();
		modified.putAll(profile.getNode());
		modified.put("description", description);
		return new SocialProfile(modified);
	}

	public static SocialProfile withName(SocialProfile profile, String name) {
		if (StringUtils.equals(name, profile.getName())) return profile;
		ObjectNode modified = JsonComparator.newObjectNode();
		modified.putAll(profile.getNode());
		modified.put("name", name);
		return new SocialProfile(modified);
	}

	public static SocialProfile withUsername(SocialProfile profile, String username) {
		if (StringUtils.equals(username, profile.getUsername())) return profile;
		ObjectNode modified = JsonComparator.newObjectNode();
		modified.putAll(profile.getNode());
		modified.put("username", username);
		return new SocialProfile(modified);
	}

	public static SocialProfile withFollowCount(SocialProfile profile, int followCount) {
		// Negative counts are clamped to 0 before comparing and storing.
		followCount = Math.max(0, followCount);
		// Compares against the getter, which can report 0 for the current user when the count is
		// hidden.
		if (followCount == profile.getFollowCount()) return profile;
		ObjectNode modified = JsonComparator.newObjectNode();
		modified.putAll(profile.getNode());
		modified.put("follow_count", followCount);
		return new SocialProfile(modified);
	}

	public static SocialProfile withFollowerCount(SocialProfile profile, int followerCount) {
		followerCount = Math.max(0, followerCount);
		// Missing follower_count reads as 0, so setting 0 on such a profile returns it unchanged.
		if (followerCount == profile.getFollowerCount()) return profile;
		ObjectNode modified = JsonComparator.newObjectNode();
		modified.putAll(profile.getNode());
		modified.put("follower_count", followerCount);
		return new SocialProfile(modified);
	}

}
