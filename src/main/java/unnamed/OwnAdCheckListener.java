package unnamed;

import android.widget.CompoundButton;

/** Stores the own ad page's "don't show again" box in the settings. */
public class OwnAdCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final VocabFragment fragment;

    public OwnAdCheckListener(VocabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppComponents.getInstance().preferences.setOwnAdHidden(isChecked);
    }
}
