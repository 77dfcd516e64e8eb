/*
 * A list of one item's annotations, sorted with AnnotationComparator and shown as AnnotationView
 * rows. setItem copies and sorts the item's annotations, then resets and reloads the paged list.
 * The page loader answers from that field, in one page that counts as the end only once a list is
 * set. Rows read the item and click listener from this view when they are bound or clicked, and
 * the last row is drawn without a divider.
 */
package com.garlelio.app.reader.annotation;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.util.paging.AsyncPageLoader;
import com.garlelio.sdk.util.paging.DefaultPagedList;
import com.garlelio.sdk.util.paging.PageLoader;
import com.garlelio.sdk.util.view.list.DataListAdapter;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.sdk2.api.generated.thing.Annotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemAnnotationsView extends DataListView {

    public interface AnnotationClickListener {
        void onAnnotationClick(Annotation annotation);
    }

    /**
     * An inner class, so each holder reads the outer view's item and listener and sees the current
     * values.
     */
    class AnnotationHolder extends RecyclerView.ViewHolder {
        private final AnnotationView annotationView = (AnnotationView) itemView;

        AnnotationHolder(Context context) {
            super(new AnnotationView(context));
            // Rows fill the list's width and wrap their content height.
            annotationView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            annotationView.setOnClickListener(v -> {
                // No listener means clicks on a row are ignored.
                if (listener != null) {
                    listener.onAnnotationClick(annotationView.getAnnotation());
                }
            });
        }

        void bind(Annotation annotation, boolean isLastElement) {
            annotationView.bind(annotation, item);
            annotationView.setDivider(isLastElement
                    ? AnnotationView.DividerStyle.NONE
                    : AnnotationView.DividerStyle.FULL_WIDTH);
        }
    }

    private final AnnotationComparator comparator = new AnnotationComparator();
    private Item2 item;
    private List<Annotation> annotations;
    private DefaultPagedList<Annotation> adapter;
    private ItemAnnotationsView.AnnotationClickListener listener;

    public ItemAnnotationsView(Context context) {
        super(context);
    }

    public ItemAnnotationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void configureRecyclerView(RecyclerView recyclerView) {
        setPullToRefreshEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override protected DataListView.UserMessaging createUserMessaging() {
        return new AnnotationListEmptyState(getContext(), false);
    }

    @Override protected DataListAdapter<?> createDataAdapter() {
        adapter = new DefaultPagedList<>(new AsyncPageLoader<Annotation>() {
            @Override
            public PageLoader.PageResult<Annotation> loadPage(String nextPage, int maxCount) {
                return new PageLoader.PageResult<Annotation>() {

                    @Override
                    public List<Annotation> getItems() {
                        // With no list set the page is empty and not at end; once setItem has set
                        // a list, the whole list comes back as one final page.
                        return annotations != null ? annotations : new ArrayList<>();
                    }

                    @Override
                    public boolean isAtEnd() {
                        // isAtEnd is true exactly when a list is set.
                        return annotations != null;
                    }

                    @Override
                    public boolean isSuccess() {
                        return true;
                    }

                    @Override
                    public PageLoader.PageInfo getPageInfo() {
                        return null;
                    }
                };
            }
        });
        DataListAdapter.ViewModeler<Annotation> dataVM = new DataListAdapter.ViewModeler<Annotation>() {
            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                return new AnnotationHolder(parent.getContext());
            }

            @Override
            public void bindViewHolder(RecyclerView.ViewHolder holder, Annotation item, int position) {
                AnnotationHolder annotationHolder = (AnnotationHolder) holder;
                // The last position gets DividerStyle.NONE: with three annotations, only position
                // 2 has no divider.
                annotationHolder.bind(item, position == annotations.size() - 1);
            }

            @Override
            public int getItemViewType(Annotation item, int position) {
                return 1;
            }
        };
        return new DataListAdapter<>(adapter, dataVM);
    }

    public void setListener(AnnotationClickListener listener) {
        this.listener = listener;
    }

    public void setItem(Item2 item) {
        this.item = item;
        if (item != null) {
            // Copied before sorting, so the item's own list is not reordered.
            annotations = new ArrayList<>(item.getAnnotations());
            Collections.sort(annotations, comparator);
        } else {
            annotations = null;
        }

        // adapter is assigned in createDataAdapter, so that must have run before setItem. The
        // reset comes first so the reload starts over from the new list.
        adapter.resetState();
        adapter.load();
    }

}
