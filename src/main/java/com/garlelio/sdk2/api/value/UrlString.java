package com.garlelio.sdk2.api.value;

/**
 * A url given as text, where a url value is taken.
 */
public class UrlString extends com.garlelio.sdk2.api.codec.Url {

	public UrlString(String url) {
		// The text goes to the codec Url unchanged.
		super(url);
	}
}
