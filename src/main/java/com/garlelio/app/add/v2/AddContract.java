package com.garlelio.app.add.v2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.view.MotionEvent;

import com.garlelio.app.add.IntentItem;

import java.util.concurrent.TimeUnit;

/**
 * Shared logic between AddActivity2 and AddOverlayService2.
 */
interface AddContract {

    /**
     * Implemented by both the activity and the overlay service so the presenter drives either.
     */
    interface View2 {

        Observable<IntentItem> itemStream();
        Observable<Object> logoClicks();
        Observable<Object> tagClicks();
        Observable<Object> shareClicks();
        Observable<MotionEvent> buttonTouches();
        Observable<MotionEvent> outsideTouches();

        void showOverlay();
        void hideOverlay();
        void dismissToast();
        void openList();
        void showEditor(IntentItem item);
        void showTagSheet(IntentItem item);

    }

    class Presenter {
        void bind(View2 view) {

            // share lets the several subscriptions below read each stream from one source.
            Observable<IntentItem> itemF = view.itemStream().share();
            Observable<Object> logoF = view.logoClicks().share();
            Observable<Object> tagsF = view.tagClicks().share();
            Observable<Object> shareF = view.shareClicks().share();
            Observable<MotionEvent> touchF = view.buttonTouches().share();

            // show the overlay when an item arrives
            itemF.subscribe(i -> {
                view.showOverlay();
            });

            // any click dismisses the toast
            Observable.merge(logoF, tagsF, shareF).subscribe(i -> {
                view.dismissToast();
            });

            // if they click logo, reveal the list
            logoF.subscribe(i -> {
                view.openList();
            });


            // tag click opens the tag sheet for the latest item
            tagsF.withLatestFrom(itemF, (o, b) -> b).subscribe(ItemSavedAction.create(view));

            // share click opens the editor for the latest item
            shareF.withLatestFrom(itemF, (o, b) -> b).subscribe(ItemEditAction.create(view));


            // hide after 6.5s, at once on an outside touch or a click,
            // never while the button is held and 2.5s after it is released
            Observable.merge(
                    itemF.map(i -> 6500L),
                    Observable.merge(view.outsideTouches(), logoF, tagsF, shareF).map(i -> 0L),
                    touchF.filter(i -> i.getAction() == MotionEvent.ACTION_DOWN).map(i -> -1L),
                    touchF.filter(i -> i.getAction() == MotionEvent.ACTION_UP
                            || i.getAction() == MotionEvent.ACTION_CANCEL).map(i -> 2500L)
            )
                    .switchMap(l -> {
                        // switchMap switches to the newest delay, so a press (-1 maps to an empty stream)
                        // cancels any pending hide and a release restarts the countdown. The timer
                        // runs on the main thread, where the view is hidden.
                        if (l > 0) return Observable.timer(l, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
                        else if (l == 0L) return Observable.just(0L);
                        else return Observable.empty();
                    })
                    .take(1L)
                    .subscribe(ms -> {
                        view.hideOverlay();
                    });
        }
    }

}
