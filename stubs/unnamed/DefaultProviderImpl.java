package unnamed;

/** Stand-in for the Play services class behind DefaultProvider.DEFAULT, the one shared provider. */
final class DefaultProviderImpl implements DefaultProvider {
}
