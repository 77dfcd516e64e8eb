/*
 * Sends every action to the local API through the parent class and then to the legacy sdk as a
 * legacy tracked action. apply lets the parent handle the action first and keeps its result, then
 * passes the same action to LegacyActionHandler. That handler skips any action whose JSON carries
 * action_src_legacy, so events that came from the legacy sdk are not sent back to it. Each handle
 * method builds a legacy TrackedAction, either through ActionConverters or through GenericAction,
 * which copies the action's JSON. submit stamps that action with the new action's time in seconds,
 * marks it action_src_new and sends it, while many action types throw
 * UnsupportedOperationException instead.
 */
package com.garlelio.sdk2.api.dispatch;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.api.action.AddAnnotationAction;
import com.garlelio.sdk.api.action.ArchiveAction;
import com.garlelio.sdk.api.action.DeleteAnnotationAction;
import com.garlelio.sdk.api.action.DeleteItemAction;
import com.garlelio.sdk.api.action.FavoriteAction;
import com.garlelio.sdk.api.action.FeedItemImpressionAction;
import com.garlelio.sdk.api.action.LikeAction;
import com.garlelio.sdk.api.action.ReportFeedItemAction;
import com.garlelio.sdk.api.action.ScrolledAction;
import com.garlelio.sdk.api.action.TrackedAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.item.ItemProgress;
import com.garlelio.sdk2.api.LocalActionApi;
import com.garlelio.sdk2.api.generated.ActionDispatcher;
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
import com.garlelio.sdk2.api.generated.thing.ExtendedAttributionSaveInfo;
import com.garlelio.sdk2.api.helper.Optionals;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.ActionContext2;
import com.garlelio.sdk2.api.model.ActionContext2.ActionResult;
import com.garlelio.sdk2.api.value.JsonValues;
import com.garlelio.sdk2.api.value.Timestamp;

/**
 * Subclass of {@link LocalActionApi} that additionally passes
 * actions to the legacy sdk.
 */
@Deprecated
public class ActionRouter extends LocalActionApi {

    /**
     * One handler per router, reused for every apply call; LegacyActionHandler declares no fields,
     * so calls share no state through it.
     */
    private final LegacyActionHandler legacyHandler = new LegacyActionHandler();

    @Override
    public ActionResult apply(ActionContext2 actionContext, Action action) {
        // The parent applies the action locally before anything reaches the legacy side, so if a
        // legacy handler throws, the local change has already happened and the exception escapes
        // apply in place of this result.
        ActionResult result = super.apply(actionContext, action);
        // The legacy dispatch's return value is dropped: every legacy handler that returns at all
        // returns null, so the caller only ever sees the parent's result.
        legacyHandler.dispatch(actionContext, action);
        return result;
    }

    private static class LegacyActionHandler extends ActionDispatcher {
        @Override
        public ActionResult dispatch(ActionContext2 actionContext, Action action) {
            // Only the key's presence is tested through has, not its value, so any
            // action_src_legacy entry, even false or null, stops the action here.
            if (action.toJson().has("action_src_legacy")) {
                // Already came from the legacy sdk.
                return null;
            } else {
                // Actions that did not come from the legacy sdk go to the generated dispatcher,
                // which routes them to one of the handle methods below.
                return super.dispatch(actionContext, action);
            }
        }

        /**
         * Builds the legacy UI context from the new action's own context, so each legacy action
         * carries the same context as the action it mirrors.
         */
        private UiContext toUiContext(Action action) {
            return UiContext.from(action.getContext());
        }

        private long timestamp(Action action) {
            // The action's time value is taken as a Timestamp and only its seconds field is used,
            // so the legacy action gets whole seconds.
            return ((Timestamp) action.getTimeValue()).seconds;
        }

        /**
         * The steps run in a fixed order: set the timestamp, add the action_src_new marker to the
         * params, then send, so the sent action already carries both.
         */
        private void submit(Action action, TrackedAction tracked) {
            tracked.setTimestamp(timestamp(action));
            tracked.getParams().put("action_src_new", true);
            tracked.send();
        }

