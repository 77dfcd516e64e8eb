/*
 * Turns a text selection in the reader's web view into actions. onSelectionStarted wraps the view
 * and its ActionMode in a new Selection and hands it to the listener, which shows the actions.
 * Each text action first reads the current selection from the page through JavaScript. When the
 * result comes back, it copies the text, starts a web search, or passes the text to the
 * SelectionActions. finish closes the mode, clears the page selection and then tells the listener
 * the selection has ended.
 */
package com.garlelio.app.reader;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.webkit.ValueCallback;

import com.garlelio.sdk2.analytics.context.ActionContextProvider;
import com.garlelio.util.json.JsonComparator;

/**
 * Holds the text the user selected in the reader and offers what can be done with it.
 */
public class SelectionHandler {

    /** The reader part that shows the selection actions. */
    public interface SelectionListener extends ActionContextProvider {
        void startSelection(Selection selection);

        void endSelection();

        boolean isArticleView();
    }

    /** Receives highlight and recommend requests for the selected text. */
    public interface SelectionActions {
        void highlight(String text);

        void recommend(String text);

        void share(String text);
    }

    private final SelectionListener listener;
    private final SelectionActions actions;

    public SelectionHandler(SelectionListener listener, SelectionActions actions) {
        this.listener = listener;
        this.actions = actions;
    }

    /**
     * Each call builds a new Selection, so a listener that still holds an older Selection keeps
     * pointing at the previous action mode.
     */
    void onSelectionStarted(ReaderWebView view, ActionMode mode) {
        listener.startSelection(new Selection(view, mode));
    }

    public class Selection {
        private final ReaderWebView view;
        private final ActionMode mode;

        Selection(ReaderWebView view, ActionMode mode) {
            this.view = view;
            this.mode = mode;
        }

        /**
         * This is asynchronous: the callback runs only after the page answers, so callers can't
         * use the text right after calling. A missing result or a JSON null becomes the empty
         * string, so callbacks never get null.
         */
        private void withText(ValueCallback<String> callback) {
            view.evaluateJavascript("window.getSelection().toString()", value -> {
                // The result comes as a JSON string literal.
                String text = value == null || value.equals("null") ? "" : JsonComparator.parse(value).asText();
                callback.onReceiveValue(text);
            });
        }

        public void copy() {
            withText(text -> {
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // When the clipboard service is null, the text is dropped without notice. The clip
                // has no label.
                if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            });
        }

        public void share() {
            withText(actions::share);
        }

        public void highlight() {
            withText(actions::highlight);
        }

        public void recommend() {
            withText(actions::recommend);
        }

        public void webSearch() {
            withText(text -> view.getContext().startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, text)));
        }

        public void selectAll() {
            // This only changes the page's selection, so no result callback is passed.
            view.evaluateJavascript("document.execCommand('selectAll')", null);
        }

        /**
         * The order matters: the action mode closes first, then the page's ranges are cleared so
         * no highlight is left behind, and the listener hears last. A null mode is skipped and the
         * other two steps still run.
         */
        public void finish() {
            if (mode != null) mode.finish();
            view.evaluateJavascript("window.getSelection().removeAllRanges()", null);
            listener.endSelection();
        }
    }
}
