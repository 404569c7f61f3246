package com.nortevia.xecure.certshare;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Connection to the certificate-share relay, which passes a certificate between this phone and
 * another device that enters the 12-digit authentication code the relay gave out.
 *
 * Wire form, one UTF-8 line each way over TCP; certificates and keys in Base64, "-" for none:
 *   EXPORT &lt;signCert&gt; &lt;signKey&gt; &lt;kmCert&gt; &lt;kmKey&gt;  -&gt;  OK &lt;code&gt;  |  ERR &lt;reason&gt;
 *   IMPORT  -&gt;  OK &lt;code&gt;  |  ERR &lt;reason&gt;
 *   WAIT  -&gt;  DONE (export taken)  |  CERT &lt;signCert&gt; &lt;signKey&gt; &lt;kmCert&gt; &lt;kmKey&gt; (import)  |  ERR &lt;reason&gt;
 * The system property "xcs.relay" ("host:port") points the client at another relay.
 */
class XCSRelay {

    private static final String mRelayHost = "203.0.113.10";
    private static final int mRelayPort = 11500;

    private Socket mSocket;
    private BufferedReader mIn;
    private Writer mOut;

    void connect() throws IOException {
        String aHost = mRelayHost;
        int aPort = mRelayPort;
        String aRelay = System.getProperty("xcs.relay");

        if (aRelay != null && aRelay.lastIndexOf(':') > 0) {
            aHost = aRelay.substring(0, aRelay.lastIndexOf(':'));
            aPort = Integer.parseInt(aRelay.substring(aRelay.lastIndexOf(':') + 1));
        }
        mSocket = new Socket();
        mSocket.connect(new InetSocketAddress(aHost, aPort), 5000);
        mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
        mOut = new OutputStreamWriter(mSocket.getOutputStream(), StandardCharsets.UTF_8);
    }

    /** Sends one line and returns the reply's space-separated words. */
    String[] request(String aLine) throws IOException {
        mOut.write(aLine + "\n");
        mOut.flush();
        String aReply = mIn.readLine();
        if (aReply == null)
            throw new IOException("relay closed the connection");
        return aReply.split(" ");
    }

    /** Also ends a WAIT that is blocked in another thread. */
    void close() {
        try {
            if (mSocket != null)
                mSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    static String encode(byte[] aData) {
        return aData == null || aData.length == 0 ? "-" : java.util.Base64.getEncoder().encodeToString(aData);
    }

    static byte[] decode(String aData) {
        return "-".equals(aData) ? null : java.util.Base64.getDecoder().decode(aData);
    }
}
