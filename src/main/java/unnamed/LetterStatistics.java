package unnamed;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores a master set of statistics for the current user.
 */
public class LetterStatistics {
    /**
     * Counts, completion rates and group rates are all kept per level, for levels 1 to 3.
     */
    public static final int[] LETTER_LEVELS = { 1, 2, 3 };

    // weighted letter count for each level
    public SparseIntArray letterCounts;
    // store the completion rate for each game at each level
    public SparseArray<SparseArray<Double>> letterRates;
    public SparseArray<SparseArray<Double>> groupRates;
    // store the most recent stats for comparison
    public SparseArray<GameStats> lastRecords;
    /**
     * Maps a game id to its group id; a game with no group reads as 0.
     */
    public SparseIntArray groupOf;
    public SparseArray<List<Integer>> groupMembers;

    /**
     * Resets counts, rates and last records, then passes each item through recordSample, so an
     * item repeating a game id is compared against the earlier one. The achievement manager
     * receives the list only when it has not loaded yet.
     */
    public void loadRecords( List<GameStats> items ) {
        letterCounts = new SparseIntArray();
        letterRates = new SparseArray<>(items.size());
        lastRecords = new SparseArray<>(items.size());

        for (GameStats stat : items) {
            letterRates.put(stat.gameId, new SparseArray<Double>( LETTER_LEVELS.length ));
            recordSample(stat);
        }

        // Initialize the achievement manager with the loaded stats
        AchievementManager buman = AppComponents.getInstance().achievementManager;
        if (!buman.finished) {
            buman.gameStats = items;
            buman.updateAchievements();
        }
    }

    /** Returns the recommended letter group level for the user. */
    public int getRecommendedLevel() {
        // Before any records are loaded, the lowest level is recommended.
        if (lastRecords == null)
            return 1;

        // Checks run in order and the first match wins, so account settings outrank learned letter
        // counts.
        if (AppComponents.getInstance().preferences.isPremium() || AppComponents.getInstance().preferences.isTrial() || (AppComponents.getInstance().preferences.getDailyLimit() > 0))
            return 3;
        else if (AppComponents.getInstance().preferences.isAdvancedPurchased())
            return 3;
        else if (AppComponents.getInstance().preferences.isIntermediatePurchased())
            return 2;
        else if (getLetterCount(2) >= 500)
            return 3;
        else if (getLetterCount(1) >= 1000)
            return 2;
        else if (AppComponents.getInstance().preferences.isBonusUnlocked() || (AppComponents.getInstance().preferences.getBonusCount() > 0))
            return 2;

        return 1;
    }

    /**
     * When no records are loaded yet, group rates start empty and recordSample fills them later.
     */
    public void loadGroups( CategoryLoader2 loader ) {
        List<SnapshotEntry> groups = loader.loader.getFilteredItems( 0, 1, false );
        groupRates = new SparseArray<>(groups.size());
        groupOf = new SparseIntArray();
        groupMembers = new SparseArray<>(groups.size());

        for (SnapshotEntry group : groups) {
            // cache the membership per group
            groupRates.append( group.key, new SparseArray<Double>( LETTER_LEVELS.length ));
            List<SnapshotEntry> members = loader.loader.getFilteredItems( group.key, 2, false );
            List<Integer> membership = new ArrayList<>(members.size());
            groupMembers.append(group.key, membership);

            for (SnapshotEntry member : members) {
                membership.add(member.key);
                groupOf.append( member.key, group.key);
            }

            if (letterRates == null) continue;

            // get initial weightings of each group based on the previously loaded item records
            for (int level : LETTER_LEVELS) {
                // average completion rate of the group's members
                double total = 0;
                for (SnapshotEntry member : members) {
                    if ((letterRates.get( member.key ) == null) || (letterRates.get(member.key).get( level ) == null)) continue;
                    total += letterRates.get( member.key ).get(level);
                }
                // Divides by all members, so missing rates count as zero: rates 1.0 and 0.5 with
                // two members missing give 0.375. An empty group gives NaN.
                double avg = total / members.size();
                groupRates.get(group.key).put(level, avg);
            }
        }
    }

    /**
     * Requires loadRecords first. Null entries are skipped. Progress is reported for games seen
     * for the first time or changed since their last record.
     */
    public List<WordProgress> updateRecords( List<GameStats> items) {
        List<WordProgress> result = new ArrayList<>();

        for (GameStats stat : items) {
            if (stat == null) continue;
            GameStats last = lastRecords.get( stat.gameId);
            if (last != null) {
                // compare record with our last saved one
                if (stat.differsFrom(last)) {
                    // add to list of progress results
                    result.addAll(AppUtils.buildProgressList( stat ));
                }
            }
            else {
                // no earlier record, so all of it counts
                result.addAll(AppUtils.buildProgressList( stat ));
            }

            recordSample(stat);
        }
        return result;
    }

