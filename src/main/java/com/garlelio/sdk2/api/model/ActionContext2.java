package com.garlelio.sdk2.api.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The models actions are applied to: a store of models by type, each found again by its
 * identity ({@link Model.EqualityMode#IDENTITY}). Applying an action loads the models it
 * touches, builds changed copies and wraps them into an {@link ActionResult}, which also puts
 * them back into the store.
 */
public class ActionContext2 {

	/**
	 * Models are kept by type name, in the order the types were first added. Within a type each
	 * identity appears at most once, because put replaces any match.
	 */
	private final Map<String, List<Model>> models = new LinkedHashMap<>();

	public ActionContext2() {
	}

	/**
	 * A null collection gives an empty store. A later model replaces an earlier one with the same
	 * identity.
	 */
	public ActionContext2(Collection<? extends Model> models) {
		if (models != null) {
			for (Model m : models) put(m);
		}
	}

	/** Adds a model, replacing the stored one with the same identity. */
	public synchronized void put(Model model) {
		if (model == null) return;
		List<Model> list = models.get(model.getTypeName());
		if (list == null) {
			list = new ArrayList<>();
			models.put(model.getTypeName(), list);
		}
		// This is a linear scan over the models of one type. A match is replaced in place, so the
		// model keeps its position.
		for (int i = 0; i < list.size(); i++) {
			if (Equality.areEqual(Model.EqualityMode.IDENTITY, list.get(i), model)) {
				list.set(i, model);
				return;
			}
		}
		list.add(model);
	}

	/** The stored models of a type. */
	public synchronized List<Model> all(String type) {
		List<Model> list = models.get(type);
		// Returns a copy. Callers can iterate it while the store changes, and cannot change the
		// store through it. An unknown type gives an empty list.
		return list != null ? new ArrayList<>(list) : new ArrayList<>();
	}

	/** The stored model with the same identity as the given one, or null. */
	@SuppressWarnings("unchecked")
	public synchronized <T extends Model> T load(T model) {
		if (model == null) return null;
		List<Model> list = models.get(model.getTypeName());
		if (list == null) return null;
		for (Model m : list) {
			if (Equality.areEqual(Model.EqualityMode.IDENTITY, m, model)) return (T) m;
		}
		return null;
	}

	/** The first stored model of the type whose json field has the given text value. */
	public synchronized Model findBy(String type, String field, String value) {
		// A null value never matches. Fields compare by asText, so a json number 5 matches "5",
		// and a json null field matches the text "null".
		if (value == null) return null;
		for (Model m : all(type)) {
			ObjectNode json = m.toJson();
			JsonNode v = json != null ? json.get(field) : null;
			if (v != null && value.equals(v.asText())) return m;
		}
		return null;
	}

	/** Applies the update to each stored model of the type that passes the filter. */
	@SuppressWarnings("unchecked")
	public <T extends Model> ActionResult updateWhere(String type, Class<T> kind, Predicate<T> filter, Function<T, T> update) {
		// This method is not synchronized as a whole. It walks the snapshot from all(), and each
		// wrap stores under the lock on its own. Models added meanwhile are not visited.
		ActionResult result = new ActionResult();
		for (Model m : all(type)) {
			// Models stored under the type name that are not of the given kind are skipped.
			if (!kind.isInstance(m)) continue;
			T t = (T) m;
			// An update that returns null is neither stored nor added to the result.
			if (filter.test(t)) result.add(wrap(update.apply(t)));
		}
		return result;
	}

	/** Stores a changed model and returns it as the result of an action. */
	public ActionResult wrap(Model model) {
		ActionResult result = new ActionResult();
		// A null model gives an empty result and leaves the store unchanged.
		if (model != null) {
			put(model);
			result.add(model);
		}
		return result;
	}

	/**
	 * The models an action changed, in order.
	 */
	public static class ActionResult {

		private final List<Model> models = new ArrayList<>();

		public ActionResult() {
		}

		/**
		 * Appends the other result's models after these ones. A null result adds nothing.
		 */
		public ActionResult add(ActionResult other) {
			if (other != null) models.addAll(other.models);
			return this;
		}

		public ActionResult add(Model model) {
			if (model != null) models.add(model);
			return this;
		}

		public List<Model> getModels() {
			// This is a read-only view. It still reflects models added to this result later.
			return Collections.unmodifiableList(models);
		}

		public boolean isEmpty() {
			return models.isEmpty();
		}
	}
}
