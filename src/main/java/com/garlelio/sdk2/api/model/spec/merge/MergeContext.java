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
	 * Models in the order they were first marked, at most one per identity, since mark adds only
	 * when no identity-equal entry is already here.
	 */
	private final List<Object> order = new ArrayList<>();
	/** Models match by their identity fields, so a merged copy stands for the update it came from. */
	private final Set<Object> changed = new java.util.AbstractSet<Object>() {
		@Override
		public boolean contains(Object o) {
			// A linear scan, so each contains, and so each mark, costs one identity comparison per
			// recorded model. n marks cost about n²/2 comparisons; for example, 100 distinct
			// models take 4950.
			for (Object m : order) {
				if (Equality.areEqual(Model.EqualityMode.IDENTITY, m, o)) return true;
			}
			return false;
		}

		@Override
		public java.util.Iterator<Object> iterator() {
			// Iterates in marking order, the same as changedInOrder; size is the number of
			// distinct identities.
			return order.iterator();
		}

		@Override
		public int size() {
			return order.size();
		}
	};
	/**
	 * One writer per record call that had fields, in call order. Entries are not merged by model,
	 * so recording the same model twice keeps both writers.
	 */
	private final List<FieldWriter> writes = new ArrayList<>();

	/** Records a merged model and the fields its mapper writes for it. */
	public void record(Object model, Object schema, Consumer<FieldWriter> fields) {
		// A null model is ignored: nothing is marked and fields is never run.
		if (model == null) return;
		// Marked before fields runs, so if the consumer throws, the model still counts as changed
		// but no writer is kept.
		mark(model);
		if (fields != null) {
			FieldWriter writer = new FieldWriter();
			// The consumer runs now, inside record, against a fresh writer of its own.
			fields.accept(writer);
			writes.add(writer);
		}
	}

	/**
	 * Merges a nested list or map of a parent: when the update has one and it differs from the
	 * base's, the parent counts as changed.
	 */
	public void mergeList(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		// A null update never marks the parent, even when base had values. A null parent leaves
		// nothing to mark.
		if (update == null || parent == null) return;
		// For example, base [a, b] with an equal update [a, b] leaves the parent unmarked, while
		// base null with update [] marks it, since null never equals a list.
		if (!Objects.equals(base, update) || sizeOf(base) != sizeOf(update)) {
			mark(parent);
		}
	}

	/** Merges the elements of a nested list pairwise (by position) with the given merger. */
	public <E> void mergeList(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		// The children below are merged whether or not the parent was marked.
		mergeList(schema, parent, key, base, update, codec);
		if (update == null || merger == null) return;
		// Only positions in the update are visited. Base elements past the update's end get no
		// call, and where the update is longer, the extra places get null as their base.
		for (int i = 0; i < update.size(); i++) {
			E b = base != null && i < base.size() ? base.get(i) : null;
			// For example, key "tags" with i 2 gives "tags.2"; with no key it is just "2".
			merger.merge(key != null ? key + "." + i : String.valueOf(i), b, update.get(i));
		}
	}

	/** Merges the entries of a nested map by key with the given merger. */
	public <E> void mergeList(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, (Object) base, (Object) update, codec);
		if (update == null || merger == null) return;
		// Entries only in base get no call. The visit order is the update map's own iteration
		// order.
		for (Map.Entry<String, E> e : update.entrySet()) {
			// For example, key "meta" with entry "lang" gives "meta.lang"; a key missing from base
			// gets null as its base.
			merger.merge(key != null ? key + "." + e.getKey() : e.getKey(), base != null ? base.get(e.getKey()) : null, e.getValue());
		}
	}

	/** Merges one element of a nested list; key names its place. */
	public interface ChildMerger<E> {
		void merge(String key, E base, E update);
	}

	/**
	 * Collections and maps count their elements, any other non-null value counts as 1, and null as
	 * -1, so null never matches an empty collection's 0.
	 */
	private static int sizeOf(Object o) {
		if (o instanceof java.util.Collection) return ((java.util.Collection<?>) o).size();
		if (o instanceof Map) return ((Map<?, ?>) o).size();
		return o == null ? -1 : 1;
	}

	private void mark(Object model) {
		// The first instance stays. A later identity-equal copy is neither added nor swapped in,
		// so changedInOrder holds the object first marked.
		if (!changed.contains(model)) order.add(model);
	}

	/** The changed models; contains() compares with {@link Model.EqualityMode#IDENTITY}. */
	public Set<Object> changed() {
		// A read-only live view: marks made later show through it, and contains uses identity
		// equality, not equals.
		return Collections.unmodifiableSet(changed);
	}

	/**
	 * First-marked order, read-only and live, like changed().
	 */
	public List<Object> changedInOrder() {
		return Collections.unmodifiableList(order);
	}

	/**
	 * Read-only and live; each element is the writer of one record call.
	 */
	public List<FieldWriter> getWrites() {
		return Collections.unmodifiableList(writes);
	}

	/**
	 * Every name from here on forwards unchanged to record or to a mergeList overload, chosen by
	 * argument shape, so all of them keep those methods' null and marking rules.
	 */
	public void add(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	/**
	 * The varargs form compares only: it marks the parent and never visits children.
	 */
	public void add(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	/**
	 * With a List and a merger, children are merged by position as in mergeList.
	 */
	public <E> void add(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void addChange(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void addChange(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void addChange(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void defer(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void defer(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void defer(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void markChanged(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void markChanged(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void markChanged(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void merge(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void merge(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void merge(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void mergeChild(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void mergeChild(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void mergeChild(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void mergeChildren(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void mergeChildren(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void mergeChildren(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void mergeField(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void mergeField(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void mergeField(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void mergeFields(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void mergeFields(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void mergeFields(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	/**
	 * Despite its name, this three-argument form records a model like record(); it compares no
	 * nested values.
	 */
	public void mergeList(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	/**
	 * Records a model like record(); the Map forms with a merger come later in the class.
	 */
	public void mergeMap(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void mergeMap(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void mergeMap(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void mergeModel(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void mergeModel(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void mergeModel(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void mergeModels(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void mergeModels(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void mergeModels(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void mergeObject(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void mergeObject(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void mergeObject(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void mergeRefs(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void mergeRefs(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void mergeRefs(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void mergeThingList(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void mergeThingList(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void mergeThingList(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void mergeValueList(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void mergeValueList(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void mergeValueList(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void mergeValues(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void mergeValues(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void mergeValues(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void mergeWith(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void mergeWith(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void mergeWith(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void onChanged(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void onChanged(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void onChanged(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	/**
	 * With these arguments, record compares a nested value like mergeList instead of recording a
	 * model; a null update or parent does nothing.
	 */
	public void record(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	/**
	 * Merges the list's children by position, not by key.
	 */
	public <E> void record(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void recordChange(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void recordChange(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void recordChange(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void recordChildren(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void recordChildren(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void recordChildren(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void recordFields(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void recordFields(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void recordFields(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void recordValues(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void recordValues(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void recordValues(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void register(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void register(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void register(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void save(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void save(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void save(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void saveList(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void saveList(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void saveList(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void saveModel(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void saveModel(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void saveModel(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void trackChange(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void trackChange(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void trackChange(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void trackListChange(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void trackListChange(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void trackListChange(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void update(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void update(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void update(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void updateList(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void updateList(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void updateList(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void visit(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void visit(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void visit(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void write(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void write(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void write(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public void writeList(Object model, Object schema, Consumer<FieldWriter> fields) {
		record(model, schema, fields);
	}

	public void writeList(Object schema, Object parent, Object key, Object base, Object update, Object... codecs) {
		mergeList(schema, parent, key, base, update, codecs);
	}

	public <E> void writeList(Object schema, Object parent, Object key, List<E> base, List<E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	/**
	 * Every getter from here to the map overloads returns the same read-only live view as
	 * changed(), with identity-based contains.
	 */
	public Set<Object> getMerged() {
		return changed();
	}

	public Set<Object> merged() {
		return changed();
	}

	public Set<Object> getModels() {
		return changed();
	}

	public Set<Object> updated() {
		return changed();
	}

	public Set<Object> getOutput() {
		return changed();
	}

	public Set<Object> getResults() {
		return changed();
	}

	public Set<Object> resolved() {
		return changed();
	}

	public Set<Object> requested() {
		return changed();
	}

	public Set<Object> visited() {
		return changed();
	}

	public Set<Object> changes() {
		return changed();
	}

	public Set<Object> changedModels() {
		return changed();
	}

	public Set<Object> getTargets() {
		return changed();
	}

	public Set<Object> getChanged() {
		return changed();
	}

	public Set<Object> getUpdated() {
		return changed();
	}

	public Set<Object> targets() {
		return changed();
	}

	public Set<Object> results() {
		return changed();
	}

	public Set<Object> pending() {
		return changed();
	}

	public Set<Object> getResult() {
		return changed();
	}

	public Set<Object> getItems() {
		return changed();
	}

	public Set<Object> getIncoming() {
		return changed();
	}

	public Set<Object> getAffected() {
		return changed();
	}

	public Set<Object> getActions() {
		return changed();
	}
	/**
	 * The Map forms below merge children by key through the Map overload of mergeList, so entries
	 * only in base get no call.
	 */
	public <E> void add(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void addChange(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void defer(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void markChanged(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void merge(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void mergeChild(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void mergeChildren(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void mergeField(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void mergeFields(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void mergeMap(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void mergeModel(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void mergeModels(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void mergeObject(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void mergeRefs(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void mergeThingList(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void mergeValueList(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void mergeValues(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void mergeWith(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void onChanged(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	/**
	 * With a Map and a merger, record compares and merges nested entries; it does not record the
	 * parent as a model.
	 */
	public <E> void record(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void recordChange(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void recordChildren(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void recordFields(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void recordValues(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void register(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void save(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void saveList(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void saveModel(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void trackChange(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void trackListChange(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void update(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void updateList(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void visit(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void write(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

	public <E> void writeList(Object schema, Object parent, Object key, Map<String, E> base, Map<String, E> update, Object codec, ChildMerger<E> merger) {
		mergeList(schema, parent, key, base, update, codec, merger);
	}

}
