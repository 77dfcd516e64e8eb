/*
 * A feed list view bound to the shared social feed. It supplies the main adapter over that feed,
 * plus a legacy adapter that listens to scrolling. It also provides the empty, error and
 * append-failure texts and the UI context attached to each item's actions.
 */
package com.garlelio.app.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.api.social.SocialFeedManager;
import com.garlelio.sdk.api.social.feed.loader.FeedListController;
import com.garlelio.sdk.api.feed.FeedItemAdapter;
import com.garlelio.sdk.api.feed.FeedItemStyles;
import com.garlelio.sdk.api.feed.LegacyFeedItemAdapter;
import com.garlelio.sdk.api.feed.FeedItemListView;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.sdk2.view.model.feedItem.view.FeedItemView;

public class RecommendFeedView extends FeedItemListView {

	private LegacyFeedItemAdapter listAdapter;

    public RecommendFeedView(Context context) {
        super(context);
    }

    public RecommendFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	protected void configureRecyclerView(final RecyclerView recycler) {
		super.configureRecyclerView(recycler);

		// The legacy adapter builds its context lazily through the supplier, always a feed context
		// with a null argument, and receives scroll events because it is registered as a scroll
		// listener below.
		listAdapter = new LegacyFeedItemAdapter(this, () -> UiContext.forFeed(null));

		recycler.addOnScrollListener(listAdapter);
	}

	@Override
	protected FeedItemAdapter createFeedAdapter(FeedItemStyles listConfig) {

		// The list controller comes from SocialFeedManager, so the adapter shows the shared feed
		// state rather than a list owned by this view.
		FeedListController list = SocialFeedManager.getFeed();

		return new FeedItemAdapter(list,
				listConfig,
				FeedItemView.BindCallback.FEED,
				this::buildUiContext);
	}

	@Override
	protected DataListView.UserMessaging createUserMessaging() {
		return new DataListView.UserMessaging() {
			@Override
			public CharSequence getTitle(boolean append) {
				return getContext().getText(R.string.feed_error_append);
			}

			@Override
			public void configure(DataListView.EmptyStateBuilder b) {
				// An empty feed shows a title with no message (0 for the message resource) and a
				// refresh button.
				b.setTitleAndMessageRes(R.string.feed_error_msg_blank, 0);
				b.setRetryButton(R.string.mu_refresh);
			}

			@Override
			public void configureError(DataListView.EmptyStateBuilder b, String error) {
				// The error string passed in is not shown; every failure gets the same general
				// title and message with the default retry button.
				b.setTitleAndMessageRes(R.string.feed_error_title, R.string.feed_error_msg_general)
						.setDefaultRetryButton();
			}
		};
	}

    /**
     * Each item's context records the trigger, the item and its position, and is passed to the
     * adapter as a method reference.
     */
    @Override
    protected UiContext buildUiContext(UiTrigger trigger, FeedItem feedItem, int position) {
        return UiContext.forFeedItem(trigger, feedItem, position);
    }
}
