package com.garlelio.app.list.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.owen.AgainPro.R;
import com.garlelio.sdk.item.Item2;

public interface CellAssets {
	
	/**
	 * One shared attribute array holding the tiled state.
	 */
	public static final int[] tiledStateAttrs = new int[] { R.attr.state_tiled };
	
	public static interface ChangeListener {
		void onChanged();
	}
	
	public static interface SelectionListener {
		public boolean isItemSelected(String nid);
		public void onItemTapped(String url, Item2 urlItem, boolean selected);
	}

	/**
	 * Icons loaded once and shared by cells.
	 */
	static class CellImages {
		
		public final Drawable favoriteFlag;
		public final Drawable favoriteFlagTile;
		public final Bitmap videoPlayIcon;

		public CellImages(Context context) {
			Resources res = context.getResources();

			favoriteFlag = res.getDrawable(R.drawable.sel_favorite_flag);
			// A drawable from resources starts with empty bounds and would draw nothing. Setting
			// its intrinsic size lets cells draw it directly.
			favoriteFlag.setBounds(0, 0, favoriteFlag.getIntrinsicWidth(), favoriteFlag.getIntrinsicHeight());

			favoriteFlagTile = res.getDrawable(R.drawable.sel_favorite_flag_tile);
			favoriteFlagTile.setBounds(0, 0, favoriteFlagTile.getIntrinsicWidth(), favoriteFlagTile.getIntrinsicHeight());
			// The play icon is kept as a decoded bitmap, not a drawable.
			videoPlayIcon = BitmapFactory.decodeResource(res, R.drawable.video_play);
		}
	}
}
