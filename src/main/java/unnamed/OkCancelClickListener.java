package unnamed;

import android.view.View;

/**
 * The language dialog's OK and cancel buttons; the button's tag tells them apart.
 */
public class OkCancelClickListener implements View.OnClickListener {

    public final LanguageDialog dialog;

    public OkCancelClickListener(LanguageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onOkCancelClick(v);
    }
}
