/*
 * Reports a load outcome to the listener: a non-null result goes to onLoaded, and otherwise the
 * stored error goes to onFailed.
 */
package unnamed;

public class ResultDispatcher implements Runnable{

    public final ResourceLoader2.LoadStatus info;
    public final ResourceLoader2.LoadListener listener;

    public ResultDispatcher(ResourceLoader2.LoadStatus info, ResourceLoader2.LoadListener listener) {
        this.info = info;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (info.result != null) {
            listener.onLoaded(info.result);
        } else {
            listener.onFailed(info.error);
        }
    }

}
