package unnamed;

/** A phoneme of a word in the phoneme list: its id in the phoneme table (its sound) and its IPA code. */
public class PhonemeGroup {
    public final int id;
    public final String label;

    public PhonemeGroup(int id, String label) {
        this.id = id;
        this.label = label;
    }
}
