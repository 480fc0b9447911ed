package unnamed;

/**
 * Told by the language list which language was picked.
 */
public interface LanguageSelector {
    void selectLanguage(LanguageInfo item);
}
