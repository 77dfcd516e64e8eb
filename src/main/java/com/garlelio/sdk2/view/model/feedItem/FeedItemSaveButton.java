/*
 * A compound save button made of a checkable icon and a checkable label, which are switched
 * together between the save and saved states and share one colour.
 */
package com.garlelio.sdk2.view.model.feedItem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.owen.AgainPro.R;
import com.garlelio.util.android.view.CheckableImageButton;
import com.garlelio.util.android.view.CheckableTextView;

public class FeedItemSaveButton extends LinearLayout {

    @BindView(R.id.save_button_icon)
    CheckableImageButton icon;
    @BindView(R.id.save_button_label)
    CheckableTextView label;

    public FeedItemSaveButton(Context context) {
        this(context, null);
    }

    public FeedItemSaveButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.feedItemSaveButtonStyle);

        inflate(context, R.layout.view_feed_item_save_button, this);
        // Binding must follow inflate, because the icon and label are looked up among the inflated
        // children.
        ButterKnife.bind(this);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FeedItemSaveButton, 0, 0);
        // An optional colour from the first FeedItemSaveButton attribute is applied to both parts;
        // without it, the layout's own colours stay.
        ColorStateList color = ta.getColorStateList(0);
        if (color != null) {
            setColor(color);
        }
        // The TypedArray must be recycled once it has been read.
        ta.recycle();
    }


    public void setAsSaved(boolean saved) {
        label.setText(saved ? R.string.feed_saved : R.string.feed_save);
        label.setChecked(saved);
        icon.setChecked(saved);
    }

    public void setColor(int color) {
        label.setTextColor(color);
        // An empty state set matches every state, so the single colour applies in all of them.
        icon.setDrawableColor(new ColorStateList(new int[][]{new int[0]}, new int[]{color}));
        icon.setImageDrawable(icon.getDrawable());
    }

    public void setColor(ColorStateList colorStateList) {
        label.setTextColor(colorStateList);
        icon.setDrawableColor(colorStateList);
        icon.setImageDrawable(icon.getDrawable());
    }
}
