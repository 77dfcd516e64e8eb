/*
 * Shows, rebuilds and hides a TabLayout bound to a ViewPager inside a tab container and a pager
 * container. setTabs builds a layout from a Tab spec's label ids and badges, places it, sizes the
 * pager container to the sub-toolbar height and selects a tab. Forced selection moves the
 * TabLayout without notifying the spec, while taps come back through the listener or onClick and
 * reach Tab.onTabSelected. Configuration changes re-size the tab container and re-pick the tab
 * mode. The constructor registers for those changes, and unregister undoes this.
 */
package com.garlelio.app.list;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;

import java.util.Arrays;

/**
 * Manages a {@link TabLayout}.
 */
public class TabsController implements View.OnClickListener, ActivityHost.ConfigurationListener {

    private final ActivityHost activity;
    private final ViewGroup pagerContainer;
    private final ViewGroup tabContainer;
    private Tab tabs;
    private TabLayout tabLayout;
    private Boolean shown; // null = unknown, true = visible, false = hidden
    /**
     * -1 until a selection is made, and reset to -1 by hideTabs.
     */
    private int selectedIndex = -1;
    /**
     * Kept so a TabLayout created later receives the same enabled flag.
     */
    private boolean enabled;
    private int toolbarHeight;


    public TabsController(ActivityHost activity, ViewGroup pagerContainer, ViewGroup tabsContainer) {
        this.activity = activity;
        this.pagerContainer = pagerContainer;
        this.tabContainer = tabsContainer;
        // updateLayout here touches only the tab container, since no TabLayout exists yet.
        updateLayout();

        toolbarHeight = (int) activity.getResources().getDimension(R.dimen.subtoolbar_height);

        activity.addConfigurationListener(this);

        // shown is still null here, so this hideTabs call returns without changing the containers.
        hideTabs();
    }


    public Tab getTabs() {
        return tabs;
    }

    /**
     * Sets the tabs to show. Null will hide the tabs altogether.
     */
    public void setTabs(Tab tabs, int indexToSelect) {
        if (tabs == null) {
            this.tabs = null;
            hideTabs();
        } else {
            // Specs of the same class with the same label ids are equal, so only a changed spec
            // rebuilds the layout. An equal spec keeps the old layout and its pager binding and
            // only replaces the stored spec.
            if (!tabs.equals(this.tabs)) {
                boolean alreadyHasTabLayout = this.tabs != null;
                if (alreadyHasTabLayout) {
                    detachView(tabLayout);
                }
                if (tabLayout != null) {
                    // The old layout is unbound from its pager before a new one is bound to the
                    // new spec's pager.
                    tabLayout.setupWithViewPager(null);
                }
                tabLayout = createTabLayout(tabs);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Reapplies the stored enabled flag to the newly created layout.
                setEnabled(enabled);
                tabContainer.addView(tabLayout, lp);
            }
            this.tabs = tabs;
            // Forcing selects the tab even when the index is unchanged, and skips the spec's
            // callback.
            updateSelection(indexToSelect, true);
            showTabs();
        }
    }

  /**
   * Removes a View from its parent.
   */
  private void detachView(View detachedView) {
    ViewMargins.removeFromParent(detachedView);
  }

    private TabLayout createTabLayout(Tab tabs) {
        Context context = activity;
        LayoutInflater inflater = LayoutInflater.from(context);
        final TabLayout tabLayout =
                (TabLayout) inflater.inflate(R.layout.view_tabs_layout, null, false);
        tabLayout.setupWithViewPager(tabs.pager, false);
        // setupWithViewPager fills tabs from the pager adapter, so they are removed and replaced
        // with custom views built from the label ids.
        tabLayout.removeAllTabs();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        updateTabMode(tabLayout, tabs);
        for (int i = 0; i < tabs.labels.length; i++) {
            // Each label is a string resource id shown upper-cased, and a dot badge is added only
            // at positions the spec marks.
            View tab = inflater.inflate(R.layout.view_tab, tabLayout, false);
            ((TextView) tab.findViewById(R.id.tab_label)).setText(context.getString(tabs.labels[i]).toUpperCase());
            if (tabs.hasBadge(i)) {
                ImageView badge = tab.findViewById(R.id.tab_badge);
                DotDrawable dd = new DotDrawable();
                badge.setImageDrawable(dd);
                badge.setVisibility(View.VISIBLE);
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(tab));
        }
        return tabLayout;
    }

