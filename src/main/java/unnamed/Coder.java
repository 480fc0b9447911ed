/*
 * Generic contract for handling objects of type T: obtaining, copying, comparing, checking,
 * releasing and sizing them, and filling or binding them from byte ranges, readers and writers.
 */
package unnamed;

public interface Coder<T>
{
    void copy(T source, T destination);

    T obtain();

    int getState(T obj);

    void write(T obj, byte[] password, int offset, int length, DecodeState subtle) throws InvalidDataException;

    boolean equalsContent(T obj, T equivalent);

    boolean isValid(T obj);

    void release(T obj);

    void encode(T obj, InputReader subtle, TypeRegistry registry) throws InvalidDataException;

    int sizeOf(T obj);

    void bind(T obj, OutputWriter writer);
}
