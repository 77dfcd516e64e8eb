package com.garlelio.app.instantreader;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.transition.g;
import android.support.transition.u;
import android.support.transition.w;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlelio.app.AppComponents;
import com.garlelio.app.callback.ActivityCallback;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.json.Unit;

import java.util.Map;

/**
 * Hosts two web views, the page (webView) and the article view (articleView), over a
 * recommendations bottom sheet. All input is merged into one event source for the presenter, which
 * drives the screen through the ReaderView callbacks below.
 */
public class InstantReaderActivity extends android.support.v7.app.c_2 {

    /**
     * Stores each reader mode as a boolean under the mode's key. A mode never stored reads as
     * inactive, and nothing here ever sets one back to false.
     */
    private static class PrefsFlagStore implements InstantReader.ModeStore {
        private final SharedPreferences prefs;

        private PrefsFlagStore(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public boolean isActive(InstantReader.ReaderMode mode) {
            return prefs.getBoolean(mode.getKey(), false);
        }

        @Override
        public void activate(InstantReader.ReaderMode mode) {
            // apply() writes to disk in the background, but isActive reads the in-memory value, so
            // it sees the change at once.
            prefs.edit().putBoolean(mode.getKey(), true).apply();
        }
    }

    private static final u fadeIn = new g(1);
    private static final u fadeOut = new g(2);

    @BindView ViewGroup parent;
    @BindView ViewGroup article;
    @BindView InstantReaderWebView articleView;
    @BindView InstantReaderWebView webView;
    @BindView View progress;
    @BindView View logo;
    @BindView CompoundButton articleViewToggle;
    @BindView View share;
    @BindView TextView articleViewTooltip;
    @BindView View articleViewTooltipCaret;

    @BindView View bottomSheet;
    @BindView View recsTooltipShadow;
    @BindView TextView recsTooltip;
    @BindView View recsTooltipCaret;
    @BindView View recs;
    @BindView TextView recsHeader;

    private BottomSheetBehavior<? extends View> sheetBehavior;
    private InstantReader.InstantReaderPresenter presenter;
    /**
     * These are fed from WebView callbacks, back presses and sheet state changes, and merged into
     * the presenter's input in onCreate.
     */
    private final a.a.j.c_2<String> urlClicks = a.a.j.b_2.b();
    private final a.a.j.c_2<Integer> pageProgress = a.a.j.b_2.b();
    private final a.a.j.c_2<Integer> articleProgress = a.a.j.b_2.b();
    private final a.a.j.c_2<InstantReader.ClickEvent> upsellClicks = a.a.j.b_2.b();
    private final a.a.j.c_2<Unit> backPressed = a.a.j.b_2.b();
    private final a.a.j.c_2<Unit> sheetExpanded = a.a.j.b_2.b();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponents components = (AppComponents) getApplication();
        final ActivityCallback callback = components.activityCallback();

        setContentView(R.layout.activity_instant_reader);
        ButterKnife.bind(this);

        // Choose the article view tooltip's emoji based on what its text paint supports.
        final String newEmoji;
        if (AndroidVersion.canRenderEmoji(articleViewTooltip.getPaint())) {
            newEmoji = "\uD83E\uDD13"; // Nerd face
        } else {
            newEmoji = "\uD83D\uDC53"; // Eyeglasses
        }
        final String articleEmoji = newEmoji;
        articleViewTooltip.setText(getString(R.string.tooltip_article_view, articleEmoji));
        recsTooltip.setText(getString(R.string.tooltip_recs, "\uD83C\uDF81")); // Gift

        // Setup webviews and clients.
        initWebViews();

