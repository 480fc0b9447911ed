package unnamed;

import android.content.Intent;
import android.view.View;

import com.norvotix.base.GameActivity;
import com.norvotix.base.StoreActivity;

/**
 * A tap on the game screen's own banner opens the store (request 15, which GameActivity ignores)
 * with the banner as the purchase source.
 */
public class BannerClickListener implements View.OnClickListener {
    public final GameActivity activity;

    public BannerClickListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, StoreActivity.class);
        intent.putExtra("pSource", GameData.AdPlacement.BANNER.ordinal());
        activity.startActivityForResult(intent, 15);
        AppUtils.overrideRtlOpenTransition(activity);
    }
}
