package com.nortevia.sample.server;

// Stands in for the relay, and the PC program on its far side, of the PC-to-phone certificate import by VID that
// KSHsaNet talks to (setting ks.hsanet.relay): the PC waits under the user's VID with a certificate and key, the phone
// registering that VID gets a transfer number, the user enters it on the PC, and the PC's files go to the phone.

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * KSHsaNet's lines: IDV &lt;vid&gt; gives OK &lt;8-digit number&gt;, or ERR -211 for a VID no PC waits under and
 * ERR -209 for a VID whose transfer was already made; WAIT gives CERT &lt;cert&gt; &lt;key&gt; once the PC has sent,
 * or ERR -209 when the time is up.
 */
public class HsaRelayServer extends LineRelay {

    static final String WRONG_VID = "-211", DONE = "-209";

    private final Map<String, byte[][]> mWaiting = new HashMap<String, byte[][]>();
    private final Map<String, byte[][]> mNumbered = new HashMap<String, byte[][]>();
    private final Set<String> mUsed = new HashSet<String>();

    public HsaRelayServer() throws IOException {
        super("ks.hsanet.relay");
    }

    /** The PC program: the user entered the VID and chose this certificate and (encrypted) key. */
    public synchronized void pcWaits(String vid, byte[] cert, byte[] key) {
        mWaiting.put(vid, new byte[][] {cert, key});
    }

    /** The user enters on the PC the number the phone shows, and the PC sends; false for an unknown number. */
    public boolean pcSends(String number) {
        byte[][] files;
        Transfer t;
        synchronized (this) {
            files = mNumbered.remove(number);
            t = transfer(number);
        }
        return files != null && t.put(files);
    }

    private synchronized String register(Transfer[] conversation, String vid) {
        byte[][] files = mWaiting.remove(vid);
        if (files == null)
            return "ERR " + (mUsed.contains(vid) ? DONE : WRONG_VID);
        mUsed.add(vid);
        conversation[0] = open(8, null);
        mNumbered.put(conversation[0].number, files);
        return "OK " + conversation[0].number;
    }

    @Override
    protected String answer(Transfer[] conversation, String[] words) throws InterruptedException {
        if (words[0].equals("IDV") && words.length == 2)
            return register(conversation, words[1]);
        if (words[0].equals("WAIT") && conversation[0] != null) {
            byte[][] files = conversation[0].awaitFiles();
            return files == null ? "ERR " + DONE : "CERT " + encode(files[0]) + " " + encode(files[1]);
        }
        return "ERR -1";
    }
}
