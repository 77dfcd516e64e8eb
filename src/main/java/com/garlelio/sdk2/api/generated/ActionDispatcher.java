/*
 * Routes a generic Action to a typed handler chosen by the exact string its getActionName returns,
 * so a subclass works with concrete action classes instead of testing names itself. dispatch
 * matches that name to a case. It then either casts the incoming object, when it already has the
 * matching class, or rebuilds one by serializing it with toJson and reading it back through that
 * class's fromJson or parse factory. The typed action and the untouched context go to one abstract
 * handler, and its ActionResult is returned as is. Names with no case reach handleAction with the
 * original object, and the class holds no fields, so no state carries over between calls.
 */
package com.garlelio.sdk2.api.generated;

import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.ActionContext2;
import com.garlelio.sdk2.api.model.ActionContext2.ActionResult;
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
 * Dispatch based on {@link Action#getActionName()} to a statically typed handleXyz method per type.
 * Subclass for an easy way to handle actions.
 */
public abstract class ActionDispatcher  {

    /**
     * Calls exactly one handler per invocation and returns its result unchanged. A null baseAction
     * fails here with a NullPointerException, and so does a null name, because a Java switch on a
     * String throws on null instead of skipping to the code after the switch. The context is never
     * read or replaced in this method; every handler gets the same reference the caller passed in.
     */
    public ActionResult dispatch(ActionContext2 context, Action baseAction) {
        // Matching compares the whole string and is case sensitive, so "Add" or "add " hits no
        // case and ends up in handleAction. The order of the cases has no effect, because a String
        // switch compares by hash and equals, and the compiler rejects duplicate labels, so each
        // name maps to exactly one branch.
        switch (baseAction.getActionName()) {
            case "add": {
                // The name picks the branch, and the runtime class only decides how the typed
                // object is obtained. An Add instance named "add" is simply cast. Any other object
                // named "add", whether a plain Action or even a Readd, is written to JSON and
                // parsed as an Add. An exception from toJson or fromJson propagates out of
                // dispatch, and then no handler runs.
                Add action = baseAction instanceof Add
                        ? (Add) baseAction
                        : Add.fromJson(baseAction.toJson())
                        ;
                // Returning here ends the switch, so control never falls through into the next
                // case and no second handler is called.
                return handleAdd(context, action);
            }
            case "readd": {
                // Shows the name winning over the class: an Add object whose name is "readd" fails
                // the instanceof Readd test, so it is rebuilt from its JSON as a Readd before
                // handleReadd receives it.
                Readd action = baseAction instanceof Readd
                        ? (Readd) baseAction
                        : Readd.fromJson(baseAction.toJson())
                        ;
                return handleReadd(context, action);
            }
            case "undo_archive": {
                UndoArchive action = baseAction instanceof UndoArchive
                        ? (UndoArchive) baseAction
                        : UndoArchive.fromJson(baseAction.toJson())
                        ;
                return handleUndoArchive(context, action);
            }
            case "undo_delete": {
                UndoDelete action = baseAction instanceof UndoDelete
                        ? (UndoDelete) baseAction
                        : UndoDelete.fromJson(baseAction.toJson())
                        ;
                return handleUndoDelete(context, action);
            }
            case "favorite": {
                Favorite action = baseAction instanceof Favorite
                        ? (Favorite) baseAction
                        : Favorite.fromJson(baseAction.toJson())
                        ;
                return handleFavorite(context, action);
            }
            case "unfavorite": {
                Unfavorite action = baseAction instanceof Unfavorite
                        ? (Unfavorite) baseAction
                        : Unfavorite.fromJson(baseAction.toJson())
                        ;
                return handleUnfavorite(context, action);
            }
            // "delete" and "undo_delete", like "archive" and "undo_archive", are separate exact
            // labels; no prefix is stripped or interpreted, so each name reaches only its own
            // handler.
            case "delete": {
                Delete action = baseAction instanceof Delete
                        ? (Delete) baseAction
                        : Delete.fromJson(baseAction.toJson())
                        ;
                return handleDelete(context, action);
            }
            case "archive": {
                Archive action = baseAction instanceof Archive
                        ? (Archive) baseAction
                        : Archive.fromJson(baseAction.toJson())
                        ;
                return handleArchive(context, action);
            }
            case "add_annotation": {
                AddAnnotation action = baseAction instanceof AddAnnotation
                        ? (AddAnnotation) baseAction
                        : AddAnnotation.fromJson(baseAction.toJson())
                        ;
                return handleAddAnnotation(context, action);
            }
            case "delete_annotation": {
                DeleteAnnotation action = baseAction instanceof DeleteAnnotation
                        ? (DeleteAnnotation) baseAction
                        : DeleteAnnotation.fromJson(baseAction.toJson())
                        ;
                return handleDeleteAnnotation(context, action);
            }
            // The four tag-list names here and the single-tag names further down, "tag_rename" and
            // "tag_delete", differ only by plural and suffix, so each needs its own exact label
            // and its own handler.
            case "tags_add": {
                TagsAdd action = baseAction instanceof TagsAdd
                        ? (TagsAdd) baseAction
                        : TagsAdd.fromJson(baseAction.toJson())
                        ;
                return handleTagsAdd(context, action);
            }
            case "tags_replace": {
                TagsReplace action = baseAction instanceof TagsReplace
                        ? (TagsReplace) baseAction
                        : TagsReplace.fromJson(baseAction.toJson())
                        ;
                return handleTagsReplace(context, action);
            }
            case "tags_remove": {
                TagsRemove action = baseAction instanceof TagsRemove
                        ? (TagsRemove) baseAction
                        : TagsRemove.fromJson(baseAction.toJson())
                        ;
                return handleTagsRemove(context, action);
            }
            case "tags_clear": {
                // This branch builds its object with TagsClear.parse rather than fromJson.
                // Whatever that factory accepts or rejects for the given JSON decides the outcome
                // here, and the result is passed to handleTagsClear like the other branches.
                TagsClear action = baseAction instanceof TagsClear
                        ? (TagsClear) baseAction
                        : TagsClear.parse(baseAction.toJson())
                        ;
                return handleTagsClear(context, action);
            }
            // Its place between the tag cases carries no meaning; any case block can move as long
            // as its label, its class and its handler stay paired.
            case "scrolled": {
                Scrolled action = baseAction instanceof Scrolled
                        ? (Scrolled) baseAction
                        : Scrolled.fromJson(baseAction.toJson())
                        ;
                return handleScrolled(context, action);
            }
            case "tag_rename": {
                TagRename action = baseAction instanceof TagRename
                        ? (TagRename) baseAction
                        : TagRename.fromJson(baseAction.toJson())
                        ;
                return handleTagRename(context, action);
            }
            case "tag_delete": {
                TagDelete action = baseAction instanceof TagDelete
                        ? (TagDelete) baseAction
                        : TagDelete.fromJson(baseAction.toJson())
                        ;
                return handleTagDelete(context, action);
            }
            case "shared_to": {
                SharedTo action = baseAction instanceof SharedTo
                        ? (SharedTo) baseAction
                        : SharedTo.fromJson(baseAction.toJson())
                        ;
                return handleSharedTo(context, action);
            }
            case "share_ignored": {
                ShareIgnored action = baseAction instanceof ShareIgnored
                        ? (ShareIgnored) baseAction
                        : ShareIgnored.fromJson(baseAction.toJson())
                        ;
                return handleShareIgnored(context, action);
            }
            case "share_added": {
                ShareAdded action = baseAction instanceof ShareAdded
                        ? (ShareAdded) baseAction
                        : ShareAdded.fromJson(baseAction.toJson())
                        ;
                return handleShareAdded(context, action);
            }
            // "recent_search" and the later "search" are distinct labels, so a recent_search
            // action is never handed to handleSearch, and the two can carry different classes.
            case "recent_search": {
                RecentSearch action = baseAction instanceof RecentSearch
                        ? (RecentSearch) baseAction
                        : RecentSearch.fromJson(baseAction.toJson())
                        ;
                return handleRecentSearch(context, action);
            }
            case "follow_user": {
                FollowUser action = baseAction instanceof FollowUser
                        ? (FollowUser) baseAction
                        : FollowUser.fromJson(baseAction.toJson())
                        ;
                return handleFollowUser(context, action);
            }
            case "unfollow_user": {
                UnfollowUser action = baseAction instanceof UnfollowUser
                        ? (UnfollowUser) baseAction
                        : UnfollowUser.fromJson(baseAction.toJson())
                        ;
                return handleUnfollowUser(context, action);
            }
            // A "follow_all_users" action goes to handleFollowAllUsers only; dispatch does not
            // expand it into one "follow_user" call per user.
            case "follow_all_users": {
                FollowAllUsers action = baseAction instanceof FollowAllUsers
                        ? (FollowAllUsers) baseAction
                        : FollowAllUsers.fromJson(baseAction.toJson())
                        ;
                return handleFollowAllUsers(context, action);
            }
            case "share_post": {
                SharePost action = baseAction instanceof SharePost
                        ? (SharePost) baseAction
                        : SharePost.fromJson(baseAction.toJson())
                        ;
                return handleSharePost(context, action);
            }
            case "post_like": {
                PostLike action = baseAction instanceof PostLike
                        ? (PostLike) baseAction
                        : PostLike.fromJson(baseAction.toJson())
                        ;
                return handlePostLike(context, action);
            }
            // "post_delete" is matched apart from the earlier "delete", so removing a post and
            // deleting an item never share a handler here.
            case "post_delete": {
                PostDelete action = baseAction instanceof PostDelete
                        ? (PostDelete) baseAction
                        : PostDelete.fromJson(baseAction.toJson())
                        ;
                return handlePostDelete(context, action);
            }
            case "post_remove_like": {
                PostRemoveLike action = baseAction instanceof PostRemoveLike
                        ? (PostRemoveLike) baseAction
                        : PostRemoveLike.fromJson(baseAction.toJson())
                        ;
                return handlePostRemoveLike(context, action);
            }
            case "post_remove_repost": {
                PostRemoveRepost action = baseAction instanceof PostRemoveRepost
                        ? (PostRemoveRepost) baseAction
                        : PostRemoveRepost.fromJson(baseAction.toJson())
                        ;
                return handlePostRemoveRepost(context, action);
            }
            case "report_feed_item": {
                ReportFeedItem action = baseAction instanceof ReportFeedItem
                        ? (ReportFeedItem) baseAction
                        : ReportFeedItem.fromJson(baseAction.toJson())
                        ;
                return handleReportFeedItem(context, action);
            }
            case "update_user_setting": {
                UpdateUserSetting action = baseAction instanceof UpdateUserSetting
                        ? (UpdateUserSetting) baseAction
                        : UpdateUserSetting.fromJson(baseAction.toJson())
                        ;
                return handleUpdateUserSetting(context, action);
            }
            // "pv_wt" and "pv" are unrelated labels despite the shared start, so a "pv_wt" action
            // never reaches handlePv and a "pv" action never reaches handlePvWt.
            case "pv_wt": {
                PvWt action = baseAction instanceof PvWt
                        ? (PvWt) baseAction
                        : PvWt.fromJson(baseAction.toJson())
                        ;
                return handlePvWt(context, action);
            }
            case "pv": {
                Pv action = baseAction instanceof Pv
                        ? (Pv) baseAction
                        : Pv.fromJson(baseAction.toJson())
                        ;
                return handlePv(context, action);
            }
            case "opened_list": {
                OpenedList action = baseAction instanceof OpenedList
                        ? (OpenedList) baseAction
                        : OpenedList.fromJson(baseAction.toJson())
                        ;
                return handleOpenedList(context, action);
            }
            // Routing for the three impression names uses only the name string, never a shared
            // supertype, so each needs its own case even when their handlers would do similar
            // work.
            case "feed_item_impression": {
                FeedItemImpression action = baseAction instanceof FeedItemImpression
                        ? (FeedItemImpression) baseAction
                        : FeedItemImpression.fromJson(baseAction.toJson())
                        ;
                return handleFeedItemImpression(context, action);
            }
            case "layout_impression": {
                LayoutImpression action = baseAction instanceof LayoutImpression
                        ? (LayoutImpression) baseAction
                        : LayoutImpression.fromJson(baseAction.toJson())
                        ;
                return handleLayoutImpression(context, action);
            }
            case "search_suggestion_impression": {
                SearchSuggestionImpression action = baseAction instanceof SearchSuggestionImpression
                        ? (SearchSuggestionImpression) baseAction
                        : SearchSuggestionImpression.fromJson(baseAction.toJson())
                        ;
                return handleSearchSuggestionImpression(context, action);
            }
            case "search": {
                // As in the "tags_clear" branch, conversion goes through Search.parse instead of
                // fromJson, so any change to how that factory reads JSON affects only this branch.
                Search action = baseAction instanceof Search
                        ? (Search) baseAction
                        : Search.parse(baseAction.toJson())
                        ;
                return handleSearch(context, action);
            }
            case "android_heartbeat": {
                AndroidHeartbeat action = baseAction instanceof AndroidHeartbeat
                        ? (AndroidHeartbeat) baseAction
                        : AndroidHeartbeat.fromJson(baseAction.toJson())
                        ;
                return handleAndroidHeartbeat(context, action);
            }
            // The four item session names are dispatched independently: dispatch does not check
            // that a start comes before a pause, continue or end, so any rule about their order
            // has to live in the handlers.
            case "item_session_start": {
                ItemSessionStart action = baseAction instanceof ItemSessionStart
                        ? (ItemSessionStart) baseAction
                        : ItemSessionStart.fromJson(baseAction.toJson())
                        ;
                return handleItemSessionStart(context, action);
            }
            case "item_session_pause": {
                ItemSessionPause action = baseAction instanceof ItemSessionPause
                        ? (ItemSessionPause) baseAction
                        : ItemSessionPause.fromJson(baseAction.toJson())
                        ;
                return handleItemSessionPause(context, action);
            }
            case "item_session_continue": {
                ItemSessionContinue action = baseAction instanceof ItemSessionContinue
                        ? (ItemSessionContinue) baseAction
                        : ItemSessionContinue.fromJson(baseAction.toJson())
                        ;
                return handleItemSessionContinue(context, action);
            }
            case "item_session_end": {
                ItemSessionEnd action = baseAction instanceof ItemSessionEnd
                        ? (ItemSessionEnd) baseAction
                        : ItemSessionEnd.fromJson(baseAction.toJson())
                        ;
                return handleItemSessionEnd(context, action);
            }
        }
        // Reached only when no label matched, since every case returns. The object is passed
        // through uncast and unconverted, so handleAction must cope with any Action class. A newly
        // added name lands here until it gets both a case above and a typed handler below.
        return handleAction(context, baseAction);
    }

    /**
     * Called for actions whose name has no dedicated handler.
     */
    protected abstract ActionResult handleAction(ActionContext2 context, Action baseAction);

    /**
     * Every typed handler is abstract, so a concrete subclass has to implement all of them, even
     * for actions it means to ignore. Each handler receives an object of its parameter type,
     * either the caller's own instance or one rebuilt from JSON, and whatever it returns becomes
     * the return value of dispatch.
     */
    protected abstract ActionResult handleAdd(ActionContext2 context, Add action);
    protected abstract ActionResult handleReadd(ActionContext2 context, Readd action);
    protected abstract ActionResult handleUndoArchive(ActionContext2 context, UndoArchive action);
    protected abstract ActionResult handleUndoDelete(ActionContext2 context, UndoDelete action);
    protected abstract ActionResult handleFavorite(ActionContext2 context, Favorite action);
    protected abstract ActionResult handleUnfavorite(ActionContext2 context, Unfavorite action);
    protected abstract ActionResult handleDelete(ActionContext2 context, Delete action);
    protected abstract ActionResult handleArchive(ActionContext2 context, Archive action);
    protected abstract ActionResult handleAddAnnotation(ActionContext2 context, AddAnnotation action);
    protected abstract ActionResult handleDeleteAnnotation(ActionContext2 context, DeleteAnnotation action);
    protected abstract ActionResult handleTagsAdd(ActionContext2 context, TagsAdd action);
    protected abstract ActionResult handleTagsReplace(ActionContext2 context, TagsReplace action);
    protected abstract ActionResult handleTagsRemove(ActionContext2 context, TagsRemove action);
    /**
     * Receives the object produced by TagsClear.parse whenever the caller's action was not already
     * a TagsClear instance.
     */
    protected abstract ActionResult handleTagsClear(ActionContext2 context, TagsClear action);
    protected abstract ActionResult handleScrolled(ActionContext2 context, Scrolled action);
    protected abstract ActionResult handleTagRename(ActionContext2 context, TagRename action);
    protected abstract ActionResult handleTagDelete(ActionContext2 context, TagDelete action);
    protected abstract ActionResult handleSharedTo(ActionContext2 context, SharedTo action);
    protected abstract ActionResult handleShareIgnored(ActionContext2 context, ShareIgnored action);
    protected abstract ActionResult handleShareAdded(ActionContext2 context, ShareAdded action);
    protected abstract ActionResult handleRecentSearch(ActionContext2 context, RecentSearch action);
    protected abstract ActionResult handleFollowUser(ActionContext2 context, FollowUser action);
    protected abstract ActionResult handleUnfollowUser(ActionContext2 context, UnfollowUser action);
    protected abstract ActionResult handleFollowAllUsers(ActionContext2 context, FollowAllUsers action);
    protected abstract ActionResult handleSharePost(ActionContext2 context, SharePost action);
    protected abstract ActionResult handlePostLike(ActionContext2 context, PostLike action);
    protected abstract ActionResult handlePostDelete(ActionContext2 context, PostDelete action);
    protected abstract ActionResult handlePostRemoveLike(ActionContext2 context, PostRemoveLike action);
    protected abstract ActionResult handlePostRemoveRepost(ActionContext2 context, PostRemoveRepost action);
    protected abstract ActionResult handleReportFeedItem(ActionContext2 context, ReportFeedItem action);
    protected abstract ActionResult handleUpdateUserSetting(ActionContext2 context, UpdateUserSetting action);
    protected abstract ActionResult handlePvWt(ActionContext2 context, PvWt action);
    protected abstract ActionResult handlePv(ActionContext2 context, Pv action);
    protected abstract ActionResult handleOpenedList(ActionContext2 context, OpenedList action);
    protected abstract ActionResult handleFeedItemImpression(ActionContext2 context, FeedItemImpression action);
    protected abstract ActionResult handleLayoutImpression(ActionContext2 context, LayoutImpression action);
    protected abstract ActionResult handleSearchSuggestionImpression(ActionContext2 context, SearchSuggestionImpression action);
    /**
     * Receives the object produced by Search.parse whenever the caller's "search" action was not
     * already a Search instance.
     */
    protected abstract ActionResult handleSearch(ActionContext2 context, Search action);
    protected abstract ActionResult handleAndroidHeartbeat(ActionContext2 context, AndroidHeartbeat action);
    protected abstract ActionResult handleItemSessionStart(ActionContext2 context, ItemSessionStart action);
    protected abstract ActionResult handleItemSessionPause(ActionContext2 context, ItemSessionPause action);
    protected abstract ActionResult handleItemSessionContinue(ActionContext2 context, ItemSessionContinue action);
    /**
     * Within this class only dispatch calls these handlers, so a handler added below needs a
     * matching case in the switch before it can ever run.
     */
    protected abstract ActionResult handleItemSessionEnd(ActionContext2 context, ItemSessionEnd action);
}
