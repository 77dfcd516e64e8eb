/*
 * Shows a post's comment and quote as two text views stacked in a vertical layout. Each text is
 * passed with its view to ViewMargins.setTextOrHide. setPost fills both, while setComment and
 * setQuote can each be used alone. All three return this for chaining.
 */
package com.garlelio.sdk2.view.model.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.ResizeDetectLinearLayout;

/**
 * Displays the comment and quote of a single social post.
 */
public class PostTextView extends ResizeDetectLinearLayout {

    @BindView(R.id.comment) TextView mComment;
    @BindView(R.id.quote) TextView mQuote;

    public PostTextView(Context context) {
        super(context);
        init(null);
    }

    public PostTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PostTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public PostTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_text, this, true);
        // Vertical orientation stacks the inflated children.
        setOrientation(VERTICAL);
        ButterKnife.bind(this);
    }

    /**
     * post must not be null, since its getters are called directly.
     */
    public PostTextView setPost(SocialPost post) {
        setComment(post.getComment());
        setQuote(post.getQuote());
        return this;
    }

    public PostTextView setComment(String text) {
        ViewMargins.setTextOrHide(mComment, text);
        return this;
    }

    public PostTextView setQuote(String text) {
        ViewMargins.setTextOrHide(mQuote, text);
        return this;
    }
}
