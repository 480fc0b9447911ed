package unnamed;

import android.os.Bundle;
import android.view.View;

import java.util.List;

/** Stand-in for AdMob's app-install native-ad assets, as AppUtils.loadNativeAdTemplate builds them. */
public final class InstallAdAssets {

    public final String headline;
    public final List images;
    public final String body;
    public final NativeAdImage icon;
    public final String callToAction;
    public final double starRating;
    public final String store;
    public final String price;
    public final Object attribution;
    public final Bundle extras;
    public final Object mediaContent;
    public final View adChoicesView;
    public final Object videoController;
    public final String adapterClassName;

    public InstallAdAssets(String headline, List images, String body, NativeAdImage icon, String callToAction, double starRating, String store, String price, Object attribution, Bundle extras, Object mediaContent, View adChoicesView, Object videoController, String adapterClassName) {
        this.headline = headline;
        this.images = images;
        this.body = body;
        this.icon = icon;
        this.callToAction = callToAction;
        this.starRating = starRating;
        this.store = store;
        this.price = price;
        this.attribution = attribution;
        this.extras = extras;
        this.mediaContent = mediaContent;
        this.adChoicesView = adChoicesView;
        this.videoController = videoController;
        this.adapterClassName = adapterClassName;
    }
}
