/*
 * Connects BottomNavActivity's annotated fields and click handler to views in a given source view.
 * It assigns the nav, content and badge views, plus the five nav items as a Checkable list in bar
 * order, and sends clicks on those five items to onBottomNavItemSelected. It keeps each clickable
 * view so unbind can detach its listener. unbind clears everything once and throws if it is called
 * again.
 */
package com.garlelio.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.owen.AgainPro.R;

public class BottomNavActivity_ViewBinding implements Unbinder {
  private BottomNavActivity target;

  private View myListView;
  private View discoverView;
  private View searchView;
  private View notificationsView;
  private View profileView;

  public BottomNavActivity_ViewBinding(BottomNavActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has the wrong type, so
    // layout mismatches fail at bind time.
    target.nav = Utils.findRequiredViewAsType(source, R.id.bottom_nav, "field 'nav'", ViewGroup.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.bottom_nav_content, "field 'content'", FrameLayout.class);
    target.notificationsBadge = Utils.findRequiredViewAsType(source, R.id.notifications_badge, "field 'notificationsBadge'", ImageView.class);
    // One variable is reused for each clickable view; the per-item fields keep the references that
    // unbind needs.
    View view;
    view = Utils.findRequiredView(source, R.id.my_list, "method 'onBottomNavItemSelected'");
    myListView = view;
    // A debouncing listener suppresses rapid repeat clicks before they reach the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomNavItemSelected(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.discover, "method 'onBottomNavItemSelected'");
    discoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomNavItemSelected(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search, "method 'onBottomNavItemSelected'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomNavItemSelected(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.notifications, "method 'onBottomNavItemSelected'");
    notificationsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomNavItemSelected(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile, "method 'onBottomNavItemSelected'");
    profileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomNavItemSelected(v);
      }
    });
    // The list order matches the @BindViews declaration: my_list, discover, search, notifications,
    // profile.
    target.bottomNavItems = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.my_list, "field 'bottomNavItems'", Checkable.class),
        Utils.findRequiredViewAsType(source, R.id.discover, "field 'bottomNavItems'", Checkable.class),
        Utils.findRequiredViewAsType(source, R.id.search, "field 'bottomNavItems'", Checkable.class),
        Utils.findRequiredViewAsType(source, R.id.notifications, "field 'bottomNavItems'", Checkable.class),
        Utils.findRequiredViewAsType(source, R.id.profile, "field 'bottomNavItems'", Checkable.class));
  }

  @Override
  public void unbind() {
    BottomNavActivity target = this.target;
    // A null target marks bindings that were already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nav = null;
    target.content = null;
    target.notificationsBadge = null;
    target.bottomNavItems = null;

    // Removing each listener drops the listener's reference to the activity.
    myListView.setOnClickListener(null);
    myListView = null;
    discoverView.setOnClickListener(null);
    discoverView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    notificationsView.setOnClickListener(null);
    notificationsView = null;
    profileView.setOnClickListener(null);
    profileView = null;
  }
}
