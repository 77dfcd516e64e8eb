package com.garlelio.sdk2.api.helper;

import android.net.Uri;

import okhttp3.HttpUrl;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public final class ShareUrlBuilder {

	private final String user;
	private final String domain;

	public ShareUrlBuilder(String user, String domain) {
		this.user = user;
		this.domain = domain;
	}

	/**
	 * Adds the token as query parameter "h" to the given URL.
	 */
	public String buildUrl(String url) {
		return HttpUrl.parse(url).newBuilder().addQueryParameter("h", encodedToken()).build().toString();
	}

	/**
	 * The token is Uri.encode(user) + "@" + domain, hashed with SHA-1 and written as hex. The bytes
	 * come from the platform default charset.
	 */
	private String encodedToken() {
		String str = Uri.encode(user) + "@" + domain;
		byte[] b = DigestUtils.sha1(str.getBytes());
		return new String(Hex.encodeHex(b));
	}
}
