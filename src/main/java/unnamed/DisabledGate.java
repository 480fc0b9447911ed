package unnamed;

/**
 * A {@link Gate} implementation that is closed.
 */
public final class DisabledGate implements Gate {

    /**
     * Singleton instance.
     */
    public static final Gate instance = new DisabledGate();

    @Override
    public boolean isAllowed() {
        // Analytics is still initialised even though the gate never allows.
        Analytics.ensureInitialized();
        return false;
    }
}
