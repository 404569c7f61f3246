package com.lumensoft.icrp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;

/**
 * Stand-in for the simple PC-to-phone certificate import client (vendor toolkit, not served by
 * any Maven registry). import1 asks the relay for a random number that the user types on the PC;
 * import2 waits for the certificate and key the PC sent under that number. Answers are tables with
 * CODE ("SC200" / "SC201" on success), MESSAGE, and RANDOMNUMBER or CERT and KEY.
 *
 * Wire form, one line each way over TCP (UTF-8), on one connection kept between the two calls:
 *   IMPORT1  -&gt;  SC200 &lt;number&gt;  |  &lt;code&gt; &lt;message&gt;
 *   IMPORT2  -&gt;  SC201 &lt;base64 cert&gt; &lt;base64 key&gt;  |  &lt;code&gt; &lt;message&gt;
 * A connection failure answers CODE "EC001". The system property "ks.icrp.relay" ("host:port")
 * points the client at another relay (a loopback one in tests).
 */
public class KSICRProtocol {

	private final String mHost;
	private final int mPort;
	private Socket mSocket;
	private BufferedReader mIn;
	private Writer mOut;

	public KSICRProtocol(String host, int port) {
		String relay = System.getProperty("ks.icrp.relay");
		if (relay != null && relay.lastIndexOf(':') > 0) {
			host = relay.substring(0, relay.lastIndexOf(':'));
			port = Integer.parseInt(relay.substring(relay.lastIndexOf(':') + 1));
		}
		mHost = host;
		mPort = port;
	}

	public Hashtable<String, Object> import1() {
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		try {
			mSocket = new Socket();
			mSocket.connect(new InetSocketAddress(mHost, mPort), 5000);
			mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
			mOut = new OutputStreamWriter(mSocket.getOutputStream(), StandardCharsets.UTF_8);
			String[] reply = request("IMPORT1");
			result.put("CODE", reply[0]);
			if (reply[0].equals("SC200")) {
				result.put("MESSAGE", "random number issued");
				result.put("RANDOMNUMBER", reply[1]);
			} else {
				result.put("MESSAGE", reply[1]);
			}
		} catch (IOException e) {
			fail(result, e);
		}
		return result;
	}

	public Hashtable<String, Object> import2() {
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		try {
			if (mOut == null)
				throw new IOException("import1 has not connected");
			String[] reply = request("IMPORT2");
			if (reply[0].equals("SC201")) {
				String[] parts = reply[1].split(" ");
				result.put("CERT", Base64.getDecoder().decode(parts[0]));
				result.put("KEY", Base64.getDecoder().decode(parts[1]));
				result.put("MESSAGE", "certificate received");
			} else {
				result.put("MESSAGE", reply[1]);
			}
			result.put("CODE", reply[0]);
			mSocket.close();
		} catch (IOException | RuntimeException e) {
			fail(result, e);
		}
		return result;
	}

	/** The reply line split into code and the rest. */
	private String[] request(String line) throws IOException {
		mOut.write(line + "\n");
		mOut.flush();
		String reply = mIn.readLine();
		if (reply == null)
			throw new IOException("relay closed the connection");
		int sp = reply.indexOf(' ');
		return (sp < 0) ? new String[] {reply, ""} : new String[] {reply.substring(0, sp), reply.substring(sp + 1)};
	}

	private static void fail(Hashtable<String, Object> result, Exception e) {
		result.clear();
		result.put("CODE", "EC001");
		result.put("MESSAGE", String.valueOf(e.getMessage()));
	}
}
