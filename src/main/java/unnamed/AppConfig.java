package unnamed;

/**
 * Build-time settings of this app: the store it is published in decides which store links open.
 */
public class AppConfig {

    public enum StoreType {
        P_GOOGLE,
        P_AMAZON
    }

    public static final StoreType store = StoreType.P_GOOGLE;

    /**
     * The one setting that points the app at other servers: the system property fel.server, a
     * base URL such as http://127.0.0.1:8080/. When it is set, a URL's scheme and host are
     * replaced by it; unset, the URL stays as built.
     */
    public static String serverUrl(String url) {
        String base = System.getProperty("fel.server");
        return base == null ? url : url.replaceFirst("^https?://[^/]+/", base);
    }
}
