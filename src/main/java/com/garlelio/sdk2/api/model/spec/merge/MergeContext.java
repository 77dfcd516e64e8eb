/*
 * Gathers, during one merge pass, the models and parents that changed and the field writes that
 * mappers produced. record and the mergeList overloads all feed mark, which appends to an ordered
 * list without repeats. The changed set is a live view over that list whose membership test
 * compares by identity fields instead of equals. The list and map overloads first run the
 * whole-collection check on the parent, then hand each child pair to a ChildMerger under a dotted
 * key. Callers read the results through unmodifiable views.
 */
package com.garlelio.sdk2.api.model.spec.merge;

import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Collects what a merge of models changed: each model a mapper records (with the fields it
 * wrote) and each parent whose nested list or map the update changed. The mappers then ask
 * whether their model is among the changed ones.
 */
public class MergeContext {

	/**
	 * Models in the order they were first marked; it backs the changed set, so both always hold
	 * the same entries.
	 */
	private final List<Object> order = new ArrayList<>();
	/** Models match by their identity fields, so a merged copy stands for the update it came from. */
	private final Set<Object> changed = new java.util.AbstractSet<Object>() {
		@Override
		public boolean contains(Object o) {
			// A linear scan, so each contains() costs one identity comparison per model already
			// marked.
			for (Object m : order) {
				if (Equality.areEqual(Model.EqualityMode.IDENTITY, m, o)) return true;
			}
			return false;
		}

		@Override
		public java.util.Iterator<Object> iterator() {
			return order.iterator();
		}

		@Override
		public int size() {
			return order.size();
		}
	};
	/**
	 * One writer per record call that passed a field consumer, in call order.
	 */
	private final List<FieldWriter> writes = new ArrayList<>();

	/** Records a merged model and the fields its mapper writes for it. */
	public void record(Object model, Object schema, Consumer<FieldWriter> fields) {
		if (model == null) return;
		mark(model);
		if (fields != null) {
			FieldWriter writer = new FieldWriter();
			// The consumer runs right away on a fresh writer; the writer is kept even if the
			// consumer writes nothing.
			fields.accept(writer);
			writes.add(writer);
		}
	}

	/**
	 * Merges a nested list or map of a parent: when the update has one and it differs from the
	 * base's, the parent counts as changed.
	 */
	public void mergeList(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		if (update == null || parent == null) return;
		// An update equal to the base and of the same size leaves the parent unmarked; a null base
		// against an empty update list differs (-1 against 0), so it marks the parent.
		if (!Objects.equals(base, update) || sizeOf(base) != sizeOf(update)) {
			mark(parent);
		}
	}

	/** Merges the elements of a nested list pairwise (by position) with the given merger. */
	public <E> void mergeList(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec);
		if (update == null || merger == null) return;
		// Walks the update's positions only, so base elements past its end are not visited, and
		// update positions past the base's end get a null base; with key "tags", position 2 is
		// passed as "tags.2".
		for (int i = 0; i < update.size(); i++) {
			E b = base != null && i < base.size() ? base.get(i) : null;
			merger.merge(key != null ? key + "." + i : String.valueOf(i), b, update.get(i));
		}
	}

	/** Merges the entries of a nested map by key with the given merger. */
	public <E> void mergeList(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, (Object) base, (Object) update, codec);
		if (update == null || merger == null) return;
		for (Map.Entry<String, E> e : update.entrySet()) {
			// Keys found only in the base are not visited; a key absent from the base gets a null
			// base.
			merger.merge(key != null ? key + "." + e.getKey() : e.getKey(), base != null ? base.get(e.getKey()) : null, e.getValue());
		}
	}

	/** Merges one element of a nested list; key names its place. */
	public interface ChildMerger<E> {
		void merge(String key, E base, E update);
	}

	private static int sizeOf(Object o) {
		if (o instanceof java.util.Collection) return ((java.util.Collection<?>) o).size();
		if (o instanceof Map) return ((Map<?, ?>) o).size();
		// Null counts as -1 so it never matches an empty collection; any other object counts as
		// one.
		return o == null ? -1 : 1;
	}

	private void mark(Object model) {
		// Skips a model already present by identity, so a repeated mark keeps its first position.
		if (!changed.contains(model)) order.add(model);
	}

	/** The changed models; contains() compares with {@link Model.EqualityMode#IDENTITY}. */
	public Set<Object> changed() {
		return Collections.unmodifiableSet(changed);
	}

	public List<Object> changedInOrder() {
		return Collections.unmodifiableList(order);
	}

	public List<FieldWriter> getWrites() {
		return Collections.unmodifiableList(writes);
	}

	/** The names the purchase-status model calls; that model is left as it is. */
	public void mergeWith(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public <E> void mergeWith(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public Set<Object> merged() {
		return changed();
	}
}
