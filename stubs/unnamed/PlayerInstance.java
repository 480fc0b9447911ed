package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer's SimpleExoPlayer (no ExoPlayer version that fits the code is served).
 * It hands the playback to android.media.MediaPlayer: prepare loads the source's file, and the
 * sound starts once it is prepared and play-when-ready is set.
 */
public class PlayerInstance implements MediaPlayer.OnPreparedListener {

    /** The player's controls (ExoPlayer's inner player): speed and play-when-ready. */
    public final class Controls {
        public void setScale(ScaleFactor scale) {
            PlayerInstance.this.scale = scale;
            applyScale();
        }

        public void setPlayWhenReady(boolean playWhenReady) {
            PlayerInstance.this.playWhenReady = playWhenReady;
            if (playWhenReady && prepared && !player.isPlaying()) player.start();
            else if (!playWhenReady && prepared && player.isPlaying()) player.pause();
        }
    }

    public final Controls controls = new Controls();
    public final Context context;
    public final MediaPlayer player = new MediaPlayer();
    public ScaleFactor scale = ScaleFactor.UNIT;
    public boolean playWhenReady;
    public boolean prepared;

    public PlayerInstance(RenderersFactory renderers, BandwidthMeter trackSelector,
                          LoadControl loadControl, Object drmSessionManager) {
        this.context = renderers.context;
        player.setOnPreparedListener(this);
    }

    public void prepare(MediaSource source) throws IOException {
        player.reset();
        prepared = false;
        player.setDataSource(context, source.uri);
        player.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        applyScale();
        if (playWhenReady) player.start();
    }

    public void stop() {
        if (prepared) player.stop();
        prepared = false;
        player.reset();
    }

    public void release() {
        prepared = false;
        player.release();
    }

    /** Speed and pitch need API 23; below it the sound plays at normal speed. */
    private void applyScale() {
        if (!prepared || Build.VERSION.SDK_INT < 23) return;
        PlaybackParams params = player.getPlaybackParams();
        player.setPlaybackParams(params.setSpeed(scale.scaleX).setPitch(scale.scaleY));
    }
}
