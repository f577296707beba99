package com.obvoza.transaction.iso8583;

import java.util.Arrays;

/**
 * Standard ISO8583 field masking descriptor. Replaces every character with '*'
 * and zeroes binary values.
 */
public class StandardMaskDescriptor implements ISO8583FieldMaskDescriptor {

	@Override
	public void mask(ISO8583Message message, int field) throws ISO8583Exception {
		Object _data = message.getValue(field);

		if(_data == null)
			return;

		// mask the value as needed
		if(_data instanceof byte[]) {
			byte[] value = (byte[]) _data;
			Arrays.fill(value, (byte) 0);
			message.setValue(field, value);
		} else if(_data instanceof String) {
			// The regex '.' skips line terminators, which therefore remain; the masked value keeps
			// the original length.
			message.setValue(field, String.valueOf(_data).replaceAll(".", "*"));
		}
	}
}
