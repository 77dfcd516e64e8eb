/*
 * Collects a model's fields as one ordered list of slots. write appends a Boolean flag and, only
 * when the field is present, its value, so an absent field takes one slot and a present one takes
 * two. writeTag, skip and writeInt each append a single slot, and every other write* name forwards
 * to write or writeTag. getSlots gives a read-only view of that same list, and toReader passes the
 * list to a FieldReader.
 */
package com.garlelio.sdk2.api.codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes the fields of a model, in schema order, as a sequence of slots that a
 * {@link FieldReader} reads back in the same order: each field is a presence flag followed, when
 * present, by its value. Nested models, lists and maps are kept as values.
 */
public class FieldWriter {

	/**
	 * The order of appends is the order a reader meets the slots, so calls must follow schema
	 * order.
	 */
	final List<Object> slots = new ArrayList<>();

	/** A present field writes its flag and value; an absent one only the flag. */
	public void write(Object value, boolean present) {
		slots.add(present);
		// Example: write("a", true) then write(null, false) gives [true, "a", false], which is
		// three slots.
		if (present) slots.add(value);
	}

	/**
	 * The tag before a model's fields: one flag, set when the model is there. A reader consumes
	 * it with {@link FieldReader#readFlag()} before reading the fields.
	 */
	public void writeTag(Object model, boolean present) {
		// A null model writes false even when present is true, so the model reads as absent.
		slots.add(present && model != null);
	}

	/** Records empty slots, each an absent flag. */
	public void skip(int count) {
		// A count of zero or less appends nothing.
		for (int i = 0; i < count; i++) slots.add(Boolean.FALSE);
	}

	/** Writes a plain number slot (a tag, count or version). */
	public void writeInt(int value) {
		slots.add(value);
	}

	public List<Object> getSlots() {
		return Collections.unmodifiableList(slots);
	}

	public FieldReader toReader() {
		return new FieldReader(slots);
	}

	public int size() {
		return slots.size();
	}

	/** The names the account and premium models call; those models are left as they are. */
	public void writeString(Object value, boolean present) {
		write(value, present);
	}

	public void writeField(Object value, boolean present) {
		write(value, present);
	}

	public void writeObject(Object value, boolean present) {
		write(value, present);
	}

	public void writeModel(Object value, boolean present) {
		write(value, present);
	}

	public void writeInteger(Object value, boolean present) {
		write(value, present);
	}

	public void writeUrl(Object value, boolean present) {
		write(value, present);
	}

	public void writeHeader(Object value, boolean present) {
		writeTag(value, present);
	}
}
