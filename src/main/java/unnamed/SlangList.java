package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The slang words of assets/slangs.txt: the writing games do not blank their letters
 * (AppUtils.removeMatchedIndices). AppComponents loads them at the start.
 */
public class SlangList {

    public static final List<String> entries = new ArrayList<>();

    /** Reads the list again (AppUtils.readSlangList, longest first); a missing file leaves it empty. */
    public static void load(Context context) {
        entries.clear();
        entries.addAll(AppUtils.readSlangList(context));
    }
}
