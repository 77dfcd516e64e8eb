/*
 * Maps a JSON action object to its typed action class by the string in its "action" field, using
 * the same name-to-class table as ActionFactory.parseAction. The one difference is the fallback:
 * an unrecognised name gives null here, where ActionFactory wraps it in UnknownAction. Callers of
 * this class must therefore check for null, and the raw JSON of such actions is not carried in the
 * result. The class keeps no state.
 */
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
 * Has no fields and does not implement ActionApi.ActionSource, so it cannot stand in where an
 * ActionSource is expected.
 */
public class ActionParser {

	/**
	 * Parses an {@link com.garlelio.sdk2.api.model.Action}, or returns null for unknown actions.
	 */
	public com.garlelio.sdk2.api.model.Action parse(ObjectNode json) {
		// A missing "action" field makes json.get return null and asText throw
		// NullPointerException; that exception reaches the caller and is not turned into null.
		// Non-text values go through asText first, e.g. true becomes "true" and matches nothing.
		switch (json.get("action").asText()){
			// The case list must be kept in step with ActionFactory.parseAction: a name added to
			// only one of them parses to a typed action there and to null or UnknownAction in the
			// other.
			case "add":
				return Add.fromJson(json);
			case "readd":
				return Readd.fromJson(json);
			case "undo_archive":
				return UndoArchive.fromJson(json);
			case "undo_delete":
				return UndoDelete.fromJson(json);
			case "favorite":
				return Favorite.fromJson(json);
			case "unfavorite":
				return Unfavorite.fromJson(json);
			case "delete":
				return Delete.fromJson(json);
			case "archive":
				return Archive.fromJson(json);
			case "add_annotation":
				return AddAnnotation.fromJson(json);
			case "delete_annotation":
				return DeleteAnnotation.fromJson(json);
			case "tags_add":
				return TagsAdd.fromJson(json);
			case "tags_replace":
				return TagsReplace.fromJson(json);
			case "tags_remove":
				return TagsRemove.fromJson(json);
			// tags_clear and search use parse rather than fromJson, the same calls ActionFactory
			// makes for them.
			case "tags_clear":
				return TagsClear.parse(json);
			case "scrolled":
				return Scrolled.fromJson(json);
			case "tag_rename":
				return TagRename.fromJson(json);
			case "tag_delete":
				return TagDelete.fromJson(json);
			case "shared_to":
				return SharedTo.fromJson(json);
			case "share_ignored":
				return ShareIgnored.fromJson(json);
			case "share_added":
				return ShareAdded.fromJson(json);
			case "recent_search":
				return RecentSearch.fromJson(json);
			case "follow_user":
				return FollowUser.fromJson(json);
			case "unfollow_user":
				return UnfollowUser.fromJson(json);
			case "follow_all_users":
				return FollowAllUsers.fromJson(json);
			case "share_post":
				return SharePost.fromJson(json);
			case "post_like":
				return PostLike.fromJson(json);
			case "post_delete":
				return PostDelete.fromJson(json);
			case "post_remove_like":
				return PostRemoveLike.fromJson(json);
			case "post_remove_repost":
				return PostRemoveRepost.fromJson(json);
			case "report_feed_item":
				return ReportFeedItem.fromJson(json);
			case "update_user_setting":
				return UpdateUserSetting.fromJson(json);
			// Cases match whole strings, so "pv_wt" and "pv" cannot be confused whatever their
			// order.
			case "pv_wt":
				return PvWt.fromJson(json);
			case "pv":
				return Pv.fromJson(json);
			case "opened_list":
				return OpenedList.fromJson(json);
			case "feed_item_impression":
				return FeedItemImpression.fromJson(json);
			case "layout_impression":
				return LayoutImpression.fromJson(json);
			case "search_suggestion_impression":
				return SearchSuggestionImpression.fromJson(json);
			case "search":
				return Search.parse(json);
			case "android_heartbeat":
				return AndroidHeartbeat.fromJson(json);
			case "item_session_start":
				return ItemSessionStart.fromJson(json);
			case "item_session_pause":
				return ItemSessionPause.fromJson(json);
			case "item_session_continue":
				return ItemSessionContinue.fromJson(json);
			case "item_session_end":
				return ItemSessionEnd.fromJson(json);
			// Reached for any name without a case, including names that differ only in letter
			// case, such as "Archive" or "Delete".
			default:
				// The null carries no trace of the input, so a caller that needs the raw node for
				// unknown actions must keep its own reference to json.
				return null;
		}
	}

}
