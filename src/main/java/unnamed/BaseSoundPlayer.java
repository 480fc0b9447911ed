package unnamed;

import android.content.Context;

/**
 * A player for the sounds of a media source, addressed by id. Volume in playSoundWithVolume is
 * the playback rate: 0.5 plays slowly.
 */
public abstract class BaseSoundPlayer {

    /** Implemented by owners of a player (WordLoader). */
    public interface Listener {
    }

    public BaseSoundPlayer(Context context) {
    }

    public abstract void initPlayer();

    public abstract void playSound(MediaResource source, int id);

    public abstract void playSoundWithVolume(MediaResource source, int id, float volume);

    public abstract void stopPlayer();

    public abstract void releasePlayer();

    public abstract boolean isAvailable();
}
