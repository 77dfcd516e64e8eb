package com.garlelio.app.instantreader;

import a.a.i_2;

import com.garlelio.sdk2.PocketApi;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.FeedItem;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.helper.ShareUrlBuilder;
import com.garlelio.sdk2.api.task.RequestSingle;
import com.garlelio.sdk2.api.value.Timestamp;
import com.garlelio.sdk2.api.value.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The presenter, plus the view, mode store and event types it is wired to.
 */
interface InstantReaderContract {
    class InstantReaderPresenter {
        /**
         * Read once when the class loads, so later locale changes never reach the header; en and
         * US give "en-US", and an empty country leaves "en-".
         */
        private static final String language = Locale.getDefault().getLanguage();
        private static final String country = Locale.getDefault().getCountry();
        private static final Map<String, String> headers = new HashMap<String, String>() {{
            put("Accept-Language", language + "-" + country);
            put("Referer", "http://getpocket.com/recommendations");
        }};
        /**
         * Holds every subscription made in bind; dispose releases them all.
         */
        private final a.a.b.a_2 disposables = new a.a.b.a_2();
        private final PocketApi app;
        private final ModeStore modeStore;
        private final String source;
        private final a.a.k subscribeScheduler;
        private final a.a.k observeScheduler;
        /**
         * The last non-empty feed list; it stays null until one arrives, so open_recs is only
         * tracked after that.
         */
        private List<FeedItem> feedItems;

        public InstantReaderPresenter(PocketApi app, ModeStore modeStore,
                                      String source,
                                      a.a.k subscribeScheduler, a.a.k observeScheduler) {
            this.app = app;
            this.modeStore = modeStore;
            this.source = source;
            this.subscribeScheduler = subscribeScheduler;
            this.observeScheduler = observeScheduler;
        }

