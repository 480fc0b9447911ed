package unnamed;

import android.content.Context;

/**
 * Holds the app-wide CategoryLoader2, the loader of the category tree and its images, once the
 * start has created it.
 */
public class CategoryLoaderHolder {

    public CategoryLoader2 categoryLoader;
    /** PhaseTwoLSActivity attaches here to hear when the category tree has loaded. */
    public final ActionCallbacks source = new ActionCallbacks(this);

    /**
     * Builds the category loader for the tree under rootId (0 is the whole tree). Its images come
     * from the media sources of AppComponents.dataLoader, so that loader must have finished.
     */
    public void load(Context context, int rootId) {
        categoryLoader = new CategoryLoader2(context, rootId, AppComponents.getInstance().dataLoader);
    }
}
