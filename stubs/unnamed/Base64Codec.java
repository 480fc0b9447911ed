package unnamed;

import android.util.Base64;

/**
 * Stand-in for the in-app billing helper's Base64 decoder, used to read the store's public key
 * and purchase signatures. Decoding is handed on to android.util.Base64.
 */
public final class Base64Codec {

    public static byte[] decode(String source) throws Base64DecodeException {
        try {
            return Base64.decode(source, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecodeException("bad Base64 input", e);
        }
    }
}
