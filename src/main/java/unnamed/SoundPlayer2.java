/*
 * Plays recorded entries from a RecordingManager through one lazily created MediaPlayer, with
 * optional speed via playback parameters. play resets the player, points it at the entry's
 * descriptor range and prepares it; start happens only in onPrepared, which first applies a
 * pending speed. Errors in play release and drop the player so the next call builds a new one,
 * while stop and onError only stop and reset it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

@TargetApi(23)
public final class SoundPlayer2 extends SoundPlayer  implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    public MediaPlayer player;
    /**
     * Set by the speed overload of play and cleared once onPrepared applies it, or on stop, error,
     * prepare or plain-play creation of a player.
     */
    public boolean speedPending;
    /**
     * Read only while speedPending is set, and that overload always stores a speed first, so this
     * default never applies.
     */
    public float playbackSpeed = 0.5f;

    public SoundPlayer2(Context context) {
        super(context);
    }

    @Override
    public void release() {
        if (player != null) {
            try {
                player.stop();
                player.reset();
                player.release();
            } catch (Exception ex) {
                AppUtils.logException(ex, false);
            } finally {
                // Nulling in finally means a failed stop or release still lets play create a fresh
                // player.
                player = null;
            }
        }
    }

    @Override
    public void prepare() {
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
        } catch (Exception ex) {
            player = null;
        }

        speedPending = false;
    }

    @Override
    public void stop() {
        if (player != null) {
            try {
                player.stop();
                player.reset();
            } catch (Exception ex) {
                AppUtils.logException(ex, false);
            }

            // Clearing the flag keeps a speed from an interrupted request off the next plain play.
            speedPending = false;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppUtils.logException(new Exception("MediaPlayer error: what=" + what + "; extra=" + extra), false);

        if (player != null) {
            try {
                player.stop();
                player.reset();
            } catch (Exception ex) {
                AppUtils.logException(ex, false);
            }

            speedPending = false;
        }

        // Returning false reports the error as not handled by this listener.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (player != null) {
            try {
                if (speedPending) {
                    // The stored speed is applied before start, then cleared so it affects only
                    // this prepared item.
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(playbackSpeed));
                    speedPending = false;
                }

                player.start();
            } catch (Exception e) {
                player = null;
            }
        }
    }

    @Override
    public void play(RecordingManager recordingManager, int len) {
        if (player == null) {
            try {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnPreparedListener(this);
                player.setOnErrorListener(this);
            } catch (Exception ex) {
                player = null;
            }

            speedPending = false;
        }

        try {
            RecordingManager.InfoEntry infoEntry = recordingManager.getEntry(len);

            if (player != null && infoEntry != null) {
                // reset returns the player to idle so a new data source can be set even after
                // earlier playback.
                player.reset();
                player.setDataSource(infoEntry.fileDescriptor, infoEntry.offset, infoEntry.length);
                player.prepare();
            }
        } catch (Exception e) {
            // Any failure, such as a bad source or prepare error, releases and drops the player; a
            // null entry just skips playback.
            if (player != null) player.release();
            player = null;
            AppUtils.logException(e, false);
        }
    }

    @Override
    public void play(RecordingManager recordingManager, int len, float speed) {
        // Flag and speed are stored before preparing so onPrepared can apply them; unlike plain
        // play, creating a player here keeps the flag.
        speedPending = true;
        playbackSpeed = speed;

        if (player == null) {
            try {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnPreparedListener(this);
                player.setOnErrorListener(this);
            } catch (Exception ex) {
                player = null;
            }
        }

        try {
            RecordingManager.InfoEntry infoEntry = recordingManager.getEntry(len);

            if (player != null && infoEntry != null) {
                player.reset();
                player.setDataSource(infoEntry.fileDescriptor, infoEntry.offset, infoEntry.length);
                player.prepare();
            }
        } catch (Exception e) {
            if (player != null) player.release();
            player = null;
            AppUtils.logException(e, false);
        }
    }

    @Override
    public boolean supportsSpeed() {
        return true;
    }
}
