package com.garlelio.app.list.view.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import com.garlelio.app.list.view.cell.draw.TextBlock;
import com.garlelio.app.list.view.cell.layout.BaseCellLayout;
import com.garlelio.app.list.view.cell.menu.CellActionMenu;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemText;

/**
 * One item of the list, drawn by the cell layout the list chose for it: thumbnail, icon, title
 * and domain. Taps and long presses go to the CellListener, and so do the actions of its menu.
 */
public class CellView extends View {

    public interface CellListener {
        boolean isSelectionActive();

        void onClick(CellView cell, Item2 item, boolean isSelected);

        void onLongClick(CellView cell, Item2 item, BaseCellLayout layout);

        void onTags(Item2 item, CellActionMenu menu, CellView cell);

        void onArchive(Item2 item, CellActionMenu menu, CellView cell);

        void onReadd(Item2 item, CellActionMenu menu, CellView cell);

        void onFavorite(Item2 item, CellActionMenu menu, CellView cell);

        void onDelete(Item2 item, CellActionMenu menu, CellView cell);

        void onShare(Item2 item, CellActionMenu menu, CellView cell);

        void onShareLink(Item2 item, CellActionMenu menu, CellView cell);
    }

    private final CellListener listener;
    private final TextPaint textPaint = new TextPaint();
    private Item2 item;
    private BaseCellLayout layout;
    private ItemText text;

    /**
     * The listener is fixed for the view's life. The action menu reads it back through
     * getListener.
     */
    public CellView(Context context, CellListener listener) {
        super(context);
        this.listener = listener;
        // A tap on a cell with no item does nothing.
        setOnClickListener(v -> {
            if (item != null) listener.onClick(this, item, isSelected());
        });
        setOnLongClickListener(v -> {
            // Returning false on a cell with no item leaves the long press unhandled.
            if (item == null) return false;
            listener.onLongClick(this, item, layout);
            return true;
        });
    }

    /**
     * Item or layout may be null, and the cell then draws nothing. The layout sets the height, so
     * a new measure is requested.
     */
    public void bind(Item2 item, BaseCellLayout layout, ItemText placeholderText) {
        this.item = item;
        this.layout = layout;
        this.text = placeholderText;
        setContentDescription(item != null ? item.getDisplayTitle() : null);
        requestLayout();
        invalidate();
    }

    public Item2 getItem() {
        return item;
    }

    public CellListener getListener() {
        return listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (layout != null) {
            Rect frame = layout.getMargins();
            Rect content = layout.getContentBounds();
            // The height is the lower of the two bottoms. For example, margins reaching 120 px and
            // content reaching 110 px give 120 px.
            height = Math.max(frame.bottom, content.bottom);
            // A width of 0 from the parent falls back to the layout's rightmost edge.
            if (width == 0) width = Math.max(frame.right, content.right);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (item == null || layout == null) return;
        layout.draw2(canvas, this, item);
        if (layout.hasTitle()) drawText(canvas, layout.getTitleStyle(), titleText());
        if (layout.hasSubtitle()) drawText(canvas, layout.getSubtitleStyle(), item.getDomain());
    }

    private CharSequence titleText() {
        // The placeholder text wins only when it gives a non-empty string. Otherwise the item's
        // own title is drawn.
        CharSequence title = text != null && text.hasAnyText() ? text.getDisplayText(item) : null;
        return title != null && title.length() > 0 ? title : item.getDisplayTitle();
    }

    private void drawText(Canvas canvas, BaseCellLayout.TextStyle style, CharSequence value) {
        // Nothing is drawn for a missing style, a null value or an empty area.
        if (style == null || value == null || style.bounds.isEmpty()) return;
        style.applyTo(textPaint);
        // The colour follows the view's drawable state, so a selected or pressed cell can draw its
        // text differently.
        textPaint.setColor(style.textColor.getColorForState(getDrawableState(), style.textColor.getDefaultColor()));
        new TextBlock(value, style.bounds, textPaint, 1f, 0).draw(canvas);
    }

    @Override
    public void setSelected(boolean selected) {
        // Redraws because the text colour depends on the selected state.
        super.setSelected(selected);
        invalidate();
    }
}
