/*
 * Runnable that shows the host's letter row once; the flag is cleared first, so later runs do
 * nothing.
 */
package unnamed;

public class DeferredRefreshTask implements Runnable {
    public final GameFragment2 host;

    public DeferredRefreshTask(GameFragment2 host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (host.showHelpOnStart) {
            host.showHelpOnStart = false;
            GameFragment2.showLetterRow(host);
        }
    }
}
