package com.garlelio.app.add.v2;

import a.a.f_2;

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

        f_2<IntentItem> itemStream();
        f_2<Object> logoClicks();
        f_2<Object> tagClicks();
        f_2<Object> shareClicks();
        f_2<MotionEvent> buttonTouches();
        f_2<MotionEvent> outsideTouches();

        void showOverlay();
        void hideOverlay();
        void dismissToast();
        void openList();
        void showEditor(IntentItem item);
        void showTagSheet(IntentItem item);

    }

    class Presenter {
        void bind(View2 view) {

            // k shares each stream so the several subscriptions below read from one source.
            f_2<IntentItem> itemF = view.itemStream().k();
            f_2<Object> logoF = view.logoClicks().k();
            f_2<Object> tagsF = view.tagClicks().k();
            f_2<Object> shareF = view.shareClicks().k();
            f_2<MotionEvent> touchF = view.buttonTouches().k();

            // show the overlay when an item arrives
            itemF.b(i -> {
                view.showOverlay();
            });

            // any click dismisses the toast
            f_2.a(logoF, tagsF, shareF).b(i -> {
                view.dismissToast();
            });

            // if they click logo, reveal the list
            logoF.b(i -> {
                view.openList();
            });


            // tag click opens the tag sheet for the latest item
            tagsF.a(itemF, (o, b) -> b).b(ItemSavedAction.create(view));

            // share click opens the editor for the latest item
            shareF.a(itemF, (o, b) -> b).b(ItemEditAction.create(view));


            // hide after 6.5s, at once on an outside touch or a click,
            // never while the button is held and 2.5s after it is released
            f_2.a(
                    itemF.c(i -> 6500L),
                    f_2.a(view.outsideTouches(), logoF, tagsF, shareF).c(i -> 0L),
                    touchF.a(i -> i.getAction() == MotionEvent.ACTION_DOWN).c(i -> -1L),
                    touchF.a(i -> i.getAction() == MotionEvent.ACTION_UP
                            || i.getAction() == MotionEvent.ACTION_CANCEL).c(i -> 2500L)
            )
                    .e(l -> {
                        // e switches to the newest delay, so a press (-1 maps to an empty stream)
                        // cancels any pending hide and a release restarts the countdown.
                        if (l > 0) return f_2.a(l, TimeUnit.MILLISECONDS);
                        else if (l == 0L) return f_2.a(0L);
                        else return f_2.e();
                    })
                    .c(1L)
                    .b(ms -> {
                        view.hideOverlay();
                    });
        }
    }

}
