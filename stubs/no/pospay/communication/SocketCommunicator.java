/*
 * Stub: stands in for the maker's no.pospay.communication library, which no
 * registry serves. A small working TCP client: it connects on first use, writes
 * each message behind a two-byte big-endian length, and a reader thread hands
 * every length-framed message that comes back to the ReadHandler.
 */
package no.pospay.communication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

public class SocketCommunicator {
    private final String host;
    private final int port;
    private final ReadHandler readHandler;
    private Socket socket;
    private DataOutputStream out;

    public SocketCommunicator(String host, int port, ReadHandler readHandler) {
        this.host = host;
        this.port = port;
        this.readHandler = readHandler;
    }

    /**
     * Writes one message; a refused connection is a java.net.ConnectException.
     */
    public synchronized void writeData(String key, ByteBuffer data) throws IOException {
        if (socket == null || socket.isClosed()) {
            connect();
        }
        byte[] message = new byte[data.remaining()];
        data.get(message);
        out.writeShort(message.length);
        out.write(message);
        out.flush();
    }

    private void connect() throws IOException {
        final Socket connected = new Socket(host, port);
        final DataInputStream in = new DataInputStream(connected.getInputStream());
        socket = connected;
        out = new DataOutputStream(connected.getOutputStream());
        Thread reader = new Thread(() -> read(connected, in), "SocketCommunicator-" + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    private void read(Socket connected, DataInputStream in) {
        try {
            while (true) {
                byte[] message = new byte[in.readUnsignedShort()];
                in.readFully(message);
                readHandler.handleReadData(null, ByteBuffer.wrap(message));
            }
        } catch (IOException e) {
            // The peer closed the connection: the next write connects again
            try {
                connected.close();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }
}
