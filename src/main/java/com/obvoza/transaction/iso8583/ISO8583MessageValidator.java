package com.obvoza.transaction.iso8583;

import java.util.Map;

/**
 * ISO8583 message validation class.
 * 
 */
public class ISO8583MessageValidator {

	/**
	 * Keys are regular expressions matched against the whole MTI value. Values are the required
	 * field numbers.
	 */
	private Map<String, int[]> mandatoryFields;

	public ISO8583MessageValidator(Map<String, int[]> mandatoryFields) {
		this.mandatoryFields = mandatoryFields;
	}

	public void validateRequest(ISO8583Message message) throws ISO8583FormatException {
		validateMti(message, true);
		validate(message);
	}

	public void validateResponse(ISO8583Message message) throws ISO8583FormatException {
		validateMti(message, false);
		validate(message);
	}

	private void validate(ISO8583Message message) throws ISO8583FormatException {
		validateHasFields(message);

		validateMandatoryFields(message);
	}

	private void validateMti(ISO8583Message message, boolean request) throws ISO8583FormatException {
		if (message.getMti() == null) {
			throw new ISO8583FormatException("Message has no MTI");
		}

		if (request && !message.getMti().isRequest()) {
			throw new ISO8583FormatException("Invalid MTI for request message: " + message.getMti());
		}
		if (!request && !message.getMti().isResponse()) {
			throw new ISO8583FormatException("Invalid MTI for response message: " + message.getMti());
		}
	}

	private void validateHasFields(ISO8583Message message) throws ISO8583FormatException {
		// Check that the message has at least one field
		if (message.getMaxFieldNumber() < 2) {
			throw new ISO8583FormatException("Message has no fields");
		}
	}

	private void validateMandatoryFields(ISO8583Message message) throws ISO8583FormatException {
		// The MTI is non-null here because validateMti ran first.
		for (int fieldNr : findMandatoryFields(message.getMti().getValue())) {
			if (!message.hasField(fieldNr)) {
				throw new ISO8583FormatException("Field " + fieldNr + " is required for MTI " + message.getMti());
			}
		}
	}

	/**
	 * Get a list of mandatory fields for the specified mti, using the first
	 * matching regular expression key
	 * 
	 * @param mti The MTI value
	 * @return The mandatory field numbers, or an empty array if none match
	 */
	private int[] findMandatoryFields(String mti) {
		// Only the first matching key counts. Order follows the map passed in, so overlapping
		// patterns need an ordered map.
		for (String regexp : mandatoryFields.keySet()) {
			if (mti.matches(regexp)) {
				return mandatoryFields.get(regexp);
			}
		}

		return new int[] {};
	}
}
