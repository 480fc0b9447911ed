/*
 * Thread whose run method calls doWork on the target passed at construction.
 */
package unnamed;

public class WorkerThread extends Thread {
    public final WorkTarget target;

    public WorkerThread( WorkTarget target ) {
        this.target = target;
    }

    @Override
    public void run() {
        this.target.doWork();
    }
}
