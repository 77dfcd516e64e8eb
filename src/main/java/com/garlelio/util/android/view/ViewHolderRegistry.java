/*
 * Maps RecyclerView view types to factory and binder pairs. register hands out the next type
 * number, createViewHolder builds a holder that remembers its type, and bindViewHolder looks that
 * type back up to bind the item view. Holders must come from createViewHolder, because binding
 * casts to the private holder class.
 */
package com.garlelio.util.android.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates and binds view holders from registered view factories and binders.
 * Each registration gets its own view type.
 */
public class ViewHolderRegistry {
	private final Map<Integer, BinderEntry<?>> factories = new HashMap<>();

	public <T extends View> int register(ViewFactory<T> creator, ViewBinder<T> binding) {
		// Types run from 0 in registration order, e.g. the third registration gets 2; no entry is
		// ever removed, so numbers stay unique.
		int type = factories.size();
		factories.put(type, new BinderEntry<>(creator, binding));

		return type;
	}

	public RecyclerView.ViewHolder createViewHolder(int viewType, ViewGroup parent) {
		// An unregistered viewType gives null here, and the create call then throws
		// NullPointerException.
		BinderEntry<?> e = factories.get(viewType);
		return new TypedViewHolder(viewType, e.create(parent));
	}

	@SuppressWarnings("unchecked")
	public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TypedViewHolder t = (TypedViewHolder)holder;
		BinderEntry e = factories.get(t.type);
		e.bind(holder.itemView, position);
	}

	private static class TypedViewHolder extends RecyclerView.ViewHolder {
		final int type;

		public TypedViewHolder(int type, View view) {
			super(view);
			this.type = type;
		}
	}

	public interface ViewFactory<T extends View> {
		T create(ViewGroup parent);
	}

	public interface ViewBinder<T extends View> {
		void bind(T v, int position);
	}

	static class BinderEntry<T extends View> {
		final ViewFactory<T> creator;
		final ViewBinder<T> binder;

		public BinderEntry(ViewFactory<T> creator, ViewBinder<T> binder) {
			this.creator = creator;
			this.binder = binder;
		}

		T create(ViewGroup parent) {
			return creator.create(parent);
		}

		@SuppressWarnings("unchecked")
		void bind(View v, int position) {
			binder.bind((T)v, position);
		}
	}
}
