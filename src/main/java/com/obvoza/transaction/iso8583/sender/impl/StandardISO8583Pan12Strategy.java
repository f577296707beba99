package com.obvoza.transaction.iso8583.sender.impl;

import com.obvoza.transaction.iso8583.ISO8583Message;
import com.obvoza.transaction.iso8583.ISO8583SecurityException;
import com.obvoza.transaction.iso8583.sender.ISO8583Pan12Strategy;

public class StandardISO8583Pan12Strategy implements ISO8583Pan12Strategy {

    public String getPan12(ISO8583Message message) throws ISO8583SecurityException {

        // Field 35 takes priority over field 2. If track 2 is present but has neither '=' nor 'D',
        // the call fails rather than falling back to field 2.
        String track2 = message.getString(35);
        String pan = null;

        /**
         * Scan for separator in track 2. If present, use first part as PAN.
         */
        if (track2 != null) {

            // A separator at index 0 gives an empty PAN, which ends in "PAN too short" without
            // field 2 being tried.
            int separator;
            if ((separator = track2.indexOf('=')) < 0)
                separator = track2.indexOf('D');
            if (separator < 0)
                throw new ISO8583SecurityException("no separator in track2");
            else
                pan = track2.substring(0, separator);
        }

        /**
         * Use PAN from field 2.
         */
        if (pan == null)
            pan = message.getString(2);

        /**
         * Throw exception if no PAN discovered.
         */
        if (pan == null)
            throw new ISO8583SecurityException("no PAN");

        /**
         * Extract 12-char substring that must be included in the MAC base. A
         * 12-char PAN is returned whole; an 11-char PAN is left-padded with '0'.
         */
        if (pan.length() >= 13) {
            // Drops the last character and keeps the 12 before it, so "1234567890123456" gives
            // "456789012345".
            return pan.substring(pan.length() - 13, pan.length() - 1);
        }
        else if (pan.length() == 12) {
            return pan;
        }
        else if (pan.length() == 11) {
            return '0' + pan;
        }

        // Reached for PANs shorter than 11 characters, including an empty one.
        throw new ISO8583SecurityException("PAN too short");
    }
}
