package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.norvotix.base.SearchActivity;

/**
 * Filters the search screen's lists as the query is typed. A query shorter than the MinSearchChars
 * of the user's language searches nothing: the lists show everything.
 */
public class SearchTextWatcher implements TextWatcher {
    public final SearchActivity activity;

    public SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.applyQuery(searchedText(s));
    }

    public static String searchedText(CharSequence text) {
        LanguageInfo language = AppUtils.findLanguage(AppComponents.getInstance().languageData.languages,
            AppComponents.getInstance().preferences.getNativeLanguage());
        return language != null && text.length() < language.minSearchChars ? "" : text.toString();
    }
}
