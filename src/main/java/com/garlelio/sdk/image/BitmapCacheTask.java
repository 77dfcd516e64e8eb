/*
 * Produces resized JPEG copies of cached images and decodes local image files into cropped, scaled
 * bitmaps. create screens a PooledImageTask with isCacheStale, and execute compares the source and
 * target file times before it decodes. Decoding reads the bounds first, decodes with the sizer's
 * sample size, optionally fills transparent pixels with white, then scales and centre-crops using
 * the sizer's dimensions. saveBitmap writes the result and reports its size to a listener shared
 * by all tasks.
 */
package com.garlelio.sdk.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.image.sizing.BitmapDecodeException;
import com.garlelio.sdk.image.sizing.BitmapSizeException;
import com.garlelio.sdk.image.sizing.BitmapSizer;
import com.garlelio.sdk.offline.cache.CacheManager;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.offline.cache.OfflineManager;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.sdk.offline.rewrite.FileSaveTask;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.drawable.BitmapDecoder;
import com.garlelio.util.android.work.WorkItem;
import com.garlelio.util.json.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * WorkItem for loading bitmaps from the Cache Manager.
 */
public class BitmapCacheTask extends WorkItem {

	/**
	 * The image request; it supplies the source entry, the target path, the sizer, the save
	 * options and the priority listener.
	 */
	private final PooledImageTask item;

	private final OfflineItemInfo cacheEntry;
	private File targetFile;
	private File file;
	private String path;
	private String targetPath;
	/**
	 * Set in execute: true when the target was already valid or was written during this run.
	 */
	private boolean loaded;

	/**
	 * Called when an image is saved to the cache
	 */
	private static FileSaveTask.SaveListener cacheListener;
	/**
	 * Taken from item.getTransform() at construction; isCacheStale returns true when it is null,
	 * so create never builds a task without one.
	 */
	private final BitmapSizer sizer;

	/**
	 * Returns null whenever isCacheStale is true, meaning there is no transform or the target is
	 * already readable and not older than the source.
	 */
	public static BitmapCacheTask create(PooledImageTask item) {
		if (isCacheStale(item)) {
			return null;
		}

		return new BitmapCacheTask(item);
	}

	private BitmapCacheTask(PooledImageTask item) {
		this.item = item;
		this.cacheEntry = item.getSource();
		this.sizer = item.getTransform();
	}

	/**
	 * Gives 1 when there is no listener, 3 when the listener accepts the item, and 2 otherwise.
	 */
	@Override
	public int getPriority() {
		if (item.getListener() == null) return 1;
		return item.getListener().accept(item) ? 3 : 2;
	}

	/**
	 * True when there is no transform, or when isCacheValid finds the target at getFilePath() up
	 * to date with the source entry's file.
	 */
	public static boolean isCacheStale(PooledImageTask item) {
		// if no transform set, item is invalid
		if (item.getTransform() == null) return true;

		File cache = new File(item.getSource().getPath());
		File target = new File(item.getFilePath());
		return isCacheValid(cache, target);
	}

	private static boolean isCacheValid(File sourceFile, File targetFile) {
		if (isDisabled()) return false;

		// the target is up to date if it is readable and not older than the source
		if (targetFile.exists()) {
			if (!isReadable(targetFile)) return false;
			long targetMod = targetFile.lastModified();
			long sourceMod = sourceFile.lastModified();

			// A zero modification time (as File.lastModified reports when a time is missing)
			// counts as up to date. For example, a target at 5000 against a source at 4000 is
			// valid.
			return targetMod == 0 || sourceMod == 0 || targetMod >= sourceMod;

		} else {
			return false;
		}
	}

	/**
	 * Any Throwable from opening or checking the file counts as unreadable, and the entry is still
	 * released in finally.
	 */
	private static final boolean isReadable(File file) {
		IoUtils.Entry cached = null;
		try {
			cached = ImageLoader.getBitmapCache().openFile(file);
			cached.check();
		} catch (Throwable err) {
			Log2.logException(err);
			return false;
		} finally {
			IoUtils.release(cached);
		}
		return true;
	}

