/*
 * Runs ISO8583MessageValidator over the shared 0200 request, with fields 2, 3, 4 and 11 required
 * for message types matching "02.0", and expects a full request to pass and every broken message
 * to raise ISO8583FormatException.
 */
package com.obvoza.transaction.iso8583;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obvoza.transaction.iso8583.jpos.JPOSMessageFactory;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ISO8583MessageValidatorTest {
	private final JPOSMessageFactory factory = TestMessages.factory();
	private final ISO8583MessageValidator validator = new ISO8583MessageValidator(
			Map.of("02.0", new int[] { 2, 3, 4, 11 }));

	@Test
	void acceptsAGoodRequest() throws Exception {
		validator.validateRequest(TestMessages.request(factory));
	}

	@Test
	void refusesBadMessages() throws Exception {
		ISO8583Message request = TestMessages.request(factory);
		request.unsetValue(11);
		assertThrows(ISO8583FormatException.class, () -> validator.validateRequest(request));
		// A request is refused where a response is expected, and a fresh 0200 with none of the
		// request's values set lacks the required fields.
		assertThrows(ISO8583FormatException.class, () -> validator.validateResponse(TestMessages.request(factory)));
		assertThrows(ISO8583FormatException.class, () -> validator.validateRequest(factory.create("0200")));
	}
}
