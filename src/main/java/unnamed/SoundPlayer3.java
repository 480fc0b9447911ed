package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Plays the sound of one word at a time for the search screen, from the SOUND media source. A
 * PlayTask prepares the sound off the main thread and starts it, unless it was stopped meanwhile
 * (SearchActivity clears active and cancels the previous task before it starts the next).
 */
public class SoundPlayer3 implements MediaPlayer.OnCompletionListener {

    public interface SoundPlayerListener {
        Context getContext();
    }

    public PlayTask playTask;
    public MediaPlayer mediaPlayer;

    public SoundPlayer3() {
        playTask = null;
        mediaPlayer = null;
    }

    public void release() {
        if (playTask != null) {
            playTask.active = false;
            playTask.cancel(true);
            playTask = null;
        }
        releasePlayer();
    }

    public final void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer) {
            releasePlayer();
        }
    }

    /**
     * One sound to play: the word's key in the sound source, at a share of the music stream's
     * current volume.
     */
    public final class SoundRequest {
        public final int key;
        public final float volume;
        public final AudioManager audioManager;

        public SoundRequest(int key, float volume, AudioManager audioManager) {
            this.key = key;
            this.volume = volume;
            this.audioManager = audioManager;
        }

        public float getStreamVolume() {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (max <= 0) {
                return 0f;
            }
            return volume * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
        }
    }

    /**
     * Prepares the request's sound in the background. The sound starts only while the task is
     * still active and its listener's screen is not finishing; otherwise it is dropped.
     */
    public final class PlayTask extends AsyncTask2<SoundRequest, Void, MediaPlayer> {
        public final WeakReference<SoundPlayerListener> listener;
        public final MediaResource source;
        public volatile boolean active;

        public PlayTask(SoundPlayerListener listener, MediaResource source) {
            this.listener = new WeakReference<>(listener);
            this.source = source;
            this.active = true;
        }

        @Override
        public MediaPlayer doInBackground(SoundRequest[] requests) {
            SoundRequest request = requests[0];
            if (source == null || !active) {
                return null;
            }

            MediaPlayer player = new MediaPlayer();
            try {
                MediaResource.Entry entry = source.getEntry(request.key);
                if (entry == null) {
                    player.release();
                    return null;
                }
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    player.setDataSource(entry.descriptor, entry.offset, entry.length);
                } finally {
                    entry.release();
                }
                player.prepare();
            } catch (IOException | RuntimeException e) {
                player.release();
                AppUtils.trackException(e, false);
                return null;
            }

            // A task stopped meanwhile hears no onPostExecute, so its player is released here.
            if (!active || isCancelled()) {
                player.release();
                return null;
            }

            float level = request.getStreamVolume();
            player.setVolume(level, level);
            return player;
        }

        @Override
        public void onPostExecute(MediaPlayer player) {
            if (player == null) {
                return;
            }

            SoundPlayerListener l = listener.get();
            Context context = l == null ? null : l.getContext();
            if (!active || context == null
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
                player.release();
                return;
            }

            releasePlayer();
            mediaPlayer = player;
            player.setOnCompletionListener(SoundPlayer3.this);
            player.start();
        }
    }
}
