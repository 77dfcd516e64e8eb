package com.garlelio.sdk.image;

import android.graphics.Bitmap;

import com.garlelio.app.App;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.image.transform.CropTransform;
import com.garlelio.sdk.image.transform.FitTransform;
import com.garlelio.sdk.image.transform.ImageTransform;
import com.garlelio.sdk.image.transform.ResizeTransform;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.util.android.bitmap.BitmapResource;
import com.garlelio.util.pool.BitmapCache;

/**
 * Manages the creation and execution of an ImageRequest, which resolves an image task in order to load an image.
 *
 * The ImageRequest uses a builder design pattern, where once you have one of these ImageRequests, you can control the image task
 * that gets created, it's processing, and the result.
 *
 * When you have an image you want to load, you first need a reference to the image. This is done using
 * newSource(...), which creates an ImageSource of the image. Then you can load the image
 * in different ways using the request.
 *
 * Always first use one of the new request methods like
 *      fitTo
 *      cropTo
 *      resize
 * Then, if you want to set various options for the request, set the options on the request object.
 * After this, you can load the image.
 */
public class ImageLoader {

    /** The shared cache for the image data. */
    private static BitmapCache bitmapCache = new BitmapCache();

    /**
     * Create an image source to do some image work on.
     *
     * @param source Image url to load.
     * @param profile Filter to use for the image, can be null.
     */
    public static ImageSource newSource(String source, ProfileImageOptions profile) {
        // Sources built from a URL keep offlineSource null, and buildTask picks its branch on
        // that.
        return new ImageSource(source, profile);
    }

    /**
     * Create an image source to do some image work on.
     *
     * @param info Image underlying OfflineItemInfo.
     * @param profile Filter to use for the image, can be null.
     */
    public static ImageSource newSource(OfflineItemInfo info, ProfileImageOptions profile) {
        // Sources built from an OfflineItemInfo keep the URL null, so ImageInfo.getSourceUrl
        // returns null for them.
        return new ImageSource(info, profile);
    }

    /**
     * Returns a copy of the given bitmap by calling {@link android.graphics.Bitmap#copy} with
     * mutable set to false.
     */
    private static Bitmap copyBitmap(BitmapResource resource) {
        // A null or invalid resource gives null rather than an exception, so failed loads reach
        // BitmapCallback as a null bitmap.
        if (resource != null && resource.isValid()) {
            // An immutable copy is handed out so the caller holds a Bitmap of its own, independent
            // of the pooled BitmapResource it came from.
            return resource.getBitmap().copy(resource.getBitmap().getConfig(), false);
        } else {
            return null;
        }
    }

    public static interface ResultCallback {
        public void onResult(ImageInfo info, boolean success);
    }

    public static interface BitmapCallback {
        public void onBitmap(ImageInfo info, Bitmap bitmap);
    }

    public static interface ResourceCallback {
        public void onResource(ImageInfo info, BitmapResource resource);
    }

    /**
     * Read-only view of a request. Task-derived values stay null until loadResource or fetchBitmap
     * has built the task.
     */
    public static class ImageInfo {

        private final ImageRequest request;

        private ImageInfo(ImageRequest request) {
            this.request = request;
        }

        /**
         * Tag used to identify the image to load.
         */
        public String getTag() {
            return request.tag;
        }

        /**
         * Max size in pixels of the image to load, either height or width.
         */
        public int getSize() {
            return request.maxSize;
        }

        public String getSourceUrl() {
            return request.source.source;
        }

        /**
         * Path to image file, only set once the task has been built.
         */
        public String getFilePath() {
            // imageTask is replaced each time the request loads, so this reflects the latest
            // build.
            return request.imageTask != null ? request.imageTask.getFilePath() : null;
        }

        /**
         * Underlying offline item used for caching the image, only set once the task has been built.
         */
        public OfflineItemInfo getOfflineRequest() {
            return request.imageTask != null ? request.imageTask.getSource() : null;
        }

        /**
         * Transform of the image, only set once the task has been built.
         */
        public ImageTransform getTransform() {
            return request.imageTask != null ? request.imageTask.getTransform() : null;
        }
    }


    /**
     * Source of an image.
     */
    public static class ImageSource {
        /** Image url. */
        private final String source;
        private final OfflineItemInfo offlineSource;
        private final ProfileImageOptions filter;

