package com.garlelio.sdk2.api.model;

/**
 * A value that stands for another by its id, such as an enumeration value; written to json as
 * that id.
 */
public interface ModelRef {

	/**
	 * Writer.put also sends this id as a parameter's text in place of the object.
	 */
	String id();
}
