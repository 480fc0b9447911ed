/*
 * Runnable that, when run, passes its stored result to the owning presenter's callback through
 * onResult.
 */
package unnamed;

public final class DeliverRunnable implements Runnable {
    public final Presenter owner;
    public final LoadedResult result;

    public DeliverRunnable(Presenter owner, LoadedResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        this.owner.callback.onResult(result);
    }
}
