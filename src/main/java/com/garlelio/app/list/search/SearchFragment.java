/*
 * Hosts the search screen: a chip-based search field, a pager of result pages, an empty-state view
 * and a sort button, all driven by SearchContract.SearchPresenter. onViewCreated binds the views,
 * works out the starting search state from saved state or arguments and binds the presenter;
 * onDestroyView disposes it and unbinds the views. The observe methods turn widget listeners and
 * two subjects into Observables for the presenter, and the set and show methods are the
 * presenter's way back into the views. The current page's query is what gets saved across state
 * loss and reported as a search.
 */
package com.garlelio.app.list.search;

import io.reactivex.android.MainThreadDisposable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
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
import com.garlelio.sdk.search.SearchQuery;
import com.garlelio.sdk.search.SearchState;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.user.UserStream;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.view.PocketGradientView;
import com.garlelio.sdk2.view.collection.queries.mylist.PocketView2;
import com.garlelio.util.rx.Signal;
import com.garlelio.util.android.BundleArgs;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.animation.Transitions;
import com.garlelio.util.android.drawable.FilterOverflowDrawable;
import com.garlelio.util.android.view.MenuPopup;
import com.garlelio.util.android.view.PopupMenuItem;
import com.garlelio.util.android.view.OverflowIconButton;
import com.garlelio.util.android.view.ResizeDetectFrameLayout;
import com.garlelio.util.android.view.chip.ChipEditText;
import com.garlelio.util.android.view.chip.ChipLayout;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * The fragment for searching
 */
public class SearchFragment extends BaseFragment implements SearchContract.SearchContractView {
	@BindView(R.id.toolbar_layout) ViewGroup root;
	@BindView(R.id.app_bar_search_field) ChipEditText searchField;
	@BindView(R.id.app_bar_sort) OverflowIconButton appBarSort;
	@BindView(R.id.app_bar_rainbow_bar) PocketGradientView rainbowBar;
	@BindView(R.id.toolbared_content) ResizeDetectFrameLayout content;
	@BindView(R.id.pager) ViewPager pager;
	@BindView(R.id.empty) EmptySearchView empty;

	private final SearchPagerAdapter pagerAdapter = new SearchPagerAdapter();
	private final SearchContract.SearchPresenter presenter = new SearchContract.SearchPresenter(new UserStream());
	/**
	 * Fires on every pause and is exposed as observeClear.
	 */
	private final Subject<Signal> resetSignal = PublishSubject.create();
	/**
	 * Carries the sort order picked from the sort popup; exposed as observeTab.
	 */
	private final Subject<Integer> sortSignal = PublishSubject.create();
	private TabsController tabs;
	/**
	 * Starts as the no-op EMPTY so onDestroyView can always call unbind, and is reset to EMPTY
	 * after it.
	 */
	private Unbinder unbinder = Unbinder.EMPTY;
	/**
	 * Last order passed to selectTab, used to mark the current entry in the sort popup.
	 */
	private int sortOrder;
	/**
	 * Last query reported by observeSubmit, kept so the same search is not sent twice in a row.
	 */
	private final ItemQuery itemQuery = new ItemQuery();

