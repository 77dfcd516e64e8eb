/*
 * Shows the item list screen: a filter drawer, a swipeable pager of item queries, an annotation
 * list, and an app bar that switches into a bulk-edit mode. ListScreen.ListPresenter is created
 * with the view and bound between onStart and onStop. It pushes tags, counts and the chosen filter
 * into this fragment. onTagSelected then points the pager's queries at that filter through
 * PageFilter and picks between the pager and the annotation list. ItemActionHandler drives bulk
 * edit through the ItemActionView callbacks. setFavoriteEnabled enters that mode, and onFinished
 * restores the normal bar. The active filter survives recreation through the Bundle keys written
 * in onSaveInstanceState and read in setupDrawer.
 */
package com.garlelio.app.list;

import io.reactivex.Observable;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.owen.AgainPro.R;
import com.garlelio.app.AppMode;
import com.garlelio.app.AutoDarkModeDebugActivity;
import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.help.HelpLauncher;
import com.garlelio.app.settings.SettingsActivity;
import com.garlelio.app.settings.SettingsFragment;
import com.garlelio.app.settings.SettingsNav;
import com.garlelio.app.tags.TagRepository;
import com.garlelio.app.tags.TagEditor;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.view.PocketGradientView;
import com.garlelio.sdk.util.view.list.DataListAdapter;
import com.garlelio.sdk.util.view.tooltip.Tooltip;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.view.collection.queries.mylist.PocketView2;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.animation.Transitions;
import com.garlelio.util.android.appbar.AppBarStyle;
import com.garlelio.util.android.appbar.StyledIconButton;
import com.garlelio.util.android.appbar.StyledToolbar;
import com.garlelio.util.android.drawable.ColorUtil;
import com.garlelio.util.android.drawable.FilterOverflowDrawable;
import com.garlelio.util.android.fragment.FragmentLauncher;
import com.garlelio.util.android.view.OverflowItem;
import com.garlelio.util.android.view.DialogFragments;
import com.garlelio.util.android.view.DrawerLayout;
import com.garlelio.util.android.view.LockableViewPager;
import com.garlelio.util.android.view.MenuActionItem;
import com.garlelio.util.android.view.OverflowIconButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyListFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener, ItemActionHandler.ItemActionView, ListScreen.ListView2 {

	@BindView(R.id.drawer_layout) DrawerLayout drawerLayout;
	@BindView(R.id.filters) RecyclerView filters;
	@BindView(R.id.pager) LockableViewPager pager;
	@BindView(R.id.annotations) AllAnnotationsView annotationList;
	@BindView(R.id.app_bar_listen) View listenButton;
	@BindView(R.id.adm) View autoDarkModeButton;
	@BindView(R.id.toolbar_layout) ViewGroup toolbarLayout;
	@BindView(R.id.top_toolbar) StyledToolbar appBar;
	@BindView(R.id.app_bar_rainbow_bar) PocketGradientView rainbowBar;

	@BindView(R.id.app_bar_filters) OverflowIconButton appBarFilters;
	@BindView(R.id.app_bar_title_as_pocket) View appBarLogo;
	@BindView(R.id.app_bar_title) TextView appBarTitle;

	@BindView(R.id.app_bar_archive) View appBarArchive;
	@BindView(R.id.app_bar_add) View appBarAdd;
	@BindView(R.id.app_bar_favorite) StyledIconButton appBarFavorite;
	@BindView(R.id.app_bar_delete) View appBarDelete;
	@BindView(R.id.app_bar_tag) View appBarTag;
	@BindView(R.id.app_bar_bulk_edit_x) View bulkEditX;

	@BindView(R.id.overflow_button) View overflowButton;

	private final TagRepository tagsState = new TagRepository();

	/**
	 * Created in setupDrawer and bound only while the fragment is started. It is the source of the
	 * showTags, showTagCounts and onTagSelected calls.
	 */
	private ListScreen.ListPresenter filterController;
	/**
	 * Null until the first onTagSelected call. Menu building, tooltip tracking, title restoring
	 * and saved state all read it, and each must cope with null.
	 */
	private Tag2 activeFilter;

	private final SearchPagerAdapter pagerAdapter = new SearchPagerAdapter();
	private ItemActionHandler bulkActions;

	private final FilterAdapter filtersAdapter = new FilterAdapter();

	/**
	 * This is a field that outlives the view, so initOverflowItems clears it before refilling. The
	 * order added there is the order shown in the overflow menu.
	 */
	private final List<OverflowItem> overflowItems = new LinkedList<>();
	/**
	 * Its title is rewritten on each showOverflowMenu call so it names the view mode the user can
	 * switch to.
	 */
	private final OverflowItem viewToggleItem = new MenuActionItem(R.id.view_toggle, R.string.mu_switch_to_list_view);
	private final OverflowItem bulkEditItem = new MenuActionItem(R.id.bulk_edit, R.string.mu_bulk_edit);
	private final OverflowItem refreshItem = new MenuActionItem(R.id.refresh, R.string.mu_refresh);
	private final OverflowItem listenItem = new MenuActionItem(R.id.listen, R.string.mu_listen);
	private final OverflowItem settingsItem = new MenuActionItem(R.id.settings, R.string.mu_settings);
	private final OverflowItem helpItem = new MenuActionItem(R.id.help, R.string.mu_help);
	/**
	 * The favorite, unfavorite, delete and tag items appear only in the phone bulk-edit popup. The
	 * set*Enabled callbacks keep their enabled state, which addMenuItem reads each time the popup
	 * is built.
	 */
	private final OverflowItem favoriteItem = new MenuActionItem(R.id.favorite, R.string.mu_favorite);
	private final OverflowItem unfavoriteItem = new MenuActionItem(R.id.unfavorite, R.string.mu_unfavorite);
	private final OverflowItem deleteItem = new MenuActionItem(R.id.delete, R.string.mu_delete);
	private final OverflowItem tagItem = new MenuActionItem(R.id.tag, R.string.mu_add_tags);

	/**
	 * Starts as EMPTY so that unbind before or after a bind does nothing.
	 */
	private Unbinder unbinder = Unbinder.EMPTY;
	private TabsController appBarTabs;

	/**
	 * Holds the tab index that hideTabs returned when bulk edit began, or null if no tabs were
	 * showing. onFinished hands it to updateToolbar and then clears it.
	 */
	private Integer savedToolbarMode;

	/**
	 * Has two tabs, My List then Archive. Their order matches the query pairs in onTagSelected,
	 * where the first query is unread and the second is archived.
	 */
	private final TabsController.Tab tabLabels = new TabsController.SimpleTabSpec(
			R.string.mu_my_list, R.string.mu_archive);

	private final FilterTracker tooltipController = new FilterTracker();
	private AnnotationLoader annotationAdapter;

	public static MyListFragment newInstance() {
		return new MyListFragment();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_my_list, container, false);

		ViewMargins.setBackground(v.findViewById(R.id.toolbar_layout), null);

		// Every @BindView field is null until this runs. onDestroyView() puts EMPTY back so that a second
		// unbind does nothing.
		unbinder = ButterKnife.bind(this, v);

		pager.setAdapter(pagerAdapter);
		pagerAdapter.setSortOrder(-1);

		// Wraps the two tab view groups from this layout. onDestroyView unregisters it before the
		// views are unbound.
		appBarTabs = new TabsController(getPocketActivity(),
				(ViewGroup) v.findViewById(R.id.app_bar_tabs),
				(ViewGroup) v.findViewById(R.id.app_bar_tabs_group));
		tabLabels.setPager(pager);


		// Creates annotationAdapter. onTagSelected and onDestroyView() both use it, so this must run before
		// any filter can be selected.
		initAnnotationAdapter();

		// initAppBarActions creates bulkActions and setupDrawer creates filterController. onStart()
		// binds that controller, so both must exist before it runs.
		initOverflowItems();
		initAppBarActions();
		setupDrawer(savedInstanceState);

		// Both this button and the overflow menu's listen entry build the text-to-speech view
		// anchored on overflowButton. They differ only in the UiTrigger passed.
		listenButton.setOnClickListener(view -> getAppComponent().getTextToSpeech().buildView(overflowButton, UiTrigger.LISTEN_BUTTON)
				.play());

		// The debug button is made visible only in internal mode. Otherwise it keeps whatever
		// visibility the layout gives it.
		if (AppMode.isInternal()) {
			autoDarkModeButton.setVisibility(View.VISIBLE);
			autoDarkModeButton.setOnClickListener(view -> startActivity(new Intent(getContext(), AutoDarkModeDebugActivity.class)));
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Show either the listen intro or the list counts intro
		boolean showListenIntro = ApiPreferences.introlisten.get();
		if(showListenIntro) {
			ApiPreferences.introlisten.set(false);
			Tooltip.Tooltips.show(listenButton, R.string.tts_intro, null);
		} else if (getAppComponent().getListCounts().consumeHintShown()) {
			Tooltip.Tooltips.show(appBarFilters, R.string.list_counts_intro_tooltip, null);
		}

		// activeFilter can still be null here. instanceof is false for null, so tracking then gets
		// a null label.
		FilterTracker.Labeled labeled = activeFilter instanceof FilterTracker.Labeled ? (FilterTracker.Labeled) activeFilter : null;
		tooltipController.trackOpen(labeled, getPocketActivity());
	}


	@Override public void onStart() {
		super.onStart();

		// filterController is built in createContentView through setupDrawer, which runs before
		// onStart, so it is never null here.
		filterController.bind(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		filterController.unbind();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Adapters are detached while the bound fields are still set, because unbind can leave
		// them null. The annotation loader is reset last so a new view starts from a clean state.
		appBarTabs.unregister();
		filters.setAdapter(null);
		pager.setAdapter(null);
		unbinder.unbind();
		unbinder = Unbinder.EMPTY;
		annotationAdapter.resetState();
	}

	private void initAnnotationAdapter() {
		annotationAdapter = new AnnotationLoader(getSession());
	}

	private void initOverflowItems() {
		overflowButton.setOnClickListener(view -> showOverflowMenu());

		// The fragment instance and this list survive view recreation. Without clearing, a second
		// createContentView would add every item twice.
		overflowItems.clear();

		// The view toggle is offered only on tablets. Every other entry is always added.
		if (DensityUtils.isTablet()) {
			overflowItems.add(viewToggleItem);
		}
		overflowItems.add(bulkEditItem);
		overflowItems.add(refreshItem);
		overflowItems.add(settingsItem);
		overflowItems.add(helpItem);
		overflowItems.add(listenItem);
	}

	private void showOverflowMenu() {
		// For example, a listMode of 0 gives "switch to list view". Any other value gives "switch
		// to tile view".
		viewToggleItem.titleRes = ApiPreferences.listMode.get() == 0 ? R.string.mu_switch_to_list_view : R.string.mu_switch_to_tile_view;

		PopupMenu menu = new PopupMenu(getContext(), overflowButton, Gravity.TOP | Gravity.RIGHT);
		final Menu menuItems = menu.getMenu();

		for (OverflowItem item : overflowItems) {
			// Bulk edit is left out for the annotations filter because that filter hides the
			// pager, and selection goes through the pager's current page.
			if (item == bulkEditItem && activeFilter == SystemTag.ANNOTATIONS) {
				continue;
			}

			addMenuItem(menuItems, item);
		}

		menu.setOnMenuItemClickListener(this);
		menu.show();
	}

	private void initAppBarActions() {
		// The handler receives this fragment as its ItemActionView. Every app bar button below
		// just forwards to it.
		bulkActions = new ItemActionHandler(this);
		appBarArchive.setOnClickListener(view -> bulkActions.archive());
		appBarAdd.setOnClickListener(view -> bulkActions.add());
		appBarFavorite.setOnClickListener(view -> bulkActions.toggleFavorite());
		appBarDelete.setOnClickListener(view -> bulkActions.delete());
		appBarTag.setOnClickListener(view -> bulkActions.addTags());
		bulkEditX.setOnClickListener(view -> bulkActions.detach());
	}

	private void setupDrawer(Bundle savedInstanceState) {
		// Setup drawer
		int shadowWidth = getResources().getDimensionPixelSize(R.dimen.drawer_shadow_width);
		// The shadow is placed on the drawer edge given by the filters view's own layout gravity,
		// so it follows whichever side the layout puts the drawer on.
		drawerLayout.setDrawerShadow(createShadowDrawable(shadowWidth), getFiltersGravity());
		filters.setAdapter(filtersAdapter);
		bindActionContext(filters, () -> new ActionContext.Builder()
				.ui("filters_menu")
				.build());

		// These keys must match the ones onSaveInstanceState() writes. A missing or unrecognised class name leaves
		// initialFilter null. SystemTag.valueOf throws IllegalArgumentException if the saved name
		// is not a constant.
		final String savedFilterClass;
		Tag2 initialFilter = null;
		// Without a Bundle, savedFilterClass stays null. Both equals checks then fail, and the
		// presenter gets a null initial filter.
		if (savedInstanceState != null) {
			savedFilterClass = savedInstanceState.getString("active_filter_class");
		} else {
			savedFilterClass = null;
		}
		if (SystemTag.class.getSimpleName().equals(savedFilterClass)) {
			initialFilter = SystemTag.valueOf(savedInstanceState.getString("active_filter"));
		} else if (UserTag.class.getSimpleName().equals(savedFilterClass)) {
			initialFilter = new UserTag(savedInstanceState.getString("active_filter"));
		}

		// The presenter also receives the RxJava IO scheduler and the Android main-thread
		// scheduler, along with the saved filter and the excludeTagged preference.
		filterController = new ListScreen.ListPresenter(getSession(),
				tagsState,
				ApiPreferences.excludeTagged,
				initialFilter,
				getAppComponent().getListCounts(),
				getAppComponent().getListMenu(),
				io.reactivex.schedulers.Schedulers.io(),
				io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

		// Update filter icon state
		appBarFilters.getNavIcon().setState(FilterOverflowDrawable.State.FILTER, false);
		// The filter button only opens the drawer. Choosing a filter comes back through
		// selectedTags and the presenter.
		appBarFilters.setOnClickListener(view -> drawerLayout.openDrawer(filters));
	}
	
	@Override
	public boolean consumeBackPress() {
		// Back first closes an open filter drawer and reports it as handled. Otherwise the base
		// fragment decides.
		if(drawerLayout.isDrawerOpen(filters)) {
			drawerLayout.closeDrawer(filters);
			return true;
		} else {
			return super.consumeBackPress();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null filter writes nothing, so setupDrawer restores null. SystemTag stores its
		// constant name, which valueOf reads back. UserTag stores its name field, which the
		// UserTag constructor takes back.
		if (activeFilter instanceof SystemTag) {
			SystemTag selected = (SystemTag) activeFilter;
			outState.putString("active_filter_class", SystemTag.class.getSimpleName());
			outState.putString("active_filter", selected.name());
		} else if (activeFilter instanceof UserTag) {
			UserTag selected = (UserTag) activeFilter;
			outState.putString("active_filter_class", UserTag.class.getSimpleName());
			outState.putString("active_filter", selected.name);
		}
	}

	/**
	 * Callback from overflow menu and bulk edit menu.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch(item.getItemId()) {
			// attach starts bulk edit. The handler then calls setFavoriteEnabled and the other
			// ItemActionView methods to reshape the app bar.
			case R.id.bulk_edit:
				bulkActions.attach();
				return true;
			case R.id.delete:
				bulkActions.delete();
				return true;
			case R.id.favorite:
			// Both entries call toggleFavorite. Only one of them is ever added to the popup,
			// chosen by isFavorite.
			case R.id.unfavorite:
				bulkActions.toggleFavorite();
				return true;
			case R.id.help:
				openHelp();
				return true;
			case R.id.refresh:
				pagerAdapter.getCurrentView().pause();
				return true;
			case R.id.settings:
				openSettings();
				return true;
			case R.id.tag:
				bulkActions.addTags();
				return true;
			case R.id.view_toggle:
				pagerAdapter.resume();
				return true;
			case R.id.listen:
				getAppComponent().getTextToSpeech().buildView(overflowButton, UiTrigger.OVERFLOW_MENU)
						.play();
				return true;
			// Returning false for ids not listed here leaves the click unhandled.
			default:
				return false;
		}
	}

	@Override
	public Observable<Tag2> selectedTags() {
		return filtersAdapter.filterClicks;
	}

	@Override
	public Observable<ListAction> actions() {
		return filtersAdapter.actionClicks;
	}

	@Override
	public void onListAction(ListAction action) {
		// Only OPEN_LIST_SETTINGS is acted on. Other actions fall through without effect.
		switch (action.action) {
			case OPEN_LIST_SETTINGS: {
				SettingsNav.showListSettings(getActivity());
				break;
			}
		}
	}

	@Override
	public void showTags(List<Tag2> tags) {
		filtersAdapter.setItems(tags);
	}

	@Override
	public void showTagCounts(Map<Tag2, Integer> counts) {
		filtersAdapter.setCounts(counts);
	}

	@Override
	public void showSortMenu(Tooltip.TooltipListener liveOrArchived) {
		Tooltip.Tooltips.show(appBarFilters, R.string.list_guide_archived, liveOrArchived);
	}

	@Override
	public void onTagSelected(Tag2 filter) {
		// True only while no filter has been chosen yet. This holds back the tooltip view tracking
		// at the end of this method.
		boolean isInitialFilter = activeFilter == null;
		activeFilter = filter;

		// The drawer highlights exactly one filter, the one just chosen.
		filtersAdapter.setSelected(Collections.singleton(filter));
		updateTitle(filter);

		FilterTracker.Labeled labeled = activeFilter instanceof FilterTracker.Labeled ? (FilterTracker.Labeled) activeFilter : null;
		// Passing a null tab index makes showTabs start on tab 0, My List.
		updateToolbar(filter, null);

		// Annotations swap the pager for the annotation list and wrap the loader in a new
		// DataListAdapter. Any other filter detaches that adapter and resets the loader so no
		// annotation state carries over.
		if (activeFilter == SystemTag.ANNOTATIONS) {
			annotationList.setVisibility(View.VISIBLE);
			annotationList.setDataAdapter(new DataListAdapter<>(annotationAdapter));
			pager.setVisibility(View.GONE);
		} else {
			annotationList.setVisibility(View.GONE);
			annotationList.setDataAdapter(null);
			annotationAdapter.resetState();
			pager.setVisibility(View.VISIBLE);
		}

		// A single query means no tabs. A pair feeds the My List and Archive tabs in that order.
		// ANNOTATIONS and any other constant leave the pager's queries as they were.
		if (activeFilter instanceof SystemTag) {
			SystemTag sysTag = (SystemTag) activeFilter;
			switch (sysTag) {
				case MY_LIST:
					pagerAdapter.setQueries(query -> new PageFilter(query).myList());
					break;
				case ARCHIVE:
					pagerAdapter.setQueries(query -> new PageFilter(query).archive());
					break;
				case FAVORITES:
					pagerAdapter.setQueries(query -> new PageFilter(query).favorites());
					break;
				case SHARED_TO_ME:
					pagerAdapter.setQueries(query -> new PageFilter(query).shared(false),
							query -> new PageFilter(query).shared(true));
					break;
				case ARTICLES:
					pagerAdapter.setQueries(query -> new PageFilter(query).articles(false),
							query -> new PageFilter(query).articles(true));
					break;
				case VIDEOS:
					pagerAdapter.setQueries(query -> new PageFilter(query).videos(false),
							query -> new PageFilter(query).videos(true));
					break;
				case IMAGES:
					pagerAdapter.setQueries(query -> new PageFilter(query).images(false),
							query -> new PageFilter(query).images(true));
					break;
				case UNTAGGED:
					pagerAdapter.setQueries(query -> new PageFilter(query).untagged(false),
							query -> new PageFilter(query).untagged(true));
					break;

				case ANNOTATIONS:
					break;

				default:
					break;
			}
		} else if (activeFilter instanceof UserTag) {
			UserTag userTag = (UserTag) activeFilter;
			// A user tag always gets a pair: unread items with that tag, then archived items with
			// that tag.
			pagerAdapter.setQueries(
					query -> new PageFilter(query).tag(userTag.name, false),
					query -> new PageFilter(query).tag(userTag.name, true));
		}

		drawerLayout.closeDrawers();

		// Only track the tooltip view once a filter was already set before
		if (!isInitialFilter) {
			tooltipController.trackView(labeled, getPocketActivity(), filters);
		}
	}

	private void updateToolbar(Tag2 filter, Integer tabIndex) {
		// These are exactly the filters that onTagSelected gives a query pair, so tabs appear only
		// when the pager has two pages.
		if ((filter instanceof UserTag) ||
				(filter == SystemTag.SHARED_TO_ME) ||
				(filter == SystemTag.ARTICLES) ||
				(filter == SystemTag.VIDEOS) ||
				(filter == SystemTag.IMAGES) ||
				(filter == SystemTag.UNTAGGED)) {
			showTabs(tabIndex);
		} else {
			hideTabs();
		}
	}

	private void showTabs(Integer tabIndex) {
		TransitionManager.beginDelayedTransition(toolbarLayout, Transitions.DEFAULT);

		// The rainbow bar is made INVISIBLE rather than GONE, so it keeps its space while tabs
		// show.
		appBarTabs.setTabs(tabLabels, tabIndex != null ? tabIndex : 0);
		rainbowBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns the selected tab only if tabs were showing, else null. For example, with the Archive
	 * tab (index 1) selected, it returns 1, and onFinished later restores tab 1.
	 */
	private Integer hideTabs() {
		if (appBarTabs.getTabs() != null) {
			int tabIndex = appBarTabs.getSelectedIndex();
			TransitionManager.beginDelayedTransition(toolbarLayout, Transitions.DEFAULT);
			appBarTabs.setTabs(null, 0);
			rainbowBar.setVisibility(View.VISIBLE);
			return tabIndex;
		}

		return null;
	}

	private void openSettings() {
		// Settings open as a dialog fragment when the launch mode is DIALOG. Otherwise they open
		// as a separate activity.
		if (SettingsFragment.getLaunchMode(getActivity()) == FragmentLauncher.PresentationMode.DIALOG) {
			DialogFragments.show(SettingsFragment.newInstance(), getContext());
		} else {
			SettingsActivity.start(getContext());
		}
	}

	private void openHelp() {
		HelpLauncher.open(getPocketActivity());
	}

	private static Drawable createShadowDrawable(int width) {
		// Builds a right-to-left gradient from the translucent deep color to transparent 0x00. Its
		// 1-pixel height sets only the intrinsic size, and the width comes from
		// drawer_shadow_width.
		int deep = ColorUtil.withAlpha(0.18f, 0x00);
		int[] colors = new int[]{deep, 0x00};

		GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		d.setSize(width, 1);
		return d;
	}

	static int getFilterTitleRes(SystemTag filter) {
		// Returns 0 for any SystemTag not listed below.
		switch (filter) {
			case MY_LIST:
				return R.string.mu_my_list;
			case ARCHIVE:
				return R.string.mu_archive;
			case FAVORITES:
				return R.string.mu_favorites;
			case SHARED_TO_ME:
				return R.string.mu_shared_to_me;
			case ARTICLES:
				return R.string.mu_articles;
			case VIDEOS:
				return R.string.mu_videos;
			case IMAGES:
				return R.string.mu_images;
			case UNTAGGED:
				return R.string.mu_untagged;
			case ANNOTATIONS:
				return R.string.mu_annotations;
		}
		return 0;
	}

	@Override
	public ItemSelectionHost getSelectionHost() {
		// Bulk edit always acts on the adapter of the pager's current page.
		return pagerAdapter.getCurrentView().getBulkEditableAdapter();
	}

	@Override
	public void setFavoriteEnabled(boolean isFavorite) {
		// Starting bulk edit saves the tab index before hiding tabs, so onFinished can put the
		// same tab back.
		savedToolbarMode = hideTabs();
		appBar.setStyle(AppBarStyle.BULK_EDIT);

		bulkEditX.setVisibility(View.VISIBLE);
		appBarFilters.setVisibility(View.GONE);
		rainbowBar.setVisibility(View.INVISIBLE);
		listenButton.setVisibility(View.GONE);

		// Tablets show favorite, delete and tag inline and hide the overflow button. Phones keep
		// the button but give it a popup with favorite or unfavorite, then delete and tag.
		// isFavorite true offers favorite.
		if (DensityUtils.isTablet()) {
			ViewMargins.setVisible(true, appBarFavorite, appBarDelete, appBarTag);
			appBarFavorite.setTooltip(isFavorite ? R.string.lb_tooltip_favorite : R.string.lb_tooltip_unfavorite);
			overflowButton.setVisibility(View.GONE);
		} else {
			overflowButton.setOnClickListener(view -> {
				PopupMenu overflowMenu = new PopupMenu(getContext(),
						overflowButton, Gravity.TOP | Gravity.RIGHT);
				final Menu menuItems = overflowMenu.getMenu();
				addMenuItem(menuItems, isFavorite ? favoriteItem : unfavoriteItem);
				addMenuItem(menuItems, deleteItem);
				addMenuItem(menuItems, tagItem);
				overflowMenu.setOnMenuItemClickListener(this);
				overflowMenu.show();
			});
		}

		// Locking swipe and setting drawer lock mode 1 keeps the page and the filter fixed while
		// items are selected. onFinished reverses this with unlockSwipe and mode 0.
		pager.lockSwipe();
		drawerLayout.setDrawerLockMode(1);
	}

	@Override
	public void setSelectedCount(int count) {
		// For example, 3 selected picks the plural form for 3 and formats 3 into it. Zero shows
		// the select-items prompt.
		if (count > 0) {
			setTitleText(getResources().getQuantityString(R.plurals.lb_selected, count, count));
		} else {
			setTitleRes(R.string.lb_select_items);
		}
	}

	@Override
	public void setArchiveEnabled(boolean enabled) {
		ViewMargins.setVisible(appBarArchive, enabled);
	}

	@Override
	public void setAddEnabled(boolean enabled) {
		ViewMargins.setVisible(appBarAdd, enabled);
	}

	@Override
	public void setHasUnread(boolean hasUnread) {
		appBarArchive.setEnabled(hasUnread);
	}

	@Override
	public void setHasFavorites(boolean hasFavorites) {
		appBarAdd.setEnabled(hasFavorites);
	}

	@Override
	public void setSelectionActive(boolean selected) {
		// The inline button and both popup items change together. The popup reads the items'
		// enabled state each time it is built.
		appBarFavorite.setEnabled(selected);
		favoriteItem.setEnabled(selected);
		unfavoriteItem.setEnabled(selected);
	}

	@Override
	public void setActionsEnabled(boolean enabled) {
		appBarDelete.setEnabled(enabled);
		deleteItem.setEnabled(enabled);
	}

	@Override
	public void setMenuEnabled(boolean enabled) {
		appBarTag.setEnabled(enabled);
		tagItem.setEnabled(enabled);
	}

	@Override
	public void addTags(ArrayList<String> itemIds, ArrayList<UiContext> uiContexts) {
		Bundle args = TagEditor.createArgs(itemIds, uiContexts);
		TagEditor.show(getActivity(), args);
	}

	@Override
	public void showActionResult(ItemActionHandler.ItemActionType action, int count) {
		final int messageRes;
		// Only favorite, unfavorite and add produce a toast. Every other action type returns
		// without a message.
		switch (action) {
			case FAVORITE:
				messageRes = R.plurals.ts_bulk_edit_favorited;
				break;
			case UNFAVORITE:
				messageRes = R.plurals.ts_bulk_edit_unfavorited;
				break;
			case ADD:
				messageRes = R.plurals.ts_bulk_edit_readded;
				break;
			default:
				// not handled
				return;
		}

		String message = getResources().getQuantityString(messageRes, count, count);
		Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFinished() {
		appBar.setStyle(AppBarStyle.DEFAULT);

		// Title and tabs are rebuilt from activeFilter and the saved tab index. The overflow
		// listener is put back because phone bulk edit replaced it with the bulk popup.
		updateTitle(activeFilter);
		updateToolbar(activeFilter, savedToolbarMode);
		savedToolbarMode = null;
		bulkEditX.setVisibility(View.GONE);
		appBarFilters.setVisibility(View.VISIBLE);
		ViewMargins.setVisible(false, appBarAdd, appBarArchive, appBarFavorite, appBarDelete, appBarTag);
		ViewMargins.setVisible(true, overflowButton, listenButton);
		overflowButton.setOnClickListener(view -> showOverflowMenu());
		pager.unlockSwipe();
		drawerLayout.setDrawerLockMode(0);
	}

	private void showAppBarLogo() {
		appBarTitle.setVisibility(View.GONE);
		appBarLogo.setVisibility(View.VISIBLE);
	}

	private void setTitleText(CharSequence text) {
		appBarTitle.setText(text);
		appBarTitle.setVisibility(View.VISIBLE);
		appBarLogo.setVisibility(View.GONE);
	}

	private void setTitleRes(int resId) {
		appBarTitle.setText(resId);
		appBarTitle.setVisibility(View.VISIBLE);
		appBarLogo.setVisibility(View.GONE);
	}

	private void updateTitle(Tag2 filter) {
		// My List shows the logo unless the activity is a BottomNavActivity using the new layout.
		// Other system tags use their title resource, user tags show their name, and a null filter
		// changes nothing.
		if (filter == SystemTag.MY_LIST) {
			if (getActivity() instanceof BottomNavActivity && ((BottomNavActivity) getActivity()).isNewLayout()) {
				setTitleRes(R.string.mu_my_list);
			} else {
				showAppBarLogo();
			}
		} else if (filter instanceof SystemTag) {
			setTitleRes(getFilterTitleRes((SystemTag) filter));
		} else if (filter instanceof UserTag) {
			setTitleText(((UserTag) filter).name);
		}
	}

	private void addMenuItem(Menu menu, OverflowItem item) {
		// The enabled state is copied at build time, so later changes show only in the next popup.
		MenuItem menuItem = menu.add(item.groupId, item.itemId, Menu.NONE, item.titleRes);
		menuItem.setEnabled(item.isEnabled());
	}

	public ItemQuery getItemQuery() {
		PocketView2 view = pagerAdapter.getCurrentView();
		// Returns null when the pager has no current page.
		return view != null ? view.getQuery() : null;
	}

	@Override
	public String getFragmentTitle() {
		return "list";
	}

	private int getFiltersGravity() {
		// The cast holds only while filters is laid out with DrawerLayout.LayoutParams, which
		// means it must be a direct child of the drawer layout.
		return ((DrawerLayout.LayoutParams) filters.getLayoutParams()).gravity;
	}

	/**
	 * Sets a page's query to one filter. With a tab pair, false is the My List page and true the
	 * Archive page.
	 */
	private static final class PageFilter {
		private final ItemQuery query;

		/**
		 * The wrapped query is edited in place by apply. Each filter method builds from the
		 * query's current values.
		 */
		PageFilter(ItemQuery query) {
			this.query = query;
		}

		void myList() {
			apply(query.toBuilder().state(ItemQuery.STATE_UNREAD));
		}

		void archive() {
			apply(query.toBuilder().state(ItemQuery.STATE_ARCHIVED));
		}

		void favorites() {
			// Clearing the state lets favorites show both unread and archived items.
			apply(query.toBuilder().state(null).favorite(true));
		}

		void shared(boolean archived) {
			apply(state(archived).shared(1));
		}

		void articles(boolean archived) {
			apply(state(archived).contentType(ItemQuery.CONTENT_ARTICLE));
		}

		void videos(boolean archived) {
			apply(state(archived).contentType(ItemQuery.CONTENT_VIDEO));
		}

		void images(boolean archived) {
			apply(state(archived).contentType(ItemQuery.CONTENT_IMAGE));
		}

		void untagged(boolean archived) {
			apply(state(archived).tag("_untagged_"));
		}

		void tag(String tag, boolean archived) {
			apply(state(archived).tag(tag));
		}

		/**
		 * false selects STATE_UNREAD and true selects STATE_ARCHIVED, matching the My List and
		 * Archive tab order.
		 */
		private ItemQuery.Builder state(boolean archived) {
			return query.toBuilder().state(archived ? ItemQuery.STATE_ARCHIVED : ItemQuery.STATE_UNREAD);
		}

		private void apply(ItemQuery.Builder builder) {
			// Builds the new query and commits it into the page's existing query through
			// edit().set().commit().
			query.edit().set(builder.build()).commit();
		}
	}

}
