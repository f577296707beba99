/*
 * Supplies the factory and the 0200 request the other tests build on, so every test packs with the
 * same field layout and expects the same values.
 */
package com.obvoza.transaction.iso8583;

import com.obvoza.transaction.iso8583.jpos.JPOSMessageFactory;

import java.util.Collections;

import org.jpos.iso.IFA_LLLBINARY;
import org.jpos.iso.packager.ISO87APackager;

/**
 * The messages the tests share: ISO87APackager with fields 120 and 127 binary,
 * and a 0200 request.
 */
public final class TestMessages {
	public static final String PAN = "4571999912345678";
	public static final String TRACK2 = "4571999912345678=2512201000001234";

	public static ISO87APackager packager() {
		ISO87APackager packager = new ISO87APackager();
		// Fields 120 and 127 take raw bytes behind a three-digit ASCII length of up to 999, which
		// the MAC, encryption and masking tests rely on when they store byte arrays there.
		packager.setFieldPackager(120, new IFA_LLLBINARY(999, "RESERVED PRIVATE USE"));
		packager.setFieldPackager(127, new IFA_LLLBINARY(999, "RESERVED PRIVATE USE"));
		return packager;
	}

	public static JPOSMessageFactory factory() {
		// These four codes are what the approved, format error, system malfunction and MAC error
		// response builders put in field 39, in that order.
		JPOSMessageFactory factory = new JPOSMessageFactory("00", "30", "96", "88", packager());
		// Fields 3, 4, 11 and 41 are copied into responses, which the correlation and sender tests
		// depend on.
		factory.setEchoFields(new int[] { 3, 4, 11, 41 });
		// Field 7 is generated for message types matching "0.10", such as 0210, giving responses a
		// ten-digit field 7.
		factory.setGeneratedFields(Collections.singletonMap("0.10", new int[] { 7 }));
		return factory;
	}

	public static ISO8583Message request(ISO8583MessageFactory factory) throws ISO8583Exception {
		ISO8583Message request = factory.create("0200");
		request.setValue(2, PAN);
		request.setValue(3, "000000");
		request.setValue(4, "000000001500");
		request.setValue(11, "000123");
		request.setValue(35, TRACK2);
		request.setValue(41, "TERM0001");
		return request;
	}
}
