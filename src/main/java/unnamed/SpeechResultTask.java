package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Posted by GameActivity with the speech recognizer's results for the current word page: the page
 * shows what was heard and whether it says the word. Only the first attempt at a word counts as
 * an answer of the vocabulary lesson.
 */
public class SpeechResultTask implements Runnable {
    public final WeakReference<VocabFragment> fragmentRef;
    public final WeakReference<WordFragment> pageRef;
    public final ArrayList<String> results;
    public final boolean firstAttempt;

    public SpeechResultTask(VocabFragment fragment, WordFragment page, ArrayList<String> results, boolean firstAttempt) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.pageRef = new WeakReference<>(page);
        this.results = results;
        this.firstAttempt = firstAttempt;
    }

    @Override
    public void run() {
        VocabFragment fragment = fragmentRef.get();
        WordFragment page = pageRef.get();
        if (fragment == null || page == null || !page.isAdded() || fragment.controller == null) {
            return;
        }
        boolean right = page.showSpeechResult(results);
        if (firstAttempt) {
            fragment.controller.recordAnswer(fragment.controller.itemAt(page.pagePosition).key, right);
        }
    }
}
