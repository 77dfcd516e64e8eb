/*
 * PooledImageTask holds the settings for one image load and derives the cache file path for it.
 * ImageTaskBuilder.build takes a task from a shared static pool, or makes a new one, and copies
 * the builder's fields into it through apply. It then resets the builder and returns it to its own
 * static pool. recycle clears a task and puts it back in the task pool. After that, every getter
 * throws until a later build runs apply on the task again. Two tasks are equal when their file
 * path, size and tag match.
 */
package com.garlelio.sdk.image;

import android.os.Bundle;

import com.garlelio.sdk.image.transform.ImageTransform;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.util.android.bitmap.BitmapResource;
import com.garlelio.util.pool.StringBuilderPool;

import java.io.File;
import java.util.ArrayList;

/**
 * A one time use image request with pooling.
 *
 * Recycle the request so it is reused from the pool.
 *
 * @see ImageLoader
 *
 */
@Deprecated
public class PooledImageTask {

	/**
	 * Recycled tasks waiting for reuse. obtain removes from the front and recycle appends to the
	 * end.
	 */
	private static final ArrayList<PooledImageTask> pool = new ArrayList<PooledImageTask>();

	/**
	 * Idle builders. create removes from the front and reset appends to the end.
	 */
	private static final ArrayList<ImageTaskBuilder> builderPool = new ArrayList<ImageTaskBuilder>();

    private OfflineItemInfo offlineRequest;
    private int size;
    private ProfileImageOptions filter;
    private boolean useDisk;
    private OfflineSource diskPolicy;
    private String tag;
    private String filePath;
    private ImageTransform transform;
    private boolean cacheOnly;
    private boolean networkAllowed = true;
    private TaskListener listener;
    private Bundle extras;
    private boolean recycled = false;

	/**
	 * Clears the recycled flag first, so the getters work again on a task that came back from the
	 * pool.
	 */
	private void apply(ImageTaskBuilder builder) {
		recycled = false;
		offlineRequest = builder.source;
		size = builder.size;
		filter = builder.filter;
		useDisk = builder.useDisk;
		diskPolicy = builder.diskPolicy;
		listener = builder.listener;
		tag = builder.tag;
        transform = builder.transform;
        extras = builder.extras;
        cacheOnly = builder.cacheOnly;
        networkAllowed = builder.networkAllowed;

        // With a transform, the path depends on the output size, so each size gets its own file.
        // For example, directory "d", id "42" and a 100 by 50 transform give "d/42_100-50.jpg".
        if (transform != null) {
            // Specify differently transformed cached images of the same image.
            StringBuilder sb = StringBuilderPool.obtain();
            // offlineRequest cannot be null here, because build rejects a builder with no source
            // before it calls apply.
            sb.append(offlineRequest.getDirectory());
            sb.append(File.separator);
            sb.append(offlineRequest.getId());
            sb.append("_");
            sb.append(transform.getWidth());
            sb.append("-");
            sb.append(transform.getHeight());
            sb.append(".jpg");
            filePath = sb.toString();
            // The builder goes back to its pool only after toString has copied its contents.
            StringBuilderPool.release(sb);
        } else {
            // With no transform, the task points at the offline item's own file.
            filePath = offlineRequest.getPath();
        }
	}

	private static PooledImageTask obtain() {
		// A reused task still has recycled set to true until apply clears it.
		if (!pool.isEmpty()) return pool.remove(0);
		return new PooledImageTask();
	}

	/**
	 * Reference to the request originator, so they can respond to it once finished.
	 */
    public TaskListener getListener() {
		checkNotRecycled();
		return listener;
	}

	/**
	 * Path of the cached image file
	 */
    public String getFilePath() {
		checkNotRecycled();
		return filePath;
	}

	/**
	 * Filter for the loaded profile to match, if desired.
	 */
    public ProfileImageOptions getFilter() {
		checkNotRecycled();
		return filter;
	}

	/**
	 * Underlying OfflineItemInfo.
	 */
    public OfflineItemInfo getSource() {
		checkNotRecycled();
		return offlineRequest;
	}

	/**
	 * Whether this request wants the loaded image to be added to the disk cache.
	 */
    public boolean isUseDisk() {
		checkNotRecycled();
		return useDisk;
	}

	/**
	 * Policy used when adding to disk cache.
	 */
    public OfflineSource getDiskPolicy() {
		checkNotRecycled();
		return diskPolicy;
	}

	/**
	 * Transform applied to the image file in the cache.
	 */
    public ImageTransform getTransform() {
        checkNotRecycled();
        return transform;
    }

    /**
     * Should only return from the cache and should not make the image if it's not in the cache, default false
     */
    public boolean isCacheOnly() {
        checkNotRecycled();
        return cacheOnly;
    }

    /**
     * Allow loading the image from the network.
     */
    public boolean isNetworkAllowed() {
        checkNotRecycled();
        return networkAllowed;
    }

    private void checkNotRecycled() {
		// Getters check this flag so that a caller who keeps a task after recycle fails loudly,
		// instead of reading cleared or reassigned fields.
		if (recycled) throw new RuntimeException("image request is recycled");
	}

