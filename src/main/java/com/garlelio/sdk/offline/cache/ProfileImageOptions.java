/*
 * Identifies the owner of a cached asset in one of three ways. It can be one of three shared named
 * instances (temp, temp_ext or permanent). It can be one instance per key, interned in a locked
 * map. Or it can be built from an asset's cache-relative path, with isAsset set. A profile maps to
 * permanent when it is the current user's, and to temp otherwise.
 */
package com.garlelio.sdk.offline.cache;

import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.item.Item2;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to refer to either a defined user or a user extracted from the asset path.
 */
public class ProfileImageOptions {

	private static final ProfileImageOptions TEMP = new ProfileImageOptions("temp", false);

	private static final ProfileImageOptions TEMP_EXT = new ProfileImageOptions("temp_ext", false);

	private static final ProfileImageOptions PERMANENT = new ProfileImageOptions("permanent", false);

	public static ProfileImageOptions temp() {
		return TEMP;
	}

	public static ProfileImageOptions tempExt() {
		return TEMP_EXT;
	}

	public static ProfileImageOptions permanent() {
		return PERMANENT;
	}

	public static ProfileImageOptions defaultUser() {
		return permanent();
	}

	public static ProfileImageOptions forProfile(SocialProfile profile) {
		if (profile.isCurrentUser()) {
			return defaultUser();
		} else {
			return temp();
		}
	}

	private static final Map<String, ProfileImageOptions> users = new HashMap<String, ProfileImageOptions>();
	private static final Object usersLock = new Object();

	public static ProfileImageOptions forKey(String key) {
		synchronized (usersLock) {
			ProfileImageOptions au = users.get(key);
			if (au != null) return au;

			// Repeated keys return this same stored instance. String.valueOf turns a null key into
			// the text "null".
			au = new ProfileImageOptions(String.valueOf(key), false);
			users.put(key, au);
			return au;
		}
	}

	public static ProfileImageOptions forItem(Item2 item) {
		return item.getImageOptions();

	}


	public static ProfileImageOptions forOfflineItem(OfflineItemInfo item) throws CacheException {
		return fromAssetPath(item.getPath());
	}

	public static ProfileImageOptions fromAssetPath(String absolutePath) throws CacheException {
		// Each call makes a new, uninterned instance keyed by the path relative to the cache root.
		return new ProfileImageOptions(AssetAction.toRelativeKey(absolutePath), true);
	}

	public final String key;
	public final boolean isAsset;

	private ProfileImageOptions(String key, boolean isAsset) {
		this.key = key;
		this.isAsset = isAsset;
	}

	public boolean isTemp() {
		// The comparison is by key text, so forKey("temp") also counts as temp.
		return TEMP.key.equals(key);
	}
	
	@Override
	public String toString() {
		return "AssetUser [key=" + org.apache.commons.lang3.StringUtils.defaultString(key, "null")
				+ ", isAsset=" + isAsset + "]";
	}
}
