package unnamed;

import java.util.Comparator;

/**
 * Orders the pending step orders of a tutorial queue from low to high, so negative orders (skip
 * steps) reach the head first.
 */
public class PriorityComparator implements Comparator<Integer> {

    public final TutorialManager.TutorialProgress progress;

    public PriorityComparator(TutorialManager.TutorialProgress progress) {
        this.progress = progress;
    }

    @Override
    public int compare(Integer first, Integer second) {
        return Integer.compare(first, second);
    }
}
