package com.garlelio.sdk2.api.generated;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.generated.action.Add;
import com.garlelio.sdk2.api.generated.action.AddAnnotation;
import com.garlelio.sdk2.api.generated.action.AndroidHeartbeat;
import com.garlelio.sdk2.api.generated.action.Archive;
import com.garlelio.sdk2.api.generated.action.Delete;
import com.garlelio.sdk2.api.generated.action.DeleteAnnotation;
import com.garlelio.sdk2.api.generated.action.Favorite;
import com.garlelio.sdk2.api.generated.action.FeedItemImpression;
import com.garlelio.sdk2.api.generated.action.FollowAllUsers;
import com.garlelio.sdk2.api.generated.action.FollowUser;
import com.garlelio.sdk2.api.generated.action.ItemSessionContinue;
import com.garlelio.sdk2.api.generated.action.ItemSessionEnd;
import com.garlelio.sdk2.api.generated.action.ItemSessionPause;
import com.garlelio.sdk2.api.generated.action.ItemSessionStart;
import com.garlelio.sdk2.api.generated.action.LayoutImpression;
import com.garlelio.sdk2.api.generated.action.OpenedList;
import com.garlelio.sdk2.api.generated.action.PostDelete;
import com.garlelio.sdk2.api.generated.action.PostLike;
import com.garlelio.sdk2.api.generated.action.PostRemoveLike;
import com.garlelio.sdk2.api.generated.action.PostRemoveRepost;
import com.garlelio.sdk2.api.generated.action.Pv;
import com.garlelio.sdk2.api.generated.action.PvWt;
import com.garlelio.sdk2.api.generated.action.Readd;
import com.garlelio.sdk2.api.generated.action.RecentSearch;
import com.garlelio.sdk2.api.generated.action.ReportFeedItem;
import com.garlelio.sdk2.api.generated.action.Scrolled;
import com.garlelio.sdk2.api.generated.action.Search;
import com.garlelio.sdk2.api.generated.action.SearchSuggestionImpression;
import com.garlelio.sdk2.api.generated.action.ShareAdded;
import com.garlelio.sdk2.api.generated.action.ShareIgnored;
import com.garlelio.sdk2.api.generated.action.SharePost;
import com.garlelio.sdk2.api.generated.action.SharedTo;
import com.garlelio.sdk2.api.generated.action.TagDelete;
import com.garlelio.sdk2.api.generated.action.TagRename;
import com.garlelio.sdk2.api.generated.action.TagsAdd;
import com.garlelio.sdk2.api.generated.action.TagsClear;
import com.garlelio.sdk2.api.generated.action.TagsRemove;
import com.garlelio.sdk2.api.generated.action.TagsReplace;
import com.garlelio.sdk2.api.generated.action.UndoArchive;
import com.garlelio.sdk2.api.generated.action.UndoDelete;
import com.garlelio.sdk2.api.generated.action.Unfavorite;
import com.garlelio.sdk2.api.generated.action.UnfollowUser;
import com.garlelio.sdk2.api.generated.action.UpdateUserSetting;

/**
 * Maps the "action" field of the JSON to the matching generated action type. Any name not listed
 * here yields null, not an error.
 */
public class ActionParser {

	/**
	 * Parses an {@link com.garlelio.sdk2.api.model.Action}, or returns null for unknown actions.
	 */
	public com.garlelio.sdk2.api.model.Action parse(ObjectNode json) {
		// json.get returns null when there is no "action" key, so a missing key throws a
		// NullPointerException before any case is checked. A non-text value is matched by its text
		// form.
		switch (json.get("action").asText()){
			case "add":
				return Add.from(json);
			case "readd":
				return Readd.from(json);
			case "undo_archive":
				return UndoArchive.from(json);
			case "undo_delete":
				return UndoDelete.from(json);
			case "favorite":
				return Favorite.from(json);
			case "unfavorite":
				return Unfavorite.from(json);
			case "delete":
				return Delete.from(json);
			case "archive":
				return Archive.from(json);
			case "add_annotation":
				return AddAnnotation.from(json);
			case "delete_annotation":
				return DeleteAnnotation.from(json);
			case "tags_add":
				return TagsAdd.from(json);
			case "tags_replace":
				return TagsReplace.from(json);
			case "tags_remove":
				return TagsRemove.from(json);
			case "tags_clear":
				return TagsClear.from(json);
			case "scrolled":
				return Scrolled.from(json);
			case "tag_rename":
				return TagRename.from(json);
			case "tag_delete":
				return TagDelete.from(json);
			case "shared_to":
				return SharedTo.from(json);
			case "share_ignored":
				return ShareIgnored.from(json);
			case "share_added":
				return ShareAdded.from(json);
			case "recent_search":
				return RecentSearch.from(json);
			case "follow_user":
				return FollowUser.from(json);
			case "unfollow_user":
				return UnfollowUser.from(json);
			case "follow_all_users":
				return FollowAllUsers.from(json);
			case "share_post":
				return SharePost.from(json);
			case "post_like":
				return PostLike.from(json);
			case "post_delete":
				return PostDelete.from(json);
			case "post_remove_like":
				return PostRemoveLike.from(json);
			case "post_remove_repost":
				return PostRemoveRepost.from(json);
			case "report_feed_item":
				return ReportFeedItem.from(json);
			case "update_user_setting":
				return UpdateUserSetting.from(json);
			case "pv_wt":
				return PvWt.from(json);
			case "pv":
				return Pv.from(json);
			case "opened_list":
				return OpenedList.from(json);
			case "feed_item_impression":
				return FeedItemImpression.from(json);
			case "layout_impression":
				return LayoutImpression.from(json);
			case "search_suggestion_impression":
				return SearchSuggestionImpression.from(json);
			case "search":
				return Search.from(json);
			case "android_heartbeat":
				return AndroidHeartbeat.from(json);
			case "item_session_start":
				return ItemSessionStart.from(json);
			case "item_session_pause":
				return ItemSessionPause.from(json);
			case "item_session_continue":
				return ItemSessionContinue.from(json);
			case "item_session_end":
				return ItemSessionEnd.from(json);
			// Unknown action names are dropped by returning null. Callers must check for null or
			// they will lose these actions silently.
			default:
				return null;
		}
	}

}
