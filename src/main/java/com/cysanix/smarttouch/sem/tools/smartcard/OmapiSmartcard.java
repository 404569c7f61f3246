package com.cysanix.smarttouch.sem.tools.smartcard;

import android.se.omapi.Channel;
import android.se.omapi.Reader;
import android.se.omapi.Session;

import java.util.Arrays;
import java.util.NoSuchElementException;

import kr.co.cymetor.utils.LOG;

/**
 * The USIM reached through the platform's Open Mobile API (android.se.omapi), handed out by
 * GlobalRepository. connect() opens a session and the basic channel; a SELECT by AID, through
 * cmdSELECT or transmit, opens a logical channel to that applet instead (OMAPI refuses SELECT by
 * name through transmit), and its select answer is returned. The open channel is reported as 1.
 */
public class OmapiSmartcard extends AbstractSmartcard {

	private final Reader reader;
	private Session session = null;
	private Channel channel = null;

	public OmapiSmartcard(Reader reader) {
		this.reader = reader;
	}

	@Override
	public synchronized int connect() {
		LOG.info(">> connect()");

		if (channel != null && channel.isOpen()) {
			return 1;
		}
		try {
			openSession();
			channel = session.openBasicChannel(null);
			if (channel == null) {
				channel = session.openLogicalChannel(null);
			}
			return channel == null ? -1 : 1;
		} catch (Exception e) {
			LOG.error(e);
			return -1;
		}
	}

	@Override
	public synchronized int disconnect() {
		LOG.info(">> disconnect()");

		if (channel != null) {
			channel.close();
			channel = null;
		}
		if (session != null) {
			session.close();
			session = null;
		}
		return 0;
	}

	@Override
	public synchronized int getChannel() {
		return (channel != null && channel.isOpen()) ? 1 : -1;
	}

	@Override
	public synchronized byte[] getATR() {
		try {
			openSession();
			return session.getATR();
		} catch (Exception e) {
			LOG.error(e);
			return null;
		}
	}

	@Override
	public synchronized byte[] transmit(byte[] apdu) {
		try {
			// A SELECT by AID (e.g. in an OTA script) opens the applet's channel as cmdSELECT does.
			if (apdu.length > 5 && apdu[1] == (byte) 0xA4 && apdu[2] == (byte) 0x04) {
				return cmdSELECT(Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)));
			}
			if (channel == null) {
				throw new IllegalStateException("***** channel is not open");
			}
			return channel.transmit(apdu);
		} catch (Exception e) {
			LOG.error(e);
			return null;
		}
	}

	@Override
	public synchronized byte[] cmdSELECT(byte[] aid) {
		try {
			openSession();
			Channel selected = session.openLogicalChannel(aid);
			if (selected == null) {
				return null;
			}
			if (channel != null) {
				channel.close();
			}
			channel = selected;
			return channel.getSelectResponse();
		} catch (NoSuchElementException e) {
			LOG.error(e);
			return ERROR_NOT_FOUND_AID.clone();
		} catch (Exception e) {
			LOG.error(e);
			return null;
		}
	}

	private void openSession() throws java.io.IOException {
		if (session == null || session.isClosed()) {
			session = reader.openSession();
		}
	}
}
