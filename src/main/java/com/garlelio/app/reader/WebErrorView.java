/*
 * Error panel with a title, body text and one action button, inflated from a fixed layout by every
 * constructor. Callers fill it through showError, which sets all three texts and the button's
 * click listener in one call.
 */
package com.garlelio.app.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.util.view.RilButton;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.ContentLayout;

/**
 * A view that shows a web error with a title, text and an action button.
 */
public class WebErrorView extends ContentLayout {

    private TextView titleView;
    private TextView bodyView;
    private RilButton actionButton;

    public WebErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public WebErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WebErrorView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The lookups must follow setContentView, because the child views exist only once the layout
     * is inflated.
     */
    private void initViews() {
        setContentView(R.layout.view_web_error);
        titleView = (TextView) findViewById(R.id.title);
        bodyView = (TextView) findViewById(R.id.text);
        actionButton = (RilButton) findViewById(R.id.button);
    }

    /**
     * Each call replaces the previous texts and click listener; the texts are applied through
     * ViewMargins.setText.
     */
    public void showError(String title, String body, String actionText, View.OnClickListener clickListener) {
        actionButton.setOnClickListener(clickListener);
        ViewMargins.setText(titleView, title);
        ViewMargins.setText(bodyView, body);
        ViewMargins.setText(actionButton, actionText);
    }
}
