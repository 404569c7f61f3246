package com.lumensoft.ks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the relay client that moves a certificate from a PC to the phone (vendor toolkit,
 * not served by any Maven registry). The phone registers with the user's VID and gets a transfer
 * number (cnum) that the user types on the PC; the PC sends certificate and key to the relay,
 * which hands them to the waiting phone.
 *
 * Wire form, one line each way over TCP (UTF-8):
 *   IDV &lt;vid&gt;  -&gt;  OK &lt;cnum&gt;  |  ERR &lt;code&gt;   (-211 wrong VID, -209 session already done)
 *   WAIT       -&gt;  CERT &lt;base64 cert&gt; &lt;base64 key&gt;  |  ERR &lt;code&gt;
 * Connection or protocol failures give -1. The relay's address comes from the constructor; the
 * system property "ks.hsanet.relay" ("host:port") points it elsewhere (a loopback relay in tests).
 */
public class KSHsaNet {

	private static final int NETWORK_ERROR = -1;

	private final String mHost;
	private final int mPort;
	private final String mVid;
	private Socket mSocket;
	private BufferedReader mIn;
	private Writer mOut;
	private String mCnum;
	private byte[] mCert;
	private byte[] mKey;

	/** ip2/port2 name the relay's second server; the stand-in uses the first one only. */
	public KSHsaNet(String ip, int port, String ip2, int port2, String vid) {
		String relay = System.getProperty("ks.hsanet.relay");
		if (relay != null && relay.lastIndexOf(':') > 0) {
			ip = relay.substring(0, relay.lastIndexOf(':'));
			port = Integer.parseInt(relay.substring(relay.lastIndexOf(':') + 1));
		}
		mHost = ip;
		mPort = port;
		mVid = vid;
	}

	/** Registers the VID; 0 when the relay issued a transfer number. */
	public int putIdv() {
		try {
			mSocket = new Socket();
			mSocket.connect(new InetSocketAddress(mHost, mPort), 5000);
			mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
			mOut = new OutputStreamWriter(mSocket.getOutputStream(), StandardCharsets.UTF_8);
			String[] reply = request("IDV " + mVid);
			if (reply[0].equals("OK") && reply.length == 2) {
				mCnum = reply[1];
				return 0;
			}
			return errorCode(reply);
		} catch (IOException e) {
			return NETWORK_ERROR;
		}
	}

	public String getCnum() throws KSException {
		if (mCnum == null)
			throw new KSException("no transfer number issued");
		return mCnum;
	}

	/** Blocks until the PC has sent the certificate; 0 when certificate and key arrived. */
	public int getCertificateSofo() {
		try {
			if (mOut == null)
				return NETWORK_ERROR;
			String[] reply = request("WAIT");
			if (reply[0].equals("CERT") && reply.length == 3) {
				mCert = Base64.getDecoder().decode(reply[1]);
				mKey = Base64.getDecoder().decode(reply[2]);
				return 0;
			}
			return errorCode(reply);
		} catch (IOException | IllegalArgumentException e) {
			return NETWORK_ERROR;
		}
	}

	public byte[] getHsaCert() {
		return mCert;
	}

	public byte[] getHsaKey() {
		return mKey;
	}

	public void close() {
		try {
			if (mSocket != null)
				mSocket.close();
		} catch (IOException e) {
		}
		mSocket = null;
		mOut = null;
		mIn = null;
	}

	private String[] request(String line) throws IOException {
		mOut.write(line + "\n");
		mOut.flush();
		String reply = mIn.readLine();
		if (reply == null)
			throw new IOException("relay closed the connection");
		return reply.trim().split(" ");
	}

	private static int errorCode(String[] reply) {
		if (reply[0].equals("ERR") && reply.length == 2) {
			try {
				return Integer.parseInt(reply[1]);
			} catch (NumberFormatException e) {
			}
		}
		return NETWORK_ERROR;
	}
}
