/*
 * Carries a second string into a qsa call built from a string and a GoogleApiClient. a() casts the
 * client to KO and passes that string after a null first argument.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ClientStringCall extends qsa {
    public final String gameName;

    public ClientStringCall(jsa owner, String str, GoogleApiClient googleApiClient, String str2) {
        super(str, googleApiClient);
        this.gameName = str2;
    }

    @Override
    public final void a(aJ.b requestClient) {
        ((KO) requestClient).a(null, this.gameName);
    }
}
