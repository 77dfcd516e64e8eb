/*
 * Loads an icon from a set of density-keyed URLs. It picks the URL for the screen density, fetches
 * it through ImageLoader with a permanent offline cache, decodes it scaled from the asset's dpi to
 * the screen dpi, and hands a sized BitmapDrawable to the callback on the main thread. The last
 * drawable and the dpi it was made for are kept, so a repeat load at the same dpi answers at once,
 * while a load at a new dpi makes any pending result from an earlier load be dropped.
 */
package com.garlelio.sdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.app.App;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.image.ImageLoader;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;

public class IconImage {

    /**
     * JsonNode with keys "1x", "1_33x", "1_5x", "2x", "3x", "4x"
     * 1x = 160 dpi
     * 1_33x = 213 dpi
     * 1_5x = 240 dpi
     * 2x = 320 dpi
     * 3x = 480 dpi
     * 4x = 640 dpi
     */
    private final ObjectNode urls;

    /**
     * drawable and density together form the cache; density is set when a load starts, before the
     * image exists.
     */
    private BitmapDrawable drawable;
    private int density;

    public IconImage(ObjectNode urls) {
        this.urls = urls;
    }

    public ObjectNode getUrls() {
        return urls;
    }

    public void load(Context context, LoadCallback callback) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int currentDensity = displayMetrics.densityDpi;
        // A cached drawable is reused only for the same densityDpi, and the callback then runs
        // synchronously on the caller's thread.
        if (drawable != null && density == currentDensity) {
            if (callback != null) {
                callback.onLoaded(drawable);
            }
        } else {
            // Resetting these here lets applyBitmap reject a result that arrives for an older dpi.
            drawable = null;
            density = currentDensity;

            String densityKey = pickDensityKey(displayMetrics.density, urls);
            String url = urls.get(densityKey).asText();
            // The asset's nominal dpi later becomes inDensity, so the decoder scales from it.
            int asset = densityToDpi(densityKey);
            ImageLoader.newSource(url, ProfileImageOptions.permanent())
                    .original().setCachePolicy(OfflineSource.ALWAYS)
                    .loadWithListener(new ImageLoader.ResultCallback() {
                        @Override
                        public void onResult(ImageLoader.ImageInfo image, boolean fromCache) {
                            decode(context, image.getOfflineRequest().getPath(), asset, currentDensity,
                                    callback);
                        }
                    });
        }
    }

    private void decode(Context context, final String path, final int density, final int currentDpi, final LoadCallback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inScreenDensity = currentDpi;
        options.inTargetDensity = currentDpi;
        // With inScaled, the decoder scales by target dpi over source dpi: a 3x asset (480) on a
        // 420 dpi screen is scaled by 420/480 = 0.875.
        options.inDensity = density;
        options.inScaled = true;

        final Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Throwable t) {
            Log2.logException(t);
            // A decode that throws is logged, and the callback is then never called.
            return;
        }

        if (App.isMainThread()) {
            applyBitmap(context, bitmap, currentDpi, callback);
        } else {
            App.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyBitmap(context, bitmap, currentDpi, callback);
                }
            });
        }
    }

    private void applyBitmap(final Context context, final Bitmap bitmap,
                     final float currentDensity, final LoadCallback callback) {
        // skip if the density changed since this load started
        if (currentDensity != density) return;

        drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());

        if (callback != null) {
            callback.onLoaded(drawable);
        }
    }

    /**
     * The buckets rise by scale factor, and 1_33x is chosen only when the urls contain it, so a
     * density of 1.3125 gives 1_33x, or 1_5x without that key; anything above 3 gives 4x.
     */
    private static String pickDensityKey(float x, ObjectNode urls) {
        if (x <= 1) return "1x";
        if (x <= 1.34 && urls.has("1_33x")) return "1_33x";
        if (x <= 1.5) return "1_5x";
        if (x <= 2) return "2x";
        if (x <= 3) return "3x";
        return "4x";
    }

    /**
     * Turns a key back into the dpi listed in the urls comment; an unknown key trips a debug
     * assertion and falls back to 640.
     */
    private static int densityToDpi(String key) {
        if (key.equals("1x")) return 160;
        if (key.equals("1_33x")) return 213;
        if (key.equals("1_5x")) return 240;
        if (key.equals("2x")) return 320;
        if (key.equals("3x")) return 480;
        if (key.equals("4x")) return 640;
        Log2.debugAssert("unexpected value " + key);
        return 640;
    }

    public interface LoadCallback {
        void onLoaded(BitmapDrawable image);
    }
}
