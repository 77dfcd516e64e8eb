package com.garlelio.app.reader.image;

import android.graphics.Matrix;

/**
 * The transform of an image being zoomed and moved, with the image's unscaled size, so its
 * position and size on screen can be read back.
 */
public class ImageMatrix extends Matrix {

    private float baseWidth;
    private float baseHeight;
    /**
     * Reused by every getInfo call, so reading the transform allocates nothing.
     */
    private final float[] values = new float[9];
    private final ImageInfo info = new ImageInfo();

    /** Where the image is and how large, in screen pixels. */
    public static class ImageInfo {
        public float left;
        public float top;
        public float width;
        public float height;
        public float baseWidth;
        public float baseHeight;
        public float scale;
    }

    public void setBaseSize(float width, float height) {
        baseWidth = width;
        baseHeight = height;
    }

    public void setFrom(ImageMatrix other) {
        set(other);
        // set copies only the matrix values, so the base size is copied separately.
        baseWidth = other.baseWidth;
        baseHeight = other.baseHeight;
    }

    /** Reads the current transform; the same object is filled again on each call. */
    public ImageInfo getInfo() {
        getValues(values);
        // Width and height both use the x scale; base 400×300 at scale 1.5 gives 600×450.
        info.scale = values[MSCALE_X];
        info.left = values[MTRANS_X];
        info.top = values[MTRANS_Y];
        info.baseWidth = baseWidth;
        info.baseHeight = baseHeight;
        info.width = baseWidth * info.scale;
        info.height = baseHeight * info.scale;
        return info;
    }
}
