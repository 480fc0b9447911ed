package unnamed;

import android.media.AudioFormat;
import android.os.Build;

/** Stand-in for the ExoPlayer utility statics that AppUtils' WAV and trace code calls. */
public final class MediaUtil {

    public static final int sdkInt = Build.VERSION.SDK_INT;

    /** Packs four ASCII characters big-endian, the way the chunk ids are read from the stream. */
    public static int fourCc(String code) {
        return (code.charAt(0) << 24) | (code.charAt(1) << 16) | (code.charAt(2) << 8) | code.charAt(3);
    }

    /** Integer PCM encoding for a bit depth; 0 (invalid) when the depth has none. */
    public static int pcmEncodingForBits(int bitsPerSample) {
        switch (bitsPerSample) {
            case 8:
                return AudioFormat.ENCODING_PCM_8BIT;
            case 16:
                return AudioFormat.ENCODING_PCM_16BIT;
            case 24:
                return AudioFormat.ENCODING_PCM_24BIT_PACKED;
            case 32:
                return AudioFormat.ENCODING_PCM_32BIT;
            default:
                return 0;
        }
    }
}
