/*
 * Writes value types as parameters: each put method turns its value into a string with the
 * matching static toParam, which unwraps the wrapper's inner field (null for a null wrapper) and
 * forwards it with the onlySetIfChanged flag to the static put.
 */
package com.garlelio.sdk2.api.value;

import com.garlelio.sdk2.api.model.Item;
import com.garlelio.sdk2.api.model.param.write.Target;
import com.garlelio.sdk2.api.model.param.write.Writer;

public class FieldWriter extends Writer {

	public FieldWriter(Target params) {
		super(params);
	}

	public void putText(Url value, boolean onlySetIfChanged) {
		put(toParam(value, onlySetIfChanged));
	}

	public void putPrivacy(Privacy value, boolean onlySetIfChanged) {
		put(toParam(value, onlySetIfChanged));
	}

	public void putSlug(Slug value, boolean onlySetIfChanged) {
		put(toParam(value, onlySetIfChanged));
	}

	public void putItem(Item value, boolean onlySetIfChanged) {
		put(toParam(value, onlySetIfChanged));
	}

	public void putTimestamp(Timestamp value, boolean onlySetIfChanged) {
		put(toParam(value, onlySetIfChanged));
	}

	/**
	 * The cast gives the conditional the type Object, so the put overload is resolved for an
	 * Object argument whichever branch runs.
	 */
	public static String toParam(Item value, boolean onlySetIfChanged) {
		return put(value != null ? (Object) value.value : null, onlySetIfChanged);
	}

	public static String toParam(Url value, boolean onlySetIfChanged) {
		return put(value != null ? (Object) value.text : null, onlySetIfChanged);
	}

	public static String toParam(Privacy value, boolean onlySetIfChanged) {
		return put(value != null ? (Object) value.value : null, onlySetIfChanged);
	}

	public static String toParam(Slug value, boolean onlySetIfChanged) {
		return put(value != null ? (Object) value.value : null, onlySetIfChanged);
	}

	public static String toParam(Timestamp value, boolean onlySetIfChanged) {
		// A long and null make the conditional a boxed Long, so a null Timestamp passes null
		// rather than failing.
		return put(value != null ? value.seconds : null, onlySetIfChanged);
	}

}
