/*
 * Lays out a 30-character value in five fields. The 19-character account number at offset 1 is
 * masked by the card-number field rules, and the expiry is flagged for masking.
 */
package com.obvoza.transaction.iso8583.token.field;

import com.obvoza.transaction.iso8583.token.ISO8583TokenFieldPackager;

public class ISO8583TokenS8Field  extends ISO8583TokenFieldPackager {
    public ISO8583TokenS8Field() {
        addElement(1, 0, 1, "ACCT_NUM_IND", false);
        addPanElement(2, 1, 19, "ACCT_NUM");
        addElement(3, 20, 4, "EXP_DAT", true);
        addElement(4, 24, 3, "PROD_CODE", false);
        addElement(5, 27, 3, "USER_FLD_ACI", false);
    }
}
