/*
 * Checks that MessageCorrelationChecker builds a request id from the fields mapped to the message
 * type, and that compareIds accepts the matching response and rejects one whose fields differ.
 */
package com.obvoza.transaction.iso8583.correlation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obvoza.transaction.iso8583.ISO8583Message;
import com.obvoza.transaction.iso8583.TestMessages;
import com.obvoza.transaction.iso8583.jpos.JPOSMessageFactory;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MessageCorrelationCheckerTest {
	private final JPOSMessageFactory factory = TestMessages.factory();

	@Test
	void correlatesAResponseWithItsRequest() throws Exception {
		MessageCorrelationChecker checker = new MessageCorrelationChecker(factory);
		checker.setFieldMap(Map.of("0[0-9]{3}", List.of(11, 41)));
		ISO8583Message request = TestMessages.request(factory);
		String id = checker.createMessageId(request);
		// Each field value is followed by a dash, so fields 11 and 41 give 000123-TERM0001-; a
		// checker with no field map gives an empty id.
		assertEquals("000123-TERM0001-", id);
		assertEquals("", new MessageCorrelationChecker(factory).createMessageId(request));

		ISO8583Message response = factory.createApprovedResponse(request);
		checker.compareIds(response, id);
		response.setValue(11, "000124");
		// A changed field 11 makes compareIds throw SocketTimeoutException.
		assertThrows(SocketTimeoutException.class, () -> checker.compareIds(response, id));

		// the last correlation field is missing from both
		request.unsetValue(41);
		checker.compareIds(factory.createApprovedResponse(request), checker.createMessageId(request));
	}
}
