/*
 * Chooses one loader from the intent extras. An item id is tried against the local store, then the
 * server; a post id with its user fetches a feed item; a short code is resolved through the api()
 * request builder. Each loader that goes to the network shows a progress dialog, and on failure an
 * error dialog whose retry button reruns the same extras selection. The loaders write the shared
 * progressDialog and errorDialog fields so dismissAndFinish can close whichever one is open.
 * Stopping the screen finishes it, and the load callbacks check isFinishing before acting.
 */
package com.garlelio.app.reader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.request.ApiTask;
import com.garlelio.sdk.api.request.FeedItemTask;
import com.garlelio.sdk.api.request.ItemQueryTask;
import com.garlelio.sdk.api.social.feed.loader.FeedItemResolver;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemList;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.db.task.ItemFetcher;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk2.api.legacy.ItemConverter;
import com.garlelio.util.android.BundleArgs;

import org.apache.commons.lang3.StringUtils;

/**
 * An activity for loading and opening an item into the reader, based on an item ID, a post or a short code.
 * This may take time connecting to the server if the item isn't on the device or if a short code is used instead of an
 * ID.
 */
public class AsyncReaderActivity extends ActivityHost {

    /**
     * Read from the intent on each loadFromIntent call and passed unchanged to whichever reader
     * call opens the item.
     */
    private UiContext uiContext;
    /**
     * Only created when a loader reaches the network; it stays null when the item is found
     * locally, hence the null check in dismissAndFinish.
     */
    private ProgressDialog progressDialog;
    /**
     * Only set after a load fails; kept so dismissAndFinish can close it when the screen stops.
     */
    private AlertDialog errorDialog;

    public static Intent itemIntent(Context context, String itemId, UiContext uiContext) {
        return new Intent(context,AsyncReaderActivity.class)
                .putExtra("extras.itemId", itemId)
                .putExtra("extras.uiContext", uiContext);
    }

    public static Intent postIntent(Context context, String postUser, String postId, UiContext uiContext) {
        return new Intent(context,AsyncReaderActivity.class)
                .putExtra("extras.post.id", postId)
                .putExtra("extras.post.user", postUser)
                .putExtra("extras.uiContext", uiContext);
    }

