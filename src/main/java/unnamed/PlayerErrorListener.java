package unnamed;

import android.media.MediaPlayer;

/**
 * A video that cannot play is reported and its screen closed; the error counts as handled.
 */
public class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    public final VideoTutorialDialog dialog;

    public PlayerErrorListener(VideoTutorialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppUtils.trackException(new Exception("MediaPlayer error: what=" + what + "; extra=" + extra), false);
        VideoTutorialDialog.close(dialog);
        return true;
    }
}
