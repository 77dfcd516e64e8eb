/*
 * Gives the wall-clock time through an instance that can be replaced by a subclass.
 */
package com.garlelio.util.json;

/**
 * The wall clock, behind an instance so timers can be handed another clock.
 */
public class SystemClock2 {

	public static final SystemClock2 INSTANCE = new SystemClock2();

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
