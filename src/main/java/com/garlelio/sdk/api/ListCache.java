/*
 * Keeps a JSON array under a preference key and exposes it as a list of parsed items. The
 * constructor loads and parses any stored array. Changes go through an Editor that works on a copy
 * of the current array and, on commit, replaces the array, re-parses it and writes it back. The
 * shared lock keeps the array and the list in step for readers, and the logout listener clears
 * both.
 */
package com.garlelio.sdk.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.garlelio.sdk.prefs.ApiPreferences.StringPref;
import com.garlelio.sdk.user.UserLifecycle;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stores json values in a Json array and format that can be used as a cache. 
 */
public abstract class ListCache<E> {

	protected final Object lock = new Object();
	private ArrayList<E> items;
	private final StringPref storageKey;
	protected ArrayNode cachedNode;
	
	protected ListCache (StringPref key) {
		this.storageKey = key;
		// parseItem runs from this superclass constructor, before subclass fields are set, so
		// implementations must not depend on them.
		cachedNode = com.garlelio.sdk.prefs.DataStore.getArrayNode(storageKey, (ArrayNode)null);
		if (cachedNode != null) {
			setItems(parseItems(cachedNode));
		}
	}
	
	
	public ArrayList<E> getItems() {
		synchronized (lock) {
			// Returns the cache's own list, or null when nothing is stored. A commit swaps in a
			// freshly parsed list rather than changing this one.
			return items;
		}
	}
	private void setItems(ArrayList<E> items) {
		synchronized (lock) {
			this.items = items;
		}
	}
	
	/**
	 * Replaces the cached node, re-parses the items and persists the node.
	 * Called by the {@link Editor} and the logout listener.
	 */
	private void updateNode(ArrayNode node) {
		synchronized (lock) {
			cachedNode = node;
			setItems(node != null? parseItems(node) : null);
			// Holding the lock across the swap, re-parse and store keeps readers from seeing a
			// node and list that don't match. A null node stores null under the key.
			com.garlelio.sdk.prefs.DataStore.edit().put(storageKey, node != null? node.toString() : null).apply();
		}
	}
	


	public ListCache<E>.Editor edit() {
		return new Editor();
	}
	
	public class Editor {
		private ArrayNode originalNode;
		private ArrayNode newNode;
		
		private Editor() {
			synchronized (lock) {
				// The copy is taken now, so committing this Editor overwrites anything committed
				// by another Editor in the meantime.
				originalNode = cachedNode;
			}
			newNode = com.garlelio.util.json.JsonComparator.newArray();
			if (originalNode != null) {
				newNode.addAll(originalNode);
			}
		}
		
		public ListCache<E>.Editor replace(ArrayNode node) {
			newNode.removeAll();
			newNode.addAll(node);										
			return this;
		}
		
		public ListCache<E>.Editor commit() {
			if (newNode == null) {
				com.garlelio.sdk.debug.Log2.error("no new data set yet, have you invoked addOrUpdate?");
				return this;
			}
			updateNode(newNode);
			return this;
		}
		
		/**
		 * Will restore the original json node and emit changes to the state.
		 */
		public void revert() {
			updateNode(originalNode);
		}
	}
	
	
	private ArrayList<E> parseItems(ArrayNode node) {
		ArrayList<E> items = new ArrayList<>(); 
		@SuppressWarnings("ConstantConditions")
		Iterator<JsonNode> nodes = node.elements();
		while (nodes.hasNext()) {
			items.add(parseItem(nodes.next()));
		}
		return items;
	}
	protected abstract E parseItem(JsonNode node);
	
	public UserLifecycle getLogoutListener() {
		return new UserLifecycle() {
			@Override
			public void start() { }

			@Override
			public void finish() {
				updateNode((ArrayNode) null);
			}

			@Override
			public void cleanup() { }
		};
	}
}
