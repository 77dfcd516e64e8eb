/*
 * Root layout that inflates ril_root into itself from every constructor. attach(host) must run
 * before setListenOffsets or getContentView; it finds the content view and creates a
 * ListenController that registers with the host. Between activity start and stop, the controller
 * follows the text-to-speech playback state. The first time playback is not stopped, it inflates
 * the listen view from a ViewStub. While the view is shown, it reserves collapsedHeight below the
 * content through the content's bottom margin. Offsets are stored in the controller, so offsets
 * set before the listen view exists still apply once it is inflated.
 */
package com.garlelio.sdk.util;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.owen.AgainPro.R;
import com.garlelio.app.listen.ListenView;
import com.garlelio.sdk.tts.PlaybackSnapshot;
import com.garlelio.sdk.tts.PlaybackStatus;
import com.garlelio.sdk.tts.TextToSpeechPresenter;
import com.garlelio.util.android.view.ResizeDetectRelativeLayout;

/**
 * The root view of the activities. It holds the activity's content view and shows the listen UI below it
 * while audio playback is active.
 */
public class PocketActivityRootView extends ResizeDetectRelativeLayout {

    private PocketActivityContentView contentView;
    private ListenController listenController;

    public PocketActivityRootView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        inflateLayout();
    }

    public PocketActivityRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    public PocketActivityRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public PocketActivityRootView(Context context) {
        super(context);
        inflateLayout();
    }

    private void inflateLayout() {
        // attachToRoot is true, so the layout's views become children of this view; the lookups by
        // id in attach and updateState rely on that.
        LayoutInflater.from(getContext()).inflate(R.layout.ril_root, this, true);
    }

    public void attach(ActivityHost host) {
        // Until attach runs, contentView and listenController are null, and setListenOffsets or
        // setListenSpacing would throw NullPointerException.
        contentView = (PocketActivityContentView) findViewById(R.id.content);
        listenController = new ListenController(this, host);
    }

    public void setListenOffsets(int headerLayoutHeight, int topOffset) {
        // headerLayoutHeight becomes the controller's offset and topOffset its controlsHeight.
        listenController.setListenOffsets(headerLayoutHeight, topOffset);
    }

    private void setListenSpacing(int extraSpace) {
        // The cast assumes the content view sits in a RelativeLayout. The bottom margin is how the
        // listen UI gets its room.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        p.bottomMargin = extraSpace;
        contentView.setLayoutParams(p);
    }

    public PocketActivityContentView getContentView() {
        return contentView;
    }

    /**
     * Shows and hides the listen UI according to the playback state while the activity is started.
     */
    private static class ListenController extends ActivityHost.ActivityResultListener {
        private final PocketActivityRootView rootView;
        private final TextToSpeechPresenter ttsManager;
        /**
         * Used only as storage for two numbers: top holds the offset and bottom holds the controls
         * height, kept until the listen view exists.
         */
        private final Rect listenBounds = new Rect();
        private final int collapsedHeight;

        /**
         * Starts false, so an initial STOPPED snapshot changes nothing and inflates nothing.
         */
        private boolean listenVisible;
        /**
         * Starts non-null so onActivityStop can call dispose() even if no start came first.
         */
        private Disposable subscription = Disposables.empty();
        private ListenView listenView;

        public ListenController(PocketActivityRootView rootView, ActivityHost host) {
            this.rootView = rootView;
            ttsManager = host.app().getTextToSpeech();
            collapsedHeight = host.getResources().getDimensionPixelSize(R.dimen.listen_collapsed_height);
            // Registering here is what makes onActivityStart and onActivityStop reach this
            // controller.
            host.addActivityResultListener(this);
        }

        @Override
        public void onActivityStart(ActivityHost activity) {
            // The current state is applied before subscribing, so the UI is correct at once. The
            // new Disposable replaces the one held before.
            updateState(ttsManager.getState());
            subscription = ttsManager.getStateObservable().subscribe((Consumer<PlaybackSnapshot>) PocketActivityRootView.ListenController.this::updateState);
        }

        @Override
        public void onActivityStop(ActivityHost activity) {
            subscription.dispose();
        }

        private void updateState(PlaybackSnapshot snapshot) {
            // Any status other than STOPPED, such as paused, keeps the listen UI shown.
            boolean listenVisible = snapshot.status != PlaybackStatus.STOPPED;
            if (listenVisible != this.listenVisible) {
                this.listenVisible = listenVisible;

                if (listenVisible) {
                    if (listenView == null) {
                        // A ViewStub can be inflated only once and leaves the hierarchy
                        // afterwards, so the inflated view is cached and this branch runs once.
                        listenView = (ListenView)
                                ((ViewStub) rootView.findViewById(R.id.stub_listen)).inflate();
                        setListenOffsets(listenBounds.top, listenBounds.bottom);
                    }
                    if (listenView.getVisibility() != VISIBLE) {
                        listenView.setVisibility(VISIBLE);
                    }
                    // The content's bottom margin is set to collapsedHeight so the collapsed
                    // listen UI does not cover it.
                    rootView.setListenSpacing(collapsedHeight);
                } else if (listenView != null) {
                    // The sheet collapses before it is hidden, and the content margin returns to
                    // 0.
                    listenView.collapseSheet();
                    listenView.setVisibility(View.GONE);
                    rootView.setListenSpacing(0);
                }
            }
            if (listenView != null) {
                if (listenVisible) {
                    // Every snapshot is bound while playback is active, even when visibility did
                    // not change.
                    listenView.bind(snapshot, ttsManager.buildView(listenView, null));
                } else {
                    listenView.clearLastError();
                }
            }
        }

        /**
         * Example: offset 100 and controlsHeight 40 give a top margin of 140 and a translationY of
         * -40, so the view is drawn starting at 100.
         */
        public void setListenOffsets(int offset, int controlsHeight) {
            listenBounds.top = offset;
            listenBounds.bottom = controlsHeight;
            if (listenView != null) {
                listenView.setTranslationY(-controlsHeight);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) listenView.getLayoutParams();
                p.topMargin = offset + controlsHeight;
                listenView.setLayoutParams(p);
            }
        }
    }

}
