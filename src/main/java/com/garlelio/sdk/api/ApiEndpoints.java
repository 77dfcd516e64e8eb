package com.garlelio.sdk.api;

/**
 * Defines the endpoints used to access the Pocket API
 */
public class ApiEndpoints {
	
	public static String pathPrefix = "hash";
	
	/**
	 * Static fields here are set in textual order on first access. So baseUrl, and the local flag
	 * set while computing it, are in place before any endpoint constant reads baseUrl.
	 */
	public static class ApiUrls {

		/**
		 * Picks the API host for the current build mode and server setting.
		 */
		private static String computeBaseUrl() {
			String baseUrl = "https://getpocket.com";
			// Internal builds obey the apiServer preference. Other builds get the beta host only
			// in public beta mode, and production otherwise.
			if (com.garlelio.app.AppMode.isInternal()) {
				switch (com.garlelio.sdk.prefs.ApiPreferences.apiServer.get()) {
					// Default sits above case 0 and falls into it, so any setting outside 1 to 4
					// (for example 7) gives the production host.
					default:
					case 0: // prod
						baseUrl = "https://getpocket.com";
						break;
					case 1: // beta
						baseUrl = "https://beta.api.getpocket.com";
						break;
					// These settings use the local stand-in of the server (stubs/apiserver).
					case 2:
					case 3:
					case 4:
						// The local address is read only this once for baseUrl; later changes to
						// it reach callers only through resolve.
						baseUrl = com.garlelio.sdk.prefs.ApiPreferences.localApiServer.get();
						// This is the only place that sets the flag, and it runs once during class
						// initialization.
						local = true;
						break;
				}
			} else {
				if (com.garlelio.app.AppMode.isPublicBeta()) {
					baseUrl = "https://beta.api.getpocket.com";
				}
			}
			return baseUrl;
		}
		
		/**
		 * ============================
		 * GENERAL
		 * ============================
		 */
		public static final String baseUrl = computeBaseUrl();

		/**
		 * The field must stay without an initializer. An explicit "= false" would run after
		 * computeBaseUrl in textual order and wipe out the value it set.
		 */
		private static boolean local;

		/**
		 * The local stand-in may move while the app runs (its host starts it on a free port), so a
		 * URL made at class load follows localApiServer; other hosts stay as they are.
		 */
		public static String resolve(String url) {
			// Example: baseUrl was B when the class loaded and localApiServer is now P. Then B +
			// "/v3/get" becomes P + "/v3/get". URLs not starting with B, or any URL when the host
			// isn't local, come back unchanged.
			return local && url.startsWith(baseUrl) ? com.garlelio.sdk.prefs.ApiPreferences.localApiServer.get() + url.substring(baseUrl.length()) : url;
		}
		
		/**
		 * ============================
		 * APIs
		 * ============================
		 */
		public static final String getUrl = baseUrl + "/v3/get";
		/**
		 * Like getUrl above, each constant is the load-time baseUrl plus a fixed path. None of
		 * them follow a later preference change unless passed through resolve.
		 */
		public static final String fetchUrl = baseUrl + "/v3/fetch";
		public static final String sendUrl = baseUrl + "/v3/send";
		public static final String sendGuidUrl = baseUrl + "/v3/send_guid";
		public static final String feedUrl = baseUrl + "/v3/feed";
		public static final String profileFeedUrl = baseUrl + "/v3/getProfileFeed";
		public static final String oauthAuthorizeUrl = baseUrl + "/v3/oauth/authorize";
		public static final String signupUrl = baseUrl + "/v3/signup";
		public static final String listInfoUpdateUrl = baseUrl + "/v3/listinfoupdate";
		public static final String statUrl = baseUrl + "/v3/stat";		
		public static final String loginListUrl = baseUrl + "/v3/loginlist";		
		public static final String acctChangeUrl = baseUrl + "/v3/acctchange";
		public static final String getUserUrl = baseUrl + "/v3/getuser";
		public static final String guidUrl = baseUrl + "/v3/guid";
		public static final String trackValueUrl = baseUrl + "/v3/trackValue";
		public static final String reportArticleViewUrl = baseUrl + "/v3/reportArticleView";
		public static final String shortenUrl = baseUrl + "/v3/shorten";
		public static final String emailUrl = baseUrl + "/v3/email";		
		public static final String setAvatarUrl = baseUrl + "/v3/setAvatar";		
		public static final String resendEmailConfirmationUrl = baseUrl + "/v3/resendEmailConfirmation";		
		public static final String deleteAliasUrl = baseUrl + "/v3/deleteAlias";		
		public static final String addAliasUrl = baseUrl + "/v3/addAlias";
		public static final String oauthRequestMetaUrl = baseUrl + "/v3/oauth/request_meta";
		public static final String oauthApproveAccessUrl = baseUrl + "/v3/oauth/approve_access";
		public static final String ssoAuthUrl = baseUrl + "/v3/ssoauth";
		public static final String validateEmailUrl = baseUrl + "/v3/validateEmail";
		public static final String suggestedTagsUrl = baseUrl + "/v3/suggested_tags";		
		public static final String purchaseUrl = baseUrl + "/v3/purchase";
		public static final String purchaseStatusUrl = baseUrl + "/v3/purchase_status";
		public static final String bookmarkletUrl = baseUrl + "/v3/bookmarklet";
		public static final String getMessageUrl = baseUrl + "/v3/getMessage";
		public static final String registerSocialTokenUrl = baseUrl + "/v3/registerSocialToken";
		
		public static final String suggestedFollowsUrl = baseUrl + "/v3/getSuggestedFollows";
		public static final String followingUrl = baseUrl + "/v3/getFollowing";
		public static final String followersUrl = baseUrl + "/v3/getFollowers";
		public static final String notificationsUrl = baseUrl + "/v3/getNotifications";
		public static final String profileUrl = baseUrl + "/v3/getProfile";
		public static final String friendFinderSyncUrl = baseUrl + "/v3/friendFinderSync";
		public static final String userSettingsUrl = baseUrl + "/v3/getUserSettings";

		public static final String likesUrl = baseUrl + "/v3/getLikes";
		public static final String repostsUrl = baseUrl + "/v3/getReposts";
		
		public static final String postUrl = baseUrl + "/v3/getPost";
		
		
		/**
		 * ============================
		 * TOGGLES
		 * ============================
		 */
		public final static String checkFeaturesUrl = baseUrl + "/v3/checkFeatures";
		
		
		/**
		 * Unlike baseUrl this is computed on every call, so a changed text server preference
		 * applies at once. Settings 1 and 2 yield the local stand-in's text endpoint and any unknown
		 * value yields the production text host.
		 */
		public static String getTextBaseUrl() {
			if (com.garlelio.app.AppMode.isInternal()) {	
				switch (com.garlelio.sdk.prefs.ApiPreferences.textApiServer.get()) {
				default:
				case 0: return "https://text.getpocket.com/v3beta/mobile";
				case 1:
				// Settings 1 and 2 both end up here, reading the current localApiServer value on
				// each call.
				case 2: return com.garlelio.sdk.prefs.ApiPreferences.localApiServer.get() + "/v3beta/mobile";
				}
			}
			else {
				// Outside internal builds the text host is always production, even in public beta
				// mode, unlike computeBaseUrl.
				return "https://text.getpocket.com/v3beta/mobile";
			}
		}
	}
		
}