	public static SearchFragment newInstance(ItemQuery query) {
		SearchFragment f = new SearchFragment();
		f.setContextQuery(query);
		return f;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_search, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Fills the @BindView fields; the returned Unbinder is kept for onDestroyView.
		unbinder = ButterKnife.bind(this, view);

		// Clears the background of the toolbar layout, the same view bound to root.
		ViewCompat.setBackground(view.findViewById(R.id.toolbar_layout), (Drawable) null);

		empty.setListenersActive(true);

		pager.setAdapter(pagerAdapter);

		tabs = new TabsController(getPocketActivity(), (ViewGroup)view.findViewById(R.id.app_bar_tabs), (ViewGroup)view.findViewById(R.id.app_bar_tabs_group));

		// Get initial search state (text and filter)
		SearchState initialState = restoreFilter(savedInstanceState);

		// Starting state: a saved query restores both text and filter; otherwise a context query
		// from the arguments gives its filter with empty text; otherwise empty text with no
		// filter.
		ItemQuery query = BundleArgs.getParcelable(getArguments(), "contextQuery", ItemQuery.class);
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
	 * Returns null when there is no saved state or it holds no query, letting onViewCreated fall
	 * back on the arguments.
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

	@Override public void onDestroyView() {
		// The cancel actions set in observeCancel, observeBack and observeSubmit read content and
		// searchField, which unbind sets to null, so those subscriptions have to be disposed
		// before unbind runs.
		super.onDestroyView();
		empty.setListenersActive(false);
		presenter.dispose();
		unbinder.unbind();
		unbinder = Unbinder.EMPTY;
	}

	@Override public void onStart() {
		super.onStart();

		// Track open
		Activity over = getAppComponent().getActivityTracker().getActivity(ActivityTracker.ActivityState.PAUSED);
		// Context is 3 when the tracker has a paused activity other than this fragment's own,
		// otherwise 2.
		int context = over != null && over != getActivity() ? 3 : 2;
		new ActionEvent(getFragmentTitle(), null, "open", "1", 9L, 0L, context, 0L).send();
	}

	@Override public void onPause() {
		super.onPause();
		// Each pause pushes a reset to observeClear subscribers.
		resetSignal.onNext(Signal.INSTANCE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Persist the active query.
		PocketView2 view = pagerAdapter.getCurrentView();
		// The query is only saved while the search text is not blank and a page is showing.
		if (searchField != null && StringUtils.isNotBlank(searchField.getText()) && view != null) {
			// Saved under the key that restoreFilter reads back.
			outState.putParcelable("query", view.getQuery());
		}
	}

	/**
	 * Replaces the arguments with a bundle holding only the context query, which onViewCreated
	 * reads back under the same key; newInstance calls this right after construction.
	 */
	public void setContextQuery(ItemQuery query) {
		Bundle args = new Bundle();
		args.putParcelable("contextQuery", query);
		setArguments(args);
	}

	/**
	 * Emits the field's text on each change the field reports, starting with the first change
	 * after subscribing rather than the current text.
	 */
	@Override public Observable<String> observeQueryText() {
		return textChanges(searchField)
				.map(Object::toString);
	}

	@Override public Observable<Integer> observeItemCount() {
		return chipCountChanges(searchField);
	}

	@Override public Observable<SearchQuery> observeQuery() {
		// Must be subscribed on the main thread, since verifyMainThread throws elsewhere; each
		// suggestion picked in the empty view becomes a SearchState, and disposal removes the
		// listener on the main thread.
		return Observable.create((ObservableOnSubscribe<SearchQuery>) emitter -> {
			MainThreadDisposable.verifyMainThread();

			empty.setSelectionListener(query -> emitter.onNext(new SearchState(query.getText(), query.getFilter())));
			emitter.setDisposable(new MainThreadDisposable() {
				@Override protected void onDispose() {
					empty.setSelectionListener(null);
				}
			});
		});
	}

	@Override public Observable<Signal> observeClear() {
		// hide keeps subscribers from casting back to the subject and pushing values of their own.
		return resetSignal.hide();
	}

	@Override public Observable<Signal> observeCancel() {
		// Emits whenever the content area is touched; disposing the subscription removes the
		// listener.
		return Observable.create((ObservableOnSubscribe<Signal>) emitter -> {
			content.setOnViewGroupTouchedListener(() -> emitter.onNext(Signal.INSTANCE));
			emitter.setCancellable(() -> content.setOnViewGroupTouchedListener(null));
		});
	}

	@Override public Observable<Signal> observeBack() {
		// Emits when the search field reports input done; disposal removes the listener.
		return Observable.create((ObservableOnSubscribe<Signal>) emitter -> {
			searchField.setOnInputDoneListener(() -> emitter.onNext(Signal.INSTANCE));
			emitter.setCancellable(() -> searchField.setOnInputDoneListener(null));
		});
	}

	@Override public Observable<Signal> observeSubmit() {
		// Emits each time the search field loses focus, and before passing the signal on reports
		// the current page's query as a search.
		return Observable.create((ObservableOnSubscribe<Signal>) emitter -> {
			searchField.setOnInputFocusChangedListener(hasFocus -> {
				if (!hasFocus) emitter.onNext(Signal.INSTANCE);
			});
			emitter.setCancellable(() -> searchField.setOnInputFocusChangedListener(null));
		})
				.doOnNext(signal -> {
					PocketView2 view = pagerAdapter.getCurrentView();
					// With no page showing there is nothing to report.
					if (view == null) return;

					ItemQuery query = view.getQuery();
					// Empty queries are never reported, and one that matches the last reported
					// query under these match flags is skipped, so losing focus twice on the same
					// search sends one event.
					if (query.isEmpty() || itemQuery.matches(query, false, false, false, true)) {
						return;
					}

					// Remember the last query
					itemQuery.edit()
							.set(query)
							.commit();

					// The page's current item count goes into the event as its load state.
					int loadState = view.getCount();
					SearchAction action = new SearchAction(query.toReadOnly(), loadState);
					action.send();
				});
	}

	@Override public Observable<Integer> observeTab() {
		return sortSignal.hide();
	}

	@Override public void setQuery(SearchQuery searchState) {
		// Rebuilds the field from the state: chips are dropped, the text is set, and one filter
		// chip is added unless the filter is NONE.
		searchField.clearChips();
		searchField.setText(searchState.getText());

		SearchFilter filter = searchState.getFilter();
		if (filter != SearchFilter.NONE) {
			searchField.addChip(new FilterChipSource(getContext(), filter));
		}

		if (searchField.isEditing()) {
			searchField.finishEditing();
			searchField.clearText();
		}
	}

	@Override public void setListCallback(TabsController.Tab tab) {
		// Nothing changes, not even the transition, when this tab is already the controller's
		// current one.
		if (tab.equals(tabs.getTabs())) return;

		// Animates the tab bar and rainbow bar changes made below.
		TransitionManager.beginDelayedTransition(root, Transitions.DEFAULT);

		tab.setPager(pager);
		tabs.setTabs(tab, pager.getCurrentItem());

		// Tabs take the rainbow bar's place; showSearchHint does the reverse.
		rainbowBar.setVisibility(View.INVISIBLE);
	}

	@Override public void showSearchHint() {
		TransitionManager.beginDelayedTransition(root, Transitions.DEFAULT);

		// Passing null removes the tabs, and the rainbow bar comes back in their place.
		tabs.setTabs(null, 0);

		rainbowBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void setVisibleTabs(final int[] sortOrders) {
		// An empty array hides the sort button; otherwise each click builds a fresh popup.
		if (sortOrders.length > 0) {
			appBarSort.setVisibility(View.VISIBLE);
			appBarSort.getNavIcon().setState(FilterOverflowDrawable.State.FILTER, true);
			appBarSort.setOnClickListener(view -> {
				ArrayList<PopupMenuItem> items = new ArrayList<>();
				// Index of the entry to mark as current, left at -1 when sortOrder is not in the
				// array; for example, orders {0, 6} with sortOrder 6 give 1. sortOrder is read at
				// click time, so a later selectTab is reflected.
				int current = -1;
				for (int i = 0; i < sortOrders.length; i++) {
					int sortOrder = sortOrders[i];
					// Each item carries its order as id and pushes it into sortSignal when picked;
					// no icon is set.
					items.add(new SortMenuItem(sortOrder, sortLabel(sortOrder), 0, sortSignal));
					if (sortOrder == this.sortOrder) {
						current = i;
					}
				}
				MenuPopup menu = new MenuPopup(getContext(), items, true, current, R.layout.view_sort_menu_header);
				menu.show(appBarSort);
			});
		} else {
			appBarSort.setVisibility(View.GONE);
		}
	}

	@Override public void setSearchEnabled(boolean enabled) {
		appBarSort.setEnabled(enabled);
	}

	@Override public void selectTab(int order) {
		// Remembered so the next sort popup marks this order as current.
		this.sortOrder = order;
		pagerAdapter.setSortOrder(order);
	}

	@Override public void setResultsVisible(boolean showEmpty) {
		// The pager gets showEmpty as its visibility flag, and the empty view takes the opposite
		// state: INVISIBLE when showEmpty is true, VISIBLE when false.
		ViewMargins.setVisible(pager, showEmpty);
		empty.setVisibility(showEmpty ? View.INVISIBLE : View.VISIBLE);
	}

	@Override public void setQueries(ListPage... pages) {
		pagerAdapter.setQueries(pages);
	}

	@Override public void clearQuery() {
		searchField.startEditing();
	}

	@Override public void dismissSearch() {
		PocketView2 view = pagerAdapter.getCurrentView();
		// With no page showing there is nothing to restart.
		if (view != null) {
			view.start(true);
		}
	}

	@Override
	public String getFragmentTitle() {
		return "search";
	}

	/**
	 * Maps sort orders 0, 1 and 6 to their menu label resources; any other order gets 0.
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

	/**
	 * Popup entry whose id is the sort order it stands for, so picking it feeds that order to the
	 * subject.
	 */
	private static class SortMenuItem extends PopupMenuItem {

		private final Subject<Integer> selectionSubject;

		SortMenuItem(int id, int title, int icon, Subject<Integer> selectionSubject) {
			super(id, title, icon);
			this.selectionSubject = selectionSubject;
		}

		@Override public void onSelected() {
			selectionSubject.onNext(id);
		}
	}

	/**
	 * Each subscription adds its own change listener to the field and removes that same listener
	 * on disposal.
	 */
	private static Observable<CharSequence> textChanges(ChipEditText field) {
		return Observable.create((ObservableOnSubscribe<CharSequence>) emitter -> {
			ChipEditText.ChangeListener listener = (count, text) -> emitter.onNext(text);
			field.addChangeListener(listener);
			emitter.setCancellable(() -> field.removeChangeListener(listener));
		});
	}

	/**
	 * Same listener pattern as textChanges but emits the chip count, with distinctUntilChanged
	 * dropping repeats: counts 1, 1, 2 come out as 1, 2.
	 */
	private static Observable<Integer> chipCountChanges(ChipEditText field) {
		return Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
			ChipEditText.ChangeListener listener = (count, text) -> emitter.onNext(count);
			field.addChangeListener(listener);
			emitter.setCancellable(() -> field.removeChangeListener(listener));
		})
				.distinctUntilChanged();
	}

	/**
	 * Chip for the active filter: its text is the filter's toString and its view comes from the
	 * filter at the small size, with the text and position arguments unused.
	 */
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
