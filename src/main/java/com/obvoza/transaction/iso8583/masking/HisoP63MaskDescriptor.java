/*
 * Masks a field value by parsing it with the injected token parser and returning the packed form
 * of the parsed element. Null, empty or unsupported values are returned unchanged, and null is
 * returned when parsing yields no element.
 */
package com.obvoza.transaction.iso8583.masking;

import com.obvoza.transaction.iso8583.token.ISO8583TokenElement;
import com.obvoza.transaction.iso8583.token.ISO8583TokenParser;

import org.springframework.beans.factory.annotation.Required;

public class HisoP63MaskDescriptor implements ISO8583FieldMaskDescriptor {
    private ISO8583TokenParser tokenParser;

    @Required
    public void setTokenParser(ISO8583TokenParser tokenParser) {
        this.tokenParser = tokenParser;
    }

    @Override
    public String mask(final String value) {
        if(value == null || value.isEmpty()) {
            return value;
        }
        if(!tokenParser.isSupported(value)) {
            return value;
        }
        ISO8583TokenElement element = tokenParser.parse(value);
        if(element != null) {
            return element.pack();
        }
        return null;
    }

    @Override
    public byte[] mask(final byte[] value) {
        return null;
    }
}
