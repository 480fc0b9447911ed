package unnamed;

import java.io.EOFException;

/** Stand-in for ExoPlayer's RIFF chunk header: a four-character id and a little-endian size. */
public final class ChunkHeader {

    public final int id;
    public final long size;

    public ChunkHeader(int id, long size) {
        this.id = id;
        this.size = size;
    }

    /** Peeks the 8-byte header at the peek position and moves the peek position past it. */
    public static ChunkHeader peek(MediaInput input, ParsableBuffer scratch) throws EOFException, InterruptedException {
        input.peekFully(scratch.data, 0, 8, false);
        scratch.setPosition(0);
        int id = scratch.readInt();
        return new ChunkHeader(id, scratch.readLittleEndianUnsignedInt());
    }
}
