/*
 * Masks field 63 built of tokens: a header led by its eye-catcher, then tokens each led by an
 * eye-catcher, a two-letter id and a length. The parser splits them and masks those whose id has a
 * packager. The masking package's descriptor, used through the factory, and the older descriptor
 * that masks the field in place must give the same result.
 */
package com.obvoza.transaction.iso8583.token;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvoza.transaction.iso8583.HisoP63MaskDescriptor;
import com.obvoza.transaction.iso8583.ISO8583Message;
import com.obvoza.transaction.iso8583.TestMessages;
import com.obvoza.transaction.iso8583.jpos.JPOSMessageFactory;
import com.obvoza.transaction.iso8583.masking.ISO8583MessageMaskDescriptor;
import com.obvoza.transaction.iso8583.token.field.ISO8583TokenC0Field;
import com.obvoza.transaction.iso8583.token.field.ISO8583TokenS8Field;

import java.util.Map;

import org.junit.jupiter.api.Test;

class HisoP63MaskTest {
	private static final String HEADER = "& 0000400134";
	private static final String C0 = "! C000026 ";
	private static final String S8 = "! S800030 ";
	// a token that has no packager stays as it is
	private static final String C4 = "! C400012 101010000001";
	/**
	 * In C0 the first four characters become asterisks; in S8 the PAN after the leading 1 keeps
	 * its first six and last four digits, the four digits 2512 are starred, and the rest stays.
	 */
	private static final String FIELD_63 = HEADER + C0 + "9876N0000150      12345678" + S8 + "14571999912345678   2512PRDACI" + C4;
	private static final String MASKED_63 = HEADER + C0 + "****N0000150      12345678" + S8 + "1457199******5678   ****PRDACI" + C4;

	private final JPOSMessageFactory factory = TestMessages.factory();
	private final ISO8583TokenParser parser = new ISO8583TokenParser();

	HisoP63MaskTest() {
		parser.setHeaderEyeCatcher("& ");
		parser.setTokenEyeCatcher("! ");
		parser.setPackagers(Map.of("C0", new ISO8583TokenC0Field(), "S8", new ISO8583TokenS8Field()));
	}

	@Test
	void masksTokensThroughTheMaskingDescriptor() throws Exception {
		com.obvoza.transaction.iso8583.masking.HisoP63MaskDescriptor descriptor = new com.obvoza.transaction.iso8583.masking.HisoP63MaskDescriptor();
		descriptor.setTokenParser(parser);
		factory.setMaskedFields(new ISO8583MessageMaskDescriptor(Map.of(63, descriptor)));
		ISO8583Message message = TestMessages.request(factory);
		message.setValue(63, FIELD_63);

		assertEquals(MASKED_63, factory.maskMessage(message).getString(63));
		// A value without the header eye-catcher comes back unchanged.
		assertEquals("no token header", descriptor.mask("no token header"));
	}

	@Test
	void masksTokensThroughTheOlderDescriptor() throws Exception {
		HisoP63MaskDescriptor descriptor = new HisoP63MaskDescriptor();
		descriptor.setTokenParser(parser);
		ISO8583Message message = TestMessages.request(factory);
		message.setValue(63, FIELD_63);

		descriptor.mask(message, 63);
		assertEquals(MASKED_63, message.getString(63));
	}
}
