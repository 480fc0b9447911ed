/*
 * Binds the vocabulary game type to a lesson whose only page is a VocabFragment, and builds its
 * VocabularyPager quiz item from this lesson with its category, loader and the given seed.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * The vocabulary lesson: one page (VocabFragment) with its own pager of word pages, driven by a
 * VocabularyPager.
 */
public final class VocabularyLesson extends DataListeners<VocabularyPager> {

    public VocabularyLesson(int category, DataLoader loader) {
        super(category, loader);
    }

    @Override
    public GameData.GameType getGameType() {
        return GameData.GameType.GAMETYPE_VOCABULARY;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public BaseGameFragment<VocabularyPager> createFragment(int position, Bundle args) {
        return new VocabFragment();
    }

    @Override
    public VocabularyPager createQuizItem(Context context, int seed) {
        return new VocabularyPager(this, context, category, loader, seed);
    }

    @Override
    public void setScreenSize(int width, int height) {
        // Both sides take the shorter side, so the area is square: 360 by 640 gives 360 by 360.
        this.width = this.height = Math.min(width, height);
    }
}
