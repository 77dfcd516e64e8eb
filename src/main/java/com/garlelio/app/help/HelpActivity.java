/*
 * Shows a remote help page in a WebView next to an email-support button, keeping its own back
 * stack of pages in urlHistory instead of using the WebView's history. The web client decides
 * which link loads become new history entries. It judges this by whether the user has touched the
 * page since the last history change. Back presses pop that list, and main-page load errors swap
 * the WebView for an ErrorView whose retry button reloads the current entry.
 */
package com.garlelio.app.help;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.owen.AgainPro.R;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.view.ToolbarUtil;
import com.garlelio.util.android.view.ErrorView;
import com.garlelio.util.android.WebViewUtil;
import com.garlelio.util.android.webkit.BaseWebView;
import com.garlelio.util.android.webkit.JsInterface;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends ActivityHost {

    /**
     * Visited pages in order, newest last; the last entry is what back and retry treat as the
     * current page. Only navigateTo adds entries and only goBack removes them.
     */
    private final List<String> urlHistory = new ArrayList<>();

    public static void start(ActivityHost activity) {
        activity.startActivity(new Intent(activity, HelpActivity.class));
    }

    @Override
    public String getScreenName() {
        return getClass().getName();
    }

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.ANY;
    }

    private ErrorView errorView;
    private BaseWebView webView;
    /**
     * Set when a touch interaction starts and cleared on each history change, so link loads that
     * happen before the user touches the newly shown page are not recorded as history.
     */
    private boolean pageInteracted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        ToolbarUtil.setupToolbar(this);

        // A tap and a long press both open support email, differing only in the flag passed to
        // emailSupport.
        findViewById(R.id.email).setOnClickListener(v -> HelpLauncher.emailSupport(this, false));
        findViewById(R.id.email).setOnLongClickListener(v -> {
            HelpLauncher.emailSupport(this, true);
            return false;
        });

        errorView = (ErrorView) findViewById(R.id.error);

        webView = (BaseWebView) findViewById(R.id.webview);
        webView.setWebViewClient(new HelpWebViewClient());

        WebSettings settings = webView.getSettings();
        // The settings applied after this call take precedence over anything the defaults set.
        WebViewUtil.applyDefaults(settings, true);
        JsInterface.removeSearchBoxInterface(webView);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setUseWideViewPort(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setOnInteractionListener(new BaseWebView.OnInteractionListener() {
            @Override
            public void onInteractionEnd() {

            }

            @Override
            public void onInteractionStart() {
                pageInteracted = true;
            }
        });

        // The first navigation seeds the history with one entry, so a back press on this page
        // leaves the activity.
        navigateTo("https://getpocket.com/android/help");
    }

    /**
     * Adds a page to history and loads it, unless it equals the current entry; a repeated link to
     * the page already shown neither reloads nor duplicates the entry.
     */
    private void navigateTo(String url) {
        if (!url.equals(currentUrl())) {
            urlHistory.add(url);
            pageInteracted = false;
            webView.loadUrl(url);
        }
    }

    /**
     * Null while history is empty, which only holds before the first navigateTo.
     */
    private String currentUrl() {
        return !urlHistory.isEmpty() ? urlHistory.get(urlHistory.size() - 1) : null;
    }

    /**
     * Example: history [A, B] drops B, loads A and returns true; with [A] alone nothing changes
     * and false lets onBackPressed fall through to the default behaviour.
     */
    private boolean goBack() {
        if (urlHistory.size() <= 1) {
            return false;
        }
        urlHistory.remove(urlHistory.size() - 1);
        pageInteracted = false;
        webView.loadUrl(currentUrl());
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!goBack()) {
            super.onBackPressed();
        }
    }

    private class HelpWebViewClient extends WebViewClient {

        /**
         * Returning true in every branch means the WebView never follows a link itself; this
         * client reloads it explicitly, so it alone decides whether the page enters urlHistory. A
         * load counts as user navigation only when the user has interacted since the last history
         * change and is still touching.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!pageInteracted || !webView.isUserTouching()) {
                // Not started by the user, so load it without adding to the history
                webView.loadUrl(url);
            } else {
                navigateTo(url);
            }
            // Pages loaded in place leave currentUrl unchanged, so back and retry still go by the
            // last recorded entry.
            return true;
        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Only top-level loads are intercepted; frame loads go to the superclass. Redirects
            // load in place even during a touch, so a tapped link that redirects leaves one
            // history entry, the tapped URL.
            if (request.isForMainFrame()) {
                String url = request.getUrl().toString();
                if (request.isRedirect() || !pageInteracted || !webView.isUserTouching()) {
                    webView.loadUrl(url);
                } else {
                    navigateTo(url);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new load hides any earlier error, so a retry that starts loading brings the
            // WebView back.
            errorView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.setProgressBarVisibility(true);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failures of subresources such as images or frames are ignored; only a failed main
            // page shows the error view.
            if (request.isForMainFrame()) {
                showLoadError();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showLoadError();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The superclass handles the certificate error first (by default the load is
            // cancelled), then the page is replaced by the error view.
            super.onReceivedSslError(view, handler, error);
            showLoadError();
        }

        private void showLoadError() {
            webView.setProgressBarVisibility(false);
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            // Retry reloads the last history entry directly instead of through navigateTo, so it
            // adds nothing to history and leaves pageInteracted as it was.
            errorView.setMessage(R.string.help_page_load_error)
                    .setButtonText(R.string.ac_retry)
                    .setButtonClickListener(v -> webView.loadUrl(currentUrl()));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.setProgressBarVisibility(false);
            webView.setVisibility(View.VISIBLE);
        }

    }

}
