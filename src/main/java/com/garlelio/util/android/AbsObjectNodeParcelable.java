package com.garlelio.util.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

/**
 * A Parcelable model backed by a JSON object. It travels through a Parcel as the JSON text.
 * Subclasses read their fields from the node, which they reach as {@code node} or {@code data}
 * (the same object under the two names the subclasses use).
 */
public abstract class AbsObjectNodeParcelable implements Parcelable {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	protected final ObjectNode node;
	protected final ObjectNode data;

	protected AbsObjectNodeParcelable(ObjectNode node) {
		if (node == null) {
			// Fails at construction rather than at the first field read.
			throw new NullPointerException("node");
		}
		this.node = node;
		// The same object, not a copy: a change through one name shows through the other.
		this.data = node;
	}

	protected AbsObjectNodeParcelable(String json) {
		this(parse(json));
	}

	protected AbsObjectNodeParcelable(Parcel in) {
		// Reads back what writeToParcel wrote: the JSON text.
		this(parse(in.readString()));
	}

	private static ObjectNode parse(String json) {
		try {
			// JSON that is not an object, such as an array, fails the cast and is reported as
			// IllegalArgumentException.
			return (ObjectNode) MAPPER.readTree(json);
		} catch (IOException | ClassCastException e) {
			throw new IllegalArgumentException("not a JSON object: " + json, e);
		}
	}

	/** The backing node itself; changes to it change this object. */
	public ObjectNode getRawJson() {
		return node;
	}

	/** A copy of the backing node, free to change. */
	public ObjectNode getJson() {
		return node.deepCopy();
	}

	public ObjectNode toJson() {
		return getJson();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in step with the Parcel constructor, which parses this string.
		dest.writeString(node.toString());
	}

	@Override
	public String toString() {
		return node.toString();
	}
}
