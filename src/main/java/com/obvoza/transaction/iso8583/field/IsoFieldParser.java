/*
 * Contract that turns a raw string into a parsed string for a given merchant, or throws a parse
 * exception.
 */
package com.obvoza.transaction.iso8583.field;

import com.obvoza.transaction.iso8583.ISO8583MessageParseException;
import com.obvoza.transaction.model.Merchant;

public interface IsoFieldParser {
    String parse(Merchant merchant, String s) throws ISO8583MessageParseException;
}
