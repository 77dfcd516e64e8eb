/*
 * Item card for the share picker with two layouts, collapsed and expanded. Each shows the title,
 * plus either a quote or the host. setItem fills both layouts from a ShareData.Item and picks the
 * starting state: an item with a quote starts collapsed and toggles on tap, while an item without
 * one stays expanded and ignores taps. hasQuote and expanded are the state that setExpanded and
 * toggleExpanded share.
 */
package com.garlelio.app.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.list.TileDrawable;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.util.android.view.LoadableImageView;
import com.garlelio.util.android.view.ResizeDetectRelativeLayout;

/**
 * Displays picked URL in share picker.
 */
public class ShareSheetItemView extends ResizeDetectRelativeLayout {

    public ShareSheetItemView(Context context) {
        super(context);
        init(null);
    }

    public ShareSheetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ShareSheetItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShareSheetItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private boolean hasQuote;
    private boolean expanded;

    /**
     * Every constructor ends here, so the inflated children exist before setItem looks them up by
     * id.
     */
    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_share_picker_item, this, true);
        TileDrawable.applyTo((ResizeDetectRelativeLayout) findViewById(R.id.inner), false);
        setBackgroundResource(R.drawable.share_sheet_item_bg);
    }

    /**
     * When expanded, the collapsed layout goes INVISIBLE rather than GONE, so it keeps its space
     * in the layout. When collapsed, the expanded layout is GONE and takes no space at all.
     */
    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        findViewById(R.id.collapsed).setVisibility(expanded ? INVISIBLE : VISIBLE);
        findViewById(R.id.expanded).setVisibility(expanded ? VISIBLE : GONE);
    }

    /**
     * An item without a quote has nothing extra to reveal, so taps leave its state alone.
     */
    private void toggleExpanded() {
        if (!hasQuote) return;
        setExpanded(!expanded);
    }

    public void setItem(final ShareData.Item shareItem) {
        if (shareItem.getQuote() != null) {
            // Wraps the quote in double quotes, so hello becomes "hello", and puts the same text
            // in both layouts.
            String quote = '"' + shareItem.getQuote() + '"';
            ((TextView) findViewById(R.id.collapsed_quote)).setText(quote);
            ((TextView) findViewById(R.id.expanded_quote)).setText(quote);
            findViewById(R.id.collapsed_quote).setVisibility(View.VISIBLE);
            findViewById(R.id.expanded_quote).setVisibility(View.VISIBLE);
            findViewById(R.id.collapsed_host).setVisibility(View.GONE);
            hasQuote = true;
        } else {
            ((TextView) findViewById(R.id.collapsed_host)).setText(Item2.domainFromUrl(shareItem.getUrl()));
            ((TextView) findViewById(R.id.expanded_host)).setText(Item2.domainFromUrl(shareItem.getUrl()));
            findViewById(R.id.collapsed_quote).setVisibility(View.GONE);
            findViewById(R.id.expanded_quote).setVisibility(View.GONE);
            hasQuote = false;
        }

        // A null, empty or whitespace-only title falls back to the URL.
        String title = org.apache.commons.lang3.StringUtils.defaultIfBlank(shareItem.getTitle(), shareItem.getUrl());
        ((TextView) findViewById(R.id.collapsed_title)).setText(title);
        ((TextView) findViewById(R.id.expanded_title)).setText(title);

        if (shareItem.getImageUrl() != null) {
            // Image options are keyed on the item id when that id is valid and are temporary
            // otherwise. With no image URL, the image view is left untouched.
            ProfileImageOptions options = Item2.isValidId(shareItem.getItemId())? ProfileImageOptions.forKey(shareItem.getItemId()) : ProfileImageOptions.temp();
            ((LoadableImageView) findViewById(R.id.image)).loadImage(shareItem.getImageUrl(), options);
        }

        if (hasQuote) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpanded();
                }
            });
        } else {
            setOnClickListener(null);
        }

        // An item with a quote starts collapsed; an item without one starts expanded and stays
        // that way.
        setExpanded(!hasQuote);
    }
}
