/*
 * Splits byte input into tokens for a cue parser. skipWhitespaceAndComments drops whitespace and
 * slash-star comments, readWord takes the longest run of letters, digits, '#', '-', '.' and '_',
 * and readToken combines them. When no word starts at the reader, readToken returns the next
 * single byte as its own token. The reader and buffer fields give a reusable input and scratch
 * builder.
 */
package unnamed;

import java.util.regex.Pattern;

public final class CueTokenizer {

    /**
     * Captures the quoted name in a [voice="..."] selector; the captured name may be empty.
     */
    public static final Pattern VOICE_TAG_PATTERN = Pattern.compile("\\[voice=\"([^\"]*)\"\\]");

    public final ParsableBuffer reader;
    public final StringBuilder buffer;

    public CueTokenizer() {
        reader = new ParsableBuffer(0);
        buffer = new StringBuilder();
    }

    public static void skipWhitespaceAndComments(ParsableBuffer reader) {
        boolean progressed;
        // The outer loop repeats after any pass that consumed bytes and ends after a pass that
        // consumed none.
        do {
            progressed = false;
            while (reader.bytesLeft() > 0) {
                int start = reader.position;
                byte[] data = reader.data;
                char c = (char) data[start];
                if (c == '\t' || c == '\n' || c == '\f' || c == '\r' || c == ' ') {
                    reader.skipBytes(1);
                    progressed = true;
                } else if (start + 2 <= reader.limit && data[start] == '/' && data[start + 1] == '*') {
                    int endLimit = reader.limit;
                    int i = start + 2;
                    while (true) {
                        int next = i + 1;
                        // An unterminated comment consumes everything up to the limit.
                        if (next >= endLimit) {
                            i = endLimit;
                            break;
                        } else if ((char) data[i] == '*' && (char) data[next] == '/') {
                            i = next + 1;
                            break;
                        } else {
                            i = next;
                        }
                    }
                    reader.skipBytes(i - reader.position);
                    progressed = true;
                } else {
                    break;
                }
            }
        } while (progressed);
    }

    public static String readToken(ParsableBuffer reader, StringBuilder lineBuffer) {
        skipWhitespaceAndComments(reader);
        if (reader.bytesLeft() == 0) {
            return null;
        }
        String word = readWord(reader, lineBuffer);
        // An empty word means the next byte is punctuation such as '{' or ':', which is returned
        // as a one-character token.
        if ("".equals(word)) {
            return StringUtils.newBuilder("").append((char) reader.readUnsignedByte()).toString();
        }
        return word;
    }

    public static String readWord(ParsableBuffer reader, StringBuilder lineBuffer) {
        // Clears the shared builder so each call returns only its own word.
        lineBuffer.setLength(0);
        int position = reader.position;
        int limit = reader.limit;
        boolean stop = false;
        while (position < limit && !stop) {
            char c = (char) reader.data[position];
            if ((c < 'A' || c > 'Z') && ((c < 'a' || c > 'z') && ((c < '0' || c > '9') && c != '#' && c != '-' && c != '.' && c != '_'))) {
                stop = true;
            } else {
                position++;
                lineBuffer.append(c);
            }
        }
        // Advances past the word only; the first non-word byte is left unread.
        reader.skipBytes(position - reader.position);
        return lineBuffer.toString();
    }
}
