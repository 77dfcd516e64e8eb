/*
 * Reader web view that reports long presses on links, lets a paging helper claim touches for swipe
 * paging, and sends action-mode starts to an optional listener. The paging helper is created in
 * init, so setSwipeListener and getPaging rely on init having run. When a start listener is set,
 * both startActionMode overloads pass the request to it. startActionModeCompat lets that listener
 * reach the superclass versions instead of this class's overrides. The view type and theme decide
 * extra drawable states.
 */
package com.garlelio.app.reader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.ThemeStates;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.appbar.StyledToolbar;
import com.garlelio.util.android.view.PagingTouchHelper;
import com.garlelio.util.android.view.ScrollDebug;
import com.garlelio.util.android.webkit.BaseWebView;
import com.garlelio.util.android.webkit.JsInterface;
import com.garlelio.util.android.webkit.WebViewJsBridge;

/**
 * Reader WebView with link long-click, swipe paging and action mode hooks.
 */
public class ReaderWebView extends BaseWebView implements ActionModeManager.Host, ActionModeManager.Host.Starter, WebViewJsBridge.Listener {

    /**
     * Gets the URL of a long-pressed link; while null, link long presses are not consumed and fall
     * through to default handling.
     */
    protected LinkLongClickListener linkListener;
    private JavascriptListener javascriptListener;
    /**
     * Set in init; onTouchEvent skips paging while it is still null.
     */
    private PagingTouchHelper paging;
    /**
     * Compared against ReaderFragment.VIEW_WEB when building drawable state; starts at 0.
     */
    private int viewType;

    public ReaderWebView(Context context) {
        super(context);
    }

    public ReaderWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReaderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds to the base setup: long presses on links are reported and consumed, a paging helper is
     * created, the search box JavaScript interface is removed, and on Honeycomb or later pinch
     * zoom is enabled with the on-screen zoom buttons hidden.
     */
    @Override
    @TargetApi(11)
    protected void init() {
        super.init();

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit test describes the element under the last touch; for the two link types
                // checked here, getExtra holds the link URL.
                final HitTestResult result = getHitTestResult();
                final int type = result.getType();
                if ((type == HitTestResult.ANCHOR_TYPE
                        || type == HitTestResult.SRC_ANCHOR_TYPE)
                        && linkListener != null) {
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    linkListener.onLinkLongClick(result.getExtra());
                    // Consuming the long press keeps the web view's own long-press handling, such
                    // as text selection, from starting.
                    return true;
                }
                // Non-link targets, or no listener, return false so default long-press behavior
                // runs.
                return false;
            }

        });

        paging = new PagingTouchHelper(getContext());
        JsInterface.removeSearchBoxInterface(this);

        if (AndroidVersion.isAtLeastHoneycomb()) {
            getSettings().setBuiltInZoomControls(true);
            getSettings().setDisplayZoomControls(false);
        }
    }

    public void setOnLongClickLinkListener(LinkLongClickListener listener) {
        linkListener = listener;
    }

    /**
     * Paging sees each event first; if it claims the event, the intercept listener is told and the
     * event is consumed before the web view can scroll with it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ScrollDebug.enabled) Log2.debug("Scroll", "Reader touch " + Log2.describeMotionEvent(event, true));
        if (paging != null) {
            if (paging.handleTouch(event)) {
                if (touchInterceptListener != null) {
                    touchInterceptListener.onTouchIntercepted();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setSwipeListener(PagingTouchHelper.SwipeListener swipeListener) {
        paging.setSwipeListener(swipeListener);
    }

    /**
     * When set, receives every request from both startActionMode overloads in place of the
     * platform handling.
     */
    private ActionModeManager.Host.StartListener actionModeStartListener;


    @Override
    public void setActionModeStartListener(ActionModeManager.Host.StartListener actionModeStartListener) {
        this.actionModeStartListener = actionModeStartListener;
    }

    /**
     * Goes straight to the superclass. A primary type uses the one-argument overload, so primary
     * modes avoid the typed overload, which needs a newer API level.
     */
    @Override
    @SuppressLint("NewApi")
    public ActionMode startActionModeCompat(ActionMode.Callback callback, int type) {
        if (type == ActionMode.TYPE_PRIMARY){
            return super.startActionMode(callback);
        }
        return super.startActionMode(callback, type);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        if (actionModeStartListener != null) {
            return actionModeStartListener.onStartActionMode(callback, type, this);
        }
        return super.startActionMode(callback, type);
    }

    @SuppressLint("InlinedApi")
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        if (actionModeStartListener != null) {
            return actionModeStartListener.onStartActionMode(callback, ActionMode.TYPE_PRIMARY, this);
        }
        return super.startActionMode(callback);
    }

    @Override
    public void onPageSettled() {
        if (javascriptListener != null) javascriptListener.onJavascriptEvent();
    }

    public PagingTouchHelper getPaging() {
        return paging;
    }

    public void setJavascriptListener(JavascriptListener javascriptListener) {
        this.javascriptListener = javascriptListener;
    }

    /**
     * Added to the drawable state only when the view type equals ReaderFragment.VIEW_WEB.
     */
    public static final int[] WEBVIEW_STATE_SET = {R.attr.state_webview};

    /**
     * Redraws and rebuilds the drawable state so state-dependent drawables reflect the new type at
     * once.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;

        invalidate();
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Three extra slots are requested on top of the caller's so the theme, toolbar and web
        // view states merged below have room.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
        mergeDrawableStates(drawableState, ThemeStates.getThemeState(this));
        StyledToolbar.mergeStates(this, drawableState);
        if (viewType == ReaderFragment.VIEW_WEB){
            mergeDrawableStates(drawableState, WEBVIEW_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void clearView() {
        // Clears the page by loading a blank page.
        loadUrl("about:blank");
    }

    @Override
    public void onBridgeReady() {

    }

    public interface JavascriptListener {
        public void onJavascriptEvent();
    }

    /**
     * Receives the hit-test URL of a long-pressed link.
     */
    public interface LinkLongClickListener {
        public void onLinkLongClick(String url);
    }
}
