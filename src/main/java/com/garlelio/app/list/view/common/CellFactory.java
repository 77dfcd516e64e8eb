/*
 * Picks a layout object for each list item and caches one instance per numeric type code.
 * selectCell turns the item's traits (recommendations mode, cover view, position, card type,
 * image, video, premium, grid width) into a code, and createCell returns the single shared,
 * host-bound instance for that code, so all items given the same code share one object.
 * lastShownPositions records where codes 6 and 5 were last chosen so those cells stay spaced
 * apart, and resetShownFrom trims that record. bindAll rebinds every instance created so far to
 * the host.
 */
package com.garlelio.app.list.view.common;

import android.content.res.Resources;
import android.util.SparseIntArray;

import com.garlelio.app.list.view.cell.layout.ImageEdgeAttributionCell;
import com.garlelio.app.list.view.cell.layout.ImageEdgeCell;
import com.garlelio.app.list.view.cell.layout.InsetCellLayout;
import com.garlelio.app.list.view.cell.layout.LargeThumbCell;
import com.garlelio.app.list.view.cell.layout.LargeThumbTopCell;
import com.garlelio.app.list.view.cell.layout.PlainCell;
import com.garlelio.app.list.view.cell.layout.SelectedCell;
import com.garlelio.app.list.view.cell.layout.SelectedLargeCell;
import com.garlelio.app.list.view.cell.layout.ShadowCellLayout;
import com.garlelio.app.list.view.cell.layout.StandardCellLayout;
import com.garlelio.app.list.view.cell.layout.TextCell;
import com.garlelio.app.list.view.cell.layout.TextTopCell;
import com.garlelio.app.list.view.cell.layout.ThumbCell;
import com.garlelio.app.list.view.cell.layout.ThumbTopCell;
import com.garlelio.app.list.view.cell.layout.ThumbnailCellLayout;
import com.garlelio.app.list.view.cell.layout.ThumbnailInsetCellLayout;
import com.garlelio.app.list.view.cell.layout.BaseCellLayout;
import com.garlelio.app.list.view.cell.layout.CompactTextCell;
import com.garlelio.app.list.view.cell.layout.WideCellLayout;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemImage;
import com.garlelio.sdk.item.ItemText;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.json.Dimensions;

import java.util.ArrayList;

public class CellFactory {
	
	/**
	 * Holds every instance createCell has built, in creation order, so bindAll can reach them
	 * without checking each lazy field.
	 */
	private final ArrayList<BaseCellLayout> cells = new ArrayList<BaseCellLayout>();
	/**
	 * Keys are the type codes 6 and 5, and values are adapter positions; a missing key reads as 0.
	 */
	private final SparseIntArray lastShownPositions = new SparseIntArray();
	/**
	 * Scratch size reused on every selectCell call and handed to fitImage, so it is zeroed at the
	 * start of each selection.
	 */
	private final Dimensions layoutState = new Dimensions();

	private final CellModel host;

	/**
	 * A null host fails here at once, instead of later inside createCell or bindAll.
	 */
	public CellFactory(CellModel host) {
		if (host == null) {
			throw new NullPointerException();
		}
		this.host = host;
	}
	
	/**
	 * Cells created later are bound in addCell, so this only needs to cover the cells already in
	 * the list.
	 */
	public void bindAll() {
		for (int i = 0, size = cells.size(); i < size; i++) {
			BaseCellLayout cell = cells.get(i);
			cell.bind(host);
		}
	}

