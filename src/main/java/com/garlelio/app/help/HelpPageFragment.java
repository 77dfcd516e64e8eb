/*
 * Shows a help page named by an HTML config file in a WebView under a toolbar. It appears as a
 * dialog over the current activity on tablets and inside HelpPageActivity otherwise. Setup picks a
 * locale-specific file, loads it and exposes a JavaScript object; the page calls it once ready,
 * and the fragment answers by calling the page's show function with screen and theme details.
 * Every link load is blocked, and two special URLs open text-to-speech settings or a web page
 * instead.
 */
package com.garlelio.app.help;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.settings.ThemeStates;
import com.garlelio.sdk.tts.TtsUtils;
import com.garlelio.sdk.util.AssetUrls;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.view.ToolbarUtil;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.NoObfuscation;
import com.garlelio.util.android.WebViewUtil;
import com.garlelio.util.android.fragment.FragmentLauncher;
import com.garlelio.util.android.fragment.FragmentLauncher.PresentationMode;
import com.garlelio.util.android.webkit.BaseWebView;

import org.apache.commons.lang3.StringUtils;

public class HelpPageFragment extends BaseFragment {

    private BaseWebView webView = null;
    private String configUrl;
    private String configFile;

    /**
     * Tablets get an in-place dialog and other devices a separate activity; show branches on this
     * result.
     */
    public static PresentationMode presentationMode(Activity activity) {
        if (DensityUtils.isTablet(activity)) {
            return PresentationMode.DIALOG;
        } else {
            return PresentationMode.ACTIVITY;
        }
    }

    /**
     * The title is a string resource id; the config file is an HTML file name that
     * onActivityCreated localizes.
     */
    public static HelpPageFragment newInstance(int titleResId, String configFile) {
        HelpPageFragment panelFragment = new HelpPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", titleResId);
        bundle.putString("config_file", configFile);
        panelFragment.setArguments(bundle);
        return panelFragment;
    }

    /**
     * In DIALOG mode the fragment is shown directly over this activity; otherwise HelpPageActivity
     * is started and builds its own copy of the fragment from the same two values.
     */
    public static void show(FragmentActivity activity, int titleResId, String configFile) {
        if (presentationMode(activity) == PresentationMode.DIALOG) {
            FragmentLauncher.show(HelpPageFragment.newInstance(titleResId, configFile), activity);
        } else {
            HelpPageActivity.start(activity, titleResId, configFile);
        }
    }

    @Override
    public String getFragmentTitle() {
        return "help_" + StringUtils.defaultString(configFile);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_web_frag, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String localeSuffix = getString(R.string.help_locale_suffix_key);
        String rawConfigFile = getArguments().getString("config_file");
        // The locale suffix is spliced in before ".html", e.g. suffix "_de" turns "faq.html" into
        // "faq_de.html". The config_file argument must be present, or replace is called on null
        // and throws.
        String localizedConfigFile = rawConfigFile.replace(".html", localeSuffix + ".html");
        configUrl = AssetUrls.get(true, localizedConfigFile);
        // A file: URL marks local content; it switches off the wide viewport and enables file
        // access below.
        boolean isResource = configUrl.startsWith("file:");

        ToolbarUtil.setupToolbar(this);
        ToolbarUtil.setTitle(this, getArguments().getInt("title"));

        webView = (BaseWebView) findViewInRoot(R.id.toolbared_content);
        webView.setWebViewClient(new HelpFragmentWebViewClient());

        WebSettings settings = webView.getSettings();
        WebViewUtil.applyDefaults(settings, true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setUseWideViewPort(!isResource);
        // Exposes JSInterface to page scripts under a fixed name; the page is expected to call
        // onReady through it.
        webView.addJavascriptInterface(new JSInterface(), "Pocket");

        if (isResource) {
            webView.setFileAccessEnabled(true);
        }

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Loaded last, after the client, settings and interface are in place, so the page can
        // reach the interface from its first script.
        webView.loadUrl(configUrl);
    }

    private class HelpFragmentWebViewClient extends WebViewClient {

        /**
         * Always returns true, so the page can never navigate away. A link to one of the two
         * special URLs triggers its action, and any other link does nothing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if ("pocket:tts_settings".equals(url)) {
                TtsUtils.openTtsSettings(getActivity());
            }
            if ("pocket:open_gsf_demos".equals(url)) {
                App.openUrl(getActivity(), "https://getpocket.com/abm");
            }
            return true;
        }

    }

    public class JSInterface implements NoObfuscation {

        @JavascriptInterface
        public void onReady() {
            // JavaScript interface methods are called on a background thread, so the WebView is
            // only touched inside post, which runs on the UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Calls the page's show function with screen width, API level, dark-mode flag,
                    // screen height and density, in that order, e.g. show(1080, 28, false, 1920,
                    // 3.0).
                    webView.loadUrl(
                            "javascript: show("
                                    + DensityUtils.screenWidth() + ", "
                                    + AndroidVersion.apiLevel() + ", "
                                    + ThemeStates.isDarkMode(getActivity()) + ", "
                                    + DensityUtils.screenHeight(true) + ", "
                                    + DensityUtils.getDensity()
                                    + ");");
                }
            });
        }

    }

}
