/*
 * Holds two shared flag constants, one integer and one boolean, each keyed by name.
 */
package unnamed;

public final class FeatureFlags {
    public static final Flag<Integer> CONTENT_AVAILABILITY = new IntegerFlag("contentAvailability", 4300000);
    public static final Flag<Boolean> IS_PINNABLE = new BooleanFlag("isPinnable", 4300000);
}
