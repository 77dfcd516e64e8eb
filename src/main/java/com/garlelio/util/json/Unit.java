package com.garlelio.util.json;

/**
 * The one value of an event that carries nothing.
 */
public final class Unit {

	/**
	 * The single instance; the private constructor allows no other.
	 */
	public static final Unit INSTANCE = new Unit();

	private Unit() {
	}
}
