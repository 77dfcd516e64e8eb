/*
 * Pull-to-refresh list view that inflates a RecyclerView and an EmptyListLayout, and asks
 * subclasses for the recycler setup, the user messaging and the data adapter. The RecyclerView
 * shows a MergeAdapter that joins the DataListAdapter with headers, footers and a LoadingFooter.
 * DataCallbacks receives the adapter's state events and switches between the progress, empty or
 * error view and the list, drives the footer and turns the swipe gesture on or off. The refresh
 * spinner is on while any registered RefreshHandle is refreshing; a swipe refreshes the source and
 * then notifies every handle. Empty and error screens are filled by an EmptyStateHandler that runs
 * a reused EmptyStateBuilder through UserMessaging.
 */
package com.garlelio.sdk.util.view.list;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.AppMode;
import com.garlelio.app.ToastUtil;
import com.garlelio.app.list.view.common.CellAssets;
import com.garlelio.app.settings.ThemeStates;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.sdk.util.view.list.DataListAdapter.StateListener;
import com.garlelio.sdk.util.view.list.LoadingFooter.FooterState;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.EmptyListLayout;
import com.garlelio.util.android.view.RecyclerViewUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Subclasses must implement the three abstract factory and setup methods, which init() calls
 * during construction.
 */
public abstract class DataListView<T> extends SwipeRefreshLayout {

    private EmptyListLayout emptyView;
    private RecyclerView recyclerView;
    private DataListAdapter<T> dataAdapter;
    private LoadMoreScrollListener scrollListener;
    /**
     * Any nonzero value makes canChildScrollUp report true, which keeps the swipe gesture from
     * starting.
     */
    private int appBarOffset;
    private UserMessaging userMessaging;
    private final DataCallbacks dataCallbacks = new DataCallbacks();
    private final MergeAdapter mergeAdapter = new MergeAdapter();
    private LoadingFooter footer;
    private ItemListAdapter.ViewItem footerHelper;

    /**
     * A set, so adding the same handle object twice keeps one entry.
     */
    private final Set<RefreshHandle> refreshHandles = new HashSet<>();

    /**
     * The swipe gesture is enabled only while both this internal flag and pullToRefreshEnabled are
     * true.
     */
    private boolean viewRefreshable = true;
    private boolean pullToRefreshEnabled = true;
    /**
     * When false, the list stays visible during loading, empty and error states instead of giving
     * way to the empty view.
     */
    private boolean allowHidingList = true;

    public DataListView(Context context) {
        super(context);
        init();
    }

