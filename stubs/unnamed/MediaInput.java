package unnamed;

import java.io.EOFException;

/** Stand-in for ExoPlayer's extractor input: the peek calls that AppUtils.readWavHeader makes. */
public interface MediaInput {

    boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws EOFException, InterruptedException;

    boolean advancePeekPosition(int length, boolean allowEndOfInput) throws EOFException, InterruptedException;
}
