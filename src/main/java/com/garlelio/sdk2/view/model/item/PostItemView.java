/*
 * A post item laid out vertically. The base constructor inflates the layout and binds the views,
 * and then each constructor here adds a PostBackgroundDrawable. The image is masked with a rounded
 * rectangle whose bottom reaches below the view, so only the top corners of the image are clipped
 * round.
 */
package com.garlelio.sdk2.view.model.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.owen.AgainPro.R;
import com.garlelio.sdk2.view.model.post.PostBackgroundDrawable;
import com.garlelio.util.android.view.MaskImageView;

/**
 * A item card view for a list/feed.
 */
public class PostItemView extends AbstractPostItemView {

    public PostItemView(Context context) {
        super(context);
        setupBackground(null);
    }

    public PostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground(attrs);
    }

    public PostItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupBackground(attrs);
    }

    public PostItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupBackground(attrs);
    }

    @Override
    protected void inflateLayout(LayoutInflater inflater, AbstractPostItemView root) {
        // The layout is inflated into this view. The base always passes this view as root, so both
        // targets are the same object.
        inflater.inflate(R.layout.view_post_item, this, true);
    }

    private void setupBackground(AttributeSet attrs) {
        setOrientation(VERTICAL);

        final PostBackgroundDrawable background = new PostBackgroundDrawable(this, getResources());
        setBackgroundDrawable(background);
        // The new background is given the view's current drawable state at once, rather than
        // waiting for the next state change.
        background.setState(getDrawableState());
        mImage.setMask(new MaskImageView.Mask() {
            private final RectF rectF = new RectF();

            @Override
            public void draw(Canvas canvas, Rect bounds, Paint paint) {
                // The radius is read on each draw, so later changes to the background apply to the
                // mask.
                float radius = background.getRadius();
                rectF.set(bounds);
                // Pushing the bottom down by three radii moves the lower rounded corners out of
                // view. For example, with radius 8 and bounds bottom 200, the rectangle ends at
                // 224, and only the top corners are visibly rounded.
                rectF.bottom += radius * 3;
                canvas.drawRoundRect(rectF, radius, radius, paint);
            }
        });
    }

}
