/*
 * Static entry points for tag operations. Delete and rename each build an action and send it.
 * Loading runs a background task that queries all tags and hands the resulting list to a callback
 * once the task completes.
 */
package com.garlelio.app.tags;

import com.garlelio.sdk.api.action.DeleteTagAction;
import com.garlelio.sdk.api.action.TagRenameAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.util.android.work.WorkItem;

import java.util.ArrayList;

public class TagActions {

	public static interface TagsLoadedCallback {
		void onTagsLoaded(ArrayList<String> tags);
	}
	
	public static interface TagPairListener {
		void onTagPair(String oldTag, String proposedNewName);
	}
	
	public static void deleteTag(String tag, UiContext uc) {
		new DeleteTagAction(tag, uc).send();
	}

	public static void renameTag(String oldTag, String proposedNewName, UiContext uc) {
		new TagRenameAction(oldTag, proposedNewName, uc).send();
	}

	
	public static void loadTags(final TagsLoadedCallback callback) {
		// Filled by the task and read by the completion listener; the callback receives this same
		// list instance.
		final ArrayList<String> tags = new ArrayList<String>();
		ActionLog task = new ActionLog() {
			@Override
			protected void performTask() throws Exception {
				tags.addAll(queryTags());
			}
		};	
		// On cancellation nothing happens, so the callback fires only when the task completes.
		task.addListener(new WorkItem.RequestListener() {
			@Override
			public void onCancel() {}
			@Override
			public void onComplete(WorkItem item, boolean isCached) {	
				callback.onTagsLoaded(tags);
			}
		}, true);
		task.execute();
	}

}
