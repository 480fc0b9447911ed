/*
 * Runnable that calls invoke on its stored Target each time it runs.
 */
package unnamed;

public class TargetRunnable implements Runnable {

    public final Target target;

    public TargetRunnable(Target target){
        this.target = target;
    }

    @Override
    public void run() {
        target.invoke();
    }
}
