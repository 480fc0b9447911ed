/*
 * Runnable that marks the owning VocabFragment's sound as no longer playing.
 */
package unnamed;

public class ReleaseRunnable implements Runnable {
    public final VocabFragment owner;

    public ReleaseRunnable(VocabFragment owner) {
        this.owner = owner;
    }

    public void run() {
        VocabFragment.setSoundPlaying(this.owner, false);
    }
}
