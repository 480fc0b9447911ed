/*
 * Copies one message's sparse field storage into another: the target gets a new key array copied
 * from the source and a clone of each non-null value, while a null source leaves the target's
 * storage untouched.
 */
package unnamed;

import java.nio.charset.Charset;

public final class ArrayStateCopier {

  public static void copyState(ProtoMessage protoMessage, ProtoMessage protoMessage2) {
    SparseObjects sparseObjects = protoMessage.sparseObjects;
    if (sparseObjects != null) {
      int i = sparseObjects.size;
      SparseObjects sparseObjects2 = new SparseObjects(i);
      System.arraycopy(sparseObjects.keys, 0, sparseObjects2.keys, 0, i);
      for (int i2 = 0; i2 < i; i2++) {
        if (sparseObjects.values[i2] != null) {
          sparseObjects2.values[i2] = (FieldData) sparseObjects.values[i2].clone();
        }
      }
      sparseObjects2.size = i;
      protoMessage2.sparseObjects = sparseObjects2;
    }
  }

  static {
    Charset.forName("UTF-8");
    Charset.forName("ISO-8859-1");
    new Object();
  }
}
