package unnamed;

import android.view.View;

/**
 * The consent dialog's "more information" link: turns to the second page, the list of ad
 * providers, and records that it is on show so it survives recreation.
 */
public class ConsentMoreInfoListener implements View.OnClickListener {
    public final ConsentDialog dialog;

    public ConsentMoreInfoListener(ConsentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        ConsentDialog.setSecondPageShown(dialog, true);
        ConsentDialog.getConsentSwitcher(dialog).showNext();
    }
}
