package unnamed;

import android.view.View;

import java.util.Map;

/** Stand-in for AdMob's ad web view, with the calls that AppUtils makes on it. */
public interface AdWebView {

    /** Handles one message that the ad page sends to a path. */
    interface Handler {
        void handle(AdWebView webView, Map<String, String> params);
    }

    /** Told when the ad page has been rendered. */
    interface RenderListener {
    }

    interface LoadHandler {
        void setRenderListener(RenderListener listener);
    }

    View getView();

    void addHandler(String path, Handler handler);

    LoadHandler getLoadHandler();

    void loadData(String data, String mimeType, String encoding);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);
}
