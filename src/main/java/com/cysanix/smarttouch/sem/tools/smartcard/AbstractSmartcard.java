package com.cysanix.smarttouch.sem.tools.smartcard;

import kr.co.cymetor.utils.LOG;

/**
 * The secure element (USIM) as the components use it: connect, send APDUs, disconnect. Answers
 * are the response data followed by the two status bytes. No method throws a checked exception:
 * a failure gives a negative channel or a null answer.
 */
public abstract class AbstractSmartcard {

	public static final byte[] RESULT_SUCCESS = { (byte) 0x90, (byte) 0x00 };
	public static final byte[] ERROR_LENGTH = { (byte) 0x67, (byte) 0x00 };
	public static final byte[] ERROR_P1P2 = { (byte) 0x6A, (byte) 0x86 };
	public static final byte[] ERROR_NOT_FOUND_AID = { (byte) 0x6A, (byte) 0x82 };

	/**
	 * Opens the card; returns the channel (> 0), or a value <= 0 on failure.
	 */
	public abstract int connect();

	public abstract int disconnect();

	/**
	 * The open channel, -1 when closed.
	 */
	public abstract int getChannel();

	public abstract byte[] getATR();

	/**
	 * Sends one command APDU; returns data + SW, or null when the card gave no answer.
	 */
	public abstract byte[] transmit(byte[] apdu);

	/**
	 * SELECT by AID (00 A4 04 00 Lc AID 00); returns the select answer + SW, or null.
	 */
	public abstract byte[] cmdSELECT(byte[] aid);

	/**
	 * SELECT by AID on behalf of the component compId.
	 */
	public byte[] cmdSELECT(String compId, byte[] aid) {
		LOG.info("++ compId : [%s]", compId);

		return cmdSELECT(aid);
	}

	/**
	 * True when the answer ends in 90 00.
	 */
	public boolean isResponseSuccess(byte[] response) {
		return response != null && response.length >= 2
				&& response[response.length - 2] == RESULT_SUCCESS[0]
				&& response[response.length - 1] == RESULT_SUCCESS[1];
	}
}
