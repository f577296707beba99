/*
 * Stub: stands in for the maker's no.pospay.hsm library, which no registry serves.
 */
package no.pospay.hsm;

public class SecurityServerException extends Exception {
    private static final long serialVersionUID = 1L;

    public SecurityServerException(String message) {
        super(message);
    }

    public SecurityServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
