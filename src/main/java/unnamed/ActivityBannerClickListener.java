/*
 * Banner click handler that asks the main activity to open the store for the banner ad placement.
 */
package unnamed;

import android.view.View;

import com.norvotix.base.MainActivity;

public class ActivityBannerClickListener implements View.OnClickListener{
    public final MainActivity activity;

    public ActivityBannerClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.openStore(GameData.AdPlacement.BANNER);
    }
}
