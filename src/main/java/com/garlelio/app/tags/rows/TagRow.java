package com.garlelio.app.tags.rows;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.garlelio.util.android.view.chip.ChipEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of the tagging screen: a view above the list, list rows of its own (an adapter), or
 * both. The screen binds each row, tells it the user's tags, what is typed and which tags were
 * added; rows report tags the user picks to the Listener.
 */
public abstract class TagRow {

    public interface Callback {
        void onBound();
    }

    /** The tagging screen, as the rows see it. */
    public interface Listener {
        void onTagChosen(TagRow row, CharSequence tag);

        void onTagSelected(String tag);

        void onTagTyped(TagRow row, String text);

        ChipEditText.Validator getValidator();

        List<String> getCurrentTags();

        boolean hasTag(CharSequence tag);
    }

    /** Tells rows when the state they watch, such as the user's account, changes. */
    public interface Lifecycle {
        /**
         * The runnable is run each time the watched state may have changed.
         */
        void onChange(Runnable onChange);
    }

    public interface TagRowHost {
        Lifecycle getLifecycle();
    }

    private final TagRowHost host;
    private final Listener listener;
    private final Context context;
    private boolean visible = true;
    private Runnable visibilityListener;

    public TagRow(TagRowHost host, Listener listener, Context context) {
        this.host = host;
        this.listener = listener;
        this.context = context;
    }

    public abstract View getView();

    public abstract ListAdapter getAdapter();

    /**
     * The tagging screen calls bind and then startObserving once for each row, after every view is
     * in the layout.
     */
    public abstract void bind(Callback callback);

    public abstract void onTagSelected(String tag);

    public abstract void setFilter(CharSequence text);

    public abstract void onTagAdded(String tag);

    public abstract void startObserving();

    /** The user's tags have loaded. */
    protected void onTagsLoaded(ArrayList<String> tags) {}

    /**
     * The screen calls this; subclasses override onTagsLoaded instead.
     */
    public void loadTags(ArrayList<String> tags) {
        onTagsLoaded(tags);
    }

    protected Context getContext() {
        return context;
    }

    protected TagRowHost getHost() {
        return host;
    }

    protected Listener getListener() {
        return listener;
    }

    /**
     * GONE, so a hidden row takes no space. The listener runs on every call, even when the
     * visibility is unchanged.
     */
    protected void setVisible(boolean visible) {
        this.visible = visible;
        View view = getView();
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visibilityListener != null) visibilityListener.run();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Holds one listener; a new one replaces the old, and null removes it.
     */
    public void setVisibilityListener(Runnable listener) {
        this.visibilityListener = listener;
    }
}
