/*
 * Shows a feed item's header line: linked text rendered from the item, with an optional icon
 * loaded asynchronously. bind clears both views when there is no header text. Otherwise it renders
 * the text and starts the icon load, and the load callback applies its image only if the view is
 * still bound to the same feed item id.
 */
package com.garlelio.sdk2.view.model.feedItem;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.IconImage;
import com.garlelio.sdk.api.LinkedText;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.ResizeDetectLinearLayout;
import com.garlelio.util.android.view.ThemedTextView;

public class FeedItemHeaderView extends ResizeDetectLinearLayout {

    private FeedItem item;
    private ImageView iconView;
    private ThemedTextView textView;
    private View divider;

    public FeedItemHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FeedItemHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public FeedItemHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public FeedItemHeaderView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_feed_item_header, this, true);
        setOrientation(HORIZONTAL);

        iconView = (ImageView) findViewById(R.id.header_icon);
        textView = (ThemedTextView) findViewById(R.id.header_text);
        divider = findViewById(R.id.header_div);

        textView.enableLinkMovement();
    }

    public void bind(final FeedItem item, final UiContext.UiContextProvider uiContext) {
        this.item = item;
        // A null item and an item without header text are handled alike: empty text and no space
        // for the icon.
        if (item == null || item.getHeaderText() == null) {
            textView.setText(null);
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.GONE);
        } else {

            textView.setText(item.getHeaderText().render(
                    new LinkedText.ContextLinkHandler(getContext(), new LinkedText.ContextLinkHandler.UiContextProvider() {
                        @Override
                        public UiContext getUiContext() {
                            return uiContext.getUiContext();
                        }
                    })
            ));

            IconImage icon = item.getHeaderText().getIcon();
            if (icon != null) {
                // INVISIBLE rather than GONE keeps the icon's space reserved while the image
                // loads.
                iconView.setVisibility(INVISIBLE);
                icon.load(getContext(), new IconImage.LoadCallback() {
                    @Override
                    public void onLoaded(BitmapDrawable image) {
                        // The callback can arrive after bind has run again with another item.
                        // Example: bind A starts a load, bind B follows, and A's image then finds
                        // id B, so it is dropped. A later bind with null also drops it.
                        if (FeedItemHeaderView.this.item == null
                                || !FeedItemHeaderView.this.item.getFeedItemId().equals(item.getFeedItemId())) {
                            return;
                        }

                        iconView.setImageDrawable(image);
                        iconView.setVisibility(VISIBLE);
                    }
                });
            } else {
                // Setting null also clears any image left from an earlier item.
                iconView.setImageDrawable(null);
                iconView.setVisibility(View.GONE);
            }
        }
    }

    public void setDividerVisible(boolean isVisible) {
        ViewMargins.setVisible(isVisible, divider);
    }
}
