package com.garlelio.app.reader;

import android.view.ActionMode;

/**
 * Routes the text-selection action modes of the reader's web view to the reader, which shows its
 * own selection actions in the app bar instead of the platform's.
 */
public class ActionModeManager {

    public interface Host {
        void setActionModeStartListener(StartListener listener);

        interface StartListener {
            ActionMode onStartActionMode(ActionMode.Callback callback, int type, ReaderWebView view);
        }

        interface Starter {
            ActionMode startActionModeCompat(ActionMode.Callback callback, int type);
        }
    }

    private final SelectionHandler selectionHandler;

    public ActionModeManager(ReaderWebView webView, SelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
        // The web view hands every action mode it starts to this manager from here on; no
        // reference to the manager is kept beyond that listener.
        webView.setActionModeStartListener(this::onStartActionMode);
    }

    private ActionMode onStartActionMode(ActionMode.Callback callback, int type, ReaderWebView view) {
        // The view still starts the mode itself; the handler gets the mode with the view, so the
        // selection can finish it later.
        ActionMode mode = view.startActionModeCompat(callback, type);
        selectionHandler.onSelectionStarted(view, mode);
        return mode;
    }
}
