/*
 * Stub: stands in for the maker's no.pospay.hsm library, which no registry serves.
 * The IBM 4764's CCA error, with its return and reason codes.
 */
package no.pospay.hsm.ibm4764;

import no.pospay.hsm.SecurityServerException;

public class IbmCCAException extends SecurityServerException {
    private static final long serialVersionUID = 1L;
    private final long returnCode;
    private final int reasonCode;

    public IbmCCAException(String message, long returnCode, int reasonCode) {
        super(message);
        this.returnCode = returnCode;
        this.reasonCode = reasonCode;
    }

    public long getReturnCode() {
        return returnCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
