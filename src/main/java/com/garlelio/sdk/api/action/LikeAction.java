package com.garlelio.sdk.api.action;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.JsonNodes;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.db.task.ActionLog;

/**
 * {@link com.garlelio.sdk.api.Api} action that registers a like for a social post
 */
public class LikeAction extends TrackedAction {

    /**
     * The action name used for liking a post
     */
    public static final String likeName = "post_like";

    /**
     * The action name used for removing a like from a post
     */
    public static final String removeLikeName = "post_remove_like";

    private final boolean like;
    private final SocialPost post;
    private final int likeCount;

    /**
     * Like or unlike the specified post
     */
    public LikeAction(boolean like, SocialPost post, UiContext uiContext) {
        super(like ? likeName : removeLikeName, true, uiContext);
        json.put("post_id", post.getPostId());
        this.like = like;
        this.post = post;
        // The new count is fixed at construction and clamped at zero: 4 liked gives 5, and 0
        // unliked gives 0. Every post this action is applied to gets this same count, not its own
        // count plus or minus one.
        this.likeCount = Math.max(0, post.getLikeCount() + (like ? 1 : -1));
    }

    public int getPostId() {
        return post.getPostId();
    }

    @Override
    public void recordTo(ActionLog actionLog) {
        // Logs the post with this action's like status and count already applied.
        actionLog.recordPost(applyLikeTo(post));
    }

    /**
     * Applies the like/unlike update to the provided post or to its nested original post.
     * @param target The post to apply this action to.
     * @return If {@code target} was modified, returns a new post, otherwise returns {@code target}.
     */
    public SocialPost applyLikeTo(SocialPost target) {
        SocialPost result = target;
        if (post != null) {
            SocialPost nestedPost = target.getOriginalPost();
            int likedPostId = post.getPostId();

            // A match on the root post takes precedence. If neither the root nor its original post
            // matches, target is returned unchanged.
            if (target.getPostId() == likedPostId) {
                // Apply the update to just the root object.
                result = withLikeStatus(target);

            } else if (nestedPost != null && nestedPost.getPostId() == likedPostId) {
                // Apply the update to the nested post
                ObjectNode data = JsonNodes.withObject(withLikeStatus(nestedPost).getJson(), target.getJson(), new String[]{"original_post"});
                result = new SocialPost(data);
            }
        }
        return result;
    }

    private SocialPost withLikeStatus(SocialPost post) {
        ObjectNode data = JsonNodes.withBoolean(like, post.getJson(), new String[]{"like_status"});
        // The count is written to the nested path like_count.count.
        data = JsonNodes.withInt(likeCount, data, new String[]{"like_count", "count"});
        return new SocialPost(data);
    }

    @Override
    protected int resultCode() {
        return 1;
    }
}
