/*
 * Runnable that calls the host's static reload with the host it was given.
 */
package unnamed;

public class ReloadRunnable   implements Runnable {
   public final ProcessorHost owner;

   public ReloadRunnable(ProcessorHost host) {
      this.owner = host;
   }

   @Override
   public void run() {
      ProcessorHost.reload(this.owner);
   }
}
