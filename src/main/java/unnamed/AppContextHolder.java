/*
 * Stores the application context of the given Context, failing on a null input or a null
 * application context; both fields end up holding that same application context.
 */
package unnamed;

import android.content.Context;

public final class AppContextHolder {

    public final Context context;
    public final Context applicationContext;

    public AppContextHolder(Context context) {
        AppUtils.requireNonNull((Object) context);

        Context appContext = context.getApplicationContext();
        AppUtils.requireNonNullWithMessage(appContext, "Application context can't be null");
        this.context = appContext;
        this.applicationContext = this.context;
    }
}
