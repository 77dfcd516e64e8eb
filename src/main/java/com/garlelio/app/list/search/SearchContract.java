/*
 * Drives the search screen. SearchPresenter reads the user's search feature flag and picks the
 * matching tab set and query builder. It folds selected queries, typed text and empty-result
 * events into one current SearchQuery. For each distinct query it either shows the hint, when the
 * text is blank, or hands the view one ListPage per tab built by TabQueries. Back, cancel and
 * clear all dismiss search, and a submitted non-blank query goes to the chosen side effect;
 * dispose tears down every subscription bind made.
 */
package com.garlelio.app.list.search;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import com.owen.AgainPro.R;
import com.garlelio.app.list.ListPage;
import com.garlelio.app.list.TabsController;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.search.RecentSearches;
import com.garlelio.sdk.search.SearchFilter;
import com.garlelio.sdk.search.SearchQuery;
import com.garlelio.sdk.user.UserStream;
import com.garlelio.sdk.user.user.UserFeature;
import com.garlelio.util.rx.Signal;

interface SearchContract {

    class SearchPresenter {
        /**
         * Holds every subscription made in bind so dispose can end them together.
         */
        private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
        private final UserStream userSession;

        /**
         * These three fields are rewritten whenever the search feature flag changes, and the query
         * and submit subscriptions read them later, so they are state shared between the
         * subscriptions made in bind.
         */
        private TabsController.Tab tabs;
        private io.reactivex.functions.Function<SearchQuery, ListPage[]> queryFactory;
        private Consumer<SearchQuery> tabSideEffect;

        SearchPresenter(UserStream userSession) {
            this.userSession = userSession;
        }

        void bind(final SearchContractView view, SearchQuery initialQuery) {
            // replay(1).refCount() lets the flag subscription and the later combineLatest share
            // one upstream subscription, and a late subscriber gets the last value.
            // distinctUntilChanged keeps the tab setup from rerunning when the user updates but
            // the flag stays the same.
            final Observable<Boolean> searchEnabled = userSession.observeUser()
                    .map(user -> user.hasFeature(UserFeature.SEARCH))
                    .distinctUntilChanged()
                    .replay(1)
                    .refCount();

            disposables.add(searchEnabled.subscribe((Boolean enabled) -> {
                // With search enabled there are three tabs (all items, my list, archive) and
                // submitted queries are saved as recent searches; otherwise only my list and
                // archive exist and nothing is saved.
                if (enabled) {
                    tabs = new TabsController.SimpleTabSpec(R.string.lb_tab_all_items,
                            R.string.lb_tab_my_list, R.string.lb_tab_archive);
                    queryFactory = TabQueries.allItemsTabs;
                    tabSideEffect = Callbacks.saveQuery;

                    view.setVisibleTabs(new int[]{6, 0, 1});
                    view.selectTab(6);

                } else {
                    tabs = new TabsController.SimpleTabSpec(R.string.lb_tab_my_list,
                            R.string.lb_tab_archive);
                    queryFactory = TabQueries.myListTabs;
                    tabSideEffect = Callbacks.skipSave;

                    view.setVisibleTabs(new int[0]);
                    view.selectTab(-1);
                }
            }));

            // Tab choices coming from the view are fed straight back into selectTab.
            disposables.add(view.observeTab().subscribe(TabIndexConsumer.create(view)));

            // A query picked from the list is written back into the search box before it joins the
            // merged stream.
            final Observable<SearchQuery> fromSelect = view.observeQuery()
                    .doOnNext(SearchQueryConsumer.create(view));

            // once a search has no results, the filter is dropped
            final Observable<SearchFilter> empty = view.observeItemCount()
                    .filter((Integer count) -> count == 0)
                    .map((Integer count) -> SearchFilter.NONE);

            view.setQuery(initialQuery);

            // The three sources emit different types, so scan keeps the last full query and
            // patches it: a SearchQuery replaces it, a String changes only the text, and a
            // SearchFilter changes only the filter. For example, with text "cat" and a tag filter,
            // typing "cats" gives "cats" with the same tag filter, and a later zero item count
            // gives "cats" with SearchFilter.NONE. share makes the results and submit
            // subscriptions reuse this one scan.
            final Observable<SearchQuery> queryChanges = Observable.merge(
                    fromSelect,
                    view.observeQueryText(),
                    empty
            ).scan(initialQuery, (SearchQuery last, Object next) -> {
                if (next instanceof SearchQuery) {
                    return (SearchQuery) next;
                } else if (next instanceof String) {
                    String text = (String) next;
                    // Unchanged text returns the same instance, so distinctUntilChanged can drop
                    // it.
                    if (!text.equals(last.getText())) {
                        return new SearchQuery(text, last.getFilter());
                    } else {
                        return last;
                    }
                } else if (next instanceof SearchFilter) {
                    return new SearchQuery(last.getText(), (SearchFilter) next);
                } else {
                    throw new AssertionError("Unexpected search query change type: "
                            + next.getClass().getSimpleName());
                }
            }).distinctUntilChanged().share();

            // Combining with searchEnabled holds back query handling until the flag has been seen,
            // and it reruns with the current query whenever the flag changes, so the query is
            // rebuilt against the new tab set.
            disposables.add(Observable.combineLatest(queryChanges, searchEnabled, (q, v) -> q).subscribe(
                    (SearchQuery q) -> {
                        // Text that is empty or only whitespace hides results, disables search and
                        // shows the hint instead of running a query.
                        final boolean blank = isBlank(q);
                        view.setResultsVisible(!blank);
                        view.setSearchEnabled(!blank);
                        if (blank) {
                            view.showSearchHint();
                        } else {
                            // queryFactory turns the query into one ListPage per tab: three when
                            // search is enabled, two otherwise.
                            view.setListCallback(tabs);
                            view.setQueries(queryFactory.apply(q));
                        }
                    }
            ));

            // Back, cancel and clear all dismiss search; for clear, doOnNext empties the query
            // before the dismiss subscriber runs.
            disposables.add(Observable.merge(
                    view.observeBack(),
                    view.observeCancel(),
                    view.observeClear().doOnNext((Signal ignored) -> { view.clearQuery(); })
            ).subscribe((Signal ignored) -> { view.dismissSearch(); }));

            // Each submit takes the latest query, skips it when its text is blank, and otherwise
            // passes it to tabSideEffect.
            disposables.add(view.observeSubmit()
                    .withLatestFrom(queryChanges, (Signal ignored, SearchQuery query) -> query)
                    .filter((SearchQuery query) -> org.apache.commons.lang3.StringUtils.isNotBlank(query.getText()))
                    .subscribe(tabSideEffect));
        }