        @Override
        protected ActionResult handleAdd(ActionContext2 actionContext, Add action) {
            // The false first argument marks a first save, and handleReadd passes true for the
            // same legacy class.
            AddAction tracked = new AddAction(false, ActionConverters.toItem(action.item), toUiContext(action));
            // With no attribution detail the add is sent with no attributions at all.
            if (action.attributionDetail != null) {
                for (ExtendedAttributionSaveInfo info : action.attributionDetail) {
                    // An attribution whose sourceId equals the attached post's postId is sent as
                    // that social post. For example, with post.postId "p1", an entry with sourceId
                    // "p1" adds the converted post, and an entry with sourceId "x9" goes to the
                    // other branch.
                    if (action.post != null && info.sourceId.equals(action.post.postId)) {
                        tracked.addAttribution(ActionConverters.toSocialPost(action.post));
                    } else {
                        // Other attributions are moved across by serialising the new model to a
                        // JSON string and parsing it into the legacy ExtendedAttributionSaveInfo
                        // class of the same name.
                        tracked.addAttribution(com.garlelio.sdk.attribution.extended.ExtendedAttributionSaveInfo.fromJson(info.toJson().toString()));
                    }
                }
            }
            submit(action, tracked);
            return null;
        }

        @Override
        protected ActionResult handleReadd(ActionContext2 actionContext, Readd action) {
            // A re-add reuses AddAction with true as its first argument and carries no attribution
            // entries.
            submit(action, new AddAction(true, ActionConverters.toItem(action.item), toUiContext(action)));
            return null;
        }

        @Override
        protected ActionResult handleArchive(ActionContext2 actionContext, Archive action) {
            // Archive, delete, favorite and unfavorite each map one to one onto a legacy action
            // built from the converted item and the UI context.
            submit(action, new ArchiveAction(ActionConverters.toItem(action.item), toUiContext(action)));
            return null;
        }

        @Override
        protected ActionResult handleDelete(ActionContext2 actionContext, Delete action) {
            submit(action, new DeleteItemAction(ActionConverters.toItem(action.item), toUiContext(action)));
            return null;
        }

        @Override
        protected ActionResult handleFavorite(ActionContext2 actionContext, Favorite action) {
            // Favorite and unfavorite share FavoriteAction, and the boolean chooses between them:
            // true here, false in handleUnfavorite.
            submit(action, new FavoriteAction(true, ActionConverters.toItem(action.item), toUiContext(action)));
            return null;
        }

        @Override
        protected ActionResult handleUnfavorite(ActionContext2 actionContext, Unfavorite action) {
            submit(action, new FavoriteAction(false, ActionConverters.toItem(action.item), toUiContext(action)));
            return null;
        }

        @Override
        protected ActionResult handleScrolled(ActionContext2 actionContext, Scrolled action) {
            // Optional progress fields that are missing become zero. For example, an action with
            // view value 2, no section, page 3, no node index, percent 40 and no timeUpdated gives
            // progress (2, 0, 3, 0, 40, 0L, ...). The time spent comes from the position when one
            // is present and otherwise from the action itself.
            ItemProgress progress = new com.garlelio.sdk.item.ItemProgress(
                    Integer.valueOf(action.view.value),
                    Optionals.orZero(action.section),
                    Optionals.orZero(action.page),
                    Optionals.orZero(action.nodeIndex),
                    Optionals.orZero(action.percent),
                    action.timeUpdated != null ? action.timeUpdated.seconds : 0L,
                    action.position != null ? action.position.timeSpent : action.timeSpent);

            // The action's own timeSpent is passed again next to the progress, even when the
            // progress took its time from the position.
            submit(action, new ScrolledAction(progress, ActionConverters.toItem(action.item), action.timeSpent));
            return null;
        }