	/**
	 * Checks run top to bottom and the first match returns. Example: with hasRecs false, cardType
	 * 0, no title-only text, not a video, an image with a nonzero media type and grid false, the
	 * result is code 2 (16 if premium) when the image fits that cell, and code 1 (15 if premium)
	 * otherwise.
	 */
	public BaseCellLayout selectCell(Item2 item, int cardType, int position, boolean coverView,
									 int width, boolean grid, int adapterPosition, ItemText itemText, boolean hasRecs) {
		layoutState.width = 0;
		layoutState.height = 0;
		ItemImage item_image = item.getImage();
		boolean itemHasImage = item.hasImage(false);

		// In recommendations mode a title-only text wins first, then cover view, then positions 0
		// to 3; position 4 or higher falls through to the final code 1 or 15.
		if (hasRecs) {
			if (itemText != null && itemText.hasTitleOnly()) {
				return createCell(itemHasImage ? 14 : 13);
			}
			if (coverView) {
				// A video whose URL is shorter than 15 characters or names a .jpg, .png, .gif or
				// .jpeg file takes code 7 or 19; other videos and non-videos take code 8 or 20.
				if (item.isVideo() && !isNonImageLink(item)) {
					return createCell(item.isPremium() ? 19 : 7);
				}
				return createCell(item.isPremium() ? 20 : 8);
			}
			switch (position) {
				case 0:
					// Only a non-video item without an image gets code 11; every other item gets
					// code 12.
					return createCell(!item.isVideo() && !itemHasImage ? 11 : 12);
				case 1:
					return createCell(itemHasImage ? 14 : 13);
				case 2:
					return createCell(item.isPremium() ? 20 : 8);
				case 3:
					if (isNonImageLink(item)) {
						return createCell(item.isPremium() ? 20 : 8);
					}
					return createCell(item.isPremium() ? 19 : 7);
				default:
					break;
			}
		} else {
			// Card type 1 takes precedence over every other check outside recommendations mode.
			if (cardType == 1) {
				return createCell(9);
			}
			if (itemText != null && itemText.hasTitleOnly()) {
				return createCell(item.isPremium() ? 15 : 1);
			}
			if (item.isVideo()) {
				return createCell(item.isPremium() ? 17 : 3);
			}
			// Because && binds tighter than ||, this reads as: has an image, and either the media
			// type is nonzero or the screen is high density and the item is media.
			if (itemHasImage && (item.getMediaType() != 0 || DensityUtils.isHighDensity() && item.isMedia())) {
				if (grid && width >= 2) {
					SparseIntArray lastShownPositions = this.lastShownPositions;
					int lastShownTile = lastShownPositions.get(6); // The last position where a tile cell was shown
					int lastShownArticle = lastShownPositions.get(5); // The last position where a compact cell was shown

					// Tile and compact cells are shown again only four or more positions after the last one
					if (createCell(6).fitImage(item_image, layoutState, false) && lastShownTile == 0
							|| adapterPosition - lastShownTile >= 4 && item.hasImageSize(30)) {
						// By precedence the test reads as (fits, and no tile recorded yet) or (at
						// least four positions since the last tile, and the image passes
						// hasImageSize(30)). Example: last tile at 10, now at 14, a qualifying
						// image, so 14 - 10 = 4 gives a tile and records 14; at 12 only the first
						// alternative could apply. createCell(6) runs even when this test fails,
						// so code 6 gets built.
						lastShownPositions.put(6, adapterPosition);
						return createCell(item.isPremium() ? 18 : 6);
					}
					if (!item.isPremium() && createCell(5).fitImage(item_image, layoutState, false) && lastShownArticle == 0
							|| adapterPosition - lastShownArticle >= 4) {
						// This is the same pattern for code 5: the non-premium and fit checks sit
						// only on the left side of ||, so four or more positions since the last
						// compact cell is enough on its own.
						lastShownPositions.put(5, adapterPosition);
						return createCell(5);
					}
				}
				// The third argument is true when the item has video or is media.
				if (createCell(2).fitImage(item_image, layoutState, item.hasVideo(false) || item.isMedia())) {
					return createCell(item.isPremium() ? 16 : 2);
				}
			}
		}
		// This is the fallback for every case not matched above.
		return createCell(item.isPremium() ? 15 : 1);
	}

	// Lazy initialization of cells
	private ShadowCellLayout largeImageCell;
	private ImageEdgeCell titleCell;
	private LargeThumbCell basicCell;
	private SelectedLargeCell mediumCell;
	private TextCell articleCell;
	private PlainCell compactCell;
	private LargeThumbTopCell videoCell;
	private SelectedCell plainCell;
	private ThumbnailInsetCellLayout bannerCell;
	private ThumbCell photoCell;
	private ThumbTopCell mixedCell;
	private ThumbnailCellLayout headerCell;
	private WideCellLayout singleCell;
	private InsetCellLayout wideCell;
	private StandardCellLayout cardCell;
	private TextTopCell gridCell;
	private CompactTextCell thumbnailCell;
	private ImageEdgeAttributionCell listCell;

