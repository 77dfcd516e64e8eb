/*
 * Keeps a JSON object under a preference key and exposes its values as items indexed by the int id
 * each item reports. The constructor loads and parses any stored object. An Editor's merge
 * overlays new fields on the current object, and commit swaps in the result, re-indexes it and
 * writes it back. The shared lock guards the object and the index. The logout listener clears
 * both.
 */
package com.garlelio.sdk.api;

import android.util.SparseArray;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.prefs.ApiPreferences.StringPref;
import com.garlelio.sdk.user.UserLifecycle;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stores json values in a Json object and converts them into a {@link SparseArray}
 */
public abstract class SparseCache<E> {
	private final Object lock = new Object();
	private SparseArray<E> sparseItems;
	private final StringPref storageKey;
	private ObjectNode cachedNode;
	
	protected SparseCache (StringPref key) {
		this.storageKey = key;
		// parseItem and idOf run from this superclass constructor, before subclass fields are set.
		cachedNode = com.garlelio.sdk.prefs.DataStore.getObjectNode(storageKey, (ObjectNode)null);
		if (cachedNode != null) {
			setItems(parseItems(cachedNode));
		}
	}
	
	/**
	 * Get a single object by id
	 */
	public E getItem(int id) {
		synchronized (lock) {
			// Returns null both when the cache is empty and when no item has this id.
			return sparseItems != null? sparseItems.get(id) : null;
		}
	}
	
	/**
	 * @return all the map entries as an array
	 */
	public ArrayList<E> getItems() {
		synchronized (lock) {
			if (sparseItems == null) {
				return null;
			}
			else {
				// Builds a new list each call, in ascending id order as SparseArray keeps its
				// keys, and leaves out null items.
				int size = sparseItems.size();
				ArrayList<E> items = new ArrayList<>(size);
				for(int i = 0; i < size; i++) {
					E item = sparseItems.valueAt(i);
					if (item != null) {
						items.add(item);
					}
				}
				return items;
			}
		}
	}
	private void setItems(SparseArray<E> sparseItems) {
		synchronized (lock) {
			this.sparseItems = sparseItems;
		}
	}
	
	private void updateNode(ObjectNode node) {
		synchronized (lock) {
			cachedNode = node;
			setItems(node != null? parseItems(node) : null);
			com.garlelio.sdk.prefs.DataStore.edit().put(storageKey, node != null? node.toString() : null).apply();
		}
	}
	
	
	
	public class Editor {
		private ObjectNode oldNode;
		private ObjectNode newNode;
		
		private Editor() {}
		
		public Editor mergeParsed(JsonParser parser) {
			return merge(com.garlelio.util.json.JsonComparator.readObjectNode(parser));
		}
		public Editor merge(ObjectNode node) {
			// Each merge starts again from the current cached object. Two merges without a commit
			// keep only the second one's fields on top of the cache.
			newNode = com.garlelio.util.json.JsonComparator.newObjectNode();
			synchronized (lock) {
				// Before any merge, oldNode is null, so revert then clears the cache and its
				// stored value, just as logout does.
				oldNode = cachedNode;
			}
			if (oldNode != null) {
				newNode.putAll(oldNode);
			}
			// This is a shallow overlay, so same-named fields are replaced. Example: the cache
			// holds {"1":A,"2":B} and the merge brings {"2":C}, giving {"1":A,"2":C}.
			newNode.putAll(node);
			
			return this;
		}

		public Editor commit() {
			if (newNode == null) {
				com.garlelio.sdk.debug.Log2.error("no new data set yet, have you invoked addOrUpdate?");
				return this;
			}
			updateNode(newNode);
			return this;
		}
		
		/**
		 * Object will be restored to original state and emit changes
		 */
		public void revert() {
			updateNode(oldNode);
		}
	}
	
	public SparseCache<E>.Editor edit() {
		return new Editor();
	}
	
	private SparseArray<E> parseItems(ObjectNode node) {
		SparseArray<E> items = new SparseArray<>(); 
		Iterator<JsonNode> nodes = node.elements();
		while (nodes.hasNext()) {
			// Each value must be a JSON object or the cast fails. The field names are ignored and
			// the id comes from idOf, so of two items sharing an id the later one wins.
			E item = parseItem((ObjectNode)nodes.next());
			
			int id = idOf(item);
			items.put(id, item);
		}
		return items;
	}
	
	protected abstract E parseItem(ObjectNode node);
	protected abstract int idOf(E item);
	
	public UserLifecycle getLogoutListener() {
		return new UserLifecycle() {
			@Override
			public void start() { }

			@Override
			public void finish() {
				updateNode((ObjectNode) null);
			}

			@Override
			public void cleanup() { }
		};
	}
}
