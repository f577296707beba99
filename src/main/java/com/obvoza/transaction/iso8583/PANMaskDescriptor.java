/*
 * Masks one PAN field in place: byte arrays are zeroed, and strings keep some leading and trailing
 * characters with the rest replaced by '*', the counts chosen by length and prefix.
 */
package com.obvoza.transaction.iso8583;

import java.util.Arrays;

/**
 * ISO8583 field PAN masking
 */
public class PANMaskDescriptor implements ISO8583FieldMaskDescriptor {

	@Override
	public void mask(ISO8583Message message, int field) throws ISO8583Exception {
		Object _data = message.getValue(field);

		if(_data == null)
			return;

		// mask the PAN as needed
		if(_data instanceof byte[]) {
			byte[] pan = (byte[]) _data;
			Arrays.fill(pan, (byte) 0);
			message.setValue(field, pan);
		} else if(_data instanceof String) {
			StringBuffer pan = new StringBuffer(19);
			String data = String.valueOf(_data);
			// A 16-character value keeps its first 6 and last 4 characters with 6 stars between,
			// or first 10 and last 3 with this prefix; 7 or fewer characters stay unmasked.
			if(data.length() > 12 && data.substring(0, 6).equals("957852")) {
				pan.append(data.substring(0, 10));
				pan.append(data.substring(10, data.length() - 3).replaceAll(".", "*"));
				pan.append(data.substring(data.length() - 3));
			} else if(data.length() > 12) {
				pan.append(data.substring(0, 6));
				pan.append(data.substring(6, data.length() - 4).replaceAll(".", "*"));
				pan.append(data.substring(data.length() - 4));
			} else if(data.length() > 7) {
				pan.append(data.substring(0, 4));
				pan.append(data.substring(4, data.length() - 3).replaceAll(".", "*"));
				pan.append(data.substring(data.length() - 3));
			} else {
				pan.append(data);
			}
			message.setValue(field, pan.toString());
		}
	}
}
