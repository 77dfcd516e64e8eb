/*
 * Drives text-to-speech playback of a queue of saved articles and publishes each resulting
 * playback snapshot to observers. UI commands enter through the inner PlayerControls and the
 * LoggingPlaybackController built around it. Each command becomes a task posted to the app
 * executor by runInBackground, which runs the change, rebuilds the snapshot from the speaker,
 * queue and preferences, and emits it only if it differs. The speaker is obtained lazily through
 * an ArticleLoader whose listeners archive finished items, advance the queue and sync listening
 * positions. ActionLogger attaches a "listen" action context to tracked view and usage events.
 */
package com.garlelio.sdk.tts;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garlelio.app.AppContext;
import com.garlelio.app.AppModuleAdapter;
import com.garlelio.app.tracking.EventSource;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.user.UserLifecycle;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk2.analytics.context.ActionContextFactory;
import com.garlelio.sdk2.analytics.context.ActionContextInfo;
import com.garlelio.sdk2.analytics.context.ActionContextProvider;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.generated.enums.Stage;
import com.garlelio.sdk2.api.generated.enums.UsageEvent;
import com.garlelio.sdk2.api.generated.enums.ViewEvent;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.generated.thing.Position;
import com.garlelio.sdk2.api.helper.ItemHelper;
import com.garlelio.sdk2.api.helper.Optionals;

/**
 * Must receive onAppCreate before any other call, since app, context and notifier are only
 * assigned there.
 */
public class TextToSpeechPresenter extends AppModuleAdapter {

    private AppContext app;
    private Context context;

    /**
     * Stays null until the loader hands over a ready speaker, and goes back to null in
     * stopPlayback; buildState uses this to tell STARTING or STOPPED apart from the other states.
     */
    private TtsServiceState speaker;
    /**
     * Created on the first runWhenReady that finds no speaker, and cleared by stopPlayback.
     */
    private ArticleLoader loader;
    private final PlaylistQueue queue = new PlaylistQueue();
    private TtsNotifier notifier;
    private final PlayerControls controls = new PlayerControls();
    private final ActionLogger actionLogger = new ActionLogger();

    /**
     * Because this is a PublishSubject, subscribers only receive snapshots emitted after they
     * subscribe, so a new observer should read getState() for the current value.
     */
    private final PublishSubject<PlaybackSnapshot> stateSubject = PublishSubject.create();
    /**
     * Read and replaced by tasks posted to the app executor; setState only swaps the reference,
     * and observers hear of a change at the end of a runInBackground task.
     */
    private PlaybackSnapshot state = new PlaybackSnapshot();

    public TtsPlayer getControls() {
        return controls;
    }

    /**
     * The anonymous state source reads the presenter's fields on each call, so the controller
     * always sees the latest snapshot rather than one captured at build time.
     */
    public TtsPlayer buildView(View view, UiTrigger trigger) {
        LoggingPlaybackController.PlaybackStateSource stateSource = new LoggingPlaybackController.PlaybackStateSource() {
            @Override
            public PlaybackSnapshot getState() {
                return TextToSpeechPresenter.this.getState();
            }

            @Override
            public Observable<PlaybackSnapshot> getStateObservable() {
                return TextToSpeechPresenter.this.getStateObservable();
            }
        };
        return new LoggingPlaybackController(app, context, controls, stateSource, view, trigger);
    }

    public PlaybackSnapshot getState() {
        return state;
    }

    public Observable<PlaybackSnapshot> getStateObservable() {
        return stateSubject;
    }

    @Override
    public void onAppCreate(AppContext app, Context context) {
        this.app = app;
        this.context = context;
        this.notifier = new TtsNotifier(context, this, actionLogger);
        queue.setApp(app);
        // Any change to the playlist triggers reload, which rebuilds and, if needed, republishes
        // the snapshot without other changes.
        queue.setListener(playlist -> reload());
    }

