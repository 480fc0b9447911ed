/*
 * Callable that, when called, passes its stored Context to init on the helper of the shared
 * AppRegistry instance and returns null.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Callable;

public final class ContextCallable implements Callable<Void> {

    public final Context context;

    public ContextCallable(Context context) {
        this.context = context;
    }

    @Override
    public Void call() {
        AppRegistry.instance.helper.init(this.context);
        return null;
    }
}
