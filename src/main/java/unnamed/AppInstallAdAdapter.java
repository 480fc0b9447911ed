/*
 * Bridges the remote listener stub to the public listener: each loaded remote ad is wrapped in an
 * AppInstallAdWrapper before listener receives it, so listener must not be null.
 */
package unnamed;

@InternalApi
public final class AppInstallAdAdapter extends AppInstallAdListenerStub {
    public final AppInstallAd.OnAppInstallAdLoadedListener listener;

    public AppInstallAdAdapter(AppInstallAd.OnAppInstallAdLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onNativeAdLoaded(RemoteAppInstallAd unifiedNativeAd) {
        this.listener.onAppInstallAdLoaded(new AppInstallAdWrapper(unifiedNativeAd));
    }
}
