package com.obvoza.transaction.iso8583;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a MAC base from a complete ISO 8583 message. If a digest algorithm is
 * set, the MAC base will itself be digested. If the message being handled is a
 * request message, the digest will be padded so that the length is evenly
 * distributed on 8 bytes blocks.
 */
public class CompleteMessageMACBaseBuilder implements MACBaseBuilder {
	private final Logger logger = LoggerFactory.getLogger(getClass());

	private String digestAlgorithm;

	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	@Override
	public byte[] buildMACBase(ISO8583Message isoMessage) throws ISO8583SecurityException {
		logger.debug("Building MAC base for entire " + isoMessage.getMti() + " message " +
				"excluding MAC (message contains MAC: " + hasMac(isoMessage) + ")");

		// Calculate MAC base
		byte[] result = getBytes(isoMessage);

		// Without a digest algorithm the packed bytes are returned as is, unpadded even for
		// requests.
		if (digestAlgorithm != null) {
			logger.debug("Creating " + digestAlgorithm + " digest of MAC base");
			result = makeDigest(result);

			// is this a request message?
			if (isoMessage.getMti().isRequest()) {

				// round up the length to 8 bytes blocks
				byte[] finalDigest = new byte[roundLength(result.length)];
				// The added tail bytes stay zero, so a 20-byte SHA-1 digest becomes 24 bytes
				// ending in four zero bytes.
				System.arraycopy(result, 0, finalDigest, 0, result.length);
				result = finalDigest;
			}
		}

		return result;
	}

	/**
	 * Checks whether the message contains a MAC
	 * 
	 * @param isoMessage The message
	 * @return <code>true</code> if the message has a MAC, <code>false</code> otherwise
	 */
	private boolean hasMac(ISO8583Message isoMessage) {
		return isoMessage.hasField(getMacField(isoMessage));
	}

	/**
	 * Whether to use field 64 or field 128 MAC. TODO: Set raw value on message
	 * so we don't have to rely on the actual values
	 * 
	 * @param isoMessage The message
	 * @return 64 for MACs, 128 for MAC2s
	 */
	private int getMacField(ISO8583Message isoMessage) {
		// Any set field above 64 selects field 128.
		if (isoMessage.getMaxFieldNumber() > 64) {
			return 128;
		}

		return 64;
	}

	private byte[] makeDigest(byte[] data) throws ISO8583SecurityException {
		MessageDigest digest = null;
		try {
			// An unknown algorithm is caught here, not when it is set.
			digest = MessageDigest.getInstance(digestAlgorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new ISO8583SecurityException("Invalid digest algorithm specified for MAC: " + digestAlgorithm, e);
		}

		digest.update(data);

		return digest.digest();
	}

	/**
	 * Temporarily puts an 8-byte zero MAC in the message so packing includes the MAC field, then
	 * cuts the last 8 bytes. This relies on the MAC packing last. The message is changed during
	 * the call and restored in the finally block.
	 */
	private byte[] getBytes(ISO8583Message message) throws ISO8583SecurityException {
		int macField = getMacField(message);

		// Store existing MAC, if present
		boolean hasMac = message.hasField(macField);
		byte[] originalMac = null;
		if (hasMac) {
			originalMac = (byte[]) message.getValue(macField);
		}

		try {
			// Create a zero MAC to include in message as place holder
			message.setValue(macField, new byte[8]);

			// Pack message to bytes
			byte[] bytes = message.pack();

			// Copy everything but the zero MAC
			return Arrays.copyOf(bytes, bytes.length - 8);
		} catch (ISO8583Exception e) {
			throw new ISO8583SecurityException("Failed to create MAC base", e);
		} finally {
			// Restore MAC, if present, else drop the place holder
			if (hasMac) {
				// An exception thrown here replaces any exception already raised in the try block.
				try {
					message.setValue(macField, originalMac);
				} catch (ISO8583Exception e) {
					throw new ISO8583SecurityException("Failed to create MAC base", e);
				}
			} else {
				message.unsetValue(macField);
			}
		}
	}

	/**
	 * Rounds up to the next multiple of 8: 20 gives 24, 32 stays 32, 0 stays 0.
	 */
	int roundLength(int x) {
		return (x + 7) & ~7;
	}
}
