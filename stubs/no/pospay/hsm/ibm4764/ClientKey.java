/*
 * Stub: stands in for the maker's no.pospay.hsm library, which no registry serves.
 * The terminal's key, named by its key serial number (KSN).
 */
package no.pospay.hsm.ibm4764;

import java.util.HexFormat;

public class ClientKey {
    private final String keyName;

    public ClientKey(byte[] ksn) {
        this.keyName = HexFormat.of().withUpperCase().formatHex(ksn);
    }

    public String getKeyName() {
        return keyName;
    }
}
