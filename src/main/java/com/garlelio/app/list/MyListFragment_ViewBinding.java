/*
 * Binds MyListFragment's view fields from the inflated layout by resource id and clears them again
 * on unbind, following the Butter Knife Unbinder pattern.
 */
package com.garlelio.app.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.AgainPro.R;
import com.garlelio.sdk.util.view.PocketGradientView;
import com.garlelio.util.android.appbar.StyledIconButton;
import com.garlelio.util.android.appbar.StyledToolbar;
import com.garlelio.util.android.view.DrawerLayout;
import com.garlelio.util.android.view.LockableViewPager;
import com.garlelio.util.android.view.OverflowIconButton;

/**
 * Keeps the fragment only from construction until unbind; a null value afterwards marks the
 * binding as cleared.
 */
public class MyListFragment_ViewBinding implements Unbinder {
  private MyListFragment target;

  public MyListFragment_ViewBinding(MyListFragment target, View source) {
    this.target = target;

    // Each lookup is required: Utils throws if the id is absent from source. The AsType variants
    // also cast the view to the named class, and the quoted field name is used in the error
    // message.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'toolbarLayout'", ViewGroup.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", LockableViewPager.class);
    target.annotationList = Utils.findRequiredViewAsType(source, R.id.annotations, "field 'annotationList'", AllAnnotationsView.class);
    target.filters = Utils.findRequiredViewAsType(source, R.id.filters, "field 'filters'", RecyclerView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.top_toolbar, "field 'appBar'", StyledToolbar.class);
    target.appBarFilters = Utils.findRequiredViewAsType(source, R.id.app_bar_filters, "field 'appBarFilters'", OverflowIconButton.class);
    // Fields bound with findRequiredView are kept as a plain View, with no cast.
    target.bulkEditX = Utils.findRequiredView(source, R.id.app_bar_bulk_edit_x, "field 'bulkEditX'");
    target.appBarTitle = Utils.findRequiredViewAsType(source, R.id.app_bar_title, "field 'appBarTitle'", TextView.class);
    target.appBarLogo = Utils.findRequiredView(source, R.id.app_bar_title_as_pocket, "field 'appBarLogo'");
    target.rainbowBar = Utils.findRequiredViewAsType(source, R.id.app_bar_rainbow_bar, "field 'rainbowBar'", PocketGradientView.class);
    target.appBarArchive = Utils.findRequiredView(source, R.id.app_bar_archive, "field 'appBarArchive'");
    target.appBarAdd = Utils.findRequiredView(source, R.id.app_bar_add, "field 'appBarAdd'");
    target.appBarFavorite = Utils.findRequiredViewAsType(source, R.id.app_bar_favorite, "field 'appBarFavorite'", StyledIconButton.class);
    target.appBarDelete = Utils.findRequiredView(source, R.id.app_bar_delete, "field 'appBarDelete'");
    target.appBarTag = Utils.findRequiredView(source, R.id.app_bar_tag, "field 'appBarTag'");
    target.overflowButton = Utils.findRequiredView(source, R.id.overflow_button, "field 'overflowButton'");
    target.listenButton = Utils.findRequiredView(source, R.id.app_bar_listen, "field 'listenButton'");
    target.autoDarkModeButton = Utils.findRequiredView(source, R.id.adm, "field 'autoDarkModeButton'");
  }

  /**
   * Works only once: the first call sets target to null, so a second call throws
   * IllegalStateException.
   */
  @Override
  public void unbind() {
    MyListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Sets every field bound in the constructor to null, so the fragment keeps no references to
    // the views once unbound; any field bound above needs a matching line here.
    target.drawerLayout = null;
    target.toolbarLayout = null;
    target.pager = null;
    target.annotationList = null;
    target.filters = null;
    target.appBar = null;
    target.appBarFilters = null;
    target.bulkEditX = null;
    target.appBarTitle = null;
    target.appBarLogo = null;
    target.rainbowBar = null;
    target.appBarArchive = null;
    target.appBarAdd = null;
    target.appBarFavorite = null;
    target.appBarDelete = null;
    target.appBarTag = null;
    target.overflowButton = null;
    target.listenButton = null;
    target.autoDarkModeButton = null;
  }
}
