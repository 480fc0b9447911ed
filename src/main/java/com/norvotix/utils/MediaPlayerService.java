/*
 * Keeps a media session for the app's audio and turns media buttons and audio focus changes into
 * AppActions calls. onCreate builds the session and registers a callback that maps media key
 * presses to next, previous, toggle, stop, pause and play. It then requests audio focus and starts
 * in the playing state. onStartCommand hands incoming intents to MediaButtonReceiver so that
 * button presses reach the session. updatePlaybackState publishes a state together with the
 * actions allowed in it, and onDestroy abandons focus and calls e() on the session.
 */
package com.norvotix.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.session.MediaButtonReceiver;

import com.norvotix.finnish.R;

import java.util.List;

import player.PlaybackEvent;

public class MediaPlayerService extends i2.b_2 {

    public MediaSessionCompat mediaSession;

    /**
     * Kept in a field so onDestroy can abandon focus with the same listener object; a fresh method
     * reference would be a different instance.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Only a transient loss and a full gain change the playing flag; a permanent loss or a ducking
     * change leaves it as it is.
     */
    private void onAudioFocusChanged(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            AppActions.setAudioPlaying(getApplicationContext(), false);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            AppActions.setAudioPlaying(getApplicationContext(), true);
        }
    }

    @Nullable
    @Override
    public i2.b_2.e_2 e(@NonNull String s, int i, @Nullable Bundle bundle) {
        // Every caller gets the app name with a null second argument, whatever s, i and bundle
        // hold.
        return new i2.b_2.e_2(getString(R.string.app_name), null);
    }

    @Override
    public void f(@NonNull String s, @NonNull i2.b_2.l_2<List<MediaBrowserCompat.MediaItem>> result) {
        // Answers every request with null, whatever s is.
        result.f(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mediaSession = new MediaSessionCompat(this, MediaPlayerService.class.getSimpleName());
        mediaSession.i(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        q(mediaSession.c());

        mediaSession.g(new MediaSessionCompat.b_2() {
            @Override
            public boolean g(Intent mediaButtonEvent) {
                // Intents without a KeyEvent extra also reach the final return true.
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null) {
                    // Only key-down is acted on, so the release of the same press does not trigger
                    // a second action.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                AppActions.playNext(getApplicationContext());
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                AppActions.playPrevious(getApplicationContext());
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // The headset hook button counts as play/pause.
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                                AppActions.togglePlayback(getApplicationContext());
                                break;
                            // Stop sets the same paused state as pause and also posts
                            // PlaybackEvent(5) through ip.c_2.c().l.
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                                AppActions.setAudioPlaying(getApplicationContext(), false);
                                ip.c_2.c().l(new PlaybackEvent(5));
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                                AppActions.setAudioPlaying(getApplicationContext(), false);
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                                AppActions.setAudioPlaying(getApplicationContext(), true);
                                break;
                            default:
                                break;
                        }
                    }
                }

                // super.g is not called, so only the keys listed above have any effect.
                return true;
            }

            // Each of h, i and C runs its base method first, then publishes the paused, playing or
            // stopped state respectively.
            @Override
            public void h() {
                super.h();

                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }

            @Override
            public void i() {
                super.i();

                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }

            @Override
            public void C() {
                super.C();

                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
            }
        });

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioFocusListener = this::onAudioFocusChanged;
            audioManager.requestAudioFocus(
                    audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        // The session starts out as playing, before any key press.
        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
        mediaSession.f(true);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // handleIntent takes the KeyEvent from a media-button intent and passes it to
        // mediaSession, and does nothing for other or null intents. onCreate has always run by
        // this point, so mediaSession is set.
        MediaButtonReceiver.handleIntent(mediaSession, intent);

        return super.onStartCommand(intent, flags, startId);
    }

    public final void updatePlaybackState(int state) {
        PlaybackStateCompat.d_2 stateBuilder = new PlaybackStateCompat.d_2();

        // STATE_PLAYING offers pause and play/pause, STATE_PAUSED offers play and play/pause, and
        // any other state, such as STATE_STOPPED, offers only stop.
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING: {
                stateBuilder.b(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE);
                break;
            }
            case PlaybackStateCompat.STATE_PAUSED: {
                stateBuilder.b(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE);
                break;
            }
            default: {
                stateBuilder.b(PlaybackStateCompat.ACTION_STOP);
            }
        }
        stateBuilder.c(state, -1, 1.0f);
        mediaSession.j(stateBuilder.a());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Focus is abandoned only when onCreate set the listener, which it does only when an
        // AudioManager was available.
        if (audioFocusListener != null) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        }

        if (mediaSession != null)
            mediaSession.e();
    }
}
