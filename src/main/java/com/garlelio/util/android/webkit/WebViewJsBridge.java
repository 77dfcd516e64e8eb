package com.garlelio.util.android.webkit;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The object a page's scripts call to tell the app about the page: {@code AndroidBridge.ready()}
 * once its scripts are set up, {@code AndroidBridge.settled()} once its layout has settled. The
 * calls reach the listener on the main thread.
 */
public class WebViewJsBridge {

	public static final String NAME = "AndroidBridge";

	public interface Listener {
		void onBridgeReady();

		void onPageSettled();
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Listener listener;

	private WebViewJsBridge(Listener listener) {
		this.listener = listener;
	}

	/** Hands the page a bridge to the listener. */
	public static void attach(WebView webView, Listener listener) {
		// The object reaches a page only from the next load, so the bridge must be attached before
		// loading.
		webView.addJavascriptInterface(new WebViewJsBridge(listener), NAME);
	}

	/**
	 * Page scripts call this on a thread of the web view, not the main thread, so the call is
	 * posted to the main thread.
	 */
	@JavascriptInterface
	public void ready() {
		// Every call from the page posts one callback, and repeated calls are not merged.
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onBridgeReady();
			}
		});
	}

	@JavascriptInterface
	public void settled() {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onPageSettled();
			}
		});
	}
}