    public DataListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The abstract methods run from the superclass constructor, so subclass fields are not yet
     * initialized when configureRecyclerView, createUserMessaging and createDataAdapter run.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_data_list, this, true);
        this.emptyView = (EmptyListLayout) findViewById(R.id.empty);
        this.recyclerView = (RecyclerView) findViewById(R.id.content);

        // Registered first so the adapter's refresh events drive the spinner from the start.
        addRefreshHandle(dataCallbacks.refreshHandle);
        // A swipe runs cancelLoading, which refreshes the source and then notifies each refresh
        // handle.
        setOnRefreshListener(this::cancelLoading);
        recyclerView.setAdapter(mergeAdapter);
        configureRecyclerView(recyclerView);
        setUserMessaging(createUserMessaging());
        // A footer click shows loading at once, then after 500 ms either hides the footer if the
        // list is at its end or retries the last failed load.
        footer = new LoadingFooter(getContext(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                footer.setState(FooterState.LOADING);
                App.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dataAdapter != null) {
                            if (dataAdapter.isAtEnd()) {
                                // At the end of the data a footer tap hides the footer instead of
                                // retrying.
                                footerHelper.setVisible(false);
                            } else {
                                dataAdapter.retry();
                            }
                        } else {
                            // With no adapter there is nothing to retry, so the footer goes back
                            // to its button.
                            footer.setState(FooterState.BUTTON);
                        }

                    }
                }, 500);
            }
        });
        // Must come before setDataAdapter: attaching the state listener replays the state at once,
        // and those callbacks use footer and footerHelper.
        footerHelper = addFooter(footer);

        setDataAdapter(createDataAdapter());
    }

    protected abstract void configureRecyclerView(RecyclerView view);
    protected abstract UserMessaging createUserMessaging();
    protected abstract DataListAdapter<T> createDataAdapter();

    /**
     * Swaps the data source of the whole view. The old adapter loses its state listener and scroll
     * listener, but keeps observing its source until its stopListening is called.
     */
    public void setDataAdapter(DataListAdapter<T> dataAdapter) {
        if (this.scrollListener != null) {
            recyclerView.removeOnScrollListener(this.scrollListener);
        }

        // Stop listening for the original adapter
        if (this.dataAdapter != null) {
            this.dataAdapter.setStateListener(null);
        }
        this.dataAdapter = dataAdapter;
        this.mergeAdapter.setDataAdapter(this.dataAdapter);

        if (dataAdapter != null) {
            // Set callbacks for the new adapter
            this.dataAdapter.setStateListener(dataCallbacks);
            // Each adapter gets its own scroll listener, because the listener holds the adapter it
            // asks for more pages.
            this.scrollListener = new LoadMoreScrollListener(this.dataAdapter, recyclerView);
            recyclerView.addOnScrollListener(this.scrollListener);
        }
    }

    public ItemListAdapter.ViewItem addFooter(View footer) {
        return mergeAdapter.addFooter(footer);
    }

    /**
     * Add a view at the top of the list
     */
    public ItemListAdapter.ViewItem addHeader(View header) {
        return mergeAdapter.addHeader(header);
    }

    /**
     * Add a view that scrolls with the data list content, but isn't part of the underlying data.
     */
    public ItemListAdapter.ViewItem wrapView(View view) {
        return mergeAdapter.wrapView(view);
    }

    /**
     * Inflate an item that scrolls along with the data list content, but isn't part of the
     * underlying data.
     */
    public ItemListAdapter.ViewItem inflateFooter(int resId) {
        // Inflating against the RecyclerView without attaching gives the view layout params built
        // for that parent.
        final View view = LayoutInflater.from(getContext()).inflate(resId, getRecyclerView(), false);
        return wrapView(view);
    }

    public void setAppBarLayoutOffset(int appBarOffset) {
        this.appBarOffset = appBarOffset;
    }

    public void retry() {
        if (dataAdapter != null) {
            dataAdapter.retry();
        }
    }

    public void setUserMessaging(UserMessaging messaging) {
        // With a null argument, DefaultUserMessaging(0, 0) is used: no text resources, so empty
        // and error screens show null title and message with only the default retry button.
        userMessaging = messaging == null ? new DefaultUserMessaging(0, 0) : messaging;
        // A new handler and builder are made for each messaging object, so the empty view always
        // uses the latest one.
        getEmptyView().setEmptyStateHandler(new EmptyStateHandler(this, userMessaging));
    }

    public EmptyListLayout getEmptyView() {
        return emptyView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public DataListAdapter<T> getDataAdapter() {
        return dataAdapter;
    }

    public MergeAdapter getMergeAdapter() {
        return mergeAdapter;
    }

    public void setLayoutManagerWithoutLosingPosition(RecyclerView.LayoutManager manager) {
        RecyclerView recyclerView = getRecyclerView();
        RecyclerView.LayoutManager previousManager = recyclerView.getLayoutManager();
        if (previousManager == null) {
            recyclerView.setLayoutManager(manager);
        } else {
            // Keeps the first visible position across the switch; if item 12 was first, the new
            // manager scrolls to 12.
            int offset = RecyclerViewUtil.getFirstVisiblePosition(previousManager);
            recyclerView.setLayoutManager(manager);
            recyclerView.scrollToPosition(offset);
        }
    }

    /**
     * If a list is currently loading, cancel it. Then refresh the view.
     */
    public void cancelLoading() {
        DataListAdapter<T> adapter = getDataAdapter();
        if (adapter != null) {
            adapter.cancelLoading();
        }
        // Handles are notified after the source refresh has been requested; the built-in handle's
        // onUpdate does nothing.
        for (RefreshHandle handle : refreshHandles) {
            handle.onUpdate();
        }
    }

    /**
     * Add an external refresh handle. The refreshing state is guaranteed to be in sync with
     * a refresh indicator.
     */
    public void addRefreshHandle(RefreshHandle handle) {
        refreshHandles.add(handle);
    }

    /**
     * Stops the data adapter from listening to its source.
     */
    public void unregisterListener() {
        // The view keeps showing its last state, since no more state callbacks will arrive.
        DataListAdapter<T> adapter = getDataAdapter();
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    /**
     * Update the refresh view based on the collective refresh state.
     */
    private void updateRefreshing() {
        // The spinner is on if any single handle is refreshing, and off only when none are.
        boolean isRefreshing = false;
        for (RefreshHandle handle : refreshHandles) {
            if (handle.refreshing) {
                isRefreshing = true;
                break;
            }
        }

        // setRefreshing is called only when the combined value differs from what is already shown.
        if (isRefreshing != isRefreshing()) {
            setRefreshing(isRefreshing);
        }
    }

    /**
     * Enable refreshing via a pull to refresh.
     */
    public void setPullToRefreshEnabled(boolean enabled) {
        this.pullToRefreshEnabled = enabled;
        updateEnabled();
    }

    /**
     * Set whether or not the content should be hidden while loading.
     */
    public void setAllowHidingList(boolean allowHidingList) {
        this.allowHidingList = allowHidingList;
    }

    private void setViewRefreshable(boolean enabled) {
        this.viewRefreshable = enabled;
        updateEnabled();
    }

    private void updateEnabled() {
        setEnabled(viewRefreshable && pullToRefreshEnabled);
    }

    /**
     * A resource id of 0 stands for no text, because setTextResIds turns 0 into null.
     */
    public static class DefaultUserMessaging implements UserMessaging {

        private final int retryTitleRes;
        private final int retryMessageRes;
        private final int titleRes;
        private final int messageRes;

        public DefaultUserMessaging(int retryTitleRes, int retryMessageRes) {
            this(retryTitleRes, retryMessageRes, 0, 0);
        }

        public DefaultUserMessaging(int retryTitleRes, int retryMessageRes, int titleRes, int messageRes) {
            this.retryTitleRes = retryTitleRes;
            this.retryMessageRes = retryMessageRes;
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }

        @Override
        public void configure(EmptyStateBuilder emptyBuilder) {
            // Empty-state texts are used only if at least one of titleRes or messageRes is
            // nonzero; otherwise the empty screen looks like the error screen, retry button
            // included.
            if (titleRes != 0 || messageRes != 0) {
                emptyBuilder.setTitleAndMessageRes(titleRes, messageRes);
            } else {
                configureError(emptyBuilder, null);
            }
        }

        @Override
        public void configureError(EmptyStateBuilder emptyBuilder, String id) {
            // The id argument is not used; the retry texts and the default retry button are always
            // applied.
            emptyBuilder
                    .setTitleAndMessageRes(retryTitleRes, retryMessageRes)
                    .setDefaultRetryButton();
        }

        @Override
        public CharSequence getTitle(boolean offline) {
            // Null makes append errors fall back to the generic message in onAppendError.
            return null;
        }
    }

    /**
     * configure fills the empty screen, configureError fills the error screen with the error's
     * message or null as id, and getTitle gives the append-error toast text, with null meaning the
     * default.
     */
    public interface UserMessaging {
        void configure(EmptyStateBuilder emptyBuilder);
        void configureError(EmptyStateBuilder emptyBuilder, String id);
        CharSequence getTitle(boolean offline);
    }

    /**
     * Created only by EmptyStateHandler and reused for every screen. Each setter returns this, and
     * each call to setTexts replaces all four text fields, so the order of calls matters.
     */
    public static class EmptyStateBuilder {

        private final DataListView owner;

        private CharSequence title;
        private CharSequence message;
        private CharSequence buttonText;
        private CharSequence footnote;
        private View.OnClickListener buttonListener;
        private View customView;
        private final Context context;

        private EmptyStateBuilder(DataListView owner) {
            this.context = owner.getContext();
            this.owner = owner;
        }

        public EmptyStateBuilder setTexts(
                CharSequence title,
                CharSequence message,
                CharSequence buttonText,
                View.OnClickListener buttonOnClickListener) {

            this.title = title;
            this.message = message;
            this.buttonText = buttonText;
            this.buttonListener = buttonOnClickListener;
            return this;
        }

        public EmptyStateBuilder setTextResIds(
                int titleRes,
                int messageRes,
                int buttonTextRes,
                View.OnClickListener buttonOnClickListener) {

            // Any id of 0 becomes null, leaving that text empty.
            Resources res = context.getResources();
            return setTexts(
                    titleRes != 0 ? res.getText(titleRes) : null,
                    messageRes != 0 ? res.getText(messageRes) : null,
                    buttonTextRes != 0 ? res.getText(buttonTextRes) : null,
                    buttonOnClickListener
            );
        }

        public EmptyStateBuilder setTitleAndMessage(
                CharSequence title,
                CharSequence message) {

            // Clears the button text and listener, so a retry button must be set after this call,
            // not before it.
            return setTexts(title, message, null, null);
        }

        public EmptyStateBuilder setTitleAndMessageRes(
                int titleRes,
                int messageRes) {

            return setTextResIds(titleRes, messageRes, 0, null);
        }

        public EmptyStateBuilder setFootnoteRes(int footnoteRes) {
            return setFootnote(App.getStringResource(footnoteRes));
        }

        public EmptyStateBuilder setFootnote(CharSequence footnote) {
            this.footnote = footnote;
            return this;
        }

        public EmptyStateBuilder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public EmptyStateBuilder setDefaultRetryButton() {
            return setRetryButton(R.string.ac_try_again);
        }

        public EmptyStateBuilder setRetryButton(int textRes) {
            // Keeps the current title and message, so call it after they are set.
            return setTexts(title, message, context.getResources().getText(textRes), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows progress at once, then retries 750 ms later on the UI handler.
                    owner.getEmptyView().showProgress();
                    App.getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            owner.retry();
                        }
                    }, 750);
                }
            });
        }

        /**
         * Clears every field before each configure call so values from an earlier screen cannot
         * carry over.
         */
        private EmptyStateBuilder reset() {
            return setTexts(null, null, null, null)
                    .setFootnote((CharSequence) null)
                    .setCustomView(null);
        }
    }

    private class DataCallbacks implements StateListener {

        private final RefreshHandle refreshHandle = new RefreshHandle(DataListView.this);

        /**
         * An internal-mode preference forces the empty screen in place of loaded content or
         * errors.
         */
        private boolean isEmptyStateForced() {
            return AppMode.isInternal() && ApiPreferences.dcfigEmptyLists.get();
        }

        @Override
        public void onLoading() {
            // During the first load, progress is shown, the list is hidden if allowed, swipe is
            // disabled and the footer is hidden.
            emptyView.showProgress();
            setLoadingState(true);
            setViewRefreshable(false);
            setFooterState(null);
        }

        @Override
        public void onLoaded() {
            if (isEmptyStateForced()) {
                onEmpty();
            } else {
                emptyView.showContent();
                setLoadingState(false);
                setViewRefreshable(true);
                // The footer button shows only while more pages remain.
                setFooterState(dataAdapter.isAtEnd() ? null : FooterState.BUTTON);
            }
        }

        @Override
        public void onEmpty() {
            emptyView.showEmpty();
            // Passing true hides the list, if allowed, so the empty view is visible.
            setLoadingState(true);
            setViewRefreshable(true);
            setFooterState(null);
        }

        @Override
        public void onError(boolean firstLoad, ErrorReport error) {
            if (isEmptyStateForced()) {
                onEmpty();
            } else {
                // The first-load flag from the adapter is passed through unchanged.
                emptyView.showError(firstLoad, error);
                setLoadingState(true);
                setViewRefreshable(true);
                setFooterState(null);
            }
        }

        @Override
        public void onAppending() {
            setFooterState(FooterState.LOADING);
        }

        @Override
        public void onAppendError(ErrorReport info) {
            // The footer goes back to its button so a tap can retry; a toast then reports the
            // error.
            setFooterState(FooterState.BUTTON);

            CharSequence title = null;
            if (userMessaging != null) {
                // The offline flag is the opposite of App.isOnline().
                title = userMessaging.getTitle(!App.isOnline());
            }
            if (title == null) {
                title = getResources().getText(R.string.generic_append_error);
            }

            ToastUtil.show(title);
        }

        @Override
        public void onRefreshing() {
            refreshHandle.setRefreshing(true);
        }

        @Override
        public void onRefreshError(ErrorReport error) {
            // A failed refresh only stops this handle's spinner; the list keeps its current
            // content.
            refreshHandle.setRefreshing(false);
        }

        /**
         * Adjust the state of the UI based on whether the list is loading or has finished
         */
        private void setLoadingState(boolean loading) {
            // Any full load, empty or error state ends this handle's refresh, since that state
            // follows a finished load.
            refreshHandle.setRefreshing(false);
            // Hiding the list needs both a loading state and allowHidingList; otherwise the list
            // stays visible and the empty view is gone.
            if (loading && allowHidingList) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Adjust the state of the footer
         */
        private void setFooterState(FooterState state) {
            // Show the footer only when a state is given
            footerHelper.setVisible(state != null);

            // A hidden footer is still reset to BUTTON, so it starts from the button when shown
            // again.
            if (state == null) {
                state = FooterState.BUTTON;
            }
            footer.setState(state);
        }
    }

    /**
     * An external refresh handle. The SwipeRefreshLayout indicates refreshing until all refresh
     * handles indicate that they are done.
     */
    public static class RefreshHandle {
        private final DataListView owner;

        private boolean refreshing;

        public RefreshHandle(DataListView owner) {
            this.owner = owner;
        }

        /**
         * Set whether this handle is currently refreshing or not.
         */
        public void setRefreshing(boolean b) {
            // Each change recomputes the combined spinner state across all handles of the owner.
            refreshing = b;
            owner.updateRefreshing();
        }

        /**
         * This is called when the refresh action is invoked.
         */
        public void onUpdate() {}
    }


    /**
     * Builds empty and error screens by resetting one shared builder and passing it to the
     * messaging.
     */
    private static class EmptyStateHandler implements EmptyListLayout.StateHandler {
        private final UserMessaging messaging;
        private final EmptyStateBuilder builder;

        private EmptyStateHandler(DataListView owner, UserMessaging messaging) {
            this.messaging = messaging;
            this.builder = new EmptyStateBuilder(owner);
        }

        @Override
        public void onEmpty(EmptyListLayout.Content container) {
            // Reset first so only what configure sets reaches the container.
            builder.reset();
            messaging.configure(builder);
            container.setTexts(builder.title, builder.message, builder.buttonText, builder.buttonListener);
            container.setFootnote(builder.footnote);
            container.setCustomView(builder.customView);
        }

        @Override
        public void onError(EmptyListLayout.Content container, boolean initialLoadFailed, ErrorReport error) {
            builder.reset();
            // The messaging receives the error's message or null as its id.
            messaging.configureError(builder, error != null ? error.getMessageOr(null) : null);
            container.setTexts(builder.title, builder.message, builder.buttonText, builder.buttonListener);
            container.setFootnote(builder.footnote);
            container.setCustomView(builder.customView);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for three extra slots beyond extraSpace to make room for the states merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
        mergeDrawableStates(drawableState, ThemeStates.getThemeState(this));
        mergeDrawableStates(drawableState, CellAssets.tiledStateAttrs);
        return drawableState;
    }

    @Override
    public boolean canChildScrollUp() {
        // With any app bar offset, the view reports that the child can scroll up, so the pull
        // gesture does not start.
        if (appBarOffset != 0) {
            return true;
        }
        ViewGroup scrollableChild;
        // Checks whichever of the list or the empty view is visible; -1 asks whether it can scroll
        // further up.
        if (ViewMargins.isVisible(recyclerView)) {
            scrollableChild = recyclerView;
        } else if (ViewMargins.isVisible(emptyView)) {
            scrollableChild = emptyView;
        } else {
            // No scrollable content is visible, do not check children for scroll direction
            return false;
        }
        return ViewCompat.canScrollVertically(scrollableChild, -1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change can change item offsets, so decorations are measured again.
        getRecyclerView().invalidateItemDecorations();
    }
}
