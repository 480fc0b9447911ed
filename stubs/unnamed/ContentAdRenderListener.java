package unnamed;

/** Stand-in for AdMob's render listener of a content native-ad template: keeps the assets for the page. */
public final class ContentAdRenderListener implements AdWebView.RenderListener {

    public final ContentAdAssets assets;
    public final String customTemplateId;
    public final AdWebView webView;

    public ContentAdRenderListener(ContentAdAssets assets, String customTemplateId, AdWebView webView) {
        this.assets = assets;
        this.customTemplateId = customTemplateId;
        this.webView = webView;
    }
}
