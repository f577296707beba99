/*
 * Masks track-2 text by splitting it at the '=' separator: the PAN before it is masked like a PAN,
 * everything after it becomes asterisks, and ';' and '?' sentinels are kept. Text without a
 * separator is fully starred; binary values are zero-filled.
 */
package com.obvoza.transaction.iso8583.masking;

public class Track2MaskDescriptor implements ISO8583FieldMaskDescriptor {
    @Override
    public String mask(final String track2) {
        StringBuffer masked = new StringBuffer(19);
        int indexOfSeparator = track2.indexOf('=');
        int indexOfStartSentinel = track2.indexOf(';');
        int indexOfEndSentinel = track2.indexOf('?');

        int indexOfPanStart = 0;

        // For example "1234567890123456=2512" becomes "123456******3456=****", and with sentinels
        // ";1234567890123456=2512?" becomes ";123456******3456=****?".
        if(indexOfSeparator != -1) {
            if(indexOfStartSentinel != -1) {
                indexOfPanStart = indexOfStartSentinel + 1;
                masked.append(';');
            }
            String pan = track2.substring(indexOfPanStart, indexOfSeparator);
            masked.append(MaskUtil.maskPan(pan));
            masked.append('=');

            String afterSeparator = "";

            // The end sentinel is only honoured when it comes after the separator; otherwise
            // everything after the separator is starred and no '?' is added.
            if(indexOfEndSentinel != -1 && indexOfEndSentinel - indexOfSeparator > 0) {
                afterSeparator = track2.substring(indexOfSeparator + 1, indexOfEndSentinel);
                masked.append(afterSeparator.replaceAll(".","*"));
                masked.append('?');
            } else {
                afterSeparator = track2.substring(indexOfSeparator + 1);
                masked.append(afterSeparator.replaceAll(".","*"));
            }
        } else {
            masked.append(track2.replaceAll(".","*"));
        }

        return masked.toString();
    }

    @Override
    public byte[] mask(final byte[] value) {
        if (value == null) {
            return null;
        }
        return MaskUtil.zeroFill(value);
    }
}