        @Override
        protected ActionResult handleAddAnnotation(ActionContext2 actionContext, AddAnnotation action) {
            // Adding and deleting an annotation pass the annotation object on unchanged, together
            // with the converted item.
            submit(action, new AddAnnotationAction(action.annotation, ActionConverters.toItem(action.item), toUiContext(action)));
            return null;
        }

        @Override
        protected ActionResult handleDeleteAnnotation(ActionContext2 actionContext, DeleteAnnotation action) {
            submit(action, new DeleteAnnotationAction(action.annotation, ActionConverters.toItem(action.item), toUiContext(action)));
            return null;
        }

        @Override
        protected ActionResult handlePostLike(ActionContext2 actionContext, PostLike action) {
            // Likes and removed likes share LikeAction, with true for a like and false for
            // removing one, built from the converted social post.
            SocialPost post = ActionConverters.toSocialPost(action.post);
            submit(action, new LikeAction(true, post, toUiContext(action)));
            return null;
        }

        @Override
        protected ActionResult handlePostRemoveLike(ActionContext2 actionContext, PostRemoveLike action) {
            SocialPost post = ActionConverters.toSocialPost(action.post);
            submit(action, new LikeAction(false, post, toUiContext(action)));
            return null;
        }

        @Override
        protected ActionResult handleSharePost(ActionContext2 actionContext, SharePost action) {
            // This and the other unsupported handlers throw from inside apply after the parent has
            // already handled the action, so callers of ActionRouter.apply must not send these
            // action types.
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handlePostRemoveRepost(ActionContext2 actionContext, PostRemoveRepost action) {
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleFeedItemImpression(ActionContext2 actionContext, FeedItemImpression action) {
            // Each impression's context is turned into JSON in its listed order, and an empty
            // impressions list sends an empty array.
            ArrayNode array = JsonValues.jsonMapper.createArrayNode();
            for (com.garlelio.sdk2.api.generated.thing.ActionContext context : action.impressions) {
                array.add(context.toJson());
            }

            submit(action, new FeedItemImpressionAction(array, toUiContext(action)));
            return null;
        }

        /** Legacy action that carries the new action's json as its params. */
        private class GenericAction extends TrackedAction {
            private GenericAction(Action action) {
                // The false argument is the same flag that AddAction and FavoriteAction receive in
                // their first position.
                super(action.getActionName(), false, toUiContext(action));
                ObjectNode params = action.toJson();
                // The context is removed from the copied params because it already travels as the
                // UiContext passed to the superclass above; unknowns are also removed before the
                // copy.
                params.remove("context");
                params.remove("unknowns");
                // putAll adds the remaining fields, replacing any entry of the same name already
                // in json.
                this.json.putAll(params);
            }

            /**
             * Leaves the ActionLog untouched, so a generic action is only sent and never recorded
             * in the local log.
             */
            @Override
            public void recordTo(ActionLog log) {
                // Do nothing.
            }

            /**
             * Nothing is applied locally, so the result is always 1.
             */
            @Override
            protected int resultCode() {
                return 1;
            }

            @Override
            protected int getCategory() {
                return 0;
            }
        }

        @Override
        protected ActionResult handleLayoutImpression(ActionContext2 actionContext, LayoutImpression action) {
            // Layout impressions and the other handlers that use GenericAction have no dedicated
            // legacy class, so their JSON fields are sent as params under the action's own name.
            submit(action, new GenericAction(action));
            return null;
        }

        @Override
        protected ActionResult handleSearchSuggestionImpression(ActionContext2 actionContext, SearchSuggestionImpression action) {
            submit(action, new GenericAction(action));
            return null;
        }

        @Override
        protected ActionResult handleSearch(ActionContext2 actionContext, Search action) {
            submit(action, new GenericAction(action));
            return null;
        }

        @Override
        protected ActionResult handleReportFeedItem(ActionContext2 actionContext, ReportFeedItem action) {
            // The feed item and the report reason are both converted into their legacy forms
            // before the report is built.
            submit(action, new ReportFeedItemAction(ActionConverters.toFeedItem(action.feedItem), ActionConverters.toReason(action.reason), toUiContext(action)));
            return null;
        }

        @Override
        protected ActionResult handleAndroidHeartbeat(ActionContext2 actionContext, AndroidHeartbeat action) {
            submit(action, new GenericAction(action));
            return null;
        }

        @Override
        protected ActionResult handleItemSessionStart(ActionContext2 actionContext, ItemSessionStart action) {
            // The four item session handlers below (start, pause, continue and end) all send
            // GenericAction, so the legacy side receives their fields unchanged.
            submit(action, new GenericAction(action));
            return null;
        }

        @Override
        protected ActionResult handleItemSessionPause(ActionContext2 actionContext, ItemSessionPause action) {
            submit(action, new GenericAction(action));
            return null;
        }

        @Override
        protected ActionResult handleItemSessionContinue(ActionContext2 actionContext, ItemSessionContinue action) {
            submit(action, new GenericAction(action));
            return null;
        }

        @Override
        protected ActionResult handleItemSessionEnd(ActionContext2 actionContext, ItemSessionEnd action) {
            submit(action, new GenericAction(action));
            return null;
        }

        @Override
        protected ActionResult handleOpenedList(ActionContext2 actionContext, OpenedList action) {
            submit(action, new GenericAction(action));
            return null;
        }

        @Override
        protected ActionResult handlePvWt(ActionContext2 actionContext, PvWt action) {
            submit(action, new GenericAction(action));
            return null;
        }

        @Override
        protected ActionResult handlePv(ActionContext2 actionContext, Pv action) {
            submit(action, new GenericAction(action));
            return null;
        }

        @Override
        protected ActionResult handleUndoArchive(ActionContext2 actionContext, UndoArchive action) {
            // Undo actions, every tag action, the share responses and recent search all throw, and
            // none of them reaches the legacy sdk.
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleUndoDelete(ActionContext2 actionContext, UndoDelete action) {
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleTagsAdd(ActionContext2 actionContext, TagsAdd action) {
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleTagsReplace(ActionContext2 actionContext, TagsReplace action) {
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleTagsRemove(ActionContext2 actionContext, TagsRemove action) {
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleTagsClear(ActionContext2 actionContext, TagsClear action) {
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleTagRename(ActionContext2 actionContext, TagRename action) {
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleTagDelete(ActionContext2 actionContext, TagDelete action) {
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleSharedTo(ActionContext2 actionContext, SharedTo action) {
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleShareIgnored(ActionContext2 actionContext, ShareIgnored action) {
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleShareAdded(ActionContext2 actionContext, ShareAdded action) {
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleRecentSearch(ActionContext2 actionContext, RecentSearch action) {
            throw new UnsupportedOperationException("not yet supported");
        }

        // region Follow
        @Override
        protected ActionResult handleFollowUser(ActionContext2 actionContext, FollowUser action) {
            // Following, unfollowing and following all users throw here in the same way as the
            // other unsupported actions.
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleUnfollowUser(ActionContext2 actionContext, UnfollowUser action) {
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleFollowAllUsers(ActionContext2 actionContext, FollowAllUsers action) {
            throw new UnsupportedOperationException("not yet supported");
        }
        // endregion

        @Override
        protected ActionResult handlePostDelete(ActionContext2 actionContext, PostDelete action) {
            // Deleting a post and updating a user setting also throw here and are never sent to
            // the legacy sdk.
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleUpdateUserSetting(ActionContext2 actionContext, UpdateUserSetting action) {
            throw new UnsupportedOperationException("not yet supported");
        }

        @Override
        protected ActionResult handleAction(ActionContext2 actionContext, Action action) {
            // Sends any action that reaches the generic handler as a GenericAction, so such
            // actions still reach the legacy sdk.
            submit(action, new GenericAction(action));
            return null;
        }
    }
}
