/*
 * Holds a track's per-sample offsets, sizes, timestamps and flags in parallel arrays of equal
 * length. It finds sync samples near a time with a binary search on timestamps followed by a
 * linear walk over flags.
 */
package unnamed;

/**
 * Table that contains sample information.
 */
public final class SampleTable {

    public final Track track;
    public final long[] offsets;
    public final int[] sizes;
    public final int maximumSize;
    public final long[] timestamps;
    public final int[] flags;

    public final long durationUs;
    public final int sampleCount;

    public SampleTable(Track track, long[] offsets, int[] sizes, int maximumSize, long[] timestamps, int[] flags, long durationUs) {
        // Arrays of different lengths are rejected, so index i addresses one sample in every
        // array. sampleCount is that shared length.
        AppUtils.checkArgument(sizes.length == timestamps.length);
        AppUtils.checkArgument(offsets.length == timestamps.length);
        AppUtils.checkArgument(flags.length == timestamps.length);
        this.track = track;
        this.offsets = offsets;
        this.sizes = sizes;
        this.maximumSize = maximumSize;
        this.timestamps = timestamps;
        this.flags = flags;
        this.durationUs = durationUs;

        this.sampleCount = offsets.length;
    }

    /**
     * Walks backward from the index that binarySearchFloor gives for timeUs. If that index is -1,
     * the loop never runs and -1 is returned.
     */
    public int getIndexOfEarlierOrEqualSyncSample(long timeUs) {
        int startIndex = Util.binarySearchFloor(timestamps, timeUs, true, false);
        for (int i = startIndex; i >= 0; i--) {
            // flag bit 1 marks a sync sample
            if ((flags[i] & 1) != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks forward from the binarySearchCeil index. A start index at or past the array length
     * skips the loop and returns -1.
     */
    public int getIndexOfLaterOrEqualSyncSample(long timeUs) {
        int startIndex = Util.binarySearchCeil(timestamps, timeUs, true, false);
        for (int i = startIndex; i < timestamps.length; i++) {
            if ((flags[i] & 1) != 0) {
                return i;
            }
        }
        return -1;
    }
}
