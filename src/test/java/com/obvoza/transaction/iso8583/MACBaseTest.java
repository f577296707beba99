/*
 * Tests the bytes a StandardISO8583MacStrategy signs, with one of two builders plugged in:
 * StandardISO8583MACBaseBuilder joins chosen fields, each by its kind, while
 * CompleteMessageMACBaseBuilder takes the packed message with its MAC zeroed and can digest it.
 */
package com.obvoza.transaction.iso8583;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obvoza.transaction.iso8583.jpos.JPOSMessageFactory;
import com.obvoza.transaction.iso8583.sender.impl.StandardISO8583MacStrategy;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MACBaseTest {
	private final JPOSMessageFactory factory = TestMessages.factory();
	private final StandardISO8583MacStrategy strategy = new StandardISO8583MacStrategy();

	@Test
	void standardBaseTakesEachFieldByItsKind() throws Exception {
		StandardISO8583MACBaseBuilder builder = new StandardISO8583MACBaseBuilder();
		builder.setMacFields(List.of(3, 4, 11, 35, 41, 52, 120, 127));
		builder.setForcedNumericFields(List.of(35));
		builder.setMacOnlyLastEightBytesOfS127(true);
		strategy.setMacBaseBuilder(builder);
		ISO8583Message request = TestMessages.request(factory);
		request.setValue(120, new byte[] { 1, 2 });
		request.setValue(127, new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 });

		// Numeric fields 3, 4 and 11 go in as their digits, track 2 is forced numeric so its '='
		// becomes D, field 41 goes in as its ASCII bytes, field 120 as it is, and only the last
		// eight of field 127's ten bytes; field 52 is listed but absent. Track 2's 33 digits leave
		// the hex odd, so the final 0 evens it.
		String expected = "000000" + "000000001500" + "000123" + "4571999912345678D2512201000001234"
				+ "5445524D30303031" + "0102" + "0203040506070809" + "0";
		assertEquals(expected, ISO8583Utils.toHexString(strategy.createMacBase(request)));

		// Field 41 holds letters, so forcing it numeric must fail.
		builder.setForcedNumericFields(List.of(35, 41));
		assertThrows(ISO8583MACException.class, () -> strategy.createMacBase(request));
	}

	@Test
	void completeMessageBaseIsThePackedMessageWithoutItsMac() throws Exception {
		CompleteMessageMACBaseBuilder builder = new CompleteMessageMACBaseBuilder();
		strategy.setMacBaseBuilder(builder);
		ISO8583Message request = TestMessages.request(factory);
		byte[] mac = { 1, 2, 3, 4, 5, 6, 7, 8 };
		request.setValue(64, mac);
		String packed = new String(request.pack(), StandardCharsets.US_ASCII);
		// ISO87APackager packs the MAC as 16 hex characters: the builder zeroes it and leaves out the last eight bytes
		byte[] withoutMac = (packed.substring(0, packed.length() - 16) + "00000000").getBytes(StandardCharsets.US_ASCII);

		assertArrayEquals(withoutMac, strategy.createMacBase(request));
		// Building the base must leave the message's own MAC in field 64 untouched.
		assertArrayEquals(mac, (byte[]) request.getValue(64));

		// With field 64 set, the expected base is the 20-byte SHA-1 of those bytes followed by
		// four zero bytes; the response has no field 64 and yields the bare 20-byte digest.
		builder.setDigestAlgorithm("SHA-1");
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(withoutMac);
		assertArrayEquals(Arrays.copyOf(digest, 24), strategy.createMacBase(request));
		assertEquals(20, strategy.createMacBase(factory.createApprovedResponse(request)).length);

		// A digest name the platform does not know must come out as ISO8583SecurityException.
		builder.setDigestAlgorithm("NO-SUCH-DIGEST");
		assertThrows(ISO8583SecurityException.class, () -> strategy.createMacBase(request));
	}
}
