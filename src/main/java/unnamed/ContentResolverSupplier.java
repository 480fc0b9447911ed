/*
 * Value supplier that reads the setting named by key through SettingsFlags.getString on the owner
 * context's ContentResolver, doing the read anew on every get call.
 */
package unnamed;

public final class ContentResolverSupplier implements ValueSupplier {

    public final ObserverOwner source;
    public final String key;

    public ContentResolverSupplier(
            final ObserverOwner source,
            final String key
    ) {
        this.source = source;
        this.key = key;
    }

    @Override
    public final Object get() {
        final ObserverOwner source = this.source;
        final String key = this.key;
        return SettingsFlags.getString(source.context.getContentResolver(), key);
    }
}
