package com.garlelio.app.instantreader;

import android.support.v7.app.l;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Wraps one alert-styled dialog with a title, a message, and cancel and install buttons. It does
 * not handle install clicks itself; callers get them from installClicks().
 */
final class InstallOverlayDialog {

    static class Views {
        @BindView View cancel;
        @BindView View install;
        @BindView TextView title;
        @BindView TextView message;
    }

    private final l dialog;
    private final a.a.f_2<Object> installClicks;

    InstallOverlayDialog(InstantReaderActivity activity, int titleResId, int messageResId) {
        dialog = new l(activity, R.style.ThemeOverlay_AppCompat_Dialog_Alert);
        dialog.setContentView(R.layout.dialog_instant_reader_install_overlay);
        Views views = new Views();
        ButterKnife.bind(views, dialog);

        // Setup dialog
        views.title.setText(titleResId);
        views.message.setText(messageResId);
        // Cancel only dismisses the dialog. It emits nothing through installClicks().
        views.cancel.setOnClickListener(ignored -> dialog.dismiss());

        // Bindings
        installClicks = com.d.a.b.a_2.a(views.install);
    }

    void show() {
        dialog.show();
    }

    a.a.f_2<Object> installClicks() {
        return installClicks;
    }

}
