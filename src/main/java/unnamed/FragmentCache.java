package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the current lesson by position, kept across the game screen's recreation. It holds
 * the pages of one game type: storing a page of another type drops the others.
 */
public class FragmentCache {
    public GameData.GameType gameType;
    public final List<BaseGameFragment<?>> fragments = new ArrayList<>();

    public BaseGameFragment<?> get(GameData.GameType type, int position) {
        if (type != gameType || position < 0 || position >= fragments.size()) {
            return null;
        }
        return fragments.get(position);
    }

    public void put(GameData.GameType type, int position, BaseGameFragment<?> fragment) {
        if (type != gameType) {
            fragments.clear();
            gameType = type;
        }
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
    }

    /** Drops every page; a new lesson builds its own. */
    public void clear() {
        fragments.clear();
        gameType = null;
    }
}
