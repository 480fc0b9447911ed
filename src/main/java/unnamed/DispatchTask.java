/*
 * Delivers an inventory query result on whichever thread runs it. run() casts the task source's
 * listener to ActivityController and hands it the stored result and inventory.
 */
package unnamed;

public class DispatchTask implements Runnable {

    public final InventoryRefreshTask taskSource;

    public final IabResult firstArg;

    public final InventoryData secondArg;

    public DispatchTask(InventoryRefreshTask taskSource, IabResult firstArg, InventoryData secondArg) {
        this.taskSource = taskSource;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void run() {
        ((ActivityController) taskSource.listener).onQueryFinished(firstArg, secondArg);
    }
}
