package unnamed;

import android.widget.ImageButton;

import com.norvotix.finnish.R;

/** Turns a phoneme's play button back to its normal look and lets the phoneme play again. */
public class PhonemeResetRunnable implements Runnable {
    public final PhonemesFragment fragment;
    public final ImageButton button;
    public final int phonemeMediaId;

    public PhonemeResetRunnable(PhonemesFragment fragment, ImageButton button, int phonemeMediaId) {
        this.fragment = fragment;
        this.button = button;
        this.phonemeMediaId = phonemeMediaId;
    }

    @Override
    public void run() {
        button.setImageResource(R.drawable.gi_v_p_play);
        PhonemesFragment.getExpandedGroups(fragment).remove(phonemeMediaId);
    }
}
