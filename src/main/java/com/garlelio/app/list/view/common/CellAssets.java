/*
 * Groups shared resources for list cells: a one-entry state set holding the tiled state attribute,
 * two listener callbacks, and a holder that loads two favorite-flag drawables and a play bitmap
 * from resources when it is constructed.
 */
package com.garlelio.app.list.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.owen.AgainPro.R;
import com.garlelio.sdk.item.Item2;

public interface CellAssets {
	
	public static final int[] tiledStateAttrs = new int[] { R.attr.state_tiled };
	
	public static interface ChangeListener {
		void onChanged();
	}
	
	public static interface SelectionListener {
		public boolean isItemSelected(String nid);
		public void onItemTapped(String url, Item2 urlItem, boolean selected);
	}

	public static class CellImages {
		
		public final Drawable iconDrawable;
		public final Drawable altIconDrawable;
		public final Bitmap bitmap;

		public CellImages(Context context) {
			Resources res = context.getResources();

			iconDrawable = res.getDrawable(R.drawable.sel_favorite_flag);
			// Each drawable's bounds are set to its intrinsic size because a Drawable draws into
			// its bounds, which start out empty.
			iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());

			altIconDrawable = res.getDrawable(R.drawable.sel_favorite_flag_tile);
			altIconDrawable.setBounds(0, 0, altIconDrawable.getIntrinsicWidth(), altIconDrawable.getIntrinsicHeight());
			bitmap = BitmapFactory.decodeResource(res, R.drawable.video_play);
		}
	}
}
