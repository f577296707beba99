/*
 * Lays out an 80-character value as two 40-character fields, the second flagged for masking.
 */
package com.obvoza.transaction.iso8583.token.field;

import com.obvoza.transaction.iso8583.token.ISO8583TokenFieldPackager;

public class ISO8583TokenC6Field extends ISO8583TokenFieldPackager {
    public ISO8583TokenC6Field() {
        addElement(1, 0, 40, "XID", false);
        addElement(2, 40, 40, "TransStain (CAVV)", true);
    }
}
