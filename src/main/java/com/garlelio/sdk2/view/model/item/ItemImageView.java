package com.garlelio.sdk2.view.model.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.sdk2.api.dispatch.ActionConverters;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.util.android.view.MaskImageView;

import java.lang.ref.WeakReference;

public class ItemImageView extends MaskImageView {

	/**
	 * Cache for the play icon
	 */
	private static WeakReference<Bitmap> playIconCache;

	private Bitmap playIcon;

	public ItemImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemImageView(Context context) {
		super(context);
	}

	/**
	 * Set the image based on a FeedItem
	 */
	public boolean setFeedItem(FeedItem feedItem) {
		// The item's image options go with either URL load below.
		ProfileImageOptions backUps = feedItem.getItem().getImageOptions();
		// Precedence is the spoc display image, then the feed item's image URL, then the item's
		// own image.
		if (feedItem.getSpoc() != null && feedItem.getSpoc().getDisplayInfo() != null && feedItem.getSpoc().getDisplayInfo().hasImage()) {
			loadImage(feedItem.getSpoc().getDisplayInfo().getImageUrl(), backUps);
		} else if (feedItem.getImageUrl() != null) {
			loadImage(feedItem.getImageUrl(), backUps);
		} else {
			// This is the only path that can return false.
			return setItem(feedItem.getItem());
		}

		// Returns true once a load has started, before the image arrives.
		return true;
	}

	/**
	 * Set the image for this view from the item, with a play icon on top if the item is a video.
	 * <p></p>
	 * <i>If the item is null or has no image, the image is cleared.</i>
	 *
	 * @param item
	 * 		The item to display
	 * @return true if the item has an image to load
	 */
	public boolean setItem(Item2 item) {
		if (item != null && item.hasImage(false)) {
			loadImage(item.getImageInfo(), ProfileImageOptions.forItem(item));
			if (item.isVideo()) {
				// The strong field keeps the shared bitmap alive while this view shows a video.
				playIcon = getPlayIconReference();
			} else {
				playIcon = null;
			}
			return true;
		} else {
			// The cast picks the OfflineItemInfo overload for the null argument.
			loadImage((OfflineItemInfo) null, null);
			playIcon = null;
			return false;
		}
	}

	/**
	 * Item option using Api item
	 */
	public boolean setItem(Item model) {
		return setItem(ActionConverters.toItem2(model));
	}

	/**
	 * Get the play icon used on top of the item image for an item that has a video. If a reference has not been created,
	 * it decodes the bitmap and sets the reference else it has not been garbage collected returns the existing
	 * reference.
	 */
	private Bitmap getPlayIconReference() {
		// Decodes again whenever the weak reference has been cleared.
		if (playIconCache == null || playIconCache.get() == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_play);
			playIconCache = new WeakReference<>(bitmap);
			return bitmap;
		} else {
			return playIconCache.get();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (playIcon != null) {
			// Centres the icon. For example, a 200 px wide view and a 48 px icon give left = 76.
			float left = (getWidth() - playIcon.getWidth()) / 2f;
			float top = (getHeight() - playIcon.getHeight()) / 2f;
			canvas.drawBitmap(playIcon, left, top, null);
		}
	}

}
