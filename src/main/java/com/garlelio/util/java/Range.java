package com.garlelio.util.java;

/**
 * A mutable span of positions, start and end included.
 */
public class Range {

	public int start;
	public int end;

	public Range() {}

	/**
	 * start and end are taken as given; nothing orders them.
	 */
	public Range(int start, int end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public String toString() {
		return "[" + start + ", " + end + "]";
	}
}
