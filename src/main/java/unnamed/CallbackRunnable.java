/*
 * Runs the owner presenter's resultListener.onResult with the stored result when executed.
 */
package unnamed;

public final class CallbackRunnable implements Runnable {

    public final Presenter owner;
    public final ResultData result;

    public CallbackRunnable(Presenter owner, ResultData result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        owner.resultListener.onResult(result);
    }
}
