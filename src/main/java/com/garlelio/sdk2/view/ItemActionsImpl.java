/*
 * Carries out item actions by turning each user gesture into an api action through
 * getSdk().perform, or into an activity, share or tag-editor launch through the host. Every method
 * first builds an ActionInfo from the view and the item. Its section and location tag the action,
 * and its UiContext goes to launches. Archive and delete also hand the item to UndoHelper after
 * the action is passed to perform.
 */
package com.garlelio.sdk2.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.owen.AgainPro.R;
import com.garlelio.app.reader.InternalReaderActivity;
import com.garlelio.app.share.ShareActions;
import com.garlelio.app.share.ShareLauncher;
import com.garlelio.app.tags.TagEditor;
import com.garlelio.app.undo.UndoHelper;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.LinkIntents;
import com.garlelio.sdk2.action.info.ActionHelper;
import com.garlelio.sdk2.action.info.ActionInfo;
import com.garlelio.sdk2.api.generated.enums.Rating;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.helper.ItemHelper;
import com.garlelio.sdk2.api.legacy.LegacyModels;

public class ItemActionsImpl extends BaseActions implements ItemActions {

	public ItemActionsImpl(ActivityHost activityHost) {
		super(activityHost);
	}

	@Override
	public void open(Item item, View view) {
		final ActionInfo actionInfo = ActionHelper.create(view, item);
		String url = ItemHelper.getGivenUrl(item);
		UiContext uiContext = UiContext.fromLocation(actionInfo.location);
		// A null intent means no external handler was found, and the item then opens in the
		// internal reader.
		Intent launch = LinkIntents.intentFor(view.getContext(), url, uiContext);
		if (null == launch) {
			// The cast assumes ActionHelper set the target to the Item passed in; any other target
			// type throws here.
			launch = InternalReaderActivity.newIntent(host, LegacyModels.toReaderItem((Item) actionInfo.target), uiContext);
		}
		host.startActivity(launch);
	}


	@Override
	public void save(Item item, View view) {
		final ActionInfo actionInfo = ActionHelper.create(view, item);
		// A rating of ONE or TWO leads to re-add, and any other rating, including null, leads to
		// add.
		if (item.rating == Rating.ONE || item.rating == Rating.TWO) {
			getSdk().perform(null, getSdk().spec().actions()
					.readd()
					.item(item)
					.section(actionInfo.section)
					.view(actionInfo.location)
					.build());
		} else {
			getSdk().perform(null, getSdk().spec().actions()
					.add()
					.item(item)
					.section(actionInfo.section)
					.view(actionInfo.location)
					.build());
		}
	}


	@Override
	public void archive(Item item, View view) {
		final ActionInfo actionInfo = ActionHelper.create(view, item);
		getSdk().perform(null, getSdk().spec().actions()
				.archive()
				.item(item)
				.section(actionInfo.section)
				.view(actionInfo.location)
				.build());
		// Called only after the archive action has been handed to perform.
		UndoHelper.archive(item);
	}

	@Override
	public void delete(Item item, View view) {
		final ActionInfo actionInfo = ActionHelper.create(view, item);
		// The rating is read before the delete action is performed, so undo receives the value the
		// item had before deleting.
		int itemStatus = LegacyModels.ratingValue(item.rating);

		getSdk().perform(null, getSdk().spec().actions()
				.delete()
				.item(item)
				.section(actionInfo.section)
				.view(actionInfo.location)
				.build());
		UndoHelper.delete(item, itemStatus);
	}


	@Override
	public void favorite(Item item, View view) {
		final ActionInfo actionInfo = ActionHelper.create(view, item);
		getSdk().perform(null, getSdk().spec().actions()
				.favorite()
				.item(item)
				.section(actionInfo.section)
				.view(actionInfo.location)
				.build());

		// Shown as soon as the action is handed to perform.
		Toast.makeText(view.getContext(), R.string.ts_item_favorited, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void unfavorite(Item item, View view) {
		final ActionInfo actionInfo = ActionHelper.create(view, item);
		getSdk().perform(null, getSdk().spec().actions()
				.unfavorite()
				.item(item)
				.section(actionInfo.section)
				.view(actionInfo.location)
				.build());

		Toast.makeText(view.getContext(), R.string.ts_item_unfavorited, Toast.LENGTH_SHORT).show();
	}


	@Override
	public void editTags(Item item, View view) {
		final ActionInfo actionInfo = ActionHelper.create(view, item);
		// The tag editor gets the legacy item and the UiContext bundled as its arguments.
		Bundle args = TagEditor.createArgs(LegacyModels.toItem(item), UiContext.from(actionInfo));
		TagEditor.open(host, args);
	}


	@Override
	public void share(Item item, View view) {
		final ActionInfo info = ActionHelper.create(view, item);
		Item2 item2 = LegacyModels.toItem(item);
		// May be null, in which case no offline path is shared.
		OfflineItemInfo offline = item2.getOfflineInfo();
		UiContext uiContext = UiContext.from(info);

		ShareActions.share(host,
				item2.getUrl(),
				item2.getTitle(),
				item2.getExcerpt(),
				offline == null ? null : offline.getPath(),
				null, uiContext);
	}

	@Override
	public void shareLink(Item item, View view) {
		final ActionInfo info = ActionHelper.create(view, item);
		Item2 item2 = LegacyModels.toItem(item);
		OfflineItemInfo offline = item2.getOfflineInfo();
		UiContext uiContext = UiContext.from(info);

		// Takes the same arguments as share, but goes through ShareLauncher.shareLink.
		ShareLauncher.shareLink(host,
				item2.getUrl(),
				item2.getTitle(),
				item2.getExcerpt(),
				offline == null ? null : offline.getPath(),
				null, uiContext);
	}


	@Override
	public void shareExternal(Item item, View view) {
		final ActionInfo info = ActionHelper.create(view, item);
		Item2 item2 = LegacyModels.toItem(item);
		// Passes the whole legacy item instead of separate URL, title and excerpt.
		ShareLauncher.shareItem(host, item2, null, UiContext.from(info));
	}

}