        /**
         * clear disposes the subscriptions but leaves the container usable, so bind can be called
         * again afterwards.
         */
        void dispose() {
            disposables.clear();
        }

        private boolean isBlank(SearchQuery q) {
            return org.apache.commons.lang3.StringUtils.isBlank(q.getText());
        }

        /**
         * saveQuery records the query in RecentSearches; skipSave ignores it.
         */
        private interface Callbacks {
            Consumer<SearchQuery> saveQuery = q -> RecentSearches.save(q, null);
            Consumer<SearchQuery> skipSave = q -> {};
        }

        private static class TabQueries {
            /**
             * Each ListPage edits the ItemQuery it is given, replacing it with a search built from
             * the same SearchQuery; the array order follows the tab order set in bind.
             */
            static io.reactivex.functions.Function<SearchQuery, ListPage[]> myListTabs = query -> new ListPage[]{
                    itemQuery -> itemQuery.edit().set(myListQuery(itemQuery, query).withDefaults().build()).commit(),
                    itemQuery -> itemQuery.edit().set(archiveQuery(itemQuery, query).build()).commit()
            };
            static io.reactivex.functions.Function<SearchQuery, ListPage[]> allItemsTabs = query -> new ListPage[]{
                    itemQuery -> itemQuery.edit().set(allItemsQuery(itemQuery, query).build()).commit(),
                    itemQuery -> itemQuery.edit().set(myListQuery(itemQuery, query).grouped(true).build()).commit(),
                    itemQuery -> itemQuery.edit().set(archiveQuery(itemQuery, query).build()).commit()
            };

            /**
             * Clears the state filter and turns grouping off for the all-items tab.
             */
            private static ItemQuery.Builder allItemsQuery(ItemQuery q, SearchQuery query) {
                return baseQuery(q, query).state(null).grouped(false);
            }

            private static ItemQuery.Builder myListQuery(ItemQuery q, SearchQuery query) {
                return baseQuery(q, query).state(ItemQuery.STATE_UNREAD);
            }

            private static ItemQuery.Builder archiveQuery(ItemQuery q, SearchQuery query) {
                return baseQuery(q, query).state(ItemQuery.STATE_ARCHIVED).grouped(false);
            }

            /**
             * Starts from the page's current query, adds the search text and, only for recent-sort
             * queries, the "recent" sort. Content type, favorite and tag are reset to null first
             * so a filter from the incoming query does not carry over before applyFilter adds the
             * search's own filter.
             */
            private static ItemQuery.Builder baseQuery(ItemQuery q, SearchQuery query) {
                ItemQuery.Builder b = q.toBuilder()
                        .search(query.getText());

                if (query.isRecentSort()) {
                    b.sort("recent");
                }

                b.contentType(null).favorite(null).tag(null);
                applyFilter(b, query.getFilter());
                return b;
            }

            /**
             * A "tag" filter sets the tag to its value. An "in" filter maps favorites to
             * favorite(true), shared to shared(1), and article, video and image to content types
             * 1, 2 and 3. Any other type or value leaves the query unfiltered.
             */
            private static void applyFilter(ItemQuery.Builder b, SearchFilter spec) {
                String type = spec.getType();
                String value = spec.getValue();

                if ("tag".equals(type)) {
                    b.tag(value);

                } else if ("in".equals(type)) {
                    if ("favorites".equals(value)) {
                        b.favorite(true);

                    } else if ("shared".equals(value)) {
                        b.shared(1);

                    } else if ("article".equals(value)) {
                        b.contentType(1);

                    } else if ("video".equals(value)) {
                        b.contentType(2);

                    } else if ("image".equals(value)) {
                        b.contentType(3);
                    }
                }
            }
        }

    }

    /**
     * The observe methods are the inputs bind subscribes to, and the setters are the outputs the
     * presenter drives.
     */
    interface SearchContractView {

        Observable<SearchQuery> observeQuery();

        /**
         * Emits result counts; a count of 0 makes the presenter drop the current filter.
         */
        Observable<Integer> observeItemCount();

        void setListCallback(TabsController.Tab tabs);

        void setQuery(SearchQuery q);

        Observable<String> observeQueryText();

        Observable<Integer> observeTab();

        void selectTab(int tab);

        void setResultsVisible(boolean visible);

        void setQueries(ListPage... tabs);

        Observable<Signal> observeBack();

        void dismissSearch();

        void showSearchHint();

        Observable<Signal> observeCancel();

        void clearQuery();

        Observable<Signal> observeClear();

        Observable<Signal> observeSubmit();

        void setSearchEnabled(boolean enabled);

        void setVisibleTabs(int[] tabs);
    }

}
