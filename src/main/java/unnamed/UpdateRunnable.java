/*
 * Post-update step for the owner's GameFragment: if it needs a refresh, it advances; otherwise it
 * unlocks input.
 */
package unnamed;

public class UpdateRunnable implements Runnable {
    public final UpdateOwner owner;

    public UpdateRunnable(UpdateOwner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        GameFragment fragment = this.owner.fragment;
        // Input is unlocked only on the no-refresh branch.
        if (fragment.needsRefresh) {
            GameFragment.advance(fragment);
        } else {
            GameFragment.setInputLocked(fragment, false);
        }

    }
}