        private ImageSource(String source, ProfileImageOptions filter) {
            this.source = source;
            this.offlineSource = null;
            this.filter = filter;
        }

        private ImageSource(OfflineItemInfo offlineSource, ProfileImageOptions filter) {
            this.source = null;
            this.offlineSource = offlineSource;
            this.filter = filter;
        }

        /**
         * Loads the thumbnail-sized variant, not the full image.
         */
        public void load() {
            load(null);
        }

        public void load(ResultCallback callback) {
            thumbnail().loadWithListener(callback);
        }

        /**
         * Generate a request to load this image resized to a certain px size.
         */
        public ImageRequest resize(float width, float height) {
            return new ImageRequest(this, new ResizeTransform(width, height));
        }

        /**
         * Generate a request to load this image with the given crop options.
         * @param size Set size of larger side to be less than or equal to this many pixels.
         * @param square Desired shape, true for square.
         */
        public ImageRequest cropTo(int size, boolean square) {
            return new ImageRequest(this, new CropTransform(square, size));
        }

        /**
         * Generate a request to load this image with the given fit options.
         * @param size Set size of larger side to be less than or equal to this many pixels.
         * @param square Desired shape, true for square.
         */
        public ImageRequest fitTo(int size, boolean square) {
            return new ImageRequest(this, new FitTransform(square, size));
        }

        /**
         * A request for the image as it is, with no resizing; its file is the download itself.
         */
        public ImageRequest original() {
            return new ImageRequest(this, null);
        }

        /**
         * Generate a request to load this image at thumbnail size.
         */
        public ImageRequest thumbnail() {
            // A fixed 10 x 10 resize, so every thumbnail of one source shares one cached file
            // path.
            return new ImageRequest(this, new ResizeTransform(10, 10));
        }
    }


    /**
     * Configure an image request to execute on this source.
     * This can only transform a single image source at a time.
     */
    public static class ImageRequest {

        private final ImageSource source;
        private final ImageTransform transform;
        private String tag;
        private int maxSize;
        private Predicate filter;

        /**
         * Only when this stays true does buildTask pass cachePolicy on to the task's disk policy.
         */
        protected boolean cacheEnabled = true;
        protected OfflineSource cachePolicy = OfflineSource.ONLY_WHEN_SPACE_AVAILABLE;

        private PooledImageTask imageTask;
        private boolean async = true;


        private ImageRequest(ImageSource source, ImageTransform transform) {
            this.source = source;
            this.transform = transform;
        }

        /**
         * Cache policy to apply to the transformed image.
         */
        public ImageRequest setCachePolicy(OfflineSource policy) {
            this.cachePolicy = policy;
            return this;
        }

        /**
         * Set the max size in pixels of one side of the image, either height or width.
         */
        public ImageRequest setSize(int size) {
            this.maxSize = size;
            return this;
        }

        /**
         * Set a tag that can be used to differentiate multiple requests of same image and transform.
         */
        public ImageRequest setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * When true, results are delivered to callbacks on the UI thread.
         */
        public ImageRequest setAsync(boolean async) {
            this.async = async;
            return this;
        }

        /**
         * A custom filter to apply to the returned resource. If the image doesn't match the filter, then the loaded callbacks listener
         * will not be called.
         */
        public ImageRequest setFilter(Predicate filter) {
            this.filter = filter;
            return this;
        }

        /**
         * Just load the image into the cache.
         */
        public void load() {
            loadWithListener(null);
        }

        /**
         * Load the image into the cache.
         * @param callback Invoked with information about the result, can be null.
         */
        public void loadWithListener(final ResultCallback callback) {
            loadResource(new ResourceCallback() {
                @Override
                public void onResource(ImageInfo info, BitmapResource resource) {
                    if (callback != null) {
                        // Success is reported as "a resource was delivered", not the success flag
                        // from the task.
                        callback.onResult(info, resource != null);
                    }
                    if (resource != null) {
                        resource.release(false);
                    }
                }
            });
        }

        /**
         * Load the image synchronously.
         *
         * @return the loaded resource, or null on failure.
         * @see #loadResource
         */
        public BitmapResource fetchBitmap() {
            // Any failure while building or resolving, including the missing-source
            // RuntimeException from build, is logged and turned into a null return.
            try {
                imageTask = buildTask().build();
                return ImageTaskResolver.resolveNow(imageTask);
            } catch (Throwable t) {
                Log2.logException(t);
                return null;
            }
        }

