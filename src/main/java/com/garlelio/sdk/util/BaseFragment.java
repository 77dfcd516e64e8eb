/*
 * Base class for the app's fragments, which show either as an embedded view or as a full-screen
 * dialog. In both cases the content comes from createContentView, and getRootView() returns it.
 * Each lifecycle callback calls the super method first, then passes the event to the registered
 * LifecycleListeners in the order they were added. Attach listeners run from onAttach. A loading
 * overlay is inflated the first time it is needed and added on top of the root view; the offline
 * fetch check in onStart and onStop drives it when a subclass enables it. Helpers that need the
 * host cast getActivity() to ActivityHost, so they expect the activity to be one.
 */
package com.garlelio.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.AppContext;
import com.garlelio.app.settings.SettingsActivity;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.SyncState;
import com.garlelio.sdk.debug.EventBus;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.nav.FragmentNavigator;
import com.garlelio.sdk2.PocketApi;
import com.garlelio.sdk2.api.action.ActionContextProvider;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.fragment.FragmentLauncher;
import com.garlelio.util.android.text.PlainStyleSpan;
import com.garlelio.util.android.view.DialogFrameLayout;
import com.garlelio.util.android.view.RainbowProgressCircleView;

import java.util.ArrayList;

/**
 * Base class for standard Pocket fragment with helpful things for Pocket Fragments.
 */
public abstract class BaseFragment extends android.support.v7.app.AppCompatDialogFragment implements EventBus.Listener {

    /**
     * The three loading fields are created together on the first call to setLoadingOverlay that
     * gets past its early returns, and stay null until then.
     */
    private RelativeLayout loadingOverlay;
    private RainbowProgressCircleView loadingProgress;
    private TextView loadingMessage;
    /**
     * Set only by onCreateDialog, to either the tablet DialogFrameLayout or the content view
     * itself. Because it is non-null only in dialog mode, getRootView() can use it to tell the two
     * modes apart.
     */
    private View dialogRoot;

    /**
     * The view returned by createContentView, assigned in both onCreateView and onCreateDialog.
     */
    private View fragmentView;
    /**
     * Created on the first addAttachListener call, so null means there are no listeners. Unlike
     * lifecycle listeners, duplicates are kept and each copy runs.
     */
    private ArrayList<AttachListener> attachListeners;
    /**
     * Only the most recently registered fetch listener is kept here. Each time checkOfflineFetch
     * gets past its guards, it makes a new one and passes it to Api.addListener.
     */
    private SyncState.SyncListener offlineFetchCallback;

    /**
     * Every callback loops over this list with for-each. A listener must not add or remove
     * listeners from inside a callback, because the iteration would then throw
     * ConcurrentModificationException.
     */
    private final ArrayList<LifecycleListener> lifecycleListeners = new ArrayList<>();

