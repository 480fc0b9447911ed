/*
 * Streams the phoneme XML once and fills three sparse maps: group id to phoneme ids, phoneme id to
 * code, and phoneme id to example word ids. Only start tags are acted on. The latest group list
 * and the latest phoneme's word list carry over between tags, so each phoneme joins the last group
 * opened before it and each example joins the last phoneme read. A missing code, a phoneme before
 * any group, an example before any phoneme, or a missing or non-numeric id raises
 * XmlPullParserException.
 */
package unnamed;

import android.util.SparseArray;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phoneme table (assets/Phonemes.xml):
 * {@code <phonemes><group id="1"><phoneme id="10" code="a"><example word="1001"/></phoneme>
 * </group></phonemes>}.
 */
public class PhonemeXmlParser {
    /** Group id -> its phoneme ids, in file order. */
    public final SparseArray<List<Integer>> groups = new SparseArray<>();
    /** Phoneme id -> phoneme code. */
    public final SparseArray<String> phonemes = new SparseArray<>();
    /** Phoneme id -> ids of the example words. */
    public final SparseArray<List<Integer>> examples = new SparseArray<>();

    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Integer> group = null;
        List<Integer> words = null;
        // Starts from the parser's current event, so the parser may be at the document start or
        // already partway in.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            switch (parser.getName()) {
                case "group":
                    group = new ArrayList<>();
                    // A repeated group id replaces the earlier list here, but phonemes already
                    // read from it stay in phonemes.
                    groups.put(intAttribute(parser, "id"), group);
                    break;
                case "phoneme":
                    if (group == null) throw new XmlPullParserException("phoneme outside a group");
                    int id = intAttribute(parser, "id");
                    String code = parser.getAttributeValue(null, "code");
                    if (code == null) throw new XmlPullParserException("phoneme " + id + " has no code");
                    group.add(id);
                    phonemes.put(id, code);
                    // A fresh list per phoneme means later examples never attach to an earlier
                    // phoneme.
                    words = new ArrayList<>();
                    examples.put(id, words);
                    break;
                case "example":
                    if (words == null) throw new XmlPullParserException("example outside a phoneme");
                    words.add(intAttribute(parser, "word"));
                    break;
            }
        }
    }

    private static int intAttribute(XmlPullParser parser, String name) throws XmlPullParserException {
        String value = parser.getAttributeValue(null, name);
        try {
            // A missing attribute gives null, which parseInt rejects with NumberFormatException,
            // so it also lands in the catch.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // For example, a group tag without an id yields the message "<group> id=null".
            throw new XmlPullParserException("<" + parser.getName() + "> " + name + "=" + value);
        }
    }
}
