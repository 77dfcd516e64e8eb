package com.garlelio.sdk2.api.model.spec.objecttype;

import com.garlelio.sdk2.api.model.spec.Schema;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The schemas a model type reads its nested lists and models with.
 */
public class ObjectType {

	/**
	 * THING and ACTION are separate instances, so comparing with == tells them apart from DEFAULT.
	 */
	public static final ObjectType THING = new ObjectType();
	public static final ObjectType ACTION = new ObjectType();
	/** The schema-less type of plain things; the other names are the same type for single types. */
	public static final ObjectType DEFAULT = new ObjectType();
	/**
	 * These aliases are the same object as DEFAULT, so == cannot tell them apart.
	 */
	public static final ObjectType EMPTY = DEFAULT;
	public static final ObjectType TYPE = DEFAULT;
	public static final ObjectType GROUP = DEFAULT;
	public static final ObjectType CHECK_FEATURES = DEFAULT;
	public static final ObjectType GET_MESSAGE = DEFAULT;
	public static final ObjectType ARTICLE_VIEW = DEFAULT;

	public final List<Schema> schemas;

	public ObjectType(Schema... schemas) {
		// A null array gives an empty list. The list is read-only.
		this.schemas = schemas != null ? Collections.unmodifiableList(Arrays.asList(schemas)) : Collections.<Schema>emptyList();
	}

	/**
	 * The first schema with the name wins. Null entries are skipped, and no match gives null.
	 */
	public Schema get(String name) {
		for (Schema s : schemas) {
			if (s != null && s.name.equals(name)) return s;
		}
		return null;
	}
}
