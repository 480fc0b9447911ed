package unnamed;

import java.util.List;

/**
 * Holds the list of languages read from the database (LoadItemsTask delivers it through
 * setData).
 */
public class ItemsLoader {

    public List<LanguageInfo> languages;

    public boolean isLoaded() {
        return languages != null;
    }

    @SuppressWarnings("unchecked")
    public void setData(List data) {
        languages = data;
    }
}
