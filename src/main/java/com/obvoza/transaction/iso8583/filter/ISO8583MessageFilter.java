/*
 * Contract for a predicate that decides whether an ISO8583 message matches.
 */
package com.obvoza.transaction.iso8583.filter;

import com.obvoza.transaction.iso8583.ISO8583Message;

/** Interface for message filters
 */
public interface ISO8583MessageFilter {
    public boolean matches (ISO8583Message message);
}
