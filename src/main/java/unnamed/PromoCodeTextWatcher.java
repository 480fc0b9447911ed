package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the promo code dialog's OK button while a code is typed: each change posts an
 * UpdateTask on the input.
 */
public class PromoCodeTextWatcher implements TextWatcher {
    public final PromoCodeDialog dialog;

    public PromoCodeTextWatcher(PromoCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        PromoCodeDialog.getPromoInput(dialog).post(new UpdateTask(dialog));
    }
}
