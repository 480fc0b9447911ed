package unnamed;

import java.util.Comparator;

/**
 * Orders weighted items by descending weight, so items with a larger random key come first. Equal
 * weights compare as equal and keep their order in a stable sort.
 */
public class WeightedItemComparator implements Comparator<WeightedItem> {

    @Override
    public int compare(WeightedItem first, WeightedItem second) {
        return Float.compare(second.weight, first.weight);
    }
}
