package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's full-screen ads between screens: a screen that stops prepares an ad, and the next
 * screen that starts presents it. No ad network is reached on this build (see AdsManager), so no
 * ad ever loads and present only clears the prepared request.
 */
public class AdManager {

    /** Set when the user must see no ads; prepare and present are then skipped. */
    public boolean disabled;
    /** The screen that asked for the next ad, until a screen starts. */
    public WeakReference<Activity> preparedBy;

    public void prepare(Activity activity) {
        preparedBy = new WeakReference<>(activity);
    }

    public void present(Activity activity) {
        preparedBy = null;
    }

    /** The banner views by the id of the layout that holds them. */
    public final Map<Integer, AdView> banners = new HashMap<>();
    /** Told whether a network banner (true) or the app's own banner (false) is to be shown. */
    public WeakReference<BannerHelper.Listener> bannerListener;
    /** The full-screen ad being loaded between games. */
    public InterstitialAd interstitial;

    /** Starts loading the full-screen ad, once. */
    public void preload(Context context) {
        if (interstitial == null) {
            interstitial = new InterstitialAd(context.getApplicationContext());
        }
    }

    public void init(Context context) {
        preload(context);
    }

    /** Shows the full-screen ad when one has loaded. */
    public void showAd() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /** Native ads come from no network on this build. */
    public boolean isNativeAdAvailable() {
        return false;
    }

    /**
     * The listener is told at once to show the app's own banner, since no network banner loads
     * on this build.
     */
    public void setBannerListener(BannerHelper.Listener listener) {
        bannerListener = new WeakReference<>(listener);
        listener.showBanner(false);
    }

    /** Puts a banner view into the layout with this id, once. */
    public void loadBanner(int layoutId, Activity activity) {
        if (banners.get(layoutId) != null) {
            return;
        }
        ViewGroup layout = (ViewGroup) activity.findViewById(layoutId);
        if (layout != null) {
            AdView adView = new AdView(activity);
            layout.addView(adView);
            banners.put(layoutId, adView);
        }
    }

    public void destroyBanner(int layoutId, Activity activity) {
        AdView adView = banners.remove(layoutId);
        if (adView != null) {
            adView.destroy();
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        }
    }
}
