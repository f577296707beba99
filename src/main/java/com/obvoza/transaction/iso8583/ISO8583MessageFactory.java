package com.obvoza.transaction.iso8583;

/**
 * Main ISO8583 message factory interface used to create ISO8583 messages.
 * 
 */
public interface ISO8583MessageFactory {

	/**
	 * Creates a message from raw bytes.
	 * 
	 * @param bytes Raw message bytes
	 * @return The message
	 * @throws ISO8583Exception If the message cannot be created
	 */
	ISO8583Message create(byte[] bytes) throws ISO8583Exception;

	/**
	 * Creates a message from raw bytes using the specified template.
	 * 
	 * @param bytes Raw message bytes
	 * @param template The template
	 * @return The message
	 * @throws ISO8583Exception If the message cannot be created
	 */
	ISO8583Message create(byte[] bytes, String template) throws ISO8583Exception;

	/**
	 * Creates a response to the specified request message with the specified MTI.
	 * 
	 * @param request The request
	 * @param mti The new MTI
	 * @return The response
	 * @throws ISO8583Exception If the response cannot be created
	 */
	ISO8583Message createResponse(ISO8583Message request, String mti) throws ISO8583Exception;

	/**
	 * Creates a response to the specified request message.
	 * 
	 * @param request The request
	 * @return The response
	 * @throws ISO8583Exception If the response cannot be created
	 */
	ISO8583Message createResponse(ISO8583Message request) throws ISO8583Exception;

	/**
	 * Creates an approved response (such as generic 0110 response).
	 * 
	 * @param request The request
	 * @return Generic approved response
	 */
	ISO8583Message createApprovedResponse(ISO8583Message request) throws ISO8583Exception;

	/**
	 * Creates a format error response for the specified request.
	 * 
	 * @param request The request
	 * @return The response
	 */
	ISO8583Message createFormatErrorResponse(ISO8583Message request) throws ISO8583Exception;

	/**
	 * Creates a system malfunction response for the specified request.
	 * 
	 * @param request The request
	 * @return The response
	 */
	ISO8583Message createSystemMalfunctionResponse(ISO8583Message request) throws ISO8583Exception;

	/**
	 * Creates a MAC error response for the specified request.
	 * 
	 * @param request The request
	 * @return The response
	 */
	ISO8583Message createMacErrorResponse(ISO8583Message request) throws ISO8583Exception;

	/**
	 * Creates an internal error response for the specified request.
	 * 
	 * @param request The request
	 * @return The response
	 */
	ISO8583Message createInternalErrorResponse(ISO8583Message request) throws ISO8583Exception;

	/**
	 * Creates a new ISO8583 message of the configured type.
	 * 
	 * @return The message
	 */
	ISO8583Message create() throws ISO8583Exception;

	/**
	 * Creates a new ISO8583 message with specified MTI.
	 * 
	 * @param mti MTI of message
	 * @return The message
	 */
	ISO8583Message create(MTI mti) throws ISO8583Exception;

	/**
	 * Creates a new ISO8583 message with specified MTI.
	 * 
	 * @param mti MTI of message
	 * @return The message
	 */
	ISO8583Message create(String mti) throws ISO8583Exception;

	/**
	 * Creates a nested instance of ISO8583Message.
	 * 
	 * @return The nested message
	 */
	ISO8583Message createNestedMessage() throws ISO8583Exception;

	/**
	 * Masks the specified message for secure logging.
	 * 
	 * @param message The message to mask
	 * @return The masked version of the specified message
	 */
	ISO8583Message maskMessage(ISO8583Message message) throws ISO8583Exception;
}
