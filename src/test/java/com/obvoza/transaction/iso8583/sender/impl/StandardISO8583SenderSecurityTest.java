/*
 * Tests StandardISO8583SenderSecurity, wired in the constructor with a MAC over fields 3, 4, 11
 * and 41 for message types matching "02.0", encryption of fields 2 and 35, a twelve-digit PAN
 * strategy, a SecurityServer and the key names PIN-ZONE, ENC-ZONE and MAC-ZONE.
 * handleOutgoingMessage removes the sensitive fields into the encrypted field, sets field 52 from
 * the PIN switch and adds a MAC; handleIncomingMessage checks the MAC and restores the fields
 * after a pack and parse. Further tests cover the twelve-digit PAN rules and the specification
 * that spots an invalid PIN block.
 */
package com.obvoza.transaction.iso8583.sender.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvoza.transaction.iso8583.ISO8583MACException;
import com.obvoza.transaction.iso8583.ISO8583Message;
import com.obvoza.transaction.iso8583.ISO8583NotEncryptedException;
import com.obvoza.transaction.iso8583.ISO8583SecurityException;
import com.obvoza.transaction.iso8583.StandardISO8583MACBaseBuilder;
import com.obvoza.transaction.iso8583.TestMessages;
import com.obvoza.transaction.iso8583.jpos.JPOSMessageFactory;
import com.obvoza.transaction.iso8583.specification.InvalidPinBlockSpecification;

import java.util.List;

import no.pospay.hsm.SecurityServer;
import no.pospay.hsm.SecurityServerException;
import no.pospay.hsm.ibm4764.ClientKey;
import no.pospay.hsm.ibm4764.HISOKey;
import no.pospay.hsm.ibm4764.IbmCCAException;

import org.junit.jupiter.api.Test;

class StandardISO8583SenderSecurityTest {
	/**
	 * KSN and PIN_BLOCK are what handleOutgoingMessage passes to the PIN switch, and the expected
	 * field 52 is recomputed from the same values.
	 */
	private static final byte[] KSN = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
	private static final byte[] PIN_BLOCK = { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88 };

	private final JPOSMessageFactory factory = TestMessages.factory();
	private final SecurityServer securityServer = new SecurityServer();
	private final StandardISO8583SenderSecurity security = new StandardISO8583SenderSecurity();

	StandardISO8583SenderSecurityTest() {
		StandardISO8583MACBaseBuilder macBaseBuilder = new StandardISO8583MACBaseBuilder();
		macBaseBuilder.setMacFields(List.of(3, 4, 11, 41));
		StandardISO8583MacStrategy macStrategy = new StandardISO8583MacStrategy();
		macStrategy.setMacBaseBuilder(macBaseBuilder);
		security.setISO8583MacStrategy(macStrategy);
		security.setISO8583EncryptionStrategy(new StandardISO8583EncryptionStrategy());
		security.setISO8583Pan12Strategy(new StandardISO8583Pan12Strategy());
		security.setSecurityServer(securityServer);
		security.setPinKeyName("PIN-ZONE");
		security.setEncKeyName("ENC-ZONE");
		security.setMacKeyName("MAC-ZONE");
		security.setSensitiveFields(List.of(2, 35));
		security.setEncryptOutgoing(true);
		security.setEnableMac(true);
		// The pattern matches 0200 and 0210, so both requests and their responses carry a MAC.
		security.setMessageTypesToMacRegexp("02.0");
		security.setMacFieldLength(8);
	}

	@Test
	void securesAMessageAndReadsItBack() throws Exception {
		// a card-not-present request: PAN in field 2, no track 2, encrypted into field 120
		security.setEncField(120);
		ISO8583Message request = TestMessages.request(factory);
		request.unsetValue(35);
		security.handleOutgoingMessage(request, KSN, PIN_BLOCK);
		// With the encrypted data in field 120, field 127 must stay unset.
		assertFalse(request.hasField(127));

		assertFalse(request.hasField(2));
		assertFalse(request.hasField(35));
		assertTrue(request.hasField(128));
		// The expected block is recomputed with the same server and key name, so field 52 must
		// hold the switched block, not the one passed in.
		byte[] switchedPin = securityServer.zoneSwitchPin(new ClientKey(KSN), new HISOKey("PIN-ZONE"), null, PIN_BLOCK).pin;
		assertArrayEquals(switchedPin, (byte[]) request.getValue(52));

		// After packing and parsing, the MAC must check out and the PAN come back from field 120;
		// track 2 was never sent and stays absent.
		ISO8583Message received = security.handleIncomingMessage(factory.create(request.pack()));
		assertEquals(TestMessages.PAN, received.getString(2));
		assertFalse(received.hasField(35));
	}

	@Test
	void refusesAChangedMacAndClearSensitiveFields() throws Exception {
		ISO8583Message request = TestMessages.request(factory);
		// Null KSN and PIN block still give a MAC over fields 3, 4, 11 and 41, so changing the
		// amount in field 4 after packing must fail the check.
		security.handleOutgoingMessage(request, null, null);
		ISO8583Message received = factory.create(request.pack());
		received.setValue(4, "000000009900");
		assertThrows(ISO8583MACException.class, () -> security.handleIncomingMessage(received));

		// A request holding fields 2 and 35 in the clear must raise ISO8583NotEncryptedException.
		assertThrows(ISO8583NotEncryptedException.class,
				() -> security.handleIncomingMessage(TestMessages.request(factory)));
	}

	@Test
	void takesTwelveDigitsOfThePan() throws Exception {
		// While track 2 is present it is used: its PAN without the last digit, 457199991234567,
		// gives the rightmost twelve, 199991234567; without track 2, field 2 gives 333008902001
		// the same way.
		StandardISO8583Pan12Strategy strategy = new StandardISO8583Pan12Strategy();
		ISO8583Message message = TestMessages.request(factory);
		message.setValue(2, "5413330089020011");
		assertEquals("199991234567", strategy.getPan12(message));
		message.setValue(35, "4571999912345678D2512");
		assertEquals("199991234567", strategy.getPan12(message));
		message.unsetValue(35);
		assertEquals("333008902001", strategy.getPan12(message));
		// An 11-digit PAN comes back whole with one leading zero; a 10-digit one is refused, and
		// the message still fails once a 16-digit track 2 without a separator is added.
		message.setValue(2, "45719999123");
		assertEquals("045719999123", strategy.getPan12(message));
		message.setValue(2, "4571999912");
		assertThrows(ISO8583SecurityException.class, () -> strategy.getPan12(message));
		message.setValue(35, "4571999912345678");
		assertThrows(ISO8583SecurityException.class, () -> strategy.getPan12(message));
	}

	@Test
	void recognisesAnInvalidPinBlock() {
		// The exception type from the card security package matches with 53 and 4 but not with 53
		// and 1; a SecurityServerException matches only for the PIN block message, and the same
		// text in another exception type does not.
		InvalidPinBlockSpecification specification = new InvalidPinBlockSpecification();
		assertTrue(specification.isSatisfiedBy(new IbmCCAException("CCA error", 53, 4)));
		assertFalse(specification.isSatisfiedBy(new IbmCCAException("CCA error", 53, 1)));
		assertTrue(specification.isSatisfiedBy(new SecurityServerException("20:PIN_BLOCK_DOES_NOT_CONTAIN_VALID_VALUES")));
		assertFalse(specification.isSatisfiedBy(new SecurityServerException("12:KEY_NOT_FOUND")));
		assertFalse(specification.isSatisfiedBy(new IllegalStateException("20:PIN_BLOCK_DOES_NOT_CONTAIN_VALID_VALUES")));
	}
}
