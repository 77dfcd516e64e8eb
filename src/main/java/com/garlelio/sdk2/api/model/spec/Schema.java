/*
 * Holds a model description that cannot change once built. The constructor copies the builder's
 * options and fields into unmodifiable lists, so builder calls made after build do not reach an
 * existing Schema. Fields keep the order they were added in, and lookups scan them in that order.
 */
package com.garlelio.sdk2.api.model.spec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Describes how a model type is stored: its name, the kind of value it holds (a list, map or
 * nested model, with the codec for its elements) and its fields in order.
 */
public class Schema {

	public final String name;
	/** What came with the name: a list/nested flag, the element codec or type name, ... */
	public final List<Object> options;
	public final List<Field> fields;

	public static class Field {
		public final String name;
		public final List<Object> options;

		Field(String name, Object[] options) {
			this.name = name;
			this.options = options != null ? Collections.unmodifiableList(Arrays.asList(options)) : Collections.emptyList();
		}
	}

	protected Schema(Builder builder) {
		this.name = builder.name;
		// Copied, not wrapped, so the Schema is cut off from the builder's lists.
		this.options = Collections.unmodifiableList(new ArrayList<>(builder.options));
		this.fields = Collections.unmodifiableList(new ArrayList<>(builder.fields));
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the first field with that name, so if a name was added twice the earlier field wins;
	 * an unknown name gives null.
	 */
	public Field getField(String name) {
		for (Field f : fields) {
			if (f.name.equals(name)) return f;
		}
		return null;
	}

	public List<String> fieldNames() {
		List<String> names = new ArrayList<>();
		for (Field f : fields) names.add(f.name);
		return names;
	}

	/**
	 * Prints the name and then the field names; a schema named item with fields id and url prints
	 * as item[id, url].
	 */
	@Override
	public String toString() {
		return name + fieldNames();
	}

	public static class Builder {
		final String name;
		final List<Object> options;
		final List<Field> fields = new ArrayList<>();

		public Builder(String name, Object... options) {
			this.name = name;
			// Arrays.asList only views the varargs array; the Schema constructor copies it.
			this.options = options != null ? Arrays.asList(options) : Collections.emptyList();
		}

		/** Adds a field; the options name its type or codec where it is not a plain value. */
		public Builder field(String name, Object... options) {
			fields.add(new Field(name, options));
			return this;
		}

		public Schema build() {
			return new Schema(this);
		}
	}

	public static Builder of(String name, Object... options) {
		return new Builder(name, options);
	}

	public static Builder builder(String name, Object... options) {
		return new Builder(name, options);
	}
}
