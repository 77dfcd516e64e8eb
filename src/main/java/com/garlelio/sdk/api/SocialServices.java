package com.garlelio.sdk.api;

import com.garlelio.app.App;
import com.garlelio.sdk.api.action.SharePostAction;

/**
 * The social services a post can be shared to, and the user's settings for them.
 */
public class SocialServices {

	private SocialServices() {
	}

	/** The user's share settings. */
	public static class Settings {

		/**
		 * One shared instance; the settings hold no state of their own.
		 */
		private static final Settings instance = new Settings();

		public static Settings get() {
			return instance;
		}

		/**
		 * Where a repost goes when the user picks nothing: the public profile channel. The services
		 * (twitter, facebook) are only targeted when chosen, and only once connected.
		 */
		public SharePostAction.ShareTarget getDefaultTarget() {
			// Always the public profile, whatever the user connected.
			return SharePostAction.ShareTargets.publicProfile;
		}

		/** Whether the user has connected this service's account (recorded after the server accepted its token). */
		public boolean isConnected(SharePostAction.ShareTarget target) {
			App.SocialAccounts accounts = App.getSocialAccounts();
			// Matches the target's name among the map's values, not its keys; no accounts at all
			// means not connected.
			return accounts != null && accounts.containsValue(target.name);
		}
	}
}
