/*
 * Feeds a ViewPager with list pages, one per ListPage callback given to setQueries, and each page
 * inflates its own list view when the pager instantiates it. setPrimaryItem records the current
 * position, hands that page any view state saved for its index, and lets the page re-enable its
 * adapter. setQueries disables the adapters of the other pages. Saved state is a Bundle keyed by
 * page index; saveState builds it, and restoreState holds it until each page becomes primary. The
 * sort index is shared, but setSortOrder applies it only to the current page.
 */
package com.garlelio.app.list;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.owen.AgainPro.R;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk2.view.collection.queries.mylist.PocketView2;

import java.util.ArrayList;
import java.util.List;

public class SearchPagerAdapter extends PagerAdapter {
    private static final Bundle EMPTY_STATE = new Bundle();

    private final List<Page> pages = new ArrayList<>();
    /**
     * Null until the pager first calls setPrimaryItem; methods that act on the current page do
     * nothing while it is null.
     */
    private Integer currentPosition;
    /**
     * -1 selects the default sort preference; any other value is written into the page query's
     * sort option.
     */
    private int sortIndex;
    /**
     * Shared empty Bundle used until restoreState supplies real state and again after setQueries.
     */
    private Bundle savedState = EMPTY_STATE;

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Page page = pages.get(position);
        page.instantiate(container, position);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((Page) object).destroy(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Page) object).isViewFor(view);
    }

    @Override
    public int getItemPosition(Object object) {
        Page page = (Page) object;
        // Pages dropped by setQueries report POSITION_NONE, which makes the ViewPager destroy them
        // after notifyDataSetChanged; remaining pages keep their current index.
        if (pages.contains(page)) {
            return pages.indexOf(page);
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentPosition = position;

        Page page = (Page) object;
        String key = String.valueOf(position);
        // A missing key yields null, which QueryPage treats as nothing to restore.
        SparseArray<Parcelable> pageState = savedState.getSparseParcelableArray(key);
        if (page != null) {
            page.restoreState(pageState);
        } else {
            Log2.debugAssert("missing page");
        }
        // Removing the key makes later calls for the same position re-run the query callback and
        // sort with null state, so the saved hierarchy is applied only once.
        savedState.remove(key);
    }

    /**
     * Saves parcel here.
     */
    @Override
    public Parcelable saveState() {
        Bundle bundle = new Bundle();
        int count = pages.size();
        // Only pages with a view contribute. With three pages where only indexes 0 and 1 have
        // views, the bundle holds keys "0" and "1".
        for (int i = 0; i < count; i++) {
            Page page = pages.get(i);
            SparseArray<Parcelable> info = page.saveState();
            if (info != null) {
                String key = String.valueOf(i);
                bundle.putSparseParcelableArray(key, info);
            }
        }
        return bundle;
    }

    /**
     * Restores parcel here.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            // The class loader set here lets the Bundle unpack the views' parcelable states; a
            // null state leaves any earlier saved state in place.
            savedState = (Bundle) state;
            savedState.setClassLoader(getClass().getClassLoader());
        }
    }

    public void setSortOrder(int sortIndex) {
        this.sortIndex = sortIndex;
        // Other pages pick up the new sortIndex through applySort in restoreState when they next
        // become primary.
        if (currentPosition != null) {
            pages.get(currentPosition).applySort();
        }
    }

    /**
     * Resumes the active page, then pauses every page.
     */
    public void resume() {
        if (currentPosition != null) {
            pages.get(currentPosition).resume();
        }

        for (Page page : pages) {
            page.pause();
        }
    }

    /**
     * Disables the adapter on every page but the current one.
     */
    private void disableInactivePages() {
        int count = pages.size();
        for (int i = 0; i < count; i++) {
            if (currentPosition != null && i == currentPosition) {
                continue;
            }
            pages.get(i).disableAdapter();
        }
    }

    public void setQueries(ListPage... queries) {
        // Replacing the list orphans the old pages, so the pager drops them through
        // getItemPosition. Saved state is discarded because its indexes refer to the old pages.
        pages.clear();
        for (ListPage callback : queries) {
            pages.add(new QueryPage(callback));
        }
        notifyDataSetChanged();
        disableInactivePages();
        savedState = EMPTY_STATE;
    }

    /**
     * Returns the view of the current page, or null.
     */
    public PocketView2 getCurrentView() {
        if (currentPosition != null) {
            return pages.get(currentPosition).getView();
        }
        return null;
    }

    public interface Page {
        void instantiate(ViewGroup parent, int position);

        void destroy(ViewGroup parent, int position);

        boolean isViewFor(View view);

        void disableAdapter();

        void restoreState(SparseArray<Parcelable> state);

        SparseArray<Parcelable> saveState();

        void applySort();

        void resume();

        void pause();

        PocketView2 getView();
    }

    private class QueryPage implements Page {
        private final ListPage queryCallback;
        private PocketView2 view;

        QueryPage(ListPage queryCallback) {
            this.queryCallback = queryCallback;
        }

        @Override
        public void instantiate(ViewGroup parent, int position) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without attaching so the result is the view itself, then added to the pager
            // container explicitly.
            view = (PocketView2) inflater.inflate(R.layout.frag_list, parent, false);
            view.start(false);
            parent.addView(view);
        }

        @Override
        public void destroy(ViewGroup parent, int position) {
            parent.removeView(view);
            // view is nulled after release, so the null checks in the other methods treat a
            // destroyed page as having nothing to do.
            view.release();
            view = null;
        }

        @Override
        public boolean isViewFor(View candidate) {
            return candidate == view;
        }

        @Override
        public void disableAdapter() {
            if (view != null) {
                view.setAdapterEnabled(false);
            }
        }

        @Override
        public void restoreState(SparseArray<Parcelable> state) {
            // Valid only after instantiate. The query callback runs before the sort, so an
            // explicit sort index is applied after whatever the callback set.
            assert view != null;
            queryCallback.accept(view.getQuery());
            applySort();

            if (state != null) {
                view.restoreHierarchyState(state);
            }

            // The adapter is enabled last, once query, sort and restored hierarchy are in place.
            view.setAdapterEnabled(true);
        }

        @Override
        public SparseArray<Parcelable> saveState() {
            if (view == null) {
                return null;
            }

            SparseArray<Parcelable> pageState = new SparseArray<>();
            view.saveHierarchyState(pageState);
            return pageState;
        }

        @Override
        public void applySort() {
            if (view == null) {
                return;
            }
            if (sortIndex == -1) {
                // Restore default
                view.setSortPreference(ApiPreferences.queueSort);
            } else {
                view.setSortPreference(null);
                view.getQuery().options()
                        .setSort(sortIndex)
                        .apply();
            }
        }

        @Override
        public void resume() {
            if (view != null) {
                // resume and pause act on the view type as a pair; both skip pages without a view.
                view.toggleViewType();
            }
        }

        @Override
        public void pause() {
            if (view != null) {
                view.restoreViewType();
            }
        }

        @Override
        public PocketView2 getView() {
            return view;
        }
    }
}
