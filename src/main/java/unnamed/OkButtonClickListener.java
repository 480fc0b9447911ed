package unnamed;

import android.view.View;

/**
 * The intro video's OK button closes the video screen.
 */
public class OkButtonClickListener implements View.OnClickListener {

    public final VideoTutorialDialog dialog;

    public OkButtonClickListener(VideoTutorialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        VideoTutorialDialog.close(dialog);
    }
}