	/**
	 * Recycle this request
	 */
	public void recycle() {
        // Fields go back to the same defaults the builder resets to: disk policy ALWAYS and
        // network allowed.
        offlineRequest = null;
		size = 0;
		filter = null;
		useDisk = false;
		diskPolicy = OfflineSource.ALWAYS;
		tag = null;
		filePath = null;
        cacheOnly = false;
        networkAllowed = true;
        transform = null;
        extras = null;
        listener = null;

		// After this call the object may be handed out by the next build, so the caller must drop
		// its reference.
		recycled = true;
		pool.add(this);
	}

	@Override
    public int hashCode() {
        // Uses the same three fields as equals. A recycled task has null path, size 0 and null
        // tag, so it hashes to 31 * (31 * 31) = 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
        result = prime * result + size;
        result = prime * result + ((tag == null) ? 0 : tag.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PooledImageTask other = (PooledImageTask) obj;
        // Transforms are not compared directly, but their width and height are part of filePath.
        if (filePath == null) {
            if (other.filePath != null)
                return false;
        } else if (!filePath.equals(other.filePath))
            return false;
        if (size != other.size)
            return false;
        if (tag == null) {
            if (other.tag != null)
                return false;
        } else if (!tag.equals(other.tag))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // None of the fields read here are checked with checkNotRecycled, so toString still works
        // on a recycled task and prints empty parts.
        return Integer.toHexString(hashCode()) + " " +
                (offlineRequest != null ? offlineRequest.getId() + " " + offlineRequest.getUrl() : "") + " " +
                org.apache.commons.lang3.StringUtils.defaultIfBlank(tag, "") + " " +
                (transform != null ? transform.toString() : "") + " " +
                (extras != null ? extras.toString() : "");
    }

    /**
     * Receives the result of a task and decides whether the task is still wanted.
     */
    public static interface TaskListener {
        /**
         * Called with the load outcome. The resource may be null when loading failed.
         */
        public void onResult(PooledImageTask task, boolean success, BitmapResource resource);
        /**
         * Lets the originator say whether it still wants the result of this task.
         */
        public boolean accept(PooledImageTask task);
    }


    /**
     * Builds pooled image tasks.
     */
    @Deprecated
    public static class ImageTaskBuilder {

        private OfflineItemInfo source;
        private ImageTransform transform;
        private int size;
        private ProfileImageOptions filter;
        private String tag;
        private boolean useDisk;
        /**
         * Matches the value that reset and recycle restore.
         */
        private OfflineSource diskPolicy = OfflineSource.ALWAYS;
        private TaskListener listener;
        private boolean cacheOnly;
        /**
         * Holds true until setListener sets it, so a builder built without setListener
         * has network access on.
         */
        private boolean networkAllowed = true;
        private Bundle extras;

        public static ImageTaskBuilder create(String source, ImageTransform transform,
                                              ProfileImageOptions profile) {
            // A URL is wrapped in an OfflineItemInfo, so every task ends up with an offline item
            // as its source.
            return create(OfflineItemInfo.fromUrl(source), transform, profile);
        }

        public static ImageTaskBuilder create(OfflineItemInfo source, ImageTransform transform,
                                              ProfileImageOptions profile) {
            // A pooled builder was cleared by reset before it was pooled, so only the three fields
            // set here carry over from this call.
            ImageTaskBuilder b = builderPool.isEmpty() ? new ImageTaskBuilder() : builderPool.remove(0);
            return b.setSource(source).setTransform(transform).setFilter(profile);
        }

        public ImageTaskBuilder setSource(OfflineItemInfo source) {
            this.source = source;
            return this;
        }

        public ImageTaskBuilder setTransform(ImageTransform transform) {
            this.transform = transform;
            return this;
        }

        public ImageTaskBuilder setSize(int size) {
            this.size = size;
            return this;
        }

        public ImageTaskBuilder setFilter(ProfileImageOptions filter) {
            this.filter = filter;
            return this;
        }

        public ImageTaskBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The flag and the policy are always set together. A builder that never calls this keeps
         * useDisk false and policy ALWAYS.
         */
        public ImageTaskBuilder setDiskPolicy(boolean allow, OfflineSource policy) {
            this.useDisk = allow;
            this.diskPolicy = policy;
            return this;
        }

        /**
         * One call sets the listener, the cache-only flag and network access together.
         */
        public ImageTaskBuilder setListener(TaskListener listener, boolean cacheOnly, boolean allowDownload) {
            this.listener = listener;
            this.cacheOnly = cacheOnly;
            this.networkAllowed = allowDownload;
            return this;
        }

        /**
         * Build the final request.
         */
        public PooledImageTask build() {
            // Validate
            if (source == null) {
                // On this path the builder is neither reset nor returned to the pool, so it keeps
                // the fields set so far.
                throw new RuntimeException("Invalid request");
            }

            PooledImageTask request = PooledImageTask.obtain();
            // apply must run before reset, because it reads the builder's fields.
            request.apply(this);

            // reset puts this builder back in the pool, so the caller must not use the builder
            // after build returns.
            reset();
            return request;
        }

        private void reset() {
            this.source = null;
            this.transform = null;
            this.size = 0;
            this.filter = null;
            this.tag = null;
            this.useDisk = false;
            this.diskPolicy = OfflineSource.ALWAYS;
            this.listener = null;
            this.cacheOnly = false;
            this.networkAllowed = true;
            // The Bundle is emptied in place rather than dropped. Since apply copies only the
            // reference, a task built from this builder sees the same emptied Bundle.
            if (extras != null) extras.clear();
            builderPool.add(this);
        }

    }
}
