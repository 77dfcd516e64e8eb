/*
 * Replays a flat list of slots through a cursor that only moves forward: every read, whether it is
 * named as a flag, a typed value or a field, takes exactly the next slot. Most typed readers only
 * cast, so the reads must match the writer's calls in number and order. Reading past the end
 * throws NoSuchElementException.
 */
package com.garlelio.sdk2.api.codec;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.model.spec.Codec;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

/**
 * Reads back what a {@link FieldWriter} wrote, slot by slot in the same order: a flag call
 * consumes a presence flag, a value call the value after it.
 */
public class FieldReader {

	/**
	 * When built from a writer, this is the writer's own list, passed by reference.
	 */
	private final List<Object> slots;
	private int position;

	public FieldReader(List<Object> slots) {
		this.slots = slots;
	}

	public FieldReader(FieldWriter writer) {
		this(writer.slots);
	}

	/** The next slot, whatever it holds. */
	@SuppressWarnings("unchecked")
	public <T> T readValue() {
		if (position >= slots.size()) throw new NoSuchElementException("no more fields");
		// The cast is unchecked, so a slot of the wrong type fails only where the caller uses the
		// value.
		return (T) slots.get(position++);
	}

	/** Consumes a presence flag. */
	public boolean readFlag() {
		Object flag = readValue();
		// A Boolean is read as itself; any other non-null slot counts as present and null as
		// absent. For example, the string "x" gives true.
		return flag instanceof Boolean ? (Boolean) flag : flag != null;
	}

	public boolean hasRemaining() {
		return position < slots.size();
	}

	public boolean isNull() {
		// Peeks without moving the cursor; gives false at the end.
		return position < slots.size() && slots.get(position) == null;
	}

	/** Hands the next value to the sink; spec and adapter describe it but it is kept whole. */
	public <T> void readValue(Object spec, Object adapter, Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	public <T> void readValue(Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	public boolean readFlag(int index) {
		return readFlag();
	}

	public String readString() {
		Object value = readValue();
		// Strings and null pass through; any other value is converted to JSON and read as a
		// string.
		return value == null || value instanceof String ? (String) value : JsonValues.asString(JsonValues.toJsonValue(value));
	}

	public Boolean readBoolean() {
		return readValue();
	}

	public Integer readInteger() {
		return readValue();
	}

	public Url readUrl() {
		return readValue();
	}

	public Timestamp readTimestamp() {
		return readValue();
	}

	public Privacy readPrivacy() {
		return readValue();
	}

	public Double readDouble() {
		return readValue();
	}

	public FriendId readFriendId() {
		return readValue();
	}

	public EmailAddress readEmailAddress() {
		return readValue();
	}

	public Email readEmail() {
		return readValue();
	}

	public List<String> readStringList() {
		return readValue();
	}

	/** The next value as json. */
	public JsonNode readNode() {
		// Converts whatever the slot holds, so a slot that is already a plain value still comes
		// back as JSON.
		return JsonValues.toJsonValue(readValue());
	}

	public <T> void readValue(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	/** The names the account and premium models call; those models are left as they are. */
	public boolean hasField() {
		// Each of these aliases consumes one flag slot, exactly like readFlag.
		return readFlag();
	}

	public boolean hasField(int index) {
		return readFlag();
	}

	public boolean hasNext() {
		return readFlag();
	}

	public boolean hasValue() {
		return readFlag();
	}

	public boolean readPresence() {
		return readFlag();
	}

	public <T> void readField(Object spec, Object adapter, Consumer<T> sink) {
		// Delegates to readValue, so it takes one slot and hands it to the sink whole.
		readValue(spec, adapter, sink);
	}

	public <T> void readField(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		readValue(codec, adapter, sink);
	}

	public <T> void readList(Object spec, Object adapter, Consumer<T> sink) {
		readValue(spec, adapter, sink);
	}

	public <T> void readModel(Consumer<T> sink) {
		readValue(sink);
	}
}
