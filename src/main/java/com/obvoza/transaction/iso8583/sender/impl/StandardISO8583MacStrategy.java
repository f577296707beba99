/*
 * MAC strategy whose key and digest algorithm names come from its setters, and which builds the
 * MAC base by passing the message to a MACBaseBuilder. The builder has to be set before
 * createMacBase is called, because that method calls it directly with no check. Each getter
 * returns whatever its setter last stored, and null before then.
 */
package com.obvoza.transaction.iso8583.sender.impl;

import com.obvoza.transaction.iso8583.ISO8583Message;
import com.obvoza.transaction.iso8583.ISO8583SecurityException;
import com.obvoza.transaction.iso8583.MACBaseBuilder;
import com.obvoza.transaction.iso8583.sender.ISO8583MacStrategy;

/**
 * A concrete implementation of @see com.obvoza.transaction.iso8583.sender.ISO8583MacStrategy
 * An implementation that gets the HISOMACKeyAlgorithm, the MacDigestAlgorithm, and
 * creates the MacBase for generating a MAC for an ISO8583 message.
 */
public class StandardISO8583MacStrategy implements
		ISO8583MacStrategy {

	private String hisoMacKeyAlgorithm;
	private String macDigestAlgorithm;
	/**
	 * Does all of the MAC-base work; this class adds no processing before or after it.
	 */
	private MACBaseBuilder macBaseBuilder;

	@Override
	public String getHisoMacKeyAlgorithm() {
		return hisoMacKeyAlgorithm;
	}

	public void setHisoMacKeyAlgorithm(String hisoMacKeyAlgorithm) {
		this.hisoMacKeyAlgorithm = hisoMacKeyAlgorithm;
	}

	@Override
	public String getMacDigestAlgorithm() {
		return macDigestAlgorithm;
	}
	
	public void setMacDigestAlgorithm(String macDigestAlgorithm) {
		this.macDigestAlgorithm = macDigestAlgorithm;
	}

	public MACBaseBuilder getMacBaseBuilder() {
		return macBaseBuilder;
	}

	public void setMacBaseBuilder(MACBaseBuilder macBaseBuilder) {
		this.macBaseBuilder = macBaseBuilder;
	}

	@Override
	public byte[] createMacBase(ISO8583Message iso8583Message)
			throws ISO8583SecurityException {

		// Any ISO8583SecurityException from the builder reaches the caller as is.
		return macBaseBuilder.buildMACBase(iso8583Message);
	}

}
