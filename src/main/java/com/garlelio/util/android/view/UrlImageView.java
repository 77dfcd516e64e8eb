/*
 * Image view that shows a placeholder, or nothing, and then downloads and decodes an image from a
 * URL on an AsyncTask. It displays the result only if that URL is still the latest one requested.
 * All instances share one set of decode options. clearImage recycles the displayed bitmap unless
 * it belongs to the placeholder.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.common.res.R;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.util.android.graphics.BitmapUtil;

import java.net.URL;

public class UrlImageView extends ImageView {
	
	/**
	 * Created on first use and shared by all instances; it asks for ARGB_8888 bitmaps.
	 */
	private static BitmapFactory.Options bitmapOptions;
	
	private int placeHolderRes;
	/**
	 * Latest requested URL; finished tasks compare against it to drop stale results.
	 */
	private String currentUrl;
	private final boolean disabled = false;

	public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(attrs);
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs);
	}
	
	public UrlImageView(Context context) {
		super(context);
	}
	
	private void loadAttributes(AttributeSet attrs) {
		// Entry 0 of the styleable is read as a URL, so a URL set in XML starts a download during
		// construction.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UrlImageView);
		String url = a.getString(0);
		if (url != null) {
			setImageUrl(url);
		}
		a.recycle();
	}
	
	/**
	 * Shows the placeholder at once; setImageUrl shows it again at the start of each load.
	 */
	public void setPlaceHolder(int resId) {
		placeHolderRes = resId;
		setImageResource(placeHolderRes);
	}

	public void setImageUrl(String url) {
		// Recorded before the task starts: after setImageUrl(A) then setImageUrl(B), a late result
		// for A no longer matches B and is ignored.
		currentUrl = url;
		if (placeHolderRes != 0) {
			setImageResource(placeHolderRes);
		} else {
			setImageDrawable(null);
		}
		// Each call starts a new task; earlier ones still run to completion, but their results are
		// discarded.
		BitmapLoadTask task = new BitmapLoadTask(url);
		task.execute();
	}
	
	protected class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
		
		private final String url;

		private BitmapLoadTask(String url) {
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... v) {
			Bitmap bitmap = decodeBitmap(v);
			return bitmap;
		}
		
		/**
		 * Any exception, such as a malformed URL or a failed download, is logged and turned into
		 * null.
		 */
		protected Bitmap decodeBitmap(Void... v) {
			try {
				URL imageUrl = new URL(url);
				return BitmapUtil.decodeUrl(imageUrl, getBitmapOptions());
			} catch (Exception e) {
				Log2.logException(e);
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			showBitmap(bitmap);
		}

		protected void showBitmap(Bitmap bitmap) {
			// A null result or a stale URL leaves whatever is on display, such as the placeholder.
			if (bitmap != null && url.equals(currentUrl)) {
				setImageBitmap(bitmap);
			}
		}
	}
	
	protected static BitmapFactory.Options getBitmapOptions() {
		if (bitmapOptions  == null) {
			bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		return bitmapOptions;
	}
	
	/**
	 * Recycles the bitmap on display unless it is the placeholder's, so the caller must ensure nothing else still uses it.
	 */
	public void clearImage() {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			if (b != null && !b.isRecycled() && !isPlaceHolderBitmap(b)) {
				b.recycle();
			}
		}
		setImageDrawable(null);
	}

	private boolean isPlaceHolderBitmap(Bitmap b) {
		// Without a placeholder no bitmap can match, so any displayed bitmap is recycled.
		if (placeHolderRes == 0) {
			return false;
		}
		// Compares by identity against the bitmap behind the placeholder drawable obtained from
		// the resources.
		Drawable placeHolder = getResources().getDrawable(placeHolderRes);
		return placeHolder instanceof BitmapDrawable && ((BitmapDrawable) placeHolder).getBitmap() == b;
	}
	
}
