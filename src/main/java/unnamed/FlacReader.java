/*
 * Reads FLAC audio carried in Ogg packets. readHeaders treats the first packet as stream info and
 * builds the track format from it, and it parses a later seek-table packet. Header reading stops
 * at the first audio frame, where the seek table is handed over as the seeker if one was read.
 * preparePayload derives each frame's sample count from the block-size code in its header.
 * SeekTable answers seek and duration queries from the seek points and the stream info.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FlacReader extends OggPacketReader {

    public StreamInfo streamInfo;
    public SeekTable seekTable;

    @Override
    public void reset(boolean headerData) {
        super.reset(headerData);
        // The parsed headers are cleared only when headerData is true; readHeaders then treats the
        // next packet as stream info again.
        if (headerData) {
            this.streamInfo = null;
            this.seekTable = null;
        }
    }

    @Override
    public long preparePayload(ParsableBuffer packet) {
        // Audio frames start with byte 0xFF (-1 as a signed byte); any other packet returns -1.
        if (packet.data[0] == -1) {
            // The high four bits of the third byte select the block size; e.g. 0xC9 gives code 12.
            int blockSizeCode = (packet.data[2] & 255) >> 4;
            int sampleCount;
            switch (blockSizeCode) {
                case 1:
                    return 192;
                case 2:
                case 3:
                case 4:
                case 5:
                    // Codes 2 to 5 are 576 times a power of two; e.g. code 4 gives 576 << 2 =
                    // 2304.
                    return 576 << (blockSizeCode - 2);
                case 6:
                case 7: {
                    // Codes 6 and 7 store the size after the header, so the 4 fixed header bytes
                    // are skipped first, then the coded number.
                    packet.skip(4);
                    // Skips the UTF-8 coded number that precedes the block size.
                    long codedValue = packet.data[packet.position];
                    // Counts the leading one bits of the first byte to get the sequence length:
                    // 0xxxxxxx is 1 byte, 110xxxxx is 2 (e.g. 0xC3), and so on up to 1111110x at 7
                    // bytes. A single leading one or eight ones gives 0, which is rejected.
                    int bit = 7;
                    int byteCount;
                    while (true) {
                        if (bit >= 0) {
                            int mask = 1 << bit;
                            if ((mask & codedValue) != 0L) {
                                bit--;
                                continue;
                            }
                            if (bit < 6) {
                                codedValue &= (long) (mask - 1);
                                byteCount = 7 - bit;
                                break;
                            }
                            if (bit == 7) {
                                byteCount = 1;
                                break;
                            }
                        }
                        byteCount = 0;
                        break;
                    }
                    if (byteCount == 0) {
                        throw new NumberFormatException(StringUtils.appendNumber("Invalid UTF-8 sequence first byte: ", codedValue));
                    }
                    for (int index = 1; index < byteCount; index++) {
                        byte nextByte = packet.data[packet.position + index];
                        // Each following byte must match 10xxxxxx, and its low six bits are
                        // appended.
                        if ((nextByte & 0xc0) != 128) {
                            throw new NumberFormatException(StringUtils.appendNumber("Invalid UTF-8 sequence continuation byte: ", codedValue));
                        }
                        codedValue = codedValue << 6 | nextByte & 0x3f;
                    }
                    // Past the coded number, the next field holds block size minus one: 8 bits for
                    // code 6, 16 bits for code 7.
                    packet.position += byteCount;
                    sampleCount = blockSizeCode == 6 ? packet.readUnsignedByte() : packet.readUnsignedShort();
                    // Puts the read position back to 0 before returning.
                    packet.setPosition(0);
                    // e.g. a stored byte of 99 under code 6 gives 100 samples.
                    return (long) (sampleCount + 1);
                }
                default:
                    switch (blockSizeCode) {
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            // Codes 8 to 15 are 256 times a power of two; e.g. code 12 gives 256
                            // << 4 = 4096.
                            return (long) (256 << (blockSizeCode - 8));
                    }
            }
        }
        // Block-size code 0 and non-frame packets both give -1.
        return -1;
    }

    @Override
    public boolean readHeaders(ParsableBuffer packet, long position, OggPacketReader.SetupData setupData) {
        byte[] bytes = packet.data;
        if (this.streamInfo == null) {
            // Stream info is read from byte offset 17 of the first packet.
            this.streamInfo = new StreamInfo(bytes, 17);
            // The codec initialization data is a copy starting at byte 9, with byte 4 of the copy
            // set to 0x80; the packet itself is left unchanged.
            byte[] metadata = Arrays.copyOfRange(bytes, 9, packet.limit);
            metadata[4] = -128;
            List singletonList = Collections.singletonList(metadata);
            StreamInfo info = this.streamInfo;
            int bitsPerSample = info.bitsPerSample;
            int sampleRate = info.sampleRate;
            setupData.format = TrackFormat.createAudioFormat(null, "audio/flac", null, -1, bitsPerSample * sampleRate,
                    info.channels, sampleRate, singletonList, null, 0, null);
        } else {
            // The low seven bits of the first byte give the metadata block type, and type 3 is a
            // seek table.
            if ((bytes[0] & 127) == 3) {
                this.seekTable = new SeekTable();
                this.seekTable.parseSeekTable(packet);
            } else if (bytes[0] == -1) {
                if (this.seekTable != null) {
                    this.seekTable.firstFrameOffset = position;
                    setupData.seeker = this.seekTable;
                }
                return false;
            }
        }
        // Any other metadata packet is ignored, and header reading continues.
        return true;
    }

    /**
     * Seek points from the stream's seek table, held as parallel arrays of sample numbers and byte
     * offsets measured from the first audio frame.
     */
    private class SeekTable implements PageSeeker, SeekIndex {
        public long[] seekSampleNumbers;
        public long[] seekByteOffsets;
        /**
         * Stays -1 until the first audio frame is found.
         */
        public long firstFrameOffset = -1L;
        /**
         * -1 means no seek is waiting to be reported by read.
         */
        public long pendingSeekPosition = -1L;

        public SeekTable() {
        }

        public void parseSeekTable(ParsableBuffer packet) {
            // Skips the block-type byte; the 24-bit length divided by 18 gives the point count,
            // e.g. 180 bytes hold 10 points.
            packet.skip(1);
            // Each seek point takes 18 bytes.
            int count = packet.readUnsignedInt24() / 18;
            this.seekSampleNumbers = new long[count];
            this.seekByteOffsets = new long[count];
            for (int i = 0; i < count; i++) {
                seekSampleNumbers[i] = packet.readLong();
                seekByteOffsets[i] = packet.readLong();
                // Skips each point's 2-byte frame sample count.
                packet.skip(2);
            }
        }

        @Override
        public SeekIndex.SeekPoints getSeekPoints(long timeUs) {
            // Converts microseconds to a sample number; e.g. 2,500,000 us at 44100 Hz gives
            // 110250.
            long granule = FlacReader.this.sampleRate * timeUs / 1000000L;
            int index = SearchUtils.binarySearchFloor(seekSampleNumbers, granule, true, true);
            long seekTimeUs = FlacReader.this.granuleToTimeUs(seekSampleNumbers[index]);
            long seekPosition = firstFrameOffset + seekByteOffsets[index];
            SeekPosition start = new SeekPosition(seekTimeUs, seekPosition);
            // If the floor point lies before the target and a later point exists, both points are
            // returned to bracket the time; otherwise start serves as both.
            if (seekTimeUs < timeUs && index != seekSampleNumbers.length - 1) {
                return new SeekIndex.SeekPoints(start, new SeekPosition(FlacReader.this.granuleToTimeUs(seekSampleNumbers[index + 1]),
                        firstFrameOffset + seekByteOffsets[index + 1]));
            }
            return new SeekIndex.SeekPoints(start, start);
        }

        @Override
        public boolean isSeekable() {
            return true;
        }

        @Override
        public long startSeek(long timeUs) {
            long granule = FlacReader.this.sampleRate * timeUs / 1000000L;
            int index = SearchUtils.binarySearchFloor(seekSampleNumbers, granule, true, true);
            // Remembers the floor point's sample number for the next read call.
            pendingSeekPosition = seekSampleNumbers[index];
            return granule;
        }

        @Override
        public long getDurationUs() {
            StreamInfo info = FlacReader.this.streamInfo;
            // e.g. 441000 samples at 44100 Hz give 10,000,000 us.
            return info.totalSamples * 1000000L / info.sampleRate;
        }

        @Override
        public long read(InputSource input) {
            long pending = this.pendingSeekPosition;
            if (pending >= 0L) {
                this.pendingSeekPosition = -1L;
                // Reports a pending seek once as -(sample + 2) and then clears it; e.g. sample
                // 1000 gives -1002. With nothing pending, read returns -1.
                return -(pending + 2L);
            }
            return -1L;
        }

        @Override
        public SeekIndex createSeekIndex() {
            // The seek table serves as its own seek index.
            return this;
        }
    }
}
