package unnamed;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The parsed phoneme table, indexed for lookups by phoneme, code and word. */
public class Phonemes {
    /** Phoneme id -> code. */
    public final SparseArray<String> phonemeMap;
    /** Code -> phoneme id. */
    public final Map<String, Integer> codeMap = new HashMap<>();
    /** Phoneme id -> group id. */
    public final SparseIntArray indexMap = new SparseIntArray();
    /** Word id -> ids of the phonemes it is an example of. */
    public final SparseArray<List<Integer>> wordMap = new SparseArray<>();

    public Phonemes(SparseArray<String> phonemes, SparseArray<List<Integer>> groups,
                    SparseArray<List<Integer>> examples) {
        phonemeMap = phonemes;
        for (int i = 0; i < phonemes.size(); i++) codeMap.put(phonemes.valueAt(i), phonemes.keyAt(i));
        for (int i = 0; i < groups.size(); i++) {
            for (int id : groups.valueAt(i)) indexMap.put(id, groups.keyAt(i));
        }
        for (int i = 0; i < examples.size(); i++) {
            for (int word : examples.valueAt(i)) {
                List<Integer> ids = wordMap.get(word);
                if (ids == null) wordMap.put(word, ids = new ArrayList<>());
                ids.add(examples.keyAt(i));
            }
        }
    }
}
