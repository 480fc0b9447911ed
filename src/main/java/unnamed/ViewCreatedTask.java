package unnamed;

/**
 * Posted by WordGameFragment.onCreateView: a page whose word was completed before its view was
 * made again, and whose move to the next page is not pending yet, is finished as if the last
 * letter had just been written.
 */
public class ViewCreatedTask implements Runnable {
    public final WordGameFragment fragment;

    public ViewCreatedTask(WordGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        WriteWordAdapter adapter = fragment.controller;
        if (adapter != null && !fragment.helpShown && adapter.cells.get(fragment.position) != null && adapter.getLetter(fragment) == null) {
            fragment.applyHelp();
        }
    }
}
