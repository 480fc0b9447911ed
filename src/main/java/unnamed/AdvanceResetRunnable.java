package unnamed;

/** Ends the listen-and-choose page's pause after its word was played (startSequence). */
public class AdvanceResetRunnable implements Runnable {
    public final GameLetterFragment fragment;

    public AdvanceResetRunnable(GameLetterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        GameLetterFragment.setAdvancing(fragment, false);
    }
}
