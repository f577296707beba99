/*
 * Stub: stands in for the maker's no.pospay.hsm library, which no registry serves.
 */
package no.pospay.hsm;

public class MacGenerateException extends SecurityServerException {
    private static final long serialVersionUID = 1L;

    public MacGenerateException(String message, Throwable cause) {
        super(message, cause);
    }
}