    /**
     * Forwards the voice check result to {@link TtsUtils}.
     */
    @Override
    public void onActivityResult(ActivityHost host, int requestCode, int resultCode, Intent data) {
        // Only request code 555 is handled, and only while the host activity is not finishing.
        if (requestCode == 555 && !host.isFinishing()) {
            TtsUtils.getAvailableVoices(host, resultCode, data);
        }
    }

    /**
     * Stops and resets the player, then returns null instead of a lifecycle object.
     */
    @Override
    public UserLifecycle getUser(AppContext app, Context context) {
        // Stop and reset the player
        getControls().stop();
        return null;
    }

    /**
     * Order matters: the speaker is shut down before the loader is cancelled, and both fields are
     * nulled so buildState later reports STOPPED.
     */
    private void stopPlayback() {
        if (speaker != null) {
            speaker.shutdown();
            speaker = null;
        }
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }

    private void reload() {
        // Rebuild the state without other changes
        runInBackground(() -> {
        });
    }

    /**
     * Runs the change, rebuilds the state and notifies observers if it changed.
     */
    private void runInBackground(Runnable runnable) {
        // Order inside the task: start the notifier, remember the old snapshot, apply the change,
        // rebuild, then handle errors before comparing. Fields that the change sets on state, such
        // as error, current or utterance, survive the rebuild because buildState starts from
        // state.buildUpon().
        app.getExecutor().post(() -> {
            notifier.start();

            // Apply the change and rebuild the state
            PlaybackSnapshot prev = state;
            runnable.run();
            setState(buildState());

            // Report error
            if (state.error != null) {
                // This check runs on every task while an error is set, so the event is reported
                // again on each run until clearError removes it; reportEvent ignores a null
                // current item.
                actionLogger.reportEvent(state.current, UsageEvent.ERROR);
                setState(state.buildUpon().status(PlaybackStatus.ERROR).build());
            }

            // If material changes occurred, notify observers
            if (!statesMatch(prev, state)) {
                stateSubject.onNext(state);
            }

            // Let the notifier react to the new status
            if (state.status != PlaybackStatus.PLAYING) {
                notifier.onNotPlaying();
            }
            if (state.status == PlaybackStatus.STOPPED) {
                notifier.stop();
            }
        });
    }

