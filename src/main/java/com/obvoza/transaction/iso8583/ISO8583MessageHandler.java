package com.obvoza.transaction.iso8583;

/**
 * Interface used to process ISO8583 messages.
 * 
 */
public interface ISO8583MessageHandler {
	/**
	 * Handle ISO8583 message
	 * 
	 * @param requestMessage Request message to handle
	 * @return Response message
	 */
	ISO8583Message handleMessage(ISO8583Message requestMessage) throws ISO8583Exception;
}
