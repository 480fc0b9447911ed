package unnamed;

import java.util.Comparator;

/**
 * Orders the slang list longest first, so a word is masked as a whole before a shorter entry
 * inside it can match. Entries of equal length compare alphabetically.
 */
public class SlangComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        int byLength = s2.length() - s1.length();
        return byLength != 0 ? byLength : s1.compareTo(s2);
    }
}
