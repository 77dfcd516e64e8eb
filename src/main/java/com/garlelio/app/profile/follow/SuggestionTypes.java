/*
 * Factories for the four suggestion pages, each pairing a SuggestionType with a
 * FollowSuggestionsFragment that shares the caller's UiSource. Pocket is always available,
 * contacts depends on a stored preference set after a successful import, and twitter and facebook
 * depend on a feature flag named after the type and load by running a login action.
 */
package com.garlelio.app.profile.follow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.ToastUtil;
import com.garlelio.sdk.api.StringListSetting;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.ActivityHost;

/**
 * Creates the types of suggestions which have a UI component.
 */
public class SuggestionTypes {
	protected static FollowSuggestionsFragment pocketType(final Context activity, FollowSuggestionsFragment.UiSource sourceId) {
		// The walkthrough title string id fills the position argument, and the tab icon fills
		// iconRes.
		FollowSuggestionsFragment.SuggestionType type = new FollowSuggestionsFragment.PocketSuggestionType("pocket", R.drawable.ic_tab_pocket, R.string.find_followers_walkthrough_title_pocket, "suggested");
		FollowSuggestionsFragment view = new FollowSuggestionsFragment(activity, type, sourceId);
		// Only the pocket page gets the description footer.
		view.inflateFooter(R.layout.view_followers_description_header);
		return view;
	}

	protected static FollowSuggestionsFragment contactsType(final ActivityHost activity, FollowSuggestionsFragment.UiSource sourceId) {
		// One importer per contacts page, captured by load so each retry reuses it.
		final ContactsImporter importer = new ContactsImporter(activity);
		// Arguments in order: error title, error message, empty message, footnote, snackbar text
		// and action for a denied permission, icon, position and analytics name.
		FollowSuggestionsFragment.SuggestionType type = new FollowSuggestionsFragment.SuggestionType("contacts",
				R.string.find_followers_auth_contacts_m,
				R.string.find_followers_auth_contacts_b,
				R.string.find_followers_empty_contacts_m,
				R.string.find_followers_auth_contacts_d,
				R.string.find_followers_auth_contacts_denied_m,
				R.string.find_followers_auth_contacts_denied_b,
				R.drawable.ic_tab_contacts,
				R.string.find_followers_walkthrough_title_contacts,
				"contacts") {

			@Override
			public boolean isAvailable() {
				return ApiPreferences.contactsImported.get();
			}

			@Override
			public void load(SuggestionCallback callback) {
				// Success marks contacts as imported so isAvailable turns true; a denial calls
				// onFailure, which shows the snackbar; any other failure shows a toast. onSuccess
				// then runs in every branch, hiding the empty view and reloading.
				importer.startImport((success, permissionDenied) -> {
					if (success) {
						ApiPreferences.contactsImported.set(true);
					} else if (permissionDenied) {
						callback.onFailure();
					} else {
						ToastUtil.show(R.string.find_followers_auth_contacts_import_error_m);
					}
					callback.onSuccess();
				});
			}

			@Override
			public void onSelected() {
				// Opens the system app-details settings for this package, where the contacts
				// permission can be granted.
				activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
						.setData(Uri.fromParts("package", activity.getPackageName(), null)));
			}
		};
		return new FollowSuggestionsFragment(activity, type, sourceId);
	}

	protected static FollowSuggestionsFragment twitterType(final ActivityHost activity, FollowSuggestionsFragment.UiSource sourceId) {
		FollowSuggestionsFragment.SuggestionType type = new FollowSuggestionsFragment.SuggestionType("twitter",
				R.string.find_followers_auth_twitter_m,
				R.string.find_followers_auth_twitter_b,
				R.string.find_followers_empty_twitter_m,
				R.drawable.ic_tab_twitter,
				R.string.find_followers_walkthrough_title_twitter,
				"twitter") {

			@Override
			public boolean isAvailable() {
				// Available exactly when the feature flag named "twitter" is enabled.
				return App.getApp().getFeatures().isEnabled(name);
			}

			@Override
			public void load(final SuggestionCallback callback) {
				// onSuccess runs whether or not the login completed, so the list reloads either
				// way.
				StringListSetting.AuthActions.twitterLogin(activity).execute(new StringListSetting.AuthAction.ResultCallback() {
					@Override
					public void onResult(boolean completed) {
						callback.onSuccess();
					}
				});
			}
		};
		return new FollowSuggestionsFragment(activity, type, sourceId);
	}

	protected static FollowSuggestionsFragment facebookType(final ActivityHost activity, FollowSuggestionsFragment.UiSource sourceId) {
		FollowSuggestionsFragment.SuggestionType type = new FollowSuggestionsFragment.SuggestionType("facebook",
				R.string.find_followers_auth_facebook_m,
				R.string.find_followers_auth_facebook_b,
				R.string.find_followers_empty_facebook_m,
				R.drawable.ic_tab_facebook,
				R.string.find_followers_walkthrough_title_facebook,
				"facebook") {
			@Override
			public boolean isAvailable() {
				// Available exactly when the feature flag named "facebook" is enabled.
				return App.getApp().getFeatures().isEnabled(name);
			}

			@Override
			public void load(final SuggestionCallback callback) {
				// As with twitter, the list reloads whatever the login result.
				StringListSetting.AuthActions.facebookLogin(activity).execute(new StringListSetting.AuthAction.ResultCallback() {
					@Override
					public void onResult(boolean completed) {
						callback.onSuccess();
					}
				});
			}
		};
		return new FollowSuggestionsFragment(activity, type, sourceId);
	}
}
