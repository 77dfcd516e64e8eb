/*
 * Holds the signed-in user's state in static members backed by DataStore. The token and email are
 * read from prefs on every call. The account details (UserMeta) are parsed once and cached in meta
 * until updateUser or logout replaces them. mixToken stores what a sign-in returned, updateUser
 * replaces the details and notifies the change listeners and then the session listeners, and
 * logout clears all three prefs keys. ProfileEditor collects edits in a JSON object and sends them
 * as one request; on success it merges the same edits into the cached details, so readers see them
 * without a reload.
 */
package com.garlelio.sdk.user;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.request.ApiTask;
import com.garlelio.sdk.util.ErrorReport;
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

	/**
	 * Called synchronously, after the prefs were written, so a listener that reads isLoggedIn or
	 * getUserMeta sees the new state.
	 */
	public interface SessionListener {
		/** The user signed in or out, or the account's status changed. */
		void onSessionChanged();
	}

	/**
	 * Receives the account rebuilt from the new state, the new details (null after
	 * updateUser(null)) and the profile they carry; updateUser calls these before the session
	 * listeners.
	 */
	public interface UserChangeListener {
		void onUserChanged(UserAccount account, UserMeta meta, SocialProfile profile);
	}

	/**
	 * Changes to the account, sent together by {@link #save}: names, username, email, bio and
	 * password. The server asks for the current password to accept them.
	 */
	public static class ProfileEditor {

		public interface EditCallback {
			void onSuccess();

			/** @param errorCode the server's code for what it refused */
			void onError(ErrorReport error, int errorCode);
		}

		/**
		 * Edits keyed by the server's field names. Only the bio is nested, under "profile", so
		 * that after a save it merges into the profile part of the cached details. Setting a field
		 * twice keeps the last value.
		 */
		private final ObjectNode changes = JsonNodeFactory.instance.objectNode();
		/**
		 * Kept apart from changes so it is sent but never merged into the cached details.
		 */
		private String newPassword;

		public ProfileEditor setFirstName(String firstName) {
			changes.put("first_name", firstName);
			return this;
		}

		public ProfileEditor setLastName(String lastName) {
			changes.put("last_name", lastName);
			return this;
		}

		public ProfileEditor setUsername(String username) {
			changes.put("username", username);
			return this;
		}

		public ProfileEditor setEmail(String email) {
			changes.put("email", email);
			return this;
		}

		public ProfileEditor setBio(String bio) {
			// with("profile") creates the nested object on first use and reuses it afterwards, so
			// the bio lands at profile.description.
			changes.with("profile").put("description", bio);
			return this;
		}

		public ProfileEditor setNewPassword(String password) {
			newPassword = password;
			return this;
		}

		/**
		 * Sends the changes; once the server took them the account details here are updated too.
		 *
		 * @param password the current password, or null where none is asked
		 */
		public void save(final String password, final EditCallback callback) {
			// One-element array so the anonymous task can hand the server's error code to the
			// callback; it stays 0 if handleError never ran.
			final int[] errorCode = {0};
			ApiTask task = new ApiTask(1) {
				@Override
				protected ApiRequest buildRequest() {
					ApiRequest r = new ApiRequest(ApiEndpoints.ApiUrls.acctChangeUrl, true);
					java.util.Iterator<java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode>> it = changes.fields();
					while (it.hasNext()) {
						java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> e = it.next();
						// Flat values go out under their own keys. The one nested object the
						// setters make is "profile", and its description is sent as bio, or as an
						// empty string if it has none.
						if (e.getValue().isObject()) {
							r.addParam("bio", e.getValue().path("description").asText(""));
						} else {
							r.addParam(e.getKey(), e.getValue().asText());
						}
					}
					// Both passwords are optional; a null one leaves its param out of the request.
					if (newPassword != null) r.addParam("newpassword", newPassword);
					if (password != null) r.addParam("password", password);
					return r;
				}

				@Override
				protected ApiRequest.ResponseHandler createResponseHandler() {
					return null;
				}

				@Override
				protected int handleError(ApiRequest request) {
					// Records the code before the default handling so the callback can report what
					// the server refused.
					errorCode[0] = request.getErrorCode();
					return super.handleError(request);
				}

				@Override
				protected boolean supportsRetry() {
					return false;
				}
			};
			// Runs once the request ends; success means the server accepted the edits.
			task.setCallback((t, success) -> {
				if (success) {
					UserMeta current = getUserMeta();
					// Works on a deep copy, so the UserMeta already cached is left untouched; with
					// nothing cached the merge starts from an empty object.
					ObjectNode updated = current != null ? current.toJson().deepCopy() : JsonNodeFactory.instance.objectNode();
					java.util.Iterator<java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode>> it = changes.fields();
					while (it.hasNext()) {
						java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> e = it.next();
						if (e.getValue().isObject()) {
							// Nested edits merge key by key, so a bio edit replaces only
							// profile.description and keeps the other cached profile fields.
							updated.with(e.getKey()).setAll((ObjectNode) e.getValue());
						} else {
							updated.set(e.getKey(), e.getValue());
						}
					}
					// The email also lives in its own pref, which getEmail reads, so it is written
					// there as well.
					if (changes.has("email")) DataStore.set(ApiPreferences.legacyEmail, changes.get("email").asText());
					// Replaces the cache, writes the prefs and notifies listeners before the
					// caller hears of success.
					updateUser(new UserMeta(updated));
					if (callback != null) callback.onSuccess();
				} else if (callback != null) {
					callback.onError(t.getError(), errorCode[0]);
				}
			});
			task.execute();
		}
	}

	/** Starts a set of changes to the account. */
	public static ProfileEditor editProfile() {
		return new ProfileEditor();
	}

	/**
	 * Static lists shared by the whole process; notification iterates over copies, so a listener
	 * may remove itself while it is being called.
	 */
	private static final ArrayList<SessionListener> sessionListeners = new ArrayList<>();
	private static final ArrayList<UserChangeListener> changeListeners = new ArrayList<>();

	/**
	 * Cache of the parsed account details: null until first read and again after logout. Reads and
	 * writes hold the class lock.
	 */
	private static UserMeta meta;

	public static String getToken() {
		return DataStore.get(ApiPreferences.LOGIN_TOKEN);
	}

	public static boolean isLoggedIn() {
		// Signed in means only that a token is stored; the cached details may still be missing.
		return getToken() != null;
	}

	/**
	 * False only for a signed-in user with a linked account (type other than 0), whose requests
	 * first make sure the session is synced; a signed-out user (signing up) has nothing to sync.
	 */
	public static boolean isPocketUser() {
		// && binds tighter than ||. The result is true when signed out; otherwise it is true only
		// when details are cached and their type is 0, so a signed-in user with no cached details
		// gives false.
		return !isLoggedIn() || getUserMeta() != null && getUserMeta().getAccountType() == 0;
	}

	/** A session that lost its token but still knows its email must sign in again. */
	public static boolean needsRelogin() {
		return !isLoggedIn() && getEmail() != null;
	}

	public static String getEmail() {
		return DataStore.get(ApiPreferences.legacyEmail);
	}

	public static synchronized UserMeta getUserMeta() {
		// Parses the stored JSON on first use; if that yields null, meta stays null and the next
		// call parses again.
		if (meta == null) meta = UserMeta.fromJson(DataStore.get(ApiPreferences.userMeta));
		return meta;
	}

	public static UserAccount getCurrentUser() {
		if (!isLoggedIn()) return null;
		// Built anew on each call from the current prefs and cache, so an object obtained earlier
		// does not follow later changes.
		return new LegacyUserAccount(getEmail(), getToken(), getUserMeta());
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
		// Either name counts if it is non-empty; an empty string is treated like a missing name.
		return m != null && ((m.getFirstName() != null && !m.getFirstName().isEmpty())
				|| (m.getLastName() != null && !m.getLastName().isEmpty()));
	}

	public static boolean hasContactInfo() {
		return getEmail() != null && !getEmail().isEmpty();
	}

	public static int getUserId() {
		SocialProfile p = getProfile();
		// The uid is stored as a string. 0 stands for no profile, no uid, or a uid that is not an
		// int, such as "12x" or one above Integer.MAX_VALUE.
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
		// The empty braces make an anonymous subclass; each call wraps the details cached at that
		// moment.
		return new UserFeatures(getUserMeta()) {};
	}

	/**
	 * Keeps the token and account a sign-in returned. The app then starts the user's parts
	 * (App.onLoggedIn).
	 */
	public static void mixToken(String accessToken, UserAccount account) {
		// Token and email go in one edit; a null account stores a null email.
		DataStore.edit()
				.put(ApiPreferences.LOGIN_TOKEN, accessToken)
				.put(ApiPreferences.legacyEmail, account != null ? account.getEmail() : null)
				.commit();
		// Without details the cache is left as it was, and only the session listeners hear of the
		// sign-in.
		if (account != null && account.getMeta() != null) updateUser(account.getMeta());
		notifySessionChanged();
	}

	public static void updateUser(UserMeta updated) {
		synchronized (UserSession.class) {
			meta = updated;
		}
		// The cache is set before the pref and the listeners, so listeners read the new details; a
		// null update stores null in the pref.
		DataStore.set(ApiPreferences.userMeta, updated != null ? updated.toString() : null);
		UserAccount account = getCurrentUser();
		// Each change listener gets the account rebuilt from the new state (null when signed out)
		// and the profile from the new details.
		for (UserChangeListener l : new ArrayList<>(changeListeners)) {
			l.onUserChanged(account, updated, getProfile());
		}
		notifySessionChanged();
	}

	/**
	 * volatile so that isBusy, called on another thread, sees the flag logout sets.
	 */
	private static volatile boolean busy;

	/** True while the user is being signed out, when errors from the parts being torn down are expected. */
	public static boolean isBusy() {
		return busy;
	}

	/** Forgets the user. */
	public static void logout() {
		// Set before anything is cleared and reset in finally, so it is true for exactly as long
		// as logout runs, even if a listener throws.
		busy = true;
		try {
			synchronized (UserSession.class) {
				// The cache and all three prefs are cleared before the listeners run, so they see
				// isLoggedIn false and no details.
				meta = null;
			}
			DataStore.edit()
					.remove(ApiPreferences.LOGIN_TOKEN)
					.remove(ApiPreferences.legacyEmail)
					.remove(ApiPreferences.userMeta)
					.commit();
			notifySessionChanged();
		} finally {
			busy = false;
		}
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
