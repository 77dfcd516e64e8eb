/*
 * Contract for building views of one attribution, a regular view and a detail view, each given the
 * parent, attribution and item.
 */
package com.garlelio.sdk.attribution;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garlelio.sdk.item.Item2;

/**
 * Creates views for an attribution, see {@link Attribution#getTypeFactory()}
 */
public interface AttributionViewFactory<A extends Attribution> {


	View createView(Context context, ViewGroup parent, A attribution, Item2 item);

	View createDetailView(Context context, ViewGroup parent, A attribution, Item2 item);

}
