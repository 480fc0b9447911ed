/*
 * Base for API calls on a GoogleApiClient. createResult wraps any Status it is given in a
 * FailedResult tied to this call.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public abstract class StatusApiResult extends ApiCall.Base {
    public StatusApiResult(GoogleApiClient client, StatusResult statusCodes) {
        super(client);
    }

    @Override
    public ApiResult createResult(Status status) {
        return new FailedResult(this, status);
    }
}
