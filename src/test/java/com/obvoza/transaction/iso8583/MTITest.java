/*
 * Checks MTI parsing, the answers it gives from its four digits, and MTIEditor turning text into
 * an MTI.
 */
package com.obvoza.transaction.iso8583;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MTITest {

	@Test
	void parsesAndAnswersAnMti() {
		MTI mti = new MTI("0200");
		assertTrue(mti.isRequest());
		assertTrue(mti.isFinancial());
		assertFalse(mti.isRepeat());
		// A request's response MTI adds 10 (0200 to 0210, 0120 to 0130); the repeat 0421 answers
		// as 0430, and a response answers as itself.
		assertEquals(new MTI("0210"), mti.getResponseMTI());
		assertEquals("0430", new MTI("0421").getResponseMTI().getValue());
		assertEquals("0130", new MTI("0120").getResponseMTI().getValue());
		assertTrue(new MTI("0421").isRepeat());
		assertEquals("0210", new MTI("0210").getResponseMTI().getValue());
	}

	@Test
	void refusesAnInvalidMti() {
		// Refused in turn for three digits, a leading 2, a letter, and a 6 in the third or the
		// fourth digit.
		for (String invalid : new String[] { "020", "2200", "0A00", "0260", "0206" }) {
			assertThrows(IllegalArgumentException.class, () -> new MTI(invalid), invalid);
		}
	}

	@Test
	void editorSetsTheMtiFromText() {
		MTIEditor editor = new MTIEditor();
		editor.setAsText("0800");
		assertEquals(new MTI("0800"), editor.getValue());
		assertThrows(IllegalArgumentException.class, () -> editor.setAsText("08"));
	}
}
