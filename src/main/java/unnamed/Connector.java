/*
 * Declares a client that binds with credentials plus TLS and reload flags, and creates sessions
 * from a spec.
 */
package unnamed;

public interface Connector extends ApiClient {
    void bind(Credentials creds, boolean useTls, boolean reload);
    Session createSession(Session.Spec method);

    @Deprecated
    public interface LegacyCallback extends ApiClient.Callback {
    }
}
