/*
 * Collects a header and the parsed tokens of one message and packs them back into text. Each token
 * goes through the packager registered for its id, when there is one.
 */
package com.obvoza.transaction.iso8583.token;

import java.util.LinkedHashMap;
import java.util.Map;

public class ISO8583TokenElement {
    private String header;

    /**
     * Tokens are keyed by id in arrival order; a second token with the same id replaces the first
     * but keeps its position.
     */
    private Map<String, ISO8583Token> tokens = new LinkedHashMap<String, ISO8583Token>();

    private Map<String, ISO8583TokenFieldPackager> packagers = new LinkedHashMap<String, ISO8583TokenFieldPackager>();

    public ISO8583TokenElement(Map<String, ISO8583TokenFieldPackager> packagers) {
        this.packagers  = packagers;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void addToken(ISO8583Token token) {
        tokens.put(token.getId(), token);
    }

    public String pack() {
        StringBuffer buffer = new StringBuffer();
        // Expects setHeader to have been called, since the header is always written before the
        // tokens.
        buffer.append(header);

        for (Map.Entry<String, ISO8583Token> entry: tokens.entrySet()) {
            ISO8583Token token = entry.getValue();
            if (token != null) {
                ISO8583TokenFieldPackager packager = packagers.get(token.getId());

                if (packager == null) {
                    buffer.append(token.pack());
                }
                else {
                    buffer.append(token.pack(packager));
                }
            }
        }

        return buffer.toString();
    }
}
