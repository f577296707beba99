/*
 * Contract for masking one field, in text or binary form, plus a flag saying whether the field
 * should be logged in its binary form.
 */
package com.obvoza.transaction.iso8583.masking;

public interface ISO8583FieldMaskDescriptor {
    String mask(String value);
    byte[] mask(byte[] value);

    default boolean logBinary() {
        return false;
    }

    /**
     * Chooses the overload from the runtime type of the value; any value that is neither a String
     * nor a byte array yields null.
     */
    default Object mask(Object value) {
        if (value instanceof String) {
            return mask((String) value);
        }
        if (value instanceof byte[]) {
            return mask((byte[]) value);
        }
        return null;
    }
}