	@Override
	public void execute() {
		path = cacheEntry.getPath();
		file = new File(path);
		targetPath = item.getFilePath();
		targetFile = new File(targetPath);
		// Sets loaded only after the paths and File objects are stored in the fields. When the
		// source file does not exist, the method returns further on without a completion callback.
		loaded = isCacheValid(file, targetFile);

		if (loaded) { // no need to do anything else
			TaskCallbacks.onComplete(this, true);
			return;
		}

		// nothing to resize without the source file
		if (!file.exists()) return;

		Bitmap b = null;
		boolean resized = false;
		// dropit decides whether the entry is passed to CacheManager.markDownloaded when nothing
		// is saved.
		boolean dropit = false;
		try {
			b = decode(path, sizer);
		} catch (BitmapSizeException err) {
			// bitmap resized to 0 and won't display
			dropit = true;
			Log2.logException(err);
		} catch (IOException err) {
			// A missing file leaves the entry alone, while other IO failures drop it. An
			// OutOfMemoryError is neither logged nor dropped.
			dropit = !(err instanceof FileNotFoundException);
			Log2.logException(err);
		} catch (BitmapDecodeException err) {
			// failed to crop the decoded bitmap
			Log2.logException(err);
		} catch (OutOfMemoryError err) {
			// not enough memory to decode the image
		} catch (Throwable err) {
			Log2.logException(err);
		}
		// A null bitmap from an empty source file (length 0) also drops the entry.
		if (b != null) {
			resized = save(item, b);
		} else if (file.length() == 0) {
			dropit = true;
		}

		// The decoded bitmap is recycled here whether or not the save succeeded, so it is not used
		// after this line.
		if (b != null && !b.isRecycled()) b.recycle();
		if (resized) {
			loaded = true;
		} else if (dropit) {
			CacheManager.markDownloaded(cacheEntry);
		}

		TaskCallbacks.onComplete(this, resized);
	}

	/**
	 * Passes -1, which turns transparency removal on.
	 */
	public static Bitmap decode(final String path, final BitmapSizer sizer) throws IOException, BitmapSizeException, OutOfMemoryError, BitmapDecodeException {
		return decodeSampled(path, sizer, -1);
	}

	/**
	 * Decodes the image, returning null instead of throwing on any error.
	 */
	public static Bitmap decodeOrNull(final String path, final BitmapSizer sizer) {
		try {
			return decode(path, sizer);
		} catch (Throwable t) {
			Log2.logException(t);
			return null;
		}
	}

	/**
	 * @param removeTransparency Changes transparent portions of the bitmap to an opaque white.
	 */
	public static Bitmap decodeSampled(final String path, final BitmapSizer sizer, int removeTransparency) throws IOException, BitmapSizeException, OutOfMemoryError, BitmapDecodeException {
		// Any non-zero value turns transparency removal on. The stream stays open across both
		// decode passes so they share one file descriptor, and the finally block closes it and
		// recycles the intermediate bitmap.
		boolean removeAlpha = removeTransparency != 0;
		Bitmap trimmed = null;
		Bitmap retrieved = null;
		boolean hasAlpha = true;
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);

			// get bitmap size before loading
			final BitmapFactory.Options resize = new BitmapFactory.Options();
			resize.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are allocated.
			BitmapFactory.decodeFileDescriptor(in.getFD(), null, resize);

			// don't continue resizing if original bitmap was invalid
			final int w = resize.outWidth;
			final int h = resize.outHeight;
			if (w <= 0 || h <= 0)
				return null;

			// decode with the sizer's sample size
			BitmapFactory.Options resized = new BitmapFactory.Options();
			resized.inDither = false;
			// The sample size comes from the full source size, so outWidth and outHeight after
			// this decode are the reduced dimensions that the scale and crop below are based on.
			resized.inSampleSize = sizer.getSampleSize(w, h);
			resized.inScaled = false; // prevents density scaling
			resized.inPreferredConfig = Bitmap.Config.ARGB_8888;
			if (AndroidVersion.isAtLeastHoneycomb()) enableMutable(resized);

			retrieved = BitmapDecoder.decodeFileDescriptor(in.getFD(), resized);

			if (resized.outWidth <= 0 || resized.outHeight <= 0) {
				throw new BitmapSizeException(resized.outWidth, resized.outHeight);
			}

			// The stream is closed and set to null once the pixels are in memory, so the finally
			// block closes nothing twice.
			org.apache.commons.io.IOUtils.closeQuietly(in);
			in = null;

