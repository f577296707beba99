/*
 * Stub: stands in for the maker's no.pospay.hsm library, which no registry serves.
 */
package no.pospay.hsm;

public class WrongMacException extends SecurityServerException {
    private static final long serialVersionUID = 1L;

    public WrongMacException(String message) {
        super(message);
    }
}
