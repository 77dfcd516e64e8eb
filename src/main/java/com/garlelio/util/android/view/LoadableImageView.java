/*
 * Keeps the newest requested image source in current and, while the view has no size yet, also in
 * pending until onSizeChanged starts it. Every load first resets to the placeholder. A callback
 * from an older source is ignored by comparing it with current, so a slow earlier load never
 * replaces a newer image.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garlelio.sdk.image.ImageLoader;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;

/**
 * An image view that loads its image through the app's image loader, sized to the view. Until the
 * image is there, and when there is none, it shows a plain placeholder. A load started before the
 * view has a size waits for it; a newer load replaces an older one.
 */
public class LoadableImageView extends ImageView {

	private static final int PLACEHOLDER_COLOR = 0xFFE0E0E0;

	private ImageLoader.ImageSource pending;
	private ImageLoader.ImageSource current;
	/**
	 * Set only by a bitmap that arrives for the current source.
	 */
	private boolean loaded;

	public LoadableImageView(Context context) {
		super(context);
	}

	public LoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Loads the image of the url; a null url shows the placeholder. */
	public void loadImage(String url, ProfileImageOptions options) {
		load(url != null ? ImageLoader.newSource(url, options) : null);
	}

	/** Loads the cached image; null shows the placeholder. */
	public void loadImage(OfflineItemInfo info, ProfileImageOptions options) {
		load(info != null ? ImageLoader.newSource(info, options) : null);
	}

	private void load(ImageLoader.ImageSource source) {
		loaded = false;
		current = source;
		showPlaceholder();
		// Clearing pending stops a source queued earlier from starting on the next size change.
		if (source == null) {
			pending = null;
		} else if (getWidth() > 0 && getHeight() > 0) {
			pending = null;
			start(source);
		} else {
			pending = source;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pending != null && w > 0 && h > 0) {
			ImageLoader.ImageSource source = pending;
			// Cleared before starting, so a later resize does not load the same source again.
			pending = null;
			start(source);
		}
	}

	private void start(final ImageLoader.ImageSource source) {
		// The request asks for the view's current width and height and loads asynchronously.
		source.resize(getWidth(), getHeight()).setAsync(true).loadBitmap(new ImageLoader.BitmapCallback() {
			@Override
			public void onBitmap(ImageLoader.ImageInfo info, Bitmap bitmap) {
				// Identity check: any callback not from the latest load is dropped.
				if (source != current) {
					return;
				}
				if (bitmap != null) {
					loaded = true;
					setImageBitmap(bitmap);
				} else {
					// A failed or empty load leaves the placeholder showing.
					showPlaceholder();
				}
			}
		});
	}

	/** True once the image of the latest load is shown. */
	public boolean isLoaded() {
		return loaded;
	}

	public void showPlaceholder() {
		loaded = false;
		setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
	}
}
