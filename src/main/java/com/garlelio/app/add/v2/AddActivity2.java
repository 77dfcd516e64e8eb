/*
 * Saves a link delivered by an intent, then shows a toast and possibly an overlay for the result.
 * onCreate binds a presenter to this activity, hands unsupported view links to another app, checks
 * the login state and otherwise starts an AddItemTask through saveItem. The task's listener picks
 * a toast from the result code, then either forwards the item to AddOverlayService2, pushes it
 * into itemRelay so the presenter shows the overlay here, or finishes. One static toast is shared
 * by all instances, and AddOverlayService2 cancels it through cancelToast.
 */
package com.garlelio.app.add.v2;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.ToastUtil;
import com.garlelio.app.add.AddLauncher;
import com.garlelio.app.add.AddOverlayView;
import com.garlelio.app.add.IntentItem;
import com.garlelio.app.lifecycle.ActivityMonitor;
import com.garlelio.app.lifecycle.ActivityTraits;
import com.garlelio.sdk.db.task.AddItemTask;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.UrlUtil;
import com.garlelio.util.android.IntentUtil;
import com.garlelio.util.android.work.WorkItem;

/**
 * Activity that saves a shared link.
 * Hands the overlay off to AddOverlayService2 when it can be shown there,
 * otherwise shows the overlay itself or simply finishes.
 */
public class AddActivity2 extends Activity implements AddContract.View2, ActivityTraits.Overlay {

    /**
     * Static so that one toast is reused across activity instances and can be cancelled from the
     * service; it is created on the first showToast call and kept after that.
     */
    private static Toast toast;

    @BindView(R.id.add_overlay)
    AddOverlayView addOverlayView;

    /**
     * Carries the saved item to the presenter; a PublishSubject only reaches subscribers present
     * when it emits, and the presenter subscribes in onCreate before saveItem starts the task.
     */
    private final Subject<IntentItem> itemRelay = PublishSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log2.logIntent(getIntent(), "Add");
        setContentView(R.layout.activity_add_overlay);
        // Must run before the presenter binds, because the click streams handed to it come from
        // addOverlayView, which stays null until this call sets it.
        ButterKnife.bind(this);

        // bind to presenter
        new AddContract.Presenter().bind(this);

