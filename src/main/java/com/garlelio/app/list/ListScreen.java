/*
 * Defines the contract between the tag list screen and its presenter. ListPresenter picks a
 * starting tag, then bind subscribes a view to the list rows built from repository tags and the
 * hint setting, to tag selections, to list actions, to per-tag counts and to sort menu requests.
 * Every subscription goes into one CompositeDisposable, so unbind must be called to stop them,
 * after which bind can run again. Row building and counts run on the subscribe scheduler and reach
 * the view on the observe scheduler.
 */
package com.garlelio.app.list;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import com.garlelio.app.ListCountsController;
import com.garlelio.app.tags.TagRepository;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.view.tooltip.Tooltip;
import com.garlelio.sdk2.PocketApi;
import com.garlelio.sdk2.api.actions.ActionDetails;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

interface ListScreen {


	/**
	 * Callbacks the presenter drives, plus the actions and selectedTags streams it listens to;
	 * each show and on method here is called from a subscription made in bind.
	 */
	interface ListView2 {
		void showTags(List<Tag2> tags);
		void showTagCounts(Map<Tag2, Integer> counts);
		void showSortMenu(Tooltip.TooltipListener menu);
		void onListAction(ListAction action);
		void onTagSelected(Tag2 tag);
		Observable<ListAction> actions();
		Observable<Tag2> selectedTags();
	}


	class ListPresenter {
		private final PocketApi pocket;
		private final TagRepository tags;
		private final ListCountsController settings;
		private final ListMenu sortMenu;
		private final Scheduler subscribeScheduler;
		private final Scheduler observeScheduler;
		/**
		 * Emits the starting tag; publish plus autoConnect subscribes to the source only when the
		 * first observer arrives.
		 */
		private final Observable<Tag2> currentTag;

		private final io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();

		ListPresenter(PocketApi pocket, TagRepository tags, ApiPreferences.BooleanPref prefs, Tag2 initialTag, ListCountsController settings, ListMenu sortMenu, Scheduler subscribeScheduler, Scheduler observeScheduler) {
			this.pocket = pocket;
			this.tags = tags;
			this.settings = settings;
			this.sortMenu = sortMenu;
			this.subscribeScheduler = subscribeScheduler;
			this.observeScheduler = observeScheduler;

			// A null initialTag falls back on the preference: true gives UNTAGGED, false gives
			// MY_LIST.
			if (initialTag == null) {
				if (prefs.get()) {
					initialTag = SystemTag.UNTAGGED;
				} else {
					initialTag = SystemTag.MY_LIST;
				}
			}
			this.currentTag = Observable.just(initialTag)
					.publish()
					.autoConnect();
		}

		void bind(final ListView2 view) {

			// combineLatest waits until both the tag repository and the hint setting have emitted,
			// then rebuilds the whole row list whenever either changes; for example, user tags [a,
			// b] with the hint on give HEADER, INTRO, SPACER, the fixed system tags and sections,
			// UNTAGGED, UserTag(a), UserTag(b).
			subscriptions.add(Observable.combineLatest(tags.observeTags(), settings.observeShowHint(), (tags, showHint) -> {
				List<Object> items = new LinkedList<>();
				items.add(ListRow.HEADER);
				// The intro row is the only row that depends on the hint setting.
				if (showHint) {
					items.add(ListRow.INTRO);
				}
				items.add(ListRow.SPACER);
				items.add(SystemTag.MY_LIST);
				items.add(SystemTag.ARCHIVE);
				items.add(SystemTag.FAVORITES);
				items.add(SystemTag.ANNOTATIONS);
				items.add(SystemTag.SHARED_TO_ME);
				items.add(TagSection.CONTENT_TYPE);
				items.add(SystemTag.ARTICLES);
				items.add(SystemTag.VIDEOS);
				items.add(TagSection.TAGS);
				items.add(SystemTag.UNTAGGED);
				// User tags follow UNTAGGED in the order the repository gives them.
				for (String tag : tags) {
					items.add(new UserTag(tag));
				}
				return items;
			})
					.subscribeOn(subscribeScheduler)
					.observeOn(observeScheduler)
					.subscribe(ListItemsConsumer.create(view)));

			// The starting tag and later selections from the view share one path to onTagSelected;
			// no schedulers are applied, so it runs on whichever thread emits.
			subscriptions.add(Observable.merge(currentTag, view.selectedTags())
					.subscribe(TagSelectionConsumer.create(view)));

			// Send list actions through an intermediate layer that handles common
			// actions internally, then sends to the view to handle the remainder.
			subscriptions.add(view.actions().subscribe(action -> {
				// Only these two action types are tracked, and only dismissing the intro clears
				// the hint; every action, handled here or not, is still forwarded to the view.
				if (action.action == ListAction.ActionType.DISMISS_INTRO_HEADER) {
					settings.dismissHint();
					trackClick("dismiss_cta", action.data);
				} else if (action.action == ListAction.ActionType.OPEN_LIST_SETTINGS) {
					trackClick("click_cta", action.data);
				}
				view.onListAction(action);
			}));

			// Display tag counts
			subscriptions.add(settings.observeEnabledChanges()
					.subscribeOn(subscribeScheduler)
					.observeOn(observeScheduler)
					.subscribe((ListCountsController.Counts counts) -> {
						// Each fixed system tag takes one field of the counts, and each extras
						// entry is keyed by a UserTag built from its name, so the map holds eight
						// fixed entries plus the extras.
						Map<Tag2, Integer> out = new HashMap<>();
						out.put(SystemTag.MY_LIST, counts.unread);
						out.put(SystemTag.ARCHIVE, counts.archived);
						out.put(SystemTag.FAVORITES, counts.saved);
						out.put(SystemTag.ANNOTATIONS, counts.favorites);
						out.put(SystemTag.SHARED_TO_ME, counts.tags);
						out.put(SystemTag.ARTICLES, counts.offline);
						out.put(SystemTag.VIDEOS, counts.recommended);
						out.put(SystemTag.UNTAGGED, counts.highlights);
						for (Map.Entry<String, Integer> e : counts.extras.entrySet()) {
							out.put(new UserTag(e.getKey()), e.getValue());
						}
						view.showTagCounts(out);
					}));

			// Handle sort menu
			subscriptions.add(
					sortMenu.showRequests()
							.observeOn(observeScheduler)
							.subscribe(o -> view.showSortMenu(new Tooltip.TooltipListener() {
								// The sort menu is opened only once the tooltip reports it is
								// shown; failure and dismissal do nothing.
								@Override
								public void onShown() {
									sortMenu.show();
								}

								@Override
								public void onFailed() {

								}

								@Override
								public void onDismissed() {

								}
							}))
			);
		}

		/**
		 * Reports an engagement event for the filters menu of the list section, naming the clicked
		 * component and copying label and value from the action details, so details must not be
		 * null.
		 */
		private void trackClick(String component, ActionDetails details) {
			pocket.sync(null,
					pocket.spec().events().engagement()
							.section("list")
							.view("filters_menu")
							.identifier(component)
							.type(9)
							.label(details.label)
							.value(details.value)
							.build());
		}

		/**
		 * clear disposes every subscription made by bind but, unlike dispose, keeps the container
		 * usable so bind can run again.
		 */
		void unbind() {
			subscriptions.clear();
		}

	}

}
