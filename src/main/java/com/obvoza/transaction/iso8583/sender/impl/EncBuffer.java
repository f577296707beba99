/*
 * Accumulates field entries as one hex string, each a three-digit tag, a two-hex-digit length and
 * the value, with '=' in fields 35 and 36 written as 'D'. The string is then padded and converted
 * to bytes.
 */
package com.obvoza.transaction.iso8583.sender.impl;

import com.obvoza.transaction.util.StringUtils;

public class EncBuffer {

    private StringBuffer _hexValue = new StringBuffer();


    public void addField(int fieldNumber, String value) {

        _hexValue.append(StringUtils.leftPad(String.valueOf(fieldNumber), '0', 3));

        // The length is taken before the replace, which swaps one char for one, so it still
        // matches the stored value.
        int len = value.length();
        _hexValue.append(StringUtils.leftPad(Integer.toHexString(len).toUpperCase(), '0', 2));

        switch (fieldNumber) {
            case 35:
            case 36:
                value = value.replace('=', 'D');
                break;
        }

        _hexValue.append(value);
    }


    public byte[] getBytes() {

        int remainder = _hexValue.length() % 16;
        if (remainder > 0) {
            _hexValue.append('F');
            // For example, 21 hex chars give remainder 5, so an 'F' plus ten '0's bring the length
            // to 32.
            for ( ; remainder<15; remainder++)
                _hexValue.append('0');
        }
        else if (_hexValue.length() >= 2 && _hexValue.substring(_hexValue.length() - 2).equals("F0"))
            _hexValue.append("F000000000000000");

        return StringUtils.fromHexString(_hexValue.toString());
    }
}
