package unnamed;

/** Stand-in for AdMob's render listener of an app-install native-ad template: keeps the assets for the page. */
public final class InstallAdRenderListener implements AdWebView.RenderListener {

    public final InstallAdAssets assets;
    public final String customTemplateId;
    public final AdWebView webView;

    public InstallAdRenderListener(InstallAdAssets assets, String customTemplateId, AdWebView webView) {
        this.assets = assets;
        this.customTemplateId = customTemplateId;
        this.webView = webView;
    }
}
