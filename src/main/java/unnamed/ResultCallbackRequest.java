/*
 * Games API request that, when delivered to the service client, asks it to load a status for the
 * stored target id and count, passing null as the first argument. The achievements API argument is
 * not stored.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ResultCallbackRequest extends GamesApiRequest
{
    public final String targetId;
    public final int count;

    public ResultCallbackRequest(AchievementsApiImpl achievementsApi, String str, GoogleApiClient googleApiClient, String str2, int i) {
        super(str, googleApiClient);
        this.targetId = str2;
        this.count = i;
    }

    @Override
    public final void deliverResult(RequestOp.RequestClient client) {
        ((GamesServiceClient) client).loadStatusWithIndex(null, this.targetId, this.count);
    }
}
