package com.garlelio.sdk2.api.helper;

import android.net.Uri;

import d.u;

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
		return u.e(url).p().a("h", encodedToken()).c().toString();
	}

	/**
	 * The token is Uri.encode(user) + "@" + domain, passed through a_2.b and then a_2.a. The bytes
	 * come from the platform default charset.
	 */
	private String encodedToken() {
		String str = Uri.encode(user) + "@" + domain;
		byte[] b = org.apache.a.a.b.a_2.b(str.getBytes());
		return new String(org.apache.a.a.a.a_2.a(b));
	}
}
