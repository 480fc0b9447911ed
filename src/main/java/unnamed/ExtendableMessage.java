/*
 * Base for messages that keep the fields they do not recognize. parseUnknownField copies each
 * skipped field's raw bytes into unknownFields, an array sorted by field number. writeTo and
 * computeSerializedSize emit and measure those stored bytes, and clone copies the message and then
 * its unknown fields through MessageCloner. Entries reuse deleted slots and grow in place, so the
 * keys stay in ascending order for binary search.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public abstract class ExtendableMessage<M extends ExtendableMessage<M>>
        extends BaseMessage {

    /**
     * Null until the first unknown field is parsed; keys and values are parallel arrays, and size
     * counts the slots in use.
     */
    public FieldArray unknownFields;

    @Override
    public int computeSerializedSize() {
        // With no unknown fields the message adds zero bytes here.
        if (this.unknownFields == null)
            return 0;
        int size = 0;
        for (int i = 0; i < this.unknownFields.size; i++) {
            size += this.unknownFields.values[i].computeSerializedSize();
        }
        return size;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ExtendableMessage clone = (ExtendableMessage) super.copyMessage();
        MessageCloner.copyUnknownFields(this, clone);
        return clone;
    }

    @Override
    public void writeTo(CodedOutput output) throws OutputException {
        if (this.unknownFields == null)
            return;
        for (int i = 0; i < this.unknownFields.size; i++)
            unknownFields.values[i].writeTo(output);
    }

    public final boolean parseUnknownField(CodedInput input, int tag)
            throws IOException {
        // The tag has already been read, so this span covers only the field body; the tag is
        // stored separately in UnknownFieldData.
        int startPos = input.getPosition();
        // When skipField reports false, nothing is stored and false is returned.
        if (!input.skipField(tag)) {
            return false;
        }
        // The low three bits of a tag hold the wire type; e.g. tag 26 gives field 3 (26 >>> 3)
        // with wire type 2.
        int fieldNumber = tag >>> 3;
        int length = input.getPosition() - startPos;
        byte[] fieldBytes;
        // A zero-length body shares the empty constant instead of allocating a new array.
        if (length == 0) {
            fieldBytes = WireConstants.EMPTY_BYTES;
        } else {
            fieldBytes = new byte[length];
            // Positions are relative to bufferStart, which is added to index the backing buffer.
            int offset = input.bufferStart + startPos;
            System.arraycopy(input.buffer, offset, fieldBytes, 0, length);
        }
        UnknownFieldData unknownField = new UnknownFieldData(tag, fieldBytes);

        final FieldArray unknownFieldSetLite = unknownFields;
        final int fieldNumber2 = fieldNumber;
        final Object value = unknownField;
        FieldData fieldSet = null;
        if (unknownFieldSetLite == null) {
            // The first unknown field creates the array; the search below then misses and inserts
            // a new entry.
            unknownFields = new FieldArray(10);
            fieldSet = null;
        } else {
            int i = unknownFieldSetLite.binarySearch(fieldNumber2);
            if (i >= 0) {
                final FieldData mapEntryLite = unknownFieldSetLite.values[i];
                // A DELETED slot counts as absent, so the slot is reused below instead of being
                // returned.
                if (mapEntryLite != FieldArray.DELETED) {
                    fieldSet = mapEntryLite;
                }
            }
        }

        FieldData fieldSet2 = fieldSet;
        if (fieldSet == null) {
            fieldSet2 = new FieldData();
            final FieldArray unknownFieldSetLite2 = unknownFields;
            final int fieldNumber3 = fieldNumber;
            // Searches the current array again; a negative result encodes the insertion point as
            // its bitwise complement.
            int i2 = unknownFieldSetLite2.binarySearch(fieldNumber3);
            if (i2 >= 0) {
                unknownFieldSetLite2.values[i2] = fieldSet2;
            } else {
                // e.g. a search result of -3 gives insertion index 2.
                i2 = ~i2;
                // A deleted slot exactly at the insertion point is overwritten, which keeps the
                // order without shifting.
                if (i2 < unknownFieldSetLite2.size && unknownFieldSetLite2.values[i2] == FieldArray.DELETED) {
                    unknownFieldSetLite2.keys[i2] = fieldNumber3;
                    unknownFieldSetLite2.values[i2] = fieldSet2;
                } else {
                    // When full, both arrays grow to idealSize(size + 1) and their contents are
                    // copied.
                    if (unknownFieldSetLite2.size >= unknownFieldSetLite2.keys.length) {
                        final int newSize = FieldArray.idealSize(unknownFieldSetLite2.size + 1);
                        final int[] newKeys = new int[newSize];
                        FieldData[] newValues = new FieldData[newSize];
                        System.arraycopy(unknownFieldSetLite2.keys, 0, newKeys, 0, unknownFieldSetLite2.keys.length);
                        System.arraycopy(unknownFieldSetLite2.values, 0, newValues, 0, unknownFieldSetLite2.values.length);
                        unknownFieldSetLite2.keys = newKeys;
                        unknownFieldSetLite2.values = newValues;
                    }
                    // Shifts entries from the insertion index one place right; e.g. size 4 with i2
                    // 1 moves 3 entries.
                    final int tail = unknownFieldSetLite2.size - i2;
                    if (tail != 0) {
                        final int[] keys = unknownFieldSetLite2.keys;
                        final int next = i2 + 1;
                        System.arraycopy(keys, i2, keys, next, tail);
                        final FieldData[] values = unknownFieldSetLite2.values;
                        System.arraycopy(values, i2, values, next, unknownFieldSetLite2.size - i2);
                    }
                    unknownFieldSetLite2.keys[i2] = fieldNumber3;
                    unknownFieldSetLite2.values[i2] = fieldSet2;
                    ++unknownFieldSetLite2.size;
                }
            }
        }
        // An entry that already collects raw records just appends the new one.
        if (fieldSet2.unknownFieldData != null) {
            fieldSet2.unknownFieldData.add((UnknownFieldData) value);
        } else {
            // An entry holding a parsed message merges the payload into it. The bytes must be a
            // length prefix followed by exactly that many bytes, or malformed is thrown; e.g. 5
            // bytes starting with varint 4 pass because 5 - 1 == 4.
            if (fieldSet2.value instanceof BaseMessage) {
                BaseMessage messageLite = (BaseMessage) fieldSet2.value;
                byte[] payload = ((UnknownFieldData) value).bytes;
                CodedInput payloadInput = CodedInput.newInstance(payload, payload.length);
                int messageLength = payloadInput.readVarint32();
                if (messageLength != payload.length - CodedOutput.varint32Size(messageLength)) {
                    throw MessageParseException.malformed();
                }
                fieldSet2.value = messageLite.mergeFrom(payloadInput);
                fieldSet2.unknownFieldData = null;
            } else {
                if (fieldSet2.value instanceof BaseMessage[]) {
                    Collections.singletonList((UnknownFieldData) value);
                    throw new NoSuchMethodError();
                }
                if (fieldSet2.value instanceof LiteMessage) {
                    Collections.singletonList((UnknownFieldData) value);
                    throw new NoSuchMethodError();
                }
                if (fieldSet2.value instanceof LiteMessage[]) {
                    Collections.singletonList((UnknownFieldData) value);
                    throw new NoSuchMethodError();
                }
                Collections.singletonList((UnknownFieldData) value);
                throw new NoSuchMethodError();
            }
        }
        return true;
    }
}