    /**
     * Selects the appropriate list of available groups for the user
     */
    public ArrayList<Integer> getAvailableLevels() {

        // Initialize based on whether or not special lists unlocked
        ArrayList<Integer> groups = new ArrayList<>();
        groups.add(1);

        //unlock another menu
        if (AppComponents.getInstance().preferences.isIntermediatePurchased())
            groups.add(2);
        if (AppComponents.getInstance().preferences.isAdvancedPurchased())
            groups.add(3);

        // trial and premium users get all levels
        if (AppComponents.getInstance().preferences.isTrial()) {
            groups.clear();
            groups.add(1);
            groups.add(2);
            groups.add(3);
            return groups;
        }
        else if (AppComponents.getInstance().preferences.isPremium()) {
            groups.clear();
            groups.add(1);
            groups.add(2);
            groups.add(3);
            return groups;
        }

        // Same thresholds as getRecommendedLevel: 500 weighted at level 2 unlocks all three
        // levels, while 1000 at level 1 or any bonus unlocks level 2.
        int level3 = getLetterCount(2);
        int level2 = getLetterCount(1);

        if (groups.size() == 1) {
            // unlock other sets once enough letters are learned
            if (level3 >= 500) {
                groups.clear();
                groups.add(1);
                groups.add(2);
                groups.add(3);
            }
            else if ((level2 >= 1000) || AppComponents.getInstance().preferences.getBonusCount() > 0) {
                groups.clear();
                groups.add(1);
                groups.add(2);
            }
            // otherwise, remain the same
        }
        else {
            // unlock more sets once enough letters are learned
            if (level3 >= 500) {
                if (!groups.contains(2))
                    groups.add(2);
                if (!groups.contains(3))
                    groups.add(3);
            }
            else if ((level2 >= 1000) || AppComponents.getInstance().preferences.getBonusCount() > 0) {
                if (!groups.contains(2))
                    groups.add(2);
            }
        }

        return groups;
    }

    public int getLetterCount(int group) {
        // Returns 0 before records load and for a level with no count.
        if (letterCounts == null) return 0;
        return letterCounts.get(group);
    }

    /** Returns the completion rate for a specific system at a specific letter level. */
    public double getRate(int systemId, int groupId) {
        // Requires loadRecords first; a game or level with no rate reads as 0.
        if (letterRates.get( systemId ) == null) return 0;
        Double avg = letterRates.get( systemId ).get(groupId);
        return (avg != null) ? avg : 0;
    }

    /**
     * Builds on the group's last record, so the sample is added to its earlier counts rather than
     * replacing them.
     */
    public void addRecord(WordProgress item) {
        // copy the last record of the group
        GameStats stats = new GameStats(item.groupId, lastRecords.get( item.groupId ));
        // add new value to the stats
        stats.addSample( item.itemId, item.statusBits );

        recordSample(stats);
    }

    public final void recordSample(GameStats stats) {

        GameStats last = lastRecords.get( stats.gameId );
        if (last != null) {
            // detect if the records are any different
            boolean exitEarly = false;
            // A hash match between last's three count arrays and stats counts as "no change", and
            // lastRecords keeps the older object.
            if (GameStats.class.equals(GameStats.class)) {
                int[] lastHashes = new int[3];
                for (int i = 0; i < 3; i++) {
                    lastHashes[i] = Arrays.hashCode(last.counts[i]);
                }
                int lastHash = Arrays.hashCode(lastHashes);
                exitEarly = (lastHash == stats.hashCode());
            }
            if (exitEarly) return;
        }

        // A first record is compared with an empty one, so its whole weight is added.
        if (last == null) last = new GameStats(stats.gameId);

        // we have a new score, update the letter totals for this level
        for (int level : LETTER_LEVELS) {
            int prevWeight = computeWeight(last, level, 3);
            int curWeight = computeWeight(stats, level, 3);
            // Only the change is applied, which keeps the total equal to the sum over all games
            // without rescanning them.
            letterCounts.put(level, letterCounts.get(level) + (curWeight - prevWeight));

            // store the completion rate since it might have changed
            int completions = 0;
            // Game type 0 is skipped. The rate is the share of the other types played at least
            // once: with 5 types, 3 played gives 3 / 4 = 0.75.
            for (int type = 1; type < GameData.GameType.values().length; type++) {
                if (stats.getScore( level, GameData.GameType.values()[type] ) > 0) {
                    completions++;
                }
            }

            double completion = (double) completions / (GameData.GameType.values().length - 1);
            if (letterRates.get(stats.gameId) == null) letterRates.put( stats.gameId, new SparseArray<Double>(LETTER_LEVELS.length) );
            letterRates.get( stats.gameId ).put(level, completion);
        }

        if (groupRates != null) {
            // find group id for the category id
            int groupId = groupOf.get(stats.gameId);

            // A game missing from groupOf reads as group 0. When that group has no member list,
            // the stat is reported and group rates stay as they are.
            List<Integer> members = groupMembers.get(groupId);
            if (members == null) {
                AppUtils.trackException(new IllegalArgumentException(StringUtils.newBuilder("Invalid stat: ").append(stats.toString()).toString()), false);
            } else {
                // update each level for the group
                for ( int level : LETTER_LEVELS ) {
                    double total = 0;
                    for (int i = 0; i < members.size(); i++) {
                        int member = members.get(i);
                        if ((letterRates.get( member ) == null) || (letterRates.get(member).get( level ) == null)) continue;
                        total += letterRates.get( member).get(level);
                    }
                    double avg = total / members.size();
                    groupRates.get( groupId).put(level, avg);
                }
            }
        }
        // SparseArray.append acts like put for an existing key, so the previous record is
        // replaced.
        lastRecords.append(stats.gameId, stats);
    }

    /**
     * For each game type except 0, counts below 100 add nothing and others add round(value * max /
     * 1000) clamped to 1..max. With max 3, a count of 100 gives 1, 500 gives 2, and 1000 or more
     * gives 3.
     */
    public static int computeWeight(GameStats stat, int level, int maxReinforcement) {
        int reinforcements = 0;

        for (int type = 1; type < GameData.GameType.values().length; type++) {
            int value = stat.getScore(level, GameData.GameType.values()[type]);
            if (value >= 100) {
                reinforcements += Math.max( 1, Math.min( maxReinforcement, (int) Math.round((double) (value * maxReinforcement) * 1.0 / 1000.0) ) );
            }
        }

        return reinforcements;
    }
}
