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

	private final List<Object> slots;
	private int position;

	public FieldReader(List<Object> slots) {
		this.slots = slots;
	}

	public FieldReader(FieldWriter writer) {
		// The writer's list is shared, not copied, so slots the writer adds later are still read.
		this(writer.slots);
	}

	/** The next slot, whatever it holds. */
	@SuppressWarnings("unchecked")
	public <T> T readValue() {
		// The position advances only when a slot exists. Past the end it throws
		// NoSuchElementException and stays where it was.
		if (position >= slots.size()) throw new NoSuchElementException("no more fields");
		// The cast is unchecked, so a slot of the wrong type fails only where the caller uses it.
		return (T) slots.get(position++);
	}

	/** Consumes a presence flag. */
	public boolean readFlag() {
		Object flag = readValue();
		// A Boolean slot is read as it is, a null slot as false, and any other value as true. The
		// slot is consumed either way.
		return flag instanceof Boolean ? (Boolean) flag : flag != null;
	}

	public boolean hasRemaining() {
		// This looks ahead without consuming a slot.
		return position < slots.size();
	}

	public boolean isNull() {
		// This looks ahead without consuming; it is false at the end.
		return position < slots.size() && slots.get(position) == null;
	}

	/** Hands the next value to the sink; spec and adapter describe it but it is kept whole. */
	public <T> void readList(Object spec, Object adapter, Consumer<T> sink) {
		// The value is passed on whole, and spec and adapter are not consulted. A wrong type fails
		// only inside the sink.
		T value = readValue();
		sink.accept(value);
	}

	public <T> void readModel(Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	public boolean readFlag(int index) {
		// The index is ignored; this and every flag method below consumes the next slot in order,
		// like readFlag.
		return readFlag();
	}

	public boolean hasField() {
		return readFlag();
	}

	public boolean hasField(int index) {
		return readFlag();
	}

	public boolean hasValue() {
		return readFlag();
	}

	public boolean hasValue(int index) {
		return readFlag();
	}

	public boolean isPresent() {
		return readFlag();
	}

	public boolean isPresent(int index) {
		return readFlag();
	}

	public boolean hasNext() {
		return readFlag();
	}

	public boolean hasNext(int index) {
		return readFlag();
	}

	public boolean readPresent() {
		return readFlag();
	}

	public boolean readPresent(int index) {
		return readFlag();
	}

	public boolean readPresence() {
		return readFlag();
	}

	public boolean readPresence(int index) {
		return readFlag();
	}

	public boolean readBit() {
		return readFlag();
	}

	public boolean readBit(int index) {
		return readFlag();
	}

	public boolean nextFlag() {
		return readFlag();
	}

	public boolean nextFlag(int index) {
		return readFlag();
	}

	public boolean present() {
		return readFlag();
	}

	public boolean present(int index) {
		return readFlag();
	}

	public boolean isOptional() {
		return readFlag();
	}

	public boolean isOptional(int index) {
		return readFlag();
	}

	public boolean hasMore() {
		return readFlag();
	}

	public boolean hasMore(int index) {
		return readFlag();
	}

	public boolean has() {
		return readFlag();
	}

	public boolean has(int index) {
		return readFlag();
	}

	public boolean hasObject() {
		return readFlag();
	}

	public boolean hasObject(int index) {
		return readFlag();
	}

	public boolean nextIs() {
		return readFlag();
	}

	public boolean nextIs(int index) {
		return readFlag();
	}

	public boolean readGroup() {
		return readFlag();
	}

	public boolean readGroup(int index) {
		return readFlag();
	}

	public boolean readFlags() {
		return readFlag();
	}

	public boolean readFlags(int index) {
		return readFlag();
	}

	public boolean startFlags() {
		return readFlag();
	}

	public boolean startFlags(int index) {
		return readFlag();
	}

	public boolean readFlagAt() {
		return readFlag();
	}

	public boolean readFlagAt(int index) {
		return readFlag();
	}

	public boolean hasNested() {
		return readFlag();
	}

	public boolean hasNested(int index) {
		return readFlag();
	}

	public boolean anyPresent() {
		return readFlag();
	}

	public boolean anyPresent(int index) {
		return readFlag();
	}

	public boolean hasFields() {
		return readFlag();
	}

	public boolean hasFields(int index) {
		return readFlag();
	}

	public String readString() {
		Object value = readValue();
		// A null or String slot is returned as is; any other value is converted to text through
		// its json form.
		return value == null || value instanceof String ? (String) value : JsonValues.asString(JsonValues.toJsonValue(value));
	}

	public String nextString() {
		Object value = readValue();
		return value == null || value instanceof String ? (String) value : JsonValues.asString(JsonValues.toJsonValue(value));
	}

	public String readText() {
		Object value = readValue();
		return value == null || value instanceof String ? (String) value : JsonValues.asString(JsonValues.toJsonValue(value));
	}

	public Boolean readBoolean() {
		// Each typed read consumes one slot. A slot of another type throws ClassCastException
		// here, after the position has moved past it.
		return readValue();
	}

	public Integer readInteger() {
		return readValue();
	}

	public Integer readInt() {
		return readValue();
	}

	public Integer asInt() {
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
		// This consumes one slot whatever it holds and converts it to json.
		return JsonValues.toJsonValue(readValue());
	}

	public <T> void readList(Consumer<T> sink) {
		// Every sink read below consumes exactly one slot, whatever its name or arguments.
		readModel(sink);
	}

	public <T> void read(Object spec, Object adapter, Consumer<T> sink) {
		readList(spec, adapter, sink);
	}

	public <T> void read(Consumer<T> sink) {
		readModel(sink);
	}

	public <T> void readField(Object spec, Object adapter, Consumer<T> sink) {
		readList(spec, adapter, sink);
	}

	public <T> void readField(Consumer<T> sink) {
		readModel(sink);
	}

	public <T> void readObjects(Object spec, Object adapter, Consumer<T> sink) {
		readList(spec, adapter, sink);
	}

	public <T> void readObjects(Consumer<T> sink) {
		readModel(sink);
	}

	public <T> void readMap(Object spec, Object adapter, Consumer<T> sink) {
		readList(spec, adapter, sink);
	}

	public <T> void readMap(Consumer<T> sink) {
		readModel(sink);
	}

	public <T> void readInto(Object spec, Object adapter, Consumer<T> sink) {
		readList(spec, adapter, sink);
	}

	public <T> void readInto(Consumer<T> sink) {
		readModel(sink);
	}

	public <T> void readModels(Object spec, Object adapter, Consumer<T> sink) {
		readList(spec, adapter, sink);
	}

	public <T> void readModels(Consumer<T> sink) {
		readModel(sink);
	}

	public <T> void readArray(Object spec, Object adapter, Consumer<T> sink) {
		readList(spec, adapter, sink);
	}

	public <T> void readArray(Consumer<T> sink) {
		readModel(sink);
	}

	public <T> void readObject(Object spec, Object adapter, Consumer<T> sink) {
		readList(spec, adapter, sink);
	}

	public <T> void readObject(Consumer<T> sink) {
		readModel(sink);
	}

	public <T> void readThing(Object spec, Object adapter, Consumer<T> sink) {
		readList(spec, adapter, sink);
	}

	public <T> void readThing(Consumer<T> sink) {
		readModel(sink);
	}

	public <T> void readNested(Object spec, Object adapter, Consumer<T> sink) {
		readList(spec, adapter, sink);
	}

	public <T> void readNested(Consumer<T> sink) {
		readModel(sink);
	}

	public <T> void readModel(Object spec, Object adapter, Consumer<T> sink) {
		readList(spec, adapter, sink);
	}

	public <T> void readReference(Object spec, Object adapter, Consumer<T> sink) {
		readList(spec, adapter, sink);
	}

	public <T> void readReference(Consumer<T> sink) {
		readModel(sink);
	}

	public <T> void readValue(Object spec, Object adapter, Consumer<T> sink) {
		readList(spec, adapter, sink);
	}

	public <T> void readValue(Consumer<T> sink) {
		readModel(sink);
	}
	public <T> void read(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		// The codec and adapter are not consulted; the raw slot goes to the sink as is.
		T value = readValue();
		sink.accept(value);
	}

	public <T> void readArray(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	public <T> void readField(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	public <T> void readInto(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	public <T> void readList(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	public <T> void readMap(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	public <T> void readModel(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	public <T> void readModels(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	public <T> void readNested(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	public <T> void readObject(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	public <T> void readObjects(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	public <T> void readReference(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	public <T> void readThing(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

	public <T> void readValue(Codec<T, ?, ?, ?> codec, Object adapter, Consumer<T> sink) {
		T value = readValue();
		sink.accept(value);
	}

}
