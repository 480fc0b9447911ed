/*
 * Process-wide singleton created in the static initializer. Its provider wraps a constant supplier
 * of a single ServiceMarkerImpl, and get returns what that provider yields, cast to ServiceMarker.
 */
package unnamed;

public final class ComponentHolder implements Supplier
{
	public final Supplier<ServiceMarker> provider;
	public static ComponentHolder INSTANCE;

	 static
	 {
		 ComponentHolder.INSTANCE = new ComponentHolder();
	 }

	public ComponentHolder()
	{
		ServiceMarkerImpl marker = new ServiceMarkerImpl();
		ConstantSupplier constantSupplier = new ConstantSupplier(marker);
		this.provider = SupplierUtils.wrap(constantSupplier);
	}

	@Override
	public final Object get()
	{
		return (ServiceMarker)this.provider.get();
	}

}
