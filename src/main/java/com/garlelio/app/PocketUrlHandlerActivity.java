/*
 * Receives view intents for links and routes each one either to a screen of this app or to an
 * external browser. onCreate finishes at once when there is no URI, and sends the listed hosts
 * through redirect resolution. Every other link goes to handleUrl, with the browser as the
 * fallback when nothing in the app matches. Every route is posted as a DeferredAction, which
 * cancels the loading toast, runs the action and then finishes the activity.
 */
package com.garlelio.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.owen.AgainPro.R;
import com.garlelio.app.add.v2.AddActivity2;
import com.garlelio.app.settings.premium.PremiumLauncher;
import com.garlelio.sdk.util.LinkIntents;
import com.garlelio.util.android.DelayTimer;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.IntentUtil;
import com.garlelio.util.android.fragment.FragmentLauncher;
import com.garlelio.util.common.RedirectResolver;
import com.garlelio.util.common.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles links for getpocket.com and tries to open them in the app when
 * possible.
 */
public class PocketUrlHandlerActivity extends FragmentActivity {

    private Toast loadingToast;
    /**
     * Used only while redirects are being resolved; dismissLoading cancels the timer and the
     * toast.
     */
    private DelayTimer delayTimer;

    /**
     * Opens the given url with an activity of this app, by limiting the view intent to the
     * app's own package.
     */
    public static void openInApp(Context context, String url, boolean openExternalLinksInNewTask) {
        // setPackage limits resolution to this app's own activities, so the link does not open in
        // another app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setPackage(context.getPackageName());
        if (openExternalLinksInNewTask) {
            // Android needs this flag to start an activity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri intentUri = getIntent().getData();
        if (intentUri==null) {
            finish();

        } else if (Strings.equalsAny(intentUri.getAuthority(), "email.getpocket.com", "e.getpocket.com", "wd.getpocket.com")) {
            // Links on these hosts are followed through their redirects before any routing.
            resolveRedirect();

        } else if (!handleUrl(intentUri.toString())) {
            openInBrowser(intentUri.toString());
        }
    }

    private boolean handleUrl(String url) {
        if (url == null) {
            return false; // all handled cases should return early
        }

        // The target is taken from the launching intent's URI, not from url, so during redirect
        // resolution the premium checks still look at the original link.
        String intentUriTarget = extractTarget(getIntent().getData());

        // Checks run in a fixed order and the first match wins: premium target, premium-settings
        // target, add URL, short link, then any intent LinkIntents can build.
        if (StringUtils.equalsIgnoreCase((CharSequence) intentUriTarget, (CharSequence) "premium")) {
            openPremium();
            return true;
        } else if (StringUtils.equalsIgnoreCase((CharSequence) intentUriTarget, (CharSequence) "premium-settings")) {
            openPremiumSettings();
            return true;

        } else if (LinkIntents.isAddUrl(url)) {
            openAddActivity(url);
            return true;

        } else if (isShortLink(url)) {
            openMainActivity();
            return true;

        } else {
            // A null intent means no screen here matches, and the caller falls back to the
            // browser.
            Intent intent = LinkIntents.intentFor(this, url, null);
            if (intent != null) {
                startIntent(intent);
                return true;
            }
        }
        return false;
    }

    private boolean isShortLink(String url) {
        try {
            Uri uri =  Uri.parse(url);
            // Example: a short-link host with path /a has one segment and passes; /a/b has two
            // segments and fails, as does /a with no_app_intercept=true. A parse failure counts as
            // not a short link.
            return LinkIntents.isShortLinkHost(url)
                    && uri.getPathSegments().size() == 1
                    && Strings.equalsAny(uri.getPath(), "a", "/a", "/a/")
                    && !shouldSkipIntercept(uri);
        } catch (Throwable t) {
            return false;
        }
    }

    private String extractTarget(Uri uri) {
        if (uri==null) return null;
        if (uri.getScheme().equalsIgnoreCase("pocket")) {
            return uri.getHost();
        } else if (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")) {
            if (uri.getHost().equalsIgnoreCase("getpocket.com")) {
                List<String> path = uri.getPathSegments();
                if (path.size()>1 && path.get(0).equalsIgnoreCase("androidredirect")) {
                    // Skips the leading slash, the 15-character segment and the slash after it, 17
                    // characters in all: /androidredirect/premium-settings yields
                    // premium-settings. At least two segments are required, so a bare
                    // /androidredirect returns null.
                    return uri.getPath().substring("androidredirect".length()+2);
                }
            }
        }
        return null;
    }

    private void resolveRedirect() {
         new RedirectResolver(getIntent().getDataString(), new RedirectResolver.Listener() {
            @Override
             public boolean accept(ArrayList<String> urls, String nextUrl) {
                // Returns false for a URL that handleUrl has just dispatched inside the app, and
                // true for one it left unhandled.
                return !handleUrl(nextUrl);
             }

            @Override
            public void onResolved(ArrayList<String> urls) {
                openFirstUrl(urls);
            }

            @Override
            public void onFailed(ArrayList<String> urls) {
                openFirstUrl(urls);
            }

             // Both successful and failed resolution end here, opening the link in the browser.
             private void openFirstUrl(ArrayList<String> urls) {
                 // Open in the second url. The first is the redirect url on getpocket.com, so
                 // open the second (which is the redirect location).
                 String url = urls.size()==1 ? urls.get(0) : urls.get(1);
                 openInBrowser(url);
             }
         }).start();
        // If resolution is still running after 1000 ms, a loading toast appears, unless the
        // activity is already finishing.
        delayTimer = new DelayTimer(new DelayTimer.Callback() {
            @Override
            public void onTimeout(DelayTimer timer) {
                if (!isFinishing()) {
                    loadingToast = ToastUtil.showOrReuse(R.string.dg_loading, loadingToast);
                    loadingToast.show();
                }
            }
        }).start(1000L);

        // The resolver's callbacks finish this activity when done.
    }

    private void dismissLoading() {
        if (delayTimer!=null) delayTimer.cancel();
        if (loadingToast!=null) loadingToast.cancel();
    }



    /* URL handlers */

    private void openAddActivity(final String url) {
        // Like every handler here, this is posted to the UI thread as a DeferredAction.
        App.runOnUiThread(new DeferredAction() {
            @Override
            public void execute() {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .setComponent(new ComponentName(PocketUrlHandlerActivity.this, AddActivity2.class)));
            }
        });
    }

