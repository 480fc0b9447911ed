/*
 * Orders LanguageInfo objects by name in natural String order; a null on either side compares as
 * equal.
 */
package unnamed;

import java.util.Comparator;

public class ItemNameComparator implements Comparator {
    public ItemNameComparator(LanguageDialog languageDialog) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        LanguageInfo t1 = (LanguageInfo) o1;
        LanguageInfo t2 = (LanguageInfo) o2;
        return t1 != null && t2 != null ? t1.name.compareTo(t2.name) : 0;
    }
}
