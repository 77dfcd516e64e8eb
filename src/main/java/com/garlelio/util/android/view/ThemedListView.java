/*
 * List view that can set its width from its widest item, adds theme and toolbar states to its
 * drawable state and keeps its divider in step with that state. With wrap width on, onMeasure gets
 * the widest item from measureContentWidth and passes that width plus padding as an exact spec
 * before the normal measure runs.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.appbar.StyledToolbar;

public class ThemedListView extends ListView {

    boolean wrapWidth = false;
    /**
     * -1 means no minimum width.
     */
    private int minWidth = -1;

    public ThemedListView(Context context) {
        super(context);
    }

    public ThemedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWrapWidth(boolean wrapWidth) {
        this.wrapWidth = wrapWidth;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 2);
        int[] extra = ThemeStates.getThemeState(this);
        mergeDrawableStates(state, extra);
        StyledToolbar.mergeStates(this, state);
        return state;
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        Drawable div = getDivider();
        // Gives the divider the list's state, so a state-list divider follows theme changes.
        if(div != null)
            div.setState(getDrawableState());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (wrapWidth) {
            // A widest item of 120 with padding of 8 on each side gives an exact width of 136,
            // whatever width the parent offered.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(measureContentWidth()+getPaddingLeft()+getPaddingRight(), MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Finds the width of the largest item in the list.
     * @return the largest item width, raised to the minimum width if one is set, or 0 without an adapter
     */
    public int measureContentWidth() {
        if (getAdapter() == null) {
            return 0;
        }
        View itemView = null;
        int itemType = 0;
        int width = 0;
        // Calls getView for every item on each measure, so the cost grows with the item count.
        for (int i = 0; i < getAdapter().getCount(); i++) {
            int type = getAdapter().getItemViewType(i);
            // A view is reused only between items of the same type; when the type changes it is
            // dropped so the adapter builds a fresh one.
            if (type != itemType) {
                itemType = type;
                itemView = null;
            }
            itemView = getAdapter().getView(i, itemView, this);
            if (itemView != null) {
                // Wrap-content params let the item report its natural width.
                AbsListView.LayoutParams wrapparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(wrapparams);
                // A spec of 0 is unspecified mode, so the item measures without a width limit.
                itemView.measure(0, 0);
                if (itemView.getMeasuredWidth() > width) {
                    width = itemView.getMeasuredWidth();
                }
            }
        }
        if (minWidth != -1 && width < minWidth) {
            width = minWidth;
        }
        return width;
    }
}
