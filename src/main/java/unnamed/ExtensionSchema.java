/*
 * Declares only abstract overloads over ExtensionSet values of a ComparableModel type and holds no
 * state, so all behaviour comes from subclasses. The overloads differ by parameter types: map
 * entries, plain objects, FieldReader and FieldWriter, ExtensionLookup, DataSource and
 * UnknownFieldHandler.
 */
package unnamed;

import java.util.Map;

public abstract class ExtensionSchema<T extends ComparableModel<T>> {
    public abstract int a(Map.Entry<?, ?> entry);

    public abstract ExtensionSet<T> a(Object obj);

    public abstract <UT, UB> UB a(FieldReader reader, Object container, ExtensionLookup extensionRegistry, ExtensionSet<T> extensions, UB unknownFields, UnknownFieldHandler<UT, UB> unknownFieldSchema);

    public abstract Object a(ExtensionLookup extensionRegistry, DataSource messageLite, int fieldNumber);

    public abstract void a(FieldWriter writer, Map.Entry<?, ?> extension);

    public abstract boolean a(DataSource messageLite);

    public abstract ExtensionSet<T> b(Object obj);

    public abstract void c(Object obj);
}
