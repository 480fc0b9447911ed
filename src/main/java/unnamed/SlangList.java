package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The slang words whose letters the write-word game does not blank (AppUtils.removeMatchedIndices).
 */
public class SlangList {

    public static final List<String> entries = new ArrayList<>();
}
