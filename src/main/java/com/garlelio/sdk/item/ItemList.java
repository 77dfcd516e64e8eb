package com.garlelio.sdk.item;

import java.util.ArrayList;

/**
 * Items in the order they were loaded.
 */
public class ItemList {

	private final ArrayList<Item2> items = new ArrayList<>();

	public ItemList() {
	}

	public void add(Item2 item) {
		items.add(item);
	}

	public void addAll(ItemList other) {
		// Appends the other list's items in its order; the items themselves are shared.
		items.addAll(other.items);
	}

	public Item2 get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}
}