        /**
         * Load the image synchronously.
         *
         * @return a copy of the loaded and transformed bitmap, or null.
         * @see #fetchBitmap
         */
        public Bitmap getBitmap() {
            // The pooled resource is released here once copied; only the copy is returned.
            BitmapResource resource = fetchBitmap();
            Bitmap bitmap = copyBitmap(resource);
            if (resource != null) {
                resource.release(false);
            }
            return bitmap;
        }

        /**
         * Load the image and pass a copy of its bitmap to the callback.
         *
         * @see #getBitmap
         */
        public void loadBitmap(final BitmapCallback callback) {
            loadResource(new ResourceCallback() {
                @Override
                public void onResource(ImageInfo info, BitmapResource resource) {
                    // callback is not null-checked, unlike loadWithListener, so it must be
                    // non-null.
                    Bitmap bitmap = copyBitmap(resource);
                    if (resource != null) {
                        resource.release(false);
                    }
                    callback.onBitmap(info, bitmap);
                }
            });
        }

        /**
         * Load the transformed image and serve it up to the given callback.
         *
         * @param callback will be called for bitmaps, success or failure. Results rejected
         *                 by the filter release the resource instead.
         */
        public void loadResource(final ResourceCallback callback) {
            // One ImageInfo is shared by the listener and the direct path, so the filter and the
            // callback see the same object.
            final ImageInfo info = new ImageInfo(this);
            PooledImageTask.ImageTaskBuilder builder = this.buildTask();
            builder.setListener(new PooledImageTask.TaskListener() {
                @Override
                public boolean accept(PooledImageTask task) {
                    return filter != null ? filter.test(info) : true;
                }

                @Override
                public void onResult(PooledImageTask task, final boolean success, final BitmapResource resource) {
                    deliver(callback, info, success, resource);
                }
            }, async, true);

            try {
                imageTask = builder.build();
                // A resource returned right away is delivered here as a success. A null return
                // delivers nothing on this path.
                BitmapResource finalResource = ImageTaskResolver.resolve(imageTask);
                if (finalResource != null) {
                    deliver(callback, info, true, finalResource);
                }
            } catch (Throwable t) {
                Log2.logException(t);
                // Failures are reported through the same deliver path, so the filter still applies
                // and the callback gets a null resource.
                deliver(callback, info, false, null);
            }
        }

        /**
         * Deliver the result to the callback, on the UI thread when async.
         * Resources rejected by the filter are released instead.
         *
         * @param callback listener for the result.
         * @param success   whether resource was loaded.
         * @param resource  bitmap to deliver.
         */
        private void deliver(final ResourceCallback callback, final ImageInfo info,
                             final boolean success, final BitmapResource resource) {
            // Posts itself to the main thread and returns, so the filter check and the callback
            // below always run on the main thread when async.
            if (async && !App.isMainThread()) {
                App.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(callback, info, success, resource);
                    }
                });
                return;
            }

            if (filter != null && !filter.test(info)) {
                if (resource != null) {
                    // A filtered-out resource is never handed to the callback, so it is released
                    // here to return it to the pool.
                    resource.release(false); // Filtered out, so release the resource.
                }
                return;
            }

            callback.onResource(info, resource);
        }

        /**
         * Create the task builder for this request.
         */
        private PooledImageTask.ImageTaskBuilder buildTask() {
            PooledImageTask.ImageTaskBuilder builder;
            // A URL source takes priority. Otherwise the offline item is used, and build throws if
            // that is also null.
            if (source.source != null) {
                builder = PooledImageTask.ImageTaskBuilder.create(source.source, transform, source.filter);
            } else {
                builder = PooledImageTask.ImageTaskBuilder.create(source.offlineSource, transform, source.filter);
            }
            // maxSize defaults to 0 when setSize was never called.
            builder.setSize(maxSize);
            builder.setTag(tag);
            if (cacheEnabled) {
                // With caching disabled the builder keeps its default disk settings: useDisk false
                // and policy ALWAYS.
                builder.setDiskPolicy(true, cachePolicy);
            }
            return builder;
        }
    }

    public static interface Predicate {
        public boolean test(ImageInfo info);
    }


    /**
     * Get access to the pool that holds the image data.
     */
    public static BitmapCache getBitmapCache() {
        // A single static cache shared by all requests.
        return bitmapCache;
    }

}
