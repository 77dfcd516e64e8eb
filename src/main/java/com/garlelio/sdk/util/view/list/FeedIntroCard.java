/*
 * Card with a title, message, button, details text, dismiss icon and background image, inflated
 * from a layout onto a fixed background color. The title, message, button and details views start
 * hidden. Each text setter shows its view only when the resulting text is non-empty. Taps on the
 * dismiss icon, the button and the card itself are forwarded to a single Listener, and are ignored
 * while none is set.
 */
package com.garlelio.sdk.util.view.list;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.ResizeDetectRelativeLayout;
import com.garlelio.util.android.view.ThemedImageView;

public class FeedIntroCard extends ResizeDetectRelativeLayout {


    private TextView titleView;
    private TextView messageView;
    private TextView buttonView;
    private TextView detailsView;
    private ThemedImageView dismissView;
    private ImageView backgroundView;

    private Listener listener;

    public FeedIntroCard(Context context) {
        super(context);
        // No attributes are passed in, so the card's look comes only from the inflated layout.
        initViews(null);
    }

    private void initViews(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_feed_intro_card, this, true);

        setBackgroundColor(ContextCompat.getColor(getContext(),R.color.pocket_blue));

        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        buttonView = (TextView) findViewById(R.id.button);
        detailsView = (TextView) findViewById(R.id.details);
        dismissView = (ThemedImageView) findViewById(R.id.dismiss);
        backgroundView = (ImageView) findViewById(R.id.background);

        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setListener, or after setting it to null, do nothing.
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick();
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCardClick();
                }
            }
        });

        // The text views stay hidden until a setter gives them text.
        ViewMargins.setVisible(false, new View[]{titleView, messageView, buttonView, detailsView});
    }

    public FeedIntroCard setTitle(int resId) {
        titleView.setText(resId);
        updateVisibility(titleView);
        return this;
    }

    public FeedIntroCard setMessage(int resId) {
        messageView.setText(resId);
        updateVisibility(messageView);
        return this;
    }

    public FeedIntroCard setButtonText(int resId) {
        buttonView.setText(resId);
        updateVisibility(buttonView);
        return this;
    }

    private void updateVisibility(TextView view) {
        // An empty text, for example from a resource that resolves to "", hides the view so it
        // takes no space.
        view.setVisibility(TextUtils.isEmpty(view.getText()) ? GONE : VISIBLE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onDismiss();
        void onButtonClick();
        void onCardClick();
    }

    /**
     * No-op defaults, so a caller overrides only the callbacks it needs.
     */
    public abstract static class ListenerAdapter implements Listener {
        @Override
        public void onDismiss() {

        }

        @Override
        public void onButtonClick() {

        }

        @Override
        public void onCardClick() {

        }
    }
}
