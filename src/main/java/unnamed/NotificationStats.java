package unnamed;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The ids of the words that word notifications have shown, in the order shown. It is read from
 * and written back to the "notificationStats" preference as a ';'-separated list such as "4;9;12".
 */
public class NotificationStats {

    public final List<Long> ids = new ArrayList<>();
    private final Random random = new Random();

    /** A null or empty string gives no ids. */
    public NotificationStats(String stored) {
        if (stored == null || stored.isEmpty())
            return;
        for (String id : stored.split(";")) {
            ids.add(Long.valueOf(id));
        }
    }

    /**
     * Picks at random a candidate whose word was not shown yet and records its id. Once every
     * candidate was shown, their ids are dropped and the round starts over. Example: ids "4;9"
     * and candidates 4, 9, 12 always give 12.
     */
    public Pair<SnapshotEntry, Integer> selectWord(List<Pair<SnapshotEntry, Integer>> candidates) {
        List<Pair<SnapshotEntry, Integer>> fresh = new ArrayList<>();
        for (Pair<SnapshotEntry, Integer> candidate : candidates) {
            if (!ids.contains((long) candidate.first.key))
                fresh.add(candidate);
        }
        if (fresh.isEmpty()) {
            for (Pair<SnapshotEntry, Integer> candidate : candidates) {
                ids.remove(Long.valueOf(candidate.first.key));
            }
            fresh = candidates;
        }
        Pair<SnapshotEntry, Integer> chosen = fresh.get(random.nextInt(fresh.size()));
        ids.add((long) chosen.first.key);
        return chosen;
    }
}
