/*
 * Turns an incoming share or view Intent into an immutable value holding a chosen url, the
 * subject, tweet details, attribution and an optional feed item. fromIntent collects candidate
 * urls and finds a tweet id from extras or from twitter.com status links. It then picks one url,
 * decides from both whether the item is a tweet, and if so pulls a handle from the text. The
 * parsing helpers catch and log their own exceptions and return null, so a malformed intent yields
 * null fields rather than a failure. Instances are built only through create, which fills the
 * AutoValue-generated subclass.
 */
package com.garlelio.app.add;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.attribution.extended.ExtendedAttributionSaveInfo;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.util.android.BundleArgs;
import com.garlelio.util.text.UrlExtractor;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;

@AutoValue
public abstract class IntentItem implements Parcelable {
    @Nullable public abstract String getUrl();

    @Nullable public abstract String getSubject();

    @Nullable public abstract String getTweetId();

    /**
     * True only when the chosen url itself carries the tweet id that was found.
     */
    public abstract boolean isTweet();

    @Nullable public abstract String getTwitterHandle();

    @Nullable public abstract ExtendedAttributionSaveInfo getAttributionInfo();

    @Nullable public abstract FeedItem getFeedItem();

    /**
     * Copy with a new url; every other field, isTweet included, keeps the value computed for the
     * old url.
     */
    public IntentItem withUrl(String url) {
        return create(
                url,
                getSubject(),
                getTweetId(),
                isTweet(),
                getTwitterHandle(),
                getAttributionInfo(),
                getFeedItem());
    }


    public static IntentItem fromIntent(Intent intent) {
        ExtendedAttributionSaveInfo attribution = ExtendedAttributionSaveInfo.fromJson(intent.getStringExtra("com.garlelio.extras.attribution"));
        FeedItem fi = BundleArgs.getParcelable(intent, "feeditem", FeedItem.class);
        java.util.ArrayList<String> links = extractUrls(intent);
        String tweetId = findTweetId(links, intent);

        // Pick a url. If a tweet id was found, find the first non-tweet url.
        // If there's only one url, use that one, even if it's a tweet.
        String url = null;
        if (!links.isEmpty()) {
            // Example: with links [twitter.com/a/status/5, example.org/p], the end-first search
            // finds id 5, so the else branch skips the tweet link and picks example.org/p; isTweet
            // then compares 5 with null and is false.
            if (links.size() == 1 || tweetId == null) {
                url = links.get(0);
            } else {
                // Pick the first link that is not a tweet
                for (String link : links) {
                    String tweetIdFromUrl = tweetIdFromUrl(link);
                    if (tweetIdFromUrl == null) {
                        url = link;
                        break;
                    }
                }
                // If all links are tweets, use the first one
                if (url == null) {
                    url = links.get(0);
                }
            }
        }
        // tweetIdFromUrl yields null for a null url, so an intent with no links gives isTweet
        // false even when an extra supplied an id.
        boolean isTweet = tweetId != null && tweetId.equals(tweetIdFromUrl(url));

        // A handle is looked for only when the item is a tweet, and only in the shared text.
        String twitterHandle = isTweet ? extractTwitterHandle(intent.getStringExtra(Intent.EXTRA_TEXT)) : null;
        return create(
                url,
                intent.getStringExtra(Intent.EXTRA_SUBJECT),
                tweetId,
                isTweet,
                twitterHandle,
                attribution,
                fi);
    }

    private static IntentItem create(String url,
                                     String subject,
                                     String tweetId,
                                     boolean isTweet,
                                     String twitterHandle,
                                     ExtendedAttributionSaveInfo attribution,
                                     FeedItem fi) {
        return new AutoValue_IntentItem(
                url,
                subject,
                tweetId,
                isTweet,
                twitterHandle,
                attribution,
                fi);
    }

