/*
 * Looks up the protobuf ExtensionRegistry class once through reflection. When the class is
 * present, a registry comes from its static no-argument methods; otherwise the built-in default is
 * used.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public final class ExtensionRegistryHelper {
    public static final Class<?> extensionRegistryClass;

    static {
        // A missing class is an expected case; it leaves the field null, which getDefaultRegistry
        // checks.
        Class cls = null;
        try {
            cls = Class.forName("com.google.protobuf.ExtensionRegistry");
        } catch (ClassNotFoundException e) {
        }
        extensionRegistryClass = cls;
    }

    // Uses the full protobuf registry when it is on the classpath, else the built-in default.
    public static ExtensionRegistryData getDefaultRegistry() {
        if (extensionRegistryClass != null) {
            try {
                // Any reflection failure, including a result of the wrong type, falls through to
                // DEFAULT.
                return callStaticRegistry("getEmptyRegistry");
            } catch (Exception e) {
            }
        }
        return ExtensionRegistryData.DEFAULT;
    }

    /**
     * The caller must make sure extensionRegistryClass is non-null before calling this.
     */
    public static final ExtensionRegistryData callStaticRegistry(String methodName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return (ExtensionRegistryData) extensionRegistryClass.getDeclaredMethod(methodName, new Class[0]).invoke(null, new Object[0]);
    }
}
