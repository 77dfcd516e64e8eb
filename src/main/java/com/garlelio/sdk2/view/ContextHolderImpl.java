/*
 * Keeps the Context it is constructed with as its only state.
 */
package com.garlelio.sdk2.view;

import android.content.Context;

class ContextHolderImpl implements ContextHolder {

	private final Context context;

	ContextHolderImpl(Context context) {
		this.context = context;
	}
}
