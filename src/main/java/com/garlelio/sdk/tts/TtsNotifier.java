/*
 * Links a text to speech player to system media features while started: a media browser connection
 * to ListenMediaService, a receiver that pauses when audio becomes noisy, and remote control
 * callbacks. start and stop bracket this; a state subscription registers the noisy receiver only
 * while the status is PLAYING and unregisters it otherwise. canPlay requests audio focus before
 * speaking, and user actions from the remote control or the noisy broadcast are logged through the
 * action logger.
 */
package com.garlelio.sdk.tts;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.media.MediaBrowserCompat;

import com.garlelio.sdk2.api.generated.enums.UsageEvent;
import com.garlelio.sdk2.api.generated.enums.ViewEvent;

/**
 * Connects to {@link ListenMediaService} while started and pauses playback when audio becomes noisy.
 */
class TtsNotifier {

    private final Context context;
    private final TextToSpeechPresenter playerController;
    private final TextToSpeechPresenter.ActionLogger listener;
    private final NoisyReceiver noisyReceiver = new NoisyReceiver();
    /**
     * Built in the constructor and lives as long as this object; start and stop do not touch it.
     */
    private final RemoteControl remoteControl;
    /**
     * Non-null from start until stop, or until the connection is suspended or fails, which lets
     * the next start reconnect.
     */
    private MediaBrowserCompat browser;
    private io.reactivex.disposables.Disposable stateSubscription;
    /**
     * Tracks registration, because unregistering a receiver that is not registered throws.
     */
    private boolean noisyRegistered;

    TtsNotifier(Context context, TextToSpeechPresenter player, TextToSpeechPresenter.ActionLogger l) {
        this.context = context;
        this.playerController = player;
        this.listener = l;

        remoteControl = RemoteControl.create(context, new RemoteControl.RemoteCallbacks() {

            @Override
            public void onPlay() {
                player.getControls().play();
                l.logEvent(player.getState().current, ViewEvent.START_LISTEN);
            }

            @Override
            public void onPause() {
                // Pause from the remote control toggles the player, so it resumes if the player
                // was already paused.
                player.getControls().togglePlayPause();
                l.logEvent(player.getState().current, UsageEvent.PAUSE_LISTEN);
            }
        });
    }


    public void start() {
        // Returns while a browser exists, so repeated start calls neither subscribe again nor
        // reconnect.
        if (browser != null) return;

        if (stateSubscription != null) stateSubscription.dispose();
        stateSubscription = playerController.getStateObservable().subscribe(state -> {
            setNoisyReceiverRegistered(state.status == PlaybackStatus.PLAYING);
        });
        // Sets up the receiver for the current status now instead of waiting for the next emitted
        // state.
        setNoisyReceiverRegistered(playerController.getState().status == PlaybackStatus.PLAYING);

        browser = new MediaBrowserCompat(context, new ComponentName(context, ListenMediaService.class), new CallBack(), null);
        browser.connect();
    }


    public boolean isPlaying() {
        return remoteControl.isPlaying();
    }


    public void togglePlayback() {
        remoteControl.togglePlayback();
    }


    /**
     * Undoes start: subscription, browser connection and noisy receiver; it is safe to call when
     * start never ran, because every step checks its own state first.
     */
    public void stop() {
        if (stateSubscription != null) {
            stateSubscription.dispose();
            stateSubscription = null;
        }
        if (browser != null) {
            browser.disconnect();
            browser = null;
        }
        setNoisyReceiverRegistered(false);
    }

    /** Playback paused or ended: unplugging headphones need not pause anything now. */
    public void onNotPlaying() {
        setNoisyReceiverRegistered(false);
    }

    /**
     * Asks for the audio focus that speaking needs; false when another app holds it, such as a
     * call.
     */
    public boolean canPlay() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing audio manager counts as granted; no listener is passed, so later focus changes
        // are not reported here.
        return audio == null || audio.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void setNoisyReceiverRegistered(boolean register) {
        // Makes repeated calls with the same value do nothing, so registering twice or
        // unregistering an absent receiver never happens.
        if (noisyRegistered == register) return;

        if (register) {
            context.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            noisyRegistered = true;
        } else {
            context.unregisterReceiver(noisyReceiver);
            noisyRegistered = false;
        }
    }

    private class CallBack extends MediaBrowserCompat.ConnectionCallback {

        @Override
        public void onConnected() {

        }

        @Override
        public void onConnectionSuspended() {
            // Clearing the browser lets the next start call connect again.
            browser = null;
        }

        @Override
        public void onConnectionFailed() {
            browser = null;
        }
    }

    private class NoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Uses a toggle, so a noisy broadcast while paused would resume; the receiver is
                // only registered while PLAYING, which normally prevents that.
                playerController.getControls().togglePlayPause();
                listener.logEvent(playerController.getState().current, UsageEvent.PAUSE_LISTEN);
            }
        }
    }
}
