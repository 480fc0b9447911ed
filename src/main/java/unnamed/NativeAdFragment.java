package unnamed;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotix.finnish.R;

/**
 * The native ad page of the vocabulary pager. No ad network is reached on this build
 * (AdManager.isNativeAdAvailable answers false), so the page only holds the ad's place; a tap on
 * it is the native ad click of VocabFragment (type 6), which opens the store.
 */
public class NativeAdFragment extends PositionFragment {

    @Override
    public View inflateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView adView = new TextView(getContext());
        adView.setText(R.string.vocab_native_ad);
        adView.setGravity(Gravity.CENTER);
        adView.setTag(6);
        adView.setOnTouchListener(touchListener);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null && callbacks.get() != null) {
                    VocabFragment.onViewClick((VocabFragment) callbacks.get(), v);
                }
            }
        });
        return adView;
    }
}
