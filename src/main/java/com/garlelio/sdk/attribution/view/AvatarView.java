/*
 * Shows a round avatar loaded from a url, with a placeholder until the picture arrives. setAvatar
 * picks the load size from setImageSize() or from the view's own size. If the view has no size
 * yet, it saves the request as pending and onSizeChanged repeats it. The load callback checks that
 * the url is still current. onDraw sends bitmaps through drawAvatar, which crops them to a circle
 * with a shader.
 */
package com.garlelio.sdk.attribution.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garlelio.sdk.api.AuthorInfo;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.image.ImageLoader;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.owen.AgainPro.R;

/**
 * A round picture of a person, loaded from a url.
 */
public class AvatarView extends ImageView {

	/**
	 * Shared by every view and guarded by a lock, because drawAvatar sets and clears a shader on
	 * it.
	 */
	private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private String url;
	private int imageSize;
	private boolean pending;
	private ProfileImageOptions pendingOptions;

	public AvatarView(Context context) {
		super(context);
	}

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AvatarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Draws the bitmap cropped to a circle filling the bounds.
	 */
	public static void drawAvatar(Rect bounds, Canvas canvas, Bitmap bitmap) {
		if (bitmap == null || bounds.isEmpty()) return;
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// The larger scale makes the bitmap cover the bounds. For example, a 200x100 bitmap in
		// 100x100 bounds gets a scale of 1 and is shifted left by 50, so its center shows.
		float scale = Math.max((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
				bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
		shader.setLocalMatrix(m);
		synchronized (PAINT) {
			// The shader is cleared afterward so the shared paint does not keep the bitmap.
			PAINT.setShader(shader);
			// The radius is half the shorter side, so the circle fits in bounds that are not
			// square.
			canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, PAINT);
			PAINT.setShader(null);
		}
	}

	/** The size in pixels the picture is loaded at; by default the view's own size. */
	public void setImageSize(int width, int height) {
		// The longer side is used, because the load crops to one size.
		imageSize = Math.max(width, height);
	}

	/** Loads the picture at the url; until it arrives the placeholder shows. */
	public void setAvatar(final String url, ProfileImageOptions options) {
		this.url = url;
		// A new request cancels any pending one.
		pending = false;
		pendingOptions = null;
		if (url == null) {
			showPlaceholder();
			return;
		}
		showPlaceholder();
		// A size set with setImageSize() wins; otherwise the larger of the view's width and height
		// is used.
		int size = imageSize > 0 ? imageSize : Math.max(getWidth(), getHeight());
		if (size <= 0) {
			// Not laid out yet; load once the view has a size.
			pending = true;
			pendingOptions = options;
			return;
		}
		// cropTo is given one side length, so the bitmap is requested for a square of that size.
		ImageLoader.newSource(url, options).cropTo(size, true).loadBitmap((info, bitmap) -> {
			// Another picture may have been asked for meanwhile.
			if (bitmap != null && url.equals(this.url)) setImageBitmap(bitmap);
		});
	}

	public void setUser(SocialProfile profile) {
		if (profile == null) {
			// The url is forgotten, so a load still in progress will not replace the placeholder.
			clear();
			showPlaceholder();
		} else {
			setAvatar(profile.getAvatarUrl(), ProfileImageOptions.forProfile(profile));
		}
	}

	public void setFriend(AuthorInfo friend) {
		setAvatar(friend.getAvatarUrl(), ProfileImageOptions.defaultUser());
	}

	public void showPlaceholder() {
		setImageResource(R.drawable.avatar);
	}

	/** Removes the picture and forgets the url. */
	public void clear() {
		url = null;
		setImageDrawable(null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Repeats the pending load with its saved options once the view has a real size.
		if (pending && url != null && Math.max(w, h) > 0) setAvatar(url, pendingOptions);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		// Only a drawable that has a bitmap is drawn round; anything else goes through ImageView's
		// normal drawing.
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			// Padding is kept outside the circle.
			Rect bounds = new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
			drawAvatar(bounds, canvas, ((BitmapDrawable) d).getBitmap());
		} else {
			super.onDraw(canvas);
		}
	}
}
