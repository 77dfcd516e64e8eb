/*
 * Feed-item versions of save, dismiss, report and the share actions, layered over the inherited
 * Item actions. Each method builds an ActionInfo from the view and the feed item. Its section and
 * location tag api actions sent through getSdk().perform, and its UiContext goes to share calls
 * made with legacy models from LegacyModels. Reporting chooses between two dialog flows depending
 * on whether the feed item has impression info.
 */
package com.garlelio.sdk2.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.share.ShareActions;
import com.garlelio.app.share.ShareLauncher;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.FeedItemUrls;
import com.garlelio.sdk2.action.info.ActionHelper;
import com.garlelio.sdk2.action.info.ActionInfo;
import com.garlelio.sdk2.api.generated.enums.ChoiceIndex;
import com.garlelio.sdk2.api.generated.enums.Rating;
import com.garlelio.sdk2.api.generated.thing.ExtendedAttributionSaveInfo;
import com.garlelio.sdk2.api.generated.thing.FeedItem;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.generated.thing.Post;
import com.garlelio.sdk2.api.legacy.LegacyModels;
import com.garlelio.util.android.text.PlainStyleSpan;
import com.garlelio.util.json.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedItemActionsImpl extends ItemActionsImpl implements FeedItemActions {

	public FeedItemActionsImpl(ActivityHost host) {
		super(host);
	}

	@Override
	public void dismiss(FeedItem feedItem, View view) {
		final ActionInfo info = ActionHelper.create(view, feedItem);
		getSdk().perform(null, getSdk().spec().actions()
				.reportFeedItem()
				.feedItem(feedItem)
				.section(info.section)
				.view(info.location)
				.reason(ChoiceIndex.VALUE_6)
				.build());
	}

	@Override
	public void report(FeedItem feedItem, View view) {
		final ActionInfo actionInfo = ActionHelper.create(view, feedItem);

		// With impression info, the report is sent at once without a reason, and only afterwards
		// does a dialog offer to hide sponsored content. Answering "not now" cannot undo the
		// report.
		if (feedItem.impressionInfo != null) {
			getSdk().perform(null, getSdk().spec().actions()
					.reportFeedItem()
					.feedItem(feedItem)
					.section(actionInfo.section)
					.view(actionInfo.location)
					.build());

			final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle(R.string.hide_spoc_prompt_t);
			builder.setMessage(R.string.hide_spoc_prompt_m);

			builder.setPositiveButton(R.string.hide_spoc_prompt_b_yes, (dialog, which) -> {
				App.sponsoredContent().hide(view.getContext(), "sp");
			});

			builder.setNegativeButton(R.string.ac_not_now, null);
			builder.show();

		} else {
			// The four reasons come first in the list, and the fifth entry is a smaller styled
			// "why" link.
			final CharSequence[] items = {
					view.getResources().getString(R.string.feed_report_option_quality),
					view.getResources().getString(R.string.feed_report_option_seen),
					view.getResources().getString(R.string.feed_report_option_offensive),
					view.getResources().getString(R.string.feed_report_option_spam),
					StringUtils.style(view.getResources().getString(R.string.feed_report_why),
							new PlainStyleSpan().size(12.0F))
			};

			final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle(R.string.feed_report_title);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// The last entry (index 4 of 5) opens the help page and sends no report. Any
					// other index is reported with its mapped reason and then confirmed by a
					// toast.
					if (items.length - 1 == item) {
						App.openUrl(ActivityHost.from(view.getContext()), "https://help.readlater.example/customer/portal/articles/2061219");
					} else {
						ChoiceIndex choiceIndex = choiceFor(item);

						getSdk().perform(null, getSdk().spec().actions()
								.reportFeedItem()
								.feedItem(feedItem)
								.section(actionInfo.section)
								.view(actionInfo.location)
								.reason(choiceIndex)
								.build());

						Toast.makeText(view.getContext(), R.string.feed_report_thanks, Toast.LENGTH_LONG).show();
					}
				}

				// Maps indexes 0 to 3 in list order, so tapping the second option (index 1)
				// reports VALUE_4. The click handler never passes index 4, so the null default is
				// only reached by other values.
				private ChoiceIndex choiceFor(int item) {
					switch (item) {
						case 0: {
							return ChoiceIndex.VALUE_3;
						}
						case 1: {
							return ChoiceIndex.VALUE_4;
						}
						case 2: {
							return ChoiceIndex.VALUE_5;
						}
						case 3: {
							return ChoiceIndex.VALUE_2;
						}
						default: {
							return null;
						}
					}
				}
			}).show();
		}
	}

	@Override
	public void save(FeedItem feedItem, View view) {
		final ActionInfo actionInfo = ActionHelper.create(view, feedItem);
		Item item = feedItem.item;

		// Same rule as the Item overload: a rating of ONE or TWO is re-added, and any other rating
		// is added.
		if (item.rating == Rating.ONE || item.rating == Rating.TWO) {
			getSdk().perform(null, getSdk().spec().actions()
					.readd()
					.item(item)
					.section(actionInfo.section)
					.view(actionInfo.location)
					.build());
		} else {
			Post slate = feedItem.post;
			// Stays null when there is no post, in which case add receives no attribution list.
			List<ExtendedAttributionSaveInfo> attributions = null;
			if (slate != null) {
				attributions = new ArrayList<>();
				// A single attribution whose type id is the string "102" and whose source is the
				// post's id.
				attributions.add(new ExtendedAttributionSaveInfo.Builder().setAttributionTypeId(String.valueOf(102)).setSourceId(slate.postId).build());
			}
			getSdk().perform(null, getSdk().spec().actions()
					.add()
					.item(item)
					.section(actionInfo.section)
					.view(actionInfo.location)
					.attributions(attributions)
					.post(slate)
					.build());
		}
	}


	@Override
	public void share(FeedItem feedItem, View view) {
		final ActionInfo info = ActionHelper.create(view, feedItem);
		// The whole feed item is converted to its legacy form and its item taken from it. An
		// offline path is passed only when the item has offline info.
		Item2 item = LegacyModels.toFeedItem(feedItem).getItem();
		UiContext uiContext = UiContext.from(info);

		OfflineItemInfo offline = item.getOfflineInfo();
		ShareActions.share(host,
				item.getUrl(),
				item.getTitle(),
				item.getExcerpt(),
				offline == null ? null : offline.getPath(),
				null, uiContext);
	}

	@Override
	public void shareLink(FeedItem feedItem, View view) {
		// Takes the same arguments as share, but goes through ShareLauncher.shareLink instead of
		// ShareActions.share.
		final ActionInfo info = ActionHelper.create(view, feedItem);
		Item2 item = LegacyModels.toFeedItem(feedItem).getItem();
		UiContext uiContext = UiContext.from(info);

		OfflineItemInfo offline = item.getOfflineInfo();
		ShareLauncher.shareLink(host,
				item.getUrl(),
				item.getTitle(),
				item.getExcerpt(),
				offline == null ? null : offline.getPath(),
				null, uiContext);
	}

	@Override
	public void shareExternal(FeedItem feedItem, View view) {
		final ActionInfo info = ActionHelper.create(view, feedItem);
		com.garlelio.sdk.api.FeedItem legacyFeedItem = LegacyModels.toFeedItem(feedItem);
		Item2 item = legacyFeedItem.getItem();
		UiContext uiContext = UiContext.from(info);
		// The URL comes from FeedItemUrls for the whole feed item rather than from the item. The
		// image source fills the slot where share and shareLink pass the offline path.
		ShareLauncher.shareLink(host,
				FeedItemUrls.urlFor(legacyFeedItem),
				item.getTitle(),
				item.getExcerpt(),
				item.getImage() != null ? item.getImage().getSrc() : null,
				null, uiContext);
	}
}
