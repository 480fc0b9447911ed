package unnamed;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Stand-in for AdMob's handler of "/nativeExpressAssetsLoaded": releases the waiting thread. */
public final class AssetsLoadedHandler implements AdWebView.Handler {

    private final CountDownLatch latch;

    public AssetsLoadedHandler(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void handle(AdWebView webView, Map<String, String> params) {
        latch.countDown();
    }
}