        /**
         * Wires every view reaction to the event stream; each subscription goes into disposables.
         */
        void bind(
                final String sourceUrl,
                a.a.f_2<Event> eventObservable,
                final ReaderView view) {
            final a.a.f.a_2<Event> events = eventObservable.j();

            // code is the short code for the item lookup and, minus its first character, for most
            // analytics, so it must be at least one character long.
            String code = d.u.e(sourceUrl).j().get(0);
            String v3url = d.u.e(sourceUrl).p()
                             .a("https")
                             .a("src", "instant_app")
                             .a("useAmp", "1")
                             .c().toString();
            // The fold's second case builds an Item holding only v3url, so the display URL still
            // gets a value.
            a.a.f_2<Item> item = RequestSingle.of(app)
                    .request(app.spec().things().getItemForShortCode().code(code).build())
                    .b(subscribeScheduler)
                    .c(getItem -> getItem.fold(request -> request.item, itemRequest ->
                            new Item.Builder().url(new Url(v3url)).build()))
                    .a(observeScheduler)
                    .a(1)
                    .b();

            // Starts as sourceUrl, then becomes the publisher URL of each clicked recommendation;
            // the feed, share and canonical link all read it.
            a.a.f_2<String> canonicalUrl = a.a.f_2.a(sourceUrl)
                    .b(events.b(ClickRecEvent.class)
                            .c(clicked -> clicked.item.getPublisher()))
                    .a(1)
                    .b();

            // The shown item's display name, then that of each clicked recommendation, with the
            // AMP URL first.
            a.a.f_2<String> displayUrl = item
                    .c((a.a.d.f_2<Item, ReaderItem>) ReaderItem::of)
                    .b(events.b(ClickRecEvent.class)
                            .c(click -> click.item))
                    .c(ReaderItem::getDisplayName)
                    .a(1)
                    .b();

            disposables.a(displayUrl.b((a.a.d.e_2<String>) url -> {
                // http URLs open externally; https URLs load with the headers and then close is
                // called; any other scheme is ignored.
                if (url.startsWith("http:")) {
                    view.openExternal(url);
                } else if (url.startsWith("https:")) {
                    view.loadUrl(url, headers);
                    view.close();
                }
            }));

            disposables.a(events.b(UrlEvent.class).c(e -> e.url)
                                  .b((a.a.d.e_2<String>) url -> {
                                      // Only http links open externally; the web view then steps
                                      // back if it can, and otherwise the web view is shown.
                                      if (url.startsWith("http:")) {
                                          view.openExternal(url);
                                          if (view.canGoBack()) {
                                              view.navigateBack();
                                              view.setLoading(false);
                                          } else {
                                              view.showWebView();
                                          }
                                      }
                                  }));

            // On a web page or save event, the latest canonicalUrl becomes an explore/article link
            // carrying the form factor and guid, passed through ShareUrlBuilder.
            a.a.f_2<String> canonical = events.b(WebPageEvent.class)
                    .a(Event.class)
                    .b(events.b(SaveEvent.class))
                    .a(canonicalUrl, (a, b) -> b)
                    .c(url -> {
                        // The guid is fetched again on every such event.
                        String appGuid = app.get(app.spec().things().guid().build()).guid;
                        String v1Url = new d.u.a_2()
                                               .a("https")
                                               .d("getpocket.com")
                                               .e("explore/article")
                                               .a("url", url)
                                               .a("form_factor", source)
                                               .a("guid", appGuid)
                                               .c()
                                               .toString();
                        return new ShareUrlBuilder(
                                url,
                                "YOUR_CONSUMER_KEY").build(v1Url);
                    })
                    .a(observeScheduler)
                    .k();

            disposables.a(canonical.b(view::showUrl));

            // A link-open event reloads the latest display URL with the same headers.
            disposables.a(events.b(LinkOpenEvent.class)
                            .a(displayUrl, (event, url) -> url)
                            .b((a.a.d.e_2<String>) url -> view.loadUrl(url, headers)));

            // Each display URL and URL event (WEB) and each canonical link (ARTICLE) turns loading
            // on; a later OpenEvent turns it off.
            disposables.a(displayUrl
                            .c((a.a.d.f_2<String, OpenEvent.OpenSource>) url -> OpenEvent.OpenSource.WEB)
                            .b(events.b(UrlEvent.class)
                                    .c(url -> OpenEvent.OpenSource.WEB))
                            .b(canonical.f()
                                    .c(url -> OpenEvent.OpenSource.ARTICLE))
                            .e((open) -> {
                                view.setLoading(true);
                                // The predicate is true for OpenEvents from the other source, or
                                // at a position below 75.
                                return events.b(OpenEvent.class)
                                               .b((a.a.d.i<OpenEvent>) e -> e.source != open || e.position < 75)
                                               .c(1L);
                            })
                            .b((a.a.d.e_2<OpenEvent>) e -> view.setLoading(false)));

            // One feed request per canonical URL; empty feeds and failures emit nothing, so
            // showFeed never gets an empty feed.
            a.a.f.a_2<ItemFeedData> feed = canonicalUrl
                    .e((a.a.d.f_2<String, i_2>) url -> RequestSingle.of(app)
                                                                .request(app.spec()
                                                                        .things()
                                                                        .itemFeed()
                                                                        .url(url)
                                                                        .build())
                                                                .b(subscribeScheduler))
                    .e(builder -> builder.fold(r -> {
                        if (!r.feed.isEmpty()) {
                            // Stored for open_recs tracking on reload.
                            feedItems = r.feed;
                            return a.a.f_2.a(ItemFeedData.of(r));
                        } else {
                            return a.a.f_2.e();
                        }
                    }, e -> a.a.f_2.e()))
                    .a(observeScheduler)
                    .j();

            disposables.a(feed.b(view::showFeed));

            // Pairs feed data with a CloseEvent, always giving true; showRefresh, FEED activation,
            // the refresh timer and progress hiding all use it.
            a.a.l<Boolean> closeFeed = feed
                                          .b(events.b(CloseEvent.class),
                                                  (a.a.d.b_2<ItemFeedData, CloseEvent, Boolean>) (feedStarted, close) -> true)
                                          .h();

            disposables.a(closeFeed.a((a.a.d.e_2<Boolean>) aBoolean -> view.showRefresh()));

            // Kept after showFeed and closeFeed are attached to feed.
            disposables.a(feed.a());

            disposables.a(events.b(RefreshEvent.class).a(Event.class)
                    .b(events.b(FeedLoadedEvent.class))
                    .b((a.a.d.e_2<Event>) e -> view.showNext()));

            // Article view is shown on a toggle, on a close while in article mode, and on a
            // recommendation click.
            disposables.a(events.b(ArticleToggleEvent.class)
                    .a(Event.class)
                    .b(events.b(CloseEvent.class)
                            .a((a.a.d.i<CloseEvent>) e -> view.isArticleMode()))
                    .b(events.b(ClickRecEvent.class))
                    .b((a.a.d.e_2<Event>) e -> view.showArticle()));

            // Back calls showArticle in article mode, otherwise steps back in web history,
            // otherwise shows the web view.
            disposables.a(events.b(BackEvent.class).b((a.a.d.e_2<BackEvent>) e -> {
                if (view.isArticleMode()) {
                    view.showArticle();
                } else if (view.canGoBack()) {
                    view.navigateBack();
                } else {
                    view.showWebView();
                }
            }));

            disposables.a(closeFeed.a((a.a.d.e_2<Boolean>) b -> modeStore.activate(ReaderMode.FEED)));

            // An already active FEED mode starts the feed at once; in bind, only a closed feed
            // activates it.
            if (modeStore.isActive(ReaderMode.FEED)) {
                view.startFeed();
            }

            // A ReloadEvent, or 30 seconds after the feed closes, restarts the feed.
            a.a.f_2<?> refresh = events
                    .b(ReloadEvent.class).a(Object.class)
                    .b(closeFeed.a((a.a.d.f_2<Boolean, i_2>) b -> a.a.f_2.a(30L, TimeUnit.SECONDS, observeScheduler)));

            disposables.a(refresh.b((a.a.d.e_2<Object>) r -> view.startFeed()));

            disposables.a(item.b((a.a.d.e_2<Item>) i -> {
                // A null isArticle counts as false; the article view is prepared only while
                // ARTICLE_VIEW is not yet active.
                if (i.isArticle != null ? i.isArticle : false) {
                    view.showArticleButton();
                    if (!modeStore.isActive(ReaderMode.ARTICLE_VIEW)) {
                        view.prepareArticleView();
                        modeStore.activate(ReaderMode.ARTICLE_VIEW);
                    }
                }
            }));

            // Progress hides on a canonical link, a closed feed, or after 30 seconds.
            a.a.c_2 canHideProgress = a.a.f_2.a(
                    canonical,
                    closeFeed.al_(),
                    a.a.f_2.a(30L, TimeUnit.SECONDS, observeScheduler)
            ).g();

            disposables.a(canHideProgress.a(c -> view.hideLoading()));

            // Share hands the latest canonicalUrl, not the display URL, to onSaved.
            disposables.a(events.b(ShareEvent.class)
                                  .a(canonicalUrl,
                                          (shareClick, url) -> url)
                                  .b(SavedUrlConsumer.create(view)));

            disposables.a(events.b(ClickEvent.class).b((a.a.d.e_2<ClickEvent>) e -> view.showShare()));
            disposables.a(events.b(LogoEvent.class).b((a.a.d.e_2<LogoEvent>) e -> view.showError()));
            disposables.a(events.b(SaveRecEvent.class).b((a.a.d.e_2<SaveRecEvent>) e -> view.showSaved()));

            // open_app is tracked once per bind.
            openApp(code);

            disposables.a(events.b(ReloadEvent.class)
                    .b((a.a.d.e_2<ReloadEvent>) reload -> {
                        if (feedItems != null) {
                            openRecs(code, feedItems);
                        }
                    }));

            disposables.a(events.b(ClickRecEvent.class)
                    .b((a.a.d.e_2<ClickRecEvent>) click -> clickRec(click.item.getUrl(), click.position)));

            disposables.a(events.b(SaveRecEvent.class)
                    .b((a.a.d.e_2<SaveRecEvent>) click -> saveRec(click.item.getUrl(), click.position)));

            disposables.a(events.b(ClickEvent.class)
                    .b((a.a.d.e_2<ClickEvent>) click -> {
                        if (click.target == ClickEvent.ClickTarget.SAVE) {
                            installFromSave(code);
                        } else if (click.target == ClickEvent.ClickTarget.LOGO) {
                            installFromLogo(code);
                        }
                    }));

            disposables.a(events.b(LogoEvent.class)
                    .b((a.a.d.e_2<LogoEvent>) logo -> clickLogo(code)));

            disposables.a(events.b(WebPageEvent.class)
                    .b((a.a.d.e_2<WebPageEvent>) web -> toggleArticleView(code)));

            disposables.a(events.b(ShareEvent.class)
                    .b((a.a.d.e_2<ShareEvent>) share -> share(code)));

            // Must stay after every handler attached to events above.
            disposables.a(events.a());
        }