	/**
	 * Each code maps to one field, which is constructed with the host's resources, bound and
	 * registered the first time it is requested. Codes 4 and 10, and any code not listed, return
	 * null. selectCell requests none of these.
	 */
	private BaseCellLayout createCell(int type) {
		// The resources are read on every call, even when the instance already exists.
		Resources r = host.getResources();
		switch (type) {
		case 1:
			{
				if (largeImageCell == null) {
					largeImageCell = new ShadowCellLayout(r, host);
					addCell(largeImageCell);
				}
				return largeImageCell;
			}
		case 2:
			{
				if (titleCell == null) {
					titleCell = new ImageEdgeCell(r, host);
					addCell(titleCell);
				}
				return titleCell;
			}
		case 3:
			{
				if (basicCell == null) {
					basicCell = new LargeThumbCell(r, host);
					addCell(basicCell);
				}
				return basicCell;
			}
		case 5:
			{
				if (mediumCell == null) {
					mediumCell = new SelectedLargeCell(r, host);
					addCell(mediumCell);
				}
				return mediumCell;
			}
		case 6:
			{
				if (articleCell == null) {
					articleCell = new TextCell(r, host);
					addCell(articleCell);
				}
				return articleCell;
			}
		case 7:
			{
				if (thumbnailCell == null) {
					thumbnailCell = new CompactTextCell(r, host);
					addCell(thumbnailCell);
				}
				return thumbnailCell;
			}
		case 8:
			{
				if (gridCell == null) {
					gridCell = new TextTopCell(r, host);
					addCell(gridCell);
				}
				return gridCell;
			}
		case 9:
			{
				if (videoCell == null) {
					videoCell = new LargeThumbTopCell(r, host);
					addCell(videoCell);
				}
				return videoCell;
			}
		case 11:
			{
				if (listCell == null) {
					listCell = new ImageEdgeAttributionCell(r, host);
					addCell(listCell);
				}
				return listCell;
			}
		case 12: {
			if (plainCell == null) {
				plainCell = new SelectedCell(r, host);
				addCell(plainCell);
			}
			return plainCell;
		}
		case 13: {
			if (bannerCell == null) {
				bannerCell = new ThumbnailInsetCellLayout(r, host);
				addCell(bannerCell);
			}
			return bannerCell;
		}
		case 14: {
			if (compactCell == null) {
				compactCell = new PlainCell(r, host);
				addCell(compactCell);
			}
			return compactCell;
		}
		case 15: {
			if (photoCell == null) {
				photoCell = new ThumbCell(r, host);
				addCell(photoCell);
			}
			return photoCell;
		}
		case 16: {
			if (mixedCell == null) {
				mixedCell = new ThumbTopCell(r, host);
				addCell(mixedCell);
			}
			return mixedCell;
		}
		case 17: {
			if (headerCell == null) {
				headerCell = new ThumbnailCellLayout(r, host);
				addCell(headerCell);
			}
			return headerCell;
		}
		case 18: {
			if (singleCell == null) {
				singleCell = new WideCellLayout(r, host);
				addCell(singleCell);
			}
			return singleCell;
		}
		case 19: {
			if (cardCell == null) {
				cardCell = new StandardCellLayout(r, host);
				addCell(cardCell);
			}
			return cardCell;
		}
		case 20: {
			if (wideCell == null) {
				wideCell = new InsetCellLayout(r, host);
				addCell(wideCell);
			}
			return wideCell;
		}

		}
		return null;
	}

	/**
	 * The cell is bound before it is stored, so a new cell is ready at once, and bindAll can
	 * rebind it later.
	 */
	private void addCell(BaseCellLayout cellLayout) {
		cellLayout.bind(host);
		cells.add(cellLayout);
	}
	
	public void resetShownFrom(int startingAdapterPosition) {
		// A start of 0 means the whole list is being rebuilt, so the record of where codes 5 and 6
		// were shown is cleared.
		if (startingAdapterPosition == 0) {
			lastShownPositions.clear();
		} else {
			final SparseIntArray positions = lastShownPositions;
			for (int i = positions.size() - 1; i >= startingAdapterPosition; --i) {
				positions.delete(positions.keyAt(i));
			}
		}
	}
	
	private boolean isNonImageLink(Item2 item) {
		String itemUri = item.getUrl();
		if (org.apache.commons.lang3.StringUtils.length(itemUri) >= 15) {
			return !org.apache.commons.lang3.StringUtils.contains(itemUri, ".jpg") && !org.apache.commons.lang3.StringUtils.contains(itemUri, ".png") && !org.apache.commons.lang3.StringUtils.contains(itemUri,  ".gif") && !org.apache.commons.lang3.StringUtils.contains(itemUri, ".jpeg");
		}
		return false;
	}

}
