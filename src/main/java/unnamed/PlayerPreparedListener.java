package unnamed;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Once the intro video is ready, the OK button is shown so the user can skip it.
 */
public class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    public final VideoTutorialDialog dialog;

    public PlayerPreparedListener(VideoTutorialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        VideoTutorialDialog.setOkButtonVisible(dialog, true);
        VideoTutorialDialog.getOkButton(dialog).setVisibility(View.VISIBLE);
    }
}
