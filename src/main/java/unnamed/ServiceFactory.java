/*
 * Builds ServiceRequest objects that share one set of settings, store and dispatcher, each with a
 * fresh RequestOptions and a class name passed by the caller.
 */
package unnamed;

import android.content.Context;

@ManagedComponent
public final class ServiceFactory {
    public final Context context;
    public final ServiceSettings settings;
    public final ServiceStore store;
    public final ServiceDispatcher dispatcher;

    public ServiceFactory(Context context, ServiceSettings settings, ServiceStore store, ServiceDispatcher dispatcher) {
        this.context = context;
        this.settings = settings;
        this.store = store;
        this.dispatcher = dispatcher;
    }

    public final ServiceRequest createRequest(String cls) {
        return new ServiceRequest(this.context, new RequestOptions(),
                cls, this.settings, this.store, this.dispatcher);
    }

    /**
     * Same as createRequest, but hands the request the application context instead of the context
     * this factory holds.
     */
    public final ServiceRequest createRequestWithAppContext(String cls) {
        return new ServiceRequest(this.context.getApplicationContext(), new RequestOptions(),
                cls, this.settings, this.store, this.dispatcher);
    }

    public final Context getAppContext() {
        return this.context.getApplicationContext();
    }

    /**
     * Returns a new factory sharing the same settings, store and dispatcher, whose createRequest
     * then uses the application context too.
     */
    public final ServiceFactory withAppContext() {
        return new ServiceFactory(
                this.context.getApplicationContext(),
                this.settings,
                this.store,
                this.dispatcher);
    }
}
