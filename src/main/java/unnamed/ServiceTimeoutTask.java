/*
 * Runnable posted as a connection timeout: if the client still reports no connection when it runs,
 * it logs the fact and executes the stored callback itself.
 */
package unnamed;

public final class ServiceTimeoutTask implements Runnable {
    public final ServiceCallback callback;
    public final ServiceConnection connection;

    public ServiceTimeoutTask(ServiceConnection connection, ServiceCallback callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (!this.connection.client.isConnected()) {
            this.connection.client.log("Connected to service after a timeout");
            this.connection.client.execute(this.callback);
        }
    }
}
