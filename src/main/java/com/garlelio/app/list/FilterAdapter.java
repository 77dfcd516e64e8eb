/*
 * Shows the My List filter drawer. Each entry of the tag list becomes one row whose layout is
 * picked by the entry's type, and that layout resource id also serves as the view type, so the
 * holder can be inflated from it directly. The selection set and the count map are looked up for
 * each row at bind time, and each setter replaces its whole collection and then redraws every row.
 * Taps on filter rows and on the intro header's two buttons are pushed to the two subjects. The
 * tags section header opens the tag editor itself and records the view with FilterTracker.
 */
package com.garlelio.app.list;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.tags.EditTagsActivity;
import com.garlelio.app.tags.TagEditor;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk2.analytics.tracking.TrackingParams;
import com.garlelio.util.android.fragment.FragmentLauncher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter for the My List filter list. Translates a list of {@link SystemTag}, {@link UserTag}
 * and header rows into {@link RecyclerView} rows.
 */
class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {


    /**
     * An item in the list was clicked
     */
    Subject<Tag2> filterClicks = PublishSubject.create();

    /**
     * An action from the intro header was clicked
     */
    Subject<ListAction> actionClicks = PublishSubject.create();

    /**
     * Rows in display order; items, selection and counts are matched by Tag2 equality.
     */
    private List<Tag2> items = new ArrayList<>(16);
    private Set<Tag2> selected = new HashSet<>();
    /**
     * A tag with no entry here shows a count of 0.
     */
    private Map<Tag2, Integer> counts = new HashMap<>();

