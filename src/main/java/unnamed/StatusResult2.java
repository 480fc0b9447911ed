/*
 * Result that carries only a Status: the request passed to the constructor is not kept, each
 * getDataBuffer call builds a new buffer over a new DataHolder, and release does nothing.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public final class StatusResult2 implements AchievementsApi.Result {
    public final Status status;

    public StatusResult2(
            ResultRequest request,
            Status status) {

        this.status = status;
    }

    @Override
    public final Status getStatus() {return status;}

    @Override
    public final ResultDataBuffer getDataBuffer() {
        return new ResultDataBuffer(
                new DataHolder(DataHolder.a, 14, null));    }

    @Override
    public final void release() {}
}
