package unnamed;

import android.os.Bundle;
import android.view.View;

import java.util.List;

/** Stand-in for AdMob's content native-ad assets, as AppUtils.loadNativeAdTemplate builds them. */
public final class ContentAdAssets {

    public final String headline;
    public final List images;
    public final String body;
    public final NativeAdImage logo;
    public final String callToAction;
    public final String advertiser;
    public final Object attribution;
    public final Bundle extras;
    public final Object mediaContent;
    public final View adChoicesView;
    public final Object videoController;
    public final String adapterClassName;

    public ContentAdAssets(String headline, List images, String body, NativeAdImage logo, String callToAction, String advertiser, Object attribution, Bundle extras, Object mediaContent, View adChoicesView, Object videoController, String adapterClassName) {
        this.headline = headline;
        this.images = images;
        this.body = body;
        this.logo = logo;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.attribution = attribution;
        this.extras = extras;
        this.mediaContent = mediaContent;
        this.adChoicesView = adChoicesView;
        this.videoController = videoController;
        this.adapterClassName = adapterClassName;
    }
}
