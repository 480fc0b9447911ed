/*
 * Runnable that scrolls the adapter's list view to the adapter's scrollPosition, reading the
 * position when it runs.
 */
package unnamed;

public class ScrollToPositionTask implements Runnable {
    public final RecyclerAdapter host;

    public ScrollToPositionTask(RecyclerAdapter adapter) {
        this.host = adapter;
    }

    @Override
    public void run() {
        this.host.listView.scrollToPosition(this.host.scrollPosition);
    }
}
