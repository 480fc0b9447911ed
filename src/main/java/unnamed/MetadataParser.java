/*
 * Parses an AMF script data tag and keeps the duration from its "onMetaData" ECMA array. b()
 * checks that the tag starts with a string name, reads the array with readAmfEcmaArray and
 * converts "duration" from seconds to microseconds. Values are decoded recursively by readAmfData,
 * which dispatches on the type codes above.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class MetadataParser extends nz {
  private static final int AMF_TYPE_BOOLEAN = 1;
  private static final int AMF_TYPE_ECMA_ARRAY = 8;
  private static final int AMF_TYPE_END_MARKER = 9;
  private static final int AMF_TYPE_NUMBER = 0;
  private static final int AMF_TYPE_OBJECT = 3;
  private static final int AMF_TYPE_STRICT_ARRAY = 10;
  private static final int AMF_TYPE_STRING = 2;
  private static final int AMF_TYPE_DATE = 11;
  public long durationUs;

  public MetadataParser() {
    super(null);
    // Stays at this initial value until a positive duration is read.
    durationUs = -9223372036854775807L;
  }

  public static Object readAmfData(dE data, int type) {
    switch (type) {
      case AMF_TYPE_NUMBER:
        // AMF numbers are 64-bit doubles, so the bits are reinterpreted as a double, not
        // converted.
        return Double.longBitsToDouble(data.i());
      case AMF_TYPE_BOOLEAN:
        return data.l() == 1;
      case AMF_TYPE_STRING:
        return readAmfString(data);
      case AMF_TYPE_OBJECT: {
        HashMap<String, Object> object = new HashMap<>();
        // Reads key/value pairs until a value type equals the end marker; the key read just before
        // that marker is discarded.
        while (true) {
          String key = readAmfString(data);
          int valueType = data.l();
          if (valueType == AMF_TYPE_END_MARKER) {
            return object;
          }
          // Nested values recurse, so deeply nested input deepens the call stack.
          object.put(key, readAmfData(data, valueType));
        }
      }
      case AMF_TYPE_ECMA_ARRAY:
        return readAmfEcmaArray(data);
      case AMF_TYPE_STRICT_ARRAY: {
        int count = data.o();
        ArrayList<Object> array = new ArrayList<>();
        for (int i = 0; i < count; i++) {
          array.add(readAmfData(data, data.l()));
        }
        return array;
      }
      case AMF_TYPE_DATE: {
        // Date values hold milliseconds as a double, truncated to long here.
        Date date = new Date((long) Double.longBitsToDouble(data.i()));
        // skip the two bytes that follow the timestamp
        data.f(2);
        return date;
      }
      // An unknown type code yields null and reads nothing further, so the rest of that value is
      // not skipped.
      default:
        return null;
    }
  }

  public static String readAmfString(dE data) {
    int length = data.q();
    int start = data.b;
    data.f(length);
    return new String(data.a, start, length);
  }

  public static HashMap<String, Object> readAmfEcmaArray(dE data) {
    int count = data.o();
    HashMap<String, Object> array = new HashMap<>();
    for (int i = 0; i < count; i++) {
      String key = readAmfString(data);
      Object value = readAmfData(data, data.l());
      array.put(key, value);
    }
    return array;
  }

  public long getDurationUs() {
    return durationUs;
  }

  @Override
  public boolean a(dE data) {
    // Accepts every tag header.
    return true;
  }

  @Override
  public void b(dE data, long timeUs) throws Hx {
    // A non-string first value fails the tag with Hx; any other name, or a non-ECMA value, is
    // ignored silently.
    if (data.l() != AMF_TYPE_STRING) {
      throw new Hx();
    } else if (!"onMetaData".equals(readAmfString(data))) {
      return;
    } else if (data.l() != AMF_TYPE_ECMA_ARRAY) {
      return;
    }

    HashMap<String, Object> metadata = readAmfEcmaArray(data);
    if (metadata.containsKey("duration")) {
      // The cast expects duration to have decoded as a number; for example, 12.5 seconds becomes
      // 12,500,000 microseconds.
      double durationSeconds = (Double) metadata.get("duration");
      // A zero or negative duration keeps the previous value.
      if (durationSeconds > 0.0) {
        this.durationUs = (long) (durationSeconds * 1000000.0);
      }
    }
  }
}
