/*
 * Model contract for listing help items by category ids, section ids and locales, or listing one
 * section's articles; results go to callbacks.
 */
package zendesk.support.guide;

import hm.f_2;

import java.util.List;

import zendesk.support.ArticleItem;
import zendesk.support.HelpItem;
import zendesk.support.SectionItem;

public interface HelpMvp$Model {
    void getArticles(List<Long> categories, List<Long> sections, String[] locales, f_2<List<HelpItem>> callback);

    void getArticlesForSection(SectionItem section, String[] locales, f_2<List<ArticleItem>> callback);
}
