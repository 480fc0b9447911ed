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
        // BANNER is read as a static field, so the null-typed expression is never dereferenced.
        this.activity.onStateChanged(((GameSettings.AdFormat)null).BANNER);
    }
}
