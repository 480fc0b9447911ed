package unnamed;

import android.app.Application;

/**
 * The app's service locator: one instance per process, made by {@link #init} from
 * FELApplication.onCreate, holding the shared loaders, settings and managers.
 */
public class AppComponents {

    private static AppComponents instance;

    public final Application application;

    private AppComponents(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        instance = new AppComponents(application);
    }

    public static AppComponents getInstance() {
        return instance;
    }
}
