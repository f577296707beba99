/*
 * Tests JPOSMessageFactory on the shared packager: a request survives packing and parsing, a
 * header class set by name is read off the front of the bytes, each response builder puts its own
 * code in field 39 and echoes request fields, and a response cannot itself be answered.
 */
package com.obvoza.transaction.iso8583.jpos;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvoza.transaction.iso8583.ISO8583Exception;
import com.obvoza.transaction.iso8583.ISO8583Header;
import com.obvoza.transaction.iso8583.ISO8583Message;
import com.obvoza.transaction.iso8583.ISO8583MessagePacker;
import com.obvoza.transaction.iso8583.TestMessages;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class JPOSMessageFactoryTest {

	/**
	 * A fixed four-byte header: unpack keeps the first four bytes and reports four consumed, so
	 * parsing can go on with the message after them.
	 */
	public static class TestHeader implements ISO8583Header {
		byte[] bytes = "HDR0".getBytes(StandardCharsets.US_ASCII);

		public byte[] pack() {
			return bytes;
		}

		public int unpack(byte[] data) {
			bytes = Arrays.copyOf(data, 4);
			return 4;
		}

		public int getLength() {
			return 4;
		}
	}

	private final JPOSMessageFactory factory = TestMessages.factory();

	@Test
	void packsAndParsesAMessage() throws Exception {
		ISO8583Message request = TestMessages.request(factory);
		byte[] bytes = new ISO8583MessagePacker().pack(request);
		// ISO8583MessagePacker and the message's own pack must give the same bytes.
		assertArrayEquals(request.pack(), bytes);

		ISO8583Message parsed = factory.create(bytes);
		assertEquals("0200", parsed.getMti().getValue());
		// Comparing the field numbers first catches fields gained or lost in the round trip, which
		// the value loop alone would miss.
		assertEquals(request.getFieldNumbers(), parsed.getFieldNumbers());
		for (int field : Arrays.asList(2, 3, 4, 11, 35, 41)) {
			assertEquals(request.getString(field), parsed.getString(field));
		}
	}

	@Test
	void readsTheHeaderOffTheFrontOfTheBytes() throws Exception {
		// With the header class set, parsing takes the first four bytes as a TestHeader, and field
		// 11 must still be read correctly from what follows.
		factory.setHeaderClassName(TestHeader.class.getName());
		ISO8583Message request = TestMessages.request(factory);
		TestHeader header = new TestHeader();
		header.bytes = "ABCD".getBytes(StandardCharsets.US_ASCII);
		request.setHeader(header);
		byte[] bytes = request.pack();
		// pack puts the header's bytes ahead of the message.
		assertEquals("ABCD", new String(bytes, 0, 4, StandardCharsets.US_ASCII));

		ISO8583Message parsed = factory.create(bytes);
		assertEquals("ABCD", new String(parsed.getHeader(TestHeader.class).bytes, StandardCharsets.US_ASCII));
		assertEquals("000123", parsed.getString(11));
	}

	@Test
	void createsResponsesWithTheFactorysCodes() throws Exception {
		ISO8583Message request = TestMessages.request(factory);
		assertResponse(factory.createApprovedResponse(request), "00");
		assertResponse(factory.createFormatErrorResponse(request), "30");
		assertResponse(factory.createSystemMalfunctionResponse(request), "96");
		assertResponse(factory.createMacErrorResponse(request), "88");
		// with no internal error code the system malfunction code stands in
		assertResponse(factory.createInternalErrorResponse(request), "96");
		// Once set, the internal error code replaces the system malfunction code.
		factory.setInternalErrorResponseCode("91");
		assertResponse(factory.createInternalErrorResponse(request), "91");
	}

	/**
	 * Every response must be 0210, echo fields 4, 11 and 41, leave out field 2, which is not an
	 * echo field, and carry a ten-digit field 7 from the "0.10" rule.
	 */
	private void assertResponse(ISO8583Message response, String code) {
		assertEquals("0210", response.getMti().getValue());
		assertEquals(code, response.getString(39));
		assertEquals("000000001500", response.getString(4));
		assertEquals("000123", response.getString(11));
		assertEquals("TERM0001", response.getString(41));
		assertFalse(response.hasField(2));
		assertTrue(response.getString(7).matches("\\d{10}"), response.getString(7));
	}

	@Test
	void refusesAResponseToAResponse() throws Exception {
		ISO8583Message response = factory.createApprovedResponse(TestMessages.request(factory));
		// Answering a 0210 must fail rather than build a reply.
		assertThrows(ISO8583Exception.class, () -> factory.createApprovedResponse(response));
	}
}
