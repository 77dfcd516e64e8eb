package com.garlelio.app.list.search;

import a.a.a.a_2;
import a.a.f_2;
import a.a.h_2;
import a.a.j.b_2;
import a.a.j.c_2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.transition.w;
import android.support.v4.view.ViewPager;
import android.support.v4.view.r;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.owen.AgainPro.R;
import com.garlelio.app.ActivityTracker;
import com.garlelio.app.list.ListPage;
import com.garlelio.app.list.SearchPagerAdapter;
import com.garlelio.app.list.TabsController;
import com.garlelio.app.list.view.EmptySearchView;
import com.garlelio.sdk.api.action.ActionEvent;
import com.garlelio.sdk.api.action.SearchAction;
import com.garlelio.sdk.search.SearchFilter;
import com.garlelio.sdk.search.SearchState;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.user.UserStream;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.view.PocketGradientView;
import com.garlelio.sdk2.view.collection.queries.mylist.PocketView2;
import com.garlelio.util.json.Signal;
import com.garlelio.util.android.BundleArgs;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.animation.Transitions;
import com.garlelio.util.android.drawable.NavIconDrawable;
import com.garlelio.util.android.view.MenuPopup;
import com.garlelio.util.android.view.MenuPopupItem;
import com.garlelio.util.android.view.OverflowIconButton;
import com.garlelio.util.android.view.ResizeDetectFrameLayout;
import com.garlelio.util.android.view.chip.ChipEditText;
import com.garlelio.util.android.view.chip.ChipLayout;

import java.util.ArrayList;

import org.apache.a.c.i;

/**
 * The fragment for searching
 */
public class SearchFragment extends BaseFragment implements SearchContract.SearchContractView {
	@BindView ViewGroup root;
	@BindView ChipEditText searchField;
	@BindView OverflowIconButton appBarSort;
	@BindView PocketGradientView rainbowBar;
	@BindView ResizeDetectFrameLayout content;
	@BindView ViewPager pager;
	@BindView EmptySearchView empty;

	private final SearchPagerAdapter pagerAdapter = new SearchPagerAdapter();
	private final SearchContract.SearchPresenter presenter = new SearchContract.SearchPresenter(new UserStream());
	private final c_2<Signal> resetSignal = b_2.b();
	private final c_2<Integer> sortSignal = b_2.b();
	private TabsController tabs;
	private Unbinder unbinder = Unbinder.a;
	private int sortOrder;
	private final ItemQuery itemQuery = new ItemQuery();

	public static SearchFragment newInstance(ItemQuery query) {
		SearchFragment f = new SearchFragment();
		f.setContextQuery(query);
		return f;
	}

