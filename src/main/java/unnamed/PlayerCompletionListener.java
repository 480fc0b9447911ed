package unnamed;

import android.media.MediaPlayer;

/**
 * The intro video closes its screen when it has played to the end.
 */
public class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    public final VideoTutorialDialog dialog;

    public PlayerCompletionListener(VideoTutorialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        VideoTutorialDialog.close(dialog);
    }
}
