/*
 * Masks a field whose binary value is itself an ISO 8583 message: it parses the bytes with the
 * factory's default packager and header settings, masks that inner message with the factory's own
 * field rules, and packs it back. When parsing or masking fails the field is replaced by zeros of
 * the same length, and text values are fully replaced by asterisks.
 */
package com.obvoza.transaction.iso8583.masking;

import com.obvoza.transaction.iso8583.ISO8583Exception;
import com.obvoza.transaction.iso8583.ISO8583Message;
import com.obvoza.transaction.iso8583.jpos.JPOSMessageFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InnerIsoMaskDescriptor implements ISO8583FieldMaskDescriptor {
    private static final Logger logger = LoggerFactory.getLogger(InnerIsoMaskDescriptor.class);
    private final JPOSMessageFactory jposMessageFactory;

    public InnerIsoMaskDescriptor(final JPOSMessageFactory jposMessageFactory) {
        this.jposMessageFactory = jposMessageFactory;
    }

    /**
     * True so that this field is logged in binary form.
     */
    @Override
    public boolean logBinary() {
        return true;
    }

    @Override
    public String mask(String value) {
        return value == null ? null : value.replaceAll(".", "*");
    }

    @Override
    public byte[] mask(final byte[] value) {
        if (value == null) {
            return null;
        }
        try {
            // Every field rule of the factory, including this one if registered, applies to the
            // inner message as well.
            ISO8583Message message = jposMessageFactory.create(value);
            return jposMessageFactory.maskMessage(message).pack();
        } catch (ISO8583Exception e) {
            logger.info("Failed to mask inner iso message. Returning zeroed field");
            return MaskUtil.zeroFill(value);
        }
    }
}
