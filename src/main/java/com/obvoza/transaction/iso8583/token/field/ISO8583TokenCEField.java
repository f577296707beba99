/*
 * Lays out a 30-character value as a 2-character flag followed by 28 characters of data flagged
 * for masking.
 */
package com.obvoza.transaction.iso8583.token.field;

import com.obvoza.transaction.iso8583.token.ISO8583TokenFieldPackager;

public class ISO8583TokenCEField extends ISO8583TokenFieldPackager {
    public ISO8583TokenCEField() {
        addElement(1, 0, 2, "AUTHN-IND-FLG", false);
        addElement(2, 2, 28, "AUTHN-IND-DATA", true);
    }
}
