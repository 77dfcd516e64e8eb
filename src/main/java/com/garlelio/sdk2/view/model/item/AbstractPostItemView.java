package com.garlelio.sdk2.view.model.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.owen.AgainPro.R;
import com.garlelio.app.share.ShareActions;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.util.android.view.ResizeDetectLinearLayout;

public abstract class AbstractPostItemView extends ResizeDetectLinearLayout {

	@BindView(R.id.title) TextView mTitle;
	@BindView(R.id.domain) TextView mDomain;
	@BindView(R.id.image) ItemImageView mImage;
	private ShareActions.ShareListener shareListener;

	public AbstractPostItemView(Context context) {
		super(context);
		init();
	}

	public AbstractPostItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AbstractPostItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AbstractPostItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		// inflate
		inflateLayout(LayoutInflater.from(getContext()), this);

		// bind
		ButterKnife.bind(this);

		// layout
		setOrientation(VERTICAL);
	}

	/**
	 * Bind an item2 to display for the post
	 */
	public void bindItem(Item2 item) {
		setTitle(item.getTitle());
		setDomain(item.getDomain());

		// The image collapses when the item has none to load.
		if (mImage.setItem(item)) {
			mImage.setVisibility(VISIBLE);
		} else {
			mImage.setVisibility(GONE);
		}
	}

	/**
	 * Bind a feed item to display for the post
	 */
	public void bindFeedItem(FeedItem feedItem) {
		Item2 item = feedItem.getItem();
		setTitle(item.getTitle());
		setDomain(item.getDomain());

		if (mImage.setFeedItem(feedItem)) {
			mImage.setVisibility(VISIBLE);
		} else {
			mImage.setVisibility(GONE);
		}
	}

	/**
	 * Bind a new share item to display for the post
	 */
	public void bindShare(ShareActions.ShareItem share) {
		setTitle(share.getTitle());
		// A share carries only a URL, so the domain is derived from it.
		setDomain(Item2.domainFromUrl(share.getUrl()));

		if (share.getImageUrl() != null) {
			// Any non-null image URL shows the image slot, even before loading finishes.
			mImage.loadImage(share.getImageUrl(), ProfileImageOptions.temp());
			mImage.setVisibility(VISIBLE);
		} else {
			mImage.setVisibility(GONE);
		}
	}

	/**
	 * Set who is told when the item is shared from this view.
	 */
	public AbstractPostItemView setShareListener(ShareActions.ShareListener listener) {
		this.shareListener = listener;
		return this;
	}

	/**
	 * Set the title for this post
	 */
	public AbstractPostItemView setTitle(String title) {
		mTitle.setText(title);
		return this;
	}

	/**
	 * Set the domain name for this post
	 */
	public AbstractPostItemView setDomain(String domain) {
		mDomain.setText(domain);
		return this;
	}

	/**
	 * Allow sub classes to inflate the basic views
	 */
	protected abstract void inflateLayout(LayoutInflater inflater, AbstractPostItemView root);

}
