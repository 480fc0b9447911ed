/*
 * Message with four optional fields (string name, booleans enabled and visible, integer count) in
 * protobuf encoding, where null means unset. writeTo and getSerializedSize skip null fields, and
 * mergeFrom fills fields from tagged input. equals and hashCode cover the four fields plus
 * unknownFields, treating null and empty unknownFields alike. getSerializedSize must count exactly
 * what writeTo emits, field by field.
 */
package unnamed;

import java.io.IOException;

public final class TextSettings extends ExtendableMessage<TextSettings> {
    /**
     * Shared zero-length array built once by double-checked locking. volatile makes the published
     * array visible to other threads.
     */
    public static volatile TextSettings[] cachedEmpty;
    public String name = null;
    public Boolean enabled = null;
    public Boolean visible = null;
    public Integer count = null;

    public TextSettings() {
        this.unknownFields = null;
        // -1 is a value that no real serialized size can equal.
        this.cachedSize = -1;
    }

    public static TextSettings[] emptyArray() {
        if (cachedEmpty == null) {
            synchronized (InternalUtil.LOCK) {
                if (cachedEmpty == null) {
                    cachedEmpty = new TextSettings[0];
                }
            }
        }
        return cachedEmpty;
    }

    @Override
    public final void writeTo(final CodedOutput output) throws WriteException {
        // Fields are written in field-number order, 1 to 4. A null field is left out of the output
        // rather than written as a default.
        if (this.name != null) {
            output.writeString(1, this.name);
        }
        if (this.enabled != null) {
            output.writeBool(2, this.enabled);
        }
        if (this.visible != null) {
            output.writeBool(3, this.visible);
        }
        if (this.count != null) {
            output.writeInt32(4, this.count);
        }
        super.writeTo(output);
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TextSettings)) {
            return false;
        }
        final TextSettings textSettings = (TextSettings) o;
        if (this.name == null) {
            if (textSettings.name != null) {
                return false;
            }
        }
        else if (!this.name.equals(textSettings.name)) {
            return false;
        }
        if (this.enabled == null) {
            if (textSettings.enabled != null) {
                return false;
            }
        }
        else if (!this.enabled.equals(textSettings.enabled)) {
            return false;
        }
        if (this.visible == null) {
            if (textSettings.visible != null) {
                return false;
            }
        }
        else if (!this.visible.equals(textSettings.visible)) {
            return false;
        }
        if (this.count == null) {
            if (textSettings.count != null) {
                return false;
            }
        }
        else if (!this.count.equals(textSettings.count)) {
            return false;
        }
        // Null and empty unknownFields count as equal, which matches hashCode mapping both to 0.
        return (this.unknownFields == null || this.unknownFields.isEmpty()) ? (textSettings.unknownFields == null || textSettings.unknownFields.isEmpty()) : this.unknownFields.equals(textSettings.unknownFields);
    }

    @Override
    public final int hashCode() {
        // Seeded with the class name hash, so equal field values in another message type hash
        // differently. With every field null and no unknown fields, the result is (H + 527) * 31^5
        // for class-name hash H, wrapping on int overflow.
        final int n = (TextSettings.class.getName().hashCode() + 527) * 31;
        int hashCode;
        if (this.name == null) {
            hashCode = 0;
        }
        else {
            hashCode = this.name.hashCode();
        }
        final int n2 = (n + hashCode) * 31;
        int hashCode2;
        if (this.enabled == null) {
            hashCode2 = 0;
        }
        else {
            hashCode2 = this.enabled.hashCode();
        }
        final int n3 = (n2 + hashCode2) * 31;
        int hashCode3;
        if (this.visible == null) {
            hashCode3 = 0;
        }
        else {
            hashCode3 = this.visible.hashCode();
        }
        final int n4 = (n3 + hashCode3) * 31;
        int hashCode4;
        if (this.count == null) {
            hashCode4 = 0;
        }
        else {
            hashCode4 = this.count.hashCode();
        }
        final int n5 = (n4 + hashCode4) * 31;
        int hashCode5;
        if (this.unknownFields == null || this.unknownFields.isEmpty()) {
            hashCode5 = 0;
        }
        else {
            hashCode5 = this.unknownFields.hashCode();
        }
        return n5 + hashCode5;
    }

    @Override
    public final int getSerializedSize() {
        // Starts from the superclass size, then adds each non-null field under the same field
        // numbers that writeTo uses.
        int serializedSize = super.getSerializedSize();
        if (this.name != null) {
            serializedSize += CodedOutput.computeStringSize(1, this.name);
        }
        if (this.enabled != null) {
            this.enabled.booleanValue();
            // One byte is added for the boolean value on top of computeBoolSize for the field;
            // field 3 below works the same way.
            serializedSize += CodedOutput.computeBoolSize(2) + 1;
        }
        if (this.visible != null) {
            this.visible.booleanValue();
            serializedSize += CodedOutput.computeBoolSize(3) + 1;
        }
        if (this.count != null) {
            serializedSize += CodedOutput.computeInt32Size(4, this.count);
        }
        return serializedSize;
    }

    @Override
    public final MessageBase mergeFrom(final CodedInput input) throws IOException {
        // Reads tags until tag 0 or until parseUnknownField returns false. A repeated field
        // overwrites the earlier value.
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                default: {
                    // Unrecognised tags go to the superclass, whose result decides whether reading
                    // continues.
                    if (!super.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                }
                case 0: {
                    return this;
                }
                // A tag is the field number times 8 plus the wire type. 10 is field 1 as
                // length-delimited, and 16, 24 and 32 are fields 2 to 4 as varints.
                case 10: {
                    this.name = input.readString();
                    continue;
                }
                case 16: {
                    this.enabled = input.readBool();
                    continue;
                }
                case 24: {
                    this.visible = input.readBool();
                    continue;
                }
                case 32: {
                    this.count = input.readInt32();
                    continue;
                }
            }
        }
    }
}
