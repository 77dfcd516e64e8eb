/*
 * Gives codecs defaults, so an implementation only overrides the parts it uses. Tagged or untagged
 * encoding, write with a tag and writeFields all go through encode, which calls the two-argument
 * write; that write throws unless a codec overrides it. Merging keeps the delta. Every name
 * accessor returns the simple class name, and every schema, field or object type accessor returns
 * null.
 */
package com.garlelio.sdk2.api.model.spec;

import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;

/**
 * Writes a model's fields to a writer W and reads them back from a reader R into a builder,
 * with S describing the nested schemas.
 */
public interface Codec<T, W, R, S> {

	/** Writes the value's fields; with a tag they follow a presence flag, so a null value is a false flag. */
	default void encode(W writer, T value, boolean withTag) {
		// The tagged path needs the writer to be a FieldWriter; any other writer falls to the
		// untagged branch even with a tag, and there a null value writes nothing.
		if (withTag && writer instanceof com.garlelio.sdk2.api.codec.FieldWriter) {
			((com.garlelio.sdk2.api.codec.FieldWriter) writer).write(value, value != null);
		} else if (value != null) {
			write(writer, value);
		}
	}

	default void write(W writer, T value, boolean withTag) {
		encode(writer, value, withTag);
	}

	/** The name the premium gift model's codec implements; that model is left as it is. */
	default void writeFields(W writer, T value, boolean withTag) {
		// Like the three-argument write, this only forwards to encode, so overriding encode
		// changes all three.
		encode(writer, value, withTag);
	}

	/** The delta's fields over the base's; a codec that records merges overrides this. */
	default T merge(T base, T delta, MergeContext context) {
		// Replaces the whole value: a non-null delta drops the base entirely, so base fields the
		// delta lacks are not kept; two nulls give null.
		return delta != null ? delta : base;
	}

	default void write(W writer, T value) {
		// Reached from encode for every non-null untagged value, so a codec that does not override
		// this fails on its first such write.
		throw new UnsupportedOperationException("no writer for " + getClass().getName());
	}

	default Object read(R reader, S schema) {
		throw new UnsupportedOperationException("no reader for " + getClass().getName());
	}

	default String getName() {
		// Every name accessor below routes here, so overriding getName renames all of them at
		// once.
		return getClass().getSimpleName();
	}

	default String getTypeName() {
		return getName();
	}

	default String typeName() {
		return getName();
	}

	default String modelName() {
		return getName();
	}

	default String modelType() {
		return getName();
	}

	default String getNodeName() {
		return getName();
	}

	default String getOperationName() {
		return getName();
	}

	default String getApiName() {
		return getName();
	}

	default Schema schema() {
		// Null from these accessors means the codec declares no description of that kind.
		return null;
	}

	default Schema getSpec() {
		return null;
	}

	default Schema rootSchema() {
		return null;
	}

	default Object getNodeSpec() {
		return null;
	}

	default Schema getDescriptor() {
		return null;
	}

	default Schema getRootSchema() {
		return null;
	}

	default Object getSchema() {
		return null;
	}

	default Object getFields() {
		return null;
	}

	default Object getFieldSpec() {
		return null;
	}

	default Object getSelection() {
		return null;
	}

	default Object getStructure() {
		return null;
	}

	default Object getKeys() {
		return null;
	}

	default ObjectType getObjectType() {
		return null;
	}

	default ObjectType objectType() {
		return null;
	}

	default ObjectType getType() {
		return null;
	}

	default ObjectType kind() {
		return null;
	}

	default ObjectType getVersion() {
		return null;
	}

	default ObjectType getSpecs() {
		return null;
	}

	default ObjectType getRelations() {
		return null;
	}

	default ObjectType getFieldSet() {
		return null;
	}

	default ObjectType getHelper() {
		return null;
	}

	default ObjectType getBindings() {
		return null;
	}

	default ObjectType getCache() {
		return null;
	}

	default ObjectType getSummary() {
		return null;
	}

	default ObjectType getAdapter() {
		return null;
	}

	default ObjectType getMapping() {
		return null;
	}

	default ObjectType getMapper() {
		return null;
	}

	default ObjectType getShape() {
		return null;
	}
}
