/*
 * Tests how sensitive fields travel in one binary block: createEncryptedData builds it,
 * prepareMessage puts it in a chosen field and removes the fields it holds, and populateMessage
 * restores them on the receiving side after a pack and parse.
 */
package com.obvoza.transaction.iso8583.sender.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obvoza.transaction.iso8583.ISO8583EncryptionException;
import com.obvoza.transaction.iso8583.ISO8583Message;
import com.obvoza.transaction.iso8583.ISO8583SecurityException;
import com.obvoza.transaction.iso8583.ISO8583Utils;
import com.obvoza.transaction.iso8583.TestMessages;
import com.obvoza.transaction.iso8583.jpos.JPOSMessageFactory;

import java.util.List;

import org.junit.jupiter.api.Test;

class StandardISO8583EncryptionStrategyTest {
	private static final List<Integer> SENSITIVE = List.of(2, 35, 55);

	private final JPOSMessageFactory factory = TestMessages.factory();
	private final StandardISO8583EncryptionStrategy strategy = new StandardISO8583EncryptionStrategy();

	@Test
	void movesSensitiveFieldsIntoTheEncryptedBlockAndBack() throws Exception {
		ISO8583Message request = TestMessages.request(factory);
		request.setValue(55, "9F2608D1");
		// Each entry is the field number in three digits, the length as two hex digits (0x10 = 16,
		// 0x21 = 33, 0x08 = 8) and the value, with track 2's '=' as D; an F ends the data and
		// zeros fill it to a multiple of eight bytes, here 73 digits up to 80.
		byte[] block = ISO8583Utils.createEncryptedData(request, SENSITIVE);
		assertEquals("00210" + TestMessages.PAN + "03521" + "4571999912345678D2512201000001234" + "055089F2608D1" + "F0000000",
				ISO8583Utils.toHexString(block));

		strategy.prepareMessage(request, 127, SENSITIVE);
		assertFalse(request.hasField(2));
		assertFalse(request.hasField(35));
		assertArrayEquals(block, (byte[]) request.getValue(127));

		ISO8583Message received = factory.create(request.pack());
		strategy.populateMessage(received, 127);
		assertEquals(TestMessages.PAN, received.getString(2));
		assertEquals(TestMessages.TRACK2, received.getString(35));
		assertEquals("9F2608D1", received.getString(55));
	}

	@Test
	void leavesOutASensitiveFieldTheMessageLacks() throws Exception {
		ISO8583Message request = TestMessages.request(factory);
		request.unsetValue(35);
		strategy.prepareMessage(request, 127, SENSITIVE);
		// With only the PAN left, 21 digits plus F make 22, filled with zeros to 32, that is
		// sixteen bytes.
		assertEquals("00210" + TestMessages.PAN + "F0000000000", ISO8583Utils.toHexString((byte[]) request.getValue(127)));
		assertFalse(request.hasField(2));

		// none of the sensitive fields is left
		strategy.prepareMessage(request, 120, SENSITIVE);
		// With none of the fields present, the target field gets an empty array.
		assertEquals(0, ((byte[]) request.getValue(120)).length);
	}

	@Test
	void refusesMalformedData() throws Exception {
		ISO8583Message message = TestMessages.request(factory);
		// Field 41 holds letters, and building the block from it must fail.
		assertThrows(ISO8583EncryptionException.class, () -> ISO8583Utils.createEncryptedData(message, List.of(41)));

		// One string starts with a field number that is not digits; the other gives a length of
		// 0x99 with only a few bytes after it.
		for (String malformed : new String[] { "ABC0512345F00000", "0029912345F00000" }) {
			message.setValue(127, ISO8583Utils.fromHexString(malformed));
			assertThrows(ISO8583SecurityException.class, () -> strategy.populateMessage(message, 127), malformed);
		}
	}
}
