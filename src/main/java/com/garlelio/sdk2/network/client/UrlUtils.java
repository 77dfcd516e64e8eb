/*
 * Turns a query string or a Uri into a list of name/value pairs, using Android's Uri parser.
 */
package com.garlelio.sdk2.network.client;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public abstract class UrlUtils {

    public static List<NameValuePair> parseQueryString(String query) {
        // Drop a leading '&'
        if (query.startsWith("&")) {
            query = query.substring(1);
        }

        // A leading "&" or "?" is optional, so "&a=1", "a=1" and "?a=1" all yield the single pair
        // a=1.
        return parseQuery(Uri.parse("https://google.com" + (query.startsWith("?") ? query : "?" + query)));
    }

    /**
     * Gives one pair per distinct name, holding its first value, so "a=1&a=2" yields only a=1.
     */
    public static List<NameValuePair> parseQuery(Uri uri) {
        List<NameValuePair> list = new ArrayList<>();
        for (String key : uri.getQueryParameterNames()) {
            list.add(new NameValuePair(key, uri.getQueryParameter(key)));
        }
        return list;
    }

    public static Uri.Builder buildUpon(Uri uri) {
        return uri.buildUpon();
    }

}
