/*
 * Hosts a reader screen with two web views (a full page and an article view), a toggle between
 * them, tooltips, and a bottom sheet of recommendations, all driven by a presenter. User input and
 * web-view signals become contract Event objects, merged into one stream that is handed to
 * presenter.bind. An anonymous ReaderView lets the presenter change the screen in return. onCreate
 * must bind the views, configure the web views and the sheet, then bind the presenter, and
 * onDestroy disposes it. Back presses, sheet expansion, URL loads and progress reach the stream
 * through PublishSubjects that callbacks push into.
 */
package com.garlelio.app.instantreader;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.transition.Fade;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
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

public class InstantReaderActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Stores one boolean per ReaderMode under the mode's key. A mode never stored reads as
     * inactive, and activate only ever writes true, so a flag is never set back to false by this
     * class.
     */
    private static class PrefsFlagStore implements InstantReaderContract.ModeStore {
        private final SharedPreferences prefs;

        private PrefsFlagStore(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public boolean isActive(InstantReaderContract.ReaderMode mode) {
            return prefs.getBoolean(mode.getKey(), false);
        }

        @Override
        public void activate(InstantReaderContract.ReaderMode mode) {
            // apply updates the in-memory preferences at once and writes to disk asynchronously.
            prefs.edit().putBoolean(mode.getKey(), true).apply();
        }
    }

    /**
     * Fade mode 1 is Fade.IN and mode 2 is Fade.OUT; being static, each instance is reused for
     * every transition.
     */
    private static final Transition fadeIn = new Fade(1);
    private static final Transition fadeOut = new Fade(2);

    @BindView(R.id.parent) ViewGroup parent;
    @BindView(R.id.article) ViewGroup article;
    @BindView(R.id.article_view) InstantReaderWebView articleView;
    @BindView(R.id.web_view) InstantReaderWebView webView;
    @BindView(R.id.progress) View progress;
    @BindView(R.id.logo) View logo;
    @BindView(R.id.article_view_toggle) CompoundButton articleViewToggle;
    @BindView(R.id.share) View share;
    @BindView(R.id.article_view_tooltip) TextView articleViewTooltip;
    @BindView(R.id.article_view_tooltip_caret) View articleViewTooltipCaret;

    @BindView(R.id.bottom_sheet) View bottomSheet;
    @BindView(R.id.recs_tooltip_drop_shadow) View recsTooltipShadow;
    @BindView(R.id.recs_tooltip) TextView recsTooltip;
    @BindView(R.id.recs_tooltip_caret) View recsTooltipCaret;
    @BindView(R.id.recs) View recs;
    @BindView(R.id.header) TextView recsHeader;

    private BottomSheetBehavior<? extends View> sheetBehavior;
    private InstantReaderContract.InstantReaderPresenter presenter;
    /**
     * These PublishSubjects pass on only values pushed after presenter.bind subscribes; anything
     * pushed earlier is dropped.
     */
    private final io.reactivex.subjects.Subject<String> urlClicks = io.reactivex.subjects.PublishSubject.create();
    private final io.reactivex.subjects.Subject<Integer> pageProgress = io.reactivex.subjects.PublishSubject.create();
    private final io.reactivex.subjects.Subject<Integer> articleProgress = io.reactivex.subjects.PublishSubject.create();
    /**
     * Fed by the install button of the overlay dialogs built in showError and showSaved.
     */
    private final io.reactivex.subjects.Subject<InstantReaderContract.ClickEvent> upsellClicks = io.reactivex.subjects.PublishSubject.create();
    private final io.reactivex.subjects.Subject<Unit> backPressed = io.reactivex.subjects.PublishSubject.create();
    /**
     * Pushed by SheetStateListener each time the sheet reaches the expanded state.
     */
    private final io.reactivex.subjects.Subject<Unit> sheetExpanded = io.reactivex.subjects.PublishSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is cast to AppComponents, which supplies the API for the
        // presenter and the callback used by showShare.
        AppComponents components = (AppComponents) getApplication();
        final ActivityCallback callback = components.activityCallback();

        setContentView(R.layout.activity_instant_reader);
        // Binding must happen before any @BindView field below is touched.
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
        // The sheet starts hidden and is shown only through the presenter's calls to showRefresh,
        // showNext or showArticle.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.setBottomSheetCallback(new SheetStateListener());

        // Presenter setup
        SharedPreferences sharedPrefs = getSharedPreferences("instant_reader", MODE_PRIVATE);
        InstantReaderContract.ModeStore store = new PrefsFlagStore(sharedPrefs);
        // Work is scheduled on the io scheduler and results are observed on the Android main
        // thread; the string resource is passed through as a key.
        presenter = new InstantReaderContract.InstantReaderPresenter(components.getApi(), store,
                getString(R.string.ff_class_key),
                io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

        ItemFeedBinding feedBinding = new ItemFeedBinding(recs);
        Uri data = getIntent().getData();
        final String url;
        // The intent URL is kept unless it is absent or is the bare root of the host named in the
        // condition, compared case-insensitively. That host followed by any path segment is kept,
        // but the host alone falls back to the fixed default URL.
        if (data != null &&
                (!data.getHost().equalsIgnoreCase("getpocket.com")
                || !data.getPathSegments().isEmpty())) {
            url = data.toString();
        } else {
            url = "https://pocket.co/xMmYHP";
        }

        // Every source is mapped to a contract Event and merged into one interleaved stream. The
        // cast widens the first stream to Event so that later mergeWith calls accept other
        // subtypes. Any touch on either web view, even a scroll, becomes a CloseEvent. publish
        // lets the feed's click stream be subscribed once and split by type: OpenEvent becomes
        // ClickRecEvent and SaveEvent becomes SaveRecEvent, each keeping the item and position.
        presenter.bind(url,
                urlClicks.map(InstantReaderContract.UrlEvent::new)
                        .cast(InstantReaderContract.Event.class)
                        .mergeWith(pageProgress.map(progress -> new InstantReaderContract.OpenEvent(
                                InstantReaderContract.OpenEvent.OpenSource.WEB, progress)))
                        .mergeWith(com.jakewharton.rxbinding2.view.RxView.clicks(logo).map(ignored -> new InstantReaderContract.LogoEvent()))
                        .mergeWith(upsellClicks)
                        .mergeWith(com.jakewharton.rxbinding2.view.RxView.clicks(recsHeader).map(ignored -> {
                            // The header's meaning is read from the sheet state at click time:
                            // collapsed sends RefreshEvent, and every other state, including
                            // expanded, hidden or dragging, sends ArticleToggleEvent.
                            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                return new InstantReaderContract.RefreshEvent();
                            } else {
                                return new InstantReaderContract.ArticleToggleEvent();
                            }
                        }))
                        .mergeWith(sheetExpanded.map(unit -> new InstantReaderContract.ReloadEvent()))
                        .mergeWith(backPressed.map(unit -> new InstantReaderContract.BackEvent()))
                        .mergeWith(com.jakewharton.rxbinding2.widget.RxCompoundButton.checkedChanges(articleViewToggle).skipInitialValue()
                                .map(checked -> {
                                    // skipInitialValue drops the state emitted on subscription, so
                                    // only changes count. Changes include the setChecked calls in
                                    // loadUrl and showUrl, because setChecked notifies the
                                    // listener whenever the state actually changes.
                                    if (checked) {
                                        return new InstantReaderContract.WebPageEvent();
                                    } else {
                                        return new InstantReaderContract.LinkOpenEvent();
                                    }
                                }))
                        .mergeWith(articleProgress.map(progress -> new InstantReaderContract.OpenEvent(
                                InstantReaderContract.OpenEvent.OpenSource.ARTICLE, progress)))
                        .mergeWith(webView.touchEvents().mergeWith(articleView.touchEvents()).map(ev -> new InstantReaderContract.CloseEvent()))
                        .mergeWith(com.jakewharton.rxbinding2.view.RxView.clicks(share).map(ignored -> new InstantReaderContract.ShareEvent()))
                        .mergeWith(com.jakewharton.rxbinding2.view.RxView.clicks(articleViewTooltip).map(ignored -> new InstantReaderContract.ArticleToggleEvent()))
                        .mergeWith(com.jakewharton.rxbinding2.view.RxView.clicks(recsTooltip).map(ignored -> new InstantReaderContract.FeedLoadedEvent()))
                        .mergeWith(feedBinding.itemClicks().publish(e -> io.reactivex.Observable
                                .merge(e.ofType(ItemFeedBinding.OpenEvent.class)
                                                .map(item -> new InstantReaderContract.ClickRecEvent(item.item, item.position)),
                                        e.ofType(ItemFeedBinding.SaveEvent.class)
                                                .map(item -> new InstantReaderContract.SaveRecEvent(item.item, item.position)))
                        )),
                new InstantReaderContract.ReaderView() {
                    @Override
                    public void setLoading(boolean loading) {
                        // GONE rather than INVISIBLE, so the progress view takes no space while
                        // hidden.
                        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void loadUrl(String url, Map<String, String> headers) {
                        // Loads only if the page view's original URL differs, so switching back
                        // from the article view keeps the current page; headers are used only on
                        // an actual load.
                        if (!url.equals(webView.getOriginalUrl())) {
                            webView.loadUrl(url, headers);
                        }
                        TransitionManager.beginDelayedTransition(article);
                        articleView.setVisibility(View.INVISIBLE);
                        webView.setVisibility(View.VISIBLE);
                        articleViewToggle.setChecked(false);
                    }

                    @Override
                    public void showUrl(String url) {
                        // Same duplicate-load check as loadUrl, applied to the article view and
                        // with the toggle checked instead.
                        if (!url.equals(articleView.getOriginalUrl())) {
                            articleView.loadUrl(url);
                        }
                        TransitionManager.beginDelayedTransition(article);
                        webView.setVisibility(View.INVISIBLE);
                        articleView.setVisibility(View.VISIBLE);
                        articleViewToggle.setChecked(true);
                    }

                    @Override
                    public void close() {
                        // After about:blank, getOriginalUrl no longer matches the previous
                        // article, so a later showUrl for it loads it afresh.
                        articleView.loadUrl("about:blank");
                    }

                    @Override
                    public void showArticleButton() {
                        TransitionManager.beginDelayedTransition(parent, fadeIn);
                        articleViewToggle.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void prepareArticleView() {
                        TransitionManager.beginDelayedTransition(parent, fadeIn);
                        articleViewTooltip.setVisibility(View.VISIBLE);
                        articleViewTooltipCaret.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void hideLoading() {
                        // Hides the article-view tooltip and caret with a fade; GONE removes them
                        // from layout.
                        TransitionManager.beginDelayedTransition(parent, fadeOut);
                        articleViewTooltip.setVisibility(View.GONE);
                        articleViewTooltipCaret.setVisibility(View.GONE);
                    }

                    @Override
                    public void openExternal(String url) {
                        // Hands the URL to whichever app handles ACTION_VIEW for it.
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
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        // The post runs after the current work on the sheet's message queue, so
                        // the collapse is requested before the sheet stops being hideable. From
                        // then on it cannot be swiped to hidden.
                        bottomSheet.post(() -> sheetBehavior.setHideable(false));
                    }

                    @Override
                    public void showNext() {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }

                    @Override
                    public void showArticle() {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }

                    @Override
                    public void showFeed(ItemFeedData data) {
                        feedBinding.bind(data);
                    }

                    @Override
                    public boolean isArticleMode() {
                        // Only the fully expanded state counts; collapsed, hidden and mid-drag all
                        // return false.
                        return sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
                    }

                    @Override
                    public void startFeed() {
                        TransitionManager.beginDelayedTransition(parent, fadeOut);
                        recsTooltip.setVisibility(View.INVISIBLE);
                        recsTooltipCaret.setVisibility(View.INVISIBLE);
                        recsTooltipShadow.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSaved(String source) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, source);
                        shareIntent.setType("text/plain");
                        startActivity(Intent.createChooser(shareIntent, getText(R.string.ac_share)));
                    }

                    @Override
                    public void showError() {
                        // Each call builds a new dialog. Its install clicks become a LOGO
                        // ClickEvent pushed into upsellClicks and from there to the presenter.
                        InstallOverlayDialog dialog =
                                new InstallOverlayDialog(InstantReaderActivity.this,
                                        R.string.instant_article_install_overlay_title,
                                        R.string.instant_article_install_overlay_message);
                        dialog.installClicks()
                                .map(ignored -> new InstantReaderContract.ClickEvent(InstantReaderContract.ClickEvent.ClickTarget.LOGO))
                                .subscribe(upsellClicks);
                        dialog.show();
                    }

                    @Override
                    public void showSaved() {
                        // Same as showError, but with the save upsell title and a SAVE click
                        // target.
                        InstallOverlayDialog dialog =
                                new InstallOverlayDialog(InstantReaderActivity.this,
                                        R.string.instant_article_save_upsell_title,
                                        R.string.instant_article_install_overlay_message);
                        dialog.installClicks()
                                .map(ignored -> new InstantReaderContract.ClickEvent(InstantReaderContract.ClickEvent.ClickTarget.SAVE))
                                .subscribe(upsellClicks);
                        dialog.show();
                    }

                    @Override
                    public void showShare() {
                        final InstantReaderActivity context = InstantReaderActivity.this;
                        try {
                            // Delegates to the app-level callback; an ActivityNotFoundException
                            // from it becomes a short toast instead of propagating.
                            callback.onResult(context, 0);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, R.string.er_play_store_not_found, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void showWebView() {
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.dispose();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the activity by default. The
        // outcome depends on how the presenter answers BackEvent, for example with navigateBack or
        // showWebView.
        backPressed.onNext(Unit.INSTANCE);
    }

    private void initWebViews() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation in the page view is reported as a UrlEvent; returning false lets
                // the WebView load the URL itself.
                urlClicks.onNext(url);
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100 and becomes an OpenEvent with source WEB; the
                // article view's listener below does the same with source ARTICLE.
                pageProgress.onNext(newProgress);
            }
        });
        articleView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                articleProgress.onNext(newProgress);
            }
        });
        // Both views get the same settings, but only the page view has a WebViewClient, so
        // navigations in the article view are not reported.
        configureWebView(webView);
        configureWebView(articleView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView articleView) {
        WebSettings s = articleView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        // Wide viewport with overview mode zooms pages out to the screen width; pinch zoom stays
        // on while the on-screen zoom buttons are hidden.
        s.setLoadWithOverviewMode(true);
        s.setSaveFormData(false);
        s.setUseWideViewPort(true);
        s.setSavePassword(false);
        articleView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    private class SheetStateListener extends BottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // The header icon points up only while collapsed and down in every other state,
            // including dragging and settling.
            int icon = newState == BottomSheetBehavior.STATE_COLLAPSED ? R.drawable.ic_expand_up : R.drawable.ic_expand_down;
            recsHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                sheetExpanded.onNext(Unit.INSTANCE);
            }

            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                // On collapse, the article's bottom margin is set to the header's height so the
                // collapsed header does not cover the end of the article.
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
