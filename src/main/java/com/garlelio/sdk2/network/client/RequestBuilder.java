package com.garlelio.sdk2.network.client;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the url, headers and files of a request.
 * <br>Use {@link #addFile(String, java.io.File)} to upload files as a multipart.
 * <br>Use {@link #addHeader(String, String)} to add headers.
 */
public class RequestBuilder {

    private final Uri.Builder uriBuilder;
    /**
     * A set, so an identical name and value pair is kept once; iteration order is not fixed.
     */
    private final Set<NameValuePair> headers = new HashSet<>();
    private final List<FormFile> files = new ArrayList<>();

    public RequestBuilder(Uri uri) {
        // Query parameters stay in this builder; post clears them after reading them, so a builder
        // is not reusable after post.
        uriBuilder = UrlUtils.buildUpon(uri);
    }

    public RequestBuilder(String url) {
        this(Uri.parse(url));
    }

    public Uri.Builder getUriBuilder() {
        return uriBuilder;
    }

    public RequestBuilder addFile(String name, File file) {
        files.add(new FormFile(name, file));
        return this;
    }

    public RequestBuilder addHeader(String key, String value) {
        headers.add(new NameValuePair(key, value));
        return this;
    }

    public Uri build() {
        return uriBuilder.build();
    }

    /**
     * Returns one value per name, so a repeated key keeps only its first value.
     */
    public List<NameValuePair> getQueryParams() {
        return UrlUtils.parseQuery(build());
    }

    public List<FormFile> getFiles() {
        return files;
    }

    public Set<NameValuePair> getHeaders() {
        return headers;
    }
}
