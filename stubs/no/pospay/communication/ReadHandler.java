/*
 * Stub: stands in for the maker's no.pospay.communication library, which no
 * registry serves. Gets the messages that a SocketCommunicator reads.
 */
package no.pospay.communication;

import java.nio.ByteBuffer;

public interface ReadHandler {
    void handleReadData(Object key, ByteBuffer data);
}
