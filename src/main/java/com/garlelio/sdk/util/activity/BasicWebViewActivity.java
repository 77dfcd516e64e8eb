/*
 * Shows a web page in a WebView and routes special link schemes to other screens. onCreate reads
 * the path from the launching intent, sets up the WebView with UrlLoadingClient as its client, and
 * loads the page with an Accept-Language header built from the device locale. UrlLoadingClient
 * catches links as the user taps them: "browser::", "webview::", "mailto:" and two "intent::"
 * forms are handled in-app, and any other link loads in the same view. Subclasses can swap the
 * layout and the view id through the two protected getters.
 */
package com.garlelio.sdk.util.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.owen.AgainPro.R;
import com.garlelio.app.help.HelpLauncher;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.IntentUtil;
import com.garlelio.util.android.WebViewUtil;
import com.garlelio.util.android.webkit.JsInterface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BasicWebViewActivity extends ActivityHost {
	private WebView webView = null;

    @Override
    public String getScreenName() {
        return this.getClass().getName();
    }


	@Override
	protected ActivityHost.LoginRequirement getLoginRequirement() {
		return ActivityHost.LoginRequirement.ANY;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Whether a sign-in is needed is decided by getLoginRequirement() (ANY: these pages are
        // shown signed out as well).
		super.onCreate(savedInstanceState);
		// The layout and view id come from overridable getters, so a subclass layout must still
		// contain a WebView under the id it returns.
		setContentView(getLayoutId());
		Intent intent = getIntent();
		String path = intent.getStringExtra("pathToLoad");
		boolean postPhoneNum = intent.getBooleanExtra("postAccount", false);

		// Without a path there is nothing to show, so the activity closes at once and the WebView
		// is never touched.
		if(path == null){
			this.finish();
			return;
		}

		webView = (WebView) findViewById(getWebViewId());

        webView.setWebViewClient(new UrlLoadingClient());
        WebSettings settings = webView.getSettings();
        WebViewUtil.applyDefaults(settings, true);
        JsInterface.removeSearchBoxInterface(webView);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);

        // Local "file" pages are laid out at device width; other pages get a wide viewport, which
        // with overview mode starts them zoomed out to fit.
        settings.setUseWideViewPort(!path.startsWith("file"));
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor( Color.TRANSPARENT);

        // When "postAccount" is true the WebView is fully set up but no page is loaded here.
        if(!postPhoneNum) {
            Map<String,String> headers = new HashMap<>();
			// The tag is language plus country, e.g. "en-US"; a locale with no country yields
			// "en-".
			headers.put("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
				webView.loadUrl(path, headers);		
        }
	}
	
	protected int getWebViewId() {
        return R.id.basic_webview;
    }
	
	protected int getLayoutId() {
        return R.layout.activity_basic_webview;
    }
	
	private class UrlLoadingClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the link was handled here and must not be loaded;
            // false lets it load in place.
            if(url.startsWith("browser::")) {
                BasicWebViewActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.replace(url, "browser::", ""))));
                return true;
            }else if(url.startsWith("webview::")){
                // Always starts this base class, not a subclass, with the rest of the link as its
                // "pathToLoad" and "postAccount" unset, so the new screen loads the page.
                Intent intent = new Intent(BasicWebViewActivity.this, BasicWebViewActivity.class);
                String rest = StringUtils.replace(url, "webview::", "");
                intent.putExtra("pathToLoad", rest);
                BasicWebViewActivity.this.startActivity(intent);
                return true;
            } else if ( url.startsWith("mailto:") ){
                final Intent intent = new Intent( android.content.Intent.ACTION_SEND );
                intent.setType( "plain/text" );
                intent.putExtra( android.content.Intent.EXTRA_EMAIL, new String[] { StringUtils.replace(url, "mailto:", "") });
                // If no app can take the send intent, nothing opens, but the link is still
                // consumed so the WebView does not try to load it.
                if(IntentUtil.canResolve(BasicWebViewActivity.this, intent)) {
                    BasicWebViewActivity.this.startActivity(intent);
                }
                return true;
            }
            if(url.startsWith("intent::NewUser")){
                // Consumed without opening anything
                return true;
            }
            if(url.startsWith("intent::openPendingSupport")){
            	 HelpLauncher.open(BasicWebViewActivity.this);
                return true;
            }

            return false;
		}
	}
}
