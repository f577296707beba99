/*
 * Rewrites field 63 by parsing its string with the injected token parser and storing the token's
 * packed form back; other fields, empty values and unsupported data are left as they are.
 */
package com.obvoza.transaction.iso8583;

import com.obvoza.transaction.iso8583.token.ISO8583TokenElement;
import com.obvoza.transaction.iso8583.token.ISO8583TokenParser;

import org.springframework.beans.factory.annotation.Required;

/**
 * Masks field 63 by re-packing its supported token data.
 */
public class HisoP63MaskDescriptor implements ISO8583FieldMaskDescriptor {
	
	private ISO8583TokenParser tokenParser;
	
	/**
	 * mask uses the parser unchecked, so set it before any call.
	 */
	@Required
	public void setTokenParser(ISO8583TokenParser tokenParser) {
		this.tokenParser = tokenParser;
	}

	@Override
	public void mask(ISO8583Message message, int field) throws ISO8583Exception {
		if(field != 63)
			return;
		
		String data = message.getString(63);
		if(data == null || data.isEmpty())
			return;
		
		if(!tokenParser.isSupported(data))
			return;
		
		ISO8583TokenElement token = tokenParser.parse(data);
		if(token != null)
			message.setValue(63, token.pack());
	}
}
