/*
 * Wraps a ProcessorHost in a Runnable whose run passes it to the static
 * ProcessorHost.handleCallback.
 */
package unnamed;

public class CallbackRunner
        implements Runnable {
    public final ProcessorHost callback;

    public CallbackRunner(ProcessorHost callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ProcessorHost.handleCallback(callback);
    }
}
