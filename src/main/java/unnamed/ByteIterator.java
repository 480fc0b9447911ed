/*
 * Iterator over boxed Byte values, adding no members of its own.
 */
package unnamed;

import java.util.Iterator;

public interface ByteIterator extends Iterator<Byte> {
}
