package com.obvoza.transaction.iso8583;

import java.util.Map;

/**
 * ISO8583 Message filter. An ISO8583 may contain sensitive informations on one or more fields.
 */
public class ISO8583MessageMaskDescriptor {
	
	/**
	 * Keyed by field number; each entry names the descriptor that masks that field.
	 */
	private Map<Integer, ISO8583FieldMaskDescriptor> maskedFields;
	
	public ISO8583MessageMaskDescriptor(Map<Integer, ISO8583FieldMaskDescriptor> maskedFields) {
		this.maskedFields = maskedFields;
	}
	
	public Map<Integer, ISO8583FieldMaskDescriptor> getMaskedFields() {
		return maskedFields;
	}
}
