/*
 * Deferred delivery of a connected component name to the connector's callback, so handling runs
 * wherever this runnable is posted.
 */
package unnamed;

import android.content.ComponentName;

public final class ServiceConnectedTask implements Runnable {
    public final ServiceConnector owner;
    public final ComponentName componentName;

    public ServiceConnectedTask(ServiceConnector conn, ComponentName componentName) {
        this.owner = conn;
        this.componentName = componentName;
    }

    @Override
    public final void run() {
        this.owner.callback.handleComponent(this.componentName);
    }
}
