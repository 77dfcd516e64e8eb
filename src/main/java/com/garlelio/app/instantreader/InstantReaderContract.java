/*
 * Drives a reader screen from a stream of UI events. InstantReaderPresenter.bind turns a
 * short-code URL into an item request and a recommendation-feed request, and attaches many small
 * handlers that call back into a ReaderView and record analytics actions through the API client.
 * The events observable is published so all handlers share one upstream, and it is connected only
 * after every handler is attached. ModeStore keeps per-mode flags across binds, so the article
 * view is prepared once and the feed starts at once after it has been closed before. The Event
 * subclasses are the inputs bind routes by type, and dispose cancels everything bind subscribed.
 */
package com.garlelio.app.instantreader;

import io.reactivex.ObservableSource;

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

interface InstantReaderContract {
    class InstantReaderPresenter {
        private static final String language = Locale.getDefault().getLanguage();
        private static final String country = Locale.getDefault().getCountry();
        /**
         * Sent with every loadUrl call. Accept-Language is built once at class load from the
         * default locale, so language "en" and country "US" give "en-US", and later locale changes
         * are not picked up.
         */
        private static final Map<String, String> headers = new HashMap<String, String>() {{
            put("Accept-Language", language + "-" + country);
            put("Referer", "http://getpocket.com/recommendations");
        }};
        /**
         * Holds every subscription bind makes, so dispose can cancel them together.
         */
        private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
        private final PocketApi app;
        private final ModeStore modeStore;
        private final String source;
        /**
         * subscribeScheduler runs the API requests; observeScheduler delivers results to the view
         * and drives the 30-second timers.
         */
        private final io.reactivex.Scheduler subscribeScheduler;
        private final io.reactivex.Scheduler observeScheduler;
        /**
         * Last non-empty recommendation list from the feed request, read by the ReloadEvent
         * handler; null until a non-empty feed arrives.
         */
        private List<FeedItem> feedItems;

        public InstantReaderPresenter(PocketApi app, ModeStore modeStore,
                                      String source,
                                      io.reactivex.Scheduler subscribeScheduler, io.reactivex.Scheduler observeScheduler) {
            this.app = app;
            this.modeStore = modeStore;
            this.source = source;
            this.subscribeScheduler = subscribeScheduler;
            this.observeScheduler = observeScheduler;
        }

