package unnamed;

/**
 * Stand-in for a Play Games saved game (Snapshot): its contents.
 */
public interface SavedGame {
    SavedGameContents getContents();
}
