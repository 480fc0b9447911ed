package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The intro video dialog cannot be cancelled: the back key closes the video screen instead, like
 * the OK button.
 */
public class DialogKeyListener implements DialogInterface.OnKeyListener {

    public final VideoTutorialDialog dialog;

    public DialogKeyListener(VideoTutorialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                VideoTutorialDialog.close(dialog);
            }
            return true;
        }
        return false;
    }
}
