/*
 * Picks map field schemas once at class load: the full one by reflection, or null if that class
 * can't be loaded or built, and always a lite Jxa.
 */
package unnamed;

public final class SchemaHolder {

    public static final Gxa fullSchema;

    public static final Gxa liteSchema;

    static {
        Object schema;
        try {
            schema = (Gxa) Class.forName("com.google.protobuf.MapFieldSchemaFull").getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception e) {
            schema = null;
        }

        fullSchema = (Gxa) schema;
        liteSchema = new Jxa();
    }
}
