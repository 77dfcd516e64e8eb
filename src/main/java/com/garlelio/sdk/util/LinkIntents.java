package com.garlelio.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.profile.ProfileLauncher;
import com.garlelio.app.profile.post.PostCountsListIntents;
import com.garlelio.app.reader.AsyncReaderActivity;
import com.garlelio.app.reader.ExportedReaderActivity;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.user.UserSession;

import java.util.List;

/**
 * Turns links of the app's own site into the screens of the app that show the same thing.
 */
public class LinkIntents {

	/** The app's home screen. */
	public static Intent newIntent(Context context) {
		return BottomNavActivity.createIntent(context);
	}

	public static Intent newIntent(Context context, UiContext uiContext) {
		return newIntent(context).putExtra("uiContext", uiContext);
	}

	/** The reader for the saved item with this url. */
	public static Intent newItemIntent(Context context, String url, UiContext uiContext) {
		return new Intent(context, ExportedReaderActivity.class).putExtra("com.garlelio.reader.external.extra.url", url);
	}

	public static void openProfile(ActivityHost host) {
		String name = UserSession.getAccountName();
		// Without an account name there is no profile to show, so nothing starts.
		if (name == null) return;
		host.startActivity(ProfileLauncher.createIntent(host, name, host.getUiContext()));
	}

	public static void openNotifications(Context context) {
		Intent intent = BottomNavActivity.createNotificationsIntent(context);
		// Starting an activity from a context that is not an activity needs a new task, or Android
		// refuses the start.
		if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The screen of the app for a link of its site: "/@name" a profile, "/a/read/id" the reader,
	 * "/a/queue" the list, "/explore" and "/recommendations" discover, "/notifications" the
	 * notifications, "/post/id/likes" and "/post/id/reposts" who liked or reposted a post. Null for
	 * any other link.
	 */
	public static Intent intentFor(Context context, String url, UiContext uiContext) {
		if (url == null) return null;
		Uri uri = Uri.parse(url);
		if (!isOwnHost(uri.getHost())) return null;
		List<String> path = uri.getPathSegments();
		// A link with no path opens the home screen.
		if (path.isEmpty()) return newIntent(context, uiContext);
		String first = path.get(0);
		// A lone "@" names no profile. It matches nothing below and ends as null.
		if (first.startsWith("@") && first.length() > 1) {
			return ProfileLauncher.createIntent(context, first.substring(1), uiContext);
		}
		if ("a".equals(first)) {
			// "/a/read/id" needs all three segments. "/a", or "/a/" followed by anything else,
			// opens the list.
			if (path.size() >= 3 && "read".equals(path.get(1))) {
				return AsyncReaderActivity.itemIntent(context, path.get(2), uiContext);
			}
			return BottomNavActivity.createMyListIntent(context);
		}
		if ("explore".equals(first) || "recommendations".equals(first)) {
			return BottomNavActivity.createDiscoverIntent(context);
		}
		if ("notifications".equals(first)) {
			return BottomNavActivity.createNotificationsIntent(context);
		}
		// The segments are "post", the id, then "likes" or "reposts". Any other third segment
		// gives null.
		if ("post".equals(first) && path.size() >= 3) {
			if ("likes".equals(path.get(2))) return PostCountsListIntents.likedIntent(context, path.get(1), uiContext);
			if ("reposts".equals(path.get(2))) return PostCountsListIntents.repostedIntent(context, path.get(1), uiContext);
		}
		return null;
	}

	/** A link that saves a url: "/save" or "/edit" with a "url" parameter. */
	public static boolean isAddUrl(String url) {
		if (url == null) return false;
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		// The path must match exactly, so "/save/" with a trailing slash is not an add link.
		// Without a "url" parameter it isn't one either.
		return isOwnHost(uri.getHost()) && ("/save".equals(path) || "/edit".equals(path))
				&& uri.getQueryParameter("url") != null;
	}

	/** Whether the link is on the app's own site, where short links live. */
	public static boolean isShortLinkHost(String url) {
		return url != null && isOwnHost(Uri.parse(url).getHost());
	}

	private static boolean isOwnHost(String host) {
		if (host == null) return false;
		// The own host is read from the base url on every call rather than kept.
		String own = Uri.parse(ApiEndpoints.ApiUrls.baseUrl).getHost();
		if (own == null) return false;
		return strip(host).equalsIgnoreCase(strip(own));
	}

	private static String strip(String host) {
		return host.startsWith("www.") ? host.substring(4) : host;
	}
}
