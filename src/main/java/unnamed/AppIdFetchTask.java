/*
 * Asks the owner's service for the GMP app id once connected, and reports null to the callback if
 * connecting fails.
 */
package unnamed;

public final class AppIdFetchTask extends AppIdFetcher.AppIdFetchBase {
    public final AppIdFetcher owner;
    public final ResultCallback2 callback;

    public AppIdFetchTask(AppIdFetcher owner, ResultCallback2 resultCallback) {
        // The base is an inner class of AppIdFetcher, so it is bound to the owner here.
        owner.super(true);
        this.owner = owner;
        this.callback = resultCallback;
    }

    @Override
    public final void onConnected() {
        AppIdFetcher.getService(this.owner).getGmpAppId(this.callback);
    }

    @Override
    public final void onError() {
        this.callback.onResult(null);
    }
}
