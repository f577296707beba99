/*
 * Stub: stands in for the maker's no.pospay.hsm library, which no registry serves.
 * A named key of the host security module.
 */
package no.pospay.hsm.ibm4764;

public class HISOKey {
    private final String keyName;

    public HISOKey(String name) {
        this.keyName = name;
    }

    /**
     * The algorithm tells the device the MAC key's kind; the software stand-in
     * derives every key alike from its name.
     */
    public HISOKey(String name, String algorithm) {
        this(name);
    }

    public String getKeyName() {
        return keyName;
    }
}
