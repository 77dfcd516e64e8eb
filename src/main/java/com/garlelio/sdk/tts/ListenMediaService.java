/*
 * Exposes text to speech playback to the system as a media browser service with a media session.
 * On create it subscribes to the player's state stream, and each snapshot is turned into session
 * playback state, session metadata and notification content. Transport controls from the session
 * go back to the player through getPlayer. Album art is loaded once per image URL and cached in
 * currentArtBitmap, so later snapshots for the same item reuse it. onDestroy disposes the
 * subscription, releases the session and hides the notification.
 */
package com.garlelio.sdk.tts;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.image.ImageLoader;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.helper.ItemHelper;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ListenMediaService extends MediaBrowserServiceCompat {

    /**
     * Created in onCreate; it is read by onPlayerState and the transport callbacks, so they assume
     * onCreate has already run.
     */
    private MediaSessionCompat session;
    private TtsNotification notification;
    private io.reactivex.disposables.Disposable stateSubscription;
    /**
     * The actions are set once here; each update changes only the state on this shared builder.
     */
    private final PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_STOP |
                    PlaybackStateCompat.ACTION_PLAY |
                    PlaybackStateCompat.ACTION_PLAY_PAUSE |
                    PlaybackStateCompat.ACTION_FAST_FORWARD |
                    PlaybackStateCompat.ACTION_PAUSE |
                    PlaybackStateCompat.ACTION_REWIND |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
    /**
     * Replaced on every state snapshot; the async art callback writes into whichever builder the
     * field holds when it runs.
     */
    private MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
    /**
     * Image URL of the last item that was shown, compared with the next item's URL to decide
     * whether art must be loaded.
     */
    private String currentArtUrl;
    private Bitmap currentArtBitmap;


    @Override
    public void onCreate() {
        super.onCreate();

        TextToSpeechPresenter p = App.from(this).getTextToSpeech();
        stateSubscription = p.getStateObservable().subscribe(state -> {
            onPlayerState(state);
        });

        // The session tag and the browser root id both come from the app name string.
        session = new MediaSessionCompat(this, getString(R.string.nm_app));
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setPlaybackState(playbackStateBuilder.build());
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                // Each control builds a new player view tagged as coming from the media session,
                // rather than keeping a reference.
                getPlayer().play();
            }

            @Override
            public void onPause() {
                getPlayer().pause();
            }

            @Override
            public void onSkipToNext() {
                getPlayer().skipNext();
            }

            @Override
            public void onSkipToPrevious() {
                getPlayer().skipPrevious();
            }

            @Override
            public void onFastForward() {
                // Fast forward and rewind move one step forward or back through jump.
                getPlayer().jump(1);
            }

            @Override
            public void onRewind() {
                getPlayer().jump(-1);
            }

            @Override
            public void onStop() {
                getPlayer().stop();
            }
        });

        notification = new TtsNotification(this);

        setSessionToken(session.getSessionToken());
    }

    /**
     * Returns early when nothing changes, so the silent clip plays only when the session goes from
     * inactive to active.
     */
    private void setSessionActive(boolean active) {
        if (session.isActive() == active) return;
        if (active) {
            session.setActive(true);
            // On Oreo and later, media buttons go to the session of the app that last played
            // audio; text to speech output may not count, so a short silent clip is played.
            if (AndroidVersion.isAtLeastOreo()) {
                playSilence();
            }
        } else {
            session.setActive(false);
        }
    }

    private void playSilence() {
        try {
            final MediaPlayer silence = MediaPlayer.create(this, R.raw.silence);
            // The player releases itself when the clip ends; if create or start throws, the error
            // is only logged.
            silence.setOnCompletionListener(MediaPlayer::release);
            silence.start();
        } catch (Throwable e) {
            Log2.logException(e);
        }
    }

    private void onPlayerState(PlaybackSnapshot state) {
        // The session stays active for every status except STOPPED, including ERROR and PAUSED.
        setSessionActive(state.status != PlaybackStatus.STOPPED);

        int playbackState = toPlaybackState(state.status);
        notification.setPlaybackState(playbackState);
        notification.setProgress(state.progress);
        // The position is always reported as 0 and the speed as 1.0; only the state changes.
        session.setPlaybackState(playbackStateBuilder.setState(playbackState, 0L, 1.0F).build());

        metadataBuilder = new MediaMetadataCompat.Builder();

        // With no current item or a stopped player, the notification is refreshed with reset
        // metadata, and an empty builder is published.
        if (state.current == null || state.status == PlaybackStatus.STOPPED) {
            notification.getMetadata(true).refresh();
        } else {
            Item item = state.current.item;

            String domain = ItemHelper.getDomain(item);
            // Only the first author is shown; a null or empty author list leaves the artist null.
            String author = item.authors != null && !item.authors.isEmpty() ? item.authors.get(0).name : null;
            String title = ItemHelper.getDisplayTitle(item);

            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, domain)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, author)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);

            String prevArtUrl = currentArtUrl;
            currentArtUrl = ItemHelper.getImage(item);
            // Example: two snapshots for the same article with image URL u: the second reuses the
            // cached bitmap and starts no load; a new URL, or a null one, clears the cache.
            if (currentArtUrl != null && currentArtUrl.equals(prevArtUrl)) {
                if (currentArtBitmap != null) {
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, currentArtBitmap);
                }
            } else {
                currentArtBitmap = null;
            }
            notification.getMetadata(false)
                    .setAlbum(domain)
                    .setArtist(author)
                    .setTitle(title)
                    .setArtworkUrl(currentArtUrl).refresh();
            // A load starts only when the URL changed and is not null, so art is requested once
            // per distinct image.
            if (currentArtUrl != null && !currentArtUrl.equals(prevArtUrl)) {
                final String fCurrentArtUrl = currentArtUrl;
                int size = DensityUtils.dpToPx(300.0F);
                ImageLoader.newSource(currentArtUrl, ProfileImageOptions.temp())
                        .resize(size, size)
                        .setCachePolicy(OfflineSource.ALWAYS)
                        .setSize(size)
                        .setFilter(image -> fCurrentArtUrl.equals(currentArtUrl))
                        .setAsync(true)
                        .loadResource((image, resource) -> {
                            // An invalid resource is released and treated as no image, so the art
                            // stays empty.
                            if (resource != null && !resource.isValid()) {
                                resource.release(false);
                                resource = null;
                            }
                            if (resource != null) {
                                // The bitmap is copied before the resource is released, so the
                                // session keeps pixels that the loader may reuse.
                                Bitmap albumArt = resource.getBitmap().copy(resource.getBitmap().getConfig(), false);
                                resource.release(false);
                                currentArtBitmap = albumArt;
                                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
                                session.setMetadata(metadataBuilder.build());
                            }
                        });
            }
        }

        // Published straight away; a new item's art follows in a later publish if it loads.
        session.setMetadata(metadataBuilder.build());
    }

    /**
     * BUFFERING and STARTING both map to buffering; any status not listed throws.
     */
    private int toPlaybackState(PlaybackStatus status) {
        switch (status) {
            case ERROR: return PlaybackStateCompat.STATE_ERROR;
            case PAUSED: return PlaybackStateCompat.STATE_PAUSED;
            case BUFFERING:
            case STARTING: return PlaybackStateCompat.STATE_BUFFERING;
            case STOPPED: return PlaybackStateCompat.STATE_STOPPED;
            case PLAYING: return PlaybackStateCompat.STATE_PLAYING;
            default: throw new RuntimeException("unknown state " + status);
        }
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Gives every client the same root with no extras, whatever its package or uid.
        return new BrowserRoot(getString(R.string.nm_app), null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The browse tree is always empty; the service exists for the session and controls, not
        // for browsing.
        result.sendResult(new ArrayList<>());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stateSubscription.dispose();
        session.release();
        notification.hideNotification();
    }

    /**
     * Builds a new player view on each call, tagged MEDIA_SESSION so the action is attributed to
     * the session.
     */
    private TtsPlayer getPlayer() {
        return App.from(this).getTextToSpeech().buildView(null, UiTrigger.MEDIA_SESSION);
    }
}
