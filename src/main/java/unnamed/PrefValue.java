/*
 * Pairs a value with a flag built from a key and a mode. The flag is only checked for null and is
 * not kept.
 */
package unnamed;

public final class PrefValue<V>
{
    public final V value;

    public PrefValue(FlagValue<V> source, V v)
    {
        AppUtils.checkNotNull(source);
        value = v;
    }

    public static PrefValue<Boolean> ofBoolean(String key, boolean value, boolean mode)
    {
        return new PrefValue<>(FlagValue.create(key, mode), value);
    }

    public static PrefValue<String> ofString(String key, String value, String mode)
    {
        return new PrefValue<>(FlagValue.create(key, mode), value);
    }

    public static PrefValue<Long> ofLong(String key, long value, long mode)
    {
        // Long and int modes are boxed explicitly so the generic flag factory receives the
        // matching wrapper type.
        return new PrefValue<>(FlagValue.create(key, Long.valueOf(mode)), value);
    }

    public static PrefValue<Integer> ofInt(String key, int value, int mode)
    {
        return new PrefValue<>(FlagValue.create(key, Integer.valueOf(mode)), value);
    }
}
