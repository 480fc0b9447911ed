package unnamed;

import android.view.View;

/**
 * Brings the keyboard up when the promo code input gains the focus.
 */
public class PromoCodeFocusListener implements View.OnFocusChangeListener {
    public final PromoCodeDialog dialog;

    public PromoCodeFocusListener(PromoCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            PromoCodeDialog.focusField(dialog, v);
        }
    }
}