        void bind(
                final String sourceUrl,
                io.reactivex.Observable<Event> eventObservable,
                final ReaderView view) {
            // Published so each ofType filter below shares one subscription to the source; nothing
            // flows until connect at the end of bind, so no event is lost while handlers are
            // attached.
            final io.reactivex.observables.ConnectableObservable<Event> events = eventObservable.publish();

            // sourceUrl must parse as an HTTP(S) URL with at least one path segment. For a path of
            // /abc, code is "abc" and v3url is the same URL switched to https with src=instant_app
            // and useAmp=1 appended.
            String code = okhttp3.HttpUrl.parse(sourceUrl).pathSegments().get(0);
            String v3url = okhttp3.HttpUrl.parse(sourceUrl).newBuilder()
                             .scheme("https")
                             .addQueryParameter("src", "instant_app")
                             .addQueryParameter("useAmp", "1")
                             .build().toString();
            // Looks the item up by short code; if the request fails, a placeholder item whose
            // given URL is v3url is used instead. replay(1).refCount() shares one request among
            // subscribers and replays its result to late ones.
            io.reactivex.Observable<Item> item = RequestSingle.of(app)
                    .send(app.spec().things().getItemForShortCode().shortCode(code).build())
                    .subscribeOn(subscribeScheduler)
                    .map(getItem -> getItem.fold(request -> request.item, itemRequest ->
                            new Item.Builder().setGivenUrl(new Url(v3url)).build()))
                    .observeOn(observeScheduler)
                    .replay(1)
                    .refCount();

            // Starts as sourceUrl, then becomes the canonical URL of each clicked recommendation;
            // the feed, share and canonical link all read it.
            io.reactivex.Observable<String> canonicalUrl = io.reactivex.Observable.just(sourceUrl)
                    .mergeWith(events.ofType(ClickRecEvent.class)
                            .map(clicked -> clicked.item.getCanonicalUrl()))
                    .replay(1)
                    .refCount();

            // The shown item's display URL, then that of each clicked recommendation, with the
            // AMP URL first.
            io.reactivex.Observable<String> displayUrl = item
                    .map(ReaderItem::of)
                    .mergeWith(events.ofType(ClickRecEvent.class)
                            .map(click -> click.item))
                    .map(ReaderItem::getDisplayUrl)
                    .replay(1)
                    .refCount();

            // An http: URL goes to openExternal; an https: URL is loaded with the headers and then
            // close is called; other schemes are ignored.
            disposables.add(displayUrl.subscribe(url -> {
                if (url.startsWith("http:")) {
                    view.openExternal(url);
                } else if (url.startsWith("https:")) {
                    view.loadUrl(url, headers);
                    view.close();
                }
            }));

            // Navigations to plain http: leave the in-app view: the URL opens externally, then the
            // view steps back in history, or returns to the web view when there is no history.
            // https: URLs are not handled here.
            disposables.add(events.ofType(UrlEvent.class).map(e -> e.url)
                                  .subscribe(url -> {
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

            // On each WebPageEvent or SaveEvent, takes the latest canonical URL and builds an
            // explore-article URL carrying it, the form factor given as source and the app's guid,
            // then wraps that with ShareUrlBuilder. share() lets the subscribers below use one
            // chain, so the guid lookup runs once per event.
            io.reactivex.Observable<String> canonical = events.ofType(WebPageEvent.class)
                    .cast(Event.class)
                    .mergeWith(events.ofType(SaveEvent.class))
                    .withLatestFrom(canonicalUrl, (a, b) -> b)
                    .map(url -> {
                        String appGuid = app.get(app.spec().things().guid().build()).guid;
                        String v1Url = new okhttp3.HttpUrl.Builder()
                                               .scheme("https")
                                               .host("getpocket.com")
                                               .addPathSegments("explore/article")
                                               .addQueryParameter("url", url)
                                               .addQueryParameter("form_factor", source)
                                               .addQueryParameter("guid", appGuid)
                                               .build()
                                               .toString();
                        return new ShareUrlBuilder(
                                url,
                                "YOUR_CONSUMER_KEY").buildUrl(v1Url);
                    })
                    .observeOn(observeScheduler)
                    .share();

            disposables.add(canonical.subscribe(view::showUrl));

            // LinkOpenEvent reloads the current display URL with the headers.
            disposables.add(events.ofType(LinkOpenEvent.class)
                            .withLatestFrom(displayUrl, (event, url) -> url)
                            .subscribe(url -> view.loadUrl(url, headers)));

            // Each load start (a display URL or UrlEvent counts as WEB, a new distinct share URL
            // as ARTICLE) turns loading on, then off at the first OpenEvent of that source with
            // position 75 or more. switchMap drops the earlier wait, so once a WEB load starts, an
            // ARTICLE OpenEvent at 80 no longer clears loading.
            disposables.add(displayUrl
                            .map(url -> OpenEvent.OpenSource.WEB)
                            .mergeWith(events.ofType(UrlEvent.class)
                                    .map(url -> OpenEvent.OpenSource.WEB))
                            .mergeWith(canonical.distinctUntilChanged()
                                    .map(url -> OpenEvent.OpenSource.ARTICLE))
                            .switchMap((open) -> {
                                view.setLoading(true);
                                return events.ofType(OpenEvent.class)
                                               .skipWhile(e -> e.source != open || e.position < 75)
                                               .take(1L);
                            })
                            .subscribe(e -> view.setLoading(false)));

            // Requests the recommendation feed for each canonical URL; switchMap cancels a request
            // still in flight when a recommendation is clicked. Non-empty feeds are stored in
            // feedItems and emitted; an empty feed or a failed request emits nothing.
            io.reactivex.observables.ConnectableObservable<ItemFeedData> feed = canonicalUrl
                    .switchMap(url -> RequestSingle.of(app)
                                                                .send(app.spec()
                                                                        .things()
                                                                        .itemFeed()
                                                                        .url(url)
                                                                        .build())
                                                                .subscribeOn(subscribeScheduler))
                    .switchMap(builder -> builder.fold(r -> {
                        if (!r.feed.isEmpty()) {
                            feedItems = r.feed;
                            return io.reactivex.Observable.just(ItemFeedData.of(r));
                        } else {
                            return io.reactivex.Observable.empty();
                        }
                    }, e -> io.reactivex.Observable.empty()))
                    .observeOn(observeScheduler)
                    .publish();

            disposables.add(feed.subscribe(view::showFeed));

            // Emits true once, after both a feed has been emitted and a CloseEvent has arrived,
            // pairing the first of each.
            io.reactivex.Single<Boolean> closeFeed = feed
                                          .zipWith(events.ofType(CloseEvent.class),
                                                  (feedStarted, close) -> true)
                                          .firstOrError();

            disposables.add(closeFeed.subscribe(aBoolean -> view.showRefresh()));

            // Connected after showFeed and the first closeFeed subscriber are attached, so both
            // see the first feed.
            disposables.add(feed.connect());

            // RefreshEvent or FeedLoadedEvent advances the view with showNext.
            disposables.add(events.ofType(RefreshEvent.class).cast(Event.class)
                    .mergeWith(events.ofType(FeedLoadedEvent.class))
                    .subscribe(e -> view.showNext()));

            // A toggle, a recommendation click, or a CloseEvent while already in article mode each
            // call showArticle.
            disposables.add(events.ofType(ArticleToggleEvent.class)
                    .cast(Event.class)
                    .mergeWith(events.ofType(CloseEvent.class)
                            .filter(e -> view.isArticleMode()))
                    .mergeWith(events.ofType(ClickRecEvent.class))
                    .subscribe(e -> view.showArticle()));

            // Back leaves article mode first, then web history, and only then falls back to
            // showWebView.
            disposables.add(events.ofType(BackEvent.class).subscribe(e -> {
                if (view.isArticleMode()) {
                    view.showArticle();
                } else if (view.canGoBack()) {
                    view.navigateBack();
                } else {
                    view.showWebView();
                }
            }));

            // Remembers that the feed was closed, so the next bind starts the feed at once.
            disposables.add(closeFeed.subscribe(b -> modeStore.activate(ReaderMode.FEED)));

            if (modeStore.isActive(ReaderMode.FEED)) {
                view.startFeed();
            }

            // startFeed runs on each ReloadEvent and once, 30 seconds after the feed is first
            // closed.
            io.reactivex.Observable<?> refresh = events
                    .ofType(ReloadEvent.class).cast(Object.class)
                    .mergeWith(closeFeed.flatMapObservable(b -> io.reactivex.Observable.timer(30L, TimeUnit.SECONDS, observeScheduler)));

            disposables.add(refresh.subscribe(r -> view.startFeed()));

            disposables.add(item.subscribe(i -> {
                // A null isArticle counts as false. The article view is prepared only the first
                // time; later binds find ARTICLE_VIEW active and only show the button.
                if (i.isArticle != null ? i.isArticle : false) {
                    view.showArticleButton();
                    if (!modeStore.isActive(ReaderMode.ARTICLE_VIEW)) {
                        view.prepareArticleView();
                        modeStore.activate(ReaderMode.ARTICLE_VIEW);
                    }
                }
            }));

            // hideLoading runs once, at whichever comes first: the first share URL, the feed being
            // closed, or 30 seconds after bind.
            io.reactivex.Maybe canHideProgress = io.reactivex.Observable.merge(
                    canonical,
                    closeFeed.toObservable(),
                    io.reactivex.Observable.timer(30L, TimeUnit.SECONDS, observeScheduler)
            ).firstElement();

            disposables.add(canHideProgress.subscribe(c -> view.hideLoading()));

            // Sharing passes the latest canonical URL to view.onSaved.
            disposables.add(events.ofType(ShareEvent.class)
                                  .withLatestFrom(canonicalUrl,
                                          (shareClick, url) -> url)
                                  .subscribe(SavedUrlConsumer.create(view)));

            disposables.add(events.ofType(ClickEvent.class).subscribe(e -> view.showShare()));
            disposables.add(events.ofType(LogoEvent.class).subscribe(e -> view.showError()));
            disposables.add(events.ofType(SaveRecEvent.class).subscribe(e -> view.showSaved()));

            // Recorded when bind runs, before any event flows.
            openApp(code);

            disposables.add(events.ofType(ReloadEvent.class)
                    .subscribe(reload -> {
                        // openRecs reads the first three items, so it needs at least three; with
                        // fewer, nothing is tracked.
                        if (feedItems != null && feedItems.size() >= 3) {
                            openRecs(code, feedItems);
                        }
                    }));

            disposables.add(events.ofType(ClickRecEvent.class)
                    .subscribe(click -> clickRec(click.item.getItemId(), click.position)));

            disposables.add(events.ofType(SaveRecEvent.class)
                    .subscribe(click -> saveRec(click.item.getItemId(), click.position)));

            disposables.add(events.ofType(ClickEvent.class)
                    .subscribe(click -> {
                        if (click.target == ClickEvent.ClickTarget.SAVE) {
                            installFromSave(code);
                        } else if (click.target == ClickEvent.ClickTarget.LOGO) {
                            installFromLogo(code);
                        }
                    }));

            disposables.add(events.ofType(LogoEvent.class)
                    .subscribe(logo -> clickLogo(code)));

            disposables.add(events.ofType(WebPageEvent.class)
                    .subscribe(web -> toggleArticleView(code)));

            disposables.add(events.ofType(ShareEvent.class)
                    .subscribe(share -> share(code)));

            // Starts event delivery; it must stay last so every handler above is attached first.
            disposables.add(events.connect());
        }

        void dispose() {
            // clear disposes every subscription but keeps the container usable, so bind can be
            // called again on the same presenter.
            disposables.clear();
        }

        private void openApp(String code) {
            track("open_app", new ActionContext.Builder().shortCode(code.substring(1)).build());
        }

        private void openRecs(String code, List<FeedItem> recs) {
            track("open_recs", new ActionContext.Builder()
                                       .shortCode(code)
                                       .recItem1(recs.get(0).item.itemId)
                                       .recItem2(recs.get(1).item.itemId)
                                       .recItem3(recs.get(2).item.itemId)
                                       .build());
        }

        private void clickRec(String itemId, int position) {
            // position is zero-based in the event and sent one-based, e.g. 0 becomes "1".
            track("click_rec", new ActionContext.Builder()
                                       .itemId(itemId)
                                       .position(String.valueOf(position + 1))
                                       .build());
        }

        private void saveRec(String itemId, int position) {
            track("save_rec", new ActionContext.Builder()
                                      .itemId(itemId)
                                      .position(String.valueOf(position + 1))
                                      .build());
        }

        /**
         * substring(1) drops the short code's first character.
         */
        private void installFromSave(String code) {
            track("install_from_save", new ActionContext.Builder().shortCode(code.substring(1)).build());
        }

        private void clickLogo(String code) {
            track("click_logo", new ActionContext.Builder().shortCode(code.substring(1)).build());
        }

        private void installFromLogo(String code) {
            track("install_from_logo", new ActionContext.Builder().shortCode(code.substring(1)).build());
        }

        private void toggleArticleView(String code) {
            track("article_view_toggle", new ActionContext.Builder().shortCode(code.substring(1)).build());
        }

        private void share(String code) {
            track("share", new ActionContext.Builder().shortCode(code.substring(1)).build());
        }

        /**
         * Each action is sent as an analytics record stamped with the current time, view
         * "instant_app" and the action name as identifier.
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
     * Persists which modes have been activated; bind reads and sets FEED and ARTICLE_VIEW.
     */
    interface ModeStore {
        boolean isActive(ReaderMode mode);

        void activate(ReaderMode mode);
    }

    /**
     * Callbacks the presenter makes; isArticleMode and canGoBack are queried to choose between
     * actions.
     */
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
     * Base type for all inputs; bind routes them by concrete class with ofType.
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
         * position is unboxed, so passing null throws NullPointerException.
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
