package com.garlelio.sdk.user;

import com.garlelio.app.App;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.user.user.LegacyUserAccount;
import com.garlelio.sdk.user.user.UserAccount;
import com.garlelio.sdk.user.user.UserFeatures;
import com.garlelio.sdk.user.user.UserMeta;

import java.util.ArrayList;

/**
 * The signed-in user: the access token, the email and the account details, kept in prefs.
 */
public class UserSession {

	public interface SessionListener {
		/** The user signed in or out, or the account's status changed. */
		void onSessionChanged();
	}

	public interface UserChangeListener {
		void onUserChanged(UserAccount account, UserMeta meta, SocialProfile profile);
	}

	private static final ArrayList<SessionListener> sessionListeners = new ArrayList<>();
	private static final ArrayList<UserChangeListener> changeListeners = new ArrayList<>();

	private static UserMeta meta;

	public static String getToken() {
		return DataStore.get(ApiPreferences.LOGIN_TOKEN);
	}

	public static boolean isLoggedIn() {
		return getToken() != null;
	}

	/** True when requests can be signed with the user's token. */
	public static boolean isAuthenticated() {
		return isLoggedIn();
	}

	/** Users with an account of this service (not only a linked one) have account type 0. */
	public static boolean isPocketUser() {
		return isLoggedIn() && getUserMeta() != null && getUserMeta().getAccountType() == 0;
	}

	/** A session that lost its token but still knows its email must sign in again. */
	public static boolean needsRelogin() {
		return !isLoggedIn() && getEmail() != null;
	}

	public static String getEmail() {
		return DataStore.get(ApiPreferences.legacyEmail);
	}

	public static synchronized UserMeta getUserMeta() {
		if (meta == null) meta = UserMeta.fromJson(DataStore.get(ApiPreferences.userMeta));
		return meta;
	}

	public static UserAccount getCurrentUser() {
		if (!isLoggedIn()) return null;
		return new LegacyUserAccount(getEmail(), getToken(), getUserMeta());
	}

	public static UserAccount getUser() {
		return getCurrentUser();
	}

	public static SocialProfile getProfile() {
		UserMeta m = getUserMeta();
		return m != null ? m.getProfile() : null;
	}

	public static String getUsername() {
		UserMeta m = getUserMeta();
		return m != null ? m.getUsername() : null;
	}

	/** The name the user is known by: the username, or the email if there is none. */
	public static String getAccountName() {
		return hasUsername() ? getUsername() : getEmail();
	}

	public static boolean hasUsername() {
		String u = getUsername();
		return u != null && !u.isEmpty();
	}

	/** Usernames made up by the server for accounts without one start with "*". */
	public static boolean hasRealUsername() {
		return hasUsername() && !getUsername().startsWith("*");
	}

	public static boolean hasProfileName() {
		UserMeta m = getUserMeta();
		return m != null && ((m.getFirstName() != null && !m.getFirstName().isEmpty())
				|| (m.getLastName() != null && !m.getLastName().isEmpty()));
	}

	public static boolean hasContactInfo() {
		return getEmail() != null && !getEmail().isEmpty();
	}

	public static int getUserId() {
		SocialProfile p = getProfile();
		if (p == null || p.getUid() == null) return 0;
		try {
			return Integer.parseInt(p.getUid());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int getFollowingCount() {
		SocialProfile p = getProfile();
		return p != null ? p.getFollowCount() : 0;
	}

	/** What the account may use: premium and its features. */
	public static UserFeatures getAccountStatus() {
		return new UserFeatures(getUserMeta()) {};
	}

	/**
	 * Keeps the token and account a sign-in returned, then tells the app a user signed in.
	 */
	public static void mixToken(String accessToken, UserAccount account) {
		DataStore.edit()
				.put(ApiPreferences.LOGIN_TOKEN, accessToken)
				.put(ApiPreferences.legacyEmail, account != null ? account.getEmail() : null)
				.commit();
		if (account != null && account.getMeta() != null) updateUser(account.getMeta());
		App app = App.getApp();
		if (app != null) app.onLoggedIn();
		notifySessionChanged();
	}

	public static void updateUser(UserMeta updated) {
		synchronized (UserSession.class) {
			meta = updated;
		}
		DataStore.set(ApiPreferences.userMeta, updated != null ? updated.toString() : null);
		UserAccount account = getCurrentUser();
		for (UserChangeListener l : new ArrayList<>(changeListeners)) {
			l.onUserChanged(account, updated, getProfile());
		}
		notifySessionChanged();
	}

	/** Forgets the user. */
	public static void logout() {
		synchronized (UserSession.class) {
			meta = null;
		}
		DataStore.edit()
				.remove(ApiPreferences.LOGIN_TOKEN)
				.remove(ApiPreferences.legacyEmail)
				.remove(ApiPreferences.userMeta)
				.commit();
		notifySessionChanged();
	}

	private static void notifySessionChanged() {
		for (SessionListener l : new ArrayList<>(sessionListeners)) l.onSessionChanged();
	}

	public static void addSessionListener(SessionListener listener) {
		sessionListeners.add(listener);
	}

	public static void removeSessionListener(SessionListener listener) {
		sessionListeners.remove(listener);
	}

	public static void addChangeListener(UserChangeListener listener) {
		changeListeners.add(listener);
	}

	public static void removeChangeListener(UserChangeListener listener) {
		changeListeners.remove(listener);
	}
}
