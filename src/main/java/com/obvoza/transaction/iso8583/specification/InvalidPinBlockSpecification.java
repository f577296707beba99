/*
 * Decides whether a thrown error reports a bad PIN block: a CCA exception matches on its return
 * and reason codes, a security-server exception on text in its message, and anything else, null
 * included, does not match.
 */
package com.obvoza.transaction.iso8583.specification;

import com.obvoza.common.util.ddd.Specification;

import no.pospay.hsm.SecurityServerException;
import no.pospay.hsm.ibm4764.IbmCCAException;

public class InvalidPinBlockSpecification implements Specification<Throwable> {

    @Override
    public boolean isSatisfiedBy(Throwable throwable) {
        if (throwable instanceof IbmCCAException) {
            IbmCCAException cca = (IbmCCAException)throwable;
            return cca.getReturnCode() == 53L && (cca.getReasonCode() == 0x0004 || cca.getReasonCode() == 0x0003);
        }
        else if (throwable instanceof SecurityServerException) {
            String message = throwable.getMessage();
            // These are substring checks, so each code and name must appear exactly as written
            // somewhere in the message.
            return message.contains("20:PIN_BLOCK_DOES_NOT_CONTAIN_VALID_VALUES") ||
                    message.contains("24:PIN_IS_FEWER_THAN_4_OR_MORE_THAN_12_DIGITS_IN_LENGTH");
        }
        else {
            return false;
        }
    }
}
