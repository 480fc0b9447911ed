package unnamed;

import android.os.Bundle;

/**
 * The choose-word lesson: a page (GameChoiceFragment) for each word of the sub-category, which
 * shows its picture and asks for its name between two buttons. It runs as the find-image lesson
 * does, with its own page and picture size.
 */
public final class ChooseWordLesson extends FindImageLesson {

    public ChooseWordLesson(int category, DataLoader loader) {
        super(category, loader);
    }

    @Override
    public GameData.GameType getGameType() {
        return GameData.GameType.GAMETYPE_CHOOSE_WORD;
    }

    @Override
    public BaseGameFragment<GameController> createFragment(int position, Bundle args) {
        return new GameChoiceFragment();
    }

    /** One picture a page, as wide as the smaller side. */
    @Override
    public void setScreenSize(int width, int height) {
        this.width = this.height = Math.min(width, height);
    }
}
