/*
 * Contract for producing a typed value from a PosTransaction, refund and adjustment flags, and an
 * extra input.
 */
package com.obvoza.transaction.iso8583.field;

import com.obvoza.transaction.model.PosTransaction;

public interface IsoFieldFormatter<T, X> {
    T format (PosTransaction posTx, boolean isRefund, boolean isAdjusted, X object) throws Exception;

    boolean useOriginalTransaction();
}
