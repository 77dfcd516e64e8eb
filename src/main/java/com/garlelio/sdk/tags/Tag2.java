package com.garlelio.sdk.tags;

/**
 * One of the user's tags, under the name it was saved with.
 */
public class Tag2 {

	/**
	 * Kept in the case it was saved with, and returned by toString so lists can show it directly.
	 */
	private final String name;

	public Tag2(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