    @Override
    public void onClick(View v) {
        // Only direct children of the current layout count; a click on anything else, or while no
        // spec is set, is ignored.
        if (tabs == null || v.getParent() != tabLayout) {
            return;
        }
        int index = tabLayout.indexOfChild(v);
        selectTab(index);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (tabLayout != null) {
            tabLayout.setEnabled(enabled);
        }
    }

    public void selectTab(int index) {
        updateSelection(index, false);
    }

    private void updateSelection(int index, boolean force) {
        if (index == selectedIndex && !force) {
            return;
        }
        // selectedIndex is stored before tab.select(), so the listener's selectTab call for the
        // same index stops at the early check. The spec is then notified once, by this method, and
        // only when not forced.
        selectedIndex = index;
        // Without a layout or spec, only the index is recorded.
        if (tabLayout == null || tabs == null) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        // An index with no tab, such as -1, selects nothing.
        if (tab == null) return;
        tab.select();
        if (!force) {
            tabs.onTabSelected(index);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateLayout();
    }

    private void updateLayout() {
        Resources res = activity.getResources();
        int tabContainerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        // When the screen is wider than the wide-layout width, the tab container is capped at that
        // width instead of filling its parent.
        if (isWideLayout()) {
            tabContainerWidth = res.getDimensionPixelSize(R.dimen.tabbar_wide_layout_width);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                tabContainerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        tabContainer.setLayoutParams(lp);
        if (tabLayout != null && getTabs() != null) {
            updateTabMode(tabLayout, getTabs());
        }
    }

    private boolean isWideLayout() {
        return DensityUtils.getScreenWidth(activity) > activity.getResources().getDimensionPixelSize(R.dimen.tabbar_wide_layout_width);
    }

    private void updateTabMode(TabLayout tabLayout, Tab tabs) {
        // For example, three labels always use fixed mode, while five labels scroll unless the
        // screen is wide.
        if (tabs.labels.length < 4 || isWideLayout()) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    private void showTabs() {
        // shown is null before the first show or hide, so the first showTabs always proceeds.
        if (shown != null && shown) {
            return;
        }
        shown = true;
        pagerContainer.setVisibility(View.VISIBLE);
        setContainerHeight(toolbarHeight);
    }

    private void hideTabs() {
        // Returns early unless the tabs are currently shown, so the teardown below runs only after
        // a showTabs.
        if (shown == null || !shown) {
            return;
        }
        shown = false;
        setContainerHeight(0);
        pagerContainer.setVisibility(View.INVISIBLE);
        // Teardown order: collapse and hide the pager container, detach and unbind the layout,
        // drop the spec, then reset selectedIndex to -1. With tabLayout already null, selectTab
        // only records the index.
        ViewMargins.removeFromParent(tabLayout);
        tabLayout.setupWithViewPager(null);
        tabLayout = null;
        this.tabs = null;
        selectTab(-1);
    }

    private void setContainerHeight(int height) {
        ViewGroup.LayoutParams lp = pagerContainer.getLayoutParams();
        lp.height = height;
        pagerContainer.setLayoutParams(lp);
    }

    public void unregister() {
        // Undoes the configuration listener registration made in the constructor.
        activity.removeConfigurationListener(this);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public static class SimpleTabSpec extends Tab {

        public SimpleTabSpec(int... labelRes) {
            super(labelRes);
        }

        @Override
        public void onTabSelected(int index) {

        }

    }

    public static abstract class Tab {

        final int[] labels;
        private final SparseBooleanArray badges = new SparseBooleanArray();
        /**
         * Must be set before the spec is passed to setTabs, since the new layout binds to it
         * there.
         */
        ViewPager pager;

        public Tab(int... labelRes) {
            labels = labelRes;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Tab tab = (Tab) o;
            // Equality and hash depend only on the class and label ids; badges and pager are
            // ignored.
            return Arrays.equals(labels, tab.labels);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(labels);
        }

        /**
         * Called when a tab is selected from the TabLayout.
         */
        public abstract void onTabSelected(int index);

        public boolean hasBadge(int position) {
            // Positions never marked return false.
            return badges.get(position, false);
        }

        public void setPager(ViewPager pager) {
            this.pager = pager;
        }

    }

}