        void dispose() {
            disposables.b();
        }

        private void openApp(String code) {
            track("open_app", new ActionContext.Builder().shortCode(code.substring(1)).build());
        }

        /**
         * recs needs at least three entries, or get throws IndexOutOfBoundsException; the full
         * code is sent here, not code.substring(1).
         */
        private void openRecs(String code, List<FeedItem> recs) {
            track("open_recs", new ActionContext.Builder()
                                       .shortCode(code)
                                       .recItem1(recs.get(0).item.itemId)
                                       .recItem2(recs.get(1).item.itemId)
                                       .recItem3(recs.get(2).item.itemId)
                                       .build());
        }

        /**
         * position is zero-based and sent one-based, so 0 is sent as "1".
         */
        private void clickRec(String url, int position) {
            track("click_rec", new ActionContext.Builder()
                                       .itemId(url)
                                       .position(String.valueOf(position + 1))
                                       .build());
        }

        private void saveRec(String url, int position) {
            track("save_rec", new ActionContext.Builder()
                                      .itemId(url)
                                      .position(String.valueOf(position + 1))
                                      .build());
        }

        /**
         * The url parameter carries the short code; substring(1) drops its first character.
         */
        private void installFromSave(String url) {
            track("install_from_save", new ActionContext.Builder().shortCode(url.substring(1)).build());
        }