			if (retrieved == null) return retrieved;
			// skip discard alpha rendering when the source file is a jpeg
			hasAlpha = retrieved.hasAlpha() && !resized.outMimeType.endsWith("jpeg");
			// The in-place fill needs a mutable bitmap, which enableMutable requests on Honeycomb
			// and later. Otherwise the white background is added after cropping instead.
			if (removeAlpha && hasAlpha && retrieved.isMutable()) {
				// render white behind the transparent pixels of the original
				Canvas draw = new Canvas(retrieved);
				// DST_ATOP with opaque white composites the existing pixels over white and leaves
				// every pixel opaque. Clearing removeAlpha then skips the second white pass.
				draw.drawColor(Color.WHITE, PorterDuff.Mode.DST_ATOP);
				removeAlpha = false;
			}

			// find scaling and calculate centered region to crop bitmap from
			final Matrix m = new Matrix();
			float scale = sizer.getScale(resized.outWidth, resized.outHeight);
			int ww = sizer.getWidth(resized.outWidth, resized.outHeight, scale);
			int hh = sizer.getHeight(resized.outWidth, resized.outHeight, scale);
			// This converts the sizer's output size back into source pixels. For example, ww 101
			// at scale 0.3 gives 336.67 plus 0.999, truncated to 337.
			int scaledWidth = (int) (ww / scale + 0.999f); // 0.999 effectively rounds up
			int scaledHeight = (int) (hh / scale + 0.999f); // 0.999 effectively rounds up
			boolean filter = scale != 1;
			if (filter)
				m.postScale(scale, scale);

			// This centres the crop. An outWidth of 400 with a scaledWidth of 200 gives x = 100,
			// and an oversized crop is clamped to 0.
			int x = (resized.outWidth - scaledWidth) >> 1;
			int y = (resized.outHeight - scaledHeight) >> 1;
			if (x < 0) x = 0;
			if (y < 0) y = 0;

			try {
				trimmed = Bitmap.createBitmap(retrieved, x, y, scaledWidth, scaledHeight, m, filter);
			} catch (IllegalArgumentException e) {
				throw new BitmapDecodeException(e);
			}

