package unnamed;

/** Stand-in for AdMob's loaded-ad state: a web-view ad or a mediated one. */
public final class RequestPayload {

    public boolean isWebViewAd;
    public MediationResponse.Response response;
    public AdWebView webView;
    public MediationResponse.Adapter mediationAdapter;
}
