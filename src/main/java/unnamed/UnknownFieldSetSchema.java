/*
 * Links message handling to UnknownFieldSet. It stores varint and length-delimited unknown fields
 * by tag and keeps unknown fields rather than discarding them. It also gets, replaces and freezes
 * a message's set.
 */
package unnamed;

public final class UnknownFieldSetSchema extends UnknownFieldSchema {
    /**
     * The tag is the field number shifted left 3 with wire type 0 in the low bits, so field 5
     * gives 40.
     */
    @Override
    public final void addVarint(Object obj, int i, long j) {
        ((UnknownFieldSet) obj).storeField(i << 3, Long.valueOf(j));
    }

    @Override
    public final void addLengthDelimited(Object obj, int i, ByteSequence value) {
        UnknownFieldSet fields = (UnknownFieldSet) obj;
        // Wire type 2 marks length-delimited data, so field 5 gives tag 42.
        fields.storeField((i << 3) | 2, value);
    }

    @Override
    public final boolean shouldDiscardUnknownFields(FieldReader reader) {
        return false;
    }

    @Override
    public final Object getFromMessage(Object obj) {
        return ((GeneratedMessage) obj).unknownFields;
    }

    @Override
    public final Object getBuilderFromMessage(Object obj) {
        GeneratedMessage message = (GeneratedMessage) obj;
        UnknownFieldSet fields = message.unknownFields;
        // The shared default set must not be changed, so a message still pointing at it first gets
        // a fresh set of its own. Any other set already belongs to the message and is returned.
        if (fields != UnknownFieldSet.DEFAULT_INSTANCE) {
            return fields;
        }
        fields = UnknownFieldSet.newInstance();
        message.unknownFields = fields;
        return fields;
    }

    @Override
    public final void setBuilderToMessage(Object obj, Object builder) {
        ((GeneratedMessage) obj).unknownFields = (UnknownFieldSet) builder;
    }

    /**
     * Clearing the flag marks the message's current set as no longer mutable.
     */
    @Override
    public final void makeImmutable(Object obj) {
        ((GeneratedMessage) obj).unknownFields.mutable = false;
    }

    @Override
    public final Object newUnknownFieldSet() {
        return UnknownFieldSet.newInstance();
    }
}
