/*
 * Binder interface for ad event callbacks, one method per event; only the failure, custom template
 * load and app event callbacks carry data.
 */
package unnamed;

import android.os.IInterface;

public interface AdListenerBinder extends IInterface {
    void onAdClosed();

    void onAdOpened();

    void onAdLeftApplication();

    void onAdLoaded();

    void onVideoEnd();

    void onAdLoadedFromRequest(CustomTemplateAd ad, String name);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAppEvent(String name, String info);
}
