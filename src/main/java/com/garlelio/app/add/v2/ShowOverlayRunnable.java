/*
 * Runnable that starts the overlay's entry animation. AddOverlayService2 posts it to the view
 * after adding the view's window.
 */
package com.garlelio.app.add.v2;

import com.garlelio.app.add.AddOverlayView;

final class ShowOverlayRunnable implements Runnable {

    private final AddOverlayView view;

    private ShowOverlayRunnable(AddOverlayView view) {
        this.view = view;
    }

    static Runnable create(AddOverlayView view) {
        return new ShowOverlayRunnable(view);
    }

    @Override public void run() {
        view.animateIn();
    }

}
