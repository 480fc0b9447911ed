package unnamed;

import android.util.SparseArray;

/**
 * A language of the app's database: its row id, its code ("fi", "en", ...) and whether it is
 * written right to left.
 */
public class LanguageInfo {

    public int id;
    public String code;
    public boolean rtl;
    /** The name in the language itself; translations maps a language id to the name in it. */
    public String name;
    public SparseArray<String> translations;
    public int support;
    public int minSearchChars;
    public String androidCode;
    public String speechCode;
    public boolean voiceRecognition;

    public LanguageInfo(int id, String code, String name, int support, int minSearchChars, boolean rtl,
                        String androidCode, String speechCode, boolean voiceRecognition) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.support = support;
        this.minSearchChars = minSearchChars;
        this.rtl = rtl;
        this.androidCode = androidCode;
        this.speechCode = speechCode;
        this.voiceRecognition = voiceRecognition;
    }
}
