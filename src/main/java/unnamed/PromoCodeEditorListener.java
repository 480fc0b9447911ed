package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's done (or send) key on the promo code input sends the code while the OK button
 * could (a code is typed and none is being checked); otherwise it only hides the keyboard.
 */
public class PromoCodeEditorListener implements TextView.OnEditorActionListener {
    public final PromoCodeDialog dialog;

    public PromoCodeEditorListener(PromoCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        PromoCodeDialog.hideKeyboardFor(dialog);
        if (dialog.okButton.isEnabled()) {
            PromoCodeDialog.submitFor(dialog);
        }
        return true;
    }
}
