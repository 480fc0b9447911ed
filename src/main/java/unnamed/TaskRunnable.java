/*
 * Runnable that calls TaskHost.runTask on its owner.
 */
package unnamed;

public class TaskRunnable implements Runnable {
    public final TaskHost owner;

    public TaskRunnable(TaskHost owner) {
        this.owner = owner;
    }

    public void run() {
        TaskHost.runTask(this.owner);
    }
}
