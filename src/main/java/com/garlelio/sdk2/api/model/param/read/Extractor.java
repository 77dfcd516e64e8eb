package com.garlelio.sdk2.api.model.param.read;

/**
 * Reads a value of type T from a reader R.
 */
public interface Extractor<T, R> {

	/**
	 * One call reads one value from the reader it is given.
	 */
	T extract(R reader);
}
