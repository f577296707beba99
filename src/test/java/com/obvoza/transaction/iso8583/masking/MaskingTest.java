/*
 * Tests masking at several levels: toString and maskMessage on a whole message, the PAN and track
 * 2 descriptors on plain strings, a descriptor that parses a packed message held in a field and
 * masks it, and the older descriptors that mask one field of a message in place.
 */
package com.obvoza.transaction.iso8583.masking;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvoza.transaction.iso8583.ISO8583Message;
import com.obvoza.transaction.iso8583.ISO8583Utils;
import com.obvoza.transaction.iso8583.TestMessages;
import com.obvoza.transaction.iso8583.jpos.JPOSMessageFactory;

import org.junit.jupiter.api.Test;

class MaskingTest {
	/**
	 * The first six and the last four digits stay, and the six between become asterisks.
	 */
	private static final String MASKED_PAN = "457199******5678";
	/**
	 * Track 2 keeps the masked PAN and the '=', and all sixteen characters after it are starred.
	 */
	private static final String MASKED_TRACK2 = MASKED_PAN + "=****************";
	// tags 05, 9F02 (two-byte tag), DF01 (length 0x81 0x80) and 04
	private static final String TLV = "0503111111" + "9F0206000000001500" + "DF018180" + "AB".repeat(128) + "04022222";

	private final JPOSMessageFactory factory = TestMessages.factory();

	@Test
	void masksSensitiveFieldsForLogs() throws Exception {
		ISO8583Message message = TestMessages.request(factory);
		message.setValue(120, ISO8583Utils.fromHexString(TLV));

		// toString must hide the clear PAN and TLV values in its output while still showing the
		// masked track 2.
		String log = message.toString();
		assertFalse(log.contains(TestMessages.PAN), log);
		assertFalse(log.contains("0503111111"), log);
		assertTrue(log.contains(MASKED_TRACK2), log);

		factory.maskMessage(message);
		assertEquals(MASKED_PAN, message.getString(2));
		assertEquals(MASKED_TRACK2, message.getString(35));
		assertEquals("TERM0001", message.getString(41));
		// In field 120 only the values of tags 05 and 04 are zeroed, their lengths kept; 9F02 and
		// DF01 stay as they are, which also shows the two-byte tag and the 0x81 length form are
		// parsed past correctly.
		String maskedTlv = "0503000000" + "9F0206000000001500" + "DF018180" + "AB".repeat(128) + "04020000";
		assertEquals(maskedTlv, ISO8583Utils.toHexString((byte[]) message.getValue(120)));
	}

	@Test
	void masksPansByTheirIssuerAndLength() {
		PANMaskDescriptor descriptor = new PANMaskDescriptor();
		// Traced examples: 19 digits keep the first ten and the last three, 11 digits keep the
		// first four and the last three, and 7 digits come back unmasked.
		assertEquals("9578521234******123", descriptor.mask("9578521234567890123"));
		assertEquals("4571****901", descriptor.mask("45719999901"));
		assertEquals("4571999", descriptor.mask("4571999"));
		// The ';' and '?' stay, the PAN is masked and what follows '=' is starred; with no
		// separator all five digits are starred.
		assertEquals(";" + MASKED_PAN + "=****?", new Track2MaskDescriptor().mask(";" + TestMessages.PAN + "=2512?"));
		assertEquals("*****", new Track2MaskDescriptor().mask("45719"));
	}

	@Test
	void masksAPackedMessageInsideAField() throws Exception {
		InnerIsoMaskDescriptor descriptor = new InnerIsoMaskDescriptor(factory);
		// The descriptor takes and returns packed bytes, so its output is parsed again to check
		// the fields.
		ISO8583Message inner = factory.create(descriptor.mask(TestMessages.request(factory).pack()));
		assertEquals(MASKED_PAN, inner.getString(2));
		assertEquals(MASKED_TRACK2, inner.getString(35));
		assertEquals("000123", inner.getString(11));
		// what cannot be parsed is zeroed
		assertArrayEquals(new byte[3], descriptor.mask(new byte[] { 1, 2, 3 }));
	}

	@Test
	void olderDescriptorsMaskAFieldInPlace() throws Exception {
		ISO8583Message message = TestMessages.request(factory);
		new com.obvoza.transaction.iso8583.PANMaskDescriptor().mask(message, 2);
		new com.obvoza.transaction.iso8583.Track2MaskDescriptor().mask(message, 35);
		new com.obvoza.transaction.iso8583.StandardMaskDescriptor().mask(message, 41);
		assertEquals(MASKED_PAN, message.getString(2));
		assertEquals(MASKED_TRACK2, message.getString(35));
		// StandardMaskDescriptor replaces every character of field 41 with an asterisk.
		assertEquals("********", message.getString(41));
	}
}
