package unnamed;

/** Lets a VocabFragment start the speech recognizer again. */
public class SpeechUnlockTask implements Runnable {
    public final VocabFragment owner;

    public SpeechUnlockTask(VocabFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        VocabFragment.setSpeechEnabled(this.owner, true);
    }
}