    private void openPremium() {
        App.runOnUiThread(new DeferredAction() {
            @Override
            public void execute() {
                App.getPremium().openPremium((Context) PocketUrlHandlerActivity.this, "url_scheme");
            }
        });
    }

    private void openPremiumSettings() {
        App.runOnUiThread(new DeferredAction() {
            @Override
            public void execute() {
                // Tablets get the settings as a dialog-styled activity, phones as a full activity.
                FragmentLauncher.PresentationMode mode = DensityUtils.isTablet((Context) PocketUrlHandlerActivity.this) ?
                        FragmentLauncher.PresentationMode.ACTIVITY_DIALOG :
                        FragmentLauncher.PresentationMode.ACTIVITY;
                PremiumLauncher.show(PocketUrlHandlerActivity.this, mode, new PremiumLauncher.Listener() {
                    @Override
                    public void onSuccess() {
                        // Both outcomes of the premium screen finish this activity.
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
            }
        });
    }

    private void openMainActivity() {
        App.runOnUiThread(new DeferredAction() {
            @Override
            public void execute() {
                // Short links land on the configured home activity; the link's path is not passed
                // on.
                startActivity(new Intent(PocketUrlHandlerActivity.this, App.getAppConfig().getHomeActivity()));
            }
        });
    }

    final void openInBrowser(final String url) {
        App.runOnUiThread(new DeferredAction() {
            @Override
            public void execute() {
                // A null URL opens nothing, but run still finishes the activity afterwards.
                if (url!=null) {
                    IntentUtil.openExternally(PocketUrlHandlerActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), false);
                }
            }
        });
    }

    private void startIntent(final Intent intent) {
        App.runOnUiThread(new DeferredAction() {
            @Override
            public void execute() {
                startActivity(intent);
            }
        });
    }



    /**
     * Callback for handling handleUrl actions. This adds additional stuff to clean up before the action is performed
     * and before finishing this activity.
     */
    abstract class DeferredAction implements Runnable {
        /**
         * Declared final, so subclasses supply only execute and cannot drop the cleanup or the
         * finish.
         */
        @Override public final void run() {
            // Once one action has finished the activity, any action posted later does nothing;
            // this includes a browser fallback posted after a redirect target was already handled.
            if (isFinishing()) {
                // Activity is already exiting, don't perform any more actions.
                return;
            }
            dismissLoading();
            execute();
            finish();
        }
        public abstract void execute();
    }

    /**
     * Determine if the app should skip intercepting this URL, based on its
     * "no_app_intercept" query parameter.
     */
    public static boolean shouldSkipIntercept(Uri uri) {
        // A present value other than false or 0 skips interception; an absent parameter does not.
        return uri.getBooleanQueryParameter("no_app_intercept", false);
    }
}
