package com.garlelio.app.list;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk2.api.generated.thing.Annotation;

/**
 * Encapsulates details needed to bind an {@link com.garlelio.sdk2.api.generated.thing.Annotation} into
 * a row in a {@link android.support.v7.widget.RecyclerView} adapter
 */
public final class AnnotationRow {

    public final Annotation annotation;
    public final Item2 item;
    /**
     * True only for the first row of an item's group.
     */
    public final boolean expanded;
    /**
     * BETWEEN_ITEMS is set only on the group's last row.
     */
    public final ItemPosition divider;

    AnnotationRow(Annotation annotation, Item2 item, boolean isFirst, ItemPosition position) {
        this.annotation = annotation;
        this.item = item;
        this.expanded = isFirst;
        this.divider = position;
    }

    /**
     * Position of an annotation row relative to the item groups
     */
    public enum ItemPosition {
        INSIDE_ITEM, BETWEEN_ITEMS
    }

}