        private void clickLogo(String url) {
            track("click_logo", new ActionContext.Builder().shortCode(url.substring(1)).build());
        }

        private void installFromLogo(String url) {
            track("install_from_logo", new ActionContext.Builder().shortCode(url.substring(1)).build());
        }

        private void toggleArticleView(String url) {
            track("article_view_toggle", new ActionContext.Builder().shortCode(url.substring(1)).build());
        }

        private void share(String url) {
            track("share", new ActionContext.Builder().shortCode(url.substring(1)).build());
        }

        /**
         * Sends an analytics action under view instant_app, stamped with the current time.
         */
        private void track(String action, ActionContext context) {
            app.sync(null, app.spec().actions()
                                .analytics()
                                .time(Timestamp.now())
                                .context(context)
                                .view("instant_app")
                                .identifier(action)
                                .build());
        }
    }


    enum ReaderMode {
        ARTICLE_VIEW("hasseavt"), FEED("hasseft");

        private final String key;

        ReaderMode(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * The presenter only activates modes and never clears one.
     */
    interface ModeStore {
        boolean isActive(ReaderMode mode);

        void activate(ReaderMode mode);
    }

    interface ReaderView {
        boolean isArticleMode();

        boolean canGoBack();

        void showUrl(String url);

        void loadUrl(String url, Map<String, String> headers);

        void showFeed(ItemFeedData data);

        void showRefresh();

        void showNext();

        void startFeed();

        void setLoading(boolean enabled);

        void hideLoading();

        void navigateBack();

        void showWebView();

        void openExternal(String url);

        void onSaved(String saved);

        void prepareArticleView();

        void showArticle();

        void showArticleButton();

        void showShare();

        void showSaved();

        void showError();

        void close();
    }

    /**
     * Marker base type; the presenter picks out each subclass from the event stream.
     */
    abstract class Event {}

    class UrlEvent extends Event {
        final String url;

        UrlEvent(String url) {
            this.url = url;
        }
    }

    class OpenEvent extends Event {
        enum OpenSource {WEB, ARTICLE}
        final OpenSource source;
        final int position;

        /**
         * position is unboxed here, so a null Integer throws NullPointerException.
         */
        OpenEvent(OpenSource openSource, Integer position) {
            source = openSource;
            this.position = position;
        }
    }

    class LogoEvent extends Event {}

    class RefreshEvent extends Event {}

    class ArticleToggleEvent extends Event {}

    class ReloadEvent extends Event {}

    class ClickRecEvent extends Event {
        final ReaderItem item;
        final int position;

        ClickRecEvent(ReaderItem item, int position) {
            this.item = item;
            this.position = position;
        }
    }

    class SaveRecEvent extends Event {
        final ReaderItem item;
        final int position;

        SaveRecEvent(ReaderItem item, int position) {
            this.item = item;
            this.position = position;
        }
    }

    class ClickEvent extends Event {
        enum ClickTarget { SAVE, LOGO }

        final ClickTarget target;

        ClickEvent(ClickTarget target) {
            this.target = target;
        }
    }

    class BackEvent extends Event {}

    class CloseEvent extends Event {}

    class WebPageEvent extends Event {}

    class LinkOpenEvent extends Event {}

    class ShareEvent extends Event {}

    class SaveEvent extends Event {}

    class FeedLoadedEvent extends Event {}
}
