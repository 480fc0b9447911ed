/*
 * Parcelable snapshot of one lesson session: an int id plus six session parts, all fixed at
 * construction. writeToParcel writes them as numbered fields between writeObjectHeaderDefault and
 * writeSizeFixup, and CREATOR supplies the reader.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableSession extends ParcelableBase {

    /**
     * Written as field 2.
     */
    public final int lessonId;

    public ParcelableSession(
            final int lessonId,
            final SessionHeader header,
            final SessionSummary summary,
            final SessionScores scores,
            final SessionAttempts attempts,
            final SessionHistory history,
            final SessionExtras extras
    ) {
        this.lessonId = lessonId;
        this.header = header;
        this.summary = summary;
        this.scores = scores;
        this.attempts = attempts;
        this.history = history;
        this.extras = extras;
    }

    public final SessionHeader header;
    public final SessionAttempts attempts;
    public final SessionSummary summary;
    public final SessionHistory history;
    public final SessionScores scores;
    public final SessionExtras extras;

    public static final Parcelable.Creator<ParcelableSession> CREATOR = new ParcelableSessionCreator();

    @Override
    public final void writeToParcel(
            final Parcel parcel,
            final int flags
    ){
        // The field numbers act as keys for the reader and must match on both sides; this writer
        // uses 2, 3, 5, 6, 7, 9 and 10. The position returned here goes to writeSizeFixup, which
        // therefore runs after every field.
        int headerPosition = AppUtils.writeObjectHeaderDefault(parcel);
        AppUtils.writeIntField(parcel, 2, this.lessonId);
        AppUtils.writeParcelableField(parcel, 3, this.header, flags, false);
        AppUtils.writeParcelableField(parcel, 5, this.summary, flags, false);
        AppUtils.writeParcelableField(parcel, 6, this.scores, flags, false);
        AppUtils.writeParcelableField(parcel, 7, this.attempts, flags, false);
        AppUtils.writeParcelableField(parcel, 9, this.history, flags, false);
        AppUtils.writeParcelableField(parcel, 10, this.extras, flags, false);
        AppUtils.writeSizeFixup(parcel, headerPosition);
    }
}
