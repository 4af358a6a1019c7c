package com.veldetia.mc.node;

import java.nio.charset.StandardCharsets;

/** A value held as UTF-8 bytes. NULL_VALUE stands for no value and is compared by identity. */
public final class FieldValue {

    /**
     * Bytes are null only here, as fromNullable maps null to this instance; compare with == to
     * test for no value.
     */
    public static final FieldValue NULL_VALUE = new FieldValue(null);

    private final byte[] bytes;

    private FieldValue(final byte[] bytes) {
        this.bytes = bytes;
    }

    public static FieldValue fromNullable(final String value) {
        return value == null ? NULL_VALUE : new FieldValue(value.getBytes(StandardCharsets.UTF_8));
    }

    public String asUtf8String() {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        // valueOf prints "null" for NULL_VALUE instead of throwing.
        return String.valueOf(asUtf8String());
    }
}
