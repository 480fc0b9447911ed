/*
 * Dialog key listener that returns true for the back key, marking it handled so back does not
 * cancel the dialog; other keys pass through.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class BackKeyListener implements DialogInterface.OnKeyListener {

    public BackKeyListener(ConsentDialog dialog) {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int code, KeyEvent event) {
        if (code == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }
}
