/*
 * Masks a binary TLV field by unpacking it, zero-filling the values under the listed tags and
 * repacking, so tags and lengths stay as they were. It asks for the field to be logged in binary
 * form.
 */
package com.obvoza.transaction.iso8583.masking;

import com.obvoza.transaction.util.TLVUtils;

import java.util.List;
import java.util.Map;

public class TlvFieldMaskDescriptor implements ISO8583FieldMaskDescriptor {
    private List<String> maskedTags;

    public TlvFieldMaskDescriptor(List<String> maskedTags) {
        this.maskedTags = maskedTags;
    }

    @Override
    public boolean logBinary() {
        return true;
    }

    @Override
    public String mask(final String value) {
        return null;
    }

    @Override
    public byte[] mask(final byte[] value) {
        if (value == null) {
            return null;
        }

        // Tags not in maskedTags keep their original values in the repacked result.
        Map<String, byte[]> tlv = TLVUtils.unpackTLV(value);

        for (String tag : tlv.keySet()) {
            if (maskedTags.contains(tag)) {
                byte[] val = tlv.get(tag);
                val = MaskUtil.zeroFill(val);
                tlv.replace(tag, val);
            }
        }

        return TLVUtils.packTLV(tlv);
    }
}
