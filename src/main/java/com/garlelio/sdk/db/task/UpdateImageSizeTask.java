/*
 * Writes new width and height values for one image of one item, matching the row by both the
 * item's unique_id and the image_id.
 */
package com.garlelio.sdk.db.task;

/**
 * A task that updates the stored size of an item's image.
 */
public class UpdateImageSizeTask extends ActionLog {

    private final String uniqueId;
    private final int imageId;
    private final int width;
    private final int height;

    public UpdateImageSizeTask(String uniqueId, int imageId, int width, int height) {
        this.uniqueId = uniqueId;
        this.imageId = imageId;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void performTask() throws Exception {
        // Slot order follows the placeholders: width and height, then the two WHERE keys; if no
        // row matches, nothing changes.
        Object[] args = obtainArgs(4);
        args[0] = width;
        args[1] = height;
        args[2] = uniqueId;
        args[3] = imageId;
        db.execSQL("UPDATE item_images SET width = ?, height = ? WHERE unique_id = ? AND image_id = ?", args);
    }
}