			// Runs only when the in-place fill was skipped: the cropped bitmap is drawn onto a
			// white bitmap of the same size and config, which replaces it.
			if (removeAlpha && hasAlpha && trimmed.hasAlpha()) {
				Bitmap background = Bitmap.createBitmap(trimmed.getWidth(), trimmed.getHeight(), trimmed.getConfig());
				background.eraseColor(Color.WHITE);
				Canvas draw = new Canvas(background);
				draw.drawBitmap(trimmed, new Matrix(), null);
				trimmed.recycle();
				trimmed = background;
			}
		}
		finally
		{
			org.apache.commons.io.IOUtils.closeQuietly(in);
			// The intermediate bitmap is recycled unless it is the same object as the one being
			// returned.
			if (retrieved != null && retrieved != trimmed && !retrieved.isRecycled())
				retrieved.recycle();
		}
		return trimmed;
	}

	/**
	 * Any Throwable from the region decode is logged and turned into null.
	 */
	@TargetApi(10)
	public static Bitmap decodeRegion(BitmapRegionDecoder decoder, BitmapSizer sizer, int removeTransparency, Rect region) {
		try {
			return decodeRegionSampled(decoder, sizer, removeTransparency, region);
		} catch (Throwable e) {
			Log2.logException(e);
			return null;
		}
	}

	/**
	 * @param removeTransparency Changes transparent portions of the bitmap to an opaque white.
	 */
	@TargetApi(10)
	public static Bitmap decodeRegionSampled(BitmapRegionDecoder decoder, BitmapSizer sizer, int removeTransparency, Rect region) throws BitmapSizeException, BitmapDecodeException {
		// Mirrors decodeSampled, but the size comes from the region rectangle and the caller owns
		// the decoder, so there is no stream to close.
		boolean removeAlpha = removeTransparency != 0;
		Bitmap trimmed = null;
		Bitmap retrieved = null;
		boolean hasAlpha = true;
		try {
			// get bitmap size before loading
			final int w = region.width();
			final int h = region.height();
			if (w <= 0 || h <= 0)
				return null;

			// decode with the sizer's sample size
			BitmapFactory.Options resized = new BitmapFactory.Options();
			resized.inDither = false;
			// The sample size is chosen from the region's size, not from the whole image.
			resized.inSampleSize = sizer.getSampleSize(w, h);
			resized.inScaled = false; // prevents density scaling
			resized.inPreferredConfig = Bitmap.Config.ARGB_8888;
			if (AndroidVersion.isAtLeastHoneycomb()) enableMutable(resized);

			// After this call, outWidth and outHeight describe the sampled region and drive the
			// same scale and centre-crop steps as decodeSampled.
			retrieved = BitmapDecoder.decodeRegion(region, decoder, resized);

			if (resized.outWidth <= 0 || resized.outHeight <= 0) {
				throw new BitmapSizeException(resized.outWidth, resized.outHeight);
			}

			if (retrieved == null) return retrieved;
			// skip discard alpha rendering when the source file is a jpeg
			hasAlpha = retrieved.hasAlpha() && !resized.outMimeType.endsWith("jpeg");
			if (removeAlpha && hasAlpha && retrieved.isMutable()) {
				// render white behind the transparent pixels of the original
				Canvas draw = new Canvas(retrieved);
				draw.drawColor(Color.WHITE, PorterDuff.Mode.DST_ATOP);
				removeAlpha = false;
			}

			// find scaling and calculate centered region to crop bitmap from
			final Matrix m = new Matrix();
			float scale = sizer.getScale(resized.outWidth, resized.outHeight);
			int ww = sizer.getWidth(resized.outWidth, resized.outHeight, scale);
			int hh = sizer.getHeight(resized.outWidth, resized.outHeight, scale);
			int scaledWidth = (int) (ww / scale + 0.999f); // 0.999 effectively rounds up
			int scaledHeight = (int) (hh / scale + 0.999f); // 0.999 effectively rounds up
			boolean filter = scale != 1;
			if (filter)
				m.postScale(scale, scale);

			int x = (resized.outWidth - scaledWidth) >> 1;
			int y = (resized.outHeight - scaledHeight) >> 1;
			if (x < 0) x = 0;
			if (y < 0) y = 0;

			try {
				trimmed = Bitmap.createBitmap(retrieved, x, y, scaledWidth, scaledHeight, m, filter);
			} catch (IllegalArgumentException e) {
				throw new BitmapDecodeException(e);
			}

			if (removeAlpha && hasAlpha && trimmed.hasAlpha()) {
				Bitmap background = Bitmap.createBitmap(trimmed.getWidth(), trimmed.getHeight(), trimmed.getConfig());
				background.eraseColor(Color.WHITE);
				Canvas draw = new Canvas(background);
				draw.drawBitmap(trimmed, new Matrix(), null);
				trimmed.recycle();
				trimmed = background;
			}
		}
		finally
		{
			if (retrieved != null && retrieved != trimmed && !retrieved.isRecycled())
				retrieved.recycle();
		}
		return trimmed;
	}

	/**
	 * Called only behind the Honeycomb check. inMutable is what allows the in-place white fill
	 * above.
	 */
	@TargetApi(11)
	private static void enableMutable(BitmapFactory.Options o) {
		o.inMutable = true;
	}

	public PooledImageTask getItem() {
		return this.item;
	}

	/**
	 * Writes to the item's target path using the item's filter options.
	 */
	public static boolean save(PooledImageTask item, Bitmap bm) {
		return saveBitmap(item.getFilePath(), bm, item.getFilter());
	}

	/**
	 * Returns true only if the JPEG was written, flushed, synced, measured and reported without
	 * any Throwable. The bitmap-cache entry is opened before writing and released in finally.
	 */
	public static boolean saveBitmap(String path, Bitmap bm, ProfileImageOptions options) {
		FileOutputStream out = null;
		IoUtils.Entry ent = null;
		boolean drawn = false;
		try {
			out = new FileOutputStream(path);
			ent = ImageLoader.getBitmapCache().openPath(path);
			// save thumbnail
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			// The file is synced to disk before its size is read, so sizeOf and the listener see
			// the complete file.
			out.getFD().sync();

			// size of the saved file
			long size = org.apache.commons.io.FileUtils.sizeOf(new File(path));

			// Runs after each successful write to this path, before the listener is told.
			OfflineManager.deleteKey(path, options);

			// The listener is a static field, so it receives saves from every task and from direct
			// saveBitmap calls.
			if (cacheListener != null)
				cacheListener.onSaved(path, size);

			drawn = true;

		} catch (Throwable err) {
			Log2.logException(err);
		} finally {
			IoUtils.release(ent);
			org.apache.commons.io.IOUtils.closeQuietly(out);
		}
		return drawn;
	}

	/**
	 * Replaces the single listener shared by all saves; passing null stops notifications.
	 */
	public static void setSaveListener(FileSaveTask.SaveListener listener) {
		BitmapCacheTask.cacheListener = listener;
	}

	/**
	 * isCacheValid returns false at once whenever this is true.
	 */
	private static boolean isDisabled() {
		return false;
	}
}
