/*
 * Wraps a request to commit snapshot contents through a Google Play services client, keeping the
 * package name, session token, contents options and contents until dispatch.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;

public final class SaveDataRequest extends StatusApiResult
{
	public final String packageName;
	public final String sessionToken;
	public final SnapshotContentsOptions payload;
	public final SnapshotContents metadata;

	public SaveDataRequest(ApiContext apiContext, GoogleApiClient client, String packageName, String sessionToken, SnapshotContentsOptions payload, SnapshotContents metadata)
	{
		super(client, null);

		this.packageName = packageName;
		this.sessionToken = sessionToken;
		this.payload = payload;
		this.metadata = metadata;
	}

	/**
	 * The client passed here must be a GamesClientImpl; the request passes itself along with the
	 * stored values.
	 */
	@Override
	public final void dispatch(RequestOp.RequestClient client)
	{
		((GamesClientImpl)client).commitSnapshotContents(this, packageName, sessionToken, payload, metadata);
	}
}
