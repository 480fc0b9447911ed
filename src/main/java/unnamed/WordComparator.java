package unnamed;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders the words that a LoadWordsTask loads alphabetically by the Finnish word, with a collator
 * for Finnish, as MaskedWord orders its words.
 */
public class WordComparator implements Comparator<SnapshotEntry> {

    public final Collator collator = Collator.getInstance(new Locale(AppUtils.mapLanguageToLocale("fi")));

    public WordComparator(LoadWordsTask task) {
        // The order needs nothing from the task.
    }

    @Override
    public int compare(SnapshotEntry a, SnapshotEntry b) {
        return collator.compare(a.name, b.name);
    }
}
