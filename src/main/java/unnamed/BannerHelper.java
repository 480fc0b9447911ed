package unnamed;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.finnish.R;

/**
 * The app's own banner, shown in the ad area when no network banner is on show: it invites the
 * user to the store, where a purchase removes the ads. The screens open the store on a tap.
 */
public class BannerHelper {

    /** Told which banner to show: a network banner (true) or the app's own (false). */
    public interface Listener {
        void showBanner(boolean internal);
    }

    /** Fills the banner's picture and text; the game screen's banner is the shorter one. */
    public static void setupBanner(Activity activity, boolean inGame, ImageView image, TextView text) {
        if (image != null) {
            image.setImageResource(R.drawable.house_banner);
        }
        if (text != null) {
            text.setText(inGame ? R.string.house_banner_short : R.string.house_banner_text);
        }
    }
}
