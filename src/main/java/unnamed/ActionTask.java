/*
 * Runs one perform-action request as a task of the host. execute hands the bundle, the callback
 * and the inherited token to the host's service, and abort completes the callback with a null
 * result.
 */
package unnamed;

import android.os.Bundle;

public final class ActionTask extends AnalyticsHost.AnalyticsTaskBase {
    public final ResultCallback2 callback;
    public final Bundle arguments;

    public final AnalyticsHost outerAdapter;

    public ActionTask(AnalyticsHost host, Bundle bundle, ResultCallback2 callback) {
        // The base task is an inner class of AnalyticsHost, so it needs the host as its enclosing
        // instance.
        host.super(true);
        this.outerAdapter = host;
        this.arguments = bundle;
        this.callback = callback;
    }

    @Override
    public final void execute() {
        AnalyticsHost.getService(this.outerAdapter).performAction(this.arguments, this.callback, this.token);
    }

    @Override
    public final void abort() {
        this.callback.setResult(null);
    }
}
