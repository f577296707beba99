/*
 * A field that marshals a card number with its middle digits replaced by asterisks, then pads it
 * with spaces back to the field width.
 */
package com.obvoza.transaction.iso8583.token;

public class ISO8583TokenPanField extends ISO8583TokenField {
    public ISO8583TokenPanField(int id, int offset, int length, String name) {
        super(id, offset, length, name, true);
    }

    @Override
    public String marshal() {
        // The value is trimmed so that padding spaces in the fixed-width value are not counted as
        // digits.
        String realPan = getValue().trim();
        String viewablePan = null;

        // Over 12 digits keeps the first 6 and last 4, so 1234567890123456 becomes
        // 123456******3456. From 8 to 12 digits keeps the first 4 and last 3, so 1234567890
        // becomes 1234***890. Seven or fewer digits are left whole.
        if (realPan.length() > 12) {
            viewablePan = realPan.substring(0, 6);
            viewablePan = rightPad(viewablePan, '*', realPan.length() - 4);
            viewablePan = viewablePan + realPan.substring(realPan.length() - 4);
        }
        else if (realPan.length() > 7) {
            viewablePan = realPan.substring(0, 4);
            viewablePan = rightPad(viewablePan, '*', realPan.length() - 3);
            viewablePan = viewablePan + realPan.substring(realPan.length() - 3);
        }
        else {
            viewablePan = realPan;
        }

        return padToLength(viewablePan);
    }

    private String rightPad(String base, char paddingChar, int finalLength) {
        int currentLength = base.length();
        if (currentLength >= finalLength) {
            return base;
        }

        StringBuffer result = new StringBuffer(finalLength);
        result.append(base);

        while (result.length() < finalLength) {
            result.append(paddingChar);
        }

        return result.toString();
    }

    private String padToLength(String viewablePan) {
        StringBuffer pad = new StringBuffer();
        // Adds spaces up to getLength(); text that is already that long or longer is returned
        // unchanged.
        for (int i=viewablePan.length(); i<getLength(); i++) {
            pad.append(" ");
        }

        return viewablePan + pad.toString();
    }
}
