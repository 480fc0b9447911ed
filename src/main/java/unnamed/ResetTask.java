/*
 * When run, clears the target host's processing flag through ProcessorHost.setProcessing.
 */
package unnamed;

public class ResetTask implements Runnable {

    public final ProcessorHost target;

    public ResetTask(ProcessorHost target) {
        this.target = target;
    }

    @Override
    public void run() {
        ProcessorHost.setProcessing(target, false);
    }

}
