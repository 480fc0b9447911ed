/*
 * Tracks one word's status for each game type, packed into an int, plus a dirty flag marking
 * unsaved changes. setStatus and mergeFrom only move a slot forward: CORRECT is final, and a
 * LEGACY slot becomes CORRECT on any write. The word serializes to and from a JSON array of item
 * id, group id and bits, and the dirty flag is not carried. The file also declares the callback
 * shapes used for loading and for reporting results.
 */
package unnamed;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;

public class WordProgress {
    public enum WordStatus {
        WSL_NONE,
        WSL_CORRECT,
        WSL_WRONG,
        WSL_LEGACY,
    }
    public final int itemId;
    public final int groupId;
    public boolean dirty;
    /**
     * Each game type owns a 4-bit slot at bit 4·ordinal, so an int has room for eight slots.
     */
    public int statusBits;

    public WordProgress(int itemId, int groupId) {
        this.itemId = itemId;
        this.groupId = groupId;
        statusBits = 0;
        dirty = false;
    }

    public WordProgress(int itemId, int groupId, int statusBits) {
        this.itemId = itemId;
        this.groupId = groupId;
        this.statusBits = statusBits;
        // Nonzero initial bits count as unsaved.
        dirty = statusBits != 0;
    }

    /**
     * Cloning constructor
     */
    public WordProgress(WordProgress src) {
        itemId = src.itemId;
        groupId = src.groupId;
        statusBits = src.statusBits;
        dirty = src.dirty;
    }

    public WordStatus getStatus(GameData.GameType gameType) {
        // For ordinal 2 the shift is 8; bits 0x0210 give 2, which is WSL_WRONG. Slot values 4 to
        // 15 read as WSL_NONE.
        int wsOrdinal = (statusBits >> (4 * gameType.ordinal())) & 0xF;
        return wsOrdinal < WordStatus.values().length ? WordStatus.values()[wsOrdinal] : WordStatus.WSL_NONE;
    }

    public void setStatus(GameData.GameType gameType, WordStatus status) {
        WordStatus currentStatus = getStatus(gameType);
        // Writes to a CORRECT slot are ignored and leave dirty unchanged.
        if (currentStatus == WordStatus.WSL_CORRECT) {
            return;
        }
        if (currentStatus == WordStatus.WSL_LEGACY) {
            status = WordStatus.WSL_CORRECT;
        }
        int bitOffset = 4 * gameType.ordinal();
        // The old slot is cleared, then the new ordinal is ORed in. For ordinal 1 and WSL_WRONG,
        // bits 4 to 7 become 0x2. The dirty flag is set even when the value is unchanged.
        statusBits = (statusBits & ~(0xF << bitOffset)) | ((status.ordinal() & 0xF) << bitOffset);
        dirty = true;
    }

    public boolean mergeFrom(WordProgress other) {
        boolean updated = false;
        for (GameData.GameType gt: GameData.GameType.values()) {
            // The invalid type is never merged.
            if (gt == GameData.GameType.GAMETYPE_INVALID) {
                continue;
            }
            WordStatus currentStatus = getStatus(gt);
            // Only slots that are not final take the other word's state. A NONE in the other word
            // changes nothing, and the result is true whenever any slot is written.
            if (currentStatus == WordStatus.WSL_CORRECT || currentStatus == WordStatus.WSL_LEGACY) {
                continue;
            }
            WordStatus otherStatus = other.getStatus(gt);

            if (otherStatus == WordStatus.WSL_CORRECT || otherStatus == WordStatus.WSL_LEGACY) {
                setStatus(gt, WordStatus.WSL_CORRECT);
                updated = true;
            } else if (otherStatus == WordStatus.WSL_WRONG) {
                setStatus(gt, WordStatus.WSL_WRONG);
                updated = true;
            }
        }
        return updated;
    }

    public JSONArray toJson() {
        JSONArray arr = new JSONArray();
        arr.put(itemId);
        arr.put(groupId);
        arr.put(statusBits);
        return arr;
    }

    /**
     * dirty stays false, and a JSONException is thrown if the first three entries are not ints.
     */
    public WordProgress(JSONArray arr) throws JSONException {
        itemId = arr.getInt(0);
        groupId = arr.getInt(1);
        statusBits = arr.getInt(2);
    }

    @Override
    public String toString() {
        return new StringBuilder("[").append(itemId).append(",").append(groupId).append(",").append(statusBits).append(",").append(dirty).append("]").toString();
    }

    public boolean isAllCorrect() {
        // The mask tests bit 0 of slots 1 through 7 and ignores slot 0. Both CORRECT (1) and
        // LEGACY (3) set that bit, while WRONG (2) does not.
        return ((statusBits & 0x11111110) == 0x11111110);
    }

    public interface LoadCallback {
        void onProgress3(int progress);
        void onLoaded(SparseArray<WordProgress> data);
        void onError(Exception e);
    }

    public interface ResultCallback {
        void onProgress(int progress);
        void onResult(Boolean success);
        void onError(Exception e);
    }
}
