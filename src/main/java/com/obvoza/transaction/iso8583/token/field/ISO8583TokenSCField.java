/*
 * Lays out a 68-character value as fifteen contiguous fields with ids 1 to 15, as serialize
 * requires. The 19-character PAN at offset 2 uses the card-number masking, and both 4-character
 * expiry fields are flagged for masking.
 */
package com.obvoza.transaction.iso8583.token.field;

import com.obvoza.transaction.iso8583.token.ISO8583TokenFieldPackager;

public class ISO8583TokenSCField  extends ISO8583TokenFieldPackager {
    public ISO8583TokenSCField() {
        addElement(1, 0, 2, "FRMT-CDE", false);
        addPanElement(2, 2, 19, "PAN-TKN-DATA");
        addElement(3, 21, 2, "TKN-ASSURACE-LVL", false);
        addElement(4, 23, 11, "TKN-RQ-ID", false);
        addElement(5, 34, 1, "PAN-TKN-IND", false);
        addElement(6, 35, 4, "PAN-TKN-EXP-DAT", true);
        addElement(7, 39, 2, "TKN-TYP", false);
        addElement(8, 41, 1, "TXN-TYP", false);
        addElement(9, 42, 1, "USER-FLD1", false);
        addElement(10, 43, 4, "PAN-LAST-FOUR-DGT", false);
        addElement(11, 47, 1, "ACCT-STAT", false);
        addElement(12, 48, 1, "ACT-IND", false);
        addElement(13, 49, 4, "RPLMT-PAN-EXP-DAT", true);
        addElement(14, 53, 1, "TKN-STAT", false);
        // The final 14-character user field ends at 68, the total width that pack requires.
        addElement(15, 54, 14, "USER-FLD", false);
    }
}
