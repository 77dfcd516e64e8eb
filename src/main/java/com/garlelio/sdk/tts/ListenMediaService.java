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

/**
 * Mirrors TTS player state into a media session and TtsNotification. Browsing returns no items.
 */
public class ListenMediaService extends MediaBrowserServiceCompat {

    private MediaSessionCompat session;
    private TtsNotification notification;
    private a.a.b.b_2 stateSubscription;
    private final PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder().a(PlaybackStateCompat.ACTION_STOP |
                    PlaybackStateCompat.ACTION_PLAY |
                    PlaybackStateCompat.ACTION_PLAY_PAUSE |
                    PlaybackStateCompat.ACTION_FAST_FORWARD |
                    PlaybackStateCompat.ACTION_PAUSE |
                    PlaybackStateCompat.ACTION_REWIND |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
    private MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
    private String currentArtUrl;


    @Override
    public void onCreate() {
        super.onCreate();

        TextToSpeechPresenter p = App.from(this).tts();
        // Every player state passes through onPlayerState, which updates the session, notification
        // and metadata.
        stateSubscription = p.getStateObservable().b(state -> {
            onPlayerState(state);
        });

        session = new MediaSessionCompat(this, getString(R.string.nm_app));
        session.a(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.a(playbackStateBuilder.a());
        session.a(new MediaSessionCompat.Callback() {
            @Override
            public void b() {
                getPlayer().play();
            }

            @Override
            public void c() {
                getPlayer().pause();
            }

            @Override
            public void d() {
                getPlayer().skipNext();
            }

            @Override
            public void e() {
                getPlayer().skipPrevious();
            }

            @Override
            public void f() {
                getPlayer().jump(1);
            }

            @Override
            public void g() {
                getPlayer().jump(-1);
            }

            @Override
            public void h() {
                getPlayer().stop();
            }
        });

        notification = new TtsNotification(this);

        setSessionToken(session.c());
    }

    /**
     * Returns early when nothing would change. The silent clip plays only on activation, and only
     * on Oreo and later.
     */
    private void setSessionActive(boolean active) {
        if (session.a() == active) return;
        if (active) {
            session.a(true);
            if (AndroidVersion.isAtLeastOreo()) {
                playSilence();
            }
        } else {
            session.a(false);
        }
    }

    /**
     * Failures are logged, never thrown. The player releases itself when the clip completes.
     */
    private void playSilence() {
        try {
            final MediaPlayer silence = MediaPlayer.create(this, R.raw.silence);
            silence.setOnCompletionListener(MediaPlayer::release);
            silence.start();
        } catch (Throwable e) {
            Log2.logException(e);
        }
    }

    private void onPlayerState(PlaybackSnapshot state) {
        // Any status except STOPPED, including PAUSED and ERROR, keeps the session active.
        setSessionActive(state.status != PlaybackStatus.STOPPED);

        int playbackState = toPlaybackState(state.status);
        notification.setPlaybackState(playbackState);
        notification.setProgress(state.progress);
        session.a(playbackStateBuilder.a(playbackState, 0L, 1.0F).a());

        // Fresh builder on each update, so title, artist and art from the previous item don't
        // carry over.
        metadataBuilder = new MediaMetadataCompat.Builder();

        // A stopped player is handled like having no item, even if currentItem is still set.
        if (state.currentItem == null || state.status == PlaybackStatus.STOPPED) {
            notification.getMetadata(true).commit();
        } else {
            Item item = state.currentItem.item;

            String domain = ItemHelper.getDomain(item);
            // Only the first author is shown; null or empty authors give a null artist.
            String author = item.authors != null && !item.authors.isEmpty() ? item.authors.get(0).name : null;
            String title = ItemHelper.getDisplayTitle(item);

            metadataBuilder.a(MediaMetadataCompat.METADATA_KEY_ALBUM, domain)
                    .a(MediaMetadataCompat.METADATA_KEY_ARTIST, author)
                    .a(MediaMetadataCompat.METADATA_KEY_TITLE, title);

            String prevArtUrl = currentArtUrl;
            currentArtUrl = ItemHelper.getImage(item);
            notification.getMetadata(false)
                    .domain(domain)
                    .author(author)
                    .title(title)
                    .imageUrl(currentArtUrl).commit();
            // Art is requested only when the URL changes, so repeated states for one item don't
            // reload it.
            if (currentArtUrl != null && !currentArtUrl.equals(prevArtUrl)) {
                final String fCurrentArtUrl = currentArtUrl;
                int size = DensityUtils.dpToPx(300.0F);
                ImageLoader.newSource(currentArtUrl, ProfileImageOptions.temp())
                        .resize(size, size)
                        .offlineSource(OfflineSource.ALWAYS)
                        .maxSize(size)
                        .validWhile(image -> fCurrentArtUrl.equals(currentArtUrl))
                        .async(true)
                        .load((image, resource) -> {
                            // Unusable resources are released too, so each delivered resource is
                            // released once.
                            if (resource != null && !resource.isUsable()) {
                                resource.release(false);
                                resource = null;
                            }
                            if (resource != null) {
                                // The bitmap is copied first, so the session keeps its own copy
                                // after the loader's resource is released.
                                Bitmap albumArt = resource.getBitmap().copy(resource.getBitmap().getConfig(), false);
                                resource.release(false);
                                // Writes into whichever builder is current when the image arrives,
                                // then publishes again.
                                metadataBuilder.a(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
                                session.a(metadataBuilder.a());
                            }
                        });
            }
        }

        // Published straight away without art; the art follows in a later publish if it loads.
        session.a(metadataBuilder.a());
    }

    private int toPlaybackState(PlaybackStatus status) {
        switch (status) {
            case ERROR: return PlaybackStateCompat.STATE_ERROR;
            case PAUSED: return PlaybackStateCompat.STATE_PAUSED;
            // BUFFERING and STARTING both report as buffering.
            case BUFFERING:
            case STARTING: return PlaybackStateCompat.STATE_BUFFERING;
            case STOPPED: return PlaybackStateCompat.STATE_STOPPED;
            case PLAYING: return PlaybackStateCompat.STATE_PLAYING;
            // Any new PlaybackStatus must be added here, or state updates will throw.
            default: throw new RuntimeException("unknown state " + status);
        }
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets a root; the package and uid are not checked.
        return new BrowserRoot(getString(R.string.nm_app), null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Always empty: clients control playback through the session, not by browsing.
        result.sendResult(new ArrayList<>());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stateSubscription.d();
        session.b();
        notification.hideNotification();
    }

    /**
     * Looked up again for each command, tagged with MEDIA_SESSION.
     */
    private TtsPlayer getPlayer() {
        return App.from(this).tts().getTrackedControls(null, UiTrigger.MEDIA_SESSION);
    }
}
