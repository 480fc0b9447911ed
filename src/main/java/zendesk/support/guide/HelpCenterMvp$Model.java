/*
 * Model contract for loading help center settings and searching articles; results arrive through a
 * callback parameter rather than a return value.
 */
package zendesk.support.guide;

import hm.f_2;

import java.util.List;

import zendesk.support.HelpCenterSettings;
import zendesk.support.SearchArticle;

public interface HelpCenterMvp$Model {
    void getSettings(f_2<HelpCenterSettings> callback);

    void search(List<Long> categories, List<Long> sections, String query, String[] locales, f_2<List<SearchArticle>> callback);
}