    /**
     * A view intent yields at most one url, the "url" query parameter of its data uri. Any other
     * action yields every url found in EXTRA_TEXT, with a null result replaced by an empty list so
     * callers can size and index it.
     */
    private static java.util.ArrayList<String> extractUrls(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            java.util.ArrayList<String> links = new java.util.ArrayList<>(1);
            if (intent.getData() != null) {
                try {
                    links.add(intent.getData().getQueryParameter("url"));
                } catch (Throwable e) {
                    // A parse failure is logged and leaves the list empty.
                    Log2.logException(e);
                }
            }
            return links;
        }
        java.util.ArrayList<String> links = UrlExtractor.findUrls(intent.getStringExtra(Intent.EXTRA_TEXT));
        if (links == null) {
            links = new java.util.ArrayList<>();
        }
        return links;
    }

    /**
     * Explicit extras win, checked in the order tweetStatusId, tweet_id, tweetid; the links are
     * scanned only when none of them is present.
     */
    private static String findTweetId(java.util.ArrayList<String> links, Intent intent) {
        // Check if there is tweet status id from extras
        String tweetStatusId = getExtraString(intent, "tweetStatusId");
        if (tweetStatusId != null) {
            return tweetStatusId;
        }
        tweetStatusId = getExtraString(intent, "tweet_id");
        if (tweetStatusId != null) {
            return tweetStatusId;
        }
        tweetStatusId = getExtraString(intent, "tweetid");
        if (tweetStatusId != null) {
            return tweetStatusId;
        }

        // Search from end of url list
        for (int index = links.size() - 1; index >= 0; index--) {
            // The scan runs from the last link, so when several status links are shared, the last
            // one's id is used.
            String link = links.get(index);

            String tweetId = tweetIdFromUrl(link);
            if (!StringUtils.isBlank(tweetId)) {
                return tweetId;
            }
        }
        return null;
    }

    /**
     * Returns the digits after the first status or statuses segment of a url whose host is exactly
     * twitter.com, matching case-insensitively. For twitter.com/someone/status/123 the segments
     * are [someone, status, 123], so 123 is returned. A non-digit segment after status stops the
     * search with null, a status segment at the very end is passed over, and any parse exception
     * is logged and gives null.
     */
    private static String tweetIdFromUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (StringUtils.equalsIgnoreCase(uri.getHost(), "twitter.com")) {
                List<String> pathSegments = uri.getPathSegments();

                for (int index = 0; index < pathSegments.size(); index++) {
                    String pathSegment = pathSegments.get(index);
                    if (StringUtils.equalsIgnoreCase(pathSegment, "status")
                            || StringUtils.equalsIgnoreCase(pathSegment, "statuses")) {
                        if (index + 1 < pathSegments.size()) {
                            String id = pathSegments.get(index + 1);
                            if (NumberUtils.isDigits(id)) {
                                return id;
                            }
                            return null;
                        }
                    }

                }
            }
        } catch (Throwable t) {
            Log2.logException(t);
        }
        return null;
    }

    /**
     * Reads an extra of any type and turns it into text, so a long extra 123 becomes "123";
     * missing extras or a missing key give null.
     */
    private static String getExtraString(Intent intent, String key) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        Object v = extras.get(key);
        if (v == null) {
            return null;
        }
        try {
            return String.valueOf(v);
        } catch (Throwable t) {
            Log2.logException(t);
            return null;
        }
    }


    /**
     * The lookbehind and lookahead capture everything between an @ and a later 's on the same
     * line, and the greedy .* stretches to the last 's; only the first match is used. When nothing
     * matches, group() throws and the catch returns null, as it does for null text.
     */
    private static String extractTwitterHandle(String text) {
        try {
            Pattern regex = Pattern.compile("(?<=@)(.*)(?='s)");
            Matcher matcher = regex.matcher(text);
            matcher.find();//matches the "example" in "@example's"

            String result = matcher.group();
            // A blank or empty capture is reported as null.
            return StringUtils.isEmpty(result) ||  StringUtils.isBlank(result) ? null : result;
        } catch (Throwable e) {
            Log2.logException(e);
        }
        return null;
    }
}