    /**
     * Returns a layout resource id as the view type. SystemTag and UserTag are tested by type
     * before the fixed header rows are compared by equality, and a Tag2 that matches none of them
     * falls back to the base adapter's type.
     */
    @Override
    public int getItemViewType(int position) {
        Tag2 i = items.get(position);
        if (i instanceof SystemTag || i instanceof UserTag) {
            return R.layout.view_my_list_filter;
        } else if (i.equals(ListRow.HEADER)) {
            return R.layout.view_my_list_filters_header;
        } else if (i.equals(ListRow.INTRO)) {
            return R.layout.view_my_list_filters_intro_header;
        } else if (i.equals(ListRow.SPACER)) {
            return R.layout.view_my_list_filters_header_spacer;
        } else if (i instanceof TagSection) {
            return R.layout.view_my_list_section_header;
        }
        return super.getItemViewType(position);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Listeners are attached once per holder, when it is created.
     */
    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        FilterViewHolder v = new FilterViewHolder(LayoutInflater
                .from(parent.getContext()).inflate(viewType, parent, false));
        if (viewType == R.layout.view_my_list_filter) {
            // Reads the holder's item at tap time, so a recycled holder reports the tag it was
            // last bound to rather than the one it was created for.
            v.itemView.setOnClickListener(view -> filterClicks.onNext(v.item));
        } else if (viewType == R.layout.view_my_list_filters_intro_header) {
            // In the intro header, the text opens list settings and the dismiss view closes the
            // intro; each action carries tracking params taken from the tapped view.
            v.itemView.findViewById(R.id.text).setOnClickListener(view ->
                    actionClicks.onNext(new ListAction(ListAction.ActionType.OPEN_LIST_SETTINGS, TrackingParams.from(view))));
            v.itemView.findViewById(R.id.dismiss).setOnClickListener(view ->
                    actionClicks.onNext(new ListAction(ListAction.ActionType.DISMISS_INTRO_HEADER, TrackingParams.from(view))));
        }
        return v;
    }


    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        bindRow(holder, position);
    }

    public void bindRow(FilterViewHolder holder, int position) {
        Tag2 item = items.get(position);
        // counts.get gives null for a tag without a count, and bind turns that into 0.
        holder.bind(item, selected.contains(item), counts.get(item));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Show the given tags to the user in order
     */
    void setItems(List<Tag2> tags) {
        // Copies the given tags into the adapter's own list rather than keeping the caller's list.
        this.items.clear();
        this.items.addAll(tags);
        notifyDataSetChanged();
    }

    /**
     * Mark the given tags as selected
     */
    void setSelected(Collection<Tag2> selected) {
        this.selected.clear();
        this.selected.addAll(selected);
        notifyDataSetChanged();
    }

    /**
     * Show the given counts corresponding to tags
     */
    void setCounts(Map<Tag2, Integer> counts) {
        this.counts.clear();
        this.counts.putAll(counts);
        notifyDataSetChanged();
    }


    /**
     * Holds one filter row; header, intro and spacer rows bind nothing beyond storing their item.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder {
        Tag2 item;

        FilterViewHolder(View v) {
            super(v);
        }

        void bind(Tag2 item, boolean selected, Integer count) {
            // Stored first so the click listener set in createHolder sees the current tag.
            this.item = item;
            if (item instanceof SystemTag) {
                SystemTag t = (SystemTag) item;
                DrawerItemView v = (DrawerItemView) itemView;
                v.setLabelText(MyListFragment.getFilterTitleRes(t));
                v.setIconResource(getFilterIcon(t));
                // System filters get their own icon at full opacity.
                v.setIconAlpha(1);
                v.setCheckable(true);
                v.setChecked(selected);
                v.setCount(count != null ? count : 0);

            } else if (item instanceof UserTag) {
                UserTag t = (UserTag) item;
                DrawerItemView v = (DrawerItemView) itemView;
                v.setLabelText(t.label);
                // User tags share one tags icon drawn at half opacity.
                v.setIconResource(R.drawable.nav_tags);
                v.setIconAlpha(.5f);
                v.setCheckable(true);
                v.setChecked(selected);
                v.setCount(count != null ? count : 0);

            } else if (item instanceof TagSection) {
                TextView v = (TextView) itemView.findViewById(R.id.label);
                View b = itemView.findViewById(R.id.edit_button);
                // Only the tags section shows an edit button; any other section, such as
                // CONTENT_TYPE, hides it.
                if (item.equals(TagSection.TAGS)) {
                    v.setText(R.string.mu_tags_uppercase);
                    b.setVisibility(View.VISIBLE);
                    b.setOnClickListener(view -> {
                        ActivityHost host = ActivityHost.from(itemView.getContext());
                        // Opens the tag list as a dialog fragment when the editor's presentation
                        // for this host is DIALOG; otherwise starts EditTagsActivity with a null
                        // second argument.
                        if (TagEditor.getPresentation(host) == FragmentLauncher.PresentationMode.DIALOG) {
                            FragmentLauncher.show(new TagEditor.TagListFragment(), host);
                        }
                        else {
                            EditTagsActivity.start(host, null);
                        }

                        // The lambda serves as a Labeled whose label is "edit_tags", and trackView
                        // logs it as a view event.
                        new FilterTracker().trackView(() -> "edit_tags", host, view);
                    });

                } else {
                    v.setText(R.string.mu_content_type_uppercase);
                    b.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Maps each system filter to its drawer icon; UNTAGGED is not listed and gets 0.
         */
        private static int getFilterIcon(SystemTag t) {
            switch (t) {
                case MY_LIST:
                    return R.drawable.ic_filter_my_list;
                case ARCHIVE:
                    return R.drawable.ic_filter_archive;
                case FAVORITES:
                    return R.drawable.ic_filter_favorite;
                case ANNOTATIONS:
                    return R.drawable.ic_filter_highlight;
                case SHARED_TO_ME:
                    return R.drawable.ic_filter_shared;
                case ARTICLES:
                    return R.drawable.ic_filter_articles;
                case VIDEOS:
                    return R.drawable.ic_filter_videos;
                case IMAGES:
                    return R.drawable.toolbar_images;
            }
            return 0;
        }
    }

}