	@Override
	protected View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_search, container, false);
	}

	@Override
	public void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);

		unbinder = ButterKnife.a(this, view);

		r.a(view.findViewById(R.id.toolbar_layout), (Drawable) null);

		empty.setListenersActive(true);

		pager.setAdapter(pagerAdapter);

		tabs = new TabsController(getHostActivity(), (ViewGroup)view.findViewById(R.id.app_bar_tabs), (ViewGroup)view.findViewById(R.id.app_bar_tabs_group));

		// Get initial search state (text and filter)
		SearchState initialState = restoreFilter(savedInstanceState);

		// A restored query from saved state wins; otherwise the filter of the query passed at
		// creation is used, falling back to no filter, always with empty text.
		ItemQuery query = BundleArgs.getParcelable(M_(), "contextQuery", ItemQuery.class);
		if (initialState == null) {
			if (query != null) {
				initialState = new SearchState("", query.getFilter());
			} else {
				initialState = new SearchState("", SearchFilter.NONE);
			}
		}

		presenter.bind(this, initialState);
	}

	/**
	 * Returns null when there is no saved state or no saved query, so the caller can pick a
	 * default.
	 */
	private SearchState restoreFilter(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			ItemQuery query = BundleArgs.getParcelable(savedInstanceState, "query", ItemQuery.class);
			if (query != null) {
				return new SearchState(query.getSearchText(), query.getFilter());
			}
		}
		return null;
	}

	/**
	 * Listeners are switched off and the presenter unbound before the views are released, so
	 * nothing touches a view field once it is nulled.
	 */
	@Override public void j() {
		super.j();
		empty.setListenersActive(false);
		presenter.unbind();
		unbinder.a();
		// Resetting to the empty unbinder keeps a second call from clearing bindings that are
		// already gone.
		unbinder = Unbinder.a;
	}

	@Override public void h() {
		super.h();

		// Track open
		Activity over = app().activities().getActivity(ActivityTracker.ActivityState.PAUSED);
		// Context 3 when a different activity is paused underneath this one, 2 otherwise.
		int context = over != null && over != p() ? 3 : 2;
		new ActionEvent(getScreenName(), null, "open", "1", 9L, 0L, context, 0L).send();
	}

	@Override public void D() {
		super.D();
		resetSignal.a_(Signal.INSTANCE);
	}

	@Override
	public void e(Bundle outState) {
		super.e(outState);

		// Persist the active query.
		PocketView2 view = pagerAdapter.getCurrentView();
		// The query is only saved while the search text is blank and a page is showing.
		if (i.d(searchField.getText()) && view != null) {
			outState.putParcelable("query", view.getQuery());
		}
	}

	public void setContextQuery(ItemQuery query) {
		Bundle args = new Bundle();
		args.putParcelable("contextQuery", query);
		g(args);
	}

	@Override public f_2<String> searchTextChanges() {
		return textChanges(searchField)
				.c(Object::toString);
	}

	@Override public f_2<Integer> filterCountChanges() {
		return chipCountChanges(searchField);
	}

	@Override public f_2<SearchState> emptyViewSearches() {
		return f_2.a((h_2<SearchState>) emitter -> {
			// This check runs first so the listener is registered from the expected thread.
			a_2.b();

			empty.setOnSearchListener(emitter::a);
			emitter.a(new a_2() {
				@Override protected void a() {
					empty.setOnSearchListener(null);
				}
			});
		});
	}

	@Override public f_2<Signal> resetRequests() {
		return resetSignal.i();
	}

	@Override public f_2<Signal> contentTouches() {
		return f_2.a((h_2<Signal>) emitter -> {
			content.setOnViewGroupTouchedListener(() -> emitter.a(Signal.INSTANCE));
			emitter.a(() -> content.setOnViewGroupTouchedListener(null));
		});
	}

	@Override public f_2<Signal> inputDoneEvents() {
		return f_2.a((h_2<Signal>) emitter -> {
			searchField.setOnInputDoneListener(() -> emitter.a(Signal.INSTANCE));
			emitter.a(() -> searchField.setOnInputDoneListener(null));
		});
	}

	/**
	 * On each focus loss the current page's query is reported once; empty queries and queries
	 * matching the last reported one are skipped, so refocusing without changes sends nothing.
	 */
	@Override public f_2<Signal> inputFocusLosses() {
		return f_2.a((h_2<Signal>) emitter -> {
			searchField.setOnInputFocusChangedListener(hasFocus -> {
				if (!hasFocus) emitter.a(Signal.INSTANCE);
			});
			emitter.a(() -> searchField.setOnInputFocusChangedListener(null));
		})
				.a(signal -> {
					PocketView2 view = pagerAdapter.getCurrentView();
					if (view == null) return;

					ItemQuery query = view.getQuery();
					if (query.isEmpty() || itemQuery.matches(query, false, false, false, true)) {
						return;
					}

					// Remember the last query
					itemQuery.edit()
							.set(query)
							.commit();

					// The page's item count is sent as the load state of the search.
					int loadState = view.getCount();
					SearchAction action = new SearchAction(query.getReadOnly(), loadState);
					action.send();
				});
	}

	@Override public f_2<Integer> sortSelections() {
		return sortSignal.i();
	}

	/**
	 * Chips are cleared first so a new filter never stacks onto an old one; a NONE filter leaves
	 * the field without a chip.
	 */
	@Override public void setSearchState(SearchState searchState) {
		searchField.removeAllChips();
		searchField.setText(searchState.getText());

		SearchFilter filter = searchState.getFilter();
		if (filter != SearchFilter.NONE) {
			searchField.addChip(new FilterChipSource(o(), filter));
		}

		if (searchField.isEditing()) {
			searchField.finishEditing();
			searchField.resetInput();
		}
	}

	@Override public void showTabs(TabsController.Tab tab) {
		// Skips the transition when the same tab is already showing.
		if (tab.equals(tabs.getTab())) return;

		w.a(root, Transitions.DEFAULT);

		tab.attach(pager);
		tabs.setTab(tab, pager.getCurrentItem());

		rainbowBar.setVisibility(View.INVISIBLE);
	}

	@Override public void hideTabs() {
		w.a(root, Transitions.DEFAULT);

		tabs.setTab(null, 0);

		rainbowBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void setSortOrders(final int[] sortOrders) {
		// With no sort orders the button is hidden; otherwise the menu marks the order equal to
		// the current sortOrder, or none (-1) if it is not in the list.
		if (sortOrders.length > 0) {
			appBarSort.setVisibility(View.VISIBLE);
			appBarSort.getNavIcon().setIcon(NavIconDrawable.Icon.FILTER, true);
			appBarSort.setOnClickListener(view -> {
				ArrayList<MenuPopupItem> items = new ArrayList<>();
				int current = -1;
				for (int i = 0; i < sortOrders.length; i++) {
					int sortOrder = sortOrders[i];
					// Picking an item pushes its sort order id into sortSignal, which
					// sortSelections exposes.
					items.add(new SortMenuItem(sortOrder, sortLabel(sortOrder), 0, sortSignal));
					if (sortOrder == this.sortOrder) {
						current = i;
					}
				}
				MenuPopup menu = new MenuPopup(o(), items, true, current, R.layout.view_sort_menu_header);
				menu.show(appBarSort);
			});
		} else {
			appBarSort.setVisibility(View.GONE);
		}
	}

	@Override public void setSortEnabled(boolean enabled) {
		appBarSort.setEnabled(enabled);
	}

	@Override public void applySortOrder(int order) {
		this.sortOrder = order;
		pagerAdapter.setSortOrder(order);
	}

	@Override public void updateEmptyState(boolean showEmpty) {
		// Empty state hides the pager content and shows the empty view; showEmpty is passed
		// through to the pager visibility as given.
		ViewMargins.setVisible(pager, showEmpty);
		empty.setVisibility(showEmpty ? View.INVISIBLE : View.VISIBLE);
	}

	@Override public void showPages(ListPage... pages) {
		pagerAdapter.setPages(pages);
	}

	@Override public void focusSearchField() {
		searchField.startEditing();
	}

	@Override public void refreshResults() {
		PocketView2 view = pagerAdapter.getCurrentView();
		if (view != null) {
			view.reload(true);
		}
	}

	@Override
	public String getScreenName() {
		return "search";
	}

	/**
	 * Only orders 0, 1 and 6 have labels; any other order maps to 0.
	 */
	private static int sortLabel(int sortOrder) {
		int label;
		switch (sortOrder) {
			case 0:
				label = R.string.ac_sort_newest;
				break;
			case 1:
				label = R.string.ac_sort_oldest;
				break;
			case 6:
				label = R.string.ac_sort_relevance;
				break;
			default:
				label = 0;
				break;
		}
		return label;
	}

	private static class SortMenuItem extends MenuPopupItem {

		private final c_2<Integer> selectionSubject;

		SortMenuItem(int id, int title, int icon, c_2<Integer> selectionSubject) {
			super(id, title, icon);
			this.selectionSubject = selectionSubject;
		}

		@Override public void onSelected() {
			selectionSubject.a_(id);
		}
	}

	private static f_2<CharSequence> textChanges(ChipEditText field) {
		return f_2.a((h_2<CharSequence>) emitter -> {
			ChipEditText.ChangeListener listener = (count, text) -> emitter.a(text);
			field.addChangeListener(listener);
			emitter.a(() -> field.removeChangeListener(listener));
		});
	}

	private static f_2<Integer> chipCountChanges(ChipEditText field) {
		return f_2.a((h_2<Integer>) emitter -> {
			ChipEditText.ChangeListener listener = (count, text) -> emitter.a(count);
			field.addChangeListener(listener);
			emitter.a(() -> field.removeChangeListener(listener));
		})
				.f();
	}

	private static class FilterChipSource implements ChipLayout.Chip {

		private final SearchFilter filter;
		private final Context context;

		FilterChipSource(Context context, SearchFilter filter) {
			this.filter = filter;
			this.context = context;
		}

		@Override public CharSequence getText() {
			return filter.toString();
		}

		@Override public View createView(CharSequence text, int position, ViewGroup parent) {
			return filter.createView(context, parent, SearchFilter.Size.SMALL);
		}
	}
}
