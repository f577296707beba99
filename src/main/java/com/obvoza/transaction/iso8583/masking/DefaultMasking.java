/*
 * Returns a new mask descriptor on each call, mapping fixed field numbers to masking rules: PAN
 * masking, track-2 masking, zero-filling TLV values under tags "05" and "04" of field 120, and
 * full masking for the remaining listed fields.
 */
package com.obvoza.transaction.iso8583.masking;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DefaultMasking {
    public static ISO8583MessageMaskDescriptor defaultMasking() {
        Map<Integer, ISO8583FieldMaskDescriptor> map = new HashMap<>();
        map.put(2, new PANMaskDescriptor());
        map.put(14, new StandardMaskDescriptor());
        map.put(35, new Track2MaskDescriptor());
        map.put(36, new Track2MaskDescriptor());
        map.put(47, new StandardMaskDescriptor());
        map.put(52, new StandardMaskDescriptor());
        map.put(55, new StandardMaskDescriptor());
        map.put(120, new TlvFieldMaskDescriptor(Arrays.asList("05", "04")));
        map.put(127, new StandardMaskDescriptor());

        return new ISO8583MessageMaskDescriptor(map);
    }
}
