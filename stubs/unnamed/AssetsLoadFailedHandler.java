package unnamed;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Stand-in for AdMob's handler of "/nativeExpressAssetsLoadingFailed": releases the waiting thread. */
public final class AssetsLoadFailedHandler implements AdWebView.Handler {

    private final CountDownLatch latch;

    public AssetsLoadFailedHandler(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void handle(AdWebView webView, Map<String, String> params) {
        latch.countDown();
    }
}