    public static Intent shortCodeIntent(Context context, String shortCode, UiContext uiContext) {
        return new Intent(context,AsyncReaderActivity.class)
                .putExtra("extras.shortCode", shortCode)
                .putExtra("extras.uiContext", uiContext);
    }

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.REQUIRES_LOGIN;
    }

    @Override protected boolean usesActionBar() {
        return false;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // Color 0 is fully transparent, so the previous screen stays visible behind the dialogs.
        return new ColorDrawable(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading starts on every creation; the saved state is not consulted.
        loadFromIntent();
    }

    private void loadFromIntent() {
        Intent intent = getIntent();
        String itemId = intent.getStringExtra("extras.itemId");
        String postId = intent.getStringExtra("extras.post.id");
        String postUser = intent.getStringExtra("extras.post.user");
        String shortCode = intent.getStringExtra("extras.shortCode");
        uiContext = BundleArgs.getParcelable(getIntent(), "extras.uiContext", UiContext.class);

        // The item id wins over the other extras and is checked only for null, so an empty id
        // still goes to ItemIdLoader. The post path needs both its id and user to be non-blank.
        // With no usable extra, the activity just closes.
        if (itemId != null) {
            new ItemIdLoader(itemId).load();
        } else if (!StringUtils.isBlank(postId) && !StringUtils.isBlank(postUser)) {
            new PostLoader(postId, postUser).load();
        } else if (!StringUtils.isBlank(shortCode)) {
            new ShortCodeLoader(shortCode).load();
        } else {
            dismissAndFinish();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen closes the dialogs and finishes, so a load that completes later sees
        // isFinishing() as true and returns without acting.
        dismissAndFinish();
    }

    /**
     * Either dialog field may be null if that dialog was never created. Dismissing them before
     * finishing avoids leaking a window attached to the finished activity.
     */
    private void dismissAndFinish() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        finish();
    }

    /**
     * Two-stage lookup: the local store first, and only on a miss the server, with a progress
     * dialog shown for the remote stage.
     */
    private class ItemIdLoader {

        private final String itemId;

        private ItemIdLoader(String itemId) {
            this.itemId = itemId;
        }

        public void load() {
            //Load the itemId from the local device
            ItemFetcher.loadById(itemId, new ItemFetcher.ItemCallback() {
                @Override
                public void onItemLoaded(Item2 item) {
                    // The local lookup may answer after the user has left; returning here keeps a
                    // closed screen from opening the reader or showing dialogs.
                    if (isFinishing()) {
                        return;
                    }
                    if (item != null) {
                        openItem(item);

                    } else {
                        //Load the itemId from the server
                        progressDialog = new ProgressDialog(AsyncReaderActivity.this);
                        // Cancelling the progress dialog, for example with back, finishes the
                        // activity. The server request still runs, and its callback later stops at
                        // the isFinishing check.
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                        progressDialog.setTitle(R.string.dg_loading);
                        progressDialog.show();


                        ItemQuery query = ItemQuery.Factory.byItemId(itemId, 1, -1);
                        QueryResultHandler resultHandler = new QueryResultHandler(new QueryResultHandler.ItemCallback() {
                            @Override
                            public void onItem(Item2 item) {
                                if (isFinishing()) {
                                    return;
                                }
                                // This point is reached only while the screen is active, and the
                                // progress dialog was created just above, so it is non-null here.
                                progressDialog.dismiss();

                                if (item != null) {
                                    openItem(item);
                                } else {
                                    errorDialog = new AlertDialog.Builder(AsyncReaderActivity.this)
                                            .setMessage(R.string.reader_deep_link_load_error)
                                            .setNeutralButton(R.string.ac_cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            })
                                            .setPositiveButton(R.string.ac_try_again, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Retry rereads the original intent, so it reruns
                                                    // the whole path including the local lookup, not
                                                    // only the server query.
                                                    loadFromIntent();
                                                }
                                            })
                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    finish();
                                                }
                                            })
                                            .show();
                                }
                            }
                        });
                        // The same handler receives the item list through onItemsLoaded and the
                        // completion through setCallback. It reports from onComplete using
                        // whatever list it has stored, so a completion with no stored list reports
                        // null.
                        ItemQueryTask request = Api.newItemRequest(query.toReadOnly(), resultHandler);
                        request.setCallback(resultHandler);
                        request.execute();
                    }
                }
            });
        }

        /**
         * Starting the reader and closing this activity and its dialogs run through
         * App.runOnUiThread, whatever thread the fetch callback ran on.
         */
        private void openItem(Item2 item) {
            App.runOnUiThread(() -> {
                startActivity(InternalReaderActivity.newIntent(AsyncReaderActivity.this, item, uiContext));
                dismissAndFinish();
            });
        }
    }


    /**
     * Merges the two callbacks of an ItemQueryTask into one item result: the list is kept from
     * onItemsLoaded and judged at onComplete.
     */
    private static class QueryResultHandler implements ItemQueryTask.ItemsCallback, ApiTask.TaskCallback {
        private final ItemCallback callback;
        private ItemList items;
        public QueryResultHandler(ItemCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onItemsLoaded(ItemList items) {
            this.items = items;
        }

        @Override
        public void onComplete(ApiTask task, boolean success) {
            // A failed task, a missing list or an empty list all map to null, which the caller
            // shows as the load error. Otherwise only the first item is used; a list of three
            // yields its first.
            if (!success || items == null || items.isEmpty()) {
                callback.onItem(null);
            } else {
                callback.onItem(items.get(0));
            }
        }

        public interface ItemCallback{
            void onItem(Item2 item);
        }
    }


    /**
     * Always goes to the server through FeedItemTask, with the progress dialog shown for the whole
     * request.
     */
    private class PostLoader {

        private final String postId;
        private final String postUser;

        private PostLoader(String postId, String postUser) {
            this.postId = postId;
            this.postUser = postUser;
        }

        public void load() {
            progressDialog = new ProgressDialog(AsyncReaderActivity.this);
            progressDialog.setTitle(R.string.dg_loading);
            progressDialog.show();

            FeedItemTask feedTask = new FeedItemTask(postId, postUser);
            feedTask.setCallback((task, success) -> {
                // The check comes before dismissing, so a screen already finished by onStop is
                // left alone.
                if (isFinishing()) {
                    return;
                }
                progressDialog.dismiss();

                if (success) {
                    FeedItem feedItem = feedTask.getFeedItem();
                    // The feed item is resolved synchronously on the callback's thread; only
                    // opening the reader and finishing are moved to the UI thread.
                    FeedItemResolver feedItemResolver = new FeedItemResolver();
                    feedItemResolver.resolve(feedItem);

                    App.runOnUiThread(() -> {
                        InternalReaderActivity.openFeedItem(AsyncReaderActivity.this, feedItem, uiContext, "http://reader.example/recommendations");
                        dismissAndFinish();
                    });

                } else {
                    // Same error dialog as the item loader: cancel and back finish the activity,
                    // and retry rereads the intent and starts over.
                    errorDialog = new AlertDialog.Builder(AsyncReaderActivity.this)
                            .setMessage(R.string.reader_deep_link_load_error)
                            .setNeutralButton(R.string.ac_cancel, (dialog, which) -> finish())
                            .setPositiveButton(R.string.ac_try_again, (dialog, which) -> loadFromIntent())
                            .setOnCancelListener(dialog -> finish())
                            .show();
                }
            });
            feedTask.execute();
        }
    }

    /**
     * Resolves a short code with a single api() request and converts the returned item with
     * ItemConverter into the Item2 the reader opens.
     */
    private class ShortCodeLoader {

        private final String shortCode;

        ShortCodeLoader(String shortCode) {
            this.shortCode = shortCode;
        }

        void load() {
            progressDialog = new ProgressDialog(AsyncReaderActivity.this);
            progressDialog.setTitle(R.string.dg_loading);
            progressDialog.show();

            api().sync(api().spec()
                    .things()
                    .getItemForShortCode()
                    .shortCode(shortCode)
                    .build())
                    .onSuccess(res -> {
                        // Conversion runs on the success callback's thread, while the isFinishing
                        // check and the reader launch run inside runOnUiThread.
                        Item2 item = ItemConverter.toItem(res.item);
                        App.runOnUiThread(() -> {
                            if (isFinishing()) {
                                return;
                            }
                            InternalReaderActivity.open(AsyncReaderActivity.this, item, uiContext);
                            dismissAndFinish();
                        });
                    })
                    .onError(error -> {
                        // On error, the dialogs are handled directly in the callback without
                        // runOnUiThread, and the error is logged only when the screen is still
                        // active.
                        if (isFinishing()) {
                            return;
                        }
                        progressDialog.dismiss();
                        errorDialog = new AlertDialog.Builder(AsyncReaderActivity.this)
                                .setMessage(R.string.reader_deep_link_load_error)
                                .setNeutralButton(R.string.ac_cancel, (dialog, which) -> finish())
                                .setPositiveButton(R.string.ac_try_again, (dialog, which) -> loadFromIntent())
                                .setOnCancelListener(dialog -> finish())
                                .show();
                        Log2.logException(error);
                    });
        }
    }
}
