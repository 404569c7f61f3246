package com.nortevia.sample.server;

// Base of the loopback relays that move a certificate between the phone and a PC (or another device): one UTF-8
// line each way over TCP on 127.0.0.1 (port 0); the PC side is played by the calls of a test or the start.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens on a loopback port and points the client's setting (a system property "host:port") at it. Each phone
 * connection is a conversation of request lines; a transfer under a number or code is what the phone and the PC
 * side meet on. A phone waiting for the other side gives up after {@link #WAIT_MS}.
 */
public abstract class LineRelay {

    static final long WAIT_MS = 60000;

    private final ServerSocket mServer;
    private final String mProperty;
    private final SecureRandom mRandom = new SecureRandom();
    /** Transfers by their number or code. */
    protected final Map<String, Transfer> mTransfers = new HashMap<String, Transfer>();

    protected LineRelay(String property) throws IOException {
        mServer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        mProperty = property;
        System.setProperty(property, "127.0.0.1:" + mServer.getLocalPort());
        Thread accept = new Thread(this::acceptAll, getClass().getSimpleName());
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() {
        try {
            mServer.close();
        } catch (IOException e) {
            // already closed
        }
        System.clearProperty(mProperty);
    }

    private void acceptAll() {
        try {
            while (true) {
                final Socket socket = mServer.accept();
                Thread t = new Thread(() -> serve(socket), getClass().getSimpleName() + " connection");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            Transfer[] conversation = new Transfer[1];
            String line;
            while ((line = in.readLine()) != null) {
                out.write(answer(conversation, line.trim().split(" ")) + "\n");
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the phone went away
        }
    }

    /** The reply to one request line; conversation[0] is the transfer this connection has opened, if any. */
    protected abstract String answer(Transfer[] conversation, String[] words) throws InterruptedException;

    /** A new transfer under a fresh number of this many digits. */
    protected synchronized Transfer open(int digits, byte[][] files) {
        String number;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < digits; i++)
                b.append(mRandom.nextInt(10));
            number = b.toString();
        } while (mTransfers.containsKey(number));
        Transfer t = new Transfer(number, files);
        mTransfers.put(number, t);
        return t;
    }

    protected synchronized Transfer transfer(String number) {
        return number == null ? null : mTransfers.get(number);
    }

    static String encode(byte[] data) {
        return data == null || data.length == 0 ? "-" : Base64.getEncoder().encodeToString(data);
    }

    static byte[] decode(String data) {
        return "-".equals(data) ? null : Base64.getDecoder().decode(data);
    }

    /** Certificate and key files {signCert, signKey, kmCert, kmKey} on their way, and whether they were taken. */
    protected static class Transfer {
        final String number;
        private byte[][] mFiles;
        private boolean mTaken;

        /** True when the phone brought the files (an export), false when it waits for them. */
        final boolean outgoing;

        Transfer(String number, byte[][] files) {
            this.number = number;
            mFiles = files;
            outgoing = files != null;
        }

        /** The sending side hands the files over once; false when there already are files. */
        synchronized boolean put(byte[][] files) {
            if (mFiles != null)
                return false;
            mFiles = files;
            notifyAll();
            return true;
        }

        /** The receiving side takes the files once; null when there are none or they were taken. */
        synchronized byte[][] take() {
            if (mFiles == null || mTaken)
                return null;
            mTaken = true;
            notifyAll();
            return mFiles;
        }

        /** Waits until the other side has sent (then takes the files) or until the time is up (null). */
        synchronized byte[][] awaitFiles() throws InterruptedException {
            long end = System.currentTimeMillis() + WAIT_MS;
            for (long left = WAIT_MS; mFiles == null && left > 0; left = end - System.currentTimeMillis())
                wait(left);
            return take();
        }

        /** Waits until the other side has taken the files; false when the time is up. */
        synchronized boolean awaitTaken() throws InterruptedException {
            long end = System.currentTimeMillis() + WAIT_MS;
            for (long left = WAIT_MS; !mTaken && left > 0; left = end - System.currentTimeMillis())
                wait(left);
            return mTaken;
        }
    }
}
