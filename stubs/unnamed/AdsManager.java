package unnamed;

import android.content.Context;

/**
 * Stand-in for the ads SDK's process-wide initializer (AdMob): init records the context and
 * loads nothing, since no ad service is reached.
 */
public class AdsManager {

    private static final AdsManager INSTANCE = new AdsManager();

    public Context context;

    public static AdsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String applicationId, Object settings) {
        this.context = context.getApplicationContext();
    }
}
