/*
 * Builds an alert-themed dialog from a layout with a title, a message, a cancel control and an
 * install control, and exposes install clicks as a stream. Cancel dismisses the dialog here.
 * Install has no effect of its own until a caller subscribes to installClicks() and reacts.
 */
package com.garlelio.app.instantreader;

import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

final class InstallOverlayDialog {

    static class Views {
        @BindView(R.id.cancel) View cancel;
        @BindView(R.id.install) View install;
        @BindView(R.id.title) TextView title;
        @BindView(R.id.message) TextView message;
    }

    private final AppCompatDialog dialog;
    private final io.reactivex.Observable<Object> installClicks;

    InstallOverlayDialog(InstantReaderActivity activity, int titleResId, int messageResId) {
        dialog = new AppCompatDialog(activity, R.style.ThemeOverlay_AppCompat_Dialog_Alert);
        // The content view must be set before ButterKnife.bind, because binding looks its views up
        // inside the dialog.
        dialog.setContentView(R.layout.dialog_instant_reader_install_overlay);
        Views views = new Views();
        ButterKnife.bind(views, dialog);

        // Setup dialog
        views.title.setText(titleResId);
        views.message.setText(messageResId);
        views.cancel.setOnClickListener(ignored -> dialog.dismiss());

        // Bindings
        installClicks = com.jakewharton.rxbinding2.view.RxView.clicks(views.install);
    }

    void show() {
        dialog.show();
    }

    io.reactivex.Observable<Object> installClicks() {
        return installClicks;
    }

}
