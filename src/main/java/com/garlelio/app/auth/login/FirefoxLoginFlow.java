package com.garlelio.app.auth.login;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.WebViewUtil;
import com.garlelio.util.android.animation.AnimatorEndListener;
import com.garlelio.util.android.animation.EaseInterpolators;
import com.garlelio.util.android.drawable.MorphIconDrawable;
import com.garlelio.util.android.view.NavIconButton;
import com.garlelio.util.android.webkit.BaseWebView;
import com.garlelio.util.android.webkit.JsInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the Firefox sign-in page in a web view. When the page redirects to the app's oauth url,
 * the end of the process has been reached and the listener gets the query params of that url,
 * which carry what is needed to finish logging in.
 */
public class FirefoxLoginFlow extends FrameLayout {

    /**
     * onLoadError can fire once per failed load. onLoginResult receives null if the redirect url
     * cannot be parsed.
     */
    public interface FirefoxLoginListener {
        void onCancel();
        void onLoginResult(Map<String, String> data);
        void onLoadError();
    }

    private final BaseWebView webView;

    private final FirefoxLoginListener listener;

    private boolean expanded;

    @SuppressLint("NewApi")
    public FirefoxLoginFlow(Context context, FirefoxLoginListener listener) {
        super(context);
        this.listener = listener;

        LayoutInflater.from(getContext()).inflate(R.layout.activity_web_frag, this, true);

        NavIconButton navIconButton = (NavIconButton) findViewById(R.id.app_bar_nav);
        navIconButton.getNavIcon().setShape(MorphIconDrawable.CLOSE_SHAPE, MorphIconDrawable.MorphMode.NONE);
        navIconButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FirefoxLoginFlow.this.listener.onCancel();
            }
        });

        TextView titleTextView = (TextView) findViewById(R.id.app_bar_title);
        titleTextView.setText(R.string.ac_login_with_firefox);

        webView = (BaseWebView) findViewById(R.id.toolbared_content);

        // Accept third-party cookies where the platform supports it.
        if (AndroidVersion.isAtLeastLollipop()) {
            // setAcceptThirdPartyCookies exists only from API 21, so older versions keep the
            // platform default.
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptThirdPartyCookies(webView, true);
        }

        webView.setWebViewClient(new LoginWebViewClient());

        // Settings for web view
        WebSettings settings = webView.getSettings();
        WebViewUtil.applyDefaults(settings, true);

        // Set javascript enabled and other settings related to javascript.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);

        JsInterface.removeSearchBoxInterface(webView);

        webView.setProgressBarVisibility(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible until progress reaches 100.
                webView.setProgressBarVisibility(newProgress < 100);
                webView.setProgress(newProgress);
            }
        });
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(0);

        webView.loadUrl("https://signin.example/ff_mobile_signin");

        // hide initially so can be shown with transition animation first
        setVisibility(View.INVISIBLE);
    }

    public void show() {
        // expanded is set before the animation starts. Repeated or reposted calls return here
        // instead of restarting it.
        if (expanded) return;

        if (getHeight() == 0) {
            // getting called before the view has been measured. Try again after a layout pass happens
            setVisibility(View.INVISIBLE);
            App.getUiHandler().post(new Runnable() {
                public void run() {
                    show();
                }
            });

        } else {
            expanded = true;
            setVisibility(View.VISIBLE);
            // The view starts one full height below its resting place and slides up to 0 over 400
            // ms. For example, a 600 px view starts at translationY 600.
            setTranslationY(getHeight());
            // Clears the listener left by hide(), which would otherwise make the view INVISIBLE
            // when this animation ends.
            animate().translationY(0)
                    .setDuration(400)
                    .setInterpolator(EaseInterpolators.ENTER)
                    .setListener(null);

        }
    }

    public void hide() {
        if (!expanded) return;

        // Cleared before sliding out, so touches are swallowed during the 400 ms exit as well.
        expanded = false;
        animate().translationY(getHeight())
                .setDuration(400)
                .setInterpolator(EaseInterpolators.EXIT)
                .setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(View.INVISIBLE);
                    }
                });
    }

    // disabling event handling for collapsed scrim
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting every event keeps it from the web view while collapsed. onTouchEvent then
        // consumes it, so views behind do not get it either.
        if (!expanded) return true;
        return super.onInterceptTouchEvent(event);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!expanded) return true;
        return super.onTouchEvent(event);
    }

    public boolean isExpanded() {
        return expanded;
    }

    private class LoginWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // watch for the app's oauth url which would indicate we're done with the login flow and we have the
            // information necessary to login
            if (StringUtils.startsWith(url, "pocket://oauth/fxa")) {
                listener.onLoginResult(parseQueryParams(url));
                return true;

            } else {
                // continue to load the page in the webview
                webView.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            listener.onLoadError();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            listener.onLoadError();
        }
    }

    /**
     * Pass in a url and gets back the query params as an object.
     */
    private Map<String, String> parseQueryParams(String urlWithQuery) {
        try {
            Uri parsed = Uri.parse(urlWithQuery);
            Set<String> params = parsed.getQueryParameterNames();

            HashMap<String, String> result = new HashMap<>();
            for (String param : params) {
                String value = parsed.getQueryParameter(param);
                result.put(param, value);
            }
            return result;

        } catch (Exception e) {
            Log2.logException(e);
            return null;
        }
    }
}
