package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Passes a received status on to the waiting result sink.
 */
public final class StatusResultListener extends ResultListener {
    public final ResultSink<Status> callback;

    /**
     * Passes on only the Status of the response; callback must not be null.
     */
    public final void onResultReceived(StatusResponse result) {
        callback.deliver(result.status);
    }

    public StatusResultListener(ResultSink<Status> callback) {
        this.callback = callback;
    }
}
