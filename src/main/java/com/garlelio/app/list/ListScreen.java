package com.garlelio.app.list;

import a.a.f_2;
import a.a.k;

import com.garlelio.app.ListCountsController;
import com.garlelio.app.tags.TagRepository;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.view.list.ListStatusView;
import com.garlelio.sdk2.PocketApi;
import com.garlelio.sdk2.api.actions.ActionDetails;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

interface ListScreen {


	interface ListView2 {
		void showTags(List<Tag2> tags);
		void showTagCounts(Map<Tag2, Integer> counts);
		void showSortMenu(ListStatusView.Callbacks menu);
		void onListAction(ListAction action);
		void onTagSelected(Tag2 tag);
		f_2<ListAction> actions();
		f_2<Tag2> selectedTags();
	}


	class ListPresenter {
		private final PocketApi pocket;
		private final TagRepository tags;
		private final ListCountsController settings;
		private final ListMenu sortMenu;
		private final k subscribeScheduler;
		private final k observeScheduler;
		private final f_2<Tag2> currentTag;

		private final a.a.b.a_2 subscriptions = new a.a.b.a_2();

		ListPresenter(PocketApi pocket, TagRepository tags, ApiPreferences.BooleanPreference prefs, Tag2 initialTag, ListCountsController settings, ListMenu sortMenu, k subscribeScheduler, k observeScheduler) {
			this.pocket = pocket;
			this.tags = tags;
			this.settings = settings;
			this.sortMenu = sortMenu;
			this.subscribeScheduler = subscribeScheduler;
			this.observeScheduler = observeScheduler;

			// When no tag is given, the boolean preference picks the starting tag: UNTAGGED if
			// set, MY_LIST otherwise.
			if (initialTag == null) {
				if (prefs.get()) {
					initialTag = DefaultTag.UNTAGGED;
				} else {
					initialTag = DefaultTag.MY_LIST;
				}
			}
			this.currentTag = f_2.a(initialTag)
					.j()
					.c();
		}

		void bind(final ListView2 view) {

			// Rebuilds the whole row list whenever either the tag list or the hint setting
			// changes; the fixed rows always come first in this order, then one UserTag per user
			// tag in the order the repository gives them.
			subscriptions.a(f_2.a(tags.observeTags(), settings.observeShowHint(), (tags, showHint) -> {
				List<Object> items = new LinkedList<>();
				items.add(ListRow.HEADER);
				// The intro row is only present while the hint is shown, so every row after it
				// shifts by one position when it is dismissed.
				if (showHint) {
					items.add(ListRow.INTRO);
				}
				items.add(ListRow.SPACER);
				items.add(DefaultTag.MY_LIST);
				items.add(DefaultTag.ARCHIVE);
				items.add(DefaultTag.FAVORITES);
				items.add(DefaultTag.ANNOTATIONS);
				items.add(DefaultTag.SHARED_TO_ME);
				items.add(TagSection.CONTENT_TYPE);
				items.add(DefaultTag.ARTICLES);
				items.add(DefaultTag.VIDEOS);
				items.add(TagSection.TAGS);
				items.add(DefaultTag.UNTAGGED);
				for (String tag : tags) {
					items.add(new UserTag(tag));
				}
				return items;
			})
					.b(observeScheduler)
					.a(observeScheduler)
					.b(ListItemsConsumer.create(view)));

			// Combines the presenter's current tag with tags picked in the view, so the view is
			// told about both the initial tag and later picks.
			subscriptions.a(f_2.a(currentTag, view.selectedTags())
					.b(TagSelectionConsumer.create(view)));

			// Send list actions through an intermediate layer that handles common
			// actions internally, then sends to the view to handle the remainder.
			subscriptions.a(view.actions().b(action -> {
				// Dismissing the intro clears the hint setting, which in turn makes the row list
				// above rebuild without the INTRO row.
				if (action.type == ListAction.Type.DISMISS_INTRO_HEADER) {
					settings.dismissHint();
					trackClick("dismiss_cta", action.details);
				} else if (action.type == ListAction.Type.OPEN_LIST_SETTINGS) {
					trackClick("click_cta", action.details);
				}
				// Every action still reaches the view, including the two handled above.
				view.onListAction(action);
			}));

			// Display tag counts
			subscriptions.a(settings.observeEnabledChanges()
					.b(subscribeScheduler)
					.a(observeScheduler)
					.b((ListCountsController.Counts counts) -> {
						// Each count field is keyed to the tag it is shown against; user tags come
						// from the extras map by name.
						Map<Tag2, Integer> out = new HashMap<>();
						out.put(DefaultTag.MY_LIST, counts.unread);
						out.put(DefaultTag.ARCHIVE, counts.archived);
						out.put(DefaultTag.FAVORITES, counts.saved);
						out.put(DefaultTag.ANNOTATIONS, counts.favorites);
						out.put(DefaultTag.SHARED_TO_ME, counts.tags);
						out.put(DefaultTag.ARTICLES, counts.offline);
						out.put(DefaultTag.VIDEOS, counts.recommended);
						out.put(DefaultTag.UNTAGGED, counts.highlights);
						// A user tag whose name matches an entry here gets that count; tags absent
						// from extras get no entry in the map.
						for (Map.Entry<String, Integer> e : counts.extras.entrySet()) {
							out.put(new UserTag(e.getKey()), e.getValue());
						}
						view.showTagCounts(out);
					}));

			// Handle sort menu
			subscriptions.a(
					sortMenu.showRequests()
							.a(observeScheduler)
							.a(o -> view.showSortMenu(new ListStatusView.Callbacks() {
								@Override
								public void onPrimaryAction() {
									sortMenu.show();
								}

								@Override
								public void onSecondaryAction() {

								}

								@Override
								public void onDismiss() {

								}
							}))
			);
		}

		/**
		 * Sends an engagement event for the list filters menu; details must not be null since its
		 * label and value are read.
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
		 * Drops every subscription made in bind, so bind can be called again afterwards without
		 * doubling listeners.
		 */
		void unbind() {
			subscriptions.b();
		}

	}

}
