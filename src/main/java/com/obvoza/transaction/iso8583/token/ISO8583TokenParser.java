/*
 * Splits raw text into a token element: a piece starting with the header eye catcher becomes the
 * header, and every other piece is parsed as a token, with pieces too short to parse dropped. Both
 * eye catchers must be set before isSupported or parse is called.
 */
package com.obvoza.transaction.iso8583.token;

import java.util.LinkedHashMap;
import java.util.Map;

public class ISO8583TokenParser {
    private String headerEyeCatcher;
    private String tokenEyeCatcher;
    private Map<String, ISO8583TokenFieldPackager> packagers = new LinkedHashMap<String, ISO8583TokenFieldPackager>();

    public void setHeaderEyeCatcher(String headerEyeCatcher) {
        this.headerEyeCatcher = headerEyeCatcher;
    }

    public void setTokenEyeCatcher(String tokenEyeCatcher) {
        this.tokenEyeCatcher = tokenEyeCatcher;
    }

    public void setPackagers(Map<String, ISO8583TokenFieldPackager> packagers) {
        this.packagers = packagers;
    }

    public boolean isSupported(String value) {
        if (value.startsWith(headerEyeCatcher)) {
            return true;
        } else {
            return false;
        }
    }

    public ISO8583TokenElement parse(String value) {
        ISO8583TokenElement element = new ISO8583TokenElement(packagers);

        // String.split treats the token eye catcher as a regular expression and removes it, so
        // pieces reach fromString without it; an empty leading piece is rejected there as too
        // short.
        for(String field: value.split(tokenEyeCatcher)) {
            if (field.startsWith(headerEyeCatcher)) {
                element.setHeader(field);
            }

            else {

                ISO8583Token token = ISO8583Token.fromString(field);
                if (token != null) {
                    element.addToken(token);
                }
            }
        }

        return element;
    }
}
