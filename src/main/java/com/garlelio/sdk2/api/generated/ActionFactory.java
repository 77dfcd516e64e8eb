/*
 * Turns JSON action objects into typed action instances, and hands out fresh builders for
 * composing some of those actions in code. parseAction reads the string in the "action" field and
 * passes the whole node to the matching action class's static parser, so every field other than
 * "action" is read by that class, not here. Names with no case come back wrapped in UnknownAction
 * rather than dropped. The class has no fields, so any instance behaves the same and its methods
 * can be called in any order.
 */
package com.garlelio.sdk2.api.generated;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.UnknownAction;
import com.garlelio.sdk2.api.model.ActionApi;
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
 * Implements ActionApi.ActionSource, whose contract covers parseAction; the new...Builder methods
 * are additions here and cover only some action types, for example none for UndoArchive, Search or
 * the tag actions.
 */
public class ActionFactory implements ActionApi.ActionSource {

	/**
	 * Each call returns a new builder, so two callers never share builder state; Add and Readd use
	 * their own AddBuilder and ReaddBuilder types where most others use a nested Builder.
	 */
	public Add.AddBuilder newAddBuilder() {
		return new Add.AddBuilder();
	}

	public Readd.ReaddBuilder newReaddBuilder() {
		return new Readd.ReaddBuilder();
	}

	public Favorite.Builder newFavoriteBuilder() {
		return new Favorite.Builder();
	}

	public Unfavorite.Builder newUnfavoriteBuilder() {
		return new Unfavorite.Builder();
	}

	public Delete.Builder newDeleteBuilder() {
		return new Delete.Builder();
	}

	public Archive.Builder newArchiveBuilder() {
		return new Archive.Builder();
	}

	public AddAnnotation.Builder newAddAnnotationBuilder() {
		return new AddAnnotation.Builder();
	}

	public DeleteAnnotation.Builder newDeleteAnnotationBuilder() {
		return new DeleteAnnotation.Builder();
	}

	public Scrolled.Builder newScrolledBuilder() { return new Scrolled.Builder(); }

	public ReportFeedItem.Builder newReportFeedItemBuilder() {
		return new ReportFeedItem.Builder();
	}

	public PvWt.Builder newPvWtBuilder() {
		return new PvWt.Builder();
	}

	public Pv.Builder newPvBuilder() {
		return new Pv.Builder();
	}

	public OpenedList.Builder newOpenedListBuilder() {
		return new OpenedList.Builder();
	}

	public FeedItemImpression.Builder newFeedItemImpressionBuilder() {
		return new FeedItemImpression.Builder();
	}

	public LayoutImpression.Builder newLayoutImpressionBuilder() {
		return new LayoutImpression.Builder();
	}

	/**
	 * The search suggestion type names its builder ImpressionBuilder, and there is no builder for
	 * a plain Search action even though parseAction accepts "search".
	 */
	public SearchSuggestionImpression.ImpressionBuilder newSearchSuggestionImpressionBuilder() {
		return new SearchSuggestionImpression.ImpressionBuilder();
	}

	public AndroidHeartbeat.Builder newAndroidHeartbeatBuilder() {
		return new AndroidHeartbeat.Builder();
	}

	/**
	 * The four item session builders (start, pause, continue, end) mirror the four item_session_*
	 * cases in parseAction; nothing here enforces that they are sent in that order.
	 */
	public ItemSessionStart.Builder newItemSessionStartBuilder() {
		return new ItemSessionStart.Builder();
	}

	public ItemSessionPause.Builder newItemSessionPauseBuilder() {
		return new ItemSessionPause.Builder();
	}

	public ItemSessionContinue.Builder newItemSessionContinueBuilder() {
		return new ItemSessionContinue.Builder();
	}

	public ItemSessionEnd.Builder newItemSessionEndBuilder() {
		return new ItemSessionEnd.Builder();
	}

	/**
	 * Parses a known action, or wraps unknown actions in an {@link UnknownAction}.
	 */
	@Override
	public com.garlelio.sdk2.api.model.Action parseAction(ObjectNode json) {
		// Requires an "action" field: if it is absent, json.get returns null and asText throws
		// NullPointerException. A non-text value is turned into text by asText, so a number such
		// as 5 becomes "5", matches no case and ends as UnknownAction. Matching uses
		// String.equals, so it is case-sensitive.
		switch (json.get("action").asText()){
			case "add":
				// Each case hands over the full node, "action" field included, so the parser sees
				// the same object this switch read.
				return Add.fromJson(json);
			case "readd":
				return Readd.fromJson(json);
			// undo_archive and undo_delete can be parsed here but have no builder in this factory.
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
			// tags_clear and search call a static parse method instead of fromJson; their results
			// are returned as Action like the rest.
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
			// Any other name, such as "Add" in a different letter case, is kept as an
			// UnknownAction built from the original node rather than being lost;
			// ActionParser.parse returns null here instead.
			default:
				return new UnknownAction(json);
		}
	}

}