    /**
     * The AppContext from the context this fragment is attached to.
     */
    protected AppContext getAppComponent() {
        Context context = getContext();
        // getContext() is null before onAttach and after onDetach. A callback that runs late, such
        // as the posted fetch-progress task, throws here if the fragment has detached.
        if (context == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return App.from(context);
    }

    /**
     * This needs an attached context because it goes through getAppComponent().
     */
    protected PocketApi getSession() {
        return getAppComponent().getApi();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not an ActivityHost only raises a debug assertion here. Later casts in
        // dismissFragment, getPocketActivity and related methods would then throw
        // ClassCastException.
        if (!(activity instanceof ActivityHost)) {
            Log2.debugAssert("AbsPocketFragment requires the parent Activity to be a AbsPocketActivity in order to use the additional functionality and APIs");
        }
        if (attachListeners != null) {
            // Attach listeners run in the order they were added.
            for (AttachListener l : attachListeners) l.onFragmentAttached(this);
        }
    }

    /**
     * Final so subclasses build their views only through createContentView. When getShowsDialog() is true the
     * view is made in onCreateDialog(Bundle) instead, and this returns null.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getShowsDialog()) return null; // if we use a dialog we don't want to create a view
        // The content view is kept so that getRootView() can return it in the embedded case.
        fragmentView = createContentView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(1, 0);

        DialogFrameLayout dialogContainer = null;
        // On tablets the content is wrapped in a DialogFrameLayout. The wrapper is also passed as
        // the inflation container, so layout params resolve against it. On other devices the
        // container is null.
        if (DensityUtils.isTablet((Context) getActivity())) {
            dialogContainer = new DialogFrameLayout(getActivity());
        }

        fragmentView = createContentView(LayoutInflater.from(getActivity()), dialogContainer, savedInstanceState);

        if (dialogContainer != null) {
            dialogContainer.addView(fragmentView);
            // Once this is set, getRootView(), setLoadingOverlay and onStart use the wrapper, not
            // the bare content.
            dialogRoot = dialogContainer;
        } else {
            dialogRoot = fragmentView;
        }

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setView(dialogRoot);
        final AlertDialog dialog = b.create();

        // Only every second back key event is offered to the fragment; search key events are consumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // This flag belongs to this dialog's listener and flips on every back event. A dialog
            // key listener gets both the down and the up event of one press, and the action is not
            // checked here. The down event therefore sets the flag and returns false, and the up
            // event clears it and returns consumeBackPress().
            private boolean backPending = false;
            @Override
            public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (backPending) {
                            backPending = false;
                            return consumeBackPress();
                        }
                        backPending = true;
                        return false;
                    case KeyEvent.KEYCODE_SEARCH:
                        return true;
                }
                return false;
            }
        });

        // The dialog window is stretched to the full screen width and height.
        dialog.getWindow()
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // resize the dialog to match keyboard placement
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Collapse the first sibling of the content inside its parent LinearLayout once it is laid out.
        hideSiblingOnLayout(dialogRoot);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // sink the touch event, so that it doesn't bubble down to the Activity and forward
        if (getRootView() != null) getRootView().setClickable(true);

        // call listener callbacks
        for (LifecycleListener l : lifecycleListeners) {
            // Listeners are told about creation only after the super call and after the root has
            // been made clickable.
            l.onCreated(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getShowsDialog()) {
            // remove the padding from the background of the dialog, so that shadow and clip background are drawn at the border
            ((ViewGroup)dialogRoot.getParent()).setPadding(0,0,0,0);
        }

        // From onStart, the check runs only when isFragmentAdded() is false. onStop always runs
        // it, and refreshOfflineState lets callers run it on demand.
        if (!isFragmentAdded()) checkOfflineFetch();

        for (LifecycleListener l : lifecycleListeners) {
            // onVisible follows the dialog padding change and the offline check.
            l.onVisible();
        }
    }

    public void refreshOfflineState() {
        // This has no effect while isOfflineFetchDisabled() returns true.
        checkOfflineFetch();
    }

    @Override
    public void onStop() {
        super.onStop();

        checkOfflineFetch();

        for (LifecycleListener l : lifecycleListeners) {
            l.onHidden();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (LifecycleListener l : lifecycleListeners) {
            l.onConfigChanged(newConfig);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (LifecycleListener l : lifecycleListeners) {
            l.onBackgrounded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (LifecycleListener l : lifecycleListeners) {
            l.onForegrounded();
        }
    }

    /**
     * Notifies the lifecycle listeners that the menu changed.
     */
    public void notifyMenuChanged() {
        for (LifecycleListener hook : lifecycleListeners) {
            hook.onMenuChanged();
        }
    }

    public void notifySessionChanged() {
        for (LifecycleListener l : lifecycleListeners) {
            l.onSessionChanged();
        }
    }

    /** Hears of this fragment's lifecycle (shown, hidden, backgrounded...) until removed. */
    public void addLifecycleListener(LifecycleListener listener) {
        // Duplicates are detected with equals(), so registering the same listener twice still
        // gives one callback per event.
        if (!lifecycleListeners.contains(listener)) lifecycleListeners.add(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        // Removing a listener that was never added does nothing.
        lifecycleListeners.remove(listener);
    }

    public abstract String getFragmentTitle();

    public void dismissFragment() {
        // Returns quietly when detached. When attached, the activity must be an ActivityHost, and
        // its navigator must be a FragmentNavigator for the cast below.
        ActivityHost activity = (ActivityHost)getActivity();
        if (activity == null) return;
        ((FragmentNavigator) activity.getNavigator()).dismiss(this, getActivity());
    }

    public boolean isFragmentHidden() {
        // Hidden and added states are read through FragmentLauncher, not through Fragment's own
        // flags.
        return FragmentLauncher.isFragmentHidden((Fragment) this);
    }

    public boolean isFragmentAdded() {
        return FragmentLauncher.isFragmentAdded(this);
    }

    /**
     * Always true, so the automatic offline fetch is skipped.
     */
    @Deprecated
    protected boolean isOfflineFetchDisabled() {
        return true;
    }

    /**
     * With the base isOfflineFetchDisabled(), this returns at once. A subclass that returns false
     * there gets the flow below, but only when Api.maybeFetch(true) returns false.
     */
    private void checkOfflineFetch() {
        if (isOfflineFetchDisabled()) return;
        if (!Api.maybeFetch(true)) {
            setLoadingOverlay(true, false,
                    getAppString(R.string.dg_fetching));
            // The cast happens before the division so the result is fractional. For example, a
            // fetch progress of 40 becomes 0.4f, not the integer 0.
            setLoadingProgress((float)Api.getFetchProgress() / 100);
            setFetchingState(true);

            // Listen to the fetching progress.
            offlineFetchCallback = new SyncState.SyncListenerAdapter() {
                @Override
                public void onProgress(final float progress) {
                    // Progress updates are posted through the app executor before they touch
                    // views. getAppComponent() throws if the fragment has detached by the time the
                    // callback fires.
                    getAppComponent().getExecutor().post(() -> {
                        setLoadingProgress(progress);
                        if (!isFragmentHidden() && ApiPreferences.setupCacheForLargeList.get()) {
                            // The preference is cleared before the dialog is shown, so the
                            // recommendation appears at most once, and only while the fragment is
                            // not hidden.
                            ApiPreferences.setupCacheForLargeList.set(false);
                            showRecommendedSettings();
                        }
                    });
                }

                @Override
                public void onFetchFinished() {
                    // The overlay hides with animation. setLoadingOverlay returns early if the
                    // overlay was never shown or is already gone.
                    setLoadingOverlay(false, true,
                            getAppString(R.string.dg_fetching));
                    setFetchingState(false);
                }

                /**
                 * Shows the recommended offline download settings.
                 */
                private void showRecommendedSettings() {
                    final ActivityHost activity = getPocketActivity();

                    SpannableStringBuilder message = new SpannableStringBuilder();
                    message.append("Here are the offline downloading settings we recommend for you.\n\n",
                            regularSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    message.append("Offline Format: ", boldSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    message.append("Article View when available. Originals for everything else.\n\n",
                            regularSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    message.append("Data usage: ", boldSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    message.append("Only download content on WiFi.\n\n", regularSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    message.append("Device usage: ", boldSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    message.append("500 MB max (about 1000 items)", regularSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // A null positive listener lets the button simply dismiss the dialog. EDIT
                    // opens SettingsActivity from the captured host.
                    new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setPositiveButton("LOOKS GOOD!", null)
                            .setNegativeButton("EDIT", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SettingsActivity.start(activity);
                                }
                            })
                            .show();
                }

                // A span object can be attached only once per Spannable, since setting it again
                // moves it. Each append therefore needs a new span instance.
                private Object boldSpan() {
                    return new PlainStyleSpan().setTypeface(Typeface.DEFAULT_BOLD);
                }

                private Object regularSpan() {
                    return new PlainStyleSpan().setTypeface(Typeface.DEFAULT);
                }
            };

            // From here the listener gets progress and finish events for this fetch.
            Api.addListener(offlineFetchCallback);
        }
    }

    public void addAttachListener(AttachListener l) {
        if (attachListeners == null) {
            attachListeners = new ArrayList<>();
        }
        // A listener added after the fragment is attached runs only at the next onAttach; nothing
        // is called right away.
        attachListeners.add(l);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        for (LifecycleListener l : lifecycleListeners) {
            // onDetached runs after the super call, while the listeners are still registered.
            l.onDetached();
        }
    }

    public interface AttachListener {
        void onFragmentAttached(Fragment f);
    }

    /**
     * Once the view has a height, sets the height of the first child of its nearest LinearLayout ancestor to 0,
     * unless that child is the view itself.
     */
    public static void hideSiblingOnLayout(final View view) {
        // The listener stays registered through every layout pass until the view reports a height
        // above zero, then removes itself. A view that never gets a height keeps it registered.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getHeight() > 0) {
                    LinearLayout parent = findParentLinearLayout(view);
                    if (parent != null) {
                        View sibling = parent.getChildAt(0);
                        if (sibling != view) {
                            // The cast is sound because any direct child of a LinearLayout carries
                            // LinearLayout.LayoutParams.
                            LinearLayout.LayoutParams siblingParams = (LinearLayout.LayoutParams)sibling.getLayoutParams();
                            siblingParams.height = 0;
                            sibling.setLayoutParams(siblingParams);
                        }
                    }

                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    public static LinearLayout findParentLinearLayout(View view) {
        // This walks upward one parent at a time. It stops with null at a parent that is not a
        // View, such as the window's root, or when there is no parent.
        ViewParent parent = view.getParent();
        if (parent == null) {
            return null;
        }
        if (parent instanceof LinearLayout) {
            return (LinearLayout)parent;
        }
        if (parent instanceof View) {
            return findParentLinearLayout((View)parent);
        }
        return null;
    }

    /**
     * Passes the view and its action context on to the activity.
     */
    public void bindActionContext(View view, ActionContextProvider actionContext) {
        // getPocketActivity() is null when detached, so this must only be called while attached.
        getPocketActivity().bindActionContext(view, actionContext);
    }

    /**
     * Events are ignored by default. Subclasses override this to react to EventBus events.
     */
    @Override
    public void onEvent(EventBus.Event e) {}

    /**
     * Possibly allow a fragment it handle a back press, and deter from this functionality in the activity.
     * @return True if the fragment consumed a back press, and false if the activity still should use the back press.
     */
    public boolean consumeBackPress() {
        // Returning false leaves the back press to the activity, or in dialog mode to the dialog's
        // default handling.
        return false;
    }

    public void onChildResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Inflates the contentView of the fragment.
     * @param inflater the LayoutInflater from onCreateView
     * @param container the ViewGroup container from onCreateView
     * @param savedInstanceState the Bundle instance state from onCreateView
     * @return the inflated fragment contentView
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Cases: showing while already visible with the same text returns with no changes. Showing
     * with new text updates it without animation. Hiding returns unless the overlay exists and is
     * visible. Otherwise the overlay is created if needed, and onLoadingChanged is called with
     * showLoading.
     */
    public void setLoadingOverlay(boolean showLoading, boolean animate, String message) {
        if (showLoading) {
            if (loadingOverlay != null) {
                if (loadingOverlay.getVisibility() == View.VISIBLE) {
                    // StringUtils.equals compares the CharSequence contents, so equal text in a
                    // different object still counts as unchanged.
                    if (org.apache.commons.lang3.StringUtils.equals(loadingMessage.getText(), message)) {
                        return;
                    } else {
                        // Skip animation for new messages.
                        animate = false;
                    }
                }
            }
        } else {
            if (loadingOverlay == null || loadingOverlay.getVisibility() != View.VISIBLE) return;
        }

        if (loadingOverlay == null) {
            // The overlay is inflated with no parent, which is why MATCH_PARENT params are set
            // explicitly below. It is then added to getRootView(), which must be a non-null
            // ViewGroup.
            loadingOverlay = (RelativeLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.loading_overlay, null, false);
            loadingOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            loadingMessage = (TextView) loadingOverlay.findViewById(R.id.message_loading);
            ((ViewGroup) getRootView()).addView(loadingOverlay);
            loadingProgress = (RainbowProgressCircleView)loadingOverlay.findViewById(R.id.progress_loading);
            // The progress circle starts indeterminate. It receives values only through
            // setLoadingProgress.
            loadingProgress.setProgressIndeterminate(true);
        }

        // A null message keeps the old text while hiding. When showing with a null message, the
        // message view is hidden.
        if (message != null) {
            loadingMessage.setText(message);
            loadingMessage.setVisibility(View.VISIBLE);
        } else if (showLoading) {
            loadingMessage.setVisibility(View.GONE);
        }

        if (!animate) {
            loadingOverlay.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        } else {
            // ViewMargins animates the change of visibility.
            ViewMargins.setVisibleAnimated(loadingOverlay, showLoading);
        }

        // Subclass hook, reached on every call that gets past the early returns.
        onLoadingChanged(showLoading);
    }

    protected void setFetchingState(boolean fetching) {}

    protected void onLoadingChanged(boolean loading) {}

    public void setLoadingProgress(float progress) {
        // Progress is applied only when the overlay exists and isFragmentAdded() is false.
        if (loadingOverlay != null && !isFragmentAdded()) {
            loadingProgress.setProgress(progress);
        }
    }

    public void hideKeyboard(int imeOptions) {
        // The keyboard is hidden through the root view, so a view must exist.
        ViewMargins.hideKeyboard(getRootView());
    }

    public ActivityHost getPocketActivity() {
        // Returns null before attach or after detach. If the host is not an ActivityHost, the cast
        // throws.
        return (ActivityHost) getActivity();
    }

    public int getScreenState() {
        ActivityHost activity = getPocketActivity();
        // Returns 0 without an activity, 1 when getShowsDialog() is true, and otherwise the activity's own
        // state.
        return activity != null ? getShowsDialog() ? 1 : activity.getScreenState() : 0;
    }

    public boolean isOverlayVisible() {
        ActivityHost activity = getPocketActivity();
        // False without an activity or when getShowsDialog() is true.
        return activity != null ? getShowsDialog() ? false : activity.isOverlayVisible() : false;
    }

    public View findViewInRoot(int id) {
        // getRootView() must be non-null here, so this is only valid after the content has been
        // created.
        return getRootView().findViewById(id);
    }

    @Override
    public View getView() {
        // Returns the fragment's own view. In dialog mode onCreateView returns null, so prefer
        // getRootView() for finding views.
        return super.getView();
    }

    /**
     * a useful shortcut
     */
    public View getRootView() {
        // dialogRoot wins once onCreateDialog(Bundle) has set it. Before any view is built, both may be null.
        return dialogRoot != null? dialogRoot : fragmentView;
    }

    public String getAppString(int resId) {
        // Strings are resolved through App, so no attached context is needed.
        return App.getStringResource(resId);
    }

    @Override
    public void onCancel(DialogInterface di) {
        // Cancelling dismisses through the navigator only when getShowsDialog() is true. The superclass is
        // always called afterwards.
        if (getShowsDialog()) {
            dismissFragment();
        }
        super.onCancel(di);
    }

    /**
     * Mapping to the fragment: onVisible comes from onStart, onHidden from onStop, onBackgrounded
     * from onPause, onForegrounded from onResume, onDetached from onDetach, onCreated from
     * onActivityCreated, and onConfigChanged from onConfigurationChanged. onMenuChanged and
     * onSessionChanged fire only when notifyMenuChanged and notifySessionChanged are called.
     */
    public interface LifecycleListener {
        void onVisible();
        void onHidden();
        void onBackgrounded();
        void onForegrounded();
        void onDetached();
        void onMenuChanged();
        void onSessionChanged();
        void onCreated(Bundle savedInstanceState);
        void onConfigChanged(Configuration newConfig);
    }

    /** A LifecycleListener that hears only the callbacks it overrides. */
    public static abstract class LifecycleListenerAdapter implements LifecycleListener {
        @Override public void onVisible() {}
        @Override public void onHidden() {}
        @Override public void onBackgrounded() {}
        @Override public void onForegrounded() {}
        @Override public void onDetached() {}
        @Override public void onMenuChanged() {}
        @Override public void onSessionChanged() {}
        @Override public void onCreated(Bundle savedInstanceState) {}
        @Override public void onConfigChanged(Configuration newConfig) {}
    }
}
