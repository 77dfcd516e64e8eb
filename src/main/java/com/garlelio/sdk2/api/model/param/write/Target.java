package com.garlelio.sdk2.api.model.param.write;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The parameter values a writer puts, in order.
 */
public class Target {

	private final List<String> values = new ArrayList<>();

	public void add(String value) {
		values.add(value);
	}

	public List<String> getValues() {
		// A read-only view, so it still shows values added later.
		return Collections.unmodifiableList(values);
	}
}
