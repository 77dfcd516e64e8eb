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
	 * Holds Boolean flags, bare Integer numbers and values as given, in one flat list. The reader
	 * depends on this exact interleaving, so a flag and its value must never be split or
	 * reordered.
	 */
	final List<Object> slots = new ArrayList<>();

	/** A present field writes its flag and value; an absent one only the flag. */
	public void write(Object value, boolean present) {
		// The flag comes first so the reader knows whether a value slot follows. An absent field
		// takes one slot and a present one two: write("a", true) then write(null, false) gives
		// [true, "a", false].
		slots.add(present);
		if (present) slots.add(value);
	}

	/**
	 * The tag before a model's fields: one flag, set when the model is there. A reader consumes
	 * it with {@link FieldReader#readFlag()} before reading the fields.
	 */
	public void writeTag(Object model, boolean present) {
		// A null model writes false even when present is true, so the reader never goes on to read
		// fields for it. The model itself is never stored.
		slots.add(present && model != null);
	}

	/** Records empty slots, each an absent flag. */
	public void skip(int count) {
		// A count of zero or less adds nothing. Each skipped field is one slot, the same as
		// write(x, false).
		for (int i = 0; i < count; i++) slots.add(Boolean.FALSE);
	}

	/** Writes a plain number slot (a tag, count or version). */
	public void writeInt(int value) {
		// No flag comes before a plain number, so the reader must read it unconditionally at this
		// position.
		slots.add(value);
	}

	public List<Object> getSlots() {
		// A read-only view of the live list: writes made later still show through it.
		return Collections.unmodifiableList(slots);
	}

	public FieldReader toReader() {
		// Hands over the writer's own list, not a snapshot taken here.
		return new FieldReader(slots);
	}

	public int size() {
		return slots.size();
	}

	/**
	 * Each of these writes a flag and, when present, the value, exactly like write.
	 */
	public void writeString(Object value, boolean present) {
		write(value, present);
	}

	public void writeField(Object value, boolean present) {
		write(value, present);
	}

	public void writeObject(Object value, boolean present) {
		write(value, present);
	}

	public void writeValue(Object value, boolean present) {
		write(value, present);
	}

	public void writeModel(Object value, boolean present) {
		write(value, present);
	}

	public void writeReference(Object value, boolean present) {
		write(value, present);
	}

	public void writeThing(Object value, boolean present) {
		// writeThing, writeHeader, begin and writeNullFlag write only a tag flag, so no value slot
		// follows even when present is true.
		writeTag(value, present);
	}

	public void writeList(Object value, boolean present) {
		write(value, present);
	}

	public void writeInteger(Object value, boolean present) {
		write(value, present);
	}

	public void writeBoolean(Object value, boolean present) {
		write(value, present);
	}

	public void writeEnum(Object value, boolean present) {
		write(value, present);
	}

	public void writeUrl(Object value, boolean present) {
		write(value, present);
	}

	public void writeMap(Object value, boolean present) {
		write(value, present);
	}

	public void writeTimestamp(Object value, boolean present) {
		write(value, present);
	}

	public void writeFriendId(Object value, boolean present) {
		write(value, present);
	}

	public void writeHeader(Object value, boolean present) {
		writeTag(value, present);
	}

	public void begin(Object value, boolean present) {
		writeTag(value, present);
	}

	public void writeNullFlag(Object value, boolean present) {
		writeTag(value, present);
	}

	/**
	 * Each of these writes count absent flags, like skip(int).
	 */
	public void writeAbsent(int count) {
		skip(count);
	}

	public void writeEmpty(int count) {
		skip(count);
	}

	public void writeSkip(int count) {
		skip(count);
	}

	public void skipFields(int count) {
		skip(count);
	}

	/**
	 * Each of these writes a bare number with no flag, like writeInt(int).
	 */
	public void writeCount(int value) {
		writeInt(value);
	}

	/**
	 * Unlike writeTag(Object, boolean), this writes the number itself and no flag.
	 */
	public void writeTag(int value) {
		writeInt(value);
	}

	public void writeBits(int value) {
		writeInt(value);
	}

	public void writeIndex(int value) {
		writeInt(value);
	}

	public void writeVersion(int value) {
		writeInt(value);
	}

	public void writeType(int value) {
		writeInt(value);
	}

	public void writeFlags(int value) {
		writeInt(value);
	}

	public void writeMarker(int value) {
		writeInt(value);
	}

	public void writeTypeId(int value) {
		writeInt(value);
	}
	/**
	 * Unlike writeInt(int), this writes a flag before the value, so the two forms use a different
	 * number of slots.
	 */
	public void writeInt(Object value, boolean present) {
		write(value, present);
	}

	public void writeCount(Object value, boolean present) {
		write(value, present);
	}


	public void writeBits(Object value, boolean present) {
		write(value, present);
	}

	public void writeIndex(Object value, boolean present) {
		write(value, present);
	}

	public void writeVersion(Object value, boolean present) {
		write(value, present);
	}

	public void writeType(Object value, boolean present) {
		write(value, present);
	}

	public void writeFlags(Object value, boolean present) {
		write(value, present);
	}

	public void writeMarker(Object value, boolean present) {
		write(value, present);
	}

	public void writeTypeId(Object value, boolean present) {
		write(value, present);
	}

	public void writeTypeCode(Object value, boolean present) {
		write(value, present);
	}

	/**
	 * Unlike skip(int), this writes a flag and value like write, not a run of absent flags.
	 */
	public void skip(Object value, boolean present) {
		write(value, present);
	}

	public void writeAbsent(Object value, boolean present) {
		write(value, present);
	}

	public void writeEmpty(Object value, boolean present) {
		write(value, present);
	}

	public void writeSkip(Object value, boolean present) {
		write(value, present);
	}

	public void skipFields(Object value, boolean present) {
		write(value, present);
	}

	public void putInt(Object value, boolean present) {
		write(value, present);
	}

	public void putItem(Object value, boolean present) {
		write(value, present);
	}

	public void putText(Object value, boolean present) {
		write(value, present);
	}

	public void putGroups(Object value, boolean present) {
		write(value, present);
	}

	public void putItems(Object value, boolean present) {
		write(value, present);
	}

	public void putValue(Object value, boolean present) {
		write(value, present);
	}

	public void writeTypeCode(int value) {
		writeInt(value);
	}
}
