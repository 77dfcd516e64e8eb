/*
 * Adds typed reads to ReaderBase: each method reads the raw long or string and wraps it in a value
 * type, returning null when the raw value is null.
 */
package com.garlelio.sdk2.api.value;

import com.garlelio.sdk2.api.model.param.read.ReaderBase;

public class FieldReader extends ReaderBase {

	public Timestamp asTimestamp() {
		Long a = asLong();
		return a != null ? new Timestamp(a) : null;
	}

	public Slug asSlug() {
		String a = asString();
		return a != null ? new Slug(a) : null;
	}

	public Url asText() {
		String a = asString();
		return a != null ? new Url(a) : null;
	}

	public Privacy asStringWrapper() {
		String a = asString();
		return a != null ? new Privacy(a) : null;
	}

}
