/*
 * Holds the field-number-to-mask-rule map that the message factory passes to its messages and
 * applies in maskMessage.
 */
package com.obvoza.transaction.iso8583.masking;

import java.util.Map;

public class ISO8583MessageMaskDescriptor {
    private Map<Integer, ISO8583FieldMaskDescriptor> maskedFields;

    public ISO8583MessageMaskDescriptor(Map<Integer, ISO8583FieldMaskDescriptor> maskedFields) {
        this.maskedFields = maskedFields;
    }

    /**
     * Returns the stored map itself, so changes made through it alter later masking.
     */
    public Map<Integer, ISO8583FieldMaskDescriptor> getMaskedFields() {
        return this.maskedFields;
    }
}
