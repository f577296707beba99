package com.obvoza.transaction.iso8583;

import java.util.Arrays;

/**
 * Mask Track2 formats.
 */
public class Track2MaskDescriptor implements ISO8583FieldMaskDescriptor {

	@Override
	public void mask(ISO8583Message message, int field) throws ISO8583Exception {
		Object _data = message.getValue(field);

		if(_data == null)
			return;

		// mask the PAN as needed
		if(_data instanceof byte[]) {
			byte[] track2 = (byte[]) _data;
			Arrays.fill(track2, (byte) 0);
			message.setValue(field, track2);
		} else if(_data instanceof String) {
			String data = String.valueOf(_data);
			StringBuffer track2 = new StringBuffer(19);

			// The ';' start sentinel and '?' end sentinel are optional; when the
			// '=' separator is missing the whole value is masked with '*'

			int sep = data.indexOf('=');
			int startSep = data.indexOf(';');
			int lastSep = data.indexOf('?');

			// no separator PAN delimiter found, can't match track2!
			if(sep == -1) {
				track2.append(data.replaceAll(".", "*"));
			} else {
				// a start ; sep found
				int startIndex = 0;
				// The start sentinel is kept and the PAN begins right after it.
				if(startSep != -1) {
					startIndex = startSep + 1;
					track2.append(';');
				}

				// begins with ; so skip
				String pan = data.substring(startIndex, sep);
				// The PAN follows the same length rules as PANMaskDescriptor, so 16 digits keep 6
				// leading and 4 trailing.
				if(pan.length() > 12 && pan.substring(0, 6).equals("957852")) {
					track2.append(pan.substring(0, 10));
					track2.append(pan.substring(10, pan.length() - 3).replaceAll(".", "*"));
					track2.append(pan.substring(pan.length() - 3));
				} else if(pan.length() > 12) {
					track2.append(pan.substring(0, 6));
					track2.append(pan.substring(6, pan.length() - 4).replaceAll(".", "*"));
					track2.append(pan.substring(pan.length() - 4));
				} else if(pan.length() > 7) {
					track2.append(pan.substring(0, 4));
					track2.append(pan.substring(4, pan.length() - 3).replaceAll(".", "*"));
					track2.append(pan.substring(pan.length() - 3));
				} else {
					track2.append(pan);
				}

				// Every character after the '=' is masked with '*', whatever data it holds.
				track2.append('=');
				String expDate = "";
				// Only a '?' after the '=' ends the masked part and is written back; otherwise
				// masking runs to the end.
				if(lastSep != -1 && (lastSep - sep > 0)) {
					expDate = data.substring(sep + 1, lastSep);
					track2.append(expDate.replaceAll(".", "*"));
					track2.append('?');
				} else {
					expDate = data.substring(sep + 1);
					track2.append(expDate.replaceAll(".", "*"));
				}
			}

			message.setValue(field, track2.toString());
		}
	}
}
