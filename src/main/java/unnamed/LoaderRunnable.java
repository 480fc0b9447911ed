/*
 * Runnable that, when run, calls GameLetterFragment.setAutoPlayActive with false for the stored
 * fragment and then finishSequence on it.
 */
package unnamed;

public class LoaderRunnable implements Runnable {

        public final GameLetterFragment target;

        public LoaderRunnable(GameLetterFragment fragment) {
            this.target = fragment;
        }

        @Override
        public void run() {
            GameLetterFragment.setAutoPlayActive(this.target, false);
            GameLetterFragment.finishSequence(this.target);
        }
}