    /**
     * Snapshot equality is checked first, then the wrapped item of each playlist entry is compared
     * by index over a's size, so a change to any entry's item alone still counts as a change.
     */
    private boolean statesMatch(PlaybackSnapshot a, PlaybackSnapshot b) {
        if (!a.equals(b)) {
            return false;
        }
        int size = a.playlist.size();
        for (int i = 0; i < size; i++) {
            if (!a.playlist.get(i).item.equals(b.playlist.get(i).item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The given runnable is run only after the queue has loaded, which requires a speaker; when
     * none exists, the loader is started first and the queue is loaded from its ready callback.
     * For example, speakFrom's runnable posts its own task, so the actual speaking happens in a
     * separate executor run after loading.
     */
    private void runWhenReady(Runnable runnable) {
        runInBackground(() -> {
            Playlist.PlaylistCallback callback = playlist -> runnable.run();
            if (speaker != null) {
                app.getExecutor().runInBackground(() -> queue.load(callback));
            } else {
                // Reuses an existing loader while the speaker is still pending, but the callbacks
                // and listeners below are registered again on each call that reaches this branch.
                if (loader == null) {
                    loader = new ArticleLoader(context);
                }
                loader.start(
                        speaker -> {
                            this.speaker = speaker;
                            app.getExecutor().runInBackground(() -> queue.load(callback));
                        },
                        err -> {
                            // The loader's integer code is mapped by errorFromCode. Only the field
                            // is set here; observers see the error on the next runInBackground
                            // task.
                            setState(state.buildUpon().error(errorFromCode(err)).build());
                            stopPlayback();
                        },
                        voiceDataErr -> getControls().stop());

                // Each spoken utterance triggers its own task, so the snapshot carries the latest
                // utterance and is republished.
                loader.setOnUtteranceListener(utterance -> runInBackground(() -> {
                    setState(state.buildUpon().utterance(utterance).build());
                }));

                // A speech error reports the current item, pauses, and sets SPEECH_ERROR, which
                // the posting task turns into ERROR status.
                loader.setOnUtteranceErrorListener((utterance, err) -> runInBackground(() -> {
                    actionLogger.reportEvent(state.current, UsageEvent.ERROR);
                    getControls().pause();
                    setState(state.buildUpon().error(PlayerError.SPEECH_ERROR).build());
                }));

                // When an article completes, follow queue settings
                loader.setOnFinishedListener(() -> {
                    // Runs when an article finishes: archive first if enabled, then log and
                    // advance if autoplay is enabled.
                    Item item = state.current.item;
                    ActionContextInfo info = ActionContextFactory.create(actionLogger, app.getActivityTracker(), item);

                    if (state.autoArchive) {
                        app.getApi().sync(null, app.getApi().spec().actions()
                                .archive().item(item).view(info.view).section(info.section).build());
                    }

                    if (state.autoPlay) {
                        UiContext ctxt = UiContext.from(info);
                        // On the last item, the finish is logged. Otherwise the current item gets
                        // PLAYED_NEXT_LISTEN usage and the next item gets a view event. skipNext
                        // runs in both cases, so on the last item playArticle receives whatever
                        // queue.next returns, and a null there cues the first item paused.
                        if (queue.isLast(state.current)) {
                            actionLogger.logEvent(state.current, UsageEvent.FINISHED_LISTEN, ctxt);
                        } else {
                            actionLogger.reportEvent(state.current, UsageEvent.PLAYED_NEXT_LISTEN, ctxt);
                            SpeechItem nextItem = queue.next(state.current);
                            actionLogger.logEvent(nextItem, ViewEvent.PLAYED_NEXT_LISTEN, ctxt);
                        }
                        controls.skipNext();
                    }
                });

                loader.setOnProgressListener((time, listened, synthesized, timeSpent) -> {
                    Item curr = state.current.item;
                    // Positions are tracked only for items where hasSpecialType is true, and
                    // always under Stage.ONE.
                    if (ItemHelper.hasSpecialType(curr)) {
                        Position currPosition = ItemHelper.getPosition(curr, Stage.ONE);
                        // The new position's time spent is the stored total plus this tick's
                        // amount, while the synced action's timeSpent carries only the tick
                        // amount. For example, a stored 30 with a tick of 5 gives a position of 35
                        // and an action value of 5.
                        Position newPosition = new Position.Builder()
                                .setView(Stage.ONE)
                                .setNodeIndex(Integer.valueOf(synthesized))
                                .setPercent(listened)
                                .setTimeUpdated(new Timestamp(time))
                                .setTimeSpent(currPosition != null ? currPosition.timeSpent.intValue() + timeSpent : timeSpent)
                                .build();
                        // Syncs only when the recomputed position differs from the stored one, so
                        // repeated identical ticks send nothing.
                        if (!newPosition.equals(currPosition)) {
                            app.getApi().sync(null, app.getApi().spec().actions().itemScrolled()
                                    .item(curr)
                                    .position(newPosition)
                                    .view(newPosition.view)
                                    .nodeIndex(newPosition.nodeIndex)
                                    .page(newPosition.page)
                                    .percent(newPosition.percent)
                                    .section(newPosition.section)
                                    .timeUpdated(newPosition.timeUpdated)
                                    .timeSpent(Integer.valueOf(timeSpent))
                                    .time(Timestamp.now())
                                    .givenUrl(curr.givenUrl)
                                    .idUrl(curr.idUrl)
                                    .build());
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps the loader's negative start-up codes to player errors; any other value throws from
     * inside the loader's error callback.
     */
    private PlayerError errorFromCode(int err) {
        switch (err) {
            case -4:
                return PlayerError.LOGGED_OUT;
            case -3:
                return PlayerError.NO_VOICES;
            case -2:
                return PlayerError.INIT_FAILED;
            case -1:
                return PlayerError.NO_TTS_INSTALLED;
            default:
                throw new RuntimeException("unknown error " + err);
        }
    }

    /**
     * Create a new state snapshot object based on the current Player and Article Loader state;
     */
    private PlaybackSnapshot buildState() {
        // Starts from the current snapshot, so fields not set below keep their last value.
        PlaybackSnapshot.Builder builder = state.buildUpon();
        if (speaker != null) {
            builder
                    // Player
                    .playlist(queue.getItems())
                    .index(state.current != null ? queue.indexOf(state.current) : 0)
                    .speechRate(speaker.getSpeechRate())
                    .voices(speaker.getVoices())
                    .voice(speaker.getVoice())
                    .pitch(speaker.getPitch())
                    .autoPlay(ApiPreferences.articleTtsAutoPlay.get())
                    .autoArchive(ApiPreferences.articleTtsAutoArchive.get())
                    .muted(ApiPreferences.TTS_MUTED.get());

            // An empty queue overrides everything else: progress 0, EMPTY_LIST error and ERROR
            // status.
            if (queue.size() == 0) {
                // Empty queue
                return builder.progress(0.0F).error(PlayerError.EMPTY_LIST).status(PlaybackStatus.ERROR).build();
            } else if (speaker.isReady()) {
                // Playing versus paused is read from the static TtsServiceState.isSpeaking(), not
                // from this speaker instance.
                return builder
                        .progress(speaker.getProgress())
                        .status(TtsServiceState.isSpeaking() ? PlaybackStatus.PLAYING : PlaybackStatus.PAUSED)
                        .build();
            } else {
                return builder
                        .progress(0.0F)
                        .status(PlaybackStatus.BUFFERING)
                        .build();
            }
        } else {
            // Without a speaker, the utterance is cleared, and the status is STARTING while a
            // loader exists or STOPPED once stopPlayback or stop has cleared it.
            return builder
                    .utterance((Utterance) null)
                    .progress(0.0F)
                    .status(loader != null ? PlaybackStatus.STARTING : PlaybackStatus.STOPPED)
                    .build();
        }
    }

    private void setState(PlaybackSnapshot state) {
        this.state = state;
    }

    /**
     * Controls to be interacted with by the UI
     */
    private class PlayerControls implements TtsPlayer {

        /**
         * Every transport command below except play, speak, togglePlayPause and stop does nothing,
         * not even a state rebuild, unless this returns true.
         */
        private boolean hasArticle() {
            return speaker != null && state.current != null;
        }

        @Override
        public void play() {
            speak(null);
        }

        @Override
        public void speak(String itemId) {
            speakFrom(itemId, -1);
        }

        /**
         * A percent of -1 means resume from the item's saved position.
         */
        @Override
        public void speakFrom(String itemId, int percent) {
            runWhenReady(() -> runInBackground(() -> {
                SpeechItem item;
                // Choosing the item to play: an id equal to the current url keeps the current
                // item, an id found in the queue plays that entry, and an unknown id is inserted
                // at the current item's index, or at 0 when there is no current item. A null id
                // plays the current item or, without one, the first queued item; an empty queue is
                // reset instead.
                if (itemId != null && state.current != null && itemId.equals(state.current.url)) {
                    item = state.current;
                } else if (itemId != null) {
                    int index = queue.indexOfId(itemId);
                    if (index >= 0) {
                        item = queue.getItem(index);
                    } else {
                        int current = state.current != null ? queue.indexOf(state.current) : -1;
                        if (current < 0) {
                            queue.insertItem(0, itemId);
                            item = queue.getItem(0);
                        } else {
                            queue.insertItem(current, itemId);
                            item = queue.getItem(current);
                        }
                    }
                } else if (state.current == null) {
                    if (queue.size() > 0) {
                        item = queue.getItem(0);
                    } else {
                        resetQueue();
                        return;
                    }
                } else {
                    item = state.current;
                }
                prepareArticle(item, () -> resumeAt(percent));
            }));
        }

        /**
         * Used by the skip commands: keeps playing if the player was PLAYING, otherwise only cues
         * the item paused; a null item falls back to the first queued item paused, or resets an
         * empty queue.
         */
        private void playArticle(SpeechItem item) {
            if (item == null) {
                if (queue.size() > 0) {
                    prepareArticle(queue.getItem(0), this::pause);
                } else {
                    resetQueue();
                }
            } else {
                if (state.status == PlaybackStatus.PLAYING) {
                    prepareArticle(item, () -> resumeAt(-1));
                } else {
                    prepareArticle(item, this::pause);
                }
            }
        }

        /**
         * Loads the article only when the item differs from the current one, and sets current
         * before loading so buildState and the logger already see the new item. A load error of -1
         * becomes ARTICLE_NOT_DOWNLOADED and any other code becomes ARTICLE_PARSING_FAILED.
         */
        private void prepareArticle(SpeechItem item, ArticleLoader.Callback readyCallback) {
            if (!item.equals(state.current)) {
                setState(state.buildUpon()
                        .current(item)
                        .build());
                // On failure, set the matching error
                loader.load(
                        speaker,
                        item.url,
                        readyCallback,
                        err -> runInBackground(() ->
                                setState(state.buildUpon()
                                        .error(err == -1 ? PlayerError.ARTICLE_NOT_DOWNLOADED : PlayerError.ARTICLE_PARSING_FAILED)
                                        .build())));
            } else if (readyCallback != null) {
                // For the same item, nothing is reloaded and the callback runs at once.
                readyCallback.onReady();
            }
        }

        /**
         * Returns early if speech is already running, so repeated play requests do not restart it.
         * If the notifier refuses playback, the player pauses instead.
         */
        private void resumeAt(int percent) {
            if (TtsServiceState.isSpeaking()) {
                return;
            }
            clearError();
            if (notifier.canPlay()) {
                // Example: with -1 and a saved Stage.ONE nodeIndex of 12, playback resumes with
                // playFrom(12); with no saved position the value becomes 0 and play() starts from
                // the beginning.
                if (percent == -1) {
                    percent = Optionals.getIntOrZero(() -> state.current.item.positions.get(Stage.ONE.value).nodeIndex);
                }
                if (percent > 0) {
                    speaker.playFrom(percent);
                } else {
                    speaker.play();
                }
            } else {
                pause();
            }
        }


        @Override
        public void togglePlayPause() {
            runInBackground(() -> {
                clearError();
                // Clears any error first, then pauses only when an article is loaded and speech is
                // running; in every other case it goes through play(), which may start the loader.
                if (hasArticle() && TtsServiceState.isSpeaking()) {
                    pause();
                } else {
                    play();
                }
            });
        }

        @Override
        public void pause() {
            if (hasArticle()) {
                runInBackground(() -> speaker.pause());
            }
        }

        @Override
        public void seekTo(int percent) {
            if (hasArticle()) {
                runInBackground(() -> speaker.seek(percent));
            }
        }

        @Override
        public void skipNext() {
            if (hasArticle()) {
                runInBackground(() -> playArticle(queue.next(state.current)));
            }
        }

        @Override
        public void skipPrevious() {
            if (hasArticle()) {
                runInBackground(() -> playArticle(queue.previous(state.current)));
            }
        }

        @Override
        public void skipTo(int position) {
            if (hasArticle()) {
                runInBackground(() -> playArticle(queue.getItem(position)));
            }
        }

        @Override
        public void jump(int sentences) {
            if (hasArticle()) {
                runInBackground(() -> speaker.jump(sentences));
            }
        }

        /**
         * Resets everything: the speaker and loader are released, the snapshot is replaced by a
         * fresh one and the queue is unloaded, so the rebuilt state is STOPPED and the notifier
         * stops.
         */
        @Override
        public void stop() {
            runInBackground(() -> {
                stopPlayback();
                state = new PlaybackSnapshot();
                queue.unload();
            });
        }

        /**
         * The preference is written inside the task, so buildState reads the new value back into
         * the snapshot on the same run.
         */
        @Override
        public void setAutoArchive(boolean autoArchive) {
            runInBackground(() -> ApiPreferences.articleTtsAutoArchive.set(autoArchive));
        }

        @Override
        public void setAutoPlay(boolean autoPlay) {
            runInBackground(() -> ApiPreferences.articleTtsAutoPlay.set(autoPlay));
        }

        /**
         * These setters call the speaker directly, and buildState copies its rate, pitch and voice
         * back into the snapshot.
         */
        @Override
        public void setSpeechRate(float speechRate) {
            runInBackground(() -> speaker.setSpeechRate(speechRate));
        }

        @Override
        public void setPitch(float pitch) {
            runInBackground(() -> speaker.setPitch(pitch));
        }

        @Override
        public void setVoice(TextToSpeechVoices.VoiceInfo voiceInfo) {
            runInBackground(() -> speaker.setVoice(voiceInfo));
        }

        /**
         * Only removes the error; the status is recomputed by buildState on the enclosing task.
         */
        private void clearError() {
            setState(state.buildUpon()
                    .error((PlayerError) null)
                    .build());
        }

        /**
         * The pause only takes effect if hasArticle is still true.
         */
        private void resetQueue() {
            queue.unload();
            pause();
        }

    }

    /**
     * Supplies the action context for the events below: ui "listen", plus the tracker's numeric id
     * for the current item's url when one is known.
     */
    class ActionLogger implements ActionContextProvider {
        @Override
        public ActionContext getActionContext() {
            ActionContext.Builder builder = new ActionContext.Builder()
                    .ui("listen");
            if (state.current != null) {
                Long itemId = app.itemTracker().getItemId(state.current.url);
                if (itemId != null) {
                    builder.itemId(String.valueOf(itemId));
                }
            }
            return builder.build();
        }

        /**
         * The overloads without a UiContext build one from the item's action context info. View
         * events go to trackView and usage events to trackUsage. The item's given url is passed
         * when present, otherwise null.
         */
        void logEvent(SpeechItem item, ViewEvent event) {
            ActionContextInfo info = ActionContextFactory.create(this, app.getActivityTracker(), item.item);
            UiContext ctxt = UiContext.from(info);
            logEvent(item, event, ctxt);
        }

        void logEvent(SpeechItem item, ViewEvent event, UiContext ctxt) {
            app.itemTracker().trackView(EventSource.TTS, item.url, item.item.givenUrl != null ? item.item.givenUrl.url : null, event, ctxt);
        }

        void logEvent(SpeechItem item, UsageEvent event) {
            ActionContextInfo info = ActionContextFactory.create(this, app.getActivityTracker(), item.item);
            UiContext ctxt = UiContext.from(info);
            logEvent(item, event, ctxt);
        }

        void logEvent(SpeechItem item, UsageEvent event, UiContext ctxt) {
            app.itemTracker().trackUsage(EventSource.TTS, item.url, item.item.givenUrl != null ? item.item.givenUrl.url : null, event, ctxt);
        }

        /**
         * Unlike logEvent, this form is null-safe and skips reporting when no item is current,
         * which runInBackground relies on when reporting errors.
         */
        void reportEvent(SpeechItem item, UsageEvent event) {
            if (item != null) {
                ActionContextInfo info = ActionContextFactory.create(this, app.getActivityTracker(), item.item);
                UiContext ctxt = UiContext.from(info);
                reportEvent(item, event, ctxt);
            }
        }

        /**
         * Sends through reportUsage rather than trackUsage, and expects a non-null item.
         */
        void reportEvent(SpeechItem item, UsageEvent event, UiContext ctxt) {
            app.itemTracker().reportUsage(EventSource.TTS, item.url, item.item.givenUrl != null ? item.item.givenUrl.url : null, event, ctxt);
        }

    }

}
