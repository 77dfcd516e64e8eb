/*
 * Wraps any supplied view in a new FrameLayout row, so one holder can show different content each
 * time it is bound.
 */
package com.garlelio.sdk2.view.collection.queries.mylist.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlelio.util.android.ViewMargins;

public class FrameHolder extends RecyclerView.ViewHolder {

    private final ViewGroup container;

    public FrameHolder(ViewGroup parent) {
        super(new FrameLayout(parent.getContext()));

        this.container = (ViewGroup) itemView;
    }

    public void setContent(View content) {
        container.removeAllViews();
        // addView throws if the view already has a parent, so the content is detached first.
        ViewMargins.removeFromParent(content);
        container.addView(content);
    }
}
