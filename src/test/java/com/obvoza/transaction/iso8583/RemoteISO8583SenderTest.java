/*
 * Runs RemoteISO8583Sender over loopback sockets. The helper wires a SocketCommunicator that calls
 * back into the sender, sets the factory, a timeout and identifier fields 11 and 41 for every
 * four-digit MTI starting with 0, and only then calls afterPropertiesSet. The tests cover a full
 * exchange with a peer thread, a response fed straight into handleReadData, a silent peer, a
 * closed port, and a sender left without identifier fields.
 */
package com.obvoza.transaction.iso8583;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obvoza.transaction.iso8583.jpos.JPOSMessageFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import no.pospay.communication.SocketCommunicator;

import org.junit.jupiter.api.Test;

class RemoteISO8583SenderTest {
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	private final JPOSMessageFactory factory = TestMessages.factory();

	private RemoteISO8583Sender sender(int port, long timeout) {
		RemoteISO8583Sender sender = new RemoteISO8583Sender();
		sender.setCommunicator(new SocketCommunicator(LOOPBACK.getHostAddress(), port, sender));
		// Responses are paired with requests by fields 11 and 41, both of which the shared factory
		// echoes into responses.
		sender.setIdentifierFields(Map.of("0[0-9]{3}", List.of(11, 41)));
		sender.setMessageFactory(factory);
		sender.setTimeout(timeout);
		sender.afterPropertiesSet();
		return sender;
	}

	@Test
	void sendsAMessageAndMatchesItsResponse() throws Exception {
		// Port 0 lets the system choose a free port, and a backlog of one is enough for the single
		// connection.
		try (ServerSocket server = new ServerSocket(0, 1, LOOPBACK)) {
			Thread peer = new Thread(() -> {
				try (Socket socket = server.accept()) {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					// Each frame is a two-byte unsigned length followed by the message, and the
					// response goes back framed the same way.
					byte[] request = new byte[in.readUnsignedShort()];
					in.readFully(request);
					byte[] response = factory.createApprovedResponse(factory.create(request)).pack();
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					out.writeShort(response.length);
					out.write(response);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// As a daemon, a peer left blocked in accept cannot keep the JVM running after a
			// failed test.
			peer.setDaemon(true);
			peer.start();

			ISO8583Message response = sender(server.getLocalPort(), 5000).send(TestMessages.request(factory));
			assertEquals("0210", response.getMti().getValue());
			assertEquals("00", response.getString(39));
			assertEquals("000123", response.getString(11));
		}
	}

	@Test
	void readsOnlyTheBytesOfTheReceivedBuffer() throws Exception {
		try (ServerSocket silent = new ServerSocket(0, 1, LOOPBACK)) {
			RemoteISO8583Sender sender = sender(silent.getLocalPort(), 1000);
			ISO8583Message request = TestMessages.request(factory);
			byte[] response = factory.createApprovedResponse(request).pack();
			// the answer sits inside a larger array
			byte[] received = new byte[response.length + 4];
			System.arraycopy(response, 0, received, 2, response.length);
			// The slice begins at index 0 but sits at offset 2 of the larger array, so the sender
			// must read only those bytes; the test then expects send to return this response
			// although the silent peer writes nothing.
			sender.handleReadData(null, ByteBuffer.wrap(received, 2, response.length).slice());
			assertEquals("00", sender.send(request).getString(39));
		}
	}

	@Test
	void failsWhenThePeerIsSilentOrAbsent() throws Exception {
		int closedPort;
		try (ServerSocket silent = new ServerSocket(0, 1, LOOPBACK)) {
			// the connection is taken, but nothing ever answers
			RemoteISO8583Sender sender = sender(silent.getLocalPort(), 300);
			assertThrows(ISO8583TimeoutException.class, () -> sender.send(TestMessages.request(factory)));
			// The port is kept so that, once the socket is closed, connecting to it is refused and
			// ISO8583ConnectException is expected.
			closedPort = silent.getLocalPort();
		}
		RemoteISO8583Sender sender = sender(closedPort, 300);
		assertThrows(ISO8583ConnectException.class, () -> sender.send(TestMessages.request(factory)));
	}

	@Test
	void refusesASenderWithNoIdentifierFields() {
		// No identifier fields are set, so afterPropertiesSet must throw.
		RemoteISO8583Sender sender = new RemoteISO8583Sender();
		sender.setCommunicator(new SocketCommunicator(LOOPBACK.getHostAddress(), 1, sender));
		sender.setMessageFactory(factory);
		sender.setTimeout(1000);
		assertThrows(RuntimeException.class, sender::afterPropertiesSet);
	}
}
