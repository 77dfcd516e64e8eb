package com.garlelio.util.json;

import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class GuidProvider {

	private int[] values = new int[8];
	private int size;

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public void clear() {
		// Only the count resets; old values stay in the array until overwritten.
		size = 0;
	}

	public int get(int index) {
		if (index < 0 || index >= size) throw new IndexOutOfBoundsException(index + " of " + size);
		return values[index];
	}

	public void set(int index, int value) {
		if (index < 0 || index >= size) throw new IndexOutOfBoundsException(index + " of " + size);
		values[index] = value;
	}

	public void add(int value) {
		add(size, value);
	}

	/** Inserts at the index, moving the later values up. */
	public void add(int index, int value) {
		if (index < 0 || index > size) throw new IndexOutOfBoundsException(index + " of " + size);
		// Doubles the array when full; it starts at 8, so 8 becomes 16.
		if (size == values.length) values = Arrays.copyOf(values, size * 2);
		// Shifts index and later values up one place; at index == size nothing moves.
		System.arraycopy(values, index, values, index + 1, size - index);
		values[index] = value;
		size++;
	}

	/** A copy of the values. */
	public int[] values() {
		return Arrays.copyOf(values, size);
	}
}
