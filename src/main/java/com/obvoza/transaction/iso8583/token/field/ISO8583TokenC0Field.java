/*
 * Lays out a 26-character value as twelve contiguous fields with ids 1 to 12, each offset being
 * the sum of the widths before it; for example, the 10-character postal code sits at 8–17. Only
 * the first field is flagged for masking.
 */
package com.obvoza.transaction.iso8583.token.field;

import com.obvoza.transaction.iso8583.token.ISO8583TokenFieldPackager;

public class ISO8583TokenC0Field extends ISO8583TokenFieldPackager {
    public ISO8583TokenC0Field() {
        addElement(1, 0, 4, "CVD-FLD", true);
        addElement(2, 4, 1, "RESUB-STAT", false);
        addElement(3, 5, 3, "RESUB-CNTR", false);
        addElement(4, 8, 10, "TERM-POSTAL-CDE", false);
        addElement(5, 18, 1, "E-COM-FLG/MOTO-FLG", false);
        addElement(6, 19, 1, "CMRCL-CRD-TYPE", false);
        addElement(7, 20, 1, "DNL-DATA-IND", false);
        addElement(8, 21, 1, "CVD-FLD-PRESENT", false);
        addElement(9, 22, 1, "SAF-OR-FORCE POST", false);
        addElement(10, 23, 1, "AUTHN-COLL-IND", false);
        addElement(11, 24, 1, "FRD-PRN-FL", false);
        addElement(12, 25, 1, "CAVV-AAV-RSLT-CDE", false);
    }
}