        // a viewed link that isn't supported is handed off instead of saved
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())
                && !UrlUtil.Links.isSupported(getIntent().getDataString())) {
            IntentUtil.openExternally(this, getIntent(), false);
            finish();
            // Returning here skips the ActivityMonitor calls below, so a handed-off link is never
            // reported as a created activity.
            return;
        }

        // onCreateStarted and onCreateFinished bracket the login check and the save; both run even
        // on paths that have already called finish.
        ActivityMonitor.onCreateStarted(this);

        // Determine the item to be saved
        if (!UserSession.isLoggedIn()) {
            showToastRes(R.string.ts_add_logged_out);
            finish();
        } else {
            // An intent without a usable URL yields an item whose getUrl is null; that case shows
            // the invalid toast, never saves and finishes.
            IntentItem item = IntentItem.fromIntent(getIntent());
            if (item.getUrl() != null) {
                showToastRes(R.string.ts_add_saved_to_ril);
                saveItem(item);
            } else {
                showToastRes(R.string.ts_add_invalid_to_ril);
                finish();
            }
        }

        ActivityMonitor.onCreateFinished(this);
    }

    /**
     * Starts the save in the background; everything after it, including the toast, the overlay and
     * finishing, happens in the listener once the task reports back.
     */
    private void saveItem(IntentItem intentItem) {
        AddItemTask request = new AddItemTask(intentItem);
        request.setListener(new WorkItem.Listener() {
            @Override
            public void onWorkCompleted(WorkItem workItem, boolean success) {
                // Starts from the invalid message, so a failed task and the results -1 and -3 show
                // it; -2 switches to the already-saved message, and any other result sets 0, which
                // shows nothing because the saved toast already appeared in onCreate.
                int toastTextRes = R.string.ts_add_invalid_to_ril;
                if (success) {
                    String result = request.getResult();
                    if (result.equals("-1") || result.equals("-3")) {
                        // keeps the invalid message
                    } else if (result.equals("-2")) {
                        toastTextRes = R.string.ts_add_already;
                    } else {
                        toastTextRes = 0;
                    }
                }

                if (toastTextRes != 0) {
                    showToastRes(toastTextRes);
                }

                // fill in data from the item that was saved
                Item2 saved = request.getSavedItem();
                // With a saved item, its URL replaces the intent's, so the overlay shows the URL
                // as stored; with a null saved item the intent's item is shown unchanged.
                IntentItem itemToShow = intentItem;
                if (saved != null) {
                    itemToShow = intentItem.withUrl(saved.getUrl());
                }

                // pass contents to overlay service if possible
                if (AddOverlayService2.canShowOverlay()) {
                    // The service draws the overlay in its own window, so this activity can finish
                    // at once; the isFinishing check keeps finish from running a second time.
                    AddOverlayService2.startWithItem(AddActivity2.this, itemToShow);
                    if (!isFinishing()) {
                        finish();
                    }
                } else if (DataStore.get(ApiPreferences.addOverlay)) {
                    // show the overlay in this activity instead
                    itemRelay.onNext(itemToShow);
                } else if (!isFinishing()) { // just quit
                    finish();
                }
            }

            // A cancelled task leaves the activity open with no toast or overlay change.
            @Override
            public void onWorkCancelled() {
            }
        });
        // send starts the request; the listener runs on the main thread once it completes.
        request.send();
    }

    private void showToastRes(int toastTextRes) {
        showToast(App.getStringResource(toastTextRes));
    }

    /**
     * The toast's text is passed to showOrReuse on every call, because the shared toast may have
     * been created earlier with a different message.
     */
    private void showToast(CharSequence text) {
        if (toast == null) {
            toast = ToastUtil.makeToast(text);
        }

        // The vertical offset uses add_overlay_toast when the overlay preference is on and
        // toast_y_offset otherwise, so it follows the preference at each call.
        int y = DataStore.get(ApiPreferences.addOverlay)
                ? App.getApp().getContext().getResources().getDimensionPixelSize(R.dimen.add_overlay_toast)
                : App.getApp().getContext().getResources().getDimensionPixelSize(R.dimen.toast_y_offset);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, y);

        ToastUtil.showOrReuse(text, toast);
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }


    @Override public Observable<IntentItem> itemStream() {
        // hide stops the presenter from casting the stream back to the subject and emitting into
        // it.
        return itemRelay.hide();
    }

    @Override public Observable<Object> logoClicks() {
        return addOverlayView.getLogoClicks();
    }

    @Override public Observable<Object> tagClicks() {
        return addOverlayView.getTagClicks();
    }

    @Override public Observable<Object> shareClicks() {
        return addOverlayView.getShareClicks();
    }

    @Override public Observable<MotionEvent> buttonTouches() {
        return addOverlayView.getButtonTouches();
    }

    @Override public Observable<MotionEvent> outsideTouches() {
        // Any touch on the content root counts as an outside touch; the presenter hides the
        // overlay on the first one.
        return AddOverlayView.touchesOf(findViewById(android.R.id.content));
    }

    @Override public void showOverlay() {
        addOverlayView.animateIn();
    }

    @Override public void hideOverlay() {
        // finish runs when the animation ends.
        addOverlayView.animateOut(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Finishing only after the exit animation lets it play to the end; the check
                // avoids a second finish.
                if (!isFinishing()) finish();
            }
        });
    }

    @Override public void dismissToast() {
        cancelToast();
    }

    @Override
    public void openList() {
        AddLauncher.openList(this);
    }

    @Override
    public void showEditor(IntentItem item) {
        AddLauncher.shareIntentItem(this, item);
    }

    @Override
    public void showTagSheet(IntentItem item) {
        AddLauncher.tagIntentItem(this, item);
    }

    /**
     * Back animates the overlay out instead of closing at once; finish follows when the animation
     * ends.
     */
    @Override public void onBackPressed() {
        hideOverlay();
    }

    @Override public void finish() {
        super.finish();
        // Zero for both animations turns off the window transition, so only the overlay's own
        // animation is seen.
        overridePendingTransition(0, 0);
    }
}
