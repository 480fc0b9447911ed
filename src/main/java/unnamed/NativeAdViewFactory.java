/*
 * Gives the DelegateFactory three ways to build a native ad view delegate for two frame layouts.
 * The remote path wraps each frame in a BinderWrapper before passing both to the remote factory.
 * The local path passes the context and both frames to the factory's creator. The no-op path
 * reports a fallback tagged native_ad_view_delegate before returning a no-op delegate.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public final class NativeAdViewFactory extends DelegateFactory {
    public final AdServiceFactory adFactory;
    public final FrameLayout primaryView;
    public final FrameLayout secondaryView;
    public final Context context;

    public NativeAdViewFactory(AdServiceFactory adFactory, FrameLayout primaryView, FrameLayout secondaryView, Context context) {
        this.adFactory = adFactory;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.context = context;
    }

    @Override
    public final Object createNoOpDelegate() {
        AdServiceFactory.reportFallback(this.context, "native_ad_view_delegate");
        return new NoOpNativeAdViewDelegate();
    }

    @Override
    public final Object createDelegate() {
        return this.adFactory.viewDelegateCreator.create(this.context, this.primaryView, this.secondaryView);
    }

    @Override
    public final Object createDelegateFromRemote(RemoteAdFactory remote) {
        return remote.createNativeAdViewDelegate(new BinderWrapper<>(this.primaryView), new BinderWrapper<>(this.secondaryView));
    }
}