        // Bottom sheet
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        sheetBehavior.b(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.setBottomSheetCallback(new SheetStateListener());

        // Presenter setup
        SharedPreferences sharedPrefs = getSharedPreferences("instant_reader", MODE_PRIVATE);
        InstantReader.ModeStore store = new PrefsFlagStore(sharedPrefs);
        presenter = new InstantReader.InstantReaderPresenter(components.api(), store,
                getString(R.string.ff_class_key),
                a.a.i.a_2.b(), a.a.a.b.a_2.a());

        ItemFeedBinding feedBinding = new ItemFeedBinding(recs);
        Uri data = getIntent().getData();
        final String url;
        if (data != null &&
                (!data.getHost().equalsIgnoreCase("getpocket.com")
                || !data.getPathSegments().isEmpty())) {
            url = data.toString();
        } else {
            url = "https://pocket.co/xMmYHP";
        }

        // User and WebView input reaches the presenter only through this merged source. A new
        // control needs its own mapping to an InstantReader event added here.
        presenter.bind(url,
                urlClicks.c(InstantReader.UrlEvent::new)
                        .a(InstantReader.Event.class)
                        .b(pageProgress.c(progress -> new InstantReader.ProgressEvent(
                                InstantReader.ProgressEvent.Source.WEB, progress)))
                        .b(com.d.a.b.a_2.a(logo).c(ignored -> new InstantReader.LogoEvent()))
                        .b(upsellClicks)
                        .b(com.d.a.b.a_2.a(recsHeader).c(ignored -> {
                            // A header tap means refresh only while the sheet is collapsed; in
                            // every other state it toggles the article.
                            if (sheetBehavior.a() == BottomSheetBehavior.STATE_COLLAPSED) {
                                return new InstantReader.RefreshEvent();
                            } else {
                                return new InstantReader.ArticleToggleEvent();
                            }
                        }))
                        .b(sheetExpanded.c(unit -> new InstantReader.ReloadEvent()))
                        .b(backPressed.c(unit -> new InstantReader.BackEvent()))
                        .b(com.d.a.c.b_2.a(articleViewToggle).b()
                                .c(checked -> {
                                    // Checked maps to WebPageEvent and unchecked maps to
                                    // LinkOpenEvent.
                                    if (checked) {
                                        return new InstantReader.WebPageEvent();
                                    } else {
                                        return new InstantReader.LinkOpenEvent();
                                    }
                                }))
                        .b(articleProgress.c(progress -> new InstantReader.ProgressEvent(
                                InstantReader.ProgressEvent.Source.ARTICLE, progress)))
                        .b(webView.touchEvents().b(articleView.touchEvents()).c(ev -> new InstantReader.CloseEvent()))
                        .b(com.d.a.b.a_2.a(share).c(ignored -> new InstantReader.ShareEvent()))
                        .b(com.d.a.b.a_2.a(articleViewTooltip).c(ignored -> new InstantReader.ArticleTooltipEvent()))
                        .b(com.d.a.b.a_2.a(recsTooltip).c(ignored -> new InstantReader.FeedLoadedEvent()))
                        .b(feedBinding.itemClicks().d(e -> a.a.f_2
                                .a(e.b(ItemFeedBinding.OpenEvent.class)
                                                .c(item -> new InstantReader.ClickRecEvent(item.item, item.position)),
                                        e.b(ItemFeedBinding.SaveEvent.class)
                                                .c(item -> new InstantReader.SaveRecEvent(item.item, item.position)))
                        )),
                new InstantReader.ReaderView() {
                    @Override
                    public void setLoading(boolean loading) {
                        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void loadUrl(String url, Map<String, String> headers) {
                        // Skips reloading when the page view already holds this URL, so switching
                        // back keeps its state. The headers only take effect on an actual load.
                        if (!url.equals(webView.getOriginalUrl())) {
                            webView.loadUrl(url, headers);
                        }
                        w.a(article);
                        // Only one web view shows at a time. INVISIBLE rather than GONE keeps the
                        // hidden one laid out.
                        articleView.setVisibility(View.INVISIBLE);
                        webView.setVisibility(View.VISIBLE);
                        articleViewToggle.setChecked(false);
                    }

                    @Override
                    public void showUrl(String url) {
                        // This is the same reload guard for the article view, which loads without
                        // extra headers.
                        if (!url.equals(articleView.getOriginalUrl())) {
                            articleView.loadUrl(url);
                        }
                        w.a(article);
                        webView.setVisibility(View.INVISIBLE);
                        articleView.setVisibility(View.VISIBLE);
                        articleViewToggle.setChecked(true);
                    }

                    @Override
                    public void close() {
                        // Blanking the article view makes the next showUrl reload its URL, because
                        // getOriginalUrl no longer matches.
                        articleView.loadUrl("about:blank");
                    }

                    @Override
                    public void showArticleButton() {
                        w.a(parent, fadeIn);
                        articleViewToggle.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void prepareArticleView() {
                        w.a(parent, fadeIn);
                        articleViewTooltip.setVisibility(View.VISIBLE);
                        articleViewTooltipCaret.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void hideLoading() {
                        w.a(parent, fadeOut);
                        articleViewTooltip.setVisibility(View.GONE);
                        articleViewTooltipCaret.setVisibility(View.GONE);
                    }

                    @Override
                    public void openExternal(String url) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }

                    @Override
                    public void navigateBack() {
                        webView.goBack();
                    }

                    @Override
                    public boolean canGoBack() {
                        return webView.canGoBack();
                    }

                    @Override
                    public void showRefresh() {
                        sheetBehavior.b(BottomSheetBehavior.STATE_COLLAPSED);
                        bottomSheet.post(() -> sheetBehavior.a(false));
                    }

                    @Override
                    public void showNext() {
                        sheetBehavior.b(BottomSheetBehavior.STATE_EXPANDED);
                    }

                    @Override
                    public void showArticle() {
                        sheetBehavior.b(BottomSheetBehavior.STATE_COLLAPSED);
                    }

                    @Override
                    public void showFeed(ItemFeedData data) {
                        feedBinding.bind(data);
                    }

                    @Override
                    public boolean isArticleMode() {
                        return sheetBehavior.a() == BottomSheetBehavior.STATE_EXPANDED;
                    }

                    @Override
                    public void startFeed() {
                        w.a(parent, fadeOut);
                        recsTooltip.setVisibility(View.INVISIBLE);
                        recsTooltipCaret.setVisibility(View.INVISIBLE);
                        recsTooltipShadow.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSaved(String source) {
                        // Shares the given text as text/plain through a chooser titled with
                        // ac_share.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, source);
                        shareIntent.setType("text/plain");
                        startActivity(Intent.createChooser(shareIntent, getText(R.string.ac_share)));
                    }

                    @Override
                    public void showError() {
                        // Each call builds a new dialog. Its install click is re-emitted into
                        // upsellClicks as a LOGO click; showSaved does the same with SAVE.
                        InstallOverlayDialog dialog =
                                new InstallOverlayDialog(InstantReaderActivity.this,
                                        R.string.instant_article_install_overlay_title,
                                        R.string.instant_article_install_overlay_message);
                        dialog.installClicks()
                                .c(ignored -> new InstantReader.ClickEvent(InstantReader.ClickEvent.ClickTarget.LOGO))
                                .c(upsellClicks);
                        dialog.show();
                    }

                    @Override
                    public void showSaved() {
                        InstallOverlayDialog dialog =
                                new InstallOverlayDialog(InstantReaderActivity.this,
                                        R.string.instant_article_save_upsell_title,
                                        R.string.instant_article_install_overlay_message);
                        dialog.installClicks()
                                .c(ignored -> new InstantReader.ClickEvent(InstantReader.ClickEvent.ClickTarget.SAVE))
                                .c(upsellClicks);
                        dialog.show();
                    }

                    @Override
                    public void showShare() {
                        final InstantReaderActivity context = InstantReaderActivity.this;
                        try {
                            // If no activity can handle the callback's intent, a toast is shown
                            // instead of letting ActivityNotFoundException escape.
                            callback.onResult(context, 0);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, R.string.er_play_store_not_found, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void showWebView() {
                        // Finishing leads to onDestroy, which disposes the presenter.
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with presenter.bind in onCreate.
        presenter.dispose();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. It only emits an event,
        // and the presenter chooses between navigateBack and showWebView, which finishes.
        backPressed.a_(Unit.INSTANCE);
    }

    private void initWebViews() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link navigation in the page view is reported. Returning false still lets
                // the WebView load it itself.
                urlClicks.a_(url);
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs 0 to 100. Each view feeds its own source so the presenter can tell
                // page progress from article progress.
                pageProgress.a_(newProgress);
            }
        });
        articleView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                articleProgress.a_(newProgress);
            }
        });
        // Both views get identical settings.
        configureWebView(webView);
        configureWebView(articleView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView articleView) {
        WebSettings s = articleView.getSettings();
        // JavaScript is on in both views, while form data and passwords are not saved.
        s.setJavaScriptEnabled(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        // Wide viewport together with overview mode opens pages zoomed out to fit the width. Pinch
        // zoom stays available without on-screen zoom buttons.
        s.setLoadWithOverviewMode(true);
        s.setSaveFormData(false);
        s.setUseWideViewPort(true);
        s.setSavePassword(false);
        articleView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    private class SheetStateListener extends BottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // The arrow points up only when collapsed, and down in every other state, including
            // hidden.
            int icon = newState == BottomSheetBehavior.STATE_COLLAPSED ? R.drawable.ic_expand_up : R.drawable.ic_expand_down;
            recsHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
            // Each transition into expanded emits once, which the presenter receives as a
            // ReloadEvent.
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                sheetExpanded.a_(Unit.INSTANCE);
            }

            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                // On collapse, the article's bottom margin is set to the header's current height.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) article.getLayoutParams();
                params.bottomMargin = recsHeader.getHeight();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            // No implementation
        }
    }

}
