/*
 * Holds one extension field either as a decoded value or as a list of raw tagged fields, and turns
 * the raw form into bytes. encodedLength and writeTo walk the raw fields in the same order, so
 * toByteArray can size its buffer exactly and then fill it. clone copies the list and array-valued
 * data, and equals and hashCode fall back to the serialized bytes when neither side's value nor
 * both lists can be compared directly.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the value of an extension field, or the raw fields that carry it.
 */
public final class FieldValue implements Cloneable {
    /**
     * Decoded value, if any.
     */
    public Object value;
    /**
     * Extension data from unknown fields.
     */
    public List<RawField> unknownFields = new ArrayList<>();

    /**
     * Serializes the raw fields together with their tags.
     */
    public final byte[] toByteArray() throws BufferOverflowError {
        // The buffer is sized by encodedLength, so writeTo fills it exactly when the fields do not
        // change between the two calls.
        final byte[] result = new byte[encodedLength()];
        writeTo(CodedOutput.wrap(result, result.length));
        return result;
    }

    /**
     * Creates a deep clone of the current values.
     */
    @Override
    public final Object clone() {
        final FieldValue clone = new FieldValue();

        try {
            // The new list holds the same RawField objects as this instance; only the list itself
            // is new.
            if (unknownFields == null) {
                clone.unknownFields = null;
            } else {
                clone.unknownFields.addAll(unknownFields);
            }

            if (value != null) {
                if (value instanceof ProtoMessage) {
                    clone.value = ((ProtoMessage) value).clone();
                }else if (value instanceof byte[]) {
                    clone.value = ((byte[]) value).clone();
                } else if (value instanceof byte[][]) {
                    byte[][] valueArray = (byte[][]) value;
                    // Two-level byte arrays are copied row by row, so no inner array is shared
                    // with the original.
                    byte[][] cloneArray = new byte[valueArray.length][];
                    clone.value = cloneArray;
                    for (int i = 0; i < valueArray.length; i++) {
                        cloneArray[i] = valueArray[i].clone();
                    }
                } else if (value instanceof boolean[]) {
                    clone.value = ((boolean[]) value).clone();
                } else if (value instanceof int[]) {
                    clone.value = ((int[]) value).clone();
                } else if (value instanceof long[]) {
                    clone.value = ((long[]) value).clone();
                } else if (value instanceof float[]) {
                    clone.value = ((float[]) value).clone();
                } else if (value instanceof double[]) {
                    clone.value = ((double[]) value).clone();
                } else if (value instanceof ProtoMessage[]) {
                    ProtoMessage[] array = (ProtoMessage[]) value;
                    ProtoMessage[] copy = new ProtoMessage[array.length];
                    clone.value = copy;
                    for (int i = 0; i < copy.length; i++) {
                        copy[i] = (ProtoMessage) array[i].clone();
                    }
                }
            }
        } catch (CloneNotSupportedException e) {
            // The checked exception from the message clones is rethrown unchecked.
            throw new AssertionError(e);
        }

        return clone;
    }

    public final void writeTo(CodedOutput output) throws BufferOverflowError {
        if (null != value) {
            throw new NoSuchMethodError();
        }

        // Each field is written as its tag varint followed by its bytes with no length prefix, so
        // any length must already be inside the raw bytes.
        for (RawField data : unknownFields) {
            output.writeVarint(data.tag);
            byte[] bytes = data.bytes;
            int length = bytes.length;
            // Space is checked before the put, and the failure reports the buffer's position and
            // limit at that point.
            if (output.buffer.remaining() < length) {
                throw new BufferOverflowError(output.buffer.position(), output.buffer.limit());
            }
            output.buffer.put(bytes, 0, length);
        }
    }

    public final int encodedLength() {
        int size = 0;
        if (null != value) {
            throw new NoSuchMethodError();
        }

        for (RawField data : unknownFields) {
            // For example, a tag that takes one varint byte plus three payload bytes adds 4.
            size += CodedOutput.varintSize(data.tag) + data.bytes.length;
        }
        return size;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof FieldValue)) {
            return false;
        }

        FieldValue other = (FieldValue) o;

        if (value != null && other.value != null) {
            if (!((TypeHolder) null).type.isArray()) {
                return value.equals(other.value);
            } else if (value instanceof byte[]) {
                // Array values are compared by content for the matching primitive type, and object
                // arrays element by element with deepEquals.
                return Arrays.equals((byte[]) value, (byte[]) other.value);
            } else if (value instanceof int[]) {
                return Arrays.equals((int[]) value, (int[]) other.value);
            } else if (value instanceof long[]) {
                return Arrays.equals((long[]) value, (long[]) other.value);
            } else if (value instanceof float[]) {
                return Arrays.equals((float[]) value, (float[]) other.value);
            } else if (value instanceof double[]) {
                return Arrays.equals((double[]) value, (double[]) other.value);
            } else if (value instanceof boolean[]) {
                return Arrays.equals((boolean[]) value, (boolean[]) other.value);
            } else {
                return Arrays.deepEquals((Object[]) value, (Object[]) other.value);
            }
        } else if (unknownFields != null && other.unknownFields != null) {
            // List equality is order-sensitive and relies on RawField's own equals.
            return unknownFields.equals(other.unknownFields);
        } else {
            try {
                return Arrays.equals(toByteArray(), other.toByteArray());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public final int hashCode() {
        // The hash depends only on the serialized bytes, matching the byte comparison used as the
        // last case of equals.
        int result = 17;

        try {
            result = 31 * result + Arrays.hashCode(toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        return result;
    }
}
