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
}
